package garneRio.EduYunClient.push;

import android.content.Context;

import java.io.Serializable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;

/**
 * A push's extra "e": eight comma-separated values
 * msgType,uid,schoolID,classID,identityType,uid_child,originalID,sendTime.
 * uid is the account it was sent to; originalID the id of the item it tells about.
 */
public class PushInfoEntity implements Serializable {
    public int msgType;
    public long uid;
    public int schoolID;
    public int classID;
    public int identityType;
    public long uid_child;
    public int originalID_i;
    public long originalID_l;
    public long sendTime;

    public PushInfoEntity(String[] data) {
        msgType = (int) toLong(data[0]);
        uid = toLong(data[1]);
        schoolID = (int) toLong(data[2]);
        classID = (int) toLong(data[3]);
        identityType = (int) toLong(data[4]);
        uid_child = toLong(data[5]);
        originalID_l = toLong(data[6]);
        originalID_i = (int) originalID_l;
        sendTime = toLong(data[7]);
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shown only to the account that is logged in and that the push was sent to.
     */
    public boolean isNeedNotificaton(Context context) {
        return EduYunClientApp.getInstance(context).getLoginStatus() && msgType != 0
                && uid == BaseData.getInstance(context).uid;
    }
}
