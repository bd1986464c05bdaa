/*
 * Fetches one integer per home-screen feature from the server and passes them to a listener as a
 * single RedDot. getRedDot sends uid, school_id, class_id and user_type with main command 21 and
 * sub command 3. Its callback copies each field from the same-named key at the top level of the
 * reply. The listener is called only for a successful reply that parses; other outcomes are just
 * logged.
 */
package garneRio.EduYunClient.ui.home.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Each field holds the int from the reply key of the same name, or 0 when that key is absent.
 */
public class RedDot {
    public int home_work; //作业
    public int schedule; //课程表
    public int school_notice;
    public int school_attendance;
    public int daily_attendance;
    public int manual_attendance;
    public int grow_up;
    public int course_test;
    public int school_home_talk;
    public int album;
    public int activity;
    public int examscore;
    public int test;

    /**
     * Returns at once when no listener is given, so no request is sent with no one to receive it.
     * The parameter named content is the Context handed to TcpClient.
     */
    public static void getRedDot(Context content,final long uid, final int school_id, final int class_id, final int user_type, final OnHomeRedDotListener listener){
        if (listener == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("school_id", school_id);
            jsonObject.put("class_id", class_id);
            jsonObject.put("user_type", user_type);
            new TcpClient(content, 21, 3, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // An unsuccessful reply produces no callback at all, so callers get no failure
                    // signal and keep whatever they already show.
                    if (result.isSuccessed()) {
                        try {
                            String str = result.getContent();
                            JSONObject obj = new JSONObject(str);
                            RedDot redDot = new RedDot();
                            redDot.home_work = obj.optInt("home_work");
                            redDot.schedule = obj.optInt("schedule");
                            redDot.school_notice = obj.optInt("school_notice");
                            redDot.school_attendance = obj.optInt("school_attendance");
                            redDot.daily_attendance = obj.optInt("daily_attendance");
                            redDot.manual_attendance = obj.optInt("manual_attendance");
                            redDot.grow_up = obj.optInt("grow_up");
                            redDot.course_test = obj.optInt("course_test");
                            redDot.school_home_talk = obj.optInt("school_home_talk");
                            redDot.album = obj.optInt("album");
                            redDot.activity = obj.optInt("activity");
                            redDot.examscore = obj.optInt("examscore");
                            redDot.test = obj.optInt("test");
                            listener.setResult(redDot);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "RedDot{" +
                "home_work=" + home_work +
                ", schedule=" + schedule +
                ", school_notice=" + school_notice +
                ", school_attendance=" + school_attendance +
                ", daily_attendance=" + daily_attendance +
                ", manual_attendance=" + manual_attendance +
                ", grow_up=" + grow_up +
                ", course_test=" + course_test +
                ", album=" + album +
                '}';
    }

    /**
     * In the code shown it is called once per request, with a fully filled RedDot and never with
     * null.
     */
    public interface OnHomeRedDotListener{
        public void setResult(RedDot redDot);
    }
}
