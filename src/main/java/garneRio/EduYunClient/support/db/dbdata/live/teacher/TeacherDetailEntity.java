/*
 * Holds a live-course teacher's profile and certification fields, which also map to the
 * TeacherDetailEntity table through their db_column annotations. An instance is made empty, by
 * copying another, or from one JSON reply object. getTeacherDetail builds a request body from five
 * values, sends it over TCP, and on success passes the parsed reply through the JSON constructor
 * to the listener. The two nested lists are filled from JSON arrays into EducationSpResult and
 * RewardResult objects, the same beans the per-uid certification databases store.
 */
package garneRio.EduYunClient.support.db.dbdata.live.teacher;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 直播教师的资料与认证状态（status 0 认证中、1 已通过、2 未通过、3 未认证），也是认证草稿表的一行
 */
@db_table(name = "TeacherDetailEntity")
public class TeacherDetailEntity implements Serializable {
    /**
     * uid is the primary key, so a draft table holds at most one row per teacher account.
     */
    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "teacher_id")
    public int teacher_id;
    @db_column(name = "subject_id")
    public int subject_id;
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "education")
    public int education;
    /**
     * The education proof and the identity proof each carry their own audit state, and further
     * down their own audit time and failure reason.
     */
    @db_column(name = "education_audit_status")
    public int education_audit_status;
    @db_column(name = "id_audit_status")
    public int id_audit_status;
    @db_column(name = "status")
    public int status;
    @db_column(name = "popup_status")
    public int popup_status;
    @db_column(name = "popup_failed_status")
    public int popup_failed_status;
    @db_column(name = "is_atten")
    public int is_atten;
    @db_column(name = "time_span")
    public int time_span;
    @db_column(name = "have_unpaid")
    public int have_unpaid;
    @db_column(name = "teaching_age")
    public int teaching_age;
    @db_column(name = "IDC_name")
    public String IDC_name;
    @db_column(name = "card_num")
    public String card_num;
    @db_column(name = "card_pic")
    public String card_pic;
    @db_column(name = "education_pic")
    public String education_pic;
    @db_column(name = "grade_ids")
    public String grade_ids;
    @db_column(name = "grade_name")
    public String grade_name;
    @db_column(name = "subject_name")
    public String subject_name;
    @db_column(name = "school")
    public String school;
    /**
     * School start and end are kept as the strings the server sends, with no parsing.
     */
    @db_column(name = "in_school_begin")
    public String in_school_begin;
    @db_column(name = "in_school_end")
    public String in_school_end;
    @db_column(name = "education_failure_reason")
    public String education_failure_reason;
    @db_column(name = "education_audit_time")
    public String education_audit_time;
    @db_column(name = "id_audit_time")
    public String id_audit_time;
    @db_column(name = "id_failure_reason")
    public String id_failure_reason;
    @db_column(name = "agreement")
    public String agreement;
    @db_column(name = "show_video")
    public String show_video;
    @db_column(name = "show_pic")
    public String show_pic;
    @db_column(name = "withdraw_url")
    public String withdraw_url;
    @db_column(name = "OTO_name")
    public String OTO_name;
    @db_column(name = "order_number")
    public String order_number;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "real_name")
    public String real_name;
    /**
     * OTO_price is the only floating-point column; the JSON constructor defaults it to 0.
     */
    @db_column(name = "OTO_price")
    public double OTO_price;
    /**
     * esp and rs carry no db_column annotation; the JSON constructor fills them from arrays of the
     * same names.
     */
    public List<EducationSpResult> esp;
    public List<RewardResult> rs;

    /**
     * Leaves every number 0 and every string and list null.
     */
    public TeacherDetailEntity() {
    }

    /**
     * Every field is copied, and the two lists go into new ArrayLists. Adding or removing entries
     * on the copy leaves the source alone, but the entries themselves are shared.
     */
    public TeacherDetailEntity(TeacherDetailEntity e) {
        uid = e.uid;
        OTO_price = e.OTO_price;
        esp = e.esp == null ? null : new ArrayList<>(e.esp);
        rs = e.rs == null ? null : new ArrayList<>(e.rs);
        teacher_id = e.teacher_id;
        subject_id = e.subject_id;
        phase_id = e.phase_id;
        education = e.education;
        education_audit_status = e.education_audit_status;
        id_audit_status = e.id_audit_status;
        status = e.status;
        popup_status = e.popup_status;
        popup_failed_status = e.popup_failed_status;
        is_atten = e.is_atten;
        time_span = e.time_span;
        have_unpaid = e.have_unpaid;
        teaching_age = e.teaching_age;
        IDC_name = e.IDC_name;
        card_num = e.card_num;
        card_pic = e.card_pic;
        education_pic = e.education_pic;
        grade_ids = e.grade_ids;
        grade_name = e.grade_name;
        subject_name = e.subject_name;
        school = e.school;
        in_school_begin = e.in_school_begin;
        in_school_end = e.in_school_end;
        education_failure_reason = e.education_failure_reason;
        education_audit_time = e.education_audit_time;
        id_audit_time = e.id_audit_time;
        id_failure_reason = e.id_failure_reason;
        agreement = e.agreement;
        show_video = e.show_video;
        show_pic = e.show_pic;
        withdraw_url = e.withdraw_url;
        OTO_name = e.OTO_name;
        order_number = e.order_number;
        img_thumbnail = e.img_thumbnail;
        real_name = e.real_name;
    }

    public TeacherDetailEntity(JSONObject o) {
        // Missing keys fall back to 0 for numbers and to an empty string for text, so a sparse
        // reply still gives a usable object.
        uid = o.optLong("uid");
        OTO_price = o.optDouble("OTO_price", 0);
        teacher_id = o.optInt("teacher_id");
        subject_id = o.optInt("subject_id");
        phase_id = o.optInt("phase_id");
        education = o.optInt("education");
        education_audit_status = o.optInt("education_audit_status");
        id_audit_status = o.optInt("id_audit_status");
        status = o.optInt("status");
        popup_status = o.optInt("popup_status");
        popup_failed_status = o.optInt("popup_failed_status");
        is_atten = o.optInt("is_atten");
        time_span = o.optInt("time_span");
        have_unpaid = o.optInt("have_unpaid");
        teaching_age = o.optInt("teaching_age");
        IDC_name = o.optString("IDC_name");
        card_num = o.optString("card_num");
        card_pic = o.optString("card_pic");
        education_pic = o.optString("education_pic");
        grade_ids = o.optString("grade_ids");
        grade_name = o.optString("grade_name");
        subject_name = o.optString("subject_name");
        school = o.optString("school");
        in_school_begin = o.optString("in_school_begin");
        in_school_end = o.optString("in_school_end");
        education_failure_reason = o.optString("education_failure_reason");
        education_audit_time = o.optString("education_audit_time");
        id_audit_time = o.optString("id_audit_time");
        id_failure_reason = o.optString("id_failure_reason");
        agreement = o.optString("agreement");
        show_video = o.optString("show_video");
        show_pic = o.optString("show_pic");
        withdraw_url = o.optString("withdraw_url");
        OTO_name = o.optString("OTO_name");
        order_number = o.optString("order_number");
        img_thumbnail = o.optString("img_thumbnail");
        real_name = o.optString("real_name");
        // A missing esp array leaves the list null, while an empty array gives an empty list, so
        // callers can tell the two apart.
        JSONArray a = o.optJSONArray("esp");
        if (a != null) {
            esp = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.optJSONObject(i);
                EducationSpResult r = new EducationSpResult();
                // The JSON keys begin, end and desc fill fields that are stored under begin_time,
                // end_time and description.
                r.begin = j.optString("begin");
                r.end = j.optString("end");
                r.desc = j.optString("desc");
                r.audit_status = j.optInt("audit_status");
                r.failure_reason = j.optString("failure_reason");
                esp.add(r);
            }
        }
        // The same variable is reused for the honour array, which is parsed the same way into
        // RewardResult entries.
        a = o.optJSONArray("rs");
        if (a != null) {
            rs = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.optJSONObject(i);
                RewardResult r = new RewardResult();
                r.desc = j.optString("desc");
                r.pic = j.optString("pic");
                r.audit_status = j.optInt("audit_status");
                r.failure_reason = j.optString("failure_reason");
                rs.add(r);
            }
        }
    }

    /**
     * Asks for the detail of the teacher teacher_uid (or teacher_id) as user uid sees it (25,200):
     * oto_course_id names a one-to-one course of the teacher, flag 1 asks for the certification
     * draft fields too. The listener gets the entity, or null with the reason.
     */
    public static void getTeacherDetail(Context context, long uid, long teacher_uid, int teacher_id, int oto_course_id,
                                        int flag, final OnResultListener<TeacherDetailEntity> listener) {
        // Any JSONException while building the body is only printed, and the request is still sent
        // with whatever was put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("teacher_uid", teacher_uid);
            obj.put("teacher_id", teacher_id);
            obj.put("oto_course_id", oto_course_id);
            obj.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Command 25, sub-command 200, with the JSON built above as the body.
        HostImpl.getHostInterface(context).startTcp(context, 25, 200, obj.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On failure the listener receives null and the reply content as the reason.
                if (!result.isSuccessed()) {
                    listener.onResult(null, result.getContent());
                    return;
                }
                try {
                    // The whole reply object is parsed as the entity; a body that is not JSON
                    // gives null with the parser's message.
                    listener.onResult(new TeacherDetailEntity(new JSONObject(result.getContent())), null);
                } catch (JSONException e) {
                    listener.onResult(null, e.getMessage());
                }
            }
        });
    }
}
