/*
 * Draws up to four of a record's pictures through ImageView9, sized to fit an 80dp square, and
 * keeps the record so click handlers can read it back with getGrowthData.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.image.ImageView9;

/**
 * The pictures of one record in a person's timeline: the first four thumbnails in an 80dp
 * square (one picture fills it, more make a 2x2 grid). Remembers its record for the clicks.
 */
public class GrowthSomeoneImageView extends ImageView9 {
    private static final int MAX = 4;
    private GrowthData growthData;

    public GrowthSomeoneImageView(Context context) {
        super(context);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGrowthData(GrowthData data) {
        // The same object again does nothing, so rebinding a list row does not reload it; a
        // different object for the same record does reload.
        if (data == null || data == growthData)
            return;
        growthData = data;
        // Thumbnails are used when there are any, otherwise the full pictures.
        List<String> pics = data.pic_thumbnail_s != null && !data.pic_thumbnail_s.isEmpty() ? data.pic_thumbnail_s : data.pic_url_s;
        if (pics != null && pics.size() > MAX)
            pics = pics.subList(0, MAX);
        ResourcesUtil res = ResourcesUtil.getInstance(getContext());
        int space = res.get_dimen_dp_int(2);
        int square = res.get_dimen_dp_int(80);
        // One picture fills the square; more pictures get (square - space) / 2 each. If the sizes
        // come back as 160 and 4, each cell is 78.
        setImageSize(pics != null && pics.size() == 1 ? square : (square - space) / 2, space);
        // A positive id means the strings are loaded as URLs, otherwise as local paths.
        if (data.id > 0)
            setImageUrl(pics);
        else
            setImagePath(pics);
    }

    public GrowthData getGrowthData() {
        return growthData;
    }
}
