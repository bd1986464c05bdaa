/*
 * Builds the class teacher's appraisal form for one student from a server reply. getAppraiseForm
 * copies the request fields into JSON and sends them through TcpClient under main command 29 with
 * the report sub command. On success it passes the reply to the private constructor, which fills
 * the term and student lists, the shown term and student, the health and KPI reports, and the
 * status numbers. Each nested type parses its own JSON object in the same way: a null object
 * leaves every field at its default, and a missing key falls back to 0 or an empty string through
 * the opt getters.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 班级老师点评表bean
 */
public class AppraiseFormBean implements Serializable {
    //学段信息列表
    public final List<TermInfo> term_list = new ArrayList<>();
    //学生班级信息
    public final List<AppraiseGetStudentInfoBean.StudentAppraise> student_list = new ArrayList<>();
    //当前学生的学段信息
    public TermInfo show_term;
    //当前学生需要点评的班级信息
    public AppraiseGetStudentInfoBean.StudentAppraise show_student;

    //健康状况
    public HealthReport health_report;
    //健康状况是否被点评过
    public int is_health_set;

    //KPI信息
    public KPIReport kpi_report;
    //kpi信息是否被点评过
    public int is_kpi_set;

    //点评表id，提交时带上
    public int report_id;
    //点评任务id
    public int task_status;
    //弹出点评提示的时间
    public int hel_task_status;

    /**
     * One term entry. Only the enclosing class can create one, because the constructor is private.
     */
    public static class TermInfo implements Serializable {
        /**
         * 表id，提交时带上*/
        public int report_id;
        /**学段名称*/
        public String term_name;
        /**学段简称*/
        public String short_name;
        /**是否启用点评表。0为启用，1位未启用*/
        public int is_enable;

        private TermInfo(JSONObject josn) {
            // optJSONObject returns null when the key is missing or the element is not an object.
            // Returning here leaves report_id and is_enable at 0 and both names null. A present
            // object that lacks a key instead gets an empty string from optString.
            if (josn == null) {
                return;
            }
            report_id = josn.optInt("report_id");
            term_name = josn.optString("term_name");
            short_name = josn.optString("short_name");
            is_enable = josn.optInt("is_enable");
        }
    }

    /**
     * The teacher, self, parent and honors texts sit beside the KPI list. Its constructor is
     * private, so only the enclosing class builds it.
     */
    public static class KPIReport implements Serializable {

        /**
         * 表id，提交时带上*/
        public int report_id;
        //kpi信息
        public final List<KpiInfo> kpi_list = new ArrayList<>();
        /**
         * 老师评语*/
        public String teacher_appraise_context;
        /**
         * 学生自评*/
        public String student_appraise_self_context;
        /**
         * 家长评语*/
        public String genearch_appraise_context;
        /**
         * 学生荣誉*/
        public String student_honors_context;

        /**表的类型。
         * 0为学前教育点评表，1位一年级点评表，2为二年级点评表，
         * 3为三年级点评表，4为四年级点评表
         */
        public int report_type;

        private KPIReport(JSONObject josn) {
            if (josn == null) {
                return;
            }
            report_id = josn.optInt("report_id");
            // optJSONArray returns null when kpi_list is absent or is not an array, so the list
            // then stays empty instead of failing.
            JSONArray array = josn.optJSONArray("kpi_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element still adds a KpiInfo whose fields are all defaults, so
                    // kpi_list has one entry per array element. For example, a three-element array
                    // holding one string gives three entries.
                    kpi_list.add(new KpiInfo(array.optJSONObject(i)));
                }
            }
            teacher_appraise_context = josn.optString("teacher_appraise_context");
            student_appraise_self_context = josn.optString("student_appraise_self_context");
            genearch_appraise_context = josn.optString("genearch_appraise_context");
            student_honors_context = josn.optString("student_honors_context");
            //表的类型。0为学前教育点评表，1位一年级点评表，2为二年级点评表，3为三年级点评表，4为四年级点评表
            report_type = josn.optInt("report_type");
        }
    }

    /**
     * Unlike TermInfo, KPIReport, HealthReport and HealthItem, its constructor is public, so code
     * outside this class can build one from a JSON object.
     */
    public static class KpiInfo implements Serializable {

        //kpi名字
        public String kpi_name;
        //id，提交时带上
        public int kpi_id;
        //kpi权重。老师评分最小为1（满分），最大为权重分，最小为权重*(1/5)
        public int kpi_weight;
        /**
         * 当此实体做为二级id时。维度类型。1-横向，2-纵向，3-其他。当kpi_first_id为0时必须大于0。
         * 二级id时维度类型必须相同。
         * （此字段为横向scrollView类型）*/
        public int kpi_type;
        //点评要点
        public final List<KpiChildInfo> child_list = new ArrayList<>();
        //每项指标的最大分数
        public String point_str;
        //点评分数
        public String get_point;
        //点评的项。1表示点评了第一项，2表示点评第二项，3表示评了第三项，4表示评第四项，5表示评了第五项
        public String choose_item;

        public KpiInfo(JSONObject josn) {
            if (josn == null) {
                return;
            }
            kpi_name = josn.optString("kpi_name");
            kpi_id = josn.optInt("kpi_id");
            kpi_weight = josn.optInt("kpi_weight");
            kpi_type = josn.optInt("kpi_type");
            JSONArray array = josn.optJSONArray("child_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    child_list.add(new KpiChildInfo(array.optJSONObject(i)));
                }
            }

            // The maximum score, the given score and the chosen item are kept as the strings sent.
            // Nothing here checks them against kpi_weight.
            point_str = josn.optString("point_str");
            get_point = josn.optString("get_point");
            choose_item= josn.optString("choose_item");
        }
    }


    /**
     * Also has a public constructor. A null object leaves both ids at 0 and both texts null.
     */
    public static class KpiChildInfo implements Serializable {

        /**
         * 父级id。 大于0，即为相同父级id下id最小值为1，忘最大的累积叠加，必须大于0，（横向，纵向，其他）必须相同
         * 父级id最小为1，用于数组使用.可全部大于0，表头序号
         * （此字段为横向scrollView类型）*/
        public int kpi_first_id;

        //2级指标名称。点评要点(可变,每个老师均可操作,分上中下,或者具体点评过程,大于10即可)
        public String kpi_child_name;
        //id，提交时带上
        public int kpi_child_id;
        //二级指标可变点评内容(新增)。老师点评输入
        public String kpi_child_context;

        public KpiChildInfo(JSONObject josn) {
            if (josn == null) {
                return;
            }
            kpi_first_id = josn.optInt("kpi_first_id");
            kpi_child_name = josn.optString("kpi_child_name");
            kpi_child_id = josn.optInt("kpi_child_id");
            kpi_child_context = josn.optString("kpi_child_context");
        }
    }

    public static class HealthReport implements Serializable {

        //孩子出生日(2007-2-2)
        public String birthday;
        //孩子性别（男、女）
        public String gener_str;
        //所在学校
        public String school_name;
        //班级名字
        public String class_name;
        //学生uid
        public long stu_uid;
        //学生名字
        public String real_name;
        //测试得分
        public final List<HealthItem> items = new ArrayList<>();
        /**
         * 点评表的类型。
         * 0为学前教育点评表，1位一年级点评表，2为二年级点评表，
         * 3为三年级点评表，4为四年级点评表
         */
        public int report_type;

        /**
         * Private, and built only from the form's health_report object.
         */
        private HealthReport(JSONObject josn) {
            if (josn == null) {
                return;
            }
            birthday = josn.optString("birthday");
            gener_str = josn.optString("gener_str");
            school_name = josn.optString("school_name");
            class_name = josn.optString("class_name");
            // stu_uid is read as a long, so uids beyond the int range keep their full value.
            stu_uid = josn.optLong("stu_uid");
            real_name = josn.optString("real_name");
            JSONArray array = josn.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Items are kept in array order. The id field is not used here to sort or
                    // index them.
                    items.add(new HealthItem(array.optJSONObject(i)));
                }
            }

            //表的类型。0为学前教育点评表，1位一年级点评表，2为二年级点评表，3为三年级点评表，4为四年级点评表
            report_type = josn.optInt("report_type");
        }
    }

    public static class HealthItem implements Serializable {
        //test_id: 对应学前数组位置，从小到大1,2,3,4
        public int id;
        //测试项目名字
        public String name;
        //分数
        public String value;

        private HealthItem(JSONObject josn) {
            if (josn == null) {
                return;
            }
            id = josn.optInt("id");
            name = josn.optString("name");
            value = josn.optString("value");
        }
    }

    //获取点评表单
    public static void getAppraiseForm(final Activity act, AppraiseFormRequest request, final OnNetRequestListener<AppraiseFormBean> listener) {
        // If any put throws, the stack trace is printed and neither the request nor a listener
        // call happens.
        JSONObject json = new JSONObject();
        try {
            json.put("stu_uid", request.stu_uid);
            json.put("class_id", request.class_id);
            json.put("report_id", request.report_id);
            json.put("login_uid", request.login_uid);
            json.put("user_type", request.user_type);
            json.put("operation_type", request.operation_type);

            // Nothing is sent until start is called below. The listener then receives the result
            // for this request.
            TcpClient client = new TcpClient(act, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_REPORT, json.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    // The whole content is parsed into a new form. The listener
                                    // gets either the form with a null error, or null with an
                                    // error string.
                                    listener.onRequest(new AppraiseFormBean(new JSONObject(result.getContent())), null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not a JSON object is reported with the fixed
                                    // error text json.
                                    listener.onRequest(null, "json");
                                }
                            } else {
                                // On failure the raw content is passed on as the error text.
                                listener.onRequest(null, result.getContent());
                            }

                        }
                    });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so within this class getAppraiseForm is the only path that creates a form.
     */
    private AppraiseFormBean(JSONObject josn) {
        if (josn == null) {
            return;
        }
        JSONArray array = josn.optJSONArray("term_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                term_list.add(new TermInfo(array.optJSONObject(i)));
            }
        }

        array = josn.optJSONArray("student_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                student_list.add(new AppraiseGetStudentInfoBean.StudentAppraise(array.optJSONObject(i)));
            }
        }

        // show_term, show_student, health_report and kpi_report are always created, even when
        // their key is absent. Callers get an object with default fields, not null.
        show_term = new TermInfo(josn.optJSONObject("show_term"));
        show_student = new AppraiseGetStudentInfoBean.StudentAppraise(josn.optJSONObject("show_student"));

        health_report = new HealthReport(josn.optJSONObject("health_report"));
        is_health_set = josn.optInt("is_health_set");

        kpi_report = new KPIReport(josn.optJSONObject("kpi_report"));
        is_kpi_set = josn.optInt("is_kpi_set");

        // This top-level report_id is read separately from the report_id inside each term and
        // inside kpi_report.
        report_id = josn.optInt("report_id");
        task_status = josn.optInt("task_status");
        hel_task_status = josn.optInt("hel_task_status");
    }
}
