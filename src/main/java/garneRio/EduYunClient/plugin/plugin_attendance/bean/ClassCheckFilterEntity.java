/*
 * Holds and fetches the option lists for the class-check filter screen. getClassCheckFilter turns
 * the current query into a request body with the user's school id and sends it. It parses the
 * reply into a new instance whose constructor fills each list from the JSON array of the same
 * name. Classrooms come grouped by grade, and each classroom also keeps its grade's id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 课堂考勤筛选页的选项(21,130)：教室(按年级)、课程类型、课时、老师签到方式、学科、老师
 */
public class ClassCheckFilterEntity implements Serializable {
    /**
     * The lists are final and created empty, so a missing array in the reply leaves an empty list
     * rather than null.
     */
    public final List<ClassCheckClassroomGrade> grade_list = new ArrayList<>();
    public final List<AttMoveGetType> select_type_list = new ArrayList<>();
    public final List<AttMoveGetType> class_hour_list = new ArrayList<>();
    public final List<AttMoveGetType> sign_type_list = new ArrayList<>();
    public final List<AttMoveGetType> subjects = new ArrayList<>();
    public final List<AttMoveGetType> teachers = new ArrayList<>();

    /**
     * Leaves every list empty.
     */
    public ClassCheckFilterEntity() {
    }

    public ClassCheckFilterEntity(JSONObject object) {
        JSONArray grades = object.optJSONArray("grade_list");
        for (int i = 0; grades != null && i < grades.length(); i++)
            grade_list.add(new ClassCheckClassroomGrade(grades.optJSONObject(i)));
        types(object.optJSONArray("select_type_list"), select_type_list);
        types(object.optJSONArray("class_hour_list"), class_hour_list);
        types(object.optJSONArray("sign_type_list"), sign_type_list);
        types(object.optJSONArray("subjects"), subjects);
        types(object.optJSONArray("teachers"), teachers);
    }

    /**
     * Appends one AttMoveGetType per array element; a null array adds nothing.
     */
    private static void types(JSONArray array, List<AttMoveGetType> list) {
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new AttMoveGetType(array.optJSONObject(i)));
    }

    /**
     * The listener gets either the parsed entity with a null message, or null with a message. That
     * message is the server's text on failure, a parse-failure text, or a data-error text when
     * building or sending the request throws.
     */
    public static void getClassCheckFilter(Activity activity, ClassCheckHomepageEntity query, final OnNetRequestListener<ClassCheckFilterEntity> listener) {
        try {
            // Any exception while building the body or starting the request lands in the outer
            // catch.
            JSONObject json = query.toJson(BaseData.getInstance(activity).getIdentity().school_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 130, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onRequest(null, result.getContent());
                        return;
                    }
                    try {
                        listener.onRequest(new ClassCheckFilterEntity(new JSONObject(result.getContent())), null);
                    } catch (Exception e) {
                        listener.onRequest(null, "数据解析失败");
                    }
                }
            });
        } catch (Exception e) {
            listener.onRequest(null, "数据错误");
        }
    }

    public static class ClassCheckClassroomGrade implements Serializable {
        public int grade_id;
        public String grade_name;
        public final List<ClassCheckClassroom> classrooms = new ArrayList<>();

        public ClassCheckClassroomGrade(JSONObject object) {
            grade_id = object.optInt("grade_id");
            grade_name = object.optString("grade_name");
            JSONArray list = object.optJSONArray("classrooms");
            for (int i = 0; list != null && i < list.length(); i++)
                classrooms.add(new ClassCheckClassroom(grade_id, list.optJSONObject(i)));
        }
    }

    public static class ClassCheckClassroom implements Serializable {
        public int grade_id;
        public int classroom_id;
        public String classroom_name;

        public ClassCheckClassroom(int grade_id, JSONObject object) {
            // The grade id is copied from the enclosing grade, so a single chosen classroom still
            // knows which grade it belongs to.
            this.grade_id = grade_id;
            classroom_id = object.optInt("classroom_id");
            classroom_name = object.optString("classroom_name");
        }
    }
}
