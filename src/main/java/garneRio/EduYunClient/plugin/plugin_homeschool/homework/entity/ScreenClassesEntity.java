/*
 * Loads the user's classes grouped by grade and carries the checked state a picker screen needs.
 * getScreenClasses reads the logged-in identity and sends it with is_publish as request 21/183. It
 * then builds one HomeworkGrade per grade_list entry, with its HomeworkClass children in reply
 * order. The check flags start false and the response never sets them; they change only through
 * the setters.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The user's classes grouped by grade (21/183), with the pick state of the class screen. A failed
 * request hands back an empty entity with the message, as the screen lists whatever it gets.
 */
public class ScreenClassesEntity {
    /**
     * Grades in reply order; empty when the request fails.
     */
    public final List<HomeworkGrade> grade_list = new ArrayList<>();

    public static class HomeworkGrade {
        public String grade_name;
        public final List<HomeworkClass> class_list = new ArrayList<>();
        private boolean check;
        /**
         * getScreenClasses leaves this empty, and nothing here keeps it the same length as
         * class_list.
         */
        private final List<Boolean> childCheckList = new ArrayList<>();

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public List<Boolean> getChildCheckList() {
            return childCheckList;
        }
    }

    public static class HomeworkClass {
        public int class_id;
        public String class_name;
        private boolean check;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    public static void getScreenClasses(Activity activity, int is_publish, final OnNetRequestListener<ScreenClassesEntity> listener) {
        // The identity is read from stored account data here rather than passed in by the caller.
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", identity.uid).put("school_id", identity.school_id).put("user_type", identity.user_type)
                    .put("is_publish", is_publish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 21, 183, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Created before the status check, so every path hands the listener a non-null
                // entity.
                ScreenClassesEntity entity = new ScreenClassesEntity();
                if (!result.isSuccessed()) {
                    listener.onRequest(entity, result.getContent());
                    return;
                }
                try {
                    JSONArray grades = new JSONObject(result.getContent()).optJSONArray("grade_list");
                    // A missing grade_list or class_list gives no grades or an empty grade rather
                    // than an error.
                    for (int i = 0; grades != null && i < grades.length(); i++) {
                        JSONObject g = grades.getJSONObject(i);
                        HomeworkGrade grade = new HomeworkGrade();
                        grade.grade_name = g.optString("grade_name");
                        JSONArray classes = g.optJSONArray("class_list");
                        for (int j = 0; classes != null && j < classes.length(); j++) {
                            HomeworkClass c = new HomeworkClass();
                            c.class_id = classes.getJSONObject(j).optInt("class_id");
                            c.class_name = classes.getJSONObject(j).optString("class_name");
                            grade.class_list.add(c);
                        }
                        entity.grade_list.add(grade);
                    }
                    listener.onRequest(entity, null);
                } catch (JSONException e) {
                    // On a parse error, the grades parsed before it stay in the entity handed back
                    // with the message.
                    listener.onRequest(entity, "数据错误");
                }
            }
        });
    }
}
