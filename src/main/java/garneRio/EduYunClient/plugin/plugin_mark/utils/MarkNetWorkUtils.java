/*
 * Wraps the marking plugin's server calls for Android screens: it fixes the server URL prefixes
 * once, when the class loads, names the API endpoints and web report pages, and provides static
 * helpers that each enqueue one Retrofit request through the app's internet service. Each request
 * helper reads uid and login_key_mark from the BaseData session, passes its own arguments through
 * unchanged, and reports back through its own listener interface. Most helpers show the activity's
 * loading indicator first and dismiss it on every outcome. A non-zero server error_code is passed
 * on with the server's reason shown, while a null body, a transport failure or a thrown exception
 * is reported with a local error code. Two connectivity checks answer whether a network can be
 * used.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.plugin.plugin_mark.data.BaseResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassReportListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassUserListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.TeacherClassListResponse;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MarkNetWorkUtils {

    public static final String SERVER_HOST;
    public static final String SERVER_WEB_HOST;
    /**
     * This field is not final and can be reassigned later, but SERVER_HOST and SERVER_WEB_HOST are
     * concatenated only once, during class initialization, so they keep the old base after any
     * such change.
     */
    public static String SERVER_BASE;

    // 测试环境与正式环境都使用 IPUtil 的服务器设置
    static {
        // The base is read from IPUtil exactly once, the first time this class is used, and always
        // gets a trailing slash, so both prefixes below end in "/" and the relative paths join
        // without a doubled separator.
        if (EduYunClientApp.isTest()) {
            SERVER_BASE = IPUtil.getServer() + "/";
        } else {
            SERVER_BASE = IPUtil.getServer() + "/";
        }
        // Concatenation order matters: SERVER_BASE must be assigned above before the two final
        // prefixes are derived from it, otherwise they would contain "null".
        SERVER_HOST = SERVER_BASE + "api/MobileServer/";
        SERVER_WEB_HOST = SERVER_BASE + "exam/";
    }

    public static final int OUT_LINE_ERROR_CODE = 10001;

    //接口
    public static final String LOGIN_IN = "UserLoginUnPwd";
    /**
     * Endpoint identifiers carry no leading slash, so they fit after a prefix that ends in "/",
     * such as SERVER_HOST.
     */
    public static final String GET_ISSUES = "EnumPagerProblemTypeList";
    public static final String GET_MARK_DETAIL = "ExamDistributionDetail";//获取评卷单个页面详情
    public static final String GET_ORIGINAL_PIC_LIST = "ExamSubjectPicList";//原题
    public static final String GET_ORIGINAL_ANSWER_LIST = "ExamAnswerPicList";//答案列表
    public static final String MARK_GOOD_ANSWER = "ExamAnswerGoodMark";//标记优质作业
    public static final String MARK_ISSUE_ANSWER = "ExamPagerProblemAdd";//标记问题作业
    public static final String MARK_RECORD_ADD = "MarkRecordAdd";//设置评分记录
    public static final String GET_TEACHER_CLASS_LIST = "TeacherClassList";//获取老师班级列表
    public static final String GET_SHARE_CLASS_LIST = "TeacherClassListForShare";//获取分享班级列表
    public static final String GET_MARK_LIST = "ExamDistributionPager";//获取评分列表
    public static final String COMMIT_EXAM_SCORE = "ExamStudentAnswerScore";//提交评分
    public static final String CHECK_UPDATE = "AppVersionCheck";//检查更新
    public static final String RESET_MARK_DATA = "ResetData";//重置评分
    public static final String GET_MARK_DETAIL_STUDENT_LIST = "ExamQuestionStudentNumListAndQuestionDetail";//获取评分学生列表
    public static final String EDIT_PWD_BY_UID = "UserPwdUpdate";//根据uid更新密码
    public static final String GET_BIND_PHONE_SMS = "SendVerificationCode";//新绑定手机，获取验证码
    public static final String RESET_EDIT_BIND_PHONE = "UserTelUpdate";//重置手机号码
    public static final String GET_FORGET_SMS = "ForgetPwdSendVerificationCode";//通过原手机获取验证码
    public static final String EDIT_PWD_BY_PHONE = "UserPwdUpdateForTel";//根据手机更新密码
    public static final String VALIDATE_SMS_CODE_WITH_LOGIN = "CheckVerificationCode";//验证验证码
    public static final String VALIDATE_SMS_CODE = "ForgetPwdCheckVerificationCode";//通过原手机号码验证验证码
    public static final String RESET_EDIT_AVATAR = "UserImgUpdate";//更新头像
    public static final String RESET_STUDENT_PASSWORD = "UserStudentPwdUpdate";//重置学生密码
    public static final String SETTING_SMALL_SCORE = "ExamPagerDistributionSmallNumSet";//设置小问评分
    public static final String UPLOAD_IMAGE = "UploadImage";//上传图片
    public static final String CLASS_USER_SELECT = "ClassUserSel";
    public static final String CLASS_REPORT_LIST = "ExamReportList";//考试报告列表
    /**
     * Each web page name ends in "?", so parameters are appended as "key=value" pairs with no
     * further separator.
     */
    public static final String WEB_CLASS_REPORT = "exam_score_class_report.html?";//班级考试报告列表
    public static final String WEB_CLASS_REPORT_DETAIL = "exam_report.html?";//班级报告详情
    public static final String WEB_PROBLEM_ANALYSIS = "exam_answer_class_report.html?";//问题解析
    public static final String WEB_STUDENT_EXAM_REPORT = "exam_score_student_report.html?";//学生考试报告
    public static final String WEB_STUDENT_QUESTION = "exam_answer_student_report.html?";//学情分析

    /**
     * Callback for setMarkGoodAnswer. goodStatus echoes the isGood value the caller asked for, not
     * a value read from the server. errorCode is the server's error_code, 0 on success, or -1 when
     * there was no usable response.
     */
    public interface MarkGoodAnswerListener {

        void onMarkGoodResult(boolean success, int goodStatus, int errorCode);
    }

    /**
     * 检查网络状态
     */
    public static boolean checkNetworkState(Context context) {
        // Returns false for a null context instead of throwing. Otherwise it looks only at the
        // currently active network, unlike isNetworkAvailable, which scans every network.
        if (context != null) {
            //得到连接管理器对象
            ConnectivityManager conn = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and that case
            // falls through to false. A non-null network answers with isAvailable rather than a
            // connected state.
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 标记优质作业
     */
    public static void setMarkGoodAnswer(final BaseActivity activity, long answerId, int qid, int isGood, final MarkGoodAnswerListener markGoodAnswerListener) {
        // The indicator is shown before the call is built, so every path below (response, failure
        // and catch) must dismiss it exactly once to keep it from sticking on screen.
        activity.showLoad();
        try {
            // The session uid and login_key_mark are read fresh from BaseData on every call, so
            // the request uses whatever login is current at the moment of the call.
            EduYunClientApp.getInstance(activity).getInternetService().markGoodAnswer(0,
                    BaseData.getInstance(activity).uid,
                    answerId, qid, isGood, BaseData.getInstance(activity).login_key_mark)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            // Dismissed first, before any branch runs, so the indicator goes away
                            // whatever the listener does next.
                            activity.dismissLoad();
                            // Retrofit leaves body() null when the HTTP status is not successful,
                            // so server-side HTTP errors arrive here rather than in onFailure, and
                            // are reported as -1.
                            if (response.body() == null) {
                                activity.showMessage("服务器异常，请稍后再试");
                                markGoodAnswerListener.onMarkGoodResult(false, isGood, -1);
                            } else {
                                // A parsed body with a non-zero error_code is a business-level
                                // failure: the server's reason text is shown and its code is
                                // forwarded unchanged.
                                if (response.body().error_code != 0) {
                                    activity.showMessage(response.body().reason);
                                    markGoodAnswerListener.onMarkGoodResult(false, isGood, response.body().error_code);
                                } else {
                                    // Only this branch reports success, and errorCode is then
                                    // always 0.
                                    markGoodAnswerListener.onMarkGoodResult(true, isGood, response.body().error_code);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            activity.dismissLoad();
                            activity.showMessage("设置失败");
                            markGoodAnswerListener.onMarkGoodResult(false, isGood, -1);
                        }
                    });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            markGoodAnswerListener.onMarkGoodResult(false, isGood, -1);
        }
    }

    /**
     * Unlike the other listeners, every local failure here reports errorCode 0, the same value as
     * success. Callers must test the success flag, not errorCode, to tell the outcomes apart.
     */
    public interface MarkIssueAnswerListener {

        void onIssueGoodResult(boolean success, int errorCode);
    }

    /**
     * 标记问题作业
     */
    public static void setMarkIssueAnswer(final BaseActivity activity, long answerId, int qid, int issueId, final MarkIssueAnswerListener issueAnswerListener) {
        // Same flow as setMarkGoodAnswer, with issueId in place of isGood. Nothing is echoed back,
        // so the caller must remember which issue it asked for.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().markIssueAnswer(0,
                    BaseData.getInstance(activity).uid,
                    answerId, qid, issueId, BaseData.getInstance(activity).login_key_mark)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            activity.dismissLoad();
                            if (response.body() == null) {
                                activity.showMessage("服务器异常，请稍后再试");
                                // A missing body is reported as (false, 0), not -1.
                                issueAnswerListener.onIssueGoodResult(false, 0);
                            } else {
                                if (response.body().error_code != 0) {
                                    activity.showMessage(response.body().reason);
                                    // The only path on which a non-zero errorCode reaches this
                                    // listener.
                                    issueAnswerListener.onIssueGoodResult(false, response.body().error_code);
                                } else {
                                    issueAnswerListener.onIssueGoodResult(true, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            activity.dismissLoad();
                            activity.showMessage("设置失败");
                            issueAnswerListener.onIssueGoodResult(false, 0);
                        }
                    });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            issueAnswerListener.onIssueGoodResult(false, 0);
        }
    }

    /**
     * Callback for setCurrentMarkRecord; -1 marks local or transport failures, and any other value
     * is the server's error_code.
     */
    public interface SetMarkRecordListener {

        void onMarkRecordSetting(boolean success, int errorCode);
    }

    /**
     * Shows no loading indicator, so this call runs in the background while the user keeps
     * marking. Failures are still surfaced through showMessage. timeTag is forwarded as given.
     */
    public static void setCurrentMarkRecord(final BaseActivity activity, long answerId, int questionId, int timeTag, final SetMarkRecordListener setMarkRecordListener) {
        try {
            EduYunClientApp.getInstance(activity).getInternetService().markRecordAdd(0,
                    BaseData.getInstance(activity).uid,
                    answerId, questionId, timeTag, BaseData.getInstance(activity).login_key_mark)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            // No dismissLoad anywhere in this method, because nothing was shown;
                            // adding a showLoad above would require a matching dismiss on all
                            // three outcome paths.
                            if (response.body() == null) {
                                activity.showMessage("服务器异常，请稍后再试");
                                setMarkRecordListener.onMarkRecordSetting(false, -1);
                            } else {
                                if (response.body().error_code != 0) {
                                    activity.showMessage(response.body().reason);
                                    setMarkRecordListener.onMarkRecordSetting(false, response.body().error_code);
                                } else {
                                    setMarkRecordListener.onMarkRecordSetting(true, response.body().error_code);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            activity.showMessage("设置失败");
                            setMarkRecordListener.onMarkRecordSetting(false, -1);
                        }
                    });
        } catch (Exception e) {
            activity.showMessage("网络异常");
            setMarkRecordListener.onMarkRecordSetting(false, -1);
        }
    }

    public interface CommitMarkScoreListener {
        /**
         * Despite its name, smallQuestionNum receives the smallScore string that was passed to
         * commitMarkScore, echoed back unchanged on every outcome.
         */
        void onScoreCommitResult(boolean success, int errorCode, String smallQuestionNum);
    }

    /**
     * score is sent as a float alongside the smallScore and smallQuestion strings exactly as the
     * caller formatted them; nothing here validates or reformats them.
     */
    public static void commitMarkScore(final BaseActivity activity, long answerId, int questionId, float score, String smallScore, String smallQuestion, final CommitMarkScoreListener markScoreListener) {
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().commitExamScore(0,
                    BaseData.getInstance(activity).uid,
                    answerId, questionId, score, smallScore, smallQuestion, BaseData.getInstance(activity).login_key_mark)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            activity.dismissLoad();
                            if (response.body() == null) {
                                activity.showMessage("服务器异常，请稍后再试");
                                // Each outcome hands back smallScore, so the caller can match the
                                // result to the sub-scores it submitted.
                                markScoreListener.onScoreCommitResult(false, -1, smallScore);
                            } else {
                                if (response.body().error_code != 0) {
                                    activity.showMessage(response.body().reason);
                                    markScoreListener.onScoreCommitResult(false, response.body().error_code, smallScore);
                                } else {
                                    markScoreListener.onScoreCommitResult(true, response.body().error_code, smallScore);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            activity.dismissLoad();
                            activity.showMessage("提交失败");
                            markScoreListener.onScoreCommitResult(false, -1, smallScore);
                        }
                    });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            markScoreListener.onScoreCommitResult(false, -1, smallScore);
        }
    }

    /**
     * number echoes the classNumber argument of setSmallQuestion, so a caller with several pending
     * requests can tell which one finished.
     */
    public interface SetSmallQuestionListener {

        void onSmallQuestionSettingResult(boolean success, String number, int errorCode);
    }

    /**
     * 设置小问评分
     */
    public static void setSmallQuestion(final BaseActivity activity, String classNumber, int addOrRemove, final SetSmallQuestionListener smallQuestionListener) {
        // addOrRemove is forwarded as given. The classNumber parameter is not declared final but
        // is effectively final, which is what lets the anonymous callback below use it.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().setSmallScore(0,
                    BaseData.getInstance(activity).uid,
                    classNumber, addOrRemove, BaseData.getInstance(activity).login_key_mark)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            activity.dismissLoad();
                            if (response.body() == null) {
                                activity.showMessage("服务器异常，请稍后再试");
                                smallQuestionListener.onSmallQuestionSettingResult(false, classNumber, -1);
                            } else {
                                if (response.body().error_code != 0) {
                                    activity.showMessage(response.body().reason);
                                    smallQuestionListener.onSmallQuestionSettingResult(false, classNumber, response.body().error_code);
                                } else {
                                    smallQuestionListener.onSmallQuestionSettingResult(true, classNumber, response.body().error_code);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            activity.dismissLoad();
                            activity.showMessage("设置失败");
                            smallQuestionListener.onSmallQuestionSettingResult(false, classNumber, -1);
                        }
                    });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            smallQuestionListener.onSmallQuestionSettingResult(false, classNumber, -1);
        }
    }

    /**
     * classList is non-null only on success. On every failure it is null and errorCode is -1 or
     * the server's code.
     */
    public interface GetTeacherClassListListener {
        void onGetClassListResult(TeacherClassListResponse.ClassListData classList, int errorCode);
    }

    //获取老师班级列表
    public static void getClassList(final BaseActivity activity, final GetTeacherClassListListener teacherClassListListener) {
        // Besides uid and key, this request needs the school_id from the current identity. If
        // getIdentity() fails while the call is being built, the catch block reports -1.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getTeacherClassList(0,
                    BaseData.getInstance(activity).uid, BaseData.getInstance(activity).getIdentity().school_id,
                    BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<TeacherClassListResponse>() {
                @Override
                public void onResponse(Call<TeacherClassListResponse> call, Response<TeacherClassListResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        teacherClassListListener.onGetClassListResult(null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            teacherClassListListener.onGetClassListResult(null, response.body().error_code);
                        } else {
                            // Whatever result the server returned, including a null value, is
                            // passed through without checks, so listeners should guard it
                            // themselves.
                            TeacherClassListResponse.ClassListData classList = response.body().result;
                            teacherClassListListener.onGetClassListResult(classList, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TeacherClassListResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("获取失败");
                    teacherClassListListener.onGetClassListResult(null, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            teacherClassListListener.onGetClassListResult(null, -1);
        }
    }

    /**
     * The callback method reuses the name onGetClassListResult even though it carries issue-type
     * data, so an implementation needs this exact name.
     */
    public interface GetIssueTypeListListener {
        void onGetClassListResult(GetIssueResponse.IssueTypeData issueTypeData, int errorCode);
    }

    //获取问题类型
    public static void getIssueTypeList(final BaseActivity activity, final GetIssueTypeListListener getIssueTypeListListener) {
        // Needs only the session uid and key. A null issueTypeData always comes with a non-zero
        // errorCode (-1 for local failures).
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getIssues(0,
                    BaseData.getInstance(activity).uid,
                    BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<GetIssueResponse>() {
                @Override
                public void onResponse(Call<GetIssueResponse> call, Response<GetIssueResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        getIssueTypeListListener.onGetClassListResult(null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            getIssueTypeListListener.onGetClassListResult(null, response.body().error_code);
                        } else {
                            GetIssueResponse.IssueTypeData issueTypeData = response.body().result;
                            getIssueTypeListListener.onGetClassListResult(issueTypeData, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetIssueResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("获取失败");
                    getIssueTypeListListener.onGetClassListResult(null, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            getIssueTypeListListener.onGetClassListResult(null, -1);
        }
    }

    /**
     * success is true only when the server reports error_code 0; picList is null on every other
     * path.
     */
    public interface GetOriginalPicListener {
        void onOriginalPic(boolean success, OriginalPicResponse.OriginalPicData picList, int errorCode);
    }

    //获取原始图片列表
    public static void getOriginalPicList(final BaseActivity activity, long answerId, int qid, final GetOriginalPicListener getOriginalPicListener) {
        // answerId and qid identify the answer whose original pictures are fetched, and both are
        // sent unchanged.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getOriginalPicList(0,
                    BaseData.getInstance(activity).uid, answerId, qid,
                    BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<OriginalPicResponse>() {
                @Override
                public void onResponse(Call<OriginalPicResponse> call, Response<OriginalPicResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        getOriginalPicListener.onOriginalPic(false, null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            getOriginalPicListener.onOriginalPic(false, null, response.body().error_code);
                        } else {
                            // The result is delivered as parsed; this layer does no filtering or
                            // ordering.
                            getOriginalPicListener.onOriginalPic(true, response.body().result, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<OriginalPicResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("设置失败");
                    getOriginalPicListener.onOriginalPic(false, null, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            getOriginalPicListener.onOriginalPic(false, null, -1);
        }
    }

    /**
     * Same contract as GetOriginalPicListener: answerData is non-null only on a success callback.
     */
    public interface GetOriginalAnswerListener {
        void onOriginalAnswer(boolean success, OriginalAnswerResponse.OriginalAnswerData answerData, int errorCode);
    }

    //获取原始答案列表
    public static void getOriginalAnswerList(final BaseActivity activity, long answerId, int qid, float score, int memberId, final GetOriginalAnswerListener getOriginalAnswerListener) {
        // score and memberId are sent with answerId and qid as request parameters; this helper
        // does not interpret them.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getOriginalAnswerList(0,
                    BaseData.getInstance(activity).uid, answerId, qid, score, memberId,
                    BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<OriginalAnswerResponse>() {
                @Override
                public void onResponse(Call<OriginalAnswerResponse> call, Response<OriginalAnswerResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        getOriginalAnswerListener.onOriginalAnswer(false, null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            getOriginalAnswerListener.onOriginalAnswer(false, null, response.body().error_code);
                        } else {
                            // Success passes the parsed result straight through with errorCode 0.
                            getOriginalAnswerListener.onOriginalAnswer(true, response.body().result, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<OriginalAnswerResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("设置失败");
                    getOriginalAnswerListener.onOriginalAnswer(false, null, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            getOriginalAnswerListener.onOriginalAnswer(false, null, -1);
        }
    }

    /**
     * Callback for resetMarkData: success true with errorCode 0, or false with the server's code
     * or -1.
     */
    public interface ResetDataListener {
        void onReset(boolean success, int errorCode);
    }

    public static void resetMarkData(final BaseActivity activity, long answerId, int qid, final ResetDataListener resetDataListener) {
        // Blocks the screen with the loading indicator while the reset runs, and the indicator is
        // dismissed on all three outcome paths below.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().resetMarkData(0,
                    BaseData.getInstance(activity).uid,
                    answerId, qid, BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        resetDataListener.onReset(false, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            resetDataListener.onReset(false, response.body().error_code);
                        } else {
                            resetDataListener.onReset(true, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("重置失败");
                    resetDataListener.onReset(false, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            resetDataListener.onReset(false, -1);
        }
    }

    /**
     * reportListData is null whenever errorCode is non-zero.
     */
    public interface ReportListListener {
        void onReportList(ClassReportListResponse.ReportListData reportListData, int errorCode);
    }

    /**
     * Like setCurrentMarkRecord, this runs without a loading indicator, so the calling screen
     * stays interactive. tid, cid, memberId and openMode are forwarded unchanged.
     */
    public static void getClassReportList(final BaseActivity activity, int tid, int cid, int memberId, int openMode, final ReportListListener reportListListener) {
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getClassReportList(0, BaseData.getInstance(activity).uid,
                    tid, cid, memberId, openMode, BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<ClassReportListResponse>() {
                @Override
                public void onResponse(Call<ClassReportListResponse> call, Response<ClassReportListResponse> response) {
                    // There is no dismissLoad on any path here because none was shown. Failures
                    // still show a message before the listener runs.
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        reportListListener.onReportList(null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            reportListListener.onReportList(null, response.body().error_code);
                        } else {
                            reportListListener.onReportList(response.body().result, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ClassReportListResponse> call, Throwable t) {
                    activity.showMessage("设置失败");
                    reportListListener.onReportList(null, -1);
                }
            });
        } catch (Exception e) {
            activity.showMessage("网络异常");
            reportListListener.onReportList(null, -1);
        }
    }

    /**
     * userList is non-null only when errorCode is 0.
     */
    public interface ClassUserListener {
        void onGetUserList(ClassUserListResponse.StudentListData userList, int errorCode);
    }

    public static void getClassUserList(final BaseActivity activity, int cid, final ClassUserListener classUserListener) {
        // Fetches the members of class cid with the session credentials, behind the loading
        // indicator.
        activity.showLoad();
        try {
            EduYunClientApp.getInstance(activity).getInternetService().getClassUserList(0, BaseData.getInstance(activity).uid,
                    cid, BaseData.getInstance(activity).login_key_mark).enqueue(new Callback<ClassUserListResponse>() {
                @Override
                public void onResponse(Call<ClassUserListResponse> call, Response<ClassUserListResponse> response) {
                    activity.dismissLoad();
                    if (response.body() == null) {
                        activity.showMessage("服务器异常，请稍后再试");
                        classUserListener.onGetUserList(null, -1);
                    } else {
                        if (response.body().error_code != 0) {
                            activity.showMessage(response.body().reason);
                            classUserListener.onGetUserList(null, response.body().error_code);
                        } else {
                            // The student list is handed over exactly as parsed from the response.
                            classUserListener.onGetUserList(response.body().result, response.body().error_code);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ClassUserListResponse> call, Throwable t) {
                    activity.dismissLoad();
                    activity.showMessage("获取失败");
                    classUserListener.onGetUserList(null, -1);
                }
            });
        } catch (Exception e) {
            activity.dismissLoad();
            activity.showMessage("网络异常");
            classUserListener.onGetUserList(null, -1);
        }
    }

    /**
     * 检测网络状态
     */
    public static boolean isNetworkAvailable(Activity context) {
        // The application context is used, so the service lookup does not depend on the activity's
        // own context.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline rather than causing an error.
        if (cm == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            // The scan stops at the first network that is CONNECTED. For example, with Wi-Fi
            // disconnected and mobile data connected it returns true on the mobile entry. A null
            // or empty array falls through to false.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
