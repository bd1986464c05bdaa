/*
 * Shows a teacher's profile in one of two modes, chosen by the intent's type extra: 1 for a plain
 * teacher page, and 2 for an OTO course page with a price, a count line and a button that opens
 * YorkActivity. initData reads the intent extras first. The teacher record is then fetched through
 * TeacherDetailEntity.getTeacherDetail, once in onCreate for type 1 and on every onResume for type
 * 2, and handed to setData, which stores it in the entity field that the click handlers and tab
 * fragments later read. A scroll listener fades the top bar in, swaps white icons for grey ones,
 * and pins a floating copy of the tab row once the header scrolls away. Both tab rows drive
 * selectTab, which hides the three lazily created fragments and shows one, while follow, unfollow
 * and order cancel are sent as TCP commands in group 25.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.fragment.SalingFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherCommentFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Listens for checked changes on both tab radio groups; showLoad, dismissLoad, showMessage,
 * mHostInterface and mUnDoubleClickListener are used unqualified and not declared here, so they
 * come from BaseActivity or its ancestors.
 */
public class TeacherDetailAcitivty extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Each fragment stays null until selectTab first opens its tab, or until
     * initSupportFragmentManager finds it by tag after recreation.
     */
    private TeacherDesFragment          mTeacherDesFragment;
    private TeacherCommentFragment      mTeacherCommentFragment;
    private SalingFragment              mSalingFragment;

    /*****视图*****/
    private NotifyingScrollView         mSv_teacher_detail;
    private CircleImageView             mCiv_teacher_head;  //头像显示
    private TextView                    mTeacher_name_tv;
    private RadioGroup                  mCourse_teacher_rg;
    private TextView                    mTv_teacher_age;
    private RelativeLayout              mTopBar_rl;
    private RelativeLayout              mFl_title_left;
    private TextView                    mTitle_middle;
    private TextView                    mPrice_tv;
    private TextView                    mCount_tv;
    private Button                      mBtn_york_now;
    private ImageView                   mIv_back_white;
    private ImageView                   mIv_back_grey;
    private RelativeLayout              mIv_bg_rl;
    private RelativeLayout              mRl_header_name;

    /**
     * Tab row inside the scrolling content; mSus_detail_rg below is a second copy shown under the
     * top bar once the header has scrolled past, and selectTab checks the matching button in both
     * so they agree.
     */
    private RadioGroup                  mCourse_detail_rg;
    private RadioButton                 mCourse_des_rb;
    private RadioButton                 mCourse_comment_rb;
    private RadioButton                 mCourse_saling_rb;

    private RadioGroup                  mSus_detail_rg;
    private RelativeLayout              mSus_rl;
    private RadioButton                 mSus_course_des_rb;
    private RadioButton                 mSus_course_comment_rb;
    private RadioButton                 mSus_course_saling_rb;

    /**
     * Follow toggle area: rl_focus_no holds the not-followed look and mIv_focus_yellow the
     * followed mark, and setData and the follow callbacks swap their visibility.
     */
    private RelativeLayout              rl_focus;
    private RelativeLayout              rl_focus_no; //未关注
    private ImageView                   mIv_focus_gray;   //关注
    private ImageView                   mIv_focus_white;   //关注
    private ImageView                   mIv_focus_yellow;   //关注
    private RelativeLayout              mRl_share;
    private ImageView                   mIv_share;
    private ImageView                   mIv_share_grey;

    /**
     * Bottom bar with price and booking button; only setData reveals it, and only for type 2.
     */
    private RelativeLayout              mRl_bottom;

    /*******FragmentManager*****/
    private FragmentManager             mSfm;

    /*************intent****************/
    private int                         course_teacher_id;//讲师id
    private long                        course_teacher_uid;//讲师uid
    /**
     * Any value other than 1 or 2 (a missing extra gives -1) skips both fetches, so setData never
     * runs and the page keeps its layout defaults.
     */
    private int                         type; //1老师   2oto
    private int                         oto_course_id;
    private String                      course_name;
    /**
     * Set by setData to a new TeacherDetailEntity built from the last fetched record; null until
     * the first fetch succeeds, and read by the click handlers and selectTab.
     */
    private TeacherDetailEntity entity;
    /**
     * Teacher id of the signed-in user, read from shared preferences; when it equals the shown
     * teacher's id, setData does not reveal the follow area or the booking button.
     */
    private int                         myTeacher_id;

    /**
     * Placeholder head image passed to the image loader in setData; it is loaded in onCreate
     * before any fetch can reach setData.
     */
    private Drawable drawable;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        // initData must run first, because the type it reads decides the fetch below and the
        // branches taken later in setData and getTeacherDetail.
        initData();
        // Fragment fields are restored before anything can call selectTab, so a recreated activity
        // reuses the fragments the manager already holds.
        initSupportFragmentManager(savedInstanceState);
        drawable = getResources().getDrawable(R.drawable.care_default_head);
        // Views are bound before getTeacherDetail starts, since its callback writes straight into
        // them through setData.
        initView();
        // Type 2 fetches in onResume instead, which always follows onCreate, so either mode loads
        // once when first shown.
        if (type == 1)
        {
            getTeacherDetail();
        }
    }

    private void initData()
    {
        myTeacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        // Type 1 defaults missing ids to -1 and type 2 defaults them to 0; oto_course_id and
        // course_name are only read for type 2, so for type 1 they stay 0 and null.
        if (type == 1)
        {
            course_teacher_id = intent.getIntExtra("teacher_id", -1);
            course_teacher_uid = intent.getLongExtra("teacher_uid", -1);
        }
        else if (type == 2)
        {
            course_teacher_id = intent.getIntExtra("teacher_id", 0);
            course_teacher_uid = intent.getLongExtra("teacher_uid", 0);
            oto_course_id = intent.getIntExtra("oto_course_id", -1);
            course_name = intent.getStringExtra("course_name");
        }
    }

    /**
     * 初始化FragmentManager
     */
    private void initSupportFragmentManager(Bundle savedInstanceState)
    {
        mSfm = getSupportFragmentManager();
        // After recreation the fragment manager already holds fragments added under these tags;
        // putting them back into the fields keeps selectTab from adding a second instance under
        // the same tag.
        if (savedInstanceState != null)
        {
            mTeacherDesFragment = (TeacherDesFragment) mSfm.findFragmentByTag("TeacherDesFragment");
            mTeacherCommentFragment = (TeacherCommentFragment) mSfm.findFragmentByTag("TeacherCommentFragment");
            mSalingFragment = (SalingFragment) mSfm.findFragmentByTag("SalingFragment");
        }
    }

    /**
     * 设置数据
     * @param entity
     */
    private void setData(TeacherDetailEntity entity)
    {
        // The record is kept as a new TeacherDetailEntity built from the callback's object, not as
        // that object itself.
        this.entity = new TeacherDetailEntity(entity);
        // is_atten values other than 0 or 1 leave both follow icons as they were.
        if (this.entity.is_atten == 1)
        {
            mIv_focus_yellow.setVisibility(View.VISIBLE);
            rl_focus_no.setVisibility(View.GONE);
        }
        else if (this.entity.is_atten == 0)
        {
            rl_focus_no.setVisibility(View.VISIBLE);
            mIv_focus_yellow.setVisibility(View.GONE);
        }

        /******设置讲师头像**********/

        FileCacheForImage.DisplayImage(this.entity.img_thumbnail, mCiv_teacher_head,
                new FileCacheForImage.Options(drawable));
        mTeacher_name_tv.setText(this.entity.real_name);
        mTitle_middle.setText(this.entity.real_name);
        // teaching_age is formatted into the teaching_age string resource, and the label, which
        // may start hidden, is then made visible.
        mTv_teacher_age.setText(getResources().getString(R.string.teaching_age, this.entity.teaching_age));
        mTv_teacher_age.setVisibility(View.VISIBLE);
        // Opens the details tab whenever data arrives. selectTab builds a fragment only once, so a
        // later setData (the type 2 refetch on resume) shows the existing details fragment, whose
        // arguments still hold the entity from its creation.
        selectTab(2);

        // Type 2 fills the price with two decimals and the time_span line and shows the bottom
        // bar. The booking button and follow area appear only for someone else's page:
        // myTeacher_id 5 and teacher_id 9 show them all, while 9 and 9 show only the bar.
        if (type == 2)
        {
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(this.entity.OTO_price));
            mCount_tv.setText(getResources().getString(R.string.oto_t_d, this.entity.time_span));
            if (myTeacher_id != this.entity.teacher_id)
            {
                mRl_bottom.setVisibility(View.VISIBLE);
                mBtn_york_now.setVisibility(View.VISIBLE);
                rl_focus.setVisibility(View.VISIBLE);
            }
            else
            {
                mRl_bottom.setVisibility(View.VISIBLE);
            }
        }
        // Self check for both types; for type 2 it repeats the rl_focus step just above.
        if (myTeacher_id != this.entity.teacher_id)
        {
            rl_focus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化视图
     */
    private void initView()
    {
        mSv_teacher_detail = (NotifyingScrollView) findViewById(R.id.sv_teacher_detail);
        mCiv_teacher_head = (CircleImageView) findViewById(R.id.civ_teacher_head);
        mTeacher_name_tv = (TextView) findViewById(R.id.teacher_name_tv);
        mCourse_teacher_rg = (RadioGroup) findViewById(R.id.course_teacher_rg);
        mTv_teacher_age = (TextView) findViewById(R.id.tv_teacher_age);
        mTopBar_rl = (RelativeLayout) findViewById(R.id.topBar_rl);
        mFl_title_left = (RelativeLayout) findViewById(R.id.fl_title_left);
        mTitle_middle = (TextView) findViewById(R.id.title_middle);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mCount_tv = (TextView) findViewById(R.id.count_tv);
        mBtn_york_now = (Button) findViewById(R.id.btn_york_now);
        mIv_back_white = (ImageView) findViewById(R.id.back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.back_grey);
        mIv_bg_rl = (RelativeLayout) findViewById(R.id.iv_bg_rl);
        mRl_header_name = (RelativeLayout) findViewById(R.id.rl_header_name);

        mCourse_detail_rg = (RadioGroup) findViewById(R.id.course_detail_rg);
        mCourse_des_rb = (RadioButton) findViewById(R.id.teacher_des_rb);
        mCourse_comment_rb = (RadioButton) findViewById(R.id.course_comment_rb);
        mCourse_saling_rb = (RadioButton) findViewById(R.id.course_saling_rb);

        mSus_detail_rg = (RadioGroup) findViewById(R.id.sus_detail_rg);
        mSus_rl = (RelativeLayout) findViewById(R.id.sus_rl);
        mSus_course_des_rb = (RadioButton) findViewById(R.id.sus_course_des_rb);
        mSus_course_comment_rb = (RadioButton) findViewById(R.id.sus_course_comment_rb);
        mSus_course_saling_rb = (RadioButton) findViewById(R.id.sus_course_saling_rb);

        rl_focus = (RelativeLayout) findViewById(R.id.rl_focus);
        mIv_focus_gray = (ImageView) findViewById(R.id.iv_focus_gray);
        mIv_focus_white = (ImageView) findViewById(R.id.iv_focus_white);
        mIv_focus_yellow = (ImageView) findViewById(R.id.iv_focus_yellow);
        rl_focus_no = (RelativeLayout) findViewById(R.id.rl_focus_no);
        mRl_share = (RelativeLayout) findViewById(R.id.rl_share);
        mIv_share = (ImageView) findViewById(R.id.iv_share);
        mIv_share_grey = (ImageView) findViewById(R.id.iv_share_grey);
        mRl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // A ColorDrawable is installed as the bar background so viewSetAlpha and the scroll
        // listener can change its alpha through getBackground().
        mTopBar_rl.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

        // Starts in the state for scroll position 0: a transparent bar with only the white icons
        // visible.
        viewSetAlpha();

        mSv_teacher_detail.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt)
            {
                // The listener can fire before fields are bound, so a missing bar simply ends the
                // call.
                if (mTopBar_rl == null)
                {
                    return;
                }
                // Negative offsets, as from overscroll, are skipped, so the alpha below is never
                // computed from a negative t.
                if (t < 0)
                {
                    return;
                }
                // diff is how far the content scrolls before the name header is hidden under the
                // bar; bg_diff is the same distance for the background block.
                int diff = mRl_header_name.getHeight() - mTopBar_rl.getHeight();
                int bg_diff = mIv_bg_rl.getHeight() - mTopBar_rl.getHeight();
                // Example: a 300 px header and a 100 px bar give diff 200; t = 50 yields (50 /
                // 200) * 255 = 63, so the bar background is 63/255 opaque, the white icons get
                // view alpha (255 - 63) / 255 ≈ 0.75 and the grey ones ≈ 0.25.
                int alpha = (int) ((Float.valueOf(t) / Float.valueOf(diff)) * 255);
                // Only offsets up to diff change the fade; past it the title is shown and the
                // alpha values stay as last set.
                if (t <= diff)
                {
                    mTopBar_rl.getBackground().setAlpha(alpha);
                    mIv_back_white.setAlpha((255.0F - alpha) / 255.0F);
                    mIv_back_grey.setAlpha(alpha / 255.0F);
                    mIv_share.setAlpha((255.0F - alpha) / 255.0F);
                    mIv_share_grey.setAlpha(alpha / 255.0F);
                    mIv_focus_white.setAlpha((255.0F - alpha) / 255.0F);
                    mIv_focus_gray.setAlpha(alpha / 255.0F);
                    mTitle_middle.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mTitle_middle.setVisibility(View.VISIBLE);
                }

                // Once the background block is under the bar, the floating tab copy replaces the
                // inline one; INVISIBLE keeps the inline row's space, so the scroll content's
                // height does not jump.
                if (t >= bg_diff)
                {
                    mSus_rl.setVisibility(View.VISIBLE);
                    mCourse_detail_rg.setVisibility(View.INVISIBLE);
                    // Past bg_diff the bar background color is set to white again from the color
                    // resource.
                    mTopBar_rl.setBackgroundColor(getResources().getColor(R.color.white));
                }
                else
                {
                    mSus_rl.setVisibility(View.GONE);
                    mCourse_detail_rg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both groups share one listener, and onCheckedChanged maps their buttons to the same tab
        // numbers.
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        mSus_detail_rg.setOnCheckedChangeListener(this);
        // All four clickable areas share the one no-double-click listener from the base class,
        // which dispatches on view id.
        mBtn_york_now.setOnClickListener(mUnDoubleClickListener);
        mRl_share.setOnClickListener(mUnDoubleClickListener);
        rl_focus.setOnClickListener(mUnDoubleClickListener);
        mFl_title_left.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Type 2 refetches on every resume, so the unpaid-order check and price data run again
        // each time the screen returns, for example from PayActivity.
        if (type == 2)
        {
            getTeacherDetail();
        }
    }

    /**
     * 获取讲师信息
     */
    private void getTeacherDetail()
    {
        // The sale tab exists only for type 1; type 2 hides both copies of its button.
        if (type == 1)
        {
            this.mCourse_saling_rb.setVisibility(View.VISIBLE);
            this.mSus_course_saling_rb.setVisibility(View.VISIBLE);
            showLoad();
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid,
                    course_teacher_id, 0, 0, new OnResultListener<TeacherDetailEntity>()
                    {
                        @Override
                        public void onResult(TeacherDetailEntity entity, String message)
                        {
                            // The loading indicator closes whether or not the fetch worked; a null
                            // entity means failure, and message is shown instead.
                            dismissLoad();
                            if (entity != null)
                            {
                                setData(entity);
                            }
                            else
                            {
                                showMessage(message);
                            }
                        }
                    });
        }
        else if (type == 2)
        {
            mCourse_saling_rb.setVisibility(View.GONE);
            mSus_course_saling_rb.setVisibility(View.GONE);
            showLoad();
            // Same request as type 1, but oto_course_id replaces the first 0 after the teacher id.
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid,
                    course_teacher_id, oto_course_id, 0, new OnResultListener<TeacherDetailEntity>()
                    {
                        @Override
                        public void onResult(final TeacherDetailEntity object, String message)
                        {
                            dismissLoad();
                            if (object != null)
                            {
                                // have_unpaid equal to 1 builds a dialog over the page;
                                // setData(object) still runs below, so the details load behind it.
                                if (object.have_unpaid == 1)
                                {
                                    CommonDialog.Build(TeacherDetailAcitivty.this)
                                            .setMessage("你有一个待支付的订单")
                                            .setCancel(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Cancel sends the order number from this response
                                                    // to the cancel command.
                                                    cancel(object.order_number);
                                                }
                                            }).setConfirm("去支付", new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Opens payment with type 3 and the order number read
                                            // from the entity field, which setData(object) has
                                            // already assigned by the time this dialog button can
                                            // be tapped.
                                            Intent intent = new Intent(TeacherDetailAcitivty.this, PayActivity.class);
                                            intent.putExtra("type", 3);
                                            intent.putExtra("order_number", entity.order_number);
                                            startActivity(intent);
                                        }
                                    }).showconfirm();
                                }
                                setData(object);
                            }
                            else
                            {
                                showMessage(message);
                            }
                        }
                    });
        }
    }

    /**
     * view设置透明
     */
    private void viewSetAlpha()
    {
        // On the ImageViews the int setAlpha sets image alpha on a 0–255 scale and the float
        // setAlpha sets view alpha on 0–1; afterwards the scroll listener changes only the float
        // values.
        mTopBar_rl.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_share.setAlpha(255);
        mIv_focus_white.setAlpha(255);
        mIv_focus_gray.setAlpha(0.0F);
        mIv_back_grey.setAlpha(0.0F);
        mIv_share_grey.setAlpha(0.0F);
    }

    /**
     * 取消订单
     */
    private void cancel(String order_number)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("uid", BaseData.getInstance(this).uid);
            obj.put("order_number", order_number);
            // Command 25/55 carries the user's uid and the order number; the reply is matched on
            // the same pair, so results for other commands are dropped.
            mHostInterface.startTcp(this, 25, 55, obj.toString(), new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    // A null result ends the callback with no message.
                    if (result == null)
                    {
                        return;
                    }
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 55)
                    {
                        if (result.isSuccessed())
                        {
                            try
                            {
                                JSONObject data = new JSONObject(result.getContent());
                                int res = data.optInt("res");
                                String reason = data.optString("reason");
                                // A res above 0 counts as success; otherwise the server's reason
                                // text is shown, and an unsuccessful result shows nothing at all.
                                if (res > 0)
                                {
                                    showMessage("订单取消成功!");
                                }
                                else
                                {
                                    showMessage(reason);
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener()
    {
        // Returns a fresh listener that dispatches on view id for the back area, booking button,
        // share area and follow area.
        return new UnDoubleClickListenerEx()
        {
            @Override
            public void onUnDoubleClick(View v)
            {
                Intent i=null;
                switch (v.getId())
                {
                    case R.id.fl_title_left:
                        finish();
                        break;
                    case R.id.btn_york_now:
                        // Reads entity unguarded; setData is the only code here that makes this
                        // button visible, and it assigns entity first.
                        i=new Intent(TeacherDetailAcitivty.this, YorkActivity.class);
                        YorkIntent intent = new YorkIntent();
                        // A course name from the intent wins; when it is empty, the fetched
                        // OTO_name is used.
                        if(!StringFormatUtil.isStringEmpty(course_name)){
                            intent.course_name =course_name ;
                        }else{
                            intent.course_name =entity.OTO_name;
                        }

                        // oto_course_id is 0 for type 1, since initData reads it only for type 2.
                        intent.course_id = oto_course_id;
                        intent.teacher_id = entity.teacher_id;
                        i.putExtra("IntentData",intent);
                        startActivity(i);
                        break;
                    case R.id.rl_share:
                        NetWorkUtilsInterface netWorkInterface =
                                NetWorkUtilsImpl.getNetWorkInterface(TeacherDetailAcitivty.this);
                        ShareUtil.ShareEntity shareEntity;
                        if (type == 1)
                        {
                            // The share manager is built once, on the first tap, and later taps
                            // reopen it with that first share entity, so content stays unset if
                            // the first tap came before the data arrived.
                            if (uMmanager == null)
                            {
                                uMmanager = ShareUtil.build(TeacherDetailAcitivty.this);
                                shareEntity = new ShareUtil.ShareEntity();
                                shareEntity.url = netWorkInterface.getShareTeacherPage();
                                // The teacher id is appended straight onto the page URL: with id
                                // 12 and uid 3456 the result is the base page followed by
                                // 12&uid=3456.
                                shareEntity.url = shareEntity.url + course_teacher_id;
                                shareEntity.url = shareEntity.url + "&uid=" + course_teacher_uid;
                                if(entity!=null) {
                                    shareEntity.content=getString(R.string.share_teacher,entity.real_name);
                                }
                                // The share title is the signed-in user's nick name, not the
                                // teacher's name.
                                shareEntity.title=BaseData.getInstance(TeacherDetailAcitivty.this).nick_name;
                                uMmanager.setShare(shareEntity);
                            }
                            uMmanager.openShare();
                        }
                        else if (type == 2)
                        {
                            if (uMmanager == null)
                            {
                                uMmanager = ShareUtil.build(TeacherDetailAcitivty.this);
                                shareEntity = new ShareUtil.ShareEntity();
                                shareEntity.url = netWorkInterface.getShareOto();
                                shareEntity.url = shareEntity.url + course_teacher_id;
                                shareEntity.url = shareEntity.url + "&uid=" + course_teacher_uid;
                                // Type 2 adds the course id as well, giving, for course 7, the
                                // share page followed by 12&uid=3456&OTO_cource_id=7.
                                shareEntity.url = shareEntity.url + "&OTO_cource_id=" + oto_course_id;

                                shareEntity.title=BaseData.getInstance(TeacherDetailAcitivty.this).nick_name;
                                if(entity!=null) {
                                    shareEntity.content=getString(R.string.share_oto,entity.real_name);
                                }
                                uMmanager.setShare(shareEntity);
                            }
                            uMmanager.openShare();
                        }
                        break;
                    case R.id.rl_focus:
                        // Toggles on the stored is_atten; the callbacks change it only when res is
                        // 1, so a failed request keeps the current state for the next tap.
                        if (entity.is_atten == 1)
                        {
                            cancelAttentionTeacher(entity.teacher_id);
                        }
                        else
                        {
                            attentionTeacher(entity.teacher_id);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 关注讲师
     *
     */
    private void attentionTeacher(long teacher_id)
    {
        // Sends a follow request for teacher_id with the user's uid and switches the follow icons
        // when the server answers res 1.
        JSONObject object = new JSONObject();
        try
        {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("teacher_id", teacher_id);
            // Command 25/9 goes through the base class's mHostInterface; cancelAttentionTeacher
            // sends 25/10 through HostImpl.getHostInterface instead.
            mHostInterface.startTcp(25, 9, object.toString(), new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    if (result == null)
                    {
                        return;
                    }
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 9)
                    {
                        if (result.isSuccessed())
                        {
                            try
                            {
                                // This local object shadows the request object above and holds the
                                // parsed reply.
                                JSONObject object = new JSONObject(result.getContent());
                                final int res = object.optInt("res");
                                if (res == 1)//关注成功
                                {
                                    // The icon change and the is_atten update are posted with
                                    // runOnUiThread, so the views change on the main thread
                                    // whichever thread delivers the result.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mIv_focus_yellow.setVisibility(View.VISIBLE);
                                            rl_focus_no.setVisibility(View.GONE);
                                            entity.is_atten = 1;
                                        }
                                    });
                                }
                                else
                                {
                                    // Any res other than 1 shows the reply's reason text, which is
                                    // empty if the key is absent.
                                    final String reason = object.optString("reason");
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showMessage(reason);
                                        }
                                    });
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else if (!StringFormatUtil.isStringEmpty(result.getContent()))
                        {
                            // A failed result shows its raw content as the message, called
                            // directly without runOnUiThread; empty content shows nothing.
                            showMessage(result.getContent());//关注失败
                        }
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 取消关注
     *
     */
    private void cancelAttentionTeacher(long teacher_id)
    {
        // Sends an unfollow request for teacher_id and restores the not-followed look when the
        // server answers res 1.
        JSONObject object = new JSONObject();
        try
        {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("teacher_id", teacher_id);
            HostImpl.getHostInterface(this).startTcp(25, 10, object.toString(), new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    if (result == null)
                    {
                        return;
                    }
                    // The reply must match 25/10, so a late follow reply (25/9) is ignored here.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 10)
                    {
                        if (result.isSuccessed())
                        {
                            try
                            {
                                JSONObject object = new JSONObject(result.getContent());
                                final int res = object.optInt("res");
                                if (res == 1)//取消关注成功
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // is_atten is reset together with the icons, so the
                                            // next tap on the follow area takes the follow path
                                            // again.
                                            entity.is_atten = 0;
                                            mIv_focus_yellow.setVisibility(View.GONE);
                                            rl_focus_no.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                else
                                {
                                    // Any res other than 1 shows the reply's reason text, with no
                                    // change to icons or is_atten.
                                    final String reason = object.optString("reason");
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showMessage(reason);
                                        }
                                    });
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else if (!StringFormatUtil.isStringEmpty(result.getContent()))
                        {
                            showMessage(result.getContent());//取消关注失败
                        }
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
    {
        // Each tab has an inline and a floating button, and both ids map to the same number:
        // details 2, comments 1, sale 3.
        switch (checkedId)
        {
            case R.id.sus_course_des_rb:
                selectTab(2);
                break;
            case R.id.teacher_des_rb:
                selectTab(2);
                break;
            case R.id.sus_course_comment_rb:
                selectTab(1);
                break;
            case R.id.course_comment_rb:
                selectTab(1);
                break;
            case R.id.sus_course_saling_rb:
                selectTab(3);
                break;
            case R.id.course_saling_rb:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * 选择标签
     * @param i
     */
    private void selectTab(int i)
    {
        // Tab numbers are 1 for comments, 2 for details and 3 for sale; any other number only
        // hides every fragment and commits.
        FragmentTransaction fragmentTransaction = mSfm.beginTransaction();
        //隐藏所有的fragment
        hideFragments(fragmentTransaction);
        switch (i)
        {
            case 1://评论
                // Both copies are checked so the inline and floating rows agree. Because this
                // activity listens to both groups, a change in checked state calls
                // onCheckedChanged, which asks for the same tab again, and that nested call finds
                // the buttons already checked.
                mCourse_comment_rb.setChecked(true);
                mSus_course_comment_rb.setChecked(true);
                // The selected tab's two buttons get contact_text_color and the other four get the
                // dark text color; the other cases repeat this pattern.
                mCourse_comment_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                mSus_course_comment_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                mCourse_des_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_des_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mCourse_saling_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_saling_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                // First visit builds the fragment with the package name, type and, when loaded,
                // the teacher entity as arguments; later visits only show it, so its arguments
                // keep the entity as it was at creation.
                if (mTeacherCommentFragment == null)
                {
                    mTeacherCommentFragment = new TeacherCommentFragment();
                    Bundle mCourseComment_fragmentDataBundle = new Bundle();
                    mCourseComment_fragmentDataBundle.putString("package_name", getPackageName());
                    mCourseComment_fragmentDataBundle.putInt("type", type);
                    //传递讲师信息给评论fragment
                    if (entity != null)
                    {
                        mCourseComment_fragmentDataBundle.putSerializable("teacher", this.entity);
                    }
                    mTeacherCommentFragment.setArguments(mCourseComment_fragmentDataBundle);
                    // The tag must match the lookup in initSupportFragmentManager, or a recreated
                    // activity would add a second comments fragment.
                    fragmentTransaction.add(R.id.teacher_fl, mTeacherCommentFragment, "TeacherCommentFragment");
                }
                else
                {
                    fragmentTransaction.show(mTeacherCommentFragment);
                }
                break;
            case 2://详情
                mCourse_des_rb.setChecked(true);
                mSus_course_des_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_comment_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mCourse_des_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                mSus_course_des_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                mCourse_saling_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_saling_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                if (mTeacherDesFragment == null)
                {
                    mTeacherDesFragment = new TeacherDesFragment();
                    Bundle mCourseDetail_teacherDataBundle = new Bundle();
                    mCourseDetail_teacherDataBundle.putString("package_name", getPackageName());
                    mCourseDetail_teacherDataBundle.putInt("type", type);
                    if (entity != null)
                    {
                        mCourseDetail_teacherDataBundle.putSerializable("teacher", this.entity);
                    }
                    mTeacherDesFragment.setArguments(mCourseDetail_teacherDataBundle);
                    mTeacherDesFragment.setActivity(this);
                    // Added under the tag that initSupportFragmentManager searches for, just like
                    // the other two tabs.
                    fragmentTransaction.add(R.id.teacher_fl, mTeacherDesFragment, "TeacherDesFragment");
                }
                else
                {
                    fragmentTransaction.show(mTeacherDesFragment);
                }
                break;
            case 3:
                mCourse_saling_rb.setChecked(true);
                mSus_course_saling_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_comment_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mCourse_des_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mSus_course_des_rb.setTextColor(getResources().getColor(R.color.color_black_333333));
                mCourse_saling_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                mSus_course_saling_rb.setTextColor(getResources().getColor(R.color.contact_text_color));
                if (mSalingFragment == null)
                {
                    mSalingFragment = new SalingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    // Unlike the other two fragments, the sale fragment gets no type argument,
                    // only the package name and the entity.
                    if (entity != null)
                    {
                        bundle.putSerializable("teacher", entity);
                    }
                    mSalingFragment.setArguments(bundle);
                    mSalingFragment.setActivity(this);
                    fragmentTransaction.add(R.id.teacher_fl, mSalingFragment, "SalingFragment");
                }
                else
                {
                    fragmentTransaction.show(mSalingFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets this run from network callbacks even after the activity
        // state has been saved, with the known cost that such a change may be lost if the activity
        // is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏fragment
     *
     * @param fragmentTransaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction)
    {
        // Null checks are needed because each fragment is created only when its tab is first
        // opened.
        if (mTeacherDesFragment != null)
        {
            fragmentTransaction.hide(mTeacherDesFragment);
        }
        if (mTeacherCommentFragment != null)
        {
            fragmentTransaction.hide(mTeacherCommentFragment);
        }
        if (mSalingFragment != null)
        {
            fragmentTransaction.hide(mSalingFragment);
        }
    }
    /**
     * Share manager built lazily by the share click and reused for every later share on this
     * screen.
     */
    ShareUtil uMmanager;
}
