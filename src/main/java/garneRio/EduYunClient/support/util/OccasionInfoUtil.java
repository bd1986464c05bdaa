/*
 * Holds a photo list and a chat message list in one process-wide instance, so one screen can leave
 * large data for the next to read without putting it in an Intent. The setters store the passed
 * lists themselves, and the getters return those same objects.
 */
package garneRio.EduYunClient.support.util;

import java.util.ArrayList;

import garneRio.EduYunClient.support.bean.PhotoBean;

/**
 * 在两个页面之间临时传递过大的数据（如相册的全部图片），不经过Intent
 */
public class OccasionInfoUtil {
    private static final OccasionInfoUtil instance = new OccasionInfoUtil();
    private ArrayList<PhotoBean> photoList = new ArrayList<>();

    public static OccasionInfoUtil getInstance() {
        return instance;
    }

    private java.util.List<garneRio.EduYunClient.support.bean.ChatMsgInfo> messageList = new ArrayList<>();

    public java.util.List<garneRio.EduYunClient.support.bean.ChatMsgInfo> getMessageList() {
        return messageList;
    }

    public void setMessageList(java.util.List<garneRio.EduYunClient.support.bean.ChatMsgInfo> messageList) {
        // Null becomes an empty list, so getMessageList never returns null; setPhotoList does the
        // same for photos.
        this.messageList = messageList == null ? new ArrayList<garneRio.EduYunClient.support.bean.ChatMsgInfo>() : messageList;
    }

    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoBean> photoList) {
        this.photoList = photoList == null ? new ArrayList<PhotoBean>() : photoList;
    }
}
