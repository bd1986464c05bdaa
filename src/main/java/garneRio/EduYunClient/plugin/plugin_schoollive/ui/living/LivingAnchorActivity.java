/*
 * Runs the broadcaster side of a school live room: a camera preview, creating or resuming the room
 * on the server, a countdown and then an RTMP push, with an overlay for audience, chat, gifts,
 * likes and a running clock. With a live_id extra it resumes that room as soon as permissions
 * allow; without one, the begin layout collects a title and cover, and the start button creates
 * the room. Each path ends with a StartLivingEntity that feeds the member list, the IM room join
 * and the countdown, and MesHandler's countdown then calls startAV to push and start two Timer
 * tasks. Streaming SDK status arrives in handleMessage and IM events in the two IM callbacks,
 * while ending the room on the server goes through closeLiving.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.render.NeteaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveMoreDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.StartLivingEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.RecordFairView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.view.RoundFrameLayout;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Activity implementing the streaming SDK's message handler, user-click, mute, kick and IM
 * listeners, so the SDK, adapters, dialogs and XMPP utility all call back into this one object.
 */
public class LivingAnchorActivity extends BaseActivity implements lsMessageHandler, onClickUserListener, SchoolLiveNetUtils.onSetMuteListener, LiveUserDialog.onLiveUserKickListener, onIMReceiveMessageListener {
    //点赞数达到该值后以万为单位显示
    private static final int MAX_PRAISE = 100000;
    private static final int PRAISE_FORMAT = 10000; //以万为单位显示点赞数时的除数
    /**
     * Period in milliseconds of UploadPraiseTask: first run 30 s after startAV, then every 30 s.
     */
    private static final int PRAISE_TIME = 30 * 1000;
    /**
     * Request code for the ACTION_PICK gallery intent, matched in onActivityResult to start the
     * cover upload.
     */
    public static final short REQUEST_CODE_COVER_PICK = 21667;  //选择直播间封面
    private NeteaseView mNeteaseView;
    private lsMediaCapture mLSMediaCapture = null;
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * cover_str is null until set, "" when initData shows a preset cover, or the uploaded URL
     * after UploadHead succeeds, and is passed as the cover to start_living. s_myuid is the
     * account uid as text, compared with IM sender names.
     */
    private String cover_str, s_myuid;
    private RelativeLayout mLayout_begin_living, rl_all, mIv_praise, mLayout_living_anchor, mLayout_count_down,
            mRl_menu;
    private LiveEmojiDialog emojiDialog;
    boolean frontCamera = true;
    boolean uploadLog = false;
    lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
    boolean isScale_16x9 = true;
    boolean useFilter = true;
    /**
     * True from startAV, or the SDK's id 24, until an SDK error or id 25 clears it; showClose,
     * beauty's dismiss handler, closeLiving and onResume branch on it.
     */
    private boolean m_liveStreamingOn = false;
    /**
     * Set by showNetDialog and cleared by startAV; while true, showClose finishes instead of
     * restarting the push.
     */
    private boolean mNet_Error = false;
    private boolean bPermission = false;
    private List<String> permissions;
    private final int WRITE_PERMISSION_REQ_CODE = 100;
    private ImageView mIv_cover;
    private EditText mEt_title;
    private CircleImageView mAnchor_header;
    private TextView tv_live_time, tv_live_number, mTv_room_id, tv_praise,
            mTv_integration, mCountDownText;
    private RecyclerView mRcv_audience, mRcv_message;
    private AudienceAdapter mAudienceAdapter;
    /**
     * live_id follows the server's room id once a start call returns, while intentLiveid keeps the
     * intent value, so intentLiveid != 0 still marks the resume entry for permissions and sharing.
     */
    private int live_id = 0, intentLiveid = 0;
    private float downX;
    private RecordFairView recordFairView;
    private LiveMoreDialog mLiveMoreDialog;
    private String mConvention;

    /**
     * Live-clock fields: seeded from entity.seconds in setData, advanced once a second by
     * LivingTimeTask and rendered by StringFormatUtil.getLiveTime.
     */
    private int mHour = 0, mMinute = 0, mSecond = 0;
    private StartLivingEntity mStartLivingEntity;
    private CreateVideoNameEntity mCreateEntity;
    /**
     * Backing list of AudienceAdapter; the same instance is mutated in place by getMemberList,
     * kick and IM join/leave events, so every change must be followed by an adapter notify.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();
    private final List<LivingMsgBean> msgEntities = new ArrayList<>();
    private XmppIMUtils imUtils;
    private LivingMsgAdapter mRecAdapter;
    private GifImageView gif_view;
    private LivingGiftShowView ll_gift_content;
    /**
     * Whether the overlay menu has been swiped off to the right; when true, new chat messages
     * don't auto-scroll.
     */
    private boolean isRight = false;
    private LiveUserDialog mUserPanl;

    private static final int TIMER_MSG = 1;
    private MesHandler mHandler;
    /**
     * -1 means no countdown is running; startCountDown sets 3 and MesHandler counts it down.
     */
    private int mLeftSecond = -1; //倒计时剩余秒数

    private int mScreenWidth;
    private FlowLikeView mFlv_view;
    private int mScore; //积分
    /**
     * Incremented on the UI thread by each tap and reduced by the count the server confirms in
     * UploadPraiseTask's response, so taps made during a pending request stay queued.
     */
    private int praiseCount; //待上传的点赞数
    private ScaleAnimation praise_anim;
    public Timer timer;

    /**
     * Sets up the window and views, checks permissions, then either resumes an existing room
     * (live_id extra) or shows the begin layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_anchor);
        initWindow();
        live_id = getIntent().getIntExtra("live_id", 0);
        intentLiveid = live_id;
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);
        // Views must exist before checkPer, because initLiveParam starts the preview on
        // mNeteaseView found here.
        initView();
        checkPer();
        // Created before the start_living request below, whose callback calls startCountDown and
        // so needs mHandler.
        mHandler = new MesHandler();
        //如果有直播间id则是直接到直播间，
        if (live_id != 0) {
            // Without permissions the capture was never created, so the resume stops here;
            // onRequestPermissionsResult recreates the activity once everything is granted.
            if (!bPermission) {
                showMessage("未开启手机相应权限!");
                return;
            }
            mConvention = getIntent().getStringExtra("convention");
            // Resuming passes the room id with empty title, cover and name; on success the
            // countdown, member list, IM join and overlay data all start from the returned entity.
            StartLivingEntity.start_living(this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                @Override
                public void onRequest(StartLivingEntity entity, String message) {
                    if (entity != null) {
                        live_id = entity.live_id;
                        mStartLivingEntity = entity;
                        startCountDown();
                        getMemberList();
                        JoinIM();
                        setData(entity);
                    } else {
                        showMessage(message);
                    }
                }
            });
        } else {
            initData();
        }
        // Registered for the whole activity lifetime and removed in onDestroy.
        SchoolLiveNetUtils.addOnSetMuteListener(this);
    }

    /**
     * Starts the camera preview at once if every permission is held; otherwise asks for the
     * missing ones, and onRequestPermissionsResult continues from there.
     */
    private void checkPer() {
        bPermission = checkPublishPermission();
        if (bPermission) {
            initLiveParam();
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), WRITE_PERMISSION_REQ_CODE);
        }
    }

    /**
     * Keeps the screen on while live and, from KitKat up, makes the status and navigation bars
     * translucent over the video.
     */
    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
        }
    }

    /**
     * Fills the live overlay from a server entity (avatar, score, room id, like count, elapsed
     * time) and swaps the begin layout for the live layout.
     */
    private void setData(StartLivingEntity entity) {
        FileCacheForImage.DisplayImage(entity.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        //直播间数据填值
        //积分数据
        mTv_integration.setText(getResources().getString(R.string.integration, entity.score));
        //直播间ID
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, entity.anchor_room_id));
        //点赞
        if (entity.amazing_count >= 100000) {
            // From 100000 likes the count is shown in units of ten thousand: 123456 gives 12.3456
            // before double2TwoDecimal formats it; below that the raw integer is shown.
            tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(entity.amazing_count / (double) PRAISE_FORMAT)));
        } else {
            tv_praise.setText(getResources().getString(R.string.integer_str, entity.amazing_count));
        }

        // Splits the server's elapsed seconds into clock fields, so a resumed or retried room
        // continues its clock instead of starting at zero.
        mHour = StringFormatUtil.getHour(entity.seconds);
        mMinute = StringFormatUtil.getMinuteNoHour(entity.seconds);
        mSecond = StringFormatUtil.getSecond(entity.seconds);
        tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
        mLayout_living_anchor.setVisibility(View.VISIBLE);
        mLayout_begin_living.setVisibility(View.GONE);
    }

    /**
     * Needs mStartLivingEntity set, since initMsgRec reads live_message from it; the message
     * adapter is built before entering the room so messages arriving through this activity's IM
     * listener are notified to it.
     */
    private void JoinIM() {
        initMsgRec();
        enterRoom();
        //预下载大图
        if (mStartLivingEntity != null) {
            // Caches the room cover file ahead of time; shareLive later reads it with getBitmap
            // for resumed rooms.
            FileCacheUtil.DownloadFile(LivingAnchorActivity.this, mStartLivingEntity.cover);
        }
    }

    /**
     * Creation path: reads the CreateVideoNameEntity extra, shows its preset cover if it has one,
     * and shows the begin layout.
     */
    private void initData() {
        mCreateEntity = (CreateVideoNameEntity) getIntent().getSerializableExtra("CreateVideoNameEntity");
        if (mCreateEntity != null) {
            //校园直播封面
            if (!TextUtils.isEmpty(mCreateEntity.cover)) {
                // A preset cover means nothing needs uploading, so the cover string sent to
                // start_living is empty unless the user picks a new image.
                cover_str = "";
                FileCacheForImage.DisplayImage(mCreateEntity.cover, mIv_cover, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.shape_grey_dd)));
            }
        }
        mLayout_begin_living.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the IM room for this live with this activity as the message listener; needs
     * mStartLivingEntity for room_id.
     */
    private void enterRoom() {
        imUtils.enterRoom(live_id, mStartLivingEntity.room_id, this, false);
    }

    /**
     * Builds the streaming SDK with this activity as its message handler, sets the push to
     * audio+video over RTMP with QoS, and starts the local preview; the push URL is only supplied
     * later in startAV.
     */
    private void initLiveParam() {
        lsMediaCapture.LsMediaCapturePara lsMediaCapturePara = new lsMediaCapture.LsMediaCapturePara();
        lsMediaCapturePara.setContext(this);
        lsMediaCapturePara.setMessageHandler(this);
        lsMediaCapturePara.setLogLevel(lsLogUtil.LogLevel.INFO);
        lsMediaCapturePara.setUploadLog(uploadLog);

        mLSMediaCapture = new lsMediaCapture(lsMediaCapturePara);

        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AV);
        mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);
        mLiveStreamingPara.setQosOn(true);
        // Preview uses the current camera, filter, quality and 16:9 settings, all defaults from
        // the fields above.
        mLSMediaCapture.startVideoPreview(mNeteaseView, frontCamera, useFilter, videoQuality, isScale_16x9);
    }

    private void initView() {
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNeteaseView = (NeteaseView) findViewById(R.id.video_view);
        mLayout_begin_living = (RelativeLayout) findViewById(R.id.layout_begin_living);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        RoundFrameLayout item_head_layout = (RoundFrameLayout) findViewById(R.id.item_head_layout);
        mIv_cover = (ImageView) findViewById(R.id.iv_cover);
        item_head_layout.setRoundRadius(getResources().getDimension(R.dimen.common_dp_5));
        mEt_title = (EditText) findViewById(R.id.et_title);
        // Strips line breaks from typed or pasted title text: pasting "a\nb" inserts "ab".
        MTextUtil.addInputFilter(mEt_title, new InputFilter() {
            Pattern digits = Pattern.compile("\n");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = digits.matcher(source);
                if (matcher.find()) {
                    return matcher.replaceAll("");
                }
                // Returning null lets the input through unchanged when it holds no newline.
                return null;
            }
        });
        findViewById(R.id.iv_begin_switch).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_begin_close).setOnClickListener(mUnDoubleClickListener);
        item_head_layout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_protocol).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_beauty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_begin_live).setOnClickListener(mUnDoubleClickListener);

        mRl_menu = (RelativeLayout)findViewById(R.id.rl_menu);
        mLayout_living_anchor = (RelativeLayout) findViewById(R.id.layout_living_anchor);
        mAnchor_header = (CircleImageView) findViewById(R.id.anchor_header);
        tv_live_time = (TextView) findViewById(R.id.tv_live_time);
        tv_live_number = (TextView) findViewById(R.id.tv_live_number);
        mRcv_audience = (RecyclerView) findViewById(R.id.rcv_audience);
        mTv_integration = (TextView) findViewById(R.id.tv_integration);
        mTv_room_id = (TextView) findViewById(R.id.tv_room_id);
        mIv_praise = (RelativeLayout) findViewById(R.id.iv_praise);
        ll_gift_content = (LivingGiftShowView) findViewById(R.id.ll_gift_content);
        gif_view = (GifImageView) findViewById(R.id.gif_view);
        mFlv_view = (FlowLikeView) findViewById(R.id.flv_view);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        mCountDownText = (TextView) findViewById(R.id.text_count_down);
        mLayout_count_down = (RelativeLayout) findViewById(R.id.layout_count_down);
        mRcv_message = (RecyclerView) findViewById(R.id.rcv_message);

        mAnchor_header.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_talk).setOnClickListener(mUnDoubleClickListener);
        mIv_praise.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_share).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_more).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.delete_count_down).setOnClickListener(mUnDoubleClickListener);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(mUnDoubleClickListener);
        // Scale animation replayed on the like button at each tap.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);

        //礼物显示过程回调监听
        ll_gift_content.setOnGiftViewListener(new LivingGiftShowView.OnGiftViewListener() {
            @Override
            public void resultDrawable(GifDrawable gifDrawable) {
                gif_view.setImageDrawable(gifDrawable);
            }

            @Override
            public void resultBitmap(Bitmap bitmap) {
                gif_view.setImageBitmap(bitmap);
            }

            @Override
            public void resultVisibility(int visibility) {
                gif_view.setVisibility(visibility);
            }
        });
        // Audience list is set up here so the adapter exists before any member list or IM join
        // event arrives.
        initAudienceRec();
    }

    /**
     * Shows 3 and posts the first tick at once; MesHandler then shows 3, 2, 1, 0 one second apart
     * and calls startAV on the tick after mLeftSecond reaches -1, about four seconds in total.
     */
    private void startCountDown() {
        mLeftSecond = 3;
        mCountDownText.setText(String.valueOf(mLeftSecond));
        mHandler.sendEmptyMessage(TIMER_MSG);
    }

    /**
     * Replaces the audience list with the server's members for live_id and updates the head count;
     * a null list leaves the current members in place.
     */
    private void getMemberList() {
        LivingMemberEntity.getLivingMember(this, live_id, new onNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> list, int total, String message) {
                if (list != null) {
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, list);
                    updateMemberSize(memberEntities.size());
                }
            }
        });
    }

    /**
     * Head count label, for example 12 members shows "12人".
     */
    private void updateMemberSize(int size) {
        tv_live_number.setText(String.format(Locale.getDefault(), "%d人", size));
    }

    /**
     * Chat list adapter takes the room notice from live_message and the convention from the create
     * entity, or from the intent extra when resuming.
     */
    private void initMsgRec() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(linearLayoutManager);
        mRecAdapter = new LivingMsgAdapter(this, msgEntities, getResources().getString(R.string.school_msg_tip, mStartLivingEntity.live_message), mCreateEntity == null ? mConvention : mCreateEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    private void initAudienceRec() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Stack from end so the horizontal audience row fills from the right side.
        linearLayoutManager.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(linearLayoutManager);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    /**
     * One shared handler for every button in both the begin and live layouts, dispatched by view
     * id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    // Flips the stored camera side to track the SDK switch, only once the capture
                    // exists.
                    case R.id.iv_begin_switch:
                        if (mLSMediaCapture != null) {
                            frontCamera = !frontCamera;
                            mLSMediaCapture.switchCamera();
                        }
                        break;
                    case R.id.tv_beauty:
                        beauty();
                        break;
                    case R.id.iv_begin_close:
                        finish();
                        break;
                    case R.id.tv_integration:
                        // Ranking needs the anchor's nick name, so nothing happens before the room
                        // has started.
                        if (mStartLivingEntity == null) {
                            return;
                        }
                        RankingListActivity.go(LivingAnchorActivity.this, mStartLivingEntity.nick_name, live_id);
                        break;
                    case R.id.anchor_header:
                        showUserInfo(BaseData.getInstance(LivingAnchorActivity.this).uid);
                        break;
                    // Start button: needs a non-empty trimmed title, granted permissions and a
                    // create entity with a name; otherwise it shows a prompt or does nothing.
                    case R.id.btn_begin_live:
                        String title = mEt_title.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            showMessage("请输入标题!");
                            return;
                        }
                        if (!bPermission) {
                            showMessage("未开启手机相应权限!");
                            return;
                        }
                        if (mCreateEntity != null) {
                            if (!TextUtils.isEmpty(mCreateEntity.name)) {
                                // live_id 0 asks the server for a new room with the title, current
                                // cover string and create-entity name; the returned live_id then
                                // replaces it.
                                StartLivingEntity.start_living(LivingAnchorActivity.this, 0, title, cover_str, mCreateEntity.name, new OnNetRequestListener<StartLivingEntity>() {
                                    @Override
                                    public void onRequest(StartLivingEntity entity, String message) {
                                        if (entity != null) {
                                            live_id = entity.live_id;
                                            mStartLivingEntity = entity;
                                            getMemberList();
                                            JoinIM();
                                            tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
                                            FileCacheForImage.DisplayImage(entity.img_thumbnail, mAnchor_header, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
                                            mTv_integration.setText(getResources().getString(R.string.integration, entity.score));
                                            mTv_room_id.setText(getResources().getString(R.string.living_room_id, entity.anchor_room_id));
                                            // Countdown begins only after the overlay is filled,
                                            // and its end calls startAV with the returned
                                            // push_url.
                                            startCountDown();
                                            mLayout_living_anchor.setVisibility(View.VISIBLE);
                                            mLayout_begin_living.setVisibility(View.GONE);
                                        } else {
                                            showMessage(message);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case R.id.iv_talk:
                        showKeyBoard();
                        break;
                    case R.id.iv_close:
                        showClose();
                        break;
                    case R.id.iv_more:
                        clickMoreButton();
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.iv_praise:
                        // A tap counts one pending like for UploadPraiseTask, animates, and raises
                        // the shown total locally with the same ten-thousand formatting as
                        // setData.
                        praiseCount++;
                        mIv_praise.startAnimation(praise_anim);
                        praise_anim.setDuration(300);
                        mFlv_view.addLikeView();
                        if (mStartLivingEntity != null) {
                            mStartLivingEntity.amazing_count++;
                            if (mStartLivingEntity.amazing_count >= MAX_PRAISE) {
                                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(mStartLivingEntity.amazing_count / (double) PRAISE_FORMAT)));
                            } else {
                                tv_praise.setText(getResources().getString(R.string.integer_str, mStartLivingEntity.amazing_count));
                            }
                        }
                        break;
                    // Skips the rest of the countdown and starts the push immediately; startAV
                    // also removes the pending countdown message.
                    case R.id.delete_count_down:
                        if (mStartLivingEntity != null) {
                            startAV(mStartLivingEntity.push_url);
                        }
                        break;
                    // Opens the gallery to choose a cover; the result comes back in
                    // onActivityResult with REQUEST_CODE_COVER_PICK.
                    case R.id.item_head_layout:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_COVER_PICK);
                        break;
                    // Opens the live protocol page in the web view when the create entity holds a
                    // protocol URL.
                    case R.id.tv_protocol:
                        ActivityWebIntentData webData = new ActivityWebIntentData();
                        if (!StringFormatUtil.isStringEmpty(mCreateEntity.protocol)) {
                            webData.url = mCreateEntity.protocol;
                            webData.title = getResources().getString(R.string.title_live_protocol);
                            WebViewActivity.webActivity(LivingAnchorActivity.this, webData);
                        }
                        break;
                }

            }
        };
    }

    /**
     * Share helper built once on the first share and reused, keeping its listener and share
     * content.
     */
    ShareUtil uMmanager;

    /**
     * The first call builds the share content from live_id and mStartLivingEntity.name, so a room
     * must exist; share results that arrive as an Integer are reported to the server.
     */
    private void shareLive() {
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object o) {
                    if (o instanceof Integer) {
                        int aInt = (int) o;
                        SchoolLiveNetUtils.shareLiveCallback(LivingAnchorActivity.this, aInt);
                    }
                }
            });
            uMmanager.setFinishCallBack(live_id);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid, live_id);
            shareEntity.title = mStartLivingEntity.name;
            shareEntity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(shareEntity);
        }
        // Share image is chosen only while the helper has none, so it is resolved once and then
        // reused.
        if (uMmanager.getShareBitmap() == null) {
            Bitmap bm = null;
            // New room: the user's avatar when no cover was uploaded, otherwise the picked file
            // decoded at 100x100; resumed room: the cached room cover from JoinIM.
            if (intentLiveid == 0) {
                if (TextUtils.isEmpty(cover_str)) {
                    String header = BaseData.getInstance(this).img_thumbnail;
                    if (!TextUtils.isEmpty(header)) {
                        bm = FileCacheForImage.getInstance(this).getBitmap(header);
                    }
                } else {
                    bm = FileCacheForImage.decodeStream(headTempPath, 100, 100);
                }
            } else {
                if (mStartLivingEntity != null) {
                    bm = FileCacheForImage.getInstance(this).getBitmap(mStartLivingEntity.cover);
                }
            }
            if (bm != null) {
                uMmanager.setBitmap(bm);
            }
        }
        uMmanager.openShare();
    }

    //更多
    private void clickMoreButton() {
        // The more dialog is built once; its actions need a running room because the mute toggle
        // reads is_muted from mStartLivingEntity.
        if (mStartLivingEntity == null) {
            return;
        }
        if (mLiveMoreDialog == null) {
            mLiveMoreDialog = new LiveMoreDialog(LivingAnchorActivity.this);
            mLiveMoreDialog.setOnClickTypeListener(new LiveMoreDialog.OnClickTypeListener() {
                @Override
                public void onClickType(int type) {
                    switch (type) {
                        case 0:
                            beauty();
                            break;
                        case 1:
                            if (mLSMediaCapture != null) {
                                mLSMediaCapture.switchCamera();
                            }
                            break;
                        case 2:
                            // Mute request with uid 0 and the current state; the new state comes
                            // back through onSetMute.
                            SchoolLiveNetUtils.setMute(LivingAnchorActivity.this, live_id, 0L, mStartLivingEntity.is_muted);
                            break;
                    }
                }
            });
        }
        mLiveMoreDialog.show();
        // Called after show so the dialog's silence switch reflects the latest is_muted.
        mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
    }

    /**
     * Only uid 0, which clickMoreButton passes for the room-wide switch, updates the stored state
     * and the dialog; other uids are ignored here.
     */
    @Override
    public void onSetMute(long uid, int isMute) {
        if (uid == 0 && mStartLivingEntity != null) {
            mStartLivingEntity.is_muted = isMute;
            mLiveMoreDialog.updateSilence(mStartLivingEntity.is_muted);
        }
    }

    /**
     * Shows the beauty popup bound to the capture, building it once, and hides the live overlay
     * while it is open; on dismiss the overlay returns only when streaming is on.
     */
    private void beauty() {
        if (recordFairView == null) {
            recordFairView = new RecordFairView(this, mLSMediaCapture);
            recordFairView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (m_liveStreamingOn) {
                        mLayout_living_anchor.setVisibility(View.VISIBLE);
                    }
                }
            });
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        } else {
            recordFairView.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mLayout_living_anchor.setVisibility(View.GONE);
        }
    }

    /**
     * Back goes through the same path as the close button.
     */
    @Override
    public void onBackPressed() {
        showClose();
    }

    /**
     * While streaming, asks for confirmation before closeLiving; otherwise a created room without
     * a network error starts the push at once, for example when back is pressed during the
     * countdown, and anything else just finishes.
     */
    private void showClose() {
        if (m_liveStreamingOn) {
            CommonDialogImpl.Build(this).setTitle(false).setMessage("确定结束直播?").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeLiving();
                }
            }).showconfirm();
        } else {
            if (mStartLivingEntity != null && !mNet_Error) {
                startAV(mStartLivingEntity.push_url);
            } else {
                finish();
            }
        }
    }

    /**
     * Leaves the IM room first, then for a real room ends it on the server with its name and
     * cover; on res 1 it stops the push and opens the end screen, otherwise it shows the message
     * and the activity stays open.
     */
    private void closeLiving() {
        imUtils.leaveRoom();
        if (live_id > 0) {
            showLoad();
            EndLiveEntity.endLive(LivingAnchorActivity.this, live_id,
                    mStartLivingEntity.name,
                    mStartLivingEntity.cover, new OnNetRequestListener<EndLiveEntity>() {
                        @Override
                        public void onRequest(final EndLiveEntity entity, String message) {
                            dismissLoad();
                            if (entity != null && entity.res == 1) {
                                // Elapsed time shown on the end screen is copied from the clock
                                // label.
                                entity.time = tv_live_time.getText().toString().trim();
                                if (m_liveStreamingOn) {
                                    mLSMediaCapture.stopLiveStreaming();
                                }
                                LivingEndActivity.go(LivingAnchorActivity.this, entity);
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(message)) {
                                    showMessage(message);
                                }
                            }
                        }
                    });
        } else {
            // No room was created, so there is nothing to end on the server.
            finish();
        }
    }

    /**
     * Both the audience and chat adapters report taps here.
     */
    @Override
    public void onClickUser(long uid) {
        showUserInfo(uid);
    }

    /**
     * User panel needs a room; it is built once for live_id and the anchor's uid, then reused for
     * every uid.
     */
    private void showUserInfo(long uid) {
        if (live_id == 0) {
            return;
        }
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(LivingAnchorActivity.this, live_id, BaseData.getInstance(LivingAnchorActivity.this).uid);
            mUserPanl.setOnLiveUserKickListener(this);
        }
        mUserPanl.showUserPanl(uid);
    }

    /**
     * Removes the first member with the kicked uid and notifies that single position; the head
     * count label is not recalculated here.
     */
    @Override
    public void onLiverUserKick(long uid) {
        int size = memberEntities.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (memberEntities.get(i).uid == uid) {
                    memberEntities.remove(i);
                    mAudienceAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Stops any countdown, starts the clock and like-upload tasks on a new Timer, marks streaming
     * on, then pushes to url only if the SDK accepts the stream parameters.
     */
    private void startAV(String url) {
        mHandler.removeMessages(TIMER_MSG);
        mLayout_count_down.setVisibility(View.GONE);
        timer = new Timer();
        // Like upload first runs after PRAISE_TIME; the clock ticks every second from one second
        // after start.
        timer.schedule(new UploadPraiseTask(), PRAISE_TIME, PRAISE_TIME);
        timer.schedule(new LivingTimeTask(), 1000, 1000);
        m_liveStreamingOn = true;
        mNet_Error = false;
        // Short-circuit keeps a null capture (no permissions yet) from being called, and a failed
        // init skips the start.
        boolean isOK = mLSMediaCapture != null && mLSMediaCapture.initLiveStream(mLiveStreamingPara, url);
        if (mLSMediaCapture != null && isOK) {
            mLSMediaCapture.startLiveStreaming();
        }
    }

    /**
     * While streaming, resumes the encoder matching the stream type: video for anything other than
     * audio-only.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
                mLSMediaCapture.resumeVideoEncode();
            } else {
                mLSMediaCapture.resumeAudioEncode();
            }
        }
    }

    /**
     * Emoji input dialog built once; its send callback posts through sendMsg.
     */
    private void showKeyBoard() {
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    //普通文本消息从这里发送
    public void sendMsg(String content) {
        // Adds the anchor's own message to the list locally, alongside sending it over IM;
        // onIMReceiveMessage skips messages from this uid so it is not listed twice.
        LivingMsgBean bean = new LivingMsgBean(BaseData.getInstance(this), content);
        imUtils.sendMessage(content);
        MsgAdapterNotify(bean);
    }

    /**
     * Local path of the picked cover, used by the upload, the preview decode and the share bitmap.
     */
    String headTempPath;

    /**
     * Only an OK result for the cover pick is handled; it resolves the image path and uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COVER_PICK) {
                Uri uri = data.getData();
                headTempPath = UriUtil.getImageAbsolutePath(this, uri);
                UploadHead();
            }
        }
    }

    /**
     * Uploads the picked cover to OSS; a non-empty URL becomes cover_str and the preview shows the
     * decoded file, while an empty one leaves the old cover and shows an upload-failed toast.
     */
    private void UploadHead() {
        showLoad();
        OSSUtil.onUploadListener uploadListener = new OSSUtil.onUploadListener() {
            @Override
            public void progress(int progress, long currentSize, long totalSize) {

            }

            @Override
            public void result(String url, String url_thumb, String oss_key) {
                if (!StringFormatUtil.isStringEmpty(url)) {
                    // 封面上传成功
                    dismissLoad();
                    cover_str = url;
                    Bitmap bitmap = FileCacheForImage.decodeStream(headTempPath, 1);
                    mIv_cover.setImageBitmap(bitmap);
                } else {
                    dismissLoad();
                    EduYunClientApp.getInstance(LivingAnchorActivity.this).showMessage("封面上传失败，请重新上传!");
                }
            }
        };
        // Object name is derived from the file path by OSSUtil and stored under the schoollive
        // folder.
        String headName = OSSUtil.getOSSPictureName(headTempPath, false);
        OSSImpl.getInstance(this).upload_ex("schoollive/audio/", headName, headTempPath, uploadListener);
    }

    /**
     * Removes listeners, stops the like animations, timer and countdown, then releases the
     * capture.
     */
    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSetMuteListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing()) {
                mUserPanl.dismiss();
            }
        }
        mFlv_view.cancel();
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeMessages(TIMER_MSG);
        // Preview is stopped and destroyed before the SDK is uninitialised, and the field is
        // nulled so later callbacks skip it.
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    //推流SDK的状态消息回调，其余消息码不做处理
    @Override
    public void handleMessage(int id, Object obj) {
        // Only the SDK message ids listed here are acted on: 0 to 3 clear the streaming flag, show
        // an error and close the room; 7 and 12 ask for camera and microphone permission and
        // finish; 8 stops the push and offers a retry while streaming; 24 and 25 set and clear the
        // flag; 34 reports a missing flash.
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
                m_liveStreamingOn = false;
                showMessage("初始化直播出错");
                closeLiving();
                break;
            case 7:
            case 12:
                showMessage("请打开相机和录音权限！");
                finish();
                break;
            case 8:
                // The push is stopped first, and the retry dialog appears only if streaming had
                // been on, so a second failure after the dialog shows doesn't open another.
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.stopLiveStreaming();
                }
                if (m_liveStreamingOn) {
                    showNetDialog();
                }
                break;
            case 24:
                m_liveStreamingOn = true;
                break;
            case 25:
                m_liveStreamingOn = false;
                break;
            case 34:
                showMessage("不支持闪光灯");
                break;
            default:
                break;
        }
    }

    /**
     * Cancels both timer tasks and marks a network error, then offers exit (closeLiving) or retry.
     */
    private void showNetDialog() {
        if (timer != null) {
            timer.cancel();
        }
        mNet_Error = true;
        CommonDialogImpl.Build(LivingAnchorActivity.this).setMessage(getResources().getString(R.string.net_no)).setCancel(getResources().getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLiving();
            }
        }).setConfirm(getResources().getString(R.string.contacts_re_try), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks the server for the same room, refreshes the overlay and clock from
                // the reply, reloads members and restarts the push with a new timer.
                StartLivingEntity.start_living(LivingAnchorActivity.this, live_id, "", "", "", new OnNetRequestListener<StartLivingEntity>() {
                    @Override
                    public void onRequest(StartLivingEntity entity, String message) {
                        if (entity != null) {
                            mStartLivingEntity = entity;
                            setData(entity);
                            getMemberList();
                            startAV(mStartLivingEntity.push_url);
                        } else {
                            // A failed retry shows the same dialog again, so the anchor stays in
                            // the retry loop until it succeeds or exits.
                            showNetDialog();
                        }
                    }
                });
            }
        }).showconfirm();
    }

    /**
     * Clock task scheduled by startAV on the Timer thread, advancing the live clock by one second
     * per run.
     */
    public class LivingTimeTask extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run off the main thread, so the fields and label are updated inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Carries seconds into minutes into hours: 0:59:59 becomes 1:00:00, and hours
                    // are never capped.
                    if (mSecond < 59) {
                        mSecond++;
                    } else {
                        mSecond = 0;
                        if (mMinute < 59) {
                            mMinute++;
                        } else {
                            mMinute = 0;
                            mHour++;
                        }
                    }
                    tv_live_time.setText(StringFormatUtil.getLiveTime(mHour, mMinute, mSecond));
                }
            });


        }
    }

    /**
     * Any denied permission finishes the activity; if all are granted a resumed room recreates the
     * activity so onCreate runs again with permissions, while a new room only starts the preview.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            bPermission = true;
            if (intentLiveid != 0) {
                recreate();//权限已开启，重新进入直播间 (onCreate sets up the capture again)
            } else {
                initLiveParam();
            }
        }
    }

    /*
    检查是否拥有权限
     */
    private boolean checkPublishPermission() {
        // Before Android M, permissions are taken as granted and the list stays null, which is
        // fine because checkPer reads it only when this returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Returns false if storage, camera, microphone or phone-state access is still missing,
            // leaving the missing ones in permissions for the request.
            if (permissions.size() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Horizontal swipe moves the overlay menu: a drag right slides it off to the right, and a drag
     * left brings it back; ignored while the live layout is hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mLayout_living_anchor.getVisibility() == View.GONE) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch start also refreshes and scrolls the chat when the menu is off screen,
                // since new messages did not scroll it there.
                downX = event.getX();
                if(isRight) {
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(msgEntities.size());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动过程
                float moveX = event.getX() - downX;
                //默认向左滑动，结果在左侧的过程
                if(!isRight) {
                    if(moveX > 0) {
                        // During a drag the menu follows the finger, only in the direction that
                        // moves it toward its other side.
                        mRl_menu.setX(moveX);
                    }
                } else {
                    //反过来
                    if(moveX < 0) {
                        mRl_menu.setX(mScreenWidth - Math.abs(moveX));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //抬手后位置
                float endX = event.getX() - downX;
                if(!isRight) {
                    if(endX > 0) {
                        // On release it snaps past half the screen width: on a 1080 px screen a
                        // 600 px drag right sends the menu to x 1080, while a 400 px drag returns
                        // it to 0.
                        if(endX > mScreenWidth / 2) {
                            mRl_menu.setX(mScreenWidth);
                            isRight = true;
                        } else {
                            mRl_menu.setX(0);
                            isRight = false;
                        }
                    }
                } else {
                    if(endX < 0) {
                        if(Math.abs(endX) > mScreenWidth / 2) {
                            mRl_menu.setX(0);
                            isRight = false;
                        } else {
                            mRl_menu.setX(mScreenWidth);
                            isRight = true;
                        }
                    }
                }
                // When the menu ends up visible, the chat is refreshed and scrolled to the newest
                // message.
                if(!isRight) {
                    if(mRecAdapter!=null){
                        mRecAdapter.notifyDataSetChanged();
                        mRcv_message.smoothScrollToPosition(msgEntities.size());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //消息adapter刷新方法
    public void MsgAdapterNotify(LivingMsgBean entity) {
        // Appends to the chat list and, once the adapter exists, notifies it and scrolls to the
        // end unless the menu is swiped away.
        msgEntities.add(entity);
        int size = msgEntities.size();
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(size);
            if(!isRight) {
                mRcv_message.smoothScrollToPosition(size);
            }
        }
    }

    //普通文本消息回调
    @Override
    public void onIMReceiveMessage(ChatMsgInfo chatMsgInfo, IMSendUserBean imSendUserBean) {
        // Messages whose sender name is the anchor's own uid are skipped.
        if (s_myuid.equals(chatMsgInfo.senderName)) {
            return;
        }
        LivingMsgBean entity = new LivingMsgBean(chatMsgInfo, imSendUserBean);
        MsgAdapterNotify(entity);
    }

    //自定义消息回调
    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesbean) {
        // Only type 1 custom messages are handled, with a JSON body; unparsable content is
        // dropped.
        if (extMesbean.ext_mes_type == 1) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(extMesbean.content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // modify_mes_type picks the event: 0 closes the room, 3 adds a member, 4 removes one,
            // 5 is a gift, 6 and 7 go into the chat, and 8 updates likes.
            switch (extMesbean.modify_mes_type) {
                case 0:
                    //直播间被关闭
                    String msg = jsonObject.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        showMessage(msg);
                    }
                    // The room is ended through closeLiving whether or not a message came with the
                    // event.
                    closeLiving();
                    break;
                case 3:
                    int is_first = jsonObject.optInt("is_first");
                    LivingMemberEntity user = new LivingMemberEntity(jsonObject);
                    boolean isAdd = false;
                    // Skips members already listed by uid, so repeated join events don't duplicate
                    // them.
                    for (LivingMemberEntity me : memberEntities) {
                        if (me.uid == user.uid) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        int positionStart = memberEntities.size();
                        // New members go to the front of the list, and the count label follows the
                        // new size.
                        memberEntities.add(0, user);
                        RecyclerUtil.notifyItemChanged(mAudienceAdapter, positionStart, memberEntities.size());
                        updateMemberSize(memberEntities.size());
                    }
                    // Only the first entry of a user posts a join line in the chat.
                    if (is_first == 1) {
                        LivingMsgBean entity = new LivingMsgBean(extMesbean);
                        MsgAdapterNotify(entity);
                    }
                    break;
                case 4:
                    // Removes the first member with the leaving uid, updates the count, and closes
                    // the user panel if it shows that user.
                    long delete_uid = jsonObject.optLong("uid");
                    int rangeSize = memberEntities.size();
                    if (rangeSize > 0) {
                        for (int i = 0; i < rangeSize; i++) {
                            if (memberEntities.get(i).uid == delete_uid) {
                                memberEntities.remove(i);
                                RecyclerUtil.notifyItemChanged(mAudienceAdapter, rangeSize, memberEntities.size());
                                updateMemberSize(memberEntities.size());
                                break;
                            }
                        }
                    }
                    if (mUserPanl != null) {
                        if (mUserPanl.getShowUID() == delete_uid) {
                            mUserPanl.dismiss();
                        }
                    }
                    break;
                case 5:
                    // Gift goes into the gift show view; the score label only rises, since it is
                    // replaced only when the gift carries a higher score than the last one shown.
                    IMGiftEntity im = new IMGiftEntity(jsonObject);
                    ll_gift_content.addImGiftEntity(im);
                    if (mScore < im.score) {
                        mTv_integration.setText(getResources().getString(R.string.integration, im.score));
                        mScore = im.score;
                    }
                    break;
                case 6:
                case 7:
                    // These event types become chat lines built directly from the custom message.
                    LivingMsgBean entity = new LivingMsgBean(extMesbean);
                    MsgAdapterNotify(entity);
                    break;
                case 8:
                    int count_all = jsonObject.optInt("count_all");
                    int count = jsonObject.optInt("count");
                    long uid = jsonObject.optLong("uid");
                    // Like events from this anchor are ignored; for others the total replaces the
                    // shown one only if higher, and one floating heart is added per liked count.
                    if (uid != BaseData.getInstance(this).uid) {
                        if (mStartLivingEntity != null && count_all > mStartLivingEntity.amazing_count) {
                            if (count_all >= MAX_PRAISE) {
                                tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(count_all / (double) PRAISE_FORMAT)));
                            } else {
                                tv_praise.setText(getResources().getString(R.string.integer_str, count_all));
                            }
                            mStartLivingEntity.amazing_count = count_all;
                        }
                        for (int i = 0; i < count; i++) {
                            mFlv_view.addLikeViewCount();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main-thread handler running the countdown started by startCountDown; each TIMER_MSG shows
     * the remaining value and schedules the next one second later.
     */
    private class MesHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG:
                    // Reaching -1 ends the countdown by starting the push with the room's
                    // push_url.
                    if (mLeftSecond == -1) {
                        startAV(mStartLivingEntity.push_url);
                    } else {
                        mCountDownText.setText(String.valueOf(mLeftSecond));
                        mLeftSecond--;
                        mHandler.sendEmptyMessageDelayed(TIMER_MSG, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Timer task scheduled by startAV that sends pending likes to the server every PRAISE_TIME.
     */
    private class UploadPraiseTask extends TimerTask {
        @Override
        public void run() {
            // Nothing is sent while no likes are pending.
            if (praiseCount > 0) {
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAnchorActivity.this, live_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy liveThumbUpEntitiy, String s) {
                        if (!TextUtils.isEmpty(s)) {
                            showMessage(s);
                        }
                        if (liveThumbUpEntitiy != null && liveThumbUpEntitiy.res > 0) {
                            // Subtracts the count the server reports, so with 5 sent and 2 more
                            // taps meanwhile, a reply of 5 leaves 2 pending for the next run.
                            praiseCount -= liveThumbUpEntitiy.count;
                        }
                    }
                });
            }
        }
    }

}
