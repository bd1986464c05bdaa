/*
 * Decides which photo-album actions the signed-in user may take. Each check compares BaseData's
 * current uid with the album's targetUid or a photo's uploader, and tests albumType against 0, 1
 * and 2, identity against 3, and the intent's permission flags. Every check only reads the intent
 * except updateNotifyType, which writes a class album's notify type to the in-memory cache at once
 * and to the database on DBThread.SEXEC.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChatDBImpl;

public class AlbumUtils {
    public static void updateNotifyType(final Context context, final int classid, final int notifyType) {
        // The cache is set synchronously, so reads right after this call see the new type even if
        // the queued database write has not run yet.
        DBCacheImpl.setClassAlbumNotifyType(classid, notifyType);
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                new ClassAlbumChatDBImpl(context, BaseData.getInstance(context).uid).updateNotifyType(classid, notifyType);
            }
        });
    }

    /*获取是否可以上传照片*/
    public static boolean getCanUploadPicture(Context context, IntentData_album_photoBrowseActivity intent) {
        if(intent.canUploadPicture)
            return true;
        // For album types other than 0 and 2, identity below 3 is enough. For types 0 and 2, the
        // current user must be the targetUid.
        if(intent.albumType != 0 && intent.albumType != 2) {
            if(intent.canUploadPicture || intent.identity < 3)
                return true;
        } else if(intent.targetUid == BaseData.getInstance(context).uid) {
            return true;
        }
        return false;
    }

    /*获取是否可以编辑*/
    public static boolean getEditPicture(Context context, IntentData_album_photoBrowseActivity intent) {
        if(intent.albumType == 2) {
            return BaseData.getInstance(context).uid == intent.targetUid;
        } else {
            if(intent.albumType == 0) {
                if(intent.targetUid == BaseData.getInstance(context).uid)
                    return true;
            } else {
                if(intent.identity < 3)
                    return true;
            }
            return false;
        }
    }

    /*能否编辑指定上传者的照片*/
    public static boolean canEditPicture(Context context, IntentData_album_photoBrowseActivity intent, long userid) {
        // Types 0 and 2 need the current user as targetUid. Other types accept identity below 3
        // first, and otherwise fall to the upload-and-own check below.
        if(intent.albumType == 2 || intent.albumType == 0) {
            if(intent.targetUid == BaseData.getInstance(context).uid)
                return true;
        } else {
            if(intent.identity < 3)
                return true;
            else {//需要有上传权限并且只能编辑自身
                if(intent.canUploadPicture && userid == BaseData.getInstance(context).uid)
                    return true;
            }
        }
        return false;
    }

    /*获取是否可以转载*/
    public static boolean getCanReproduce(Context context, IntentData_album_photoBrowseActivity intent) {
        if(intent.albumType == 2) {
           return false;
        } else {
            if(intent.albumType == 0 ||
                    intent.albumType == 1) {
                if(intent.targetUid == BaseData.getInstance(context).uid)
                    return true;
                else if(intent.canProducePicture)
                    return true;
            }
            return false;
        }
    }

    /*是否可以在当前相册上传照片*/
    public static boolean getCanUploadPhoto(Context context, IntentData_album_photoBrowseActivity intent, long ownerid) {
        // The album owner may always upload. Otherwise type 0 or 2 needs the current user as
        // targetUid, type 1 needs identity below 3, and any other type is refused.
        if(ownerid == BaseData.getInstance(context).uid) {
            return true;
        } else {
            if(intent.albumType == 2 || intent.albumType == 0) {
                if(intent.targetUid == BaseData.getInstance(context).uid)
                    return true;
            } else if(intent.albumType == 1){
                if(intent.identity < 3)
                    return true;
            }
            return false;
        }
    }

    /*能否举报指定上传者的照片*/
    public static boolean getReportPicture(Context context, IntentData_album_photoBrowseActivity intent, long userid) {
        // Type 0 allows a report unless the current user is the targetUid. Types 1 and 2 allow it
        // for photos uploaded by someone else, and type 1 also allows it for identity below 3. Any
        // other type returns false.
        if(intent.albumType == 0) {
            if(intent.targetUid != BaseData.getInstance(context).uid)
                return true;
        } else if(intent.albumType == 1) {
            if(userid != BaseData.getInstance(context).uid || intent.identity < 3)
                return true;
        } else if(intent.albumType == 2) {
            if(userid != BaseData.getInstance(context).uid)
                return true;
        }
        return false;
    }

    /*能否删除指定上传者的照片*/
    public static boolean getCanDeletePicture(Context context, IntentData_album_photoBrowseActivity intent, long userid) {
        if(userid == BaseData.getInstance(context).uid) {//自己上传的，当然可以删除
            return true;
        } else {
            if(intent.albumType != 0 && intent.albumType != 2) {
                if(intent.identity < 3)
                    return true;
            } else {
                if(intent.targetUid == BaseData.getInstance(context).uid)
                   return true;
            }
            return false;
        }
    }

    /*能否转载照片*/
    public static boolean getCanReproducePhoto(Context context, IntentData_album_photoBrowseActivity intent) {
        // Unlike getCanReproduce, canProducePicture here grants permission for every type except
        // 2, not only for types 0 and 1.
        if(intent.albumType == 2)
            return false;
        if(intent.canProducePicture)
            return true;
        else if(intent.albumType == 0 || intent.albumType == 1){
            if(intent.targetUid == BaseData.getInstance(context).uid)
                return true;
        }
        return false;
    }

}
