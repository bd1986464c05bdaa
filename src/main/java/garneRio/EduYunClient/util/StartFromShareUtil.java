/*
 * Routes an app start that came from a shared link or scanned code. It always relaunches the
 * launcher entry activity first; then, only when the home screen already exists, the URI has a
 * query and the stored uid is nonzero, it reads start_type from the query and opens the matching
 * screen. start_type 4 moves to a plain thread that sends a TCP request, and the reply describes a
 * web page to open. Types 1 and 5 go through the class or group QR lookup in Select, whose
 * callback picks one of two class screens and finishes the caller. The other types start
 * activities straight from query parameters, and the private parameter helpers turn missing or
 * unparsable values into a default so each branch can test against 0 or -1.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class StartFromShareUtil {
    public static final String START_APP_FROM_SHARE_EXTRA = "start_app_from_share_extra";

    /**
     * Relaunching LoadingActivity with MAIN/LAUNCHER and NEW_TASK|RESET_TASK_IF_NEEDED happens
     * before every check, so even a link that is rejected below still brings the app forward. uri
     * must be non-null, since uri.toString() is called without a check.
     */
    public static void goActivityFromShare(final Activity activity, Uri uri) {

        Intent intent = new Intent(activity,LoadingActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);

        //主页不存在
        if (!ActivityListUtil.isActivityExists(activity,HomeFragmentActivity.class)) {
            return;
        }

        //没有携带参数
        if (!uri.toString().contains("?")) {
            return;
        }

        // A stored uid of 0 ends routing here, so every branch below can rely on a nonzero current
        // uid; cases 2 and 8 compare against it.
        if (BaseData.getInstance(activity).uid == 0) {
            return;
        }

        //根据跳转类型去跳转
        int start_type = parseIntOr(uri.getQueryParameter("start_type"), 0);
        if (start_type == 4) { //跳转网页类型
            getJumpInfoFromWeb(activity, uri.toString());
        } else {
            skipToActivity(start_type,uri,activity);
        }
    }

    /**
     * Dispatches on start_type; unknown values, including 0 and 4, match no case and do nothing.
     * Each branch reads its own query keys and then either returns silently, falls back to a list
     * screen, or starts the detail activity.
     */
    public static void skipToActivity(int start_type,Uri uri,Activity activity) {
        Intent intent;
        switch (start_type) {
            case 1://班级群二维码
                // A missing, non-numeric or zero class_id returns without any message; a valid id
                // goes to the asynchronous lookup in Select.
                int class_id = getIntUriParameter(uri,"class_id");
                if (class_id == 0) {
                    return;
                }
                Select(activity,class_id);
                break;
            case 2://分享一张名片,uid为整型
                long uid = getLongUriParameter(uri,"uid");
                // Opening one's own card is skipped, as is a uid that is missing or unparsable and
                // so reads as 0.
                if (uid == 0 || uid == BaseData.getInstance(activity).uid) {
                    return;
                }
                intent = new Intent(activity, HecenterActivity.class);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);
                break;
            case 3://成长
                intent = new Intent(activity, GrowthActivity.class);
                activity.startActivity(intent);
                break;
            case 5://群二维码
                // Same lookup as case 1 but keyed by "id"; class_id is reused from case 1's
                // declaration, which Java allows because all cases of a switch share one scope.
                class_id = getIntUriParameter(uri,"id");
                if (class_id == 0) {
                    return;
                }
                Select(activity,class_id);
                break;
            case 6://展示
                intent = new Intent(activity, ShowActivity.class);
                activity.startActivity(intent);
                break;
            case 7://老师或课程详情
                // type picks the detail kind: 2 for a course, 3 for a teacher, 1 for a teacher
                // with an OTO_cource_id; any other nonzero value matches no inner case and nothing
                // opens.
                int powerType = getIntUriParameter(uri, "type");
                if (powerType == 0) {
                    return;
                }
                switch (powerType) {
                    case 2:
                        int course_id = -1;
                        if (!TextUtils.isEmpty(uri.getQueryParameter("course_id"))){
                            course_id = parseIntOr(uri.getQueryParameter("course_id"), -1);
                        }
                        // -1 is the sentinel for missing or non-numeric; a course_id of 0 is
                        // accepted here, unlike the zero checks in other branches.
                        if (course_id == -1) {
                            return;
                        }
                        intent = new Intent(activity, CourseDetailActivity.class);
                        intent.putExtra("course_id", course_id);
                        activity.startActivity(intent);
                        break;
                    case 3:
                        int teacher_id = -1;
                        long teacher_uid = -1;
                        if (!TextUtils.isEmpty(uri.getQueryParameter("teacher_id"))) {
                            teacher_id = parseIntOr(uri.getQueryParameter("teacher_id"), -1);
                        }
                        if (!TextUtils.isEmpty(uri.getQueryParameter("uid"))) {
                            // Parsing uid as long keeps values beyond int range intact; a
                            // non-numeric uid gives -1 and stops the branch.
                            teacher_uid = getLongUriParameter(uri, "uid", -1);
                        }
                        if (teacher_id == -1 || teacher_uid == -1) {
                            return;
                        }
                        intent = new Intent(activity, TeacherDetailAcitivty.class);
                        intent.putExtra("teacher_id", teacher_id);
                        intent.putExtra("teacher_uid", teacher_uid);
                        // The "type" extra is 1 for this branch and 2 for the branch below;
                        // besides oto_course_id that is the only difference in what
                        // TeacherDetailAcitivty receives.
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                        break;
                    case 1:
                        // Reassigns the variables declared in case 3, since the inner switch
                        // shares one scope; all three ids must parse for the screen to open.
                        teacher_id = -1;
                        teacher_uid = -1;
                        int oto_cource_id = -1;
                        if (!TextUtils.isEmpty(uri.getQueryParameter("teacher_id"))) {
                            teacher_id = parseIntOr(uri.getQueryParameter("teacher_id"), -1);
                        }
                        if (!TextUtils.isEmpty(uri.getQueryParameter("uid"))) {
                            teacher_uid = getLongUriParameter(uri, "uid", -1);
                        }
                        if (!TextUtils.isEmpty(uri.getQueryParameter("OTO_cource_id"))) {
                            oto_cource_id = parseIntOr(uri.getQueryParameter("OTO_cource_id"), -1);
                        }
                        if (teacher_id == -1 || teacher_uid == -1 || oto_cource_id == -1) {
                            return;
                        }
                        intent = new Intent(activity, TeacherDetailAcitivty.class);
                        intent.putExtra("teacher_id", teacher_id);
                        intent.putExtra("teacher_uid",teacher_uid);
                        // The value read from query key OTO_cource_id is stored under the extra
                        // key oto_course_id.
                        intent.putExtra("oto_course_id", oto_cource_id);
                        intent.putExtra("type", 2);
                        activity.startActivity(intent);
                        break;
                }
                break;
            case 8: //直播
                // A missing or non-numeric live_type or a missing, non-numeric or zero live_id
                // falls back to the live home list instead of doing nothing.
                String live_type = uri.getQueryParameter("live_type");
                if (TextUtils.isEmpty(live_type) || parseIntOr(live_type, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    intent = new Intent(activity, SchoolLiveHomeActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                int live_id = 0;
                String live_id_string = uri.getQueryParameter("live_id");
                if (!TextUtils.isEmpty(live_id_string)) {
                    live_id = parseIntOr(live_id_string, 0);
                }
                if (live_id == 0) {
                    intent = new Intent(activity, SchoolLiveHomeActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                // The check above already proved live_type parses, so this Integer.parseInt cannot
                // throw. 0 leads to the audience screen, 1 to playback, and any other value opens
                // nothing.
                switch (Integer.parseInt(live_type)) {
                    case 0:
                        String anchor_uid = uri.getQueryParameter("anchor_uid");
                        if (StringFormatUtil.isStringEmpty(anchor_uid)) {
                            intent = new Intent(activity, SchoolLiveHomeActivity.class);
                            activity.startActivity(intent);
                            return;
                        }
                        // An anchor_uid that is present but non-numeric parses to 0, which never
                        // equals the nonzero current uid, so that case continues to the audience
                        // screen.
                        if (getLongUriParameter(uri, "anchor_uid") == BaseData.getInstance(activity).uid) {//自己是主播
                            intent = new Intent(activity, SchoolLiveHomeActivity.class);
                            activity.startActivity(intent);
                            return;
                        }
                        LivingAudienceActivity.goLivingAudience(activity, live_id);
                        break;
                    case 1:
                        SchoolLivePlayBackActivity.palyBack(activity, live_id);
                        break;
                }
                break;
            case 9: //影视教育
            case 10: //安全教育
                // Cases 9 and 10 share this code and differ only in which list screen is the
                // fallback. All four parameters default to 0; only show_id and content_type are
                // required.
                int show_id = getIntUriParameter(uri,"show_id");
                int movie_type = getIntUriParameter(uri,"movie_type");
                int func_id = getIntUriParameter(uri,"func_id");
                int content_type = getIntUriParameter(uri,"content_type");

                if (show_id == 0 || content_type == 0) {
                    if (start_type == 9) {
                        activity.startActivity(new Intent(activity, MoviesEduActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, SafetyEduActviity.class));
                    }
                    return;
                }
                // content_type 1 opens the video detail and any other nonzero value the graphic
                // detail; both get the same VideoDateiledIntentData under "IntentData". Example:
                // show_id=7&content_type=2 with no movie_type opens the graphic detail with
                // movies_type 0.
                if (content_type == 1) {
                    intent = new Intent(activity, VideoDateiledActivity.class);
                } else {
                    intent = new Intent(activity, GraphicDateiledActivity.class);
                }
                VideoDateiledIntentData videoDateiledIntentData = new VideoDateiledIntentData();
                videoDateiledIntentData.func_id = func_id;
                videoDateiledIntentData.movies_type = movie_type;
                videoDateiledIntentData.show_id = show_id;
                intent.putExtra("IntentData", videoDateiledIntentData);
                activity.startActivity(intent);
                break;
        }
    }

    private static int getIntUriParameter(Uri uri,String key) {
        return getIntUriParameter(uri,key,0);
    }

    private static int getIntUriParameter(Uri uri,String key,int def) {
        // Narrowing cast: values outside int range wrap rather than fall back to def, e.g.
        // 4294967297 becomes 1.
        return (int)getLongUriParameter(uri,key,def);
    }

    private static long getLongUriParameter(Uri uri,String key) {
        return getLongUriParameter(uri,key,0);
    }

    /**
     * A null value also yields def, because Integer.parseInt(null) throws NumberFormatException.
     */
    private static int parseIntOr(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Returns def for a null uri, an empty key, a missing or empty value, or text that
     * Long.parseLong rejects; the catch takes any Exception, not only NumberFormatException.
     */
    private static long getLongUriParameter(Uri uri,String key,long def) {
        if (uri == null || TextUtils.isEmpty(key)) {
            return def;
        }
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return def;
        }
    }

    //获取网页跳转信息
    private static void getJumpInfoFromWeb(final Activity activity, final String uriString) {
        // Building and sending the request runs on a new plain thread, so goActivityFromShare
        // returns at once; the page is opened later from the listener set up in getWebUriString.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getWebUriString(activity,uriString);
            }
        });
        thread.start();
    }

    private static void getWebUriString(final Activity activity, String uriString) {
        int t = uriString.indexOf("?");
        String param = "";
        if (t > 0) {
            param += uriString.substring(t + 1);
        }
        // identity is used without a null check, so BaseData must already hold one. The body
        // combines the current uid, identity fields, app version, flavor fields and the raw query
        // string.
        final IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", 0);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("uid", BaseData.getInstance(activity).uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("class_id", identity.class_id);
            jsonObject.put("app_version",EduYunClientApp.getInstance(activity).getAppVersionCode());
            jsonObject.put("param",param);
            EduYunClientApp.putJsonFlavors(jsonObject);
            // The listener drops replies whose status is not 1 or that lack a data object, and
            // shows the reply text only when the result is not a success.
            TcpClient client = new TcpClient(activity, NetworkUtils.WEB_SHARE_INFO, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject reply = new JSONObject(result.getContent());
                            int status = reply.optInt("status");
                            if (status != 1) {
                                return;
                            }
                            JSONObject data = reply.optJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                            if (data.optInt("urlType") != 3) {
                                webIntentData.url = "file:///android_asset" + data.optString("url");
                            } else {
                                webIntentData.url = data.optString("url");
                            }
                            webIntentData.title = data.optString("title");
                            webIntentData.hide_title = data.optBoolean("hideTitle");
                            JSONArray rightoper = data.optJSONArray("children");
                            // Each child becomes one RightOper, with a missing urlType defaulting
                            // to 2; a missing children array adds nothing.
                            for (int i = 0;rightoper != null && i < rightoper.length(); i++) {
                                RightOper oper = new RightOper();
                                JSONObject child = rightoper.getJSONObject(i);
                                oper.rightOperType = child.optInt("urlType", 2);
                                oper.rightTitle = child.optString("title");
                                oper.rightUrl = child.optString("url");
                                oper.titleType = child.optInt("titleType");
                                oper.disable = child.optBoolean("disabled");
                                webIntentData.rights.add(oper);
                            }

                            // Reached only if every child parsed; getJSONObject throws
                            // JSONException for a child that is not an object, which skips opening
                            // the page.
                            WebViewActivity.webActivity(activity,webIntentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Uses the context TcpClient passes to onResult, which need not be
                        // activity.
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the QR scan request in NetworkRequest for the class id. A null bean shows the returned
     * message, replaced by a fixed one when isOverdue is set; a bean builds the class intent data
     * and opens one of two screens, then finishes activity.
     */
    private static void Select(final Activity activity, int classId) {
        NetworkRequest.scanChatroomQrcode(activity, classId, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean qrcodeBean, String massage, boolean isOverdue) {
                if (qrcodeBean == null) {
                    if (isOverdue) {
                        massage = "\u8BE5\u73ED\u7EA7\u6216\u7FA4\u7EC4\u4E0D\u5B58\u5728\u6216\u5DF2\u89E3\u6563\uFF01";
                    }
                    HostImpl.getHostInterface(activity).showMessage(massage);
                } else {
                    ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();
                    intentData.classID = qrcodeBean.baseClass.class_id;
                    intentData.className = qrcodeBean.baseClass.getClassName();
                    intentData.aboutClass = qrcodeBean.baseClass.news;
                    intentData.ownerTel = qrcodeBean.baseClass.creator_tel;
                    intentData.ownerName = qrcodeBean.baseClass.creator_name;
                    intentData.schoolName = DBCacheImpl.getSchoolName(qrcodeBean.baseClass.class_id);

                    intentData.flag = qrcodeBean.flag;
                    intentData.validate_type = qrcodeBean.validate_type;

                    intentData.is_invite = false;
                    intentData.is_from_admin = false;
                    intentData.classAddr = qrcodeBean.baseClass.class_addr;
                    intentData.member_count = qrcodeBean.baseClass.chatroom_user_count;
                    intentData.topic = qrcodeBean.baseClass.topic;



                    // class_type 0 maps to pageIdentify 1 and 2 maps to 2; any other type leaves
                    // pageIdentify at its initial value.
                    if (qrcodeBean.baseClass.class_type == 0) {
                        intentData.pageIdentify = 1;
                    } else if (qrcodeBean.baseClass.class_type == 2) {
                        intentData.pageIdentify = 2;
                    }

                    Intent intent;

                    // flag 1 opens ClassSettingNoticeActivity with just classId and pageIdentify;
                    // any other flag passes the whole intentData to
                    // ClassUserEnterSearchResultActivity, so most fields filled above are used
                    // only on that path.
                    if (qrcodeBean.flag == 1 ) {
                        intent = new Intent(activity, ClassSettingNoticeActivity.class);
                    } else {
                        intent = new Intent(activity, ClassUserEnterSearchResultActivity.class);
                    }

                    if (qrcodeBean.flag == 1) {
                        intent.putExtra("classId", intentData.classID);
                        intent.putExtra("pageIdentify", intentData.pageIdentify);
                    } else {
                        intent.putExtra("IntentData", intentData);
                    }

                    activity.startActivity(intent);
                    // The calling activity is finished only on success; on failure it stays open
                    // behind the message.
                    activity.finish();
                }
            }
        });
    }
}
