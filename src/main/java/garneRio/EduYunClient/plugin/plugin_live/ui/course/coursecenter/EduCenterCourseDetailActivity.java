/*
 * Shows the detail page for one course, loaded over TCP using the ids passed in the launching
 * Intent, and manages offline download of the course's recorded board and camera videos. onCreate
 * reads the ids, binds the views and sends the detail request. The response is parsed into
 * mDetailResult, which every click handler, download callback and UI update reads; it stays null
 * until the first successful parse. On that first response the saved download state for the two
 * video URLs is restored from the download manager. Progress, completion and pause arrive through
 * the BreakpointDownloadUtils listener, the download dialog drives start, pause, resume, play and
 * delete, and both paths go through setDownloadState, which redraws the download label and icon.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import java.text.DecimalFormat;
import java.util.Locale;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCourseCenterDetailResultBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.LookCourseCommentActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.PurchaseDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BreakpointDownloadUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

//课程中心课程详情
public class EduCenterCourseDetailActivity extends BaseTitleActivity implements BreakpointDownloadUtils.onBreakpointDownloadListener, CourseDownloadDialog.onCourseDownloadClickListener {

    private TextView EduCenter_CourseDetailAct_CourseName;//课程名
    private TextView EduCenter_CourseDetailAct_CourseInfo;//课程描述

    private TextView EduCenter_CourseDetailAct_CourseGradeInfo;//年级信息
    private TextView EduCenter_CourseDetailAct_Price;//课程价格
    private TextView EduCenter_CourseDetailAct_CommentTv;//好评率
    private TextView UndoFlag;//课程是否布置标识
    private Button EduCenter_CourseDetailAct_GoLiveBtn;//进入直播按钮

    private View EduCenter_CourseDetailAct_ContactStudent;//联系学生按钮
    private View EduCenter_CourseDetailAct_Question;//直播常见问题按钮
    private View EduCenter_CourseDetailAct_OfflineViewing;//离线查看按钮
    private View EduCenter_CourseDetailAct_Comment;//课程评论按钮
    private View EduCenter_CourseDetailAct_HomeWorkrReport;//提交作业/学生表现按钮
    private ImageView ArrowRight;
    private TextView EduCenterDetailAct_DownLoading_ProgreesFlag;//下载进度指示
    private ImageView EduCenter_CourseDetailAct_DownLoading_Flag;//下载标识

    private boolean isClassCourse;//是否是公开课
    /**
     * Sent with the detail request and passed on to the comment and purchase screens; it is 0 when
     * the launching Intent has no "course_summary_id" extra.
     */
    private int course_summary_id;//课程班次id
    /**
     * Read from the "courseId" extra with a default of 0. The same value is sent as course_id in
     * every request and Intent, whichever course type it refers to.
     */
    private int course_id;//公开课：课程id   个性化课：one_to_one_course_id字段
    /**
     * Null until the first response parses; nearly every handler checks it first, so taps and
     * download callbacks before that point do nothing.
     */
    private EduCourseCenterDetailResultBean mDetailResult;
    /**
     * Prints at most two decimals and drops trailing zeros. For example 12.50 prints as "12.5" and
     * 30.0 prints as "30".
     */
    private DecimalFormat priceDf = new DecimalFormat("#.##");
    /**
     * Set just before the request is sent and cleared in its callback, so onResume does not send a
     * second request while one is still pending.
     */
    private boolean bGetData = false;//true:表示正在请求课程详情
    private BreakpointDownloadUtils mDownloadUtils;//断点下载管理类
    /**
     * Starts as DOWNLOAD_NULL so that initView first shows "未下载". It is changed only through
     * setDownloadState.
     */
    private BreakpointDownloadUtils.DownloadState mDownloadState = BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL;
    private String liveDownloadPath;//下载直播outline存放的直播文件夹
    private CourseDownloadDialog mDowloadDialog;//下载弹框
    /**
     * Latest progress reported for each URL. A null value means no report has arrived yet, and
     * updateProgress then writes nothing.
     */
    private BreakpointDownloadUtils.DownloadProgressBean boardBean, cameraBean;//某个小课堂直播中的课程板书和摄像头视频下载情况
    /**
     * A non-empty value marks that stream as fully downloaded. checkFinish uses these paths to
     * decide completion, and they are passed to the offline player.
     */
    private String boardLocalPath = null, cameraLocalPath = null;//下载完毕后board和cameraLocalPath的本地路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_course_detail);
        // The listener is registered before the request is sent, so progress for these URLs is
        // received as soon as mDetailResult can match it.
        mDownloadUtils = BreakpointDownloadUtils.getInstance(this);
        mDownloadUtils.addDownloadListener(this);
        // Must be set before the request, because the first response uses this folder to look up
        // the saved download state.
        liveDownloadPath = FilePathUtil.getLocalPath(this) + File.separator + "classlive";
        // The Intent ids must be read before getEduCenterClassDetailRequest, which puts them in
        // the request body.
        getData();
        // Views must be bound before the response arrives, because updateUI and
        // updateDownloadState write into them.
        initView();
        // The loading indicator is dismissed in the request callback whether the request succeeds
        // or fails.
        showLoad();
        getEduCenterClassDetailRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate the initial request is usually still pending, so this
        // check skips a duplicate. Returning from another screen sends a fresh request, so changes
        // made there are shown.
        if (!bGetData) {
            getEduCenterClassDetailRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag that is set while downloading, so it does not outlast the
        // page.
        EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
        // Removes this activity from the download manager's listeners, so later download events
        // are no longer delivered here.
        mDownloadUtils.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onBreakpointDownloadResult(String mDownloadUrl, String localPath) {
        // Results for URLs other than this course's board or camera URL are ignored. An empty
        // localPath means the download failed.
        if (mDetailResult != null) {//根据下载的链接分类，board是板书，camera是摄像头视频
            if (mDownloadUrl.equals(mDetailResult.record_url_board)) {
                // On a board failure the camera download is cancelled too, so the two streams stop
                // together. The state stays as it is.
                if (TextUtils.isEmpty(localPath)) {
                    showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    boardLocalPath = localPath;
                    // Completion is decided only once every required stream has a local path.
                    checkFinish();
                }
            } else if (mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                // Same handling as for the board stream: a camera failure cancels the board
                // download.
                if (TextUtils.isEmpty(localPath)) {
                    showMessage("视频下载异常");
                    mDownloadUtils.downloadCancel(mDetailResult.record_url_board);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                } else {
                    cameraLocalPath = localPath;
                    checkFinish();
                }
            }
        }
    }

    /**
     * When there is no camera URL, the board alone completes the download. Otherwise both paths
     * must be set. For example, with both URLs present, a finished board and an unfinished camera
     * leave the state unchanged.
     */
    private void checkFinish() {//检查需要下载的视频是否都已下载完成
        if (mDetailResult != null) {
            if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {//录制出的云视频只有板书,没有摄像头
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                }
            } else if (!TextUtils.isEmpty(boardLocalPath) && !TextUtils.isEmpty(cameraLocalPath)) {
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_FINISH);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
            }
        }
    }

    @Override
    public void onBreakpointDownloadProgress(BreakpointDownloadUtils.DownloadProgressBean bean) {
        if (mDetailResult != null) {
            // Only the latest bean for each stream is kept. updateProgress rebuilds the label from
            // both kept beans on every report.
            if (bean.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = bean;
                updateProgress();
            } else if (bean.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = bean;
                updateProgress();
            }
        }
    }

    @Override
    public void onBreakpointDownloadCancel(BreakpointDownloadUtils.DownloadProgressBean bean) {
        if (mDetailResult != null) {
            //下载暂停
            if (bean.mDownloadUrl.equals(mDetailResult.record_url_board)) {
                boardBean = bean;
                updateProgress();
                // updateProgress runs before the state change, while the state is still
                // DOWNLOAD_ING. The change to DOWNLOAD_PAUSE then replaces the text with "暂停下载".
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            } else if (bean.mDownloadUrl.equals(mDetailResult.record_url_camera)) {
                cameraBean = bean;
                updateProgress();
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
            }
        }
    }

    private void initView() {// EduCenter  Course  Detail  Act_下面代表的含义为：教育中心—课程—详情—活动
        EduCenter_CourseDetailAct_CourseName = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseName);
        EduCenter_CourseDetailAct_CourseInfo = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseInfo);
        EduCenter_CourseDetailAct_GoLiveBtn = (Button) findViewById(R.id.EduCenter_CourseDetailAct_GoLiveBtn);
        EduCenter_CourseDetailAct_ContactStudent = findViewById(R.id.EduCenter_CourseDetailAct_ContactStudent);
        EduCenter_CourseDetailAct_Question = findViewById(R.id.EduCenter_CourseDetailAct_Question);
        EduCenter_CourseDetailAct_OfflineViewing = findViewById(R.id.EduCenter_CourseDetailAct_OfflineViewing);
        EduCenter_CourseDetailAct_Comment = findViewById(R.id.EduCenter_CourseDetailAct_Comment);
        EduCenter_CourseDetailAct_HomeWorkrReport = findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkrReport);
        EduCenter_CourseDetailAct_Price = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_Price2);
        EduCenter_CourseDetailAct_CourseGradeInfo = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_CourseGradeInfo);
        EduCenter_CourseDetailAct_CommentTv = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_CommentTv);
        EduCenterDetailAct_DownLoading_ProgreesFlag = (TextView) findViewById(R.id.EduCenterDetailAct_DownLoading_ProgreesFlag);
        UndoFlag = (TextView) findViewById(R.id.EduCenter_CourseDetailAct_HomeWorkr_UndoFlag);
        ArrowRight = (ImageView) findViewById(R.id.EduCenter_CourseDetailAct_ArrowRight);
        EduCenter_CourseDetailAct_DownLoading_Flag = (ImageView) findViewById(R.id.EduCenter_CourseDetailAct_DownLoading_Flag);
        findViewById(R.id.EduCenter_CourseDetailAct_TopBtn).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.EduCenter_CourseDetailAct_BuyInfo).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.EduCenter_CourseDetailAct_CustomerService).setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_GoLiveBtn.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Question.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_OfflineViewing.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_HomeWorkrReport.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        EduCenter_CourseDetailAct_ContactStudent.setOnClickListener(unDoubleClickListenerEx);
        // Draws the initial download label, which is "未下载" because mDownloadState starts as
        // DOWNLOAD_NULL.
        updateDownloadState();
    }

    private void getData() {
        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is then sent in the request as is.
        course_id = intent.getIntExtra("courseId", 0);
        isClassCourse = intent.getBooleanExtra("is_class_course", false);//默认值为false，为个性化课
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("授课详情");
        setDefaultBack();
    }

    /**
     * Redraws only when the state actually changes, so repeated callbacks with the same state cost
     * nothing.
     */
    private void setDownloadState(BreakpointDownloadUtils.DownloadState downloadState) {
        if (mDownloadState != downloadState) {
            mDownloadState = downloadState;
            updateDownloadState();//根据不同的状态更新
        }
    }

    private void updateDownloadState() {//每次下载状态改变时会跳转到此处
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("未下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);//控制是否显示下载图标
                break;
            case DOWNLOAD_ING:
                // updateProgress writes nothing until the needed beans exist. For example, a
                // camera URL is present but only the board has reported; in that case "0%" is
                // shown instead.
                if (!updateProgress()) {
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText("0%");//updataProgress没有更新Text
                }
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downloading_icon);
                break;
            case DOWNLOAD_PAUSE:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("暂停下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_DownLoading_Flag.setImageResource(R.drawable.downpause_icon);
                break;
            case DOWNLOAD_FINISH:
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("已下载");
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                break;
            default:
                EduCenter_CourseDetailAct_DownLoading_Flag.setVisibility(View.INVISIBLE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setText("");
                break;
        }
    }

    private boolean updateProgress() {//下载中时更新进度显示，返回是否已更新
        // Writes the label only while downloading, so it does not overwrite the pause or finished
        // text.
        if (mDetailResult != null && mDownloadState == BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING) {
            // With no camera URL, the board percentage alone is shown. For example, a board bean
            // at 40 gives "40%", because "%d%%" prints the number and then a literal percent sign.
            if (TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                if (boardBean != null) {
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", boardBean.getProgressPercent()));
                    return true;
                }
            } else {
                if (boardBean != null && cameraBean != null) {
                    // With both streams present, the label waits until each has reported, then
                    // shows one percentage computed from both beans.
                    int progressPercent = BreakpointDownloadUtils.DownloadProgressBean.getProgressPercent(boardBean, cameraBean);
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setText(String.format(Locale.getDefault(), "%d%%", progressPercent));
                    return true;
                }
            }
        }
        return false;
    }

    private void updateUI() {
        if (mDetailResult == null)
            return;
        EduCenter_CourseDetailAct_CourseName.setText(mDetailResult.name);
        // The course info line is built from the begin and end times by the shared helper.
        String courseInfoText = MyCourseInfoUtils.getCourseDetailInfoText(mDetailResult.begintime, mDetailResult.endtime);
        EduCenter_CourseDetailAct_CourseInfo.setText(courseInfoText);
        // Class courses hide the contact-student row and the arrow. Other courses show both,
        // matching the TopBtn handler, which opens teacher details only for courses that are not
        // class courses.
        if (isClassCourse) {//公开课，不是一对一
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.GONE);
            ArrowRight.setVisibility(View.INVISIBLE);
        } else {
            EduCenter_CourseDetailAct_ContactStudent.setVisibility(View.VISIBLE);
            ArrowRight.setVisibility(View.VISIBLE);
        }

        // live_status 0 and 1 share one layout. Any other value except 2 leaves visibility and the
        // button as the layout or a previous update left them.
        switch (mDetailResult.live_status) {
            case 0://未开始
            case 1://已上课
                //隐藏离线查看、评论和学生表现，显示常见问题，GoLiveBtn不可点击
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_Question.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(false);
                EduCenter_CourseDetailAct_GoLiveBtn.setText(getString(R.string.teach_way_reminder));
                break;
            case 2://已下课
                //显示离线查看、评论和学生表现，GoLiveBtn用于查看回放
                EduCenter_CourseDetailAct_OfflineViewing.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_Comment.setVisibility(View.VISIBLE);
                EduCenter_CourseDetailAct_HomeWorkrReport.setVisibility(View.VISIBLE);
                // Once live_status is 2, the go-live button opens the replay, and its click
                // handler checks the same status again.
                EduCenter_CourseDetailAct_Question.setVisibility(View.GONE);
                EduCenter_CourseDetailAct_GoLiveBtn.setEnabled(true);
                EduCenter_CourseDetailAct_GoLiveBtn.setText("查看回放");
                break;
            default:
                break;
        }
        //课程类型为3时按课时显示价格
        if (mDetailResult.coursetype == 3) {
            EduCenter_CourseDetailAct_Price.setText(String.format("￥%s/课时", priceDf.format(mDetailResult.price)));
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(mDetailResult.grade_name);
        } else {
            EduCenter_CourseDetailAct_Price.setText(String.format("￥%s", priceDf.format(mDetailResult.price)));
            EduCenter_CourseDetailAct_CourseGradeInfo.setText(String.format(Locale.getDefault(), "%s%s %d人购买", mDetailResult.grade_name, mDetailResult.subject_name, mDetailResult.salevolume));
        }
        // A negative rate leaves the rate text as it was. For example, 98.5 shows "好评率98.5%".
        if (mDetailResult.applause_rate >= 0) {//好评率小于0时不显示
            EduCenter_CourseDetailAct_CommentTv.setText(String.format("好评率%s%%", priceDf.format(mDetailResult.applause_rate)));
            EduCenter_CourseDetailAct_Comment.setOnClickListener(unDoubleClickListenerEx);
        }

        // 0 and 1 have their own labels, and any other value shows "已布置". The HomeWorkrReport
        // click also checks undo_course 0.
        switch (mDetailResult.undo_course) {
            case 0://未使用云
                UndoFlag.setText("");
                break;
            case 1://未布置
                UndoFlag.setText("未布置");
                break;
            default://已布置
                UndoFlag.setText("已布置");
                break;
        }
    }

    //获取课程详情信息
    private void getEduCenterClassDetailRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_id", course_id);
            // course_type is 1 for class courses and 2 otherwise. The purchase and comment screens
            // use the same mapping.
            jsonObject.put("course_type", isClassCourse ? 1 : 2);
            jsonObject.put("course_summary_id", course_summary_id);//课程班次id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set before startTcp and cleared first thing in the callback, on both success and
        // failure.
        bGetData = true;
        HostImpl.getHostInterface(this).startTcp(this, 25, 60, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                bGetData = false;
                dismissLoad();
                if (result.isSuccessed()) {
                    String content = result.getContent();
                    // A successful response with no content is treated as a delisted course, and
                    // the page closes.
                    if (TextUtils.isEmpty(content)) {
                        showMessage("该课程已下架");
                        finish();
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(content);
                        // Only the first successful response restores the saved download state, so
                        // later refreshes do not overwrite the live download state.
                        if (mDetailResult == null) {
                            //第一次刷新数据时，获取下载状态
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDetailResult != null) {
                                        BreakpointDownloadUtils.getInstance(EduCenterCourseDetailActivity.this)
                                                .getDownloadState(liveDownloadPath, new BreakpointDownloadUtils.onGetDownloadStateListener() {
                                                    @Override
                                                    public void onGetDownloadState(BreakpointDownloadUtils.DownloadState state, Map<String, BreakpointDownloadUtils.DownloadProgressBean> previewProgress
                                                            , Map<String, String> localMap) {
                                                        // The saved progress and local paths are keyed by
                                                        // URL. Each empty URL is skipped, so its bean and
                                                        // path keep their old values.
                                                        if (!TextUtils.isEmpty(mDetailResult.record_url_board)) {
                                                            boardBean = previewProgress.get(mDetailResult.record_url_board);
                                                            boardLocalPath = localMap.get(mDetailResult.record_url_board);
                                                        }
                                                        if (!TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                                                            cameraBean = previewProgress.get(mDetailResult.record_url_camera);
                                                            cameraLocalPath = localMap.get(mDetailResult.record_url_camera);
                                                        }
                                                        // Applying the saved state redraws the label, for
                                                        // example the restored percentage for DOWNLOAD_ING
                                                        // or "已下载" for DOWNLOAD_FINISH.
                                                        setDownloadState(state);
                                                    }
                                                }, mDetailResult.record_url_board, mDetailResult.record_url_camera);
                                    }
                                }
                            });
                        }
                        // A new bean replaces the old one on every successful response, so the
                        // download callbacks then match against the newest URLs.
                        mDetailResult = new EduCourseCenterDetailResultBean(responseJson);
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed first load shows the server message. A failed later refresh is
                    // silent and the page keeps showing the data it already has.
                    if (mDetailResult == null) {
                        showMessage(result.getContent());
                    }
                }

            }
        });
    }

    /**
     * A single listener serves every clickable view, and the view id picks the branch. Most
     * branches need mDetailResult, so taps before the first response do nothing.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {

        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.EduCenter_CourseDetailAct_TopBtn://查看老师信息（只有个性化课才有）
                    // Teacher details open only for courses that are not class courses. The
                    // current account's uid from BaseData is passed as teacher_uid.
                    if (mDetailResult != null && !isClassCourse) {
                        Intent intent = new Intent(EduCenterCourseDetailActivity.this, TeacherDetailAcitivty.class);
                        intent.putExtra("oto_course_id", course_id);
                        intent.putExtra("course_name", mDetailResult.name);
                        intent.putExtra("type", 2);
                        intent.putExtra("teacher_id", mDetailResult.teacher_id);
                        intent.putExtra("teacher_uid", BaseData.getInstance(EduCenterCourseDetailActivity.this).uid);
                        startActivity(intent);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_BuyInfo:
                    if (mDetailResult != null) {
                        Intent intent = new Intent(EduCenterCourseDetailActivity.this, PurchaseDetailsActivity.class);
                        // The same type mapping as the request: 1 for class courses, 2 otherwise.
                        intent.putExtra("course_type", !isClassCourse ? 2 : 1);
                        intent.putExtra("course_id", course_id);
                        startActivity(intent);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_CustomerService:
                    TelUtils.startDial(EduCenterCourseDetailActivity.this, "4000000000");
                    break;
                case R.id.EduCenter_CourseDetailAct_GoLiveBtn://直播回放
                    // Replay needs live_status 2. A non-empty record_msg means no replay is
                    // offered, and the message is shown instead of opening the player.
                    if (mDetailResult != null && mDetailResult.live_status == 2) {
                        if (TextUtils.isEmpty(mDetailResult.record_msg)) {
                            Intent intent = new Intent(EduCenterCourseDetailActivity.this, PlayVideoActivity.class);
                            intent.putExtra("course_name", mDetailResult.name);
                            intent.putExtra("teacher_name", mDetailResult.teacher_name);
                            intent.putExtra("media_type", "videoondemand");
                            intent.putExtra("live_id", mDetailResult.live_id);
                            // one_to_one is the inverse of isClassCourse.
                            intent.putExtra("one_to_one", !isClassCourse);//不为公开课，就是一对一
                            intent.putExtra("isCameraCanUse", VideoUtils.isCameraCanUse());
                            startActivity(intent);
                        } else {
                            showMessage(mDetailResult.record_msg);
                        }
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_Question://直播常见问题
                    if (mDetailResult != null) {
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.url = mDetailResult.how_to_teach;
                        intentData.title = getString(R.string.how_to_teach);
                        WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, intentData);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_Comment://查看所有评论
                    if (mDetailResult != null) {
                        Intent intent = new Intent(EduCenterCourseDetailActivity.this, LookCourseCommentActivity.class);
                        CourseCommentIntentData courseCommentintentData = new CourseCommentIntentData();
                        // course_id is always set. For a course that is not a class course, the
                        // same value is also set as to1_course_id.
                        courseCommentintentData.course_id = course_id;
                        if (isClassCourse) {
                            courseCommentintentData.course_type = 1;
                            courseCommentintentData.course_summary_id = course_summary_id;
                            courseCommentintentData.course_id = course_id;
                        } else {
                            courseCommentintentData.course_type = 2;
                            courseCommentintentData.course_summary_id = course_summary_id;//班次id
                            courseCommentintentData.to1_course_id = course_id;//授课id
                        }
                        // The teacher id is read from the "teacher" preferences under
                        // "teacher_id", not from the course detail.
                        courseCommentintentData.teacher_id = FrameSharePreferenceUtil.getIntTosp(EduCenterCourseDetailActivity.this, "teacher", "teacher_id");
                        intent.putExtra("IntentData", courseCommentintentData);
                        startActivity(intent);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_HomeWorkrReport://学生表现
                    if (mDetailResult != null) {
                        // When undo_course is 0 there is no report to show, so a hint is shown and
                        // the handler returns early.
                        if (mDetailResult.undo_course == 0) {
                            showMessage("请结合“教学互动管理”系统");
                            return;
                        }
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.url = "file:///android_asset/" + mDetailResult.homeclasstest;
                        intentData.title = mDetailResult.title;
                        WebViewActivity.webActivity(EduCenterCourseDetailActivity.this, intentData);
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_OfflineViewing:
                    if (mDetailResult != null) {
                        if (TextUtils.isEmpty(mDetailResult.record_msg)) {
                            // The dialog is created once and reused. The current state is passed
                            // in on each show, so the dialog matches the page's download label.
                            if (mDowloadDialog == null) {
                                mDowloadDialog = new CourseDownloadDialog(EduCenterCourseDetailActivity.this, EduCenterCourseDetailActivity.this);
                            }
                            mDowloadDialog.show(mDownloadState, mDetailResult);
                        } else {
                            showMessage(mDetailResult.record_msg);
                        }
                    }
                    break;
                case R.id.EduCenter_CourseDetailAct_ContactStudent://联系学生
                    if (mDetailResult != null) {
                        mHostInterface.goUserCenterActivity(EduCenterCourseDetailActivity.this, mDetailResult.student_uid);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCourseDownloadClick() {//下载小弹窗的点击监听事件
        if (mDetailResult == null)
            return;
        switch (mDownloadState) {
            case DOWNLOAD_NULL:
                // Nothing starts when both URLs are empty. If only one URL is empty, downloadFile
                // is still called for both.
                if (TextUtils.isEmpty(mDetailResult.record_url_board) && TextUtils.isEmpty(mDetailResult.record_url_camera)) {
                    showMessage("课程未录制成功，请稍后片刻，或联系客服反馈");
                } else {
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);//下载board和camera
                    mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_camera);
                    setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                    // The screen stays on while downloading. This is undone on pause, on failure,
                    // on completion and in onDestroy.
                    EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                }
                break;
            case DOWNLOAD_ING:
                mDownloadUtils.downloadCancel(mDetailResult.record_url_board);
                mDownloadUtils.downloadCancel(mDetailResult.record_url_camera);
                // The state is set here directly, so the cancel callbacks that follow find it
                // already DOWNLOAD_PAUSE and redraw nothing.
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_PAUSE);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(false);
                break;
            case DOWNLOAD_PAUSE:
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_board);
                mDownloadUtils.downloadFile(liveDownloadPath, mDetailResult.record_url_camera);
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_ING);
                EduCenterDetailAct_DownLoading_ProgreesFlag.setKeepScreenOn(true);
                break;
            case DOWNLOAD_FINISH:
                Intent intent = new Intent(EduCenterCourseDetailActivity.this, OutLinePlayActivity.class);
                // The player receives both local paths. cameraLocalPath is null when the recording
                // has no camera stream.
                intent.putExtra("outline_broad", boardLocalPath);
                intent.putExtra("outline_head", cameraLocalPath);
                intent.putExtra("live_id",mDetailResult.live_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCourseDownloadDelete() {
        // Nothing is removed until the user confirms in the dialog.
        CommonDialog.Build(EduCenterCourseDetailActivity.this).setMessage("确认删除该视频?").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(boardLocalPath)) {
                    new File(boardLocalPath).delete();
                    // Clearing each path ensures a later checkFinish counts that stream as not
                    // downloaded. The result of delete() is not checked.
                    boardLocalPath = null;
                }
                if (!TextUtils.isEmpty(cameraLocalPath)) {
                    new File(cameraLocalPath).delete();
                    cameraLocalPath = null;
                }
                // The beans are cleared so a new download starts with no stale percentage, and
                // updateProgress falls back to "0%".
                boardBean = null;
                cameraBean = null;
                showMessage("视频已删除");
                setDownloadState(BreakpointDownloadUtils.DownloadState.DOWNLOAD_NULL);
            }
        }).showconfirm();
    }
}
