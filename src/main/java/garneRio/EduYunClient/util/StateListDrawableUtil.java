/*
 * Gives a view a pressed/normal selector for a module's icon through the caller's listener, which
 * decides where the selector goes. createSelector first hands over a selector made from the
 * default picture, then downloads the icon url with FileCacheForImage and, when that completes,
 * hands over a second selector built from the bitmap. The view's tag ties that late result to the
 * view's current binding.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;

/**
 * Builds a module's icon selector from its icon url: the icon, and a darker copy while pressed.
 */
public class StateListDrawableUtil {

    public interface OnStateListAbleListener {
        void setSelector(StateListDrawable stateListDrawable, View view);
    }

    /**
     * The default picture is given at once; the module's own icon follows when it has loaded,
     * unless the view was bound to another module meanwhile (the view's tag holds the url).
     */
    public void createSelector(final Activity activity, ModuleEntity entity, final View view, final OnStateListAbleListener listener) {
        if (view == null || listener == null)
            return;
        Drawable normal = ResourcesUtil.getInstance(activity).getDefaultImgDrawable();
        listener.setSelector(selector(normal, ResourcesUtil.getInstance(activity).getDefaultImgDrawable()), view);
        final String url = entity == null ? null : entity.module_icon_url;
        // Tagging with the url, null included, marks the current binding, so a download started
        // earlier for this view no longer matches.
        view.setTag(url);
        if (TextUtils.isEmpty(url))
            return;
        FileCacheForImage.DownloadImage(url, view, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View imageview, String url) {
            }

            @Override
            public void onFailed(View imageview, String url) {
            }

            @Override
            public void onCompleted(View imageview, Bitmap bitmap, String u, String filePath) {
                // url cannot be null here because empty urls returned above; a view re-tagged to
                // another url keeps its newer selector.
                if (!url.equals(view.getTag()))
                    return;
                Drawable pressed = new BitmapDrawable(activity.getResources(), bitmap);
                // Black at 0x40 alpha drawn over the icon's own pixels (SRC_ATOP leaves
                // transparent areas clear) darkens the pressed copy by about a quarter.
                pressed.setColorFilter(Color.argb(0x40, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                listener.setSelector(selector(new BitmapDrawable(activity.getResources(), bitmap), pressed), view);
            }
        });
    }

    private static StateListDrawable selector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed goes first because a StateListDrawable takes the first matching entry, and the
        // empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
