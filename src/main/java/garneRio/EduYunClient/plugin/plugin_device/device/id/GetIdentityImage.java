/*
 * Maps an identity label to a drawable resource with a string switch and loads it from the
 * context's resources. Six family labels have their own picture; every other value, null included,
 * gets the general one.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.graphics.drawable.Drawable;

import garneRio.EduYunClient.R;

/**
 * The picture of a family identity in a watch's phone book; any other identity gets the general one.
 */
public class GetIdentityImage {

    public static Drawable getIdentityImage(Context context, String identity) {
        int res;
        // A switch on a null String throws, so null is turned into "" first, which matches no case
        // and reaches default.
        switch (identity == null ? "" : identity) {
            case "爸爸":
                res = R.drawable.watch_identity_father;
                break;
            case "妈妈":
                res = R.drawable.watch_identity_mother;
                break;
            case "爷爷":
                res = R.drawable.watch_identity_grandpa;
                break;
            case "奶奶":
                res = R.drawable.watch_identity_grandma;
                break;
            case "儿子":
                res = R.drawable.watch_identity_son;
                break;
            case "女儿":
                res = R.drawable.watch_identity_daughter;
                break;
            default:
                res = R.drawable.watch_identity_other;
                break;
        }
        return context.getResources().getDrawable(res);
    }
}
