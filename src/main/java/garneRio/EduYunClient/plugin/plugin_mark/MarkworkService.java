/*
 * Declares the marking server calls for Retrofit. Each method sends its arguments as form-encoded
 * fields of a POST and returns a Call typed to the response class the body is converted into.
 * Nothing is sent until the caller executes or enqueues the Call. Every method takes the user id
 * and the login key alongside its own fields, and a null String argument is left out of the form
 * rather than sent empty.
 */
package garneRio.EduYunClient.plugin.plugin_mark;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import garneRio.EduYunClient.plugin.plugin_mark.data.BaseResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassReportListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassUserListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.TeacherClassListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;

/**
 * Marking server endpoints, relative to MarkNetWorkUtils.SERVER_HOST. Every request is a form
 * POST whose first field is the client platform (0) and whose last is the marking login key.
 */
public interface MarkworkService {

    /**
     * Sends the answer and question under the keys answer_id and qid, with is_good as an int.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.MARK_GOOD_ANSWER)
    Call<BaseResponse> markGoodAnswer(@Field("platform") int platform, @Field("uid") long uid,
                                      @Field("answer_id") long answerId, @Field("qid") int qid,
                                      @Field("is_good") int isGood, @Field("login_key") String loginKey);

    /**
     * Uses the same answer_id and qid keys as markGoodAnswer, with issue_id in place of is_good.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.MARK_ISSUE_ANSWER)
    Call<BaseResponse> markIssueAnswer(@Field("platform") int platform, @Field("uid") long uid,
                                       @Field("answer_id") long answerId, @Field("qid") int qid,
                                       @Field("issue_id") int issueId, @Field("login_key") String loginKey);

    @FormUrlEncoded
    @POST(MarkNetWorkUtils.MARK_RECORD_ADD)
    Call<BaseResponse> markRecordAdd(@Field("platform") int platform, @Field("uid") long uid,
                                     @Field("answer_id") long answerId, @Field("question_id") int questionId,
                                     @Field("time_tag") int timeTag, @Field("login_key") String loginKey);

    /**
     * score is a float written in its string form, e.g. 7.5 as "7.5"; small_score and end_time are
     * sent as already formatted strings.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.COMMIT_EXAM_SCORE)
    Call<BaseResponse> commitExamScore(@Field("platform") int platform, @Field("uid") long uid,
                                       @Field("answer_id") long answerId, @Field("question_id") int questionId,
                                       @Field("score") float score, @Field("small_score") String smallScore,
                                       @Field("end_time") String endTime, @Field("login_key") String loginKey);

    /**
     * class_number goes as a String and add_or_remove as an int; only a BaseResponse comes back.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.SETTING_SMALL_SCORE)
    Call<BaseResponse> setSmallScore(@Field("platform") int platform, @Field("uid") long uid,
                                     @Field("class_number") String classNumber, @Field("add_or_remove") int addOrRemove,
                                     @Field("login_key") String loginKey);

    /**
     * Keyed by school_id; the body is converted to TeacherClassListResponse.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_TEACHER_CLASS_LIST)
    Call<TeacherClassListResponse> getTeacherClassList(@Field("platform") int platform, @Field("uid") long uid,
                                                       @Field("school_id") int schoolId, @Field("login_key") String loginKey);

    /**
     * Sends only the common fields: platform, uid and login_key.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_ISSUES)
    Call<GetIssueResponse> getIssues(@Field("platform") int platform, @Field("uid") long uid,
                                     @Field("login_key") String loginKey);

    /**
     * Takes the same answer_id and qid pair as the marking calls.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_ORIGINAL_PIC_LIST)
    Call<OriginalPicResponse> getOriginalPicList(@Field("platform") int platform, @Field("uid") long uid,
                                                 @Field("answer_id") long answerId, @Field("qid") int qid,
                                                 @Field("login_key") String loginKey);

    /**
     * Adds a float score and a member_id to the answer_id and qid pair.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_ORIGINAL_ANSWER_LIST)
    Call<OriginalAnswerResponse> getOriginalAnswerList(@Field("platform") int platform, @Field("uid") long uid,
                                                       @Field("answer_id") long answerId, @Field("qid") int qid,
                                                       @Field("score") float score, @Field("member_id") int memberId,
                                                       @Field("login_key") String loginKey);

    /**
     * Sends the same fields as getOriginalPicList, but only a BaseResponse comes back.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.RESET_MARK_DATA)
    Call<BaseResponse> resetMarkData(@Field("platform") int platform, @Field("uid") long uid,
                                     @Field("answer_id") long answerId, @Field("qid") int qid,
                                     @Field("login_key") String loginKey);

    /**
     * tid, cid, member_id and open_mode are each sent as an int under its own key.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.CLASS_REPORT_LIST)
    Call<ClassReportListResponse> getClassReportList(@Field("platform") int platform, @Field("uid") long uid,
                                                     @Field("tid") int tid, @Field("cid") int cid,
                                                     @Field("member_id") int memberId, @Field("open_mode") int openMode,
                                                     @Field("login_key") String loginKey);

    /**
     * Sends cid alone beyond the common fields.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.CLASS_USER_SELECT)
    Call<ClassUserListResponse> getClassUserList(@Field("platform") int platform, @Field("uid") long uid,
                                                 @Field("cid") int cid, @Field("login_key") String loginKey);

    /**
     * Sends nothing beyond the common fields.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_MARK_LIST)
    Call<MarkPaperListResponse> getMarkList(@Field("platform") int platform, @Field("uid") long uid,
                                            @Field("login_key") String loginKey);

    /**
     * Keyed by question_id, like markRecordAdd and commitExamScore.
     */
    @FormUrlEncoded
    @POST(MarkNetWorkUtils.GET_MARK_DETAIL_STUDENT_LIST)
    Call<MarkPaperStudentListResponse> getMarkStudentList(@Field("platform") int platform, @Field("uid") long uid,
                                                          @Field("question_id") int questionId,
                                                          @Field("login_key") String loginKey);
}
