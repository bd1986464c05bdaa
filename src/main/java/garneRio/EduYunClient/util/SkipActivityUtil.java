/*
 * Sends integer module codes, module entities and home-page messages to the screen that serves
 * them, either by starting a native Activity or by opening WebViewActivity on a remote or bundled
 * asset page whose query is built from the signed-in user's uid and identity.
 * startModuleWithEntity uses the entity's request string when there is one and otherwise falls
 * back to startModule with the module id. startModuleEntity handles detail targets from home
 * messages; for the synchronous classroom it first asks the server over TCP for a login page and
 * opens that page only on success. The two-argument startModule and startModuleEntity call
 * NetworkRequest.recordUserModule with the code before the switch, so a code that matches no case
 * is still recorded but launches nothing. BaseData.getInstance(activity) is read at each launch,
 * so every page reflects the identity current at that moment.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamGradeListActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.HomeworkActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.TeacherTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ChangeClassOnlineHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ClassTableDataliyHomeActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeMessage.HomePageResult;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Has only static members; each entry point takes the current Activity and uses it both as the
 * Context of the Intent and as the launcher.
 */
public class SkipActivityUtil {
    /**
     * Positive codes name home modules and are matched by value in startModule. Each must stay
     * distinct within any switch that uses it, because Java rejects duplicate case labels. The
     * numbering has gaps and is not in order (34 is declared before 33), so look a value up by its
     * number, not by its position in the list.
     */
    public static final int HOME_CHAT = 1;//亲友家人-
    public static final int SCHOOL_NOTICE = 2;//校园公告-
    public static final int SCHOOL_ATTENDANCE = 3;//校园考勤-
    public static final int CLASSROOM_TEST = 4; //课堂检测-
    public static final int HOME_STUDY_ONLINE = 5; //乐乐课堂-
    public static final int HOME_GROW_LINE = 6; //孩子档案-
    public static final int SECURITY_LOCATION = 7;
    public static final int SYNCHRONOUS_CLASSROOM = 8;//同步课堂-
    public static final int DAY_DAY = 9;  //天天练
    public static final int MANUAL_ATTENDANCE = 10;//老师人工考勤
    public static final int HOMEWORK = 11;//作业-
    public static final int NEAR_TUTOR = 12; //附近学堂
    public static final int DAILY_ATTENDANCE = 13; //老师日常考勤
    public static final int SYLLABUS = 14;//课程表-
    public static final int HOME_NEWS = 15; //教育资讯
    public static final int MALL = 16;     //商城
    public static final int ALUBM = 17;    //相册-
    public static final int TEST_SCORE = 18; //测试成绩
    public static final int SCHOOLE_EVENT = 19; //校园活动-
    public static final int COMPOSITION = 20; //作文多
    public static final int IDIOM = 21; //成语多
    public static final int GLOSSARY = 22; //在线字字典
    public static final int RANK_LIST = 23; //排行榜
    public static final int NETWORK_HOMEWORK = 24; //网络课堂
    public static final int CENTURY_SHOW = 25; //小小达人秀
    public static final int GAME = 26; //游戏空间
    public static final int LIVE = 27; //课堂直播-
    public static final int DICTIONARY = 28; //在线词典
    public static final int IDIOMS_DICTIONARY = 29;  //成语字典
    public static final int SCHOOL_LIVE = 30;  //校园里（校园视播）-
    public static final int MARK_HOMEWORK = 31; //网络阅卷
    public static final int MOVIES_EDUCATION = 34;//影视教育
    public static final int QUALITY_EVALUATION = 33; //综合素质评价
    public static final int SAFETY_EDUCATION = 35; //安全教育
    public static final int MEETTING_ATTENDANCE = 37; //会议考勤
    public static final int SCHOOL_OA = 40; //办公管理
    public static final int WORK_ATTENDANCE = 45; //工作考勤
    public static final int CHOSE_CLASS_ONLINE = 46; //选班上课
    public static final int SWITCH_CLASS = 36;//换课程
    public static final int MY_CLASS_TABLE = 47;//我的课程表
    public static final int CLASS_TABLE_DATEIL = 48;//课程表详情
    public static final int SHANXI_RESOURSE_CENTER = 49;
    public static final int APPLY_FOR_STH = 50; //申请
    public static final int TEACHER_LEAVE = 51; //老师请假
    public static final int MODULE_DANGJIAN = 53; //党建


    /**
     * Negative codes mark personal pages and message detail targets: the personal ones run through
     * the two-argument startModule, the detail and attendance ones through startModuleEntity, and
     * USER_CARE only through the three-argument startModule.
     */
    public static final int USER_CARE = -254; //我的关注
    public static final int USER_TASK_LAYOUT = -255; //我的任务
    public static final int MY_PULISH = -256; //我发布的
    public static final int CALSS = -236;//我的班级
    public static final int ATTENDANCE_LIST_DAY = -238;//校园日常考勤
    public static final int ATTENDANCE_LIST_HOTEL = -237;//住校考勤
    public static final int EVENT_DETAIL = -239;//校园活动详情
    public static final int GRADE_DETAIL = -240;//成绩详情
    public static final int HOMEWORK_DETAIL = -247;//作业详情


    public static final int USER_INTEGRAL_LAYOUT = -253; //我的积分
    public static final int USER_GIFT_LAYOUT = -252; //我的礼物
    public static final int USER_DEVICE = -251; //我的设备
    public static final int USER_INTIMACY = -250; //亲密度
    public static final int NEWS_DETAIL = -249; //资讯详情
    public static final int NOTIFY_DETAIL = -248; //通知详情 和校园公告的一样，


    public static final int INTEGRAL_USER = 1001;
    public static final int GIFT_USER = 1002;   //乐礼物
    public static final int TASK_USER = 1003;   //任务
    public static final int TAKECAREPEOPLE_USER = 1004;   //关注的人
    public static final int RELEASED_USER = 1005;   //我发布的
    public static final int CLASS_USER = 1006;   //我的班级
    public static final int ALBUM_USER = 1007;   //我的相册
    public static final int SHOP_USER = 1008;   //商店
    public static final int DEVICE_USER = 1009;   //我的设备
    public static final int INTIMACY = 1010;   //亲密度

    /**
     * Asks the server for a synchronous classroom login and, if it grants one, opens the returned
     * address in WebViewActivity. The call returns before any reply is handled.
     */
    private static void startSyncClass(final Activity activity, final IdentityBean identityBean) {
        // Request body with the four identity fields. If a put throws, the exception is only
        // printed and the remaining puts are skipped, so the body sent can be partial.
        JSONObject t = new JSONObject();
        try {
            t.put("uid", identityBean.uid);
            t.put("user_type", identityBean.user_type);
            t.put("school_id", identityBean.school_id);
            t.put("class_id", identityBean.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener handles four outcomes: a transport failure, a refusal with a reason, an
        // accepted reply without an address, and an accepted reply with one.
        TcpClient tcpClient = new TcpClient(activity, NetworkUtils.WEB_SYNC_CLASS_LOGIN, t.toString()
                , new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A failed transport result carries its message in getContent, and that text is
                // shown to the user unchanged.
                if (result.isSuccessed()) {
                    try {
                        JSONObject r = new JSONObject(result.getContent());
                        // optInt falls back to 0 when res is absent or not numeric, so such a
                        // reply takes the refusal branch and shows the reason field.
                        if (r.optInt("res", 0) == 1) {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            // Even with res equal to 1, an empty request string produces the 登录失败
                            // message instead of opening a blank page.
                            if (StringFormatUtil.isStringEmpty(r.optString("request"))) {
                                EduYunClientApp.getInstance(activity).showMessage("登录失败");
                            } else {
                                // The server's request value is used as the page address as is,
                                // with no prefix added, unlike the asset paths elsewhere in this
                                // class.
                                data.url = r.optString("request");
                                data.title = "同步课堂";
                                WebViewActivity.webActivity(activity, data);
                            }
                        } else {
                            HostImpl.getHostInterface(context).showMessage(r.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    HostImpl.getHostInterface(context).showMessage(result.getContent());
                }
            }
        });
        // The method returns after start(); every outcome is handled inside onResult above.
        tcpClient.start();
    }

    /**
     * Ignores a null entity. A non-empty request takes priority over module_id, so a module that
     * has both always opens as a web page.
     */
    public static void startModuleWithEntity(Activity activity, ModuleEntity entity) {
        if (entity == null) {
            return;
        }
        if (!StringFormatUtil.isStringEmpty(entity.request)) {
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Any request starting with http, which includes https, is used unchanged.
                // Anything else is appended directly to the android_asset root with no separator,
                // so it must begin with a slash: for example, /mall/productlist.html becomes the
                // bundled file at that path.
                if (entity.request.startsWith("http")) {
                    data.url = entity.request;
                } else {
                    data.url = "file:///android_asset" + entity.request;
                }
                data.title = entity.module_name;
                // The title 课程表 turns on isHorizontal, the same flag the SYLLABUS case sets, so a
                // server-configured timetable page is shown the same way as the built-in one.
                if (data.title.equals("课程表")) {
                    data.isHorizontal = true;
                }
                WebViewActivity.webActivity(activity, data);
            }
        } else {
            // Only this branch records the click, because startModule calls recordUserModule; the
            // web branch above opens its page without recording.
            startModule(activity, entity.module_id);
        }
    }

    /**
     * Records the code before dispatching, so unmatched codes are counted but start nothing. Web
     * cases build an ActivityWebIntentData and pass it to WebViewActivity.webActivity; the other
     * cases start an Activity directly.
     */
    public static void startModule(Activity activity, int type) {
        NetworkRequest.recordUserModule(activity, type);
        switch (type) {
            case HOME_CHAT: //家长亲友
                activity.startActivity(new Intent(activity, HomeSchoolActivity.class));
                break;
            case SCHOOL_NOTICE: //校园公告
                activity.startActivity(new Intent(activity, SchoolNoticeActivity.class));
                break;
            case SCHOOL_ATTENDANCE: //校园考勤
                activity.startActivity(new Intent(activity, AttendanceActivity.class));
                break;
            // Manual and daily attendance open the same screen as SCHOOL_ATTENDANCE but add
            // IntentData 3 or 1 respectively; SCHOOL_ATTENDANCE adds no extra, so the receiving
            // screen sees no value in that case.
            case MANUAL_ATTENDANCE: //老师人工考勤
            {
                Intent intent = new Intent(activity, AttendanceActivity.class);
                intent.putExtra("IntentData", 3);
                activity.startActivity(intent);
            }
            break;
            case DAILY_ATTENDANCE: //老师日常考勤
            {
                Intent intent = new Intent(activity, AttendanceActivity.class);
                intent.putExtra("IntentData", 1);
                activity.startActivity(intent);
            }
            break;
            case HOMEWORK: //作业
                activity.startActivity(new Intent(activity, HomeworkActivity.class));
                break;
            case HOME_STUDY_ONLINE: //乐乐课堂：
                activity.startActivity(new Intent(activity, LeleActivity.class));
                break;
            case HOME_GROW_LINE: //孩子成长
                activity.startActivity(new Intent(activity, GrowthActivity.class));
                break;
            case SECURITY_LOCATION:
                activity.startActivity(new Intent(activity, MapActivity.class));
                break;
            case NEAR_TUTOR: //附近学堂
                activity.startActivity(new Intent(activity, NbEduMapActivity.class));
                break;
            case LIVE: //课堂直播
                activity.startActivity(new Intent(activity, CourseListActivity.class));
                break;
            case TEST_SCORE:  //测试成绩
                // Test scores are launched through ExamGradeListActivity.go, which builds its own
                // Intent.
                ExamGradeListActivity.go(activity);
                break;
            case ALUBM: //相册
            {
                // albumType 0 with targetUid set to the signed-in uid. Utility.PAGE is a static
                // flag cleared before the launch; the three-argument startModule clears it the
                // same way, so keep the two album paths in step.
                IntentData_album_albumBrowseActivity albumIntent = new IntentData_album_albumBrowseActivity();
                albumIntent.albumType = 0;
                albumIntent.targetUid = BaseData.getInstance(activity).uid;
                Utility.PAGE = false;
                Intent intent = new Intent(activity, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", albumIntent);
                activity.startActivity(intent);
            }
            break;
            case DAY_DAY: //天天练
            {
                try {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    // The token is the uid as a string, encrypted by DESUtils.encrypt and then
                    // URL-encoded as UTF-8 so it can be used as a query value. Any exception from
                    // either step is printed and no page opens.
                    String url = "https://m.leleketang.com/sjsh/cr/go.php?token=" + URLEncoder.encode(DESUtils.encrypt("" + BaseData.getInstance(activity).uid), "UTF-8");
                    data.url = url;
                    data.title = "天天练";
                    WebViewActivity.webActivity(activity, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case SCHOOL_LIVE: //校园里（校园视播）
                activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                break;
            case SCHOOLE_EVENT: //学校活动
                activity.startActivity(new Intent(activity, SchoolActivitiesActivity.class));
                break;
            case MALL: //商城
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Bundled mall page keyed by uid with type=0. The integral and gift pages reuse
                // this same path and query, without the asset prefix, for their right-side action.
                String url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.url = url;
                data.title = "商城";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case HOME_NEWS: //教育资讯
                EduNewsActivity.goEduNewsActivity(activity, 0);
                break;
            case COMPOSITION: //作文库
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // This case and the idiom and glossary cases open remote pages with isLele set;
                // DAY_DAY, also remote, leaves it unset, and the bundled asset pages never set it.
                String url = "http://a.leleketang.com/zuowen/?track_id=8843867_z-2378acce92c54832d224dc0201e46515";
                data.url = url;
                data.title = "作文库";
                data.isLele = true;
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case IDIOM://成语
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                String url = "http://a.leleketang.com/chengyu/?track_id=8843867_c-faa5dd52010b9c2611cb566b95ab6aa2";
                data.url = url;
                data.title = "成语大全";
                data.isLele = true;
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case DICTIONARY: //在线词典
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.title = "词典";
                // Unlike its neighbours, the dictionary is a bundled asset page rather than a
                // remote one, so it carries uid and type=0 and does not set isLele.
                data.url = "file:///android_asset/cidian/xinhuazidian/zidian_index.html?type=0&uid=" + BaseData.getInstance(activity).uid;
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case GLOSSARY://在线字典
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                String url = "http://a.leleketang.com/zidian/?track_id=8843867_d-d78310c46d85134587642141051b2abc";
                data.url = url;
                data.title = "在线字典";
                data.isLele = true;
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case SYLLABUS: //课程表
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // User types other than 0 and 4 get the detail page with user_type forced to 1.
                // Types 0 and 4 get the class selection page when class_id is 0, otherwise the
                // detail page with their real user_type. Example: user_type 2, class_id 5 opens
                // the detail page with user_type=1; user_type 4, class_id 0 opens class selection
                // without class_id or class_name.
                IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
                if (identityBean.user_type != 0 && identityBean.user_type != 4) {
                    data.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?" +
                            "uid=" + BaseData.getInstance(activity).uid +
                            "&user_type=1" +
                            "&school_id=" + identityBean.school_id +
                            "&class_id=" + identityBean.class_id +
                            "&class_name=" + identityBean.class_name +
                            "&has_class=" + identityBean.has_class +
                            "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                            "&type=0";
                } else {
                    if (identityBean.class_id == 0) { //如果class_id等于0，跳转到班级选择页
                        data.url = "file:///android_asset/homeschoolcommunication/schedule/classselect.html?" +
                                "uid=" + BaseData.getInstance(activity).uid +
                                "&user_type=" + identityBean.user_type +
                                "&school_id=" + identityBean.school_id +
                                "&has_class=" + identityBean.has_class +
                                "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                                "&type=0";
                    } else {
                        data.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?" +
                                "uid=" + BaseData.getInstance(activity).uid +
                                "&user_type=" + identityBean.user_type +
                                "&school_id=" + identityBean.school_id +
                                "&class_id=" + identityBean.class_id +
                                "&class_name=" + identityBean.class_name +
                                "&has_class=" + identityBean.has_class +
                                "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                                "&type=0";
                    }
                }
                data.title = "课程表";
                // isHorizontal is set after the branches, so all three timetable pages use it.
                data.isHorizontal = true;
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case CLASSROOM_TEST: //课堂检测
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();

                // Same user-type split as SYLLABUS. Other types get the parent page with uid,
                // class_id and their own user_type; types 0 and 4 get the teacher page with
                // school_id and class_id but no user_type.
                if (identityBean.user_type != 0 && identityBean.user_type != 4) { //家长身份
                    int class_id = identityBean.class_id; //基本上使用的时候被选中的班级
                    data.url = "file:///android_asset/homeclasstest/parentindex.html?" +
                            "uid=" + BaseData.getInstance(activity).uid +
                            "&class_id=" + class_id +
                            "&type=0" +
                            "&user_type=" + identityBean.user_type;
                } else {
                    data.url = "file:///android_asset/homeclasstest/teacherindex.html?" +
                            "uid=" + BaseData.getInstance(activity).uid +
                            "&school_id=" + identityBean.school_id +
                            "&class_id=" + identityBean.class_id +
                            "&type=0";
                }
                data.title = "课堂检测";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case RANK_LIST: //排行榜
            {
                IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Opens the same parent page as CLASSROOM_TEST for every user type, with no
                // branch, and adds defaulttab=4 to the query.
                data.url = "file:///android_asset/homeclasstest/parentindex.html?" +
                        "class_id=" + identityBean.class_id +
                        "&uid=" + BaseData.getInstance(activity).uid +
                        "&user_type=" + identityBean.user_type +
                        "&defaulttab=4&type=0";
                data.title = "排行榜";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case MARK_HOMEWORK: //网络阅卷
                activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
                break;
            case QUALITY_EVALUATION: //综合素质评价
                activity.startActivity(new Intent(activity, QualityEvaluationHomeActivity.class));
                break;
            case MOVIES_EDUCATION: //影视教育
                activity.startActivity(new Intent(activity, MoviesEduActivity.class));
                break;
            case SAFETY_EDUCATION: //安全教育
                activity.startActivity(new Intent(activity, SafetyEduActviity.class));
                break;
            case SWITCH_CLASS: //换课程
                activity.startActivity(new Intent(activity, SwitchClassHomeActivity.class));
                break;
            case MEETTING_ATTENDANCE: //会议考勤
                activity.startActivity(new Intent(activity, MeetingAttendanceListActivity.class));
                break;
            case WORK_ATTENDANCE: //工作考勤
                activity.startActivity(new Intent(activity, WorkAttendanceActivity.class));
                break;
            case CHOSE_CLASS_ONLINE: //选班上课
                activity.startActivity(new Intent(activity, ChangeClassOnlineHomeActivity.class));
                break;
            case MY_CLASS_TABLE: //我的课程表
            {
                IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
                // The same test on user_type picks between the student and teacher timetable
                // Activities: types 0 and 4 go to TeacherTimeTableActivity, all others to
                // StudentTimeTableActivity.
                if (identityBean.user_type != 0 && identityBean.user_type != 4) {
                    activity.startActivity(new Intent(activity, StudentTimeTableActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, TeacherTimeTableActivity.class));
                }
            }
            break;
            case CLASS_TABLE_DATEIL: //课程表详情
                activity.startActivity(new Intent(activity, ClassTableDataliyHomeActivity.class));
                break;
            case SHANXI_RESOURSE_CENTER:
                activity.startActivity(new Intent(activity, ShanxiResourseCenterActivity.class));
                break;
            case APPLY_FOR_STH: //申请
                activity.startActivity(new Intent(activity, ApplyForSthHomeActivity.class));
                break;
            case TEACHER_LEAVE: //老师请假
                activity.startActivity(new Intent(activity, TeacherLeaveListActivity.class));
                break;
            case CENTURY_SHOW: //小小达人秀
                activity.startActivity(new Intent(activity, ShowActivity.class));
                break;
            case SCHOOL_OA: //办公管理
                activity.startActivity(new Intent(activity, SchoolOAHomeActivity.class));
                break;
            case MODULE_DANGJIAN: //党建
                // Reuses the news screen through the three-argument goEduNewsActivity with 53,
                // this module's own code, and 0; HOME_NEWS uses the two-argument form with only 0.
                EduNewsActivity.goEduNewsActivity(activity, 53, 0);
                break;
            /*****************以下为个人界面*********************************/
            case USER_INTIMACY: //亲密度
            {
                // The personal pages below are bundled customer pages keyed by uid with type=0;
                // device and class instead start native Activities.
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/mycloseness.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.title = "亲密度";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case USER_INTEGRAL_LAYOUT: //我的积分
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/myscore.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.title = "我的积分";

                // Adds one right-side operation to the page, titled 商城, which leads to the mall
                // page.
                RightOper rightOper = new RightOper();
                rightOper.rightTitle = "商城";
                rightOper.nextTitle = "商城";
                // rightUrl is the MALL case's page without the android_asset prefix that data.url
                // carries; rightOperType is 1 and nextTitle repeats 商城.
                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                rightOper.rightOperType = 1;
                data.rights.add(rightOper);

                WebViewActivity.webActivity(activity, data);
            }
            break;

            case USER_GIFT_LAYOUT: //我的礼物
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.title = "我的礼物";

                RightOper rightOper = new RightOper();
                rightOper.rightTitle = "商城";
                rightOper.nextTitle = "商城";
                // Same right-side mall operation as the integral page, with identical title, URL
                // and type.
                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                rightOper.rightOperType = 1;
                data.rights.add(rightOper);

                WebViewActivity.webActivity(activity, data);
            }
            break;
            case USER_DEVICE: //我的设备
            {
                activity.startActivity(new Intent(activity, DeviceListActivity.class));
            }
            break;
            case USER_TASK_LAYOUT: //我的任务
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/mytask.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.title = "今日任务";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case MY_PULISH: //我发布的
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/mypublished.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                data.title = "我发布的";
                WebViewActivity.webActivity(activity, data);
            }
            break;

            case CALSS: //我的班级
            {
               activity.startActivity(new Intent(activity, ClassListActivity.class));
            }
            break;

            default:
                break;
        }
    }

    /**
     * Lets the caller choose the target Activity class. Only ALUBM and USER_CARE are handled, and
     * only ALUBM records the click. ALUBM builds the same album extras as the two-argument
     * startModule; USER_CARE starts activityClass with no extras. Any other code does nothing, not
     * even recording.
     */
    public static void startModule(Activity activity, int type, Class<?> activityClass) {
        switch (type) {
            case ALUBM: //相册
            {
                NetworkRequest.recordUserModule(activity, type);
                IntentData_album_albumBrowseActivity albumIntent = new IntentData_album_albumBrowseActivity();
                albumIntent.albumType = 0;
                albumIntent.targetUid = BaseData.getInstance(activity).uid;
                Utility.PAGE = false;
                Intent intent = new Intent(activity, activityClass);
                intent.putExtra("IntentData", albumIntent);
                activity.startActivity(intent);
            }
            break;
            case USER_CARE: //我的关注
                activity.startActivity(new Intent(activity, activityClass));
                break;
            default:
                break;
        }
    }

    /**
     * 启动首页 class_home_message对象 对应的 ui
     *
     * @param activity
     * @param entity
     */
    public static void startModuleEntity(Activity activity, int title_id, HomePageResult entity) {
        // Identity is read once and shared by the homework, grade and sync cases. The click is
        // recorded before the switch, so an unmatched title_id is still counted.
        IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
        NetworkRequest.recordUserModule(activity, title_id); //记录点击
        switch (title_id) {
            case NOTIFY_DETAIL:  //通知详情
            {
                Intent to = new Intent(activity, EduNoticeDetailActivity.class);
                to.putExtra("IntentData", entity.original_id);
                // is_send equal to 1 gives send; any other value, for example 0, gives get.
                // EVENT_DETAIL applies the same rule.
                to.putExtra("message_type_name", entity.is_send == 1 ? "send" : "get");
                activity.startActivity(to);
            }
            break;
            case NEWS_DETAIL:  //资讯详情
            {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // The article id comes from mes_send_id, not from original_id as in the notice and
                // event cases.
                String url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(activity).uid +
                        "&article_id=" + entity.mes_send_id +
                        "&type=0";
                data.url = url;
                data.title = "资讯详情";
                WebViewActivity.webActivity(activity, data);
            }
            break;
            case EVENT_DETAIL: //校园活动详情
            {
                Intent to = new Intent(activity, SchoolActivitiesDetailsActivity.class);
                SchoolActivitiesDetailsIntent activitiesDetailsIntent = new SchoolActivitiesDetailsIntent();
                // original_id is the same field NOTIFY_DETAIL passes as its IntentData; here it is
                // wrapped in SchoolActivitiesDetailsIntent together with the send or get value.
                activitiesDetailsIntent.id = entity.original_id; //公告id，或者活动id
                activitiesDetailsIntent.message_type_name = (entity.is_send == 1) ? "send" : "get"; //是否发布者角度
                to.putExtra("IntentData", activitiesDetailsIntent);
                activity.startActivity(to);
            }
            break;
            case HOMEWORK_DETAIL:
                // The homework detail receives the shared identity along with mes_status,
                // mes_get_id and mes_send_id, in that order.
                HomeworkActivity.goHomeworkDetail(activity, identityBean
                        , entity.mes_status, entity.mes_get_id, entity.mes_send_id);
                break;
            case GRADE_DETAIL:
                // data is declared without its own braces, so it stays in scope for the later
                // cases; a following case that declares another variable named data needs its own
                // block.
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = (("file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?uid=" + BaseData.getInstance(activity).uid +
                        "&user_type=" + identityBean.user_type +
                        ((identityBean.user_type != 0) ? "&push=1" : "") +
                        "&class_id=" + identityBean.class_id +
                        "&uid_child=" + entity.uid_child +
                        "&exam_id=" + entity.original_id +
                        "&sel_class_id=" + identityBean.class_id +
                        ("&type=0")));
                data.title = "成绩详情";
                WebViewActivity.webActivity(activity, data);
                break;
            case SYNCHRONOUS_CLASSROOM: //同步课堂
            {
                // The synchronous classroom needs a server round trip before any page opens, so
                // the page appears only if startSyncClass's reply succeeds.
                startSyncClass(activity, identityBean);
            }
            break;
            case ATTENDANCE_LIST_DAY:
            case ATTENDANCE_LIST_HOTEL: //当天考勤概况
            {
                Intent intent = new Intent(activity, AttendanceStudentActivity.class);

                // Both attendance codes open one screen: -238 (ATTENDANCE_LIST_DAY) passes 1 and
                // -237 (ATTENDANCE_LIST_HOTEL) passes 2.
                intent.putExtra("IntentData",
                        new AttendacneStuIntentData(title_id == ATTENDANCE_LIST_DAY ? 1 : 2));
                //1是校园日常考勤，2是住校考勤
                activity.startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

}
