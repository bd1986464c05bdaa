/*
 * Parses the report-card reply into nested beans and fetches it over the host's TCP channel.
 * getAppraiseForm copies each request field into a JSON body and sends it as command 29 with sub
 * SUB_STUDENT_APPRAISE_REPORT. On success it passes the parsed reply to the constructor, which
 * fills the lists through addAll and the nested objects through obj. Every constructor reads with
 * opt calls, so a missing key becomes 0, an empty string or an empty list rather than an error.
 * Because obj supplies an empty object for a missing key, show_term, show_student, health_report
 * and kpi_report always hold an instance after construction.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 报告单 (29/SUB_STUDENT_APPRAISE_REPORT): a student's report card for one term and evaluation type.
 */
public class AppraiseFormResult implements Serializable {
    /**
     * The three lists are final and are filled only by the constructor; each stays empty when the
     * reply has no array under its key.
     */
    public final List<TermInfo> term_list = new ArrayList<>();
    public final List<StudentAppraise> student_list = new ArrayList<>();
    public final List<SDEnum> type_list = new ArrayList<>();
    /**
     * Always an instance after parsing: a reply without "show_term" yields a TermInfo with
     * report_id 0 and empty names.
     */
    public TermInfo show_term;
    public StudentAppraise show_student;
    public String type_name;
    public String all_title;
    public String rule;
    public String all_name;
    public HealthReport health_report;
    public int is_health_set;
    public int hel_task_status;
    public KPIReport kpi_report;

    public static class TermInfo implements Serializable {
        public int report_id;
        public String term_name;
        public String short_name;

        TermInfo(JSONObject o) {
            report_id = o.optInt("report_id");
            term_name = o.optString("term_name");
            short_name = o.optString("short_name");
        }
    }

    /** The same student entry AppraiseFormBean lists (uid, real_name, class_id). */
    public static class StudentAppraise extends AppraiseGetStudentInfoBean.StudentAppraise {
        /**
         * Hands the whole object to the shared student entry, so uid, real_name and class_id are
         * read the same way in both places.
         */
        StudentAppraise(JSONObject o) {
            super(o);
        }
    }

    public static class KPIReport implements Serializable {
        public final List<KpiInfo> kpi_list = new ArrayList<>();
        public String teacher_appraise_context;
        public String student_appraise_self_context;
        public String genearch_appraise_context;
        public String student_honors_context;

        KPIReport(JSONObject o) {
            // Builds a three-level tree: each KpiInfo parses its own child_list into KpiChildInfo
            // rows, and each of those parses its child_list into KpiChildChildInfo leaves.
            addAll(o, "kpi_list", kpi_list, KpiInfo::new);
            teacher_appraise_context = o.optString("teacher_appraise_context");
            student_appraise_self_context = o.optString("student_appraise_self_context");
            genearch_appraise_context = o.optString("genearch_appraise_context");
            student_honors_context = o.optString("student_honors_context");
        }
    }

    /** The score part a KPI row and its child rows both carry. */
    public abstract static class KpiScore implements Serializable {
        public int kpi_weight;
        public String get_point;
        public int show_edit;

        /**
         * get_point stays a string exactly as sent, so a value such as "8.5" or an empty string
         * passes through unchanged and is never parsed as a number.
         */
        KpiScore(JSONObject o) {
            kpi_weight = o.optInt("kpi_weight");
            get_point = o.optString("get_point");
            show_edit = o.optInt("show_edit");
        }
    }

    public static class KpiInfo extends KpiScore {
        public String kpi_name;
        public final List<KpiChildInfo> child_list = new ArrayList<>();

        KpiInfo(JSONObject o) {
            super(o);
            kpi_name = o.optString("kpi_name");
            addAll(o, "child_list", child_list, KpiChildInfo::new);
        }
    }

    public static class KpiChildInfo extends KpiScore {
        public String kpi_child_name;
        public final List<KpiChildChildInfo> child_list = new ArrayList<>();

        KpiChildInfo(JSONObject o) {
            super(o);
            kpi_child_name = o.optString("kpi_child_name");
            addAll(o, "child_list", child_list, KpiChildChildInfo::new);
        }
    }

    /**
     * Leaf rows carry text only (content, point, method), so this class does not extend KpiScore.
     */
    public static class KpiChildChildInfo implements Serializable {
        public String content;
        public String point;
        public String method;

        KpiChildChildInfo(JSONObject o) {
            content = o.optString("content");
            point = o.optString("point");
            method = o.optString("method");
        }
    }

    public static class HealthReport implements Serializable {
        public String birthday;
        public String gener_str;
        public String school_name;
        public String class_name;
        public String real_name;
        public final List<HealthItem> items = new ArrayList<>();

        HealthReport(JSONObject o) {
            birthday = o.optString("birthday");
            gener_str = o.optString("gener_str");
            school_name = o.optString("school_name");
            class_name = o.optString("class_name");
            real_name = o.optString("real_name");
            addAll(o, "items", items, HealthItem::new);
        }
    }

    public static class HealthItem implements Serializable {
        public String name;
        public String value;

        HealthItem(JSONObject o) {
            name = o.optString("name");
            value = o.optString("value");
        }
    }

    /**
     * Lets addAll take a constructor reference such as TermInfo::new as the parser for each array
     * entry.
     */
    private interface Parser<T> {
        T parse(JSONObject o);
    }

    /** Adds one parsed item per entry of the array under key (none when it is absent). */
    private static <T> void addAll(JSONObject o, String key, List<T> list, Parser<T> parser) {
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // A non-object entry reaches the parser as null, so its constructor throws;
            // getAppraiseForm then reports the parse-error message. The list is only appended to,
            // so a second call on the same list would add duplicates.
            list.add(parser.parse(array.optJSONObject(i)));
        }
    }

    /**
     * Returns an empty object when the key is missing or is not an object, so the nested
     * constructors still run and give default-valued beans.
     */
    private static JSONObject obj(JSONObject o, String key) {
        JSONObject v = o.optJSONObject(key);
        return v == null ? new JSONObject() : v;
    }

    AppraiseFormResult(JSONObject o) {
        addAll(o, "term_list", term_list, TermInfo::new);
        addAll(o, "student_list", student_list, StudentAppraise::new);
        addAll(o, "type_list", type_list, SDEnum::new);
        show_term = new TermInfo(obj(o, "show_term"));
        show_student = new StudentAppraise(obj(o, "show_student"));
        type_name = o.optString("type_name");
        all_title = o.optString("all_title");
        rule = o.optString("rule");
        all_name = o.optString("all_name");
        health_report = new HealthReport(obj(o, "health_report"));
        is_health_set = o.optInt("is_health_set");
        hel_task_status = o.optInt("hel_task_status");
        kpi_report = new KPIReport(obj(o, "kpi_report"));
    }

    /**
     * The listener receives either a parsed result with a null message, or null with the error
     * text.
     */
    public static void getAppraiseForm(Context context, AppraiseFormRequest request, final OnResultListener<AppraiseFormResult> listener) {
        try {
            // put declares JSONException; that exception and any exception thrown while starting
            // the request land in the outer catch.
            JSONObject json = new JSONObject();
            json.put("stu_uid", request.stu_uid);
            json.put("class_id", request.class_id);
            json.put("report_id", request.report_id);
            json.put("login_uid", request.login_uid);
            json.put("user_type", request.user_type);
            json.put("operation_type", request.operation_type);
            json.put("type_id", request.type_id);
            HostImpl.getHostInterface(context).startTcp(context, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_REPORT, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a failed call, the reply content itself is passed to the listener as the
                    // message.
                    if (!result.isSuccessed()) {
                        listener.onResult(null, result.getContent());
                        return;
                    }
                    try {
                        // Malformed JSON and any exception raised while building the beans both
                        // end here and produce the same fixed parse-error message.
                        listener.onResult(new AppraiseFormResult(new JSONObject(result.getContent())), null);
                    } catch (Exception e) {
                        listener.onResult(null, "数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            // Reached before any request is sent, so the listener is called synchronously with the
            // exception's message.
            listener.onResult(null, e.getMessage());
        }
    }
}
