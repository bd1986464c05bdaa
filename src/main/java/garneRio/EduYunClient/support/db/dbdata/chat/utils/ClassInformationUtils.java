/*
 * Records a class's info notify type in the shared DBCache at once, then writes it to the user's
 * ClassAlbumChatDBImpl on DBThread.SEXEC so the caller does not wait on the database.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.util.SparseIntArray;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChatDBImpl;

//班级资讯更新提醒 (as AlbumUtils does for the album)
public class ClassInformationUtils {
    public static void updateNotifyType(final Context context, final int classid, final int notifyType) {
        // The cache array is created on first use, so the update works even before any notify
        // types were loaded.
        if (DBCache.classInfoNotifyType == null)
            DBCache.classInfoNotifyType = new SparseIntArray();
        DBCache.classInfoNotifyType.put(classid, notifyType);
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // The uid is read when the task runs, not when it was queued.
                new ClassAlbumChatDBImpl(context, BaseData.getInstance(context).uid).updateInfoNotifyType(classid, notifyType);
            }
        });
    }
}
