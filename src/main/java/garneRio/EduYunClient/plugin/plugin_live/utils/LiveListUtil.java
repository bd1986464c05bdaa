/*
 * Compares a freshly fetched list of teacher-profile records with a locally held list of the same
 * type and reports whether they match, with one static method per record type: honors, teaching
 * experience, grades, phases and subjects. Each method runs the same sequence: two nulls match,
 * one null does not, different sizes do not, and then the elements are compared. Four methods pair
 * elements by index, so the same records in a different order count as different. The phase check
 * instead looks up each element with List.contains.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;

/**
 * 过滤数据
 */

public class LiveListUtil {

    /**
     * 筛选数据
     * 荣誉
     */
    public static boolean isRewEquals(List<RewardResult> RewardResult,
                                      List<RewardResult> RewardlocalResult) {
        // Both null counts as equal, but a null first list against any non-null second list, even
        // an empty one, does not.
        if (RewardResult == null) {
            return RewardlocalResult != null ? false : true;
        }

        if (RewardlocalResult == null) {
            return false;
        }

        // Sizes are checked first so the index loop below can read the second list at every index
        // of the first without going out of range.
        if (RewardResult.size() != RewardlocalResult.size()) {
            return false;
        }

        for (int i = 0; i < RewardResult.size(); i++) {
            RewardResult RewardResult0 = RewardResult.get(i);
            RewardResult RewardResult1 = RewardlocalResult.get(i);
            // Fields are compared with equals called on the first list's element, so a null desc
            // or pic there throws NullPointerException instead of returning false. For example,
            // desc "a" against null returns false, while null against "a" throws.
            if (!RewardResult0.desc.equals(RewardResult1.desc)) {
                return false;
            }

            if (!RewardResult0.pic.equals(RewardResult1.pic)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 筛选数据
     * 教学经历
     */
    public static boolean isEspEquals(List<EducationSpResult> EducationSpResultList,
                                      List<EducationSpResult> EducationSpResultLocallist) {
        if (EducationSpResultList == null) {
            return EducationSpResultLocallist != null ? false : true;
        }

        if (EducationSpResultLocallist == null) {
            return false;
        }

        if (EducationSpResultList.size() != EducationSpResultLocallist.size()) {
            return false;
        }

        for (int i = 0; i < EducationSpResultList.size(); i++) {
            EducationSpResult EducationSpResult0 = EducationSpResultList.get(i);
            EducationSpResult EducationSpResult1 = EducationSpResultLocallist.get(i);

            // begin, end and desc must all match at the same index, and the first mismatch ends
            // the check.
            if (!EducationSpResult0.begin.equals(EducationSpResult1.begin)) {
                return false;
            }

            if (!EducationSpResult0.end.equals(EducationSpResult1.end)) {
                return false;
            }

            if (!EducationSpResult0.desc.equals(EducationSpResult1.desc)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 筛选数据
     * 年级
     */
    public static boolean isGradeEquals(List<GradeEntity> GradeEntityList, List<GradeEntity> GradeEntitylocallist) {
        if (GradeEntityList == null) {
            return GradeEntitylocallist != null ? false : true;
        }

        if (GradeEntitylocallist == null) {
            return false;
        }

        if (GradeEntityList.size() != GradeEntitylocallist.size()) {
            return false;
        }

        for (int i = 0; i < GradeEntityList.size(); i++) {
            GradeEntity GradeEntity0 = GradeEntityList.get(i);
            GradeEntity GradeEntity1 = GradeEntitylocallist.get(i);

            // The two identifiers are compared with == and name with equals, and all three must
            // match pair by pair.
            if (!(GradeEntity0.grade_id == GradeEntity1.grade_id)) {
                return false;
            }

            if (!(GradeEntity0.phase_id == GradeEntity1.phase_id)) {
                return false;
            }

            if (!GradeEntity0.name.equals(GradeEntity1.name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 筛选数据
     * 阶段
     */
    public static boolean isPhaseEquals(List<PhaseEntity> PhaseEntityList, List<PhaseEntity> PhaseEntitylocallist) {
        if (PhaseEntityList == null) {
            return PhaseEntitylocallist != null ? false : true;
        }

        if (PhaseEntitylocallist == null) {
            return false;
        }

        if (PhaseEntityList.size() != PhaseEntitylocallist.size()) {
            return false;
        }

        // Unlike the other methods, this is a membership check: each element of the first list
        // only has to appear somewhere in the second, judged by PhaseEntity's equals. With equal
        // sizes, [A, B] against [B, A] returns true, and so does [A, A] against [A, B].
        for (int i = 0; i < PhaseEntityList.size(); i++) {
            PhaseEntity PhaseEntity0 = PhaseEntityList.get(i);
            if (!PhaseEntitylocallist.contains(PhaseEntity0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 筛选数据
     * 科目
     */
    public static boolean isSubjectEquals(List<SubjectEntity> SubjectEntityList, List<SubjectEntity> SubjectEntitylocallist) {
        if (SubjectEntityList == null) {
            return SubjectEntitylocallist != null ? false : true;
        }

        if (SubjectEntitylocallist == null) {
            return false;
        }

        if (SubjectEntityList.size() != SubjectEntitylocallist.size()) {
            return false;
        }

        for (int i = 0; i < SubjectEntityList.size(); i++) {
            SubjectEntity SubjectEntity0 = SubjectEntityList.get(i);
            SubjectEntity SubjectEntity1 = SubjectEntitylocallist.get(i);

            if (!SubjectEntity0.name.equals(SubjectEntity1.name)) {
                return false;
            }

            // phase_ids is compared with equals, so the result follows that field type's own idea
            // of equality.
            if (!SubjectEntity0.phase_ids.equals(SubjectEntity1.phase_ids)) {
                return false;
            }

            if (!(SubjectEntity0.subject_id == SubjectEntity1.subject_id)) {
                return false;
            }
        }
        return true;
    }

}
