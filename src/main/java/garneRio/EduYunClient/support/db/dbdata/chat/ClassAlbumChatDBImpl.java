/*
 * Stores per-class notify settings in a separate SharedPreferences file for each user. For
 * example, uid 5 and class 7 give the file "class_notify_5" with keys "album_7" and "info_7".
 * apply saves them in the background.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;
import android.content.SharedPreferences;

//班级相册/资讯更新提醒: kept per user, one value per class
public class ClassAlbumChatDBImpl {
    private final SharedPreferences prefs;

    public ClassAlbumChatDBImpl(Context context, long uid) {
        prefs = context.getSharedPreferences("class_notify_" + uid, Context.MODE_PRIVATE);
    }

    public void updateNotifyType(int classid, int notifyType) {
        prefs.edit().putInt("album_" + classid, notifyType).apply();
    }

    public void updateInfoNotifyType(int classid, int notifyType) {
        prefs.edit().putInt("info_" + classid, notifyType).apply();
    }
}
