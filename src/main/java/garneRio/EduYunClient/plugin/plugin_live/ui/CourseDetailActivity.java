/*
 * Shows one course's detail screen. It reads the course id and source type from the intent,
 * fetches the course over TCP on every resume, fills the title, time, price and buy-button views
 * from the parsed CourseEntity, and switches between three tab fragments under a radio group. The
 * same entity feeds the buy request, the share content and the public getters, so each sees
 * whatever the last successful fetch stored, or a default before that. Orientation toggles from
 * the video view change the requested orientation, and the configuration callback then hides or
 * restores the surrounding layout. Buying builds an order and opens PayActivity; an unpaid order
 * found on load offers to pay for it or cancel it.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseOutlineFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.PublishRecordActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseHomeActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.OrderDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 课程详情
 */

public class CourseDetailActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    private LinearLayout mll_bottom;
    private RadioGroup mCourse_detail_rg;
    private LinearLayout mll_other;
    private FragmentManager mSfm;
    private CourseDesFragment mCourseDesFragment;
    private CourseOutlineFragment mCourseOutlineFragment;
    private CourseTeacherFragment mCourseTeacherFragment;
    /**
     * Course id from the intent; it is -1 when the extra is missing and is sent as is in the
     * detail request and appended to the share link.
     */
    private int course_id;
    private TextView mFavorable_tv;
    private RadioButton mCourse_des_rb;
    private TextView mPrice_tv;
    private TextView mCount_tv;
    private Button mBtn_buy_now;
    private View rl_bottom;
    private TextView mCourse_time_tv;
    private TextView mCourse_title_tv;
    private CommonVideoView mCommon_videoView;
    private TextView mTv_price_original;
    /**
     * Teacher id kept in shared preferences; setData compares it with the first listed teacher's
     * id to hide the buy button on the user's own course.
     */
    private int mTeacher_id;
    /**
     * Last parsed course detail; null until the first successful fetch and replaced on each later
     * one, while tab fragments created earlier keep the object passed in their arguments at
     * creation.
     */
    private CourseEntity entity;
    /**
     * MediaPlayer reported by the video view's play listener; null until it reports one, and it
     * gates the pause in onPause and the release in onDestroy.
     */
    private MediaPlayer mp;
    private TextView mPriceYuan;
    private TextView mPriceScore;

    /**
     * 来源页面类型，决定返回时回到哪个页面
     */
    private int type;
    /**
     * 在分享本页面时需要使用的share工具
     */
    ShareUtil uMmanager;

    /**
     * 应用内切换按钮时，视频不播放
     */
    private boolean onPause = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // The fragment manager is taken before the restore lookup below, so the tags used in
        // selectTab find fragments rebuilt after a restart.
        mSfm = getSupportFragmentManager();
        // After recreation the tab fragments already exist in the manager; reusing them by tag
        // keeps selectTab from adding a second copy of each.
        if (savedInstanceState != null) {
                mCourseDesFragment = (CourseDesFragment) mSfm.findFragmentByTag("CourseDesFragment");
                mCourseOutlineFragment = (CourseOutlineFragment) mSfm.findFragmentByTag("CourseOutlineFragment");
                mCourseTeacherFragment = (CourseTeacherFragment) mSfm.findFragmentByTag("CourseTeacherFragment");
        }
        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        // Views must be bound first; initData only reads intent extras, and the first detail
        // request is made in onResume, not here.
        initView();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设置横屏
            mll_bottom.setVisibility(View.GONE);
            mll_other.setVisibility(View.GONE);
            setTitleVisibility(View.GONE);
            setFillScreen();
            // Window flags are set before the video view resizes, so it fills a screen with no
            // status bar; the portrait branch clears them in the same order.
            mCommon_videoView.setFullScreen();
        } else {
            setTitleVisibility(View.VISIBLE);
            mll_bottom.setVisibility(View.VISIBLE);
            mll_other.setVisibility(View.VISIBLE);
            setNormalScreen();
            mCommon_videoView.setNormalScreen();
        }
    }


    private void setNormalScreen() {
        //设置非全屏
        Window window = this.getWindow();
        // Clearing keep-screen-on here pairs with setFillScreen, so the display may sleep again
        // once playback leaves full screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void setFillScreen() {
        //设置全屏
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void initData() {
        // Both extras default to -1; a type of -1 makes back() simply finish.
        course_id = getIntent().getIntExtra("course_id", -1);
        type = getIntent().getIntExtra("type", -1);
    }

    /**
     * Sends the user's uid and the course id; the loading indicator shown before the request is
     * dismissed on any result, success or not.
     */
    private void getCourseDetail(int course_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("course_id", course_id);
            showLoad();
            mHostInterface.startTcp(this, 25, 29,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            // On failure nothing is drawn, so the views keep what the previous
                            // load set, or their layout defaults on the first load.
                            if (result.isSuccessed()) {
                                entity = CourseEntity.parseJsonObject(result.getContent());
                                if (entity != null) {
                                    // A have_unpaid of 1 opens the dialog, and setData still runs
                                    // right after, so the screen fills behind it. Because this
                                    // runs on every resume, the dialog comes back each time the
                                    // server still reports the unpaid order.
                                    if (entity.have_unpaid == 1) {//判断是否有待支付订单
                                        CommonDialog.Build(CourseDetailActivity.this)
                                                .setMessage("你有一个待支付的订单")
                                                .setCancel(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Cancelling the dialog asks the server to cancel
                                                        // that order rather than only dismissing it.
                                                        cancel(entity.order_number);
                                                    }
                                                }).setConfirm("去支付", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                                // Type 3 with an order number opens payment for an
                                                // existing order; buyCourse instead passes the new
                                                // order entity and its order_type.
                                                intent.putExtra("type", 3);
                                                intent.putExtra("order_number", entity.order_number);
                                                startActivity(intent);
                                            }
                                        }).showconfirm();
                                    }
                                    setData();
                                }
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取消订单
    private void cancel(String number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_number", number);
            mHostInterface.startTcp(this, 25, 55, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result is dropped, and the command check below ignores answers meant
                    // for another request.
                    if (result == null) return;
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 55) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject object = new JSONObject(result.getContent());
                                int res = object.optInt("res");
                                String reason = object.optString("reason");
                                // Any positive res counts as success, e.g. 1 or 2; zero or a
                                // negative value shows the server's reason text. The screen is not
                                // reloaded here.
                                if (res > 0) {
                                    //成功
                                    showMessage("订单取消成功!");
                                } else {
                                    //失败
                                    showMessage(reason);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        //横屏判断
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mCommon_videoView.setTopLayoutVi(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // The source type picks the page to return to, e.g. 4 goes back to PublishRecordActivity
        // through ActivityListUtil; any other value, including -1, just finishes.
        if (type == 3) {
            ActivityListUtil.BackActivity(this, OrderDetailsActivity.class);
        } else if (type == 4) {
            ActivityListUtil.BackActivity(this, PublishRecordActivity.class);
        } else if (type == 5) {
            ActivityListUtil.BackActivity(this, CourseHomeActivity.class);
        } else if (type == 6) {
            ActivityListUtil.BackActivity(this, EduCenterCourseDetailActivity.class);
        } else {
            finish();
        }
    }

    private void initView() {
        mll_other = findViewById(R.id.ll_other);
        mFavorable_tv = findViewById(R.id.favorable_tv);
        mPrice_tv = findViewById(R.id.price_tv);
        mPriceYuan = findViewById(R.id.tv_d);
        mPriceScore = findViewById(R.id.tv_score);
        mBtn_buy_now = findViewById(R.id.btn_buy_now);
        mCount_tv = findViewById(R.id.count_tv);
        mCourse_detail_rg = findViewById(R.id.course_detail_rg);
        mCourse_des_rb = findViewById(R.id.course_des_rb);
        rl_bottom = findViewById(R.id.rl_bottom);
        mCourse_time_tv = findViewById(R.id.course_time_tv);
        mCourse_title_tv = findViewById(R.id.course_title_tv);
        mTv_price_original = findViewById(R.id.tv_price_original);
        mll_bottom = findViewById(R.id.ll_bottom);
        mCommon_videoView = findViewById(R.id.common_videoView);
        mCommon_videoView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mediaPlayer) {
                // Kept so onPause can pause playback and onDestroy can release the player.
                mp = mediaPlayer;
            }
        });
        // Full-screen toggle from the video view: it flips the requested orientation between
        // landscape and portrait, and any other requested orientation leaves it unchanged.
        mCommon_videoView.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                switch (getRequestedOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE://横屏
                        mCommon_videoView.setTopLayoutVi(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT://竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // The video's top bar is shown only in landscape and hidden again on the
                        // way back.
                        mCommon_videoView.setTopLayoutVi(View.VISIBLE);
                        break;
                }
            }
        });
        // Tab switches go through onCheckedChanged below.
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        mBtn_buy_now.setOnClickListener(mUnDoubleClickListener);
    }


    private void setData() {
        if (entity != null) {
            //设置播放的视频
            if (!StringFormatUtil.isStringEmpty(entity.show_video)&&!onPause) {
                // The URL is set only while onPause is false; the flag becomes true in the first
                // onPause and nothing here sets it back, so refreshes on later resumes leave the
                // video view as it is.
                mCommon_videoView.setVisibility(View.VISIBLE);
                mCommon_videoView.setUrl(entity.show_video,1);
                mCommon_videoView.setTitle(entity.name);
            }
            // An over_status other than 0 prefixes the name with the removed-course flag image.
            if (entity.over_status == 0) {//未结束
                //设置课程名称
                if (!StringFormatUtil.isStringEmpty(entity.name))
                    mCourse_title_tv.setText(entity.name);
            } else {//已下架
                // The img source is the drawable's resource id as text; Html.fromHtml hands that
                // string to the getter from Utility.ImageGetter to build the image.
                String value = "<img src=\"" + R.drawable.course_removed_flag + "\" /> ";
                if (!StringFormatUtil.isStringEmpty(entity.name))
                    value = value + entity.name;
                mCourse_title_tv.setText(Html.fromHtml(value, Utility.ImageGetter(this), null));
            }
            String detailTime = MyCourseInfoUtils.getCourseDetailTime(entity.begintime, entity.endtime);
            // With teachers, the first teacher's real name is added to the time, grade and subject
            // line; otherwise the three-field string is used.
            if (!ListUtil.isEmpty(entity.teacher_list)) {//老师列表不为空
                mCourse_time_tv.setText(getResources().getString(R.string.course_time_grade_subject_name, detailTime, entity.grade_name, entity.subject_name, entity.teacher_list.get(0).real_name));
            } else {//老师列表为空的时候
                mCourse_time_tv.setText(getResources().getString(R.string.course_time_grade_subject, detailTime, entity.grade_name, entity.subject_name));
            }
            mCount_tv.setText(getResources().getString(R.string.sale_num_k, entity.salevolume));
            //是否优惠  0是没优惠 1优惠
            if (entity.disstatus == 1) {//有优惠
                // With disstatus 1 the original price appears struck through beside the discount
                // label, e.g. price 100 and disprice 80 show 80 as the main price with 100 crossed
                // out; the main price below always comes from disprice.
                mTv_price_original.setVisibility(View.VISIBLE);
                mFavorable_tv.setVisibility(View.VISIBLE);
                mTv_price_original.setText(MyTextUtil.double2TwoDecimal(entity.price));
                // setFlags replaces all paint flags, so anti-aliasing is listed again next to the
                // strike-through.
                mTv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加上横线
            } else {
                mTv_price_original.setVisibility(View.GONE);
                mFavorable_tv.setVisibility(View.GONE);
            }
            //是否是学分课程
            if (entity.is_score_course!=0) {
                // Any non-zero is_score_course shows the score unit view instead of the currency
                // unit view; only the unit changes, and the number is still disprice.
                mPriceYuan.setVisibility(View.GONE);
                mPriceScore.setVisibility(View.VISIBLE);
            } else {
                mPriceYuan.setVisibility(View.VISIBLE);
                mPriceScore.setVisibility(View.GONE);
            }
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(entity.disprice));
            //如果是他人的课程 显示购买按钮  如果是自己的课程 不显示购买按钮
            if (!ListUtil.isEmpty(entity.teacher_list)) {//老师列表
                if(mTeacher_id == entity.teacher_list.get(0).teacher_id) {
                    mBtn_buy_now.setVisibility(View.GONE);
                } else {
                    mBtn_buy_now.setVisibility(View.VISIBLE);
                }
            } else {
                mBtn_buy_now.setVisibility(View.GONE);
            }
            initState();
        }
    }

    private void initState() {
        // Checking the description button opens the first tab through onCheckedChanged; if it is
        // already checked no change event fires, so later refreshes do not rebuild the tabs.
        mCourse_des_rb.setChecked(true);
        // An is_buy of 0 allows buying; any other value shows the bought label, disables the
        // button and greys it.
        if (entity.is_buy == 0) {
            mBtn_buy_now.setText("立即购买");

            mBtn_buy_now.setEnabled(true);
        } else {
            mBtn_buy_now.setText("已购买  ");
            mBtn_buy_now.setEnabled(false);
            mBtn_buy_now.setBackgroundColor(getResources().getColor(R.color.btn_no_click_color));
        }
        // The bottom bar appears only once a successful load reaches this point.
        rl_bottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_des));
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.share_icon);
        imageView.setDuplicateParentStateEnabled(true);
        setTitleRight(imageView);
    }

    @Override
    public void onClickRight() {
        NetWorkUtilsInterface netWorkInterface = NetWorkUtilsImpl.getNetWorkInterface(this);
        // The share entity is built once, on the first tap, and reused, so the link, title and
        // content reflect the course data at that moment.
        if(uMmanager==null){
            //初始化umeng分享
            uMmanager= ShareUtil.build(this);
            ShareUtil.ShareEntity entity=new ShareUtil.ShareEntity();
            // The link is the share base from the network settings with the course id appended,
            // e.g. course_id 42 adds "42" to the end of the base. The title is the current user's
            // nickname, and the content, naming the first teacher, is set only when details and a
            // teacher exist.
            entity.url=netWorkInterface.getShareClassCourse();
            entity.url = entity.url + course_id;
            entity.title = BaseData.getInstance(this).nick_name;
            if (this.entity!= null && !ListUtil.isEmpty(this.entity.teacher_list)) {
                entity.content = getString(R.string.share_class_course, this.entity.teacher_list.get(0).real_name);
            }
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The ids map to tabs 1 to 3 for description, outline and teacher; any other id does
        // nothing.
        switch (checkedId) {
            case R.id.course_des_rb:
                selectTab(1);
                break;
            case R.id.course_outline_rb:
                selectTab(2);
                break;
            case R.id.course_teacher_rb:
                selectTab(3);
                break;
        }
    }

    /**
     * Each call hides every existing tab, then either adds the chosen one under its tag on first
     * use or shows it again.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = mSfm.beginTransaction();// 开启事务
        hideFragments(transaction);// 先隐藏所有fragment
        switch (index) {
            case 1:
                if (mCourseDesFragment == null) {
                    mCourseDesFragment = new CourseDesFragment();
                    Bundle bundle = new Bundle();
                    // Without loaded details the fragment is created without "course"; it is never
                    // recreated here, so it keeps that bundle.
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    bundle.putString("package_name", getPackageName());
                    mCourseDesFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseDesFragment, "CourseDesFragment");
                } else {
                    transaction.show(mCourseDesFragment);
                }
                break;
            case 2:
                if (mCourseOutlineFragment == null) {
                    mCourseOutlineFragment = new CourseOutlineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    mCourseOutlineFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseOutlineFragment, "CourseOutlineFragment");
                } else {
                    // The outline fragment's onResume is called directly before it is shown again;
                    // the other tabs are just shown.
                    mCourseOutlineFragment.onResume();
                    transaction.show(mCourseOutlineFragment);
                }
                break;
            case 3:
                if (mCourseTeacherFragment == null) {
                    mCourseTeacherFragment = new CourseTeacherFragment();
                    Bundle bundle = new Bundle();
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    bundle.putString("package_name", getPackageName());
                    mCourseTeacherFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseTeacherFragment, "CourseTeacherFragment");
                } else {
                    transaction.show(mCourseTeacherFragment);
                }
                break;
        }
        // A state-loss commit lets this run from a network callback after the activity state was
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mCourseDesFragment != null) {
            transaction.hide(mCourseDesFragment);
        }
        if (mCourseOutlineFragment != null) {
            transaction.hide(mCourseOutlineFragment);
        }
        if (mCourseTeacherFragment != null) {
            transaction.hide(mCourseTeacherFragment);
        }
    }

    /**
     * Returns the last fetched is_buy, or 0 before any detail has loaded.
     */
    public int getCourseBuyState() {
        if (entity != null)
            return entity.is_buy;
        return 0;
    }

    /**
     * Never returns null: a new empty list stands in when the details or the sections are missing.
     */
    public List<CourseSectionEntity> getCourseList() {
        if (entity != null && !ListUtil.isEmpty(entity.course_section_list)) {
            return entity.course_section_list;
        }
        return new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
        // The video view is told the app went to the background; the player is paused only once it
        // has reported a MediaPlayer.
        mCommon_videoView.setHomePlaying(true);
        if (mp != null) {
            mCommon_videoView.videoViewPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Details are fetched on every resume, so the buy state, prices and the unpaid-order check
        // refresh after returning from payment.
        getCourseDetail(course_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) mp.release();
        if (mCommon_videoView != null) mCommon_videoView.setTimerCancel();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is built on each call.
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_buy_now:
                        // Clicks before the first load do nothing, and so do clicks on a course
                        // already bought (is_buy not 0).
                        if (entity == null)
                            return;
                        if (entity.is_buy == 0) {//未购买
                            // A live_status of 1 asks for confirmation before buying; any other
                            // status buys at once.
                            if (entity.live_status == 1) {//直播中
                                CommonDialog.Build(CourseDetailActivity.this)
                                        .setMessage(getResources().getString(R.string.btn_tip1))
                                        .setConfirm("继续购买", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                buyCourse();
                                            }
                                        }).showconfirm();
                            } else {//非直播中
                                buyCourse();
                            }

                        }
                        break;
                }
            }
        };
    }

    private void buyCourse() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(CourseDetailActivity.this).uid);
            // The order carries one course, and the lesson count is the size of its section list.
            jsonObject.put("order_type", 1);
            jsonObject.put("course_name", entity.name);//课程名称
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                jsonObject.put("teacher_id", entity.teacher_list.get(0).teacher_id);//老师id
            }
            jsonObject.put("lessoncount", entity.course_section_list.size());
            // Unit price, order total and dis_total all take one price: price when disstatus is 0,
            // disprice when it is 1. For example, price 100 and disprice 80 with a discount give
            // 80 for all three. Any other disstatus leaves all three out.
            if (entity.disstatus == 0) {//没优惠
                jsonObject.put("unit_price", entity.price);//单价=原价
                jsonObject.put("order_total", entity.price);//实际支付总额
                jsonObject.put("dis_total", entity.price);
            } else if (entity.disstatus == 1) {//有优惠
                jsonObject.put("unit_price", entity.disprice);//单价=优惠价
                jsonObject.put("order_total", entity.disprice);//实际支付总额
                jsonObject.put("dis_total", entity.disprice);
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("course_id", entity.course_id);
            jsonArray.put(data);
            jsonObject.put("course_List", jsonArray);
            // Sent through HostImpl's host interface, not the mHostInterface used by the other
            // requests.
            HostImpl.getHostInterface(this).startTcp(this, 25, 26, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            Log.e("CourseDetailActivity", result.getContent());
                            int res = object.optInt("res");
                            // A res of 1 opens PayActivity with the order entity and its
                            // order_type; 0 shows outErrMsg; -3 shows it and reloads the details
                            // so the removed-course state is drawn; other values are ignored.
                            if (res == 1) {
                                //成功
                                OrderResultEntity resultEntity = new OrderResultEntity(object);
                                showMessage("生成订单成功!");
                                Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                intent.putExtra("IntentData", resultEntity);
                                intent.putExtra("type", resultEntity.order_type);
                                startActivity(intent);
                            } else if (res == 0) {
                                //失败
                                String outerrmsg = object.optString("outErrMsg");
                                showMessage(outerrmsg);
                            } else if (res == -3) {
                                String outerrmsg = object.optString("outErrMsg");
                                showMessage(outerrmsg);
                                //课程已下架
                                getCourseDetail(course_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request shows its content text only when that text is not
                        // empty.
                        if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                            showMessage(result.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
