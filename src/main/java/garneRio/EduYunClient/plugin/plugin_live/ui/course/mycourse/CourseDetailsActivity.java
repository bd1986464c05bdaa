/*
 * Shows the detail screen for one of the user's courses and manages offline downloads of its
 * recorded lesson. onCreate reads the course ids from the launching Intent, builds the views and
 * asks the server for details over TCP (service 25, command 59). Each successful reply becomes a
 * MyCourseDetailBean, and updateUI lays out the buttons by live_status. One click listener sends
 * each button to live or replay playback, the change or drop-course flow, comments, homework,
 * teacher details or the phone dialer. The activity also listens to BreakpointDownloadUtils and
 * CourseDownloadDialog: the board and camera tracks download into liveDownloadPath, and their
 * per-URL progress and file paths are folded into mDownloadState, which drives the progress label
 * and icon.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.OutLinePlayActivity;
import garneRio.EduYunClient.plugin.plugin_live.PlayVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.CourseDownloadDialog;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseDetailBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadProgressBean;
import garneRio.EduYunClient.util.BreakpointDownloadUtils.DownloadState;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class CourseDetailsActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener, CourseDownloadDialog.onCourseDownloadClickListener {
    /**
     * Set in onCreate to the app's local path plus "classlive". The same folder is used to start
     * downloads and to ask the downloader for saved state, so both must use this value.
     */
    private String liveDownloadPath;//直播录制文件夹
    /**
     * Sent as the media_type extra to PlayVideoActivity when live_status is 1 (live now).
     */
    private static final String mediaType_living = "live_stream";//直播类型
    /**
     * Sent as the media_type extra when live_status is 2 (class over, watch the replay).
     */
    private static final String mediaType_record = "videoondemand";//回放类型
    /**
     * True while a detail request is in flight. It is set before startTcp and cleared in the
     * callback, so the onResume that follows onCreate does not send a second request.
     */
    private boolean bGetDetail = false;
    //------------------------------------------
    private BreakpointDownloadUtils mDownloadUtils;
    private CourseDownloadDialog mDowloadDialog;
    /**
     * Changed only through setDownloadState. It starts at DOWNLOAD_NULL, so initView can show the
     * "not downloaded" label before any details arrive.
     */
    private BreakpointDownloadUtils.DownloadState mDownloadState = BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL;
    /**
     * Latest progress bean per track. Each is null until the first progress or cancel callback, or
     * until saved state is restored; updateProgress needs both when a camera URL exists.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean, cameraBean;   //黑板，摄像头对应bean
    /**
     * A non-empty path means that track finished downloading. checkFinish needs the board path
     * alone, or both paths when a camera URL exists.
     */
    private String boardLocalPath = null, cameraLocalPath = null;       //下载到本地的路径
    //-----------------------------------------
    // 1V1 course_id 团课 course_summary_id
    private int course_summary_id, course_id;                      //两个id表示不同的含义
    /**
     * Read from the "is_class_course" extra. A missing extra gives false, so the screen takes the
     * 1V1 path.
     */
    private boolean isClassCourse;      //true表示1V多 否则1V1
    /**
     * Built by updateUI from the times, grade and subject, and passed on to the change-course
     * screen. It is null until the first detail reply.
     */
    private String courseInfo;
    /**
     * Null until the first successful detail reply. Every click branch except customer service,
     * and every download callback, checks it before use.
     */
    private MyCourseDetailBean mDetialBean;   //详情内容
    private TextView CourseName, CourseInfo, TeacherName, MyCourseDetailAct_CommentTv;  //课程名称，课程时间、老师名字, 评价text
    private Button GoLiveBtn;   //进入直播按钮
    private ImageView TeacherImg, MyCourseDetailAct_DownLoading_Flag;
    private View ContactTeacher, HomeWorkrReport;                //联系老师，作业报告
    private View MyCourseDetailAct_Comment, MyCourseDetailAct_TeacherLayout;     //评价老师，老师详情
    private View ChangeCourse, Question, OfflineViewing, Comment, CustomerService;//下面的按钮，改课程，如何上课，离线看，评价，客服中心
    private TextView QuestionText, Undo_Flag, ChangeCourseLayout_Tv;        //如何上课text，作业完成状态，改课程text
    private TextView ChangeCourse_Reminder, MyCourseDetailAct_DownLoading_ProgreesFlag;//改课程中，退课中, 下载进度提示
    private ImageView MyCourseDetailAct_TeacherLayoutBtn;


    /**
     * One listener shared by every clickable view wired in initView; onUnDoubleClick picks the
     * action from the view id.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.MyCourseDetailAct_GoLiveBtn://进入直播
                    if (mDetialBean == null) break;
                    // live_status 0 has no case here. updateUI disables the button for that
                    // status, so a click does nothing.
                    switch (mDetialBean.live_status) {
                        case 1://正在直播，直接进去
                            // A non-empty record_msg blocks playback and is shown to the user
                            // instead. Offline viewing follows the same rule.
                            if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                                Intent intent = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                intent.putExtra("course_name", mDetialBean.course_name);
                                intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                intent.putExtra("media_type", mediaType_living);
                                intent.putExtra("live_id", mDetialBean.live_id);
                                // one_to_one is the inverse of isClassCourse.
                                intent.putExtra("one_to_one", !isClassCourse);//传递参数 true一对一 false一对多
                                intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                startActivity(intent);
                            } else {
                                showMessage(mDetialBean.record_msg);
                            }
                            break;
                        case 2://已上课，查看回放
                            if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                                Intent intent = new Intent(CourseDetailsActivity.this, PlayVideoActivity.class);
                                intent.putExtra("course_name", mDetialBean.course_name);
                                intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                intent.putExtra("media_type", mediaType_record);
                                intent.putExtra("live_id", mDetialBean.live_id);
                                intent.putExtra("one_to_one", !isClassCourse);//传递参数 true一对一 false一对多
                                intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                                startActivity(intent);
                            } else {
                                showMessage(mDetialBean.record_msg);
                            }
                            break;
                    }//switch
                    break;
                case R.id.MyCourseDetailAct_ContactTeacher://联系老师
                    if (mDetialBean != null) {
                        mHostInterface.goUserCenterActivity(CourseDetailsActivity.this, mDetialBean.teacher_uid);
                    }
                    break;
                case R.id.MyCourseDetailAct_ChangeCourse://改课程
                    if (mDetialBean != null) {
                        // A group course does not open the change screen. It first asks the server
                        // for refund figures, and getDropCourseInfo chooses the next screen from
                        // them.
                        if (isClassCourse) {//团课，退课
                            getDropCourseInfo();//调用的是退课接口
                        } else {//1V1，改课程
                            Intent intent = new Intent(CourseDetailsActivity.this, ChangeAndExitCouseActivity.class);
                            intent.putExtra("change_status", mDetialBean.change_status);
                            intent.putExtra("course_summary_id", course_summary_id);//summary_id
                            intent.putExtra("course_name", mDetialBean.course_name);
                            intent.putExtra("course_info", courseInfo);
                            intent.putExtra("course_price", mDetialBean.price);
                            intent.putExtra("is_class_course", isClassCourse);//是否是团课
                            intent.putExtra("beginTime", StringFormatUtil.getDateTimeString(mDetialBean.start_time));
                            intent.putExtra("teacher_id", mDetialBean.teacher_id);
                            intent.putExtra("course_id", course_id);//1v1 course_id，团课 course_summary_id
                            // Request code 273. onActivityResult checks only resultCode 274,
                            // whatever the request code, so this screen can also close it.
                            startActivityForResult(intent, 273);//请求码
                        }
                    }
                    break;
                case R.id.MyCourseDetailAct_Question://如何上课
                    if (mDetialBean != null) {
                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                        webIntentData.url = mDetialBean.how_to_learn_url;
                        WebViewActivity.webActivity(CourseDetailsActivity.this, webIntentData);
                    }
                    break;
                case R.id.MyCourseDetailAct_OfflineViewing://离线看
                    if (mDetialBean != null) {
                        if (TextUtils.isEmpty(mDetialBean.record_msg)) {
                            // The dialog is created once and reused. It is shown with the current
                            // mDownloadState so it can offer the matching action.
                            if (mDowloadDialog == null)
                                mDowloadDialog = new CourseDownloadDialog(CourseDetailsActivity.this, CourseDetailsActivity.this);
                            mDowloadDialog.show(mDownloadState, mDetialBean);
                        } else
                            showMessage(mDetialBean.record_msg);
                    }
                    break;
                case R.id.MyCourseDetailAct_Comment://评价
                    if (mDetialBean != null) {
                        Intent commentIntent = new Intent(CourseDetailsActivity.this, CommentActivity.class);
                        CourseCommentIntentData courseCommentIntentData = new CourseCommentIntentData();
                        courseCommentIntentData.course_id = course_id;//评价已上课程
                        // Example: a group course with course_id 12 and course_summary_id 34 sends
                        // type 1, summary 34 and to1 0. The same ids on a 1V1 course send type 2,
                        // summary 34 and to1_course_id 12.
                        if (isClassCourse) {//isClassCourse true表示1V多 否则1V1
                            courseCommentIntentData.course_type = 1;//course_type         课程类型 1团课 2 1v1
                            courseCommentIntentData.course_summary_id = course_summary_id;
                            courseCommentIntentData.to1_course_id = 0;//团课为0
                        } else {//1v1课程
                            courseCommentIntentData.course_type = 2;//1v1
                            courseCommentIntentData.course_summary_id = course_summary_id;
                            courseCommentIntentData.to1_course_id = course_id;//1v1情况下为course_id
                        }
                        courseCommentIntentData.teacher_id = mDetialBean.teacher_id;
                        // Passes the existing rate so the comment screen opens with the same
                        // stars. updateUI treats a rate of -1 as "not yet rated".
                        courseCommentIntentData.comment_rate = (float) mDetialBean.rate;//原来是几颗星进入就是几颗星
                        commentIntent.putExtra("IntentData", courseCommentIntentData);
                        startActivity(commentIntent);
                    }
                    break;
                case R.id.MyCourseDetailAct_HomeWorkrReport://作业报告
                    if (mDetialBean == null) break;
                    // undo_course 0 means the teacher has not turned on homework. updateUI shows 1
                    // as unfinished and any other value as finished.
                    if (mDetialBean.undo_course == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("授课老师未启用此功能");
                            }
                        });
                        break;
                    }
                    ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                    // homeclasstest is treated as a path under the app's assets folder and opened
                    // in the web view with the bean's title.
                    webIntentData.url = "file:///android_asset/" + mDetialBean.homeclasstest;
                    webIntentData.title = mDetialBean.title;
                    WebViewActivity.webActivity(CourseDetailsActivity.this, webIntentData);
                    break;
                case R.id.MyCourseDetailAct_TeacherLayout://老师详情
                    // initView attaches the listener to this layout only for 1V1 courses, so this
                    // branch runs only for them.
                    if (mDetialBean == null) break;
                    Intent intent = new Intent(CourseDetailsActivity.this, TeacherDetailAcitivty.class);
                    intent.putExtra("oto_course_id", course_summary_id);
                    intent.putExtra("course_name", mDetialBean.course_name);
                    intent.putExtra("type", 2);
                    intent.putExtra("teacher_id", mDetialBean.teacher_id);
                    intent.putExtra("teacher_uid", mDetialBean.teacher_uid);

                    startActivity(intent);
                    break;
                case R.id.MyCourseDetailAct_CustomerService://客服中心
                    // Opens the dialer through TelUtils with a fixed number.
                    TelUtils.startDial(CourseDetailsActivity.this, "4000000000");
                    break;
            }

        }
    };


    //----------------------------------------------下载---------------------


    //下载结果
    @Override
    public void onBreakpointDownloadResult(String downloadUrl, String filePath) {
        // Callbacks that arrive before details load are dropped, because there is no URL yet to
        // match them against.
        if (mDetialBean == null) return;
        // The callback is tied to a track by comparing its URL with the bean's board and camera
        // URLs; a URL matching neither is ignored.
        if (downloadUrl.equals(mDetialBean.record_url_board)) {
            // An empty filePath means the download failed. The other track is cancelled so one
            // track does not keep running alone, and the screen is no longer kept on.
            if (TextUtils.isEmpty(filePath)) {//如果下载失败,取消对应的其他任务
                showMessage("视频下载异常");
                mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);

            } else {
                // Records the finished board file, then checks whether every needed track is done.
                boardLocalPath = filePath;
                checkFinish();
            }
        } else if (downloadUrl.equals(mDetialBean.record_url_camera)) {
            if (TextUtils.isEmpty(filePath)) {//如果下载失败,取消对应的其他任务
                showMessage("视频下载异常");
                mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            } else {
                cameraLocalPath = filePath;
                checkFinish();
            }
        }
    }

    //看是否完成下载
    private void checkFinish() {
        if (mDetialBean == null) return;
        // With no camera URL, only the board file is needed. Example: board path set and camera
        // URL empty gives DOWNLOAD_FINISH.
        if (TextUtils.isEmpty(mDetialBean.record_url_camera)) {//，如果录制的时候摄像头没开，那么没有摄像头的下载地址
            if (!TextUtils.isEmpty(boardLocalPath)) {//直接判断状态
                setDownloadState(DownloadState.DOWNLOAD_FINISH);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            }
        } else {//，如果录制的时候摄像头是开着的，那么有对应的下载地址，需要两个都下载完成才设置已下载状态
            // With a camera URL, both paths must be non-empty. Whichever track finishes second
            // moves the state to DOWNLOAD_FINISH.
            if (!TextUtils.isEmpty(boardLocalPath) && !TextUtils.isEmpty(cameraLocalPath)) {//都有的情况下设置
                setDownloadState(DownloadState.DOWNLOAD_FINISH);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            }
        }
    }


    @Override
    public void onBreakpointDownloadProgress(DownloadProgressBean downloadProgressBean) {
        if (mDetialBean == null) return;
        // Stores the newest bean for the matching track and refreshes the percentage label.
        if (downloadProgressBean.mDownloadUrl.equals(mDetialBean.record_url_board)) {
            boardBean = downloadProgressBean;
            updateProgress();
        } else if (downloadProgressBean.mDownloadUrl.equals(mDetialBean.record_url_camera)) {
            cameraBean = downloadProgressBean;
            updateProgress();
        }
    }

    //取消回调
    @Override
    public void onBreakpointDownloadCancel(DownloadProgressBean downloadProgressBean) {
        if (mDetialBean == null) return;
        // A cancel keeps the bean with the progress reached so far and moves the state to
        // DOWNLOAD_PAUSE. A cancel on either track is enough.
        if (downloadProgressBean.mDownloadUrl.equals(mDetialBean.record_url_board)) {
            boardBean = downloadProgressBean;
            updateProgress();
            setDownloadState(DownloadState.DOWNLOAD_PAUSE);
        } else if (downloadProgressBean.mDownloadUrl.equals(mDetialBean.record_url_camera)) {
            cameraBean = downloadProgressBean;
            updateProgress();
            setDownloadState(DownloadState.DOWNLOAD_PAUSE);
        }
    }

    //防止重复刷新同一个状态
    private void setDownloadState(BreakpointDownloadUtils.DownloadState downloadState) {
        // Skips the redraw when the state is unchanged. Callers that only need a new percentage
        // call updateProgress directly.
        if (mDownloadState != downloadState) {
            mDownloadState = downloadState;
            updateDownloadState();
        }
    }


    //下载状态更新
    private void updateDownloadState() {
        // Maps each state to the label text and the visibility and image of the download icon.
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("未下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOAD_ING:
                // updateProgress returns false until enough beans exist, so a download that has
                // just started shows 0%.
                if (!updateProgress())
                    MyCourseDetailAct_DownLoading_ProgreesFlag.setText("0%");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("暂停下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                MyCourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("已下载");
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            default:
                MyCourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText("");
                break;
        }
    }

    //更新进度
    private boolean updateProgress() {
        // Writes the label only in DOWNLOAD_ING, so progress arriving after a pause cannot
        // overwrite the pause text.
        if (mDetialBean == null || mDownloadState != DownloadState.DOWNLOAD_ING) return false;
        // Board only: the board bean's own percentage is shown.
        if (TextUtils.isEmpty(mDetialBean.record_url_camera)) {//如果只有白板的情况
            if (boardBean != null) {
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText(boardBean.getProgressPercent() + "%");
                return true;
            }
        } else {
            if (boardBean != null && cameraBean != null) {
                // Board and camera: a combined percentage is taken from both beans through the
                // static helper.
                int persent = DownloadProgressBean.getProgressPercent(boardBean, cameraBean);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setText(persent + "%");
                return true;
            }
        }
        // False means the label was left as it was.
        return false;
    }


    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_details));
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        //下载器
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        mDownloadUtils.addDownloadListener(this);
        liveDownloadPath = FilePathUtil.getLocalPath(this) + File.separator + "classlive";

        // getData must run first because initView reads isClassCourse. initView must run before
        // the request so the view fields exist when the reply calls updateUI.
        getData();
        initView();
        showLoad();//显示正在加载进度条
        getClassDetailRequest();//获取详情
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh details when returning from other screens, unless a request is already
        // pending.
        if (!bGetDetail)
            getClassDetailRequest();//获取详情
    }

    @Override
    public void onDestroy() {
        // Stops keeping the screen on and unregisters, so download callbacks no longer reach this
        // activity.
        MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    //获取传递过来的值
    private void getData() {
        Intent intent = getIntent();
        course_id = intent.getIntExtra("courseId", 0);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        isClassCourse = intent.getBooleanExtra("is_class_course", false);
    }

    //初始化界面
    private void initView() {
        CourseName = (TextView) findViewById(R.id.MyCourseDetailAct_CourseName);
        CourseInfo = (TextView) findViewById(R.id.MyCourseDetailAct_CourseInfo);
        TeacherName = (TextView) findViewById(R.id.MyCourseDetailAct_TeacherName);
        TeacherImg = (ImageView) findViewById(R.id.MyCourseDetailAct_TeacherImg);
        GoLiveBtn = (Button) findViewById(R.id.MyCourseDetailAct_GoLiveBtn);
        ContactTeacher = findViewById(R.id.MyCourseDetailAct_ContactTeacher);

        ChangeCourse = findViewById(R.id.MyCourseDetailAct_ChangeCourse);
        Question = findViewById(R.id.MyCourseDetailAct_Question);
        OfflineViewing = findViewById(R.id.MyCourseDetailAct_OfflineViewing);
        Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        HomeWorkrReport = findViewById(R.id.MyCourseDetailAct_HomeWorkrReport);
        CustomerService = findViewById(R.id.MyCourseDetailAct_CustomerService);
        QuestionText = (TextView) findViewById(R.id.MyCourseDetailAct_QuestionLayout_Tv);
        ChangeCourseLayout_Tv = (TextView) findViewById(R.id.MyCourseDetailAct_ChangeCourseLayout_Tv);

        ChangeCourse_Reminder = (TextView) findViewById(R.id.MyCourseDetailAct_ChangeCourse_Reminder);

        MyCourseDetailAct_Comment = findViewById(R.id.MyCourseDetailAct_Comment);
        MyCourseDetailAct_CommentTv = (TextView) findViewById(R.id.MyCourseDetailAct_CommentTv);
        MyCourseDetailAct_TeacherLayout = findViewById(R.id.MyCourseDetailAct_TeacherLayout);
        MyCourseDetailAct_DownLoading_ProgreesFlag = (TextView) findViewById(R.id.MyCourseDetailAct_DownLoading_ProgreesFlag);
        MyCourseDetailAct_TeacherLayoutBtn = (ImageView) findViewById(R.id.MyCourseDetailAct_TeacherLayoutBtn);
        Undo_Flag = (TextView) findViewById(R.id.MyCourseDetailAct_HomeWorkr_Undo_Flag);

        MyCourseDetailAct_DownLoading_Flag = (ImageView) findViewById(R.id.MyCourseDetailAct_DownLoading_Flag);
        GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);
        Question.setOnClickListener(unDoubleClickListenerEx);
        OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        Comment.setOnClickListener(unDoubleClickListenerEx);
        HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        CustomerService.setOnClickListener(unDoubleClickListenerEx);


        MyCourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        ContactTeacher.setOnClickListener(unDoubleClickListenerEx);
        ChangeCourse.setOnClickListener(unDoubleClickListenerEx);
        // A 1VN course gets no teacher-detail click; a null listener leaves the layout with no
        // action.
        if (isClassCourse)//1VN 不进入老师详情
            MyCourseDetailAct_TeacherLayout.setOnClickListener(null);
        else
            MyCourseDetailAct_TeacherLayout.setOnClickListener(unDoubleClickListenerEx);
        // Draws the starting DOWNLOAD_NULL label and hides the icon before details arrive.
        updateDownloadState();
    }


    /**
     * Runs after each successful detail reply and redraws every field from mDetialBean.
     */
    private void updateUI() {
        if (mDetialBean == null) return;
        CourseName.setText(mDetialBean.course_name);
        courseInfo = MyCourseInfoUtils.getCourseDetailInfoText(mDetialBean.start_time, mDetialBean.end_time);


        // coursetype 3 leaves out the subject. Example: info "X" with grade "G" gives "X G"; any
        // other type gives "X G S".
        if (mDetialBean.coursetype == 3) {//该类型不显示科目
            courseInfo = courseInfo + " " + mDetialBean.grade_name;
        } else {
            courseInfo = courseInfo + " " + mDetialBean.grade_name + " " + mDetialBean.subject_name;
        }

        // The year is the text before 年 in the formatted start_time. It is added in front only
        // when it differs from Utility.getNowYear(), so a course from another year shows its year.
        SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
        String time = f.format(mDetialBean.start_time);
        String year = time.substring(0, time.indexOf("年"));

        if (year.equals(Utility.getNowYear()))
            CourseInfo.setText(courseInfo);
        else
            CourseInfo.setText(year + "年" + courseInfo);
        String teacher_img_thumbnail = mDetialBean.teacher_img_thumbnail;
        if (TextUtils.isEmpty(teacher_img_thumbnail))
            TeacherImg.setImageResource(R.drawable.growth_default_head);
        else if (!teacher_img_thumbnail.equals(TeacherImg.getTag())) {
            TeacherImg.setTag(teacher_img_thumbnail);
            FileCacheForImage.DownloadImage(teacher_img_thumbnail, TeacherImg, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.growth_default_head)));
        }
        TeacherName.setText(mDetialBean.teacher_name);
        if (isClassCourse) {
            ContactTeacher.setVisibility(View.GONE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.GONE);
        } else {
            ContactTeacher.setVisibility(View.VISIBLE);
            MyCourseDetailAct_TeacherLayoutBtn.setVisibility(View.VISIBLE);
        }

        GoLiveBtn.setVisibility(View.VISIBLE);
        // live_status 0 waiting, 1 live, 2 ended. Any other value leaves the button visible with
        // the text and enabled state it already had.
        switch (mDetialBean.live_status) {
            case 0://未上课(等待上课)
                GoLiveBtn.setText("等待开课");
                GoLiveBtn.setEnabled(false);
                QuestionText.setText("如何上课");
                ChangeCourse.setVisibility(View.VISIBLE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);
                // The same button reads "drop course" for group courses and "change course" for
                // 1V1, matching the click branch.
                if (isClassCourse)
                    ChangeCourseLayout_Tv.setText("我要退课");
                else
                    ChangeCourseLayout_Tv.setText(getString(R.string.change_info));
                // change_status 1 shows changing, 2 shows dropping, and any other value clears the
                // reminder.
                switch (mDetialBean.change_status) {
                    case 1://改课中
                        ChangeCourse_Reminder.setText("改课中");
                        break;
                    case 2://退课中
                        ChangeCourse_Reminder.setText("退课中");
                        break;
                    default:
                        ChangeCourse_Reminder.setText("");
                        break;
                }
                break;
            case 1://直播中
                GoLiveBtn.setText("进入直播");
                GoLiveBtn.setEnabled(true);
                QuestionText.setText("如何上课");
                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.GONE);
                Question.setVisibility(View.VISIBLE);
                Comment.setVisibility(View.GONE);
                HomeWorkrReport.setVisibility(View.GONE);
                CustomerService.setVisibility(View.VISIBLE);
                ChangeCourse_Reminder.setText("");
                break;
            case 2://已下课(查看回放)
                GoLiveBtn.setText("查看回放");
                GoLiveBtn.setEnabled(true);
                ChangeCourse.setVisibility(View.GONE);
                OfflineViewing.setVisibility(View.VISIBLE);
                Question.setVisibility(View.GONE);
                Comment.setVisibility(View.VISIBLE);
                HomeWorkrReport.setVisibility(View.VISIBLE);
                CustomerService.setVisibility(View.VISIBLE);
                // Any rate other than -1 marks the course as rated. The label is not reset here
                // when the rate is -1.
                if (mDetialBean.rate != -1D)
                    MyCourseDetailAct_CommentTv.setText("已评价");
                //未完成，或已完成
                switch (mDetialBean.undo_course) {
                    case 0://不启用
                        Undo_Flag.setText("");
                        break;
                    case 1:
                        Undo_Flag.setText("未完成");
                        break;
                    default:
                        Undo_Flag.setText("已完成");
                        break;
                }


                ChangeCourse_Reminder.setText("");
                break;
        }
    }

    //退课获取价格页面
    private void getDropCourseInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_summary_id", course_summary_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoad();
        // Service 25, command 57 returns total and refundable price and score for this summary id.
        mHostInterface.startTcp(this, 25, 57, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // optDouble gives NaN for a missing key, and NaN never compares equal, so
                        // a missing field is not treated as zero.
                        double total_price = object.optDouble("total_price");
                        double total_score = object.optDouble("total_score");
                        double refund_price = object.optDouble("refund_price");
                        double refund_score = object.optDouble("refund_score");
                        // Nothing refundable when both refund amounts are 0. Example: total 100
                        // and refund 100, with equal scores, opens the immediate-drop screen;
                        // refund 60 opens the partial-refund screen with the amounts.
                        if (refund_price == 0 && refund_score == 0) {
                            showMessage("无可退课程");
                        } else if (isClassCourse) {
                            // Equal totals and refunds mean no lessons have been used yet, so the
                            // full amount can be refunded at once.
                            if (total_price == refund_price && total_score == refund_score) {//可以立即退课的
                                Intent intent = new Intent(CourseDetailsActivity.this, ApplyDropOutClassActivity.class);
                                intent.putExtra("course_name", mDetialBean.course_name);
                                intent.putExtra("course_info", CourseInfo.getText().toString());
                                intent.putExtra("price", mDetialBean.price);
                                intent.putExtra("course_summary_id", course_summary_id);
                                intent.putExtra("is_class_course", isClassCourse);
                                intent.putExtra("change_status", mDetialBean.change_status);
                                // Request 274. A result code of 274 from either drop screen makes
                                // this screen close too.
                                startActivityForResult(intent, 274);
                            } else {//已上过课的
                                Intent intent = new Intent(CourseDetailsActivity.this, NeedDropOutClassActivity.class);
                                intent.putExtra("course_name", mDetialBean.course_name);
                                intent.putExtra("course_info", CourseInfo.getText().toString());
                                intent.putExtra("price", mDetialBean.price);
                                intent.putExtra("course_summary_id", course_summary_id);
                                intent.putExtra("time_span", mDetialBean.time_span);
                                intent.putExtra("teacher_name", mDetialBean.teacher_name);
                                intent.putExtra("total_price", object.optDouble("total_price"));
                                intent.putExtra("total_score", object.optDouble("total_score"));
                                intent.putExtra("refund_price", object.optDouble("refund_price"));
                                intent.putExtra("refund_score", object.optDouble("refund_score"));
                                intent.putExtra("is_class_course", isClassCourse);
                                intent.putExtra("change_status", mDetialBean.change_status);
                                startActivityForResult(intent, 274);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        });


    }


    /**
     * 获取详情
     */
    private void getClassDetailRequest() {
        //获取课程详情
        JSONObject object = new JSONObject();
        // to1_time_id carries course_summary_id, and course_type is 1 for group and 2 for 1V1.
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_id", course_id);
            object.put("to1_time_id", course_summary_id);
            object.put("course_type", isClassCourse ? 1 : 2);//1团课，2一对一
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before sending so onResume does not start a second request while this one is
        // pending.
        bGetDetail = true;
        mHostInterface.startTcp(this, 25, 59, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Cleared on every reply, success or failure.
                bGetDetail = false;
                dismissLoad();
                if (result.isSuccessed()) {
                    // An empty successful reply means the course has been taken down; the screen
                    // shows a message and closes.
                    if (TextUtils.isEmpty(result.getContent())) {
                        showMessage("该课程已下架");
                        finish();
                        return;
                    }
                    try {
                        JSONObject detailObject = new JSONObject(result.getContent());
                        // A uid of 0 marks the course as invalid, and the screen closes.
                        if (detailObject.optInt("uid") == 0)//无效课程，没有id
                            finish();
                        //获取下载状态
                        if (mDetialBean == null)
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Saved download state is read only on the first load. The
                                    // Runnable is posted, not run inline, so it runs after
                                    // mDetialBean is set below, and it checks for null again in
                                    // case parsing failed.
                                    if (mDetialBean == null) return;
                                    BreakpointDownloadUtils.getInstance(CourseDetailsActivity.this).getDownloadState(liveDownloadPath, new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                        @Override
                                        public void onGetDownloadState(BreakpointDownloadUtils.DownloadState downloadState, Map<String, BreakpointDownloadUtils.DownloadProgressBean> progress, Map<String, String> pathMap) {
                                            // Only non-empty URLs are looked up. Restoring beans
                                            // and paths lets a finished download play at once and
                                            // lets a paused one resume with its progress.
                                            if (!TextUtils.isEmpty(mDetialBean.record_url_board)) {
                                                boardBean = progress.get(mDetialBean.record_url_board);
                                                boardLocalPath = pathMap.get(mDetialBean.record_url_board);
                                            }
                                            if (!TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                                                cameraBean = progress.get(mDetialBean.record_url_camera);
                                                cameraLocalPath = pathMap.get(mDetialBean.record_url_camera);
                                            }
                                            // The downloader's reported state replaces
                                            // DOWNLOAD_NULL and redraws the label.
                                            setDownloadState(downloadState);
                                        }
                                    }, mDetialBean.record_url_board, mDetialBean.record_url_camera);
                                }
                            });
                        mDetialBean = new MyCourseDetailBean(detailObject);
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An error message is shown only on the first load. A failed refresh keeps the
                    // current content on screen.
                    if (mDetialBean == null)
                        showMessage(result.getContent());
                }
            }
        });
    }

    //退课结果回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reacts to resultCode 274 whatever the request code; the code is passed on to the caller
        // before closing.
        if (resultCode == 274) {//退课成功立即退出
            setResult(274);
            finish();
        }

    }

    @Override
    public void onCourseDownloadClick() {
        if (mDetialBean == null) return;
        // Each dialog click moves the state along: NULL starts, ING pauses, PAUSE resumes and
        // FINISH plays the local files.
        switch (mDownloadState) {
            case DOWNLOAD_NULL://未下载
                // Requires at least one recording URL before starting anything.
                if (TextUtils.isEmpty(mDetialBean.record_url_board) && TextUtils.isEmpty(mDetialBean.record_url_camera)) {
                    showMessage("课程未录制成功，请稍后片刻，或联系客服反馈");
                    return;
                }
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                // Keeps the screen on while downloading. Pause, finish, failure and onDestroy turn
                // it off again.
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_ING:
                mDownloadUtils.downloadCancel(mDetialBean.record_url_board);
                mDownloadUtils.downloadCancel(mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetialBean.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                MyCourseDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH://已下载
                Intent intent = new Intent(this, OutLinePlayActivity.class);
                // The camera path may be null when the camera was not recorded.
                intent.putExtra("outline_broad", boardLocalPath);//回放黑板路径,回放摄像头可能为空
                intent.putExtra("outline_head", cameraLocalPath);//回放摄像头路径
                intent.putExtra("live_id", mDetialBean.live_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCourseDownloadDelete() {//点删除按钮,询问是否确认删除
        // Asks first; files are deleted only on confirm.
        CommonDialog.Build(CourseDetailsActivity.this).setMessage("确认删除该视频?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the delete calls the local paths and beans are cleared, and the state
                // returns to DOWNLOAD_NULL, so the next dialog click starts new downloads.
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    new File(boardLocalPath).delete();//删除文件
                    boardLocalPath = null;
                }
                if (!TextUtils.isEmpty(cameraLocalPath)) {
                    new File(cameraLocalPath).delete();
                    cameraLocalPath = null;
                }
                boardBean = null;
                cameraBean = null;
                showMessage("视频已删除");
                setDownloadState(DownloadState.DOWNLOAD_NULL);
            }
        }).showconfirm();
    }
}
