/*
 * Plays a live stream for a viewer and runs the chat room around it. onCreate reads the live id,
 * starts a timer that uploads likes and builds the views, then requests the live details and the
 * gift catalogue. Once the details say the stream is live, it creates the message list, enters the
 * IM room, loads the audience and starts playback. IM callbacks add to the shared lists
 * memberEntities and messages and change counters on mEntity (likes, score, mute, follow), which
 * the update methods redraw. Leaving goes through exitRoom, which leaves the room, tells the
 * server and finishes; onDestroy cancels the timer and releases the player.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.AudienceAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.GiftDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.LiveUserDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.PayDialog;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveThumbUpEntitiy;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SendGiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.media.SchoolNEVideoView;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.RankingListActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.FlowLikeView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.LivingGiftShowView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * Receives user clicks from both list adapters, follow-state changes from SchoolLiveNetUtils
 * (registered in onCreate, removed in onDestroy), and IM messages once enterRoom passes this
 * activity as the listener.
 */
public class LivingAudienceActivity extends BaseActivity implements onClickUserListener, SchoolLiveNetUtils.onSetConcernListener, onIMReceiveMessageListener {
    /**
     * Used as both the delay and the period of UploadPraise, so the first upload runs 5 s after
     * onCreate and then again every 5 s.
     */
    private static final int PRAISE_TIME = 5000; //点赞上传时间间隔
    /**
     * Like totals at or above this are shown scaled down by PRAISE_FORMAT; 99999 is still shown as
     * a plain integer, while 100000 is passed on as 10.0.
     */
    private static final int MAX_PRAISE = 100000;
    private static final int PRAISE_FORMAT = 10000;
    /**
     * Only assigned here. It is handed to the player in initVideo and checked in onResume.
     */
    private boolean mEnableBackgroundPlay = false;
    //获取或加载到的信息
    private LiveDetailEntity mEntity;
    /**
     * Holds the gift catalogue and the viewer's remaining score. It stays null until getGift
     * answers, and the gift button does nothing until then. showPayDialog reads charge_web from
     * it.
     */
    private GiftEntity mGiftEntity;
    //界面
    private RelativeLayout mRl_all;
    private CircleImageView mCircle_header;
    private TextView mLive_state, mLive_number, mTv_integration, mTv_room_id, mTv_regain, mTv_follow, tv_praise;
    private ImageView mIv_share, mIv_gift, mIv_close;
    private RelativeLayout mIv_praise;
    private ImageView mIv_talk;
    private RecyclerView mRcv_audience, mRcv_message;
    private LivingMsgAdapter mRecAdapter;
    private AudienceAdapter mAudienceAdapter;
    private FlowLikeView mFlv_view;
    /**
     * mRl_net_no is shown when the player fails with no network. mRl_menu is the overlay that
     * onTouchEvent slides sideways.
     */
    private View mRl_net_no, mRl_menu;
    //Gif礼物的界面
    private LivingGiftShowView ll_gift_content; //礼物集合显示界面
    private GifImageView gif_view;//礼物gif显示界面
    //校园直播抽出的公共播放界面
    private SchoolNEVideoView mNEVideoView;
    private RelativeLayout mBuffer;
    private LinearLayout mLl_anchor_leave;
    private TextView mTv_regain_leave;
    private Drawable mDefaultHead;
    //评论相关
    private float downX;
    /**
     * The same list object is handed to AudienceAdapter in initAudienceRec, so every change here
     * must be followed by an adapter notification.
     */
    private final List<LivingMemberEntity> memberEntities = new ArrayList<>();//观看的成员
    /**
     * Shared in the same way with LivingMsgAdapter. msgAdapterNotify appends to it even before
     * that adapter exists.
     */
    private final List<LivingMsgBean> messages = new ArrayList<>();//交流信息

    /**
     * Created on first use in showUserInfo with the anchor's uid, then reused. It is closed when
     * the user it shows leaves the room.
     */
    private LiveUserDialog mUserPanl;
    //礼物弹出框
    private GiftDialog giftDialog;
    private PayDialog mPayDialog;
    //表情弹出框
    private LiveEmojiDialog emojiDialog;
    //用户相关
    private String s_myuid;
    /**
     * Set in onCreate and cleared by exitRoom, so a null value means the room has already been
     * left.
     */
    private XmppIMUtils imUtils;
    //传入的数据
    private int mlive_id;
    /**
     * Half of this width is the swipe distance that decides whether the overlay snaps aside or
     * back.
     */
    private int mScreenWidth;
    /**
     * Likes tapped locally that the server has not yet confirmed. The click handler adds to it and
     * UploadPraise subtracts the confirmed count.
     */
    private int praiseCount;  //点赞数
    /**
     * Starts from the entity's is_muted in initVideo and is then switched by IM notices 1 and 2.
     * It blocks both opening the input and sending from it.
     */
    private boolean isMuted = false;//禁言
    //点赞的动画
    private ScaleAnimation praise_anim;
    /**
     * Created in setTimer and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Passes the live id as the only extra. initData falls back to -1 when it is missing.
     */
    public static void goLivingAudience(Activity activity, int live_id) {
        Intent in = new Intent(activity, LivingAudienceActivity.class);
        in.putExtra("live_id", live_id);
        activity.startActivity(in);
    }

    /**
     * initData must run before setTimer and getDetail because both use mlive_id. initView must run
     * before getDetail's callback can write to the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_audience);

        // The translucent status and navigation flags exist only from API 19, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The IM helper is bound to the signed-in uid. s_myuid is the same uid as a string,
        // compared with senderName to drop this user's own chat echoes.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);
        initData();
        setTimer();
        initView();
        getDetail();
        getGift();
        //注册关注的监听
        SchoolLiveNetUtils.addOnSetConcernListener(this);
    }

    /**
     * Reads the live id and loads the default avatar that the header falls back to.
     */
    private void initData() {
        Intent in = getIntent();
        mlive_id = in.getIntExtra("live_id", -1);
        mDefaultHead = getResources().getDrawable(R.drawable.care_default_head);
    }

    /**
     * Timer.schedule with a delay and a period repeats UploadPraise with a fixed delay between
     * runs until timer.cancel in onDestroy.
     */
    private void setTimer() {
        timer = new Timer();
        timer.schedule(new UploadPraise(), PRAISE_TIME, PRAISE_TIME);
    }

    //初始化礼物
    private void getGift() {
        // A null reply keeps whatever catalogue was loaded before, so a failed refresh never
        // clears the gift data.
        GiftEntity.getGift(this, new OnNetRequestListener<GiftEntity>() {
            @Override
            public void onRequest(GiftEntity mGiftEntity, String message) {
                if (mGiftEntity != null) {
                    LivingAudienceActivity.this.mGiftEntity = mGiftEntity;
                }
            }
        });
    }

    //初始化观看者列表
    private void getMemberList() {
        // Hands the adapter, the shared list and the fetched list to RecyclerUtil, then shows the
        // shared list's size. A null reply shows a count of 0.
        LivingMemberEntity.getLivingMember(this, mlive_id, new onNetRequestListListener<LivingMemberEntity>() {
            @Override
            public void onNetRequestList(List<LivingMemberEntity> entities, int totalCount, String message) {
                if (entities != null) {
                    RecyclerUtil.updateRecycler(mAudienceAdapter, memberEntities, entities);
                    updateMemberSize(memberEntities.size());
                } else {
                    updateMemberSize(0);
                }
            }
        });
    }

    /**
     * Formats the count with the "人" suffix, so 12 becomes "12人".
     */
    private void updateMemberSize(int size) {
        mLive_number.setText(String.format(Locale.getDefault(), "%d人", size));
    }

    /**
     * Four outcomes: a null entity only shows the message and the screen stays open; res other
     * than 1 shows the reason and closes; live_type other than 0 reports that the live has ended
     * and closes; otherwise the details are stored and the room and the stream start. IM status
     * notices call this again when no details were loaded.
     */
    private void getDetail() {
        LiveDetailEntity.getLiveDetail(this, mlive_id, new LiveDetailEntity.onLiveDetailEntityListener() {
            @Override
            public void onLiveDetailEntity(LiveDetailEntity entity, String message) {
                if (entity == null) {
                    showMessage(message);
                } else {
                    if (entity.res == 1) {
                        if (entity.live_type == 0) {
                            // Must be stored before joinIM, because initMsgRec reads live_message
                            // and convention from it and enterRoom reads room_id.
                            mEntity = entity;
                            joinIM();
                            initVideo(mEntity);
                        } else {
                            showMessage("直播已结束");
                            finish();
                        }
                    } else {
                        showMessage(entity.reason);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The message adapter is created before entering the room, so messages that arrive afterwards
     * are drawn as they are appended.
     */
    private void joinIM() {
        initMsgRec();
        enterRoom();
    }

    @Override
    public void onIMReceiveMessage(ChatMsgInfo chatMsgInfo, IMSendUserBean imSendUserBean) {
        // This user's own messages are skipped because sendMsg already appended them locally.
        if (s_myuid.equals(chatMsgInfo.senderName))
            return;
        msgAdapterNotify(new LivingMsgBean(chatMsgInfo, imSendUserBean));
    }

    @Override
    public void onIMReceiveDefineMessage(ExtMesBean extMesBean) {
        // Only ext_mes_type 1 is handled. Its content must parse as JSON, or the notice is dropped
        // after the stack trace.
        if (extMesBean.ext_mes_type == 1) {
            JSONObject json;
            try {
                json = new JSONObject(extMesBean.content);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            switch (extMesBean.modify_mes_type) {
                // Type 0 shows the server's message and leaves the room through exitRoom.
                case 0:
                    showMessage(json.optString("message"));
                    exitRoom();
                    break;
                case 1: //成员被禁言
                    long uid = json.optLong("uid");
                    if (uid == BaseData.getInstance(this).uid || uid == 0) {
                        //当uid为0的时候为全员禁言
                        isMuted = true;
                        // Copying the flag into the entity keeps a later initVideo from resetting
                        // isMuted to the value loaded at start.
                        if (mEntity != null)
                            mEntity.is_muted = 1;
                    }
                    break;
                case 2: //成员取消禁言
                    long cancel_uid = json.optLong("uid");
                    if (cancel_uid == BaseData.getInstance(this).uid || cancel_uid == 0) {
                        //当uid为0的时候为取消全员禁言
                        isMuted = false;
                        if (mEntity != null)
                            mEntity.is_muted = 0;
                    }
                    break;
                case 3: //进入直播间
                    // The duplicate check and is_first work independently: a member already listed
                    // is not added again, and only a first entry is announced in the chat.
                    int is_frist = json.optInt("is_first");
                    LivingMemberEntity _entity = new LivingMemberEntity(json);
                    boolean isHaved = false;
                    for (LivingMemberEntity entity : memberEntities) {
                        if (entity.uid == _entity.uid) {
                            isHaved = true;
                            break;
                        }
                    }
                    if (!isHaved) {
                        // The old size is kept before inserting at the front so RecyclerUtil
                        // receives both the old and the new count; for example, 3 members become
                        // 4.
                        int index = memberEntities.size();
                        memberEntities.add(0, _entity);
                        RecyclerUtil.notifyItemChanged(mAudienceAdapter, index, memberEntities.size());
                        updateMemberSize(memberEntities.size());
                    }
                    if (is_frist == 1) {//只有进入才显示加入的消息，重复进入不显示
                        msgAdapterNotify(new LivingMsgBean(extMesBean));
                    }
                    break;
                case 4:  //离开直播间
                    long exit_id = json.optLong("uid");
                    // The size is captured before removal and passed with the new size. The loop
                    // stops at the first match, so at most one entry is removed per notice.
                    int size = memberEntities.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            if (memberEntities.get(i).uid == exit_id) {
                                memberEntities.remove(i);
                                RecyclerUtil.notifyItemChanged(mAudienceAdapter, size, memberEntities.size());
                                updateMemberSize(memberEntities.size());
                                break;
                            }
                        }
                    }
                    // Closes the user card if it is showing the member who just left.
                    if (mUserPanl != null) {
                        if (mUserPanl.getShowUID() == exit_id) {
                            mUserPanl.dismiss();
                        }
                    }
                    break;
                case 5:  //收到礼物
                    // Each gift is queued in the gift display. The room score only moves upward,
                    // so with a score of 50, a notice carrying 40 leaves it at 50.
                    IMGiftEntity mIMGiftEntity = new IMGiftEntity(json);
                    ll_gift_content.addImGiftEntity(mIMGiftEntity);
                    if (mEntity != null && mEntity.score < mIMGiftEntity.score) {
                        mEntity.score = mIMGiftEntity.score;
                        updateScoreCount();
                    }
                    break;
                case 6:    //收到打赏金额
                case 7:    //收到专属图片
                    // Tips and exclusive pictures take the same path and appear as chat lines.
                    msgAdapterNotify(new LivingMsgBean(extMesBean));
                    break;
                case 8:    //收到赞,聊天室内只需要收取来自其他人的赞并显示数量，自己的赞本地逻辑实现
                    int count_all = json.optInt("count_all");
                    int count = json.optInt("count");
                    long _uid = json.optLong("uid");
                    // Likes from this user are ignored because the click handler already raised
                    // amazing_count and animated the hearts. count_all only raises the total, and
                    // one heart is drawn per unit of count, so a missing count draws none.
                    if (_uid != BaseData.getInstance(this).uid) {
                        if (mEntity != null) {
                            if (count_all > mEntity.amazing_count) {
                                mEntity.amazing_count = count_all;
                                updatePraiseCount();
                            }
                        }
                        for (int i = 0; i < count; i++) {
                            mFlv_view.addLikeView();
                        }
                    }
                    break;
                case 9:    //主播断网,掉线,复流
                    // Status 0 shows the anchor-away layer. Status 1 restarts the stored stream
                    // URL, or fetches the details again if they never loaded. Any other status is
                    // ignored.
                    int live_status = json.optInt("status");
                    if (live_status == 0) {
                        mLl_anchor_leave.setVisibility(View.VISIBLE);
                    } else if (live_status == 1) {
                        if (mEntity != null) {
                            mNEVideoView.refreshing(mEntity.pull_url_rtmp);
                        } else {
                            getDetail();
                        }
                    }
                    break;
                case 10: //通知直播结束
                    // Acts only when the notice names this live. An empty message falls back to
                    // the default ended text, and the live list is told to drop this live.
                    int mExitliveId = json.optInt("live_id");
                    String live_message = json.optString("message");
                    if (mlive_id == mExitliveId) {
                        showMessage(TextUtils.isEmpty(live_message) ? "直播已结束" : live_message);
                        exitRoom();
                        SchoolLiveNetUtils.noticeSchoolliveListRemove(mExitliveId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClickUser(long uid) {
        showUserInfo(uid);
    }

    /**
     * Needs the loaded details for the anchor's uid, which the dialog receives once on creation.
     */
    private void showUserInfo(long uid) {
        if (mEntity == null)
            return;
        if (mUserPanl == null) {
            mUserPanl = new LiveUserDialog(this, mlive_id, mEntity.uid);
        }
        mUserPanl.showUserPanl(uid);
    }

    /**
     * Runs only from joinIM, after mEntity is set. The member list is fetched once the room has
     * been entered.
     */
    private void enterRoom() {
        imUtils.enterRoom(mlive_id, mEntity.room_id, this, false);
        getMemberList();
    }

    /**
     * Also used by both retry buttons, so it restarts the stream and redraws the header. It resets
     * isMuted from the entity, whose is_muted is kept in step with mute notices received over IM.
     */
    private void initVideo(LiveDetailEntity entity) {
        // Buffering, media type, decoder and background-play options are set before setVideoPath
        // and start.
        mNEVideoView.setBufferStrategy(1);
        mNEVideoView.setBufferingIndicator(mBuffer);
        mNEVideoView.setMediaType("livestream");
        mNEVideoView.setHardwareDecoder(false);
        mNEVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mNEVideoView.setVideoPath(entity.pull_url_rtmp);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
        FileCacheForImage.DisplayImage(entity.img_thumbnail, mCircle_header, new FileCacheForImage.Options(mDefaultHead));
        mLive_state.setText(entity.nick_name);
        updateConcern();
        updatePraiseCount();
        updateScoreCount();
        // Maps is_muted 1 to true and every other value to false.
        isMuted = entity.is_muted == 1 ? true : false;
        // Filled with the anchor room id, which is not the IM room id used by enterRoom.
        mTv_room_id.setText(getResources().getString(R.string.living_room_id, entity.anchor_room_id));
        mRl_all.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the details are loaded. Gift notices and gift replies call it only after
     * raising the score.
     */
    private void updateScoreCount() {
        if (mEntity == null)
            return;
        mTv_integration.setText(getResources().getString(R.string.integration, mEntity.score));
    }

    /**
     * Called after loading, after each local tap and after like notices that raise the total.
     * Values below MAX_PRAISE are shown as the plain integer.
     */
    private void updatePraiseCount() {
        if (mEntity == null)
            return;
        int praiseAll = mEntity.amazing_count;
        // Large totals are shown scaled by PRAISE_FORMAT. The division is in double, so 123456 /
        // 10000 becomes 12.3456 before it is formatted.
        if (praiseAll >= MAX_PRAISE) {
            tv_praise.setText(getResources().getString(R.string.prasie_max, MyTextUtil.double2TwoDecimal(praiseAll / (double) PRAISE_FORMAT)));
        } else {
            tv_praise.setText(getResources().getString(R.string.integer_str, praiseAll));
        }
    }

    /**
     * is_concerned 1 shows the unfollow label and any other value shows follow. The button stays
     * hidden until the details have loaded.
     */
    private void updateConcern() {
        if (mEntity == null)
            return;
        mTv_follow.setVisibility(View.VISIBLE);
        if (mEntity.is_concerned == 1) {
            mTv_follow.setText(getResources().getString(R.string.unfollow));
        } else {
            mTv_follow.setText(getResources().getString(R.string.follow));
        }
    }

    /**
     * Finds every view and wires the listeners. Most buttons share the un-double-click listener,
     * while the like button takes a plain listener so that every tap counts.
     */
    private void initView() {
        mScreenWidth = ScreenlUtil.getScreenWidth(this);
        mNEVideoView = findViewById(R.id.video_view);
        mBuffer = findViewById(R.id.buffering_prompt);
        mRl_all = findViewById(R.id.rl_all);
        mCircle_header = findViewById(R.id.anchor_header);
        mLive_state = findViewById(R.id.live_state);
        mLive_number = findViewById(R.id.live_number);
        mTv_integration = findViewById(R.id.tv_integration);
        mTv_room_id = findViewById(R.id.tv_room_id);
        mIv_talk = findViewById(R.id.iv_talk);
        mIv_praise = findViewById(R.id.iv_praise);
        mIv_share = findViewById(R.id.iv_share);
        mIv_gift = findViewById(R.id.iv_gift);
        mIv_close = findViewById(R.id.iv_close);
        mRcv_audience = findViewById(R.id.rcv_audience);
        // Runs right after mRcv_audience is found, since it configures that view.
        initAudienceRec();
        mFlv_view = findViewById(R.id.flv_view);
        mRl_net_no = findViewById(R.id.rl_net_no);
        mTv_regain = findViewById(R.id.tv_regain);
        mRl_menu = findViewById(R.id.rl_menu);
        tv_praise = findViewById(R.id.tv_praise);
        mTv_follow = findViewById(R.id.tv_follow);
        mRcv_message = findViewById(R.id.rcv_message);
        ll_gift_content = findViewById(R.id.ll_gift_content);
        gif_view = findViewById(R.id.gif_view);
        mLl_anchor_leave = findViewById(R.id.ll_anchor_leave);
        mTv_regain_leave = findViewById(R.id.tv_regain_leave);

        mCircle_header.setOnClickListener(mUnDoubleClickListener);
        mTv_follow.setOnClickListener(mUnDoubleClickListener);
        mTv_integration.setOnClickListener(mUnDoubleClickListener);
        mTv_room_id.setOnClickListener(mUnDoubleClickListener);
        mIv_talk.setOnClickListener(mUnDoubleClickListener);
        mTv_regain_leave.setOnClickListener(mUnDoubleClickListener);
        mIv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is queued for upload and also raises the shown total and draws a heart
                // at once, without waiting for the server.
                praiseCount++;
                mIv_praise.startAnimation(praise_anim);
                praise_anim.setDuration(300);
                mFlv_view.addLikeView();
                if (mEntity != null) {
                    mEntity.amazing_count++;
                    updatePraiseCount();
                }
            }
        });
        mIv_share.setOnClickListener(mUnDoubleClickListener);
        mIv_gift.setOnClickListener(mUnDoubleClickListener);
        mIv_close.setOnClickListener(mUnDoubleClickListener);
        mTv_regain.setOnClickListener(mUnDoubleClickListener);

        // Loaded after the click listener is set; this is enough because the animation is only
        // read inside that listener.
        praise_anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_praise_scale);

        //从父布局中获得是否需要显示礼物的Gif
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
        // For each listed code the player is stopped and released, then the no-network layer or
        // the anchor-away layer is shown depending on connectivity. Other codes change nothing,
        // and every code returns true.
        mNEVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer nePlayer, int what, int extra) {
                switch (what) {
                    case -10000:
                    case -5002:
                    case -5001:
                    case -4002:
                    case -4001:
                    case -3001:
                    case -2002:
                    case -2001:
                    case -1004:
                    case -1003:
                    case -1002:
                    case -1001:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        nePlayer.stop();
                        nePlayer.release();
                        if (!Utility.isNetworkAvailable(LivingAudienceActivity.this)) {
                            mRl_net_no.setVisibility(View.VISIBLE);
                        } else {
                            mLl_anchor_leave.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // A successful prepare hides both failure layers, so a working retry clears them.
        mNEVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer nePlayer) {
                mLl_anchor_leave.setVisibility(View.INVISIBLE);
                mRl_net_no.setVisibility(View.GONE);
            }
        });
    }

    private void initAudienceRec() {
        // A horizontal list stacked from the end, so a short audience list sits at the right-hand
        // side.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setStackFromEnd(true);
        mRcv_audience.setLayoutManager(manager);
        mAudienceAdapter = new AudienceAdapter(this, memberEntities);
        mAudienceAdapter.setOnClickUserListener(this);
        mRcv_audience.setAdapter(mAudienceAdapter);
    }

    /**
     * Reads live_message and convention from mEntity, so it may only run after the details have
     * loaded, as joinIM ensures.
     */
    private void initMsgRec() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcv_message.setLayoutManager(manager);
        mRecAdapter = new LivingMsgAdapter(this, messages, getResources().getString(R.string.school_msg_tip, mEntity.live_message), mEntity.convention);
        mRecAdapter.setOnClickUserListener(this);
        mRcv_message.setAdapter(mRecAdapter);
    }

    /**
     * One listener dispatches every guarded button by view id. Buttons whose action needs the
     * details do nothing until mEntity is set.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_header:
                        if (mEntity != null) {
                            showUserInfo(mEntity.uid);
                        }
                        break;
                    case R.id.tv_follow:
                        if (mEntity != null)
                            SchoolLiveNetUtils.setConcern(LivingAudienceActivity.this, mEntity.uid, mEntity.is_concerned, mlive_id);
                        break;
                    case R.id.tv_integration:
                        if (mEntity == null)
                            return;
                        RankingListActivity.go(LivingAudienceActivity.this, mEntity.nick_name, mlive_id);
                        break;
                    case R.id.iv_talk:
                        // Muting is checked here and again in the send callback of showKeyBoard,
                        // because a mute notice can arrive while the input dialog is open.
                        if (isMuted) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                            return;
                        }
                        showKeyBoard();
                        break;
                    case R.id.iv_share:
                        shareLive();
                        break;
                    case R.id.iv_gift:
                        if (mGiftEntity == null)
                            return;
                        // The dialog and its callbacks are built once. The catalogue is passed in
                        // again on every open so that a refreshed mGiftEntity is used.
                        if (giftDialog == null) {
                            giftDialog = new GiftDialog(LivingAudienceActivity.this, R.style.NoBgDialog);
                            giftDialog.setOnSendGiftListener(new GiftDialog.OnSendGiftListener() {
                                @Override
                                public void sendGift(GiftEntity.Gift gift) {
                                    sendGiftRequest(gift);
                                }
                            });
                            giftDialog.setOnRechargeListener(new GiftDialog.OnRechargeListener() {
                                @Override
                                public void recharge() {
                                    showPayDialog();
                                }
                            });
                        }
                        giftDialog.setGiftEntity(mGiftEntity);
                        giftDialog.show();
                        break;
                    case R.id.iv_close:
                        exitRoom();
                        break;
                    // Both retry buttons rebuild playback from the stored details.
                    case R.id.tv_regain:
                        if (mEntity != null)
                            initVideo(mEntity);
                        break;
                    case R.id.tv_regain_leave:
                        if (mEntity != null)
                            initVideo(mEntity);
                        break;
                }
            }
        };
    }

    /**
     * Built on the first share and reused, so the URL, title and text set then stay for later
     * shares.
     */
    ShareUtil uMmanager;

    /**
     * The cover image is attached only once it is found in the image cache. While none is set,
     * each share looks in the cache again.
     */
    private void shareLive() {
        if (mEntity == null)
            return;
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object obj) {
                    // Only an Integer result is reported to the server as a finished share.
                    if (obj instanceof Integer) {
                        int id = (Integer) obj;
                        SchoolLiveNetUtils.shareLiveCallback(LivingAudienceActivity.this, id);
                    }
                }
            });
            uMmanager.setFinishCallBack(mlive_id);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = NetworkUtils.getShareSchoolLiveUrl(mEntity.uid, mlive_id);
            entity.title = mEntity.name;
            entity.content = getResources().getString(R.string.school_living_share);
            uMmanager.setShare(entity);
        }
        if (uMmanager.getShareBitmap() == null) {
            Bitmap cacheBitmap = FileCacheForImage.getInstance(this).getBitmap(mEntity.cover);
            if (cacheBitmap != null) {
                uMmanager.setBitmap(cacheBitmap);
            }
        }
        uMmanager.openShare();
    }

    @Override
    public void onSetConcern(long userId, int is_concerned) {
        if (mEntity != null)
            if (mEntity.uid == userId) { //判断是否是当前的主播的uid,如果是,那么修改关注显示状态
                mEntity.is_concerned = is_concerned;
                updateConcern();
            }
    }

    //发送礼物请求
    private void sendGiftRequest(GiftEntity.Gift send_gift) {
        if (mEntity == null)
            return;
        // res -1 opens an insufficient-score prompt that leads to the pay dialog. res 1 stores the
        // remaining score, raises the room score if the reply is higher, and refreshes the
        // dialog's balance. Any other result shows the message if there is one.
        SendGiftEntity.sendGift(this, send_gift.gift_id, mEntity.uid, mlive_id, new OnNetRequestListener<SendGiftEntity>() {
            @Override
            public void onRequest(SendGiftEntity data, String message) {
                if (data == null) {
                    if (!TextUtils.isEmpty(message))
                        showMessage(message);
                } else {
                    if (data.res == -1) {//积分不足的返回
                        CommonDialogImpl.Build(LivingAudienceActivity.this).setTitle("积分不足").setMessage("当前积分不足,充值才可以继续送礼,是否去充值")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPayDialog();
                                    }
                                }).showconfirm();
                    } else if (data.res == 1) {
                        mGiftEntity.remain_socre = data.remain_socre;
                        if (mEntity != null && mEntity.score < data.score) {
                            mEntity.score = data.score;
                            updateScoreCount();
                        }
                        if (giftDialog != null) {
                            giftDialog.setIntegration(data.remain_socre);
                        }
                    } else if (!TextUtils.isEmpty(message)) {
                        showMessage(message);
                    }
                }
            }
        });
    }

    //充值
    private void showPayDialog() {
        // Built once with the recharge page from the catalogue loaded at that time. Each dismiss
        // reloads the catalogue, so the balance shown in the gift dialog reflects a recharge.
        if (mPayDialog == null) {
            mPayDialog = new PayDialog(this, mGiftEntity.charge_web);
            mPayDialog.setOnDismissListener(new PayDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GiftEntity.getGift(LivingAudienceActivity.this, new OnNetRequestListener<GiftEntity>() {
                        @Override
                        public void onRequest(GiftEntity data, String message) {
                            if (data != null) {
                                mGiftEntity = data;
                                if (giftDialog != null) {
                                    giftDialog.setIntegration(mGiftEntity.remain_socre);
                                }
                            }
                        }
                    });
                }
            });
        }
        mPayDialog.show();
    }

    private void showKeyBoard() {
        // The input dialog is created once and reused. Its send callback checks the mute state
        // again before sending.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    if (isMuted) {
                        showMessage(getResources().getString(R.string.banned_to_post));
                        return;
                    }
                    sendMsg(content);
                }
            });
        }
        emojiDialog.show();
    }

    /**
     * The message is sent over IM and also appended locally, since onIMReceiveMessage drops this
     * user's echo.
     */
    public void sendMsg(String text) {
        //发送的消息添加到集合中
        LivingMsgBean livingMsgBean = new LivingMsgBean(BaseData.getInstance(this), text);
        imUtils.sendMessage(text);
        msgAdapterNotify(livingMsgBean);
    }

    private void msgAdapterNotify(LivingMsgBean message) {
        // The message is stored even before the adapter exists. Auto-scroll happens only while the
        // overlay is in place (isRight false); a full refresh follows when it is swiped back.
        messages.add(message);
        int itemCount = messages.size();//需要插入的位置
        if (mRecAdapter != null) {
            mRecAdapter.notifyItemInserted(itemCount);
            if (!isRight) {
                mRcv_message.smoothScrollToPosition(itemCount);
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts playback on return unless background play is on or the player reports that it
        // is paused.
        if (!mEnableBackgroundPlay && !mNEVideoView.isPaused()) {
            mNEVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the global follow listener, detaches and closes the user card, stops like
        // uploads and releases the player before the base teardown.
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        if (mUserPanl != null) {
            mUserPanl.removeAllListeners();
            if (mUserPanl.isShowing()) {
                mUserPanl.dismiss();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mNEVideoView != null) {
            mNEVideoView.release();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back goes through exitRoom, so the IM room and the server are told before finishing.
        exitRoom();
    }

    /**
     * The imUtils check makes this run only once: a close press, back press or end notice after
     * the first exit returns at once.
     */
    private void exitRoom() {
        if (imUtils == null)
            return;
        imUtils.leaveRoom();
        imUtils = null;
        SchoolLiveNetUtils.quitLive(this, mlive_id);
        finish();
    }

    /**
     * True while the overlay has been swiped off to the right edge.
     */
    private boolean isRight = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - downX;
                if (!isRight) {
                    if (moveX > 0.0f) {
                        mRl_menu.setX(moveX);
                    }
                } else {
                    if (moveX < 0.0f) {
                        mRl_menu.setX(mScreenWidth - Math.abs(moveX));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float moveUpX = upX - downX;
                if (!isRight && moveUpX > 0.0f) {
                    // The half width uses integer division, so a 1081 px screen gives a threshold
                    // of 540.
                    if (moveUpX > (mScreenWidth / 2)) {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    } else {
                        mRl_menu.setX(0);
                        isRight = false;
                    }
                } else if (isRight && moveUpX < 0.0f) {
                    if (Math.abs(moveUpX) > (mScreenWidth / 2)) {
                        mRl_menu.setX(0);
                        isRight = false;
                    } else {
                        mRl_menu.setX(mScreenWidth);
                        isRight = true;
                    }
                }
                // Messages that arrived while the overlay was aside were not scrolled to, so the
                // whole list is redrawn and scrolled to the end.
                if (!isRight && mRecAdapter != null) {//菜单归位后刷新全部消息并滚动到底部
                    mRecAdapter.notifyDataSetChanged();
                    mRcv_message.smoothScrollToPosition(messages.size());
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //定时上传点赞数
    private class UploadPraise extends TimerTask {
        @Override
        public void run() {
            if (praiseCount > 0) {
                LiveThumbUpEntitiy.setLiveThumbUp(LivingAudienceActivity.this, mlive_id, praiseCount, new OnNetRequestListener<LiveThumbUpEntitiy>() {
                    @Override
                    public void onRequest(LiveThumbUpEntitiy data, String message) {
                        if (!TextUtils.isEmpty(message))
                            showMessage(message);
                        if (data != null && data.res > 0) {
                            praiseCount = praiseCount - data.count;
                        }
                    }
                });
            }
        }
    }
}
