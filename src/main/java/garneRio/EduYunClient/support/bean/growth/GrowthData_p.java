/*
 * Wraps a GrowthData being sent with its upload progress: the owner uid, a client-side sign, a
 * state drawn from the SEND_* constants, and the local pictures to upload. toJSON and the JSON
 * constructor round-trip all of this, including the nested GrowthData and each PicEntity.
 * getSendJson fills the prepared sendObject with the uploaded picture URLs just before it is sent.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示发送的成长档案
 */
public class GrowthData_p {

    public GrowthData growthData;
    public long uid;
    public int client_sign;//客户端标识
    /**
     * Holds one of the SEND_* constants declared below; new instances start at SEND_NON.
     */
    public int state = 1;//成长档案状态,1表示未上传，2表示图片上传中,3表示图片上传失败，4表示文本上传中
    // 5表示文本上传失败,6表示已经上传成功，7表示删除状态
    public List<PicEntity> pics;
    public JSONObject sendObject;

    /**
     * Returns the current Unix time in seconds, negated and cast to int; for example,
     * 1,700,000,000,123 ms gives -1700000000. Two calls within the same second return the same
     * value.
     */
    public static int makeClientSign(){
        return -(int)(System.currentTimeMillis()/1000);
    }

    /**
     * 等待上传图片
     */
    public static final int SEND_NON = 1;
    /**
     * 正在上传图片
     */
    public static final int SEND_PIC_ING = 2;
    /**
     * 图片上传失败
     */
    public static final int SEND_PIC_FAIL = 3;
    /**
     * 正在上传文本
     */
    public static final int SEND_CONTEN_ING = 4;
    /**
     * 文本上传失败
     */
    public static final int SEND_CONTEN_FAIL = 5;
    /**
     * 上传成功
     */
    public static final int SEND_SUCCESS = 6;

    public static final int SEND_DELETE = 7;



    public GrowthData_p() {
    }

    /**
     * A missing state becomes SEND_NON. Array elements that are not JSON objects are skipped, and
     * pics stays null when the array is absent or empty.
     */
    public GrowthData_p(JSONObject jsonObject){
        client_sign = jsonObject.optInt("client_sign");
        state = jsonObject.optInt("state",1);
        uid = jsonObject.optLong("uid");
        if(!jsonObject.isNull("growthData")) {
            growthData = new GrowthData(jsonObject.optJSONObject("growthData"));
        }
        JSONArray array = jsonObject.optJSONArray("pics");
        if(array != null) {
            int length = array.length();
            if (length > 0) {
                pics = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject picJson = array.optJSONObject(i);
                    if (picJson != null) {
                        pics.add(new PicEntity(picJson));
                    }
                }
            }
        }
        if(!jsonObject.isNull("sendObject")){
            sendObject = jsonObject.optJSONObject("sendObject");
        }
    }

    /**
     * Writes the keys the JSON constructor reads; the nested growthData value may be null if
     * GrowthData.toJSON failed.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("client_sign",client_sign);
        obj.put("state",state);
        obj.put("uid",uid);
        if(growthData != null){
            obj.put("growthData",growthData.toJSON());
        }
        if(pics != null && !pics.isEmpty()) {
            JSONArray array = new JSONArray();
            for (PicEntity entity : pics) {
                array.put(entity.toJSON());
            }
            obj.put("pics", array);
        }
        if(sendObject != null){
            obj.put("sendObject",sendObject);
        }
        return obj;
    }

    /**
     * Modifies sendObject in place and returns that same object, or null if none was set. With two
     * pics, it sets view_count to 2 and pic to
     * [{pic_url:u0,pic_index:0},{pic_url:u1,pic_index:1}]; with none, view_count is 0 and pic is
     * an empty array.
     */
    public JSONObject getSendJson() throws JSONException {
        if(sendObject == null){
            return null;
        }
        JSONArray pics = new JSONArray();
        if(this.pics == null || this.pics.isEmpty()){
            sendObject.put("view_count",0);
        }else {
            int size = this.pics.size();
            for (int i = 0; i < size; i++) {
                JSONObject object = new JSONObject();
                object.put("pic_url", this.pics.get(i).uploadUrl);
                // The index is the position in pics, so the list order decides the order the
                // server receives.
                object.put("pic_index", i);
                pics.put(object);
            }
            sendObject.put("view_count", size);
        }
        sendObject.put("pic",pics);
        return sendObject;
    }

    public static class PicEntity {
        public String localpath;
        public String uploadUrl;
        public int rotate;
        /**
         * 大图压缩类型
         */
        public int compressType;

        /**
         * localpath is read without a null check, so a missing key gives optString's empty-string
         * fallback, while uploadUrl stays null.
         */
        PicEntity(JSONObject jsonObject) {
            localpath = jsonObject.optString("localpath");
            if (!jsonObject.isNull("uploadUrl")) {
                uploadUrl = jsonObject.optString("uploadUrl");
            }
            rotate = jsonObject.optInt("rotate");
            compressType = jsonObject.optInt("compressType");
        }

        public PicEntity() {
        }

        JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("localpath",localpath);
            if(!TextUtils.isEmpty(uploadUrl)){
                obj.put("uploadUrl",uploadUrl);
            }
            obj.put("rotate",rotate);
            obj.put("compressType",compressType);
            return obj;
        }
    }

}
