/*
 * Holds one growth-record entry and moves it between three forms: a server-style JSONObject read
 * by the JSON constructor and written back by toJSON, an Android Parcel through writeToParcel and
 * the private Parcel constructor, and another instance through copy. Picture addresses, thumbnails
 * and the about_me_ids set travel as comma-separated strings in JSON but as real collections in
 * memory. The Parcel pair must read and write fields in exactly the same order. getVideoUrl,
 * getDay, getMonthString, hasPic and getPicsList derive display values from the loaded fields
 * without changing them.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class GrowthData implements Parcelable {

    /**
     * Values stored in grow_up_type; of these, only GROWTH_TYPE_VIDEO is tested by the shown code,
     * in getVideoUrl.
     */
    public static class Type{
        public static final int GROWTH_TYPE_NORMAL = 0;//普通类型的成长档案
        public static final int GROWTH_TYPE_VIDEO = 1;//视频成长档案
        public static final int GROWTH_TYPE_WEB_SHARE = 2;//网页分享的成长档案
        public static final int GROWTH_TYPE_ARTICLE_SHARE = 3;//公告文章分享的成长档案
        public static final int GROWTH_TYPE_SHOW_SHARE = 4;//秀一下分享成长档案
    }

    public GrowthData() {
    }

    public int id;//成长档案id
    /**
     * Milliseconds since the epoch; 0 means no usable time was parsed, and getDay and
     * getMonthString then fall back to fixed defaults.
     */
    public long create_time;//创建时间
    public int giftCount;//赠送礼物数量
    public String real_name;//姓名
    public String nick_name;//昵称
    public String context;//文本
    public int commentCount;//评论数量
    public int amazeCount;//赞数量
    public boolean is_amaze;//是否赞
    public String img_thumbnail;//单张缩率图地址
    public String img;//单张默认图地址
    /**
     * Null when the JSON had no pic_url or an empty one; for a video-type record, getVideoUrl
     * reads the video address from the first entry.
     */
    public List<String> pic_url_s;//图片地址组（原图）
    public List<String> pic_thumbnail_s;//图片缩率图地址组（为空则无图片）
    public long uid_send;//发布用户id
    public String remark;
    public long lng;//经度
    public long lat;//纬度
    public String addr;//地址
    public String personal_signature;//签名
    public List<CommentData> commentDatas;
    public List<AmazingData> amazingDatas;
    /**
     * Parsed from a comma-separated id string; null when the key is absent, but an empty set when
     * the key holds an empty string.
     */
    public Set<Long> about_me_ids;
    public int gift_status = 0;
    public int grow_up_type = 0;//0为普通档案
    public int web_share_id;//网页分享跳转id
    public String web_share_title;//网页分享标题
    public String web_share_body;//网页分享内容
    public String web_share_pic_url;//网页分享图片地址

    public String old_version_context;//向下兼容

    public int is_all;//是否展示全文
    public String topic_ids;//话题id

    /**
     * String fields are read only after an isNull check, so an absent or JSON-null key leaves the
     * field null instead of taking optString's fallback text; numeric fields default to 0 through
     * optInt.
     */
    public GrowthData(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        if(!jsonObject.isNull("create_time")){
            // If the text cannot be parsed to a Date, create_time stays 0.
            Date date = StringFormatUtil.getDate(jsonObject.optString("create_time"));
            if(date != null){
                create_time = date.getTime();
            }
        }
        giftCount = jsonObject.optInt("giftCount");
        if(!jsonObject.isNull("real_name")){
            real_name = jsonObject.optString("real_name");
        }
        if(!jsonObject.isNull("nick_name")){
            nick_name = jsonObject.optString("nick_name");
        }
        if(!jsonObject.isNull("context")){
            context = jsonObject.optString("context");
        }
        commentCount = jsonObject.optInt("commentCount");
        amazeCount = jsonObject.optInt("amazeCount");
        // Any nonzero value counts as liked, so 1 and 2 both give true.
        is_amaze = jsonObject.optInt("is_amaze") != 0;
        if(!jsonObject.isNull("img_thumbnail")){
            img_thumbnail = jsonObject.optString("img_thumbnail");
        }
        if(!jsonObject.isNull("img")){
            img = jsonObject.optString("img");
        }
        if(!jsonObject.isNull("pic_url")){
            String picUrl = jsonObject.optString("pic_url");
            if(!TextUtils.isEmpty(picUrl)){
                // For example, "a.jpg,b.jpg" gives a two-entry list; an empty string leaves
                // pic_url_s null rather than an empty list.
                String[] urls = picUrl.split(",");//逗号分隔
                pic_url_s = new ArrayList<>();
                Collections.addAll(pic_url_s,urls);
            }
        }
        if(!jsonObject.isNull("pic_thumbnail")) {
            String picThumbnail = jsonObject.optString("pic_thumbnail");
            if(!TextUtils.isEmpty(picThumbnail)) {
                String[] thumbnails = picThumbnail.split(",");
                pic_thumbnail_s = new ArrayList<>();
                Collections.addAll(pic_thumbnail_s,thumbnails);
            }
        }
        uid_send = jsonObject.optLong("uid_send");
        if(!jsonObject.isNull("remark")){
            remark = jsonObject.optString("remark");
        }
        lng = jsonObject.optLong("lng");
        lat = jsonObject.optLong("lat");
        if(!jsonObject.isNull("addr")){
            addr = jsonObject.optString("addr");
        }
        if(!jsonObject.isNull("personal_signature")){
            personal_signature = jsonObject.optString("personal_signature");
        }

        // Both lists stay null when the array is missing or has no elements, so readers must check
        // for null before iterating.
        JSONArray commentArray = jsonObject.optJSONArray("commentList");
        if(commentArray != null && commentArray.length() > 0) {
            commentDatas = new ArrayList<>();
            for(int i = 0;i < commentArray.length();i++){
                commentDatas.add(new CommentData(commentArray.optJSONObject(i)));
            }
        }
        JSONArray amazingArray = jsonObject.optJSONArray("amazingList");
        if(amazingArray != null && amazingArray.length() > 0){
            amazingDatas = new ArrayList<>();
            for(int i = 0;i < amazingArray.length();i++){
                amazingDatas.add(new AmazingData(amazingArray.optJSONObject(i)));
            }
        }
        // For example, "3,7," becomes {3, 7}: split drops trailing empty strings, and the isEmpty
        // check skips gaps such as ",,". A non-numeric entry makes Long.parseLong throw
        // NumberFormatException out of the constructor.
        if(!jsonObject.isNull("about_me_ids")) {
            about_me_ids = new HashSet<>();
            String me_ids = jsonObject.optString("about_me_ids");
            if (!TextUtils.isEmpty(me_ids)) {
                String[] ids = me_ids.split(",");
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        long item = Long.parseLong(id);
                        about_me_ids.add(item);
                    }
                }
            }
        }

        gift_status = jsonObject.optInt("gift_status");
        // A missing key gives 0, which is GROWTH_TYPE_NORMAL.
        grow_up_type = jsonObject.optInt("grow_up_type",0);
        web_share_id = jsonObject.optInt("web_share_id");
        if(!jsonObject.isNull("web_share_title")){
            web_share_title = jsonObject.optString("web_share_title");
        }
        if(!jsonObject.isNull("web_share_body")){
            web_share_body = jsonObject.optString("web_share_body");
        }
        if(!jsonObject.isNull("web_share_pic_url")){
            web_share_pic_url = jsonObject.optString("web_share_pic_url");
        }

        if(!jsonObject.isNull("old_version_context")){
            old_version_context = jsonObject.optString("old_version_context");
        }
        is_all = jsonObject.optInt("is_all",0);
        if(!jsonObject.isNull("topic_ids")){
            topic_ids = jsonObject.optString("topic_ids");
        }
    }

    /**
     * Builds an independent instance by delegating to copy; a null source leaves every field at
     * its default.
     */
    public GrowthData(GrowthData source) {
        copy(source);
    }


    /**
     * Reads fields in the same order that writeToParcel writes them; any field added or moved must
     * change in both places at the same position, or every later read is shifted. Unlike the JSON
     * constructor, this path always leaves the four lists non-null, possibly empty.
     */
    private GrowthData(Parcel source) {
        id = source.readInt();
        create_time = source.readLong();
        giftCount = source.readInt();
        real_name = source.readString();
        nick_name = source.readString();
        context = source.readString();
        commentCount = source.readInt();
        amazeCount = source.readInt();
        is_amaze = source.readByte() != 0;
        img_thumbnail = source.readString();
        img = source.readString();
        pic_url_s = new ArrayList<>();
        source.readStringList(pic_url_s);
        pic_thumbnail_s = new ArrayList<>();
        source.readStringList(pic_thumbnail_s);
        uid_send = source.readLong();
        remark = source.readString();
        lng = source.readLong();
        lat = source.readLong();
        addr = source.readString();
        personal_signature = source.readString();
        commentDatas = new ArrayList<>();
        source.readTypedList(commentDatas,CommentData.CREATOR);
        amazingDatas = new ArrayList<>();
        source.readTypedList(amazingDatas, AmazingData.CREATOR);
        // The count written by writeToParcel comes first; a count of 0 leaves about_me_ids null.
        int size = source.readInt();
        if(size > 0) {
            about_me_ids = new HashSet<>();
            for(;size > 0;size--){
                about_me_ids.add(source.readLong());
            }
        }
        gift_status = source.readInt();
        grow_up_type = source.readInt();
        web_share_id = source.readInt();
        web_share_title = source.readString();
        web_share_body = source.readString();
        web_share_pic_url = source.readString();
        old_version_context = source.readString();
        is_all = source.readInt();
        topic_ids = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(create_time);
        dest.writeInt(giftCount);
        dest.writeString(real_name);
        dest.writeString(nick_name);
        dest.writeString(context);
        dest.writeInt(commentCount);
        dest.writeInt(amazeCount);
        dest.writeByte((byte) (is_amaze ? 1 : 0));
        dest.writeString(img_thumbnail);
        dest.writeString(img);
        dest.writeStringList(pic_url_s);
        dest.writeStringList(pic_thumbnail_s);
        dest.writeLong(uid_send);
        dest.writeString(remark);
        dest.writeLong(lng);
        dest.writeLong(lat);
        dest.writeString(addr);
        dest.writeString(personal_signature);
        dest.writeTypedList(commentDatas);
        dest.writeTypedList(amazingDatas);
        // A null set and an empty set are both written as a count of 0, so both come back as null.
        if(about_me_ids == null || about_me_ids.size() == 0){
            dest.writeInt(0);
        }else{
            dest.writeInt(about_me_ids.size());
            for(long id:about_me_ids){
                dest.writeLong(id);
            }
        }
        dest.writeInt(gift_status);
        dest.writeInt(grow_up_type);
        dest.writeInt(web_share_id);
        dest.writeString(web_share_title);
        dest.writeString(web_share_body);
        dest.writeString(web_share_pic_url);
        dest.writeString(old_version_context);
        dest.writeInt(is_all);
        dest.writeString(topic_ids);
    }

    /**
     * Android needs this static CREATOR field to rebuild instances from a Parcel, for example when
     * one is passed in an Intent or Bundle.
     */
    public static final Creator<GrowthData> CREATOR = new Creator<GrowthData>() {
        @Override
        public GrowthData createFromParcel(Parcel source) {
            return new GrowthData(source);
        }

        @Override
        public GrowthData[] newArray(int size) {
            return new GrowthData[size];
        }
    };

    /**
     * A null argument leaves this object untouched. Each collection is copied into a new
     * container, so adding or removing items on one instance does not affect the other, but the
     * CommentData and AmazingData elements themselves are shared. Empty source collections become
     * null here, matching what the JSON constructor produces.
     */
    public void copy(GrowthData growthData){
        if(growthData != null) {
            id = growthData.id;
            create_time = growthData.create_time;
            giftCount = growthData.giftCount;
            real_name = growthData.real_name;
            nick_name = growthData.nick_name;
            context = growthData.context;
            commentCount = growthData.commentCount;
            amazeCount = growthData.amazeCount;
            is_amaze = growthData.is_amaze;
            img_thumbnail = growthData.img_thumbnail;
            img = growthData.img;
            if(growthData.pic_url_s != null && !growthData.pic_url_s.isEmpty()) {
                pic_url_s = new ArrayList<>(growthData.pic_url_s);
            }else{
                pic_url_s = null;
            }
            if(growthData.pic_thumbnail_s != null && !growthData.pic_thumbnail_s.isEmpty()){
                pic_thumbnail_s = new ArrayList<>(growthData.pic_thumbnail_s);
            }else{
                pic_thumbnail_s = null;
            }
            uid_send = growthData.uid_send;
            remark = growthData.remark;
            lng = growthData.lng;
            lat = growthData.lat;
            addr = growthData.addr;
            personal_signature = growthData.personal_signature;
            if(growthData.commentDatas != null && !growthData.commentDatas.isEmpty()){
                commentDatas = new ArrayList<>(growthData.commentDatas);
            }else{
                commentDatas = null;
            }

            if(growthData.amazingDatas != null && !growthData.amazingDatas.isEmpty()){
                amazingDatas = new ArrayList<>(growthData.amazingDatas);
            }else{
                amazingDatas = null;
            }

            if(growthData.about_me_ids != null && growthData.about_me_ids.size() != 0) {
                about_me_ids = new HashSet<>(growthData.about_me_ids);
            }else{
                about_me_ids = null;
            }

            gift_status = growthData.gift_status;
            grow_up_type = growthData.grow_up_type;
            web_share_id = growthData.web_share_id;
            web_share_title = growthData.web_share_title;
            web_share_body = growthData.web_share_body;
            web_share_pic_url = growthData.web_share_pic_url;
            old_version_context = growthData.old_version_context;
            is_all = growthData.is_all;
            topic_ids = growthData.topic_ids;
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, so the result can be parsed back into an
     * equal record; empty strings and empty collections are left out. Any exception during
     * building makes the method return null instead of a partial object.
     */
    public JSONObject toJSON() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            // If formatting yields an empty string, create_time is left out, and the JSON
            // constructor then keeps it at 0.
            String dateTime = StringFormatUtil.getDateTimeString(create_time);
            if(!TextUtils.isEmpty(dateTime)){
                obj.put("create_time", dateTime);
            }
            obj.put("giftCount", giftCount);
            if(!TextUtils.isEmpty(real_name)) {
                obj.put("real_name", real_name);
            }
            if(!TextUtils.isEmpty(nick_name)) {
                obj.put("nick_name", nick_name);
            }
            if(!TextUtils.isEmpty(context)) {
                obj.put("context", context);
            }
            obj.put("commentCount", commentCount);
            obj.put("amazeCount", amazeCount);
            obj.put("is_amaze", is_amaze ? 1 : 0);
            if(!TextUtils.isEmpty(img_thumbnail)){
                obj.put("img_thumbnail",img_thumbnail);
            }
            if(!TextUtils.isEmpty(img)){
                obj.put("img",img);
            }
            if(pic_url_s != null && !pic_url_s.isEmpty()){
                // Each URL is followed by a comma, and the substring then removes the last one:
                // ["a","b"] becomes "a,b," and then "a,b". The isEmpty check above ensures there
                // is at least one comma to remove.
                String my_pic_url = "";
                for (String url:pic_url_s){
                    my_pic_url += url;
                    my_pic_url += ",";
                }

                obj.put("pic_url",my_pic_url.substring(0,my_pic_url.length() - 1));
            }
            if(pic_thumbnail_s != null && !pic_thumbnail_s.isEmpty()){
                String my_pic_url = "";
                for (String url:pic_thumbnail_s){
                    my_pic_url += url;
                    my_pic_url += ",";
                }

                obj.put("pic_thumbnail",my_pic_url.substring(0,my_pic_url.length() - 1));
            }
            obj.put("uid_send",uid_send);
            if(!TextUtils.isEmpty(remark)){
                obj.put("remark",remark);
            }
            obj.put("lng",lng);
            obj.put("lat",lat);
            if(!TextUtils.isEmpty(addr)){
                obj.put("addr",addr);
            }
            if(!TextUtils.isEmpty(personal_signature)){
                obj.put("personal_signature",personal_signature);
            }

            if(commentDatas != null && !commentDatas.isEmpty()) {
                JSONArray commentArray = new JSONArray();
                for (CommentData comment : commentDatas) {
                    commentArray.put(comment.toJSON());
                }
                obj.put("commentList", commentArray);
            }

            if(amazingDatas != null && !amazingDatas.isEmpty()){
                JSONArray amazingArray = new JSONArray();
                for(AmazingData amazing:amazingDatas){
                    amazingArray.put(amazing.toJSON());
                }
                obj.put("amazingList",amazingArray);
            }
            // Unlike pic_url, the trailing comma is kept here: {3, 7} becomes "3,7,", which the
            // constructor still parses back. Id order follows HashSet iteration.
            if(about_me_ids != null && about_me_ids.size() > 0){
                StringBuilder sb = new StringBuilder();
                for(long id:about_me_ids){
                    sb.append(id);
                    sb.append(',');
                }
                obj.put("about_me_ids",sb.toString());
            }

            obj.put("gift_status",gift_status);
            obj.put("grow_up_type",grow_up_type);
            obj.put("web_share_id",web_share_id);
            if(!TextUtils.isEmpty(web_share_title)){
                obj.put("web_share_title",web_share_title);
            }
            if(!TextUtils.isEmpty(web_share_body)){
                obj.put("web_share_body",web_share_body);
            }
            if(!TextUtils.isEmpty(web_share_pic_url)){
                obj.put("web_share_pic_url",web_share_pic_url);
            }

            if(!TextUtils.isEmpty(old_version_context)){
                obj.put("old_version_context",old_version_context);
            }
            obj.put("is_all",is_all);
            if(!TextUtils.isEmpty(topic_ids)){
                obj.put("topic_ids",topic_ids);
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取视频播放地址
     */
    public String getVideoUrl(){
        String video_url = null;
        // Only a video-type record with a positive id and at least one address yields a URL; every
        // other case returns null.
        if(grow_up_type == Type.GROWTH_TYPE_VIDEO && id > 0 && pic_url_s != null && pic_url_s.size() > 0){
            video_url = pic_url_s.get(0);
        }
        return video_url;
    }

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so January maps to index 0.
     */
    private static final String[] monStrings = {"一月", "二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};

    /**
     * 返回数据是几号
     */
    public String getDay(){
        // Uses the device's default time zone and pads to two digits, so day 5 gives "05"; an
        // unset time gives "01".
        if(create_time > 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(create_time);
            return String.format(Locale.getDefault(),"%02d",calendar.get(Calendar.DAY_OF_MONTH));
        }
        return "01";
    }

    public String getMonthString(){
        if(create_time > 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(create_time);
            // For example, a March timestamp gives MONTH 2 and so "三月"; an unset time gives "一月".
            return monStrings[calendar.get(Calendar.MONTH)];
        }
        return monStrings[0];
    }

    /**
     * 是否有照片
     */
    public boolean hasPic(){
        // Checks the original-image list only; thumbnails are not considered.
        return pic_url_s != null && pic_url_s.size() > 0;
    }

    /**
     * Returns the stored list itself, so callers' changes modify this record. When pic_url_s is
     * null, the new empty list is not stored, so adding to it has no effect on the record.
     */
    public List<String> getPicsList(){
        if(pic_url_s != null){
            return pic_url_s;
        }
        return new ArrayList<>();
    }
}
