/*
 * Reply listing the students of one marked question: result carries the question layout and one
 * Student per pupil, each with a status, a total score and per-sub-question answers scored against
 * max_score.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class MarkPaperStudentListResponse extends BaseResponse {
    public StudentListData result;

    public static class StudentListData {
        public MarkPaperDetailResponse.PaperQuestion question;
        public Student[] student_list;
    }

    public static class Student {
        public long student_uid;
        public String student_name;
        /**
         * 0 not scored yet, 1 scored, 2 absent (缺考).
         */
        public int status;
        public float score;
        public Answer[] answer_list;
    }

    public static class Answer {
        public String question_no;
        public float score;
        public float max_score;
    }
}
