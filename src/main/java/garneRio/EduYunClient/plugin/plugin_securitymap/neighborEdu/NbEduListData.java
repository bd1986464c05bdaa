/*
 * Builds a nearby-education query around a coordinate, sends it over the host's TCP channel as
 * command 15/10, and parses the JSON array reply into EduInfo objects, each with its own Medal
 * list. The short getEduList overload fills in fixed defaults and delegates to the full one. Every
 * outcome reaches the caller through onEduListResultListener: a list with a null error on success,
 * or a null list with an error text on failure. The listener may be null, in which case results
 * are dropped.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 获取邻居教育接口列表
 */
public class NbEduListData {
    public List<EduInfo> eduList;

    /**
     * Delegates with page size 50, last id 0, filter_type 2, empty types and context, and zero for
     * the five extra filters; because filter_type is 2, those five are not sent at all.
     */
    public void getEduList(Context c, LatLng latlng, int radius, onEduListResultListener lis){
        getEduList(c,latlng,radius,50,0,2,"","",0,0,0,0,0,lis);
    }
    /**
     * The Context is cast to Activity for the TCP call, so callers must pass an Activity. Paging
     * is expressed as page_size plus last_id.
     */
    public void getEduList(Context c, LatLng latlng, int radius, int pageSize, int lastId,
                           int filter_type,String types, String context, int validationInfo,int year,
                           int gender, int teaching_mode, int teacher_count,onEduListResultListener lis){
        try{
            JSONObject object = new JSONObject();
            object.put("self_lat",latlng.latitude);
            object.put("self_lng",latlng.longitude);
            object.put("radius",radius);
            object.put("page_size",pageSize);
            object.put("last_id",lastId);
            object.put("filter_type",filter_type);
            object.put("types",types);
            object.put("context",context);
            // The five extra filter keys are included only when filter_type is not 2. With 2 the
            // request carries only location, radius, paging, types and context.
            if(filter_type!=2){
                object.put("validation_info",validationInfo);
                object.put("year",year);
                object.put("gender",gender);
                object.put("teaching_mode",teaching_mode);
                object.put("teacher_count",teacher_count);
            }
            HostImpl.getHostInterface(c).startTcp((Activity) c, 15, 10, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result ends silently and the listener is never called.
                    if(result==null){
                        return;
                    }
                    // Replies carrying any other command pair are ignored, so the listener is not
                    // called for them.
                    if(result.getMaincommond()==15&&result.getSubcommond()==10){
                        if(result.isSuccessed()){
                            try{
                                // The content must be a JSON array of objects. The opt getters
                                // fill in org.json defaults for missing keys: 0 for numbers, NaN
                                // for doubles and an empty string for text.
                                JSONArray array = new JSONArray(result.getContent());
                                List<EduInfo> infos = new ArrayList<>();
                                int length=array.length();
                                for(int i=0;i<length;i++){
                                    EduInfo info = new EduInfo();
                                    JSONObject object1 = array.getJSONObject(i);
                                    info.id=object1.optInt("id");
                                    info.lat=object1.optDouble("lat");
                                    info.lng=object1.optDouble("lng");
                                    info.tel=object1.optString("tel");
                                    info.name=object1.optString("name");
                                    info.type=object1.optInt("type");
                                    info.year=object1.optInt("year");
                                    info.education_address=object1.optString("education_address");
                                    info.education_radius=object1.optString("education_radius");
                                    info.cost_info=object1.optString("cost_info");
                                    info.distence=object1.optInt("distence");
                                    info.sex=object1.optInt("sex");
                                    info.uid=object1.optLong("uid");
                                    info.img=object1.optString("img");
                                    info.thumbnail_img=object1.optString("thumbnail_img");
                                    info.teacher_count=object1.optString("teacher_count");
                                    info.medals=new ArrayList<>();
                                    // getJSONArray throws when "medals" is absent or not an array.
                                    // One such entry therefore fails the whole page through the
                                    // catch below instead of giving that entry an empty list.
                                    JSONArray medals_array=object1.getJSONArray("medals");
                                    int medal_length=medals_array.length();
                                    for(int j=0;j<medal_length;j++){
                                        Medal medal = new Medal();
                                        JSONObject object2=medals_array.getJSONObject(j);
                                        medal.is_gray=object2.optInt("is_gray");
                                        medal.type=object2.optInt("type");
                                        info.medals.add(medal);
                                    }

                                    infos.add(info);
                                }
                                // The list is delivered only after every entry has parsed. An
                                // empty array yields an empty list, not null.
                                if (lis != null) {
                                    lis.onResult(infos,null);
                                }
                            }catch (Exception e){
                                // Any parse failure, including content that is not an array,
                                // reports a fixed message with a null list.
                                e.printStackTrace();
                                if (lis != null) {
                                    lis.onResult(null,"数据解析异常");
                                }
                            }


                        }else{
                            if (lis != null) {
                                // On a failed result, the server's content text is passed on as
                                // the error.
                                lis.onResult(null,result.getContent());
                            }
                        }
                    }
                }
            });
        }catch (JSONException e){
            // Only a JSONException while building the request is caught here. It is reported
            // synchronously, and no request is sent.
            e.printStackTrace();
            if (lis != null) {
                lis.onResult(null,"json异常");
            }
        }
    }

    /**
     * On success infos is set and error is null. On failure infos is null and error carries the
     * message.
     */
    interface onEduListResultListener {
        void onResult(List<EduInfo> infos,String error);
    }

    /**
     * Plain holder for one listing; each field is copied from the JSON key of the same name. It is
     * a non-static inner class, so instances are created through an enclosing NbEduListData, as
     * the parser does.
     */
    class EduInfo{
        public int id;
        public double lat;
        public double lng;
        public String tel;
        public String name;
        public int type;//代表的是机构
        public int year;//代表的是年龄
        public String education_address;
        public String education_radius;
        public String cost_info;
        public int distence;//距离
        public int sex;
        public long uid;
        public String img;
        public String thumbnail_img;
        public String teacher_count;
        public List<Medal> medals;
    }

    /**
     * Also a non-static inner class; both fields come from the same-named keys of one entry in a
     * listing's medals array.
     */
    public class Medal {
        public int is_gray;
        public int type;
    }
}
