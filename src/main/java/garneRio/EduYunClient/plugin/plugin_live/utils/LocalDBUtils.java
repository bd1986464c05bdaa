/*
 * Loads a teacher's profile tables (honors, teaching experience, certification details, grades and
 * subjects) from local databases in the background and keeps the results in static fields for
 * later reads. Each query method opens its database, resets its field to an empty list at once,
 * and hands a select-all query to DBThread.SEXEC; when that task runs, it replaces the field with
 * the query result. The matching getter returns whatever list the field holds at the moment of the
 * call. A read made before the task finishes therefore sees the empty placeholder, so the query
 * method has to be called first.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.live.certification.AuthDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 教师个人资料的数据库操作
 */

public class LocalDBUtils {
    /**
     * Database handles kept from the latest query call, with each query method overwriting only
     * its own handle.
     */
    private static RewardDBImpl rewardDB;//奖励数据库
    private static EducationDBImpl educationDB;//教学经历数据库
    private static GradeDBImpl gradeDB;//年级数据库
    private static SubjectDBImpl subjectDB;//科目数据库
    private static AuthDBImpl authDB;//认证数据库

    /**
     * volatile, so a list assigned on the executor thread is visible to the thread that later
     * calls the getter; getters hand out these lists directly, without copying.
     */
    private static volatile List<RewardResult> rewardResults;//奖励的结果
    private static volatile List<EducationSpResult> spResults;//教学经历的结果
    private static volatile List<GradeEntity> gradeEntities;//年级的结果
    private static volatile List<SubjectEntity> subjectEntities;//科目的结果
    private static volatile List<TeacherDetailEntity> authEntitys;//认证的结果

    /**
     * 查询荣誉数据库
     */
    public static void queryRewards(Context context, long eduId) {
        rewardDB = RewardDBImpl.getInstance(context, eduId);
        // Reset before queuing so a getter called while the query is still pending returns an
        // empty list, not the results of the previous call.
        rewardResults = new ArrayList<>();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // The whole table is read, and the assignment replaces the placeholder rather than
                // filling it, so a caller already holding the placeholder keeps the empty list.
                rewardResults = rewardDB.rawQuery("select *from RewardResult ", null);
            }
        });
    }


    public static List<RewardResult> getRewardEntities() {
        // Falls back to an empty list when the field is null, for example when no query has run
        // yet or the query produced null. The fallback is stored, so later calls return the same
        // instance.
        if (rewardResults == null) {
            rewardResults = new ArrayList<>();
        }
        return rewardResults;
    }

    /**
     * 查询教学经历数据库
     */
    public static void queryEdus(Context context, long educationsp) {
        educationDB = EducationDBImpl.getInstance(context, educationsp);
        spResults = new ArrayList<>();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                spResults = educationDB.rawQuery("select *from EducationSpResult ", null);
            }
        });
    }

    public static List<EducationSpResult> getEduEntities() {
        if (spResults == null) {
            spResults = new ArrayList<>();
        }
        return spResults;
    }

    /**
     * Same pattern as queryRewards, here for the certification table, keyed by eduId.
     */
    public static void queryAuths(Context context, long eduId) {
        authDB = AuthDBImpl.getInstance(context, eduId);
        authEntitys = new ArrayList<>();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                authEntitys = authDB.rawQuery("select *from TeacherDetailEntity ", null);
            }
        });
    }

    public static List<TeacherDetailEntity> getAuthEntities() {
        if (authEntitys == null) {
            authEntitys = new ArrayList<>();
        }
        return authEntitys;
    }


    /**
     * 查询年级数据库
     */
    public static void queryGrades(Context context) {
        // Grades and subjects are not per teacher: their database instance is obtained from the
        // Context alone.
        gradeDB = GradeDBImpl.getInstance(context);
        gradeEntities = new ArrayList<>();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                gradeEntities = gradeDB.rawQuery("select *from GradeEntity ", null);
            }
        });
    }

    public static List<GradeEntity> getGradeEntities() {
        if (gradeEntities == null) {
            gradeEntities = new ArrayList<>();
        }
        return gradeEntities;
    }

    /**
     * 查询科目数据库
     */
    public static void querySubjects(Context context) {
        subjectDB = SubjectDBImpl.getInstance(context);
        subjectEntities = new ArrayList<>();
        DBThread.SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                subjectEntities = subjectDB.rawQuery("select *from SubjectEntity ", null);
            }
        });
    }

    public static List<SubjectEntity> getSubjectEntities() {
        if (subjectEntities == null) {
            subjectEntities = new ArrayList<>();
        }
        return subjectEntities;
    }

}
