package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * The app's shared resources: default pictures, text sizes and dp sizes.
 */
public class ResourcesUtil {
    private final Context mContext;

    public ResourcesUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ResourcesUtil getInstance(Context context) {
        return EduYunClientApp.getInstance(context).resourcesUtil;
    }

    public Drawable getDefaultImgDrawable() {
        return mContext.getResources().getDrawable(R.drawable.defaultimg);
    }

    public Drawable getDefaultHeadDrawable() {
        return mContext.getResources().getDrawable(R.drawable.growth_default_head);
    }

    /**
     * The medium text size in pixels.
     */
    public int getMediumTextSize() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.medium_textsize);
    }

    public float get_dimen_dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public int get_dimen_dp_int(float dp) {
        return (int) (get_dimen_dp(dp) + 0.5f);
    }

    /**
     * A colour of the app looked up by its resource name; 0 when there is none of that name.
     */
    public int getColor(String name) {
        int id = mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
        return id == 0 ? 0 : mContext.getResources().getColor(id);
    }

    /**
     * A dimension of the app in pixels, looked up by its resource name; 0 when there is none.
     */
    public float get_dimen_size(String name) {
        int id = mContext.getResources().getIdentifier(name, "dimen", mContext.getPackageName());
        return id == 0 ? 0 : mContext.getResources().getDimension(id);
    }
}
