/*
 * Builds JSON requests for manual attendance, sends them through the host's TCP channel, and turns
 * each reply into a callback. The two public detail queries only gather their arguments and hand
 * off to the private getManualAttDetails. The statistics and detail requests then parse the reply
 * into a ManualAttHomeResult. They report it through onRequestObjectListener as (result, null) on
 * success or as (null, error text) on any failure. attManualPush takes no listener and instead
 * shows the server's outcome as a message on screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class ManualAttRequestUtils {
    /***
     * 获取考勤首页统计数据
     * */
    public static void getManualAttStatistics(Activity activity, IdentityBean identityBean, int report_id, final onRequestObjectListener<ManualAttHomeResult> listener){
        // Without a listener there is nowhere to report to, so no request is built or sent.
        if (listener==null)return;
        try {
            JSONObject object = new JSONObject();
            // identityBean must be non-null: only JSONException is caught below, so a null
            // identity escapes as a NullPointerException.
            object.put("uid", identityBean.uid);
            object.put("user_type",identityBean.user_type);
            object.put("school_id", identityBean.school_id);
            object.put("class_id",identityBean.class_id);
            object.put("uid_child",identityBean.uid_child);
            object.put("report_id",report_id);
            HostInterfaceImpl host = HostImpl.getHostInterface(activity);
            // The outcome is delivered only through onResult, so callers must read the result in
            // their listener, not from this method.
            host.startTcp(activity, 21, 27,object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // Three error paths: a failed TCP result passes the server content as the
                    // error, while any exception while parsing or building the bean maps to the
                    // fixed key "result-json".
                    if(tcpResult.isSuccessed()){
                        try{
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            ManualAttHomeResult homeResult = new ManualAttHomeResult(result);
                            listener.onRequestObject(homeResult,null);
                        }catch (Exception e){
                            e.printStackTrace();
                            listener.onRequestObject(null,"result-json");
                        }
                    }else {
                        listener.onRequestObject(null,tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building the request object fails; the listener still hears about
            // it, with the key "json".
            listener.onRequestObject(null,"json");
        }
    }
    /****
     * 获取学生考勤情况
     * 查询单个学生考情详情
     * */
    public static void getStudentAttList(Activity activity, AttendanceManualStuIntentData data, Date date, final onRequestObjectListener<ManualAttHomeResult> listener){
        // Single-student query: the uid comes from the logged-in BaseData rather than the intent,
        // manual_attendance_id is fixed at 0, and the student's uid_child narrows the result.
        getManualAttDetails(activity,BaseData.getInstance(activity).uid,data.user_type,0,data.school_id,data.class_id,data.room_id,data.uid_child,date,listener);
    }

    public static void getManualDetails(Activity activity, AttendanceManualStatisticsIntentData data, final onRequestObjectListener<ManualAttHomeResult> listener){
        Date mDate = data.mDate;//日期
        // Statistics drill-down: attTypeId becomes manual_attendance_id, the school comes from
        // user_schoolid, and uid_child is 0, so no single student is selected.
        getManualAttDetails(activity,BaseData.getInstance(activity).uid,data.user_type,data.attTypeId,data.user_schoolid,
                data.class_id,data.room_id,0,mDate,listener);
    }
    /**
     * 根据日期、学生、考勤种类id筛选考勤结果
     * */
    private static void getManualAttDetails(Activity activity, long uid, int user_type, int manual_attendance_id, int school_id,
                                            int class_id, int room_id, long uid_child, Date date, final onRequestObjectListener<ManualAttHomeResult> listener){
        if (listener==null)return;
        try {
            JSONObject object = new JSONObject();
            object.put("manual_attendance_id",manual_attendance_id);
            object.put("uid", uid);
            object.put("user_type",user_type);
            object.put("school_id", school_id);
            object.put("class_id",class_id);
            object.put("uid_child",uid_child);
            object.put("room_id",room_id);
            // A null or empty formatted date is sent as "", because putting null into a JSONObject
            // would drop the key instead of sending it.
            String time= StringFormatUtil.getDateString(date);
            object.put("check_attendance_time",TextUtils.isEmpty(time)?"":time);
            HostInterfaceImpl host = HostImpl.getHostInterface(activity);
            // Reply handling matches getManualAttStatistics: the parsed bean on success,
            // "result-json" on parse errors, and the server text on failure.
            host.startTcp(activity, 21, 28,object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try{
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            ManualAttHomeResult homeResult = new ManualAttHomeResult(result);
                            listener.onRequestObject(homeResult,null);
                        }catch (Exception e){
                            e.printStackTrace();
                            listener.onRequestObject(null,"result-json");
                        }
                    }else {
                        listener.onRequestObject(null,tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRequestObject(null,"json");
        }
    }

    public static void attManualPush(Activity activity,ManualAttHomeResult.MAttStudent student){
        // A null student sends nothing; there is no callback, so the only feedback to the user is
        // the message shown in onResult.
        if (student==null)return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(activity).uid);
            object.put("message",student.message);
            object.put("g_uid",student.genearch_uid);
            HostInterfaceImpl host = HostImpl.getHostInterface(activity);
            //补充学生、学校、班级id
            IdentityBean currentIdentity = BaseData.getInstance(activity).getIdentity();
            object.put("class_id", currentIdentity.class_id);
            object.put("school_id", currentIdentity.school_id);
            object.put("c_uid",student.uid);
            host.startTcp(activity, 21, 34,object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try{
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            int res = result.optInt("res");
                            String reason;
                            // The server's reason wins when present; when it is missing or JSON
                            // null, res decides the text, e.g. {"res":1} shows the success text
                            // and {"res":0} shows the failure text.
                            if(result.isNull("reason")){
                                reason = res==1?"push推送成功":"push推送失败";
                            }else {
                                reason = result.optString("reason");
                            }
                            // The host is fetched again from the callback's context to show the
                            // message.
                            HostInterfaceImpl host = HostImpl.getHostInterface(context);
                            host.showMessage(reason);
                        }catch (Exception e){
                            // Parse errors are only logged here, so the user sees no message for a
                            // malformed reply.
                            e.printStackTrace();
                        }
                    }else {
                        HostInterfaceImpl host = HostImpl.getHostInterface(context);
                        host.showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
