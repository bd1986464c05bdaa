/*
 * Represents one teacher found by name and fetches the matches. getSearchTecher builds the request
 * from the shared query plus the user's school id and sends it. It maps each element of the
 * reply's list array to an entity.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 按姓名搜到的老师(21,131)：has_data 1 时带着其最近一节课堂考勤的日期与课时
 */
public class ClassCheckSearchTeacheEntity {
    public long uid;
    public String date;
    public int class_hour;
    public String name;
    public int has_data;

    /**
     * Missing keys give 0 for the numbers and an empty string for date and name, so has_data
     * defaults to 0.
     */
    public ClassCheckSearchTeacheEntity(JSONObject object) {
        uid = object.optLong("uid");
        date = object.optString("date");
        class_hour = object.optInt("class_hour");
        name = object.optString("name");
        has_data = object.optInt("has_data");
    }

    public static void getSearchTecher(Activity activity, ClassCheckHomepageEntity query, final OnNetRequestListener<List<ClassCheckSearchTeacheEntity>> listener) {
        try {
            JSONObject json = query.toJson(BaseData.getInstance(activity).getIdentity().school_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 131, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(result.getContent());
                        JSONArray array = obj.optJSONArray("list");
                        // A reply without a list array still counts as a success and yields an
                        // empty list.
                        List<ClassCheckSearchTeacheEntity> list = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++)
                            list.add(new ClassCheckSearchTeacheEntity(array.optJSONObject(i)));
                        // Unlike the filter request, success passes the reply's message text as
                        // the second argument, which is an empty string when the key is absent.
                        listener.onRequest(list, obj.optString("message"));
                    } catch (Exception e) {
                        listener.onRequest(null, "数据解析失败");
                    }
                }
            });
        } catch (Exception e) {
            listener.onRequest(null, "数据错误");
        }
    }
}
