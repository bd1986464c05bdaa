/*
 * Sends a student's self appraisal or a parent's comment for a report, and queries the stored
 * entries of both kinds for a class. Each of the four static calls puts its arguments into JSON
 * and sends them through TcpClient under main command 29 with its own sub command. Before reading
 * a result, each listener checks that the result is non-null and carries the same main and sub
 * command. The two commit calls pass the server's res_msg as data when res is 1 and as the error
 * otherwise. The two query calls turn a named array in the reply into a list of these beans
 * through the JSON constructor.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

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
 * One self-appraisal or parent-comment entry, as returned by the two query calls.
 */
public class StudentAppraiseSelfBean {
    public int report_id;//点评表id
    public long child_uid;//孩子uid
    public String term_name;//所在学段阶段
    public String child_name;//孩子名字
    public String student_appraise_self_context;//学生自评
    public String genearch_appraise_context;//家长评语

    /**
     * Leaves every field at its default: 0 for the ids and null for the strings.
     */
    public StudentAppraiseSelfBean() {
    }

    /**
     * json must be non-null, because every field is read from it without a guard. A missing key
     * gives 0 or an empty string.
     */
    public StudentAppraiseSelfBean(JSONObject json) {
        child_uid = json.optLong("child_uid");
        term_name = json.optString("term_name");
        report_id = json.optInt("report_id");
        child_name = json.optString("child_name");
        student_appraise_self_context = json.optString("student_appraise_self_context");
        genearch_appraise_context = json.optString("genearch_appraise_context");
    }

    //提交学生自评
    public static void commitAppraiseSelf(Context context, int report_id, long child_uid, String context_content, int user_type, final OnNetRequestListener<String> listener) {
        // The text arrives as context_content and goes out under student_appraise_self_context.
        // child_uid names the student and report_id the form.
        JSONObject json = new JSONObject();
        try {
            json.put("report_id", report_id);
            json.put("child_uid", child_uid);
            json.put("student_appraise_self_context", context_content);
            json.put("user_type", user_type);

            TcpClient client = new TcpClient(context, 29,
                    Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_COMMIT, json.toString(),  new onTcpListener() {
                @Override
                public void onResult(Context act, TcpResult result) {
                    // A null result, or one for another main or sub command, is dropped without
                    // calling the listener.
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() != 29
                            || result.getSubcommond() != Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_COMMIT) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject o = new JSONObject(result.getContent());
                            // res equal to 1 means success. For example, res 0 with some res_msg
                            // text delivers that text as the error with null data.
                            if (o.optInt("res") == 1) {
                                listener.onRequest(o.optString("res_msg"), null);
                            } else {
                                listener.onRequest(null, o.optString("res_msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object is only logged, and the listener
                            // is not called.
                            e.printStackTrace();
                        }
                    } else {
                        // A failed result passes its raw content as the error.
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提交家长评语
    public static void genearchAppraise(Context context, int report_id, long child_uid, String genearch_appraise_context, int user_type, final OnNetRequestListener<String> listener) {
        // Same shape as the self-appraisal commit; only the text key and the sub command differ.
        JSONObject json = new JSONObject();
        try {
            json.put("report_id", report_id);
            json.put("child_uid", child_uid);
            json.put("genearch_appraise_context", genearch_appraise_context);
            json.put("user_type", user_type);

            TcpClient client = new TcpClient(context, 29,
                    Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT, json.toString(),  new onTcpListener() {
                @Override
                public void onResult(Context act, TcpResult result) {
                    // A null result, or one that does not match this sub command, is ignored, as
                    // in the other calls.
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() != 29
                            || result.getSubcommond() != Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject o = new JSONObject(result.getContent());
                            if (o.optInt("res") == 1) {
                                listener.onRequest(o.optString("res_msg"), null);
                            } else {
                                listener.onRequest(null, o.optString("res_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询家长评语
    public static void getGenearchAppraise(Context context, long uid, int user_type, int class_id, final OnNetRequestListener<List<StudentAppraiseSelfBean>> listener) {
        JSONObject json = new JSONObject();
        try {
            // The queries key the user as uid, not child_uid, and add class_id to select the
            // class.
            json.put("uid", uid);
            json.put("user_type", user_type);
            json.put("class_id", class_id);

            TcpClient client = new TcpClient(context, 29,
                    Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY, json.toString(),  new onTcpListener() {
                @Override
                public void onResult(Context act, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() != 29
                            || result.getSubcommond() != Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            // Unlike the commits, no res field is checked. A parse failure is
                            // caught without logging or a listener call.
                            JSONObject o = new JSONObject(result.getContent());
                            List<StudentAppraiseSelfBean> appraisessInfoList = new ArrayList<>();
                            JSONArray array = o.optJSONArray("genearchappeaise_list");
                            // The null check is in the loop condition, so a reply without
                            // genearchappeaise_list yields an empty list, delivered as success.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                appraisessInfoList.add(new StudentAppraiseSelfBean(array.optJSONObject(i)));
                            }
                            listener.onRequest(appraisessInfoList, null);
                        } catch (JSONException e) {
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询学生自评
    public static void getSelfAppraise(Context context, long uid, int user_type, int class_id, final OnNetRequestListener<List<StudentAppraiseSelfBean>> listener) {
        // Sends the same request as the parent-comment query; only the sub command and the reply's
        // array key differ.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("user_type", user_type);
            json.put("class_id", class_id);

            TcpClient client = new TcpClient(context, 29,
                    Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_QUERY, json.toString(),  new onTcpListener() {
                @Override
                public void onResult(Context act, TcpResult result) {
                    if (result == null) {
                        return;
                    }
                    // Results for any other main or sub command are skipped, as in the three calls
                    // above.
                    if (result.getMaincommond() != 29
                            || result.getSubcommond() != Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_QUERY) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject o = new JSONObject(result.getContent());
                            List<StudentAppraiseSelfBean> appraisessInfoList = new ArrayList<>();
                            JSONArray array = o.optJSONArray("stuappraiseinfo_list");
                            // Reads stuappraiseinfo_list. A missing array again gives an empty
                            // list, not an error.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                appraisessInfoList.add(new StudentAppraiseSelfBean(array.optJSONObject(i)));
                            }
                            listener.onRequest(appraisessInfoList, null);
                        } catch (JSONException e) {
                        }
                    } else {
                        // A failed result passes its raw content as the error, with null data.
                        listener.onRequest(null, result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
