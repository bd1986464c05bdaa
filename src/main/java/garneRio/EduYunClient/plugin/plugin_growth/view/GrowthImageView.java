/*
 * Image view that holds one GrowthData item and shows its small thumbnail, reloading only when an
 * item with a different id is set.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.view.image.ImageView9;

/**
 * 记住自己当前数据的图片View
 */
public class GrowthImageView extends ImageView9 {

    GrowthData growthData;

    public GrowthImageView(Context context) {
        super(context);
    }

    public GrowthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GrowthImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setGrowthData(GrowthData data){
        if (data == null) return;
        // Null is ignored, and an item with the same id as the current one causes no reload, even
        // if its other fields differ.
        if (growthData == null || growthData.id != data.id){
            growthData = data;
            // A positive id loads pic_thumbnail_s through setImageUrl; zero or a negative id loads
            // it through setImagePath.
            if (growthData.id > 0) {
                setImageUrl(growthData.pic_thumbnail_s);
            } else {
                setImagePath(growthData.pic_thumbnail_s);
            }
        }
    }

    public GrowthData getGrowthData() {
        return growthData;
    }
}
