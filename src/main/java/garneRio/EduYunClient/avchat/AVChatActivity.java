/*
 * Runs a single audio or video call through the AVChat SDK (AVChatManager), either placing it or
 * answering one. onCreate reads an incoming AVChatData or the account, uid and type extras of an
 * outgoing call, then checks camera and microphone permissions. doTask registers the SDK
 * observers, shows the incoming or outgoing panel and loads the peer's name and avatar. Buttons,
 * peer answers, remote hang-ups, timeouts and local phone calls all lead to doHungUp, which
 * unregisters observers, leaves the engine and finishes. The shared flags isCallEstablish,
 * callingState, isHungUp and isLarge decide which views, renders and hang-up codes apply.
 */
package garneRio.EduYunClient.avchat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.constant.AVChatVideoScalingType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.receiver.PhoneCallStateObserver;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * The activity is itself the AVChatStateObserver passed to observeAVChatState in
 * registerObservers, so the SDK delivers onUserJoined, onCallEstablished, onLeaveChannel and the
 * logging callbacks further down to this instance.
 */
public class AVChatActivity extends BaseActivity implements AVChatStateObserver {
    /**
     * Extra keys for the intent. KEY_ACC_ID, KEY_UID and KEY_CALL_TYPE are read only when no
     * AVChatData arrives under "IntentData". KEY_IN_CALLING is read in both cases.
     */
    public static final String KEY_ACC_ID = "KEY_ACC_ID";
    public static final String KEY_UID = "KEY_UID";
    public static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
    public static final String KEY_IN_CALLING = "KEY_IN_CALLING";
    /**
     * Set when the callee acknowledges with agree or when onCallEstablished fires, and cleared
     * once doHungUp issues hangUp2. It gates the audio chatting hang-up button, the video release
     * in doHungUp, the timeout message and how onLeaveChannel reacts.
     */
    private boolean isCallEstablish = false;
    /**
     * Picks inComingCall or outGoingCall, the profile lookup path, the initial panels and the
     * hang-up codes used on permission refusal (5 for callee, 20 for caller).
     */
    private boolean mIsInComingCall = false;// 是否是被叫方
    private LinearLayout avChat_audio;
    private LinearLayout avChat_video;
    /**
     * Written only through onCallStateChange. receiveInComingCall reads it to choose audio or
     * video setup, and onUserJoined sets up renders only when it is VIDEO_CONNECTING.
     */
    private CallStateEnum callingState;// 音视频状态
    /**
     * Arrives with the intent for an incoming call. For an outgoing call it stays null until call2
     * succeeds and replaces it, and doHungUp checks for that null before using its chat id.
     */
    private AVChatData avChatData;
    private Chronometer chatTime;// 语音计时
    /**
     * Video counterpart of chatTime, given its base and started in onUserJoined.
     */
    private Chronometer videoChatTime;
    private ImageView head;
    private TextView receiverName;
    private ImageView receiverHead;
    private TextView videoReceiverName;
    private TextView audioIntro;
    private LinearLayout topLl;
    private View emptyView;
    private LinearLayout videoIn;
    private LinearLayout videoOut;
    private RelativeLayout videoChatting;
    //音频
    private LinearLayout audio_in_root;
    private LinearLayout audio_out_root;
    private LinearLayout audio_chatting_root;
    private ImageView img_hangUp;
    //视频
    private ImageView videoChattingHungUp;
    /**
     * Set by the remote hang-up observer. After that, taps on the small video frame no longer swap
     * the renders.
     */
    private boolean isHungUp = false;

    /**
     * Created lazily by updateAVChatOptionalConfig and reused, then handed to setParameters before
     * a call is placed or accepted.
     */
    private AVChatParameters parameters;
    /**
     * Created once and registered with the SDK in outCall or receiveInComingCall, for audio calls
     * as well. handSwitchCamera uses it.
     */
    private AVChatCameraCapturer mVideoCapturer;
    private String mAccid;
    /**
     * Read from the intent only for outgoing calls, where 0 counts as missing. For incoming calls
     * it keeps its default of 0, and that is the value passed to closeVolte.
     */
    private long mTargetId;
    /**
     * Holds an AVChatType value, or -1 when KEY_CALL_TYPE is absent. isVideo compares it with
     * VIDEO, and inComingCall switches on the raw values 1 and 2.
     */
    private int avChatTypeValue;

    /**
     * Resolves who and what to call before inflating the layout, so a malformed outgoing request
     * finishes without showing a screen. The window flags let the call screen turn on the display
     * and show over the keyguard. SDK work starts only through doTask, either here or from
     * onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        avChatData = (AVChatData) intent.getSerializableExtra("IntentData");
        mIsInComingCall = getIntent().getBooleanExtra(KEY_IN_CALLING, false);
        // Without AVChatData this must be an outgoing call, which needs a non-empty account and a
        // non-zero uid. Example: KEY_UID missing gives mTargetId 0, so the activity finishes, and
        // only debug builds show the three received values.
        if (avChatData == null) {
            mAccid = intent.getStringExtra(KEY_ACC_ID);
            avChatTypeValue = getIntent().getIntExtra(KEY_CALL_TYPE, -1);
            mTargetId = intent.getLongExtra(KEY_UID, 0);
            if (TextUtils.isEmpty(mAccid) || mTargetId == 0) {
                if (EduYunClientApp.getInstance(this).isDebug()) {
                    showMessage(String.format(Locale.getDefault(), "去电参数异常:(%s)(%d)(%d)", mAccid, avChatTypeValue, mTargetId));
                }
                finish();
                return;
            }
        } else {
            // The account and type come from the SDK's call data, and mTargetId stays 0.
            mAccid = avChatData.getAccount();
            avChatTypeValue = avChatData.getChatType().getValue();
        }
        setContentView(R.layout.activity_avchat);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Must run before doTask, because initAudio and initVideo toggle the two containers found
        // here.
        initView();
        // On refusal, checkPermissions has left exactly the missing permissions in
        // tempPermissions. That same list is the request and the set that
        // onRequestPermissionsResult checks.
        if (checkPermissions()) {
            doTask();
        } else {
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQ_CODE);
        }
    }

    /**
     * Observers are registered before ringing or dialing, so acknowledgement, hang-up and timeout
     * events reach this activity from the start. The panel setup runs before the profile lookup,
     * because setTargetInfo writes into views that findAudioViews or findVideoViews bind.
     */
    private void doTask() {
        registerObservers(true);
        if (mIsInComingCall)
            inComingCall();
        else
            outGoingCall();

        // The callee knows only the peer account and asks the server over TCP. The caller looks
        // the peer up by uid through FriendImpl.
        if (mIsInComingCall)
            getTargetInfo();
        else
            getTargetData();
    }

    /**
     * Rebuilt on every checkPermissions call. The list is final, but its contents change.
     */
    private final List<String> tempPermissions = new ArrayList<>();
    /**
     * Ties the runtime permission request to its result in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_CODE = 0x1010;

    /**
     * Below Android 6.0 permissions are granted at install time, so the result is true. Otherwise
     * the camera is needed only for video and the microphone always. Example: a video call with
     * the camera granted and the microphone denied leaves [RECORD_AUDIO] and returns false.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            if (isVideo()) {
                if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                    tempPermissions.add(Manifest.permission.CAMERA);
                }
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            return tempPermissions.size() == 0;
        }
        return true;

    }


    /**
     * Walks tempPermissions against the returned arrays and stops at the first one not granted. If
     * all are granted the call starts. If the system would still show a rationale, the call is
     * dropped at once; otherwise a dialog offers the app's settings page, and the call is dropped
     * either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean isAllPermissionGranted = true;
            String permission = null;
            for (String temp : tempPermissions) {
                boolean isPermissionGranted = PermissionUtils.permissionGranted(temp, permissions, grantResults);
                if (!isPermissionGranted) {
                    permission = temp;
                    isAllPermissionGranted = false;
                    break;
                }
            }
            if (isAllPermissionGranted) {
                doTask();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    permissionsCancelChat();
                } else {
                    showRemind();
                }
            }
        }
    }

    /**
     * Both dialog buttons end the call. The confirm button first opens the app settings, so the
     * user returns to a finished call screen rather than a waiting one.
     */
    private void showRemind() {
        String remind;
        if (isVideo()) {
            remind = "视频通话需要打开摄像头和录音权限,是否进入权限设置界面?";
        } else {
            remind = "语音通话需要打开摄像头和录音权限,是否进入权限设置界面?";
        }
        CommonDialog.Build(this).setMessage(remind).setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsCancelChat();
            }
        }).setConfirm("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
                permissionsCancelChat();
            }
        }).showconfirm();
    }

    /**
     * The callee declines with code 5 and the caller cancels with 20. For a caller this runs
     * before any call2, so avChatData is still null when doHungUp checks it.
     */
    private void permissionsCancelChat() {
        if (mIsInComingCall) {
            doHungUp(5);
        } else {
            doHungUp(20);
        }
    }

    /**
     * True only for AVChatType.VIDEO. Any other value, including -1 from a missing extra, is
     * handled as audio for permissions, panels and view choice.
     */
    private boolean isVideo() {
        return avChatTypeValue == AVChatType.VIDEO.getValue();
    }

    /**
     * Caller side: a null person leaves the name and head placeholders unchanged.
     */
    private void getTargetData() {
        FriendImpl.getPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData person, PersonEx ex) {
                if (person != null) {
                    PersonData pd = person.getPersonData();
                    setTargetInfo(pd.nick_name, pd.img_thumbnail);
                }
            }
        }, mTargetId);
    }

    /**
     * Callee side: sends the peer account with room id 0 through mHostInterface.startTcp with
     * arguments 25 and 21, then reads nick_name and img_thumbnail from the first element of the
     * reply's "list" array. Failed results are ignored, and JSON errors are only printed.
     */
    private void getTargetInfo() {
        try {
            JSONObject request = new JSONObject();
            request.put("roomid", 0);
            request.put("accid", mAccid);
            mHostInterface.startTcp(this, 25, 21, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult r) {
                    if (r.isSuccessed()) {
                        try {
                            JSONObject reply = new JSONObject(r.getContent());
                            JSONArray people = reply.optJSONArray("list");
                            JSONObject personJO = (JSONObject) people.opt(0);
                            String img_thumbnail = personJO.optString("img_thumbnail");
                            String nickName = personJO.optString("nick_name");
                            setTargetInfo(nickName, img_thumbnail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the video header views or the audio ones by call type. The thumbnail URL is kept as
     * the ImageView tag, so calling again with the same URL skips a second download. An empty URL
     * clears the tag and shows the default head at once.
     */
    private void setTargetInfo(String nickName, String img_thumbnail) {
        ImageView headIv;
        TextView userNameTv;
        if (isVideo()) {
            headIv = receiverHead;
            userNameTv = videoReceiverName;
        } else {
            headIv = head;
            userNameTv = receiverName;
        }
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.growth_default_head);
        if (TextUtils.isEmpty(img_thumbnail)) {
            headIv.setTag(null);
            headIv.setImageDrawable(defaultDrawable);
        } else if (!img_thumbnail.equals(headIv.getTag())) {
            headIv.setTag(img_thumbnail);
            FileCacheForImage.DownloadImage(img_thumbnail, headIv, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable));
        }
        userNameTv.setText(nickName);
    }

    /**
     * Only logs. A new intent delivered to a running instance does not change the current call.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("AVChatStateObserver", "onNewIntent ");
    }


    /*
     * 去电初始化render
     */
    private void outGoingCall() {
        // Without a network the observers registered by doTask are removed here before finishing,
        // because this path does not go through doHungUp.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络连接失败，请检查你的网络设置");
            Log.e("AVChatStateObserver", "finish 1");
            registerObservers(false);
            finish();
            return;
        }
        // 去电拨打界面
        if (isVideo()) {
            initVideo();
        } else {
            initAudio();
        }
        outCall();
    }


    // from sender
    private void outCall() {
        // The order matters: the engine is enabled, the camera capturer is attached once, the
        // parameters are applied and video is enabled, all before call2 places the call. The
        // connecting tone plays until an answer, failure or hang-up stops it.
        AVChatSoundPlayer.instance(this).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);

        // 设置同时在线时候的通知提示栏文字
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = "extra_data";
        // 呼叫
        AVChatManager.getInstance().enableRtc();// 初始化引擎
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        updateAVChatOptionalConfig();
        AVChatManager.getInstance().setParameters(parameters);
        if (isVideo()) {
            AVChatManager.getInstance().enableVideo();
        }
        AVChatType callType = AVChatType.typeOfValue(avChatTypeValue);
        // On success the SDK's AVChatData replaces the field and supplies the chat id later used
        // by hangUp2 and closeVolte. The chat id is pushed with the account, uid and type, the
        // local picture goes to the small render, and callingState becomes the connecting state
        // for this call type.
        AVChatManager.getInstance().call2(mAccid, callType, notifyOption, new AVChatCallback<AVChatData>() {

            @Override
            public void onSuccess(AVChatData avChatData) {
                AVChatActivity.this.avChatData = avChatData;
                PushVolteEntity.pushVolte(AVChatActivity.this, AVChatActivity.this.avChatData.getChatId(),
                        mAccid, mTargetId, avChatTypeValue);
                AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false,
                        AVChatVideoScalingType.SCALE_ASPECT_BALANCED);

                if (isVideo())
                    onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
                else
                    onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
            }

            @Override
            public void onFailed(int code) {
                // Only code 403 gets a user message. Every failure code takes the same teardown
                // below.
                if (code == 403)
                    showMessage("非法操作或没有权限");

                Log.e("onFailed", "onFailed: code==>" + code);
                // Teardown runs only while ActivityListUtil still reports an AVChatActivity. It
                // mirrors doHungUp's local path: leave the engine, stop the tone, unregister and
                // finish.
                if (ActivityListUtil.isActivityExists(AVChatActivity.this, AVChatActivity.class)) {
                    AVChatManager.getInstance().disableRtc();// 离开音视频房间
                    AVChatSoundPlayer.instance(AVChatActivity.this).stop();
                    registerObservers(false);
                    finish();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Log.i("jd", "onException: call2");
                if (ActivityListUtil.isActivityExists(AVChatActivity.this, AVChatActivity.class)) {
                    AVChatManager.getInstance().disableRtc();// 离开音视频房间
                    AVChatSoundPlayer.instance(AVChatActivity.this).stop();
                    registerObservers(false);
                    finish();
                }
            }
        });
    }

    /**
     * 注册音视频通话监听
     */
    private void registerObservers(boolean register) {
        // One switch for all five subscriptions keeps the register call in doTask and the
        // unregister calls on the exit paths symmetric. The timeout observer is also told which
        // side of the call this is.
        AVChatManager.getInstance().observeAVChatState(this, register);
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
        AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(timeoutObserver, register, mIsInComingCall);
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
    }

    /**
     * 更新音视频状态
     *
     * @param callingState
     */
    public void onCallStateChange(CallStateEnum callingState) {
        // Only records the state and changes no UI. receiveInComingCall and onUserJoined read it
        // later.
        this.callingState = callingState;
    }

    /**
     * Shows the audio container, hides the video one, then binds the audio views inside it.
     */
    private void initAudio() {
        avChat_audio.setVisibility(View.VISIBLE);
        avChat_video.setVisibility(View.GONE);
        findAudioViews(avChat_audio);
    }

    /**
     * Shows the video container, hides the audio one, then binds the video views and renderers
     * inside it.
     */
    private void initVideo() {
        avChat_audio.setVisibility(View.GONE);
        avChat_video.setVisibility(View.VISIBLE);
        findVideoViews(avChat_video);
    }

    /*
     * 被叫方接听
     */
    private void inComingCall() {
        // 来电接听界面
        AVChatSoundPlayer.instance(this).play(AVChatSoundPlayer.RingerTypeEnum.RING);
        // Value 1 sets up the audio panel and INCOMING_AUDIO_CALLING, and value 2 the video panel
        // and INCOMING_VIDEO_CALLING. Any other value binds no views and leaves callingState unset
        // while the ring keeps playing.
        switch (avChatTypeValue) {
            case 1:
                initAudio();
                onCallStateChange(CallStateEnum.INCOMING_AUDIO_CALLING);
                break;
            case 2:
                initVideo();
                onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);
                break;
        }
    }


    /**
     * Finds only the two top-level containers. Their children are bound once the call type is
     * known.
     */
    private void initView() {
        avChat_audio = (LinearLayout) findViewById(R.id.layout_audio);
        avChat_video = (LinearLayout) findViewById(R.id.layout_vedio);
    }

    // 找出监听
    private void findAudioViews(View head_audio) {
        // Binds the incoming, outgoing and chatting audio sub-panels and routes their buttons to
        // the shared no-double-click listener. The chatting hang-up button is wired only later, in
        // showAudioConnectedUi.
        head = (ImageView) head_audio.findViewById(R.id.audio_head);
        receiverName = (TextView) head_audio.findViewById(R.id.receiverName);
        audioIntro = (TextView) head_audio.findViewById(R.id.audio_chat_intro);

        audio_in_root = (LinearLayout) head_audio.findViewById(R.id.id_layout_audio_in);
        ImageView img_in_accept = (ImageView) audio_in_root.findViewById(R.id.img_in_accept);
        ImageView img_in_hangUp = (ImageView) audio_in_root.findViewById(R.id.img_in_hangUp);
        img_in_accept.setOnClickListener(mUnDoubleClickListener);
        img_in_hangUp.setOnClickListener(mUnDoubleClickListener);

        audio_out_root = (LinearLayout) head_audio.findViewById(R.id.id_layout_audio_out);
        ImageView img_out_hangUp = (ImageView) audio_out_root.findViewById(R.id.img_out_hangUp);
        img_out_hangUp.setOnClickListener(mUnDoubleClickListener);

        audio_chatting_root = (LinearLayout) head_audio.findViewById(R.id.id_layout_audio_chatting);
        chatTime = (Chronometer) audio_chatting_root.findViewById(R.id.tv_chatting_time);
        img_hangUp = (ImageView) audio_chatting_root.findViewById(R.id.img_chatting_hangUp);

        // The callee sees accept and decline, and the caller sees only cancel. The chatting panel
        // stays hidden until onUserJoined.
        if (mIsInComingCall) {
            audio_in_root.setVisibility(View.VISIBLE);
            audio_chatting_root.setVisibility(View.GONE);
            audio_out_root.setVisibility(View.GONE);
            audioIntro.setText("邀请你语音聊天");
        } else {
            audio_in_root.setVisibility(View.GONE);
            audio_chatting_root.setVisibility(View.GONE);
            audio_out_root.setVisibility(View.VISIBLE);
            audioIntro.setText("正在等待对方接受邀请");
        }
    }


    /**
     * Also binds both renderers and their host frames. The small frame gets the touch listener
     * that swaps streams, and the cover over the small render stays visible until onUserJoined
     * hides it.
     */
    private void findVideoViews(View videoViews) {
        topLl = (LinearLayout) videoViews.findViewById(R.id.video_top_ll);
        receiverHead = (ImageView) videoViews.findViewById(R.id.receiver_head);
        videoReceiverName = (TextView) videoViews.findViewById(R.id.receiver_Name);
        emptyView = videoViews.findViewById(R.id.kong_view);
        TextView videoIntro = (TextView) videoViews.findViewById(R.id.video_chat_intro);

        videoIn = (LinearLayout) videoViews.findViewById(R.id.id_layout_video_in);
        ImageView videoInHungUp = (ImageView) videoIn.findViewById(R.id.img_videoIn_hungUp);
        ImageView videoInAccept = (ImageView) videoIn.findViewById(R.id.img_videoIn_accept);
        videoInHungUp.setOnClickListener(mUnDoubleClickListener);
        videoInAccept.setOnClickListener(mUnDoubleClickListener);

        videoOut = (LinearLayout) videoViews.findViewById(R.id.id_layout_video_out);
        ImageView videoOutHungUp = (ImageView) videoOut.findViewById(R.id.video_out_img_hangUp);
        videoOutHungUp.setOnClickListener(mUnDoubleClickListener);

        videoChatting = (RelativeLayout) videoViews.findViewById(R.id.id_layout_video_chatting);
        mLargeRender = (AVChatSurfaceViewRenderer) videoChatting.findViewById(R.id.mLargeRender);
        mSmallRender = (AVChatSurfaceViewRenderer) videoChatting.findViewById(R.id.mSmallRender);
        mLargeLayout = (FrameLayout) videoChatting.findViewById(R.id.mLargeLayout);
        mSmallLayout = (FrameLayout) videoChatting.findViewById(R.id.mSmallLayout);
        mSmallLayout.setOnTouchListener(touchListener);
        mSmallRenderCover = (ImageView) videoChatting.findViewById(R.id.mSmallRenderCover);
        mSmallRenderCover.setVisibility(View.VISIBLE);
        videoChatTime = (Chronometer) videoChatting.findViewById(R.id.chat_totalTime);
        videoChattingHungUp = (ImageView) videoChatting.findViewById(R.id.video_chatting_hungUp);
        ImageView swicchImg = (ImageView) videoChatting.findViewById(R.id.switchCamera);
        swicchImg.setOnClickListener(mUnDoubleClickListener);

        // Both sides show the header and spacer. Only the incoming or outgoing button row differs.
        if (mIsInComingCall) {
            topLl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            videoIn.setVisibility(View.VISIBLE);
            videoOut.setVisibility(View.GONE);
            videoChatting.setVisibility(View.GONE);
            videoIntro.setText("邀请您视频聊天");
        } else {
            topLl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            videoIn.setVisibility(View.GONE);
            videoOut.setVisibility(View.VISIBLE);
            videoChatting.setVisibility(View.GONE);
            videoIntro.setText("正在等待对方接受邀请");
        }
    }

    /*
     * 视频聊天
     */
    private void showVideoChattingUi() {
        // Hides the header and the ringing rows in favour of the chatting layout, and only now
        // wires the chatting hang-up button.
        topLl.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        videoIn.setVisibility(View.GONE);
        videoOut.setVisibility(View.GONE);
        videoChatting.setVisibility(View.VISIBLE);
        // 挂断视频
        videoChattingHungUp.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the call screen can be left only through a hang-up path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes the call buttons by view id. Example codes: a caller cancelling before an answer
     * sends 20, a callee declining video sends 5, and a hang-up during a call sends 2.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.img_in_hangUp://被叫方直接挂断
                    case R.id.img_out_hangUp://主叫方直接挂断
                        doHungUp(20);
                        break;
                    case R.id.img_in_accept://被叫方直接接听
                        receiveInComingCall();
                        break;
                    case R.id.img_chatting_hangUp://语音挂断
                        // A tap on the audio chatting button does nothing until isCallEstablish is
                        // true. The video chatting button has no such check.
                        if (isCallEstablish)
                            doHungUp(2);
                        break;
                    case R.id.video_chatting_hungUp:
                        doHungUp(2);
                        break;
                    case R.id.switchCamera:
                        handSwitchCamera();
                        break;
                    case R.id.video_out_img_hangUp://主叫方挂断视频
                        doHungUp(20);
                        break;
                    case R.id.img_videoIn_hungUp://被叫方挂断视频
                        doHungUp(5);
                        break;
                    case R.id.img_videoIn_accept://被叫方接听视频
                        receiveInComingCall();
                        break;
                }
            }
        };
    }


    /**
     * 翻转摄像头
     */
    private void handSwitchCamera() {
        // Works on the capturer created in outCall or receiveInComingCall, which by then has been
        // attached to the SDK.
        mVideoCapturer.switchCamera();
    }


    /**
     * Always finishes the activity. Codes 2, 5, 19 and 20 hang up the session on the server and
     * send the close push; any other code, such as 6, only tears down locally. Every code, 5
     * included, disables the engine at the end. Video is only stopped here when the call
     * is both video and established.
     */
    private void doHungUp(int hungUpType) {
        // This runs ahead of hangUp2 and disableRtc, so the preview is stopped while the engine is
        // still enabled.
        if (isVideo() && isCallEstablish) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        switch (hungUpType) {
            case 2:
            case 5:
            case 19:
            case 20:
                // A caller whose call2 has not yet succeeded has no chat id. In that case the room
                // is left locally and the method returns before hangUp2 and the VoLTE push.
                if (avChatData == null && ActivityListUtil.isActivityExists(this, AVChatActivity.class)) {
                    AVChatManager.getInstance().disableRtc();// 离开音视频房间
                    AVChatSoundPlayer.instance(this).stop();
                    registerObservers(false);
                    finish();
                    return;
                }
                // The server's reply is only logged. The teardown below runs without waiting for
                // it.
                AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.d("jd", "hangup onFailed->" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.d("jd", "hangup onException->" + throwable);
                    }
                });
                // From here on, onLeaveChannel, the timeout observer and the chatting audio button
                // treat the call as not established.
                isCallEstablish = false;

                //推送消息，关闭双方的VoLTE呼叫
                PushVolteEntity.closeVolte(this, avChatData.getChatId(), mTargetId, avChatTypeValue);
                break;
        }
        // Every code leaves the room here.
        AVChatManager.getInstance().disableRtc();// 离开音视频房间
        AVChatSoundPlayer.instance(this).stop();
        // Unregistering before finish keeps further SDK events from calling back into this
        // finishing activity.
        registerObservers(false);
        finish();
    }

    // 接听
    private void receiveInComingCall() {
        // Any state other than INCOMING_AUDIO_CALLING, including an unset one, is treated as
        // video. VIDEO_CONNECTING then enables video below and later lets onUserJoined attach the
        // renders.
        if (callingState == CallStateEnum.INCOMING_AUDIO_CALLING) {
            onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
        } else {
            onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
        }
        // This is the same engine preparation as in outCall, plus setChannelProfile(0), and it
        // must happen before accept2.
        AVChatManager.getInstance().enableRtc();
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        AVChatManager.getInstance().setChannelProfile(0);
        updateAVChatOptionalConfig();
        AVChatManager.getInstance().setParameters(parameters);
        if (callingState == CallStateEnum.VIDEO_CONNECTING) {
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();// 接通前需要预览一下否则显示不了小视频
        }

        // On success the local picture goes to the small render. On failure or exception the user
        // is told and the call ends with code 5, which hangs up on the server using the same chat
        // id.
        AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AVChatManager.getInstance().setupLocalVideoRender(mSmallRender, false,
                        AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
            }

            @Override
            public void onFailed(int i) {
                showMessage("通话连接失败,请稍后再试！");
                doHungUp(5);
            }

            @Override
            public void onException(Throwable throwable) {
                showMessage("通话连接失败,请稍后再试！");
                doHungUp(5);
            }
        });
        // The ring stops as soon as accept2 is issued, without waiting for its callback.
        AVChatSoundPlayer.instance(this).stop();
    }

    /*
     * 语音聊天
     */
    private void showAudioConnectedUi() {
        // Unmutes the microphone, switches the intro text and panels to the chatting state, and
        // only now wires the chatting hang-up button.
        AVChatManager.getInstance().muteLocalAudio(false);
        audioIntro.setText("正在语音通话中...");
        audio_in_root.setVisibility(View.GONE);
        audio_out_root.setVisibility(View.GONE);
        audio_chatting_root.setVisibility(View.VISIBLE);
        img_hangUp.setOnClickListener(mUnDoubleClickListener);
    }


    /**
     * Creates the parameter set once and writes the same five values on every call, so outCall and
     * receiveInComingCall pass identical settings to setParameters.
     */
    private void updateAVChatOptionalConfig() {
        if (parameters == null) {
            parameters = new AVChatParameters();
        }
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false); // 若开启,则在音频接话时接近耳朵自动关闭屏幕
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, true); // 若开启,则收到的视频会自动根据播放端设备方向自动旋转相应角度,适应手机不同方向的摆放
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true); // 若开启,则默认打开前置摄像头，否则默认后置摄像头
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true); // 若开启，则声音会更好，但可能会更耗电
        parameters.setInteger(AVChatParameters.KEY_VIDEO_MAX_BITRATE, 500);
    }

    /**
     * 通话建立完成，连接到对方
     */
    @Override
    public void onUserJoined(String account) {
        // 如果是视频通话
        if (callingState == CallStateEnum.VIDEO_CONNECTING) {
            // Runs only in VIDEO_CONNECTING. The joined account's stream goes to the large render,
            // the preview is started and uncovered, local video is unmuted, and both renderers are
            // placed back in their frames with the small one drawn on top.
            AVChatManager.getInstance().setupRemoteVideoRender(account, mLargeRender, false,
                    AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
            AVChatManager.getInstance().startVideoPreview();// 接通前需要预览一下否则显示不了小视频
            mSmallRenderCover.setVisibility(View.GONE);
            AVChatManager.getInstance().muteLocalVideo(false);
            initSmallRender(mSmallRender);
            initLargeRender(mLargeRender);
        }
        // The base is the elapsed-realtime moment the peer joined, so the timer counts from 00:00
        // however long the ringing lasted.
        long base = SystemClock.elapsedRealtime();
        if (isVideo()) {
            showVideoChattingUi();
            videoChatTime.setBase(base);
            videoChatTime.start();
        } else {
            showAudioConnectedUi();
            chatTime.setBase(base);
            chatTime.start();
        }
    }


    /**
     * Fixed host frames. The renderers are re-added to them, while the streams shown inside move
     * between the renderers.
     */
    private FrameLayout mLargeLayout;
    private FrameLayout mSmallLayout;
    /**
     * Which stream each renderer shows flips on every tap on the small frame, and isLarge tracks
     * it.
     */
    private AVChatSurfaceViewRenderer mLargeRender;
    private AVChatSurfaceViewRenderer mSmallRender;
    private ImageView mSmallRenderCover; // 小画布覆盖层

    /**
     * Detaches both streams with null renders before reattaching them. isLarge is read before the
     * touch listener flips it. Example: the first tap sees false and puts the remote stream in the
     * small render and the local one in the large. The second tap sees true and restores the
     * remote stream to the large render.
     */
    private void swicthRender(AVChatSurfaceViewRenderer larRender, AVChatSurfaceViewRenderer smallRender) {
        AVChatManager.getInstance().setupRemoteVideoRender(mAccid, null, false, AVChatVideoScalingType.SCALE_ASPECT_FIT);
        AVChatManager.getInstance().setupLocalVideoRender(null, false, AVChatVideoScalingType.SCALE_ASPECT_FIT);
        if (isLarge) {
            AVChatManager.getInstance().setupRemoteVideoRender(mAccid, larRender, false, AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
            AVChatManager.getInstance().setupLocalVideoRender(smallRender, false, AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(mAccid, smallRender, false, AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
            AVChatManager.getInstance().setupLocalVideoRender(larRender, false, AVChatVideoScalingType.SCALE_ASPECT_BALANCED);
        }
        initLargeRender(larRender);
        initSmallRender(smallRender);
    }

    /**
     * A SurfaceView can have only one parent, so it is removed from any current parent first, or
     * addView would throw. The large surface is not a media overlay.
     */
    private void initLargeRender(AVChatSurfaceViewRenderer larRender) {
        if (larRender.getParent() != null) {
            ((ViewGroup) larRender.getParent()).removeView(larRender);
        }
        larRender.setZOrderMediaOverlay(false);
        mLargeLayout.addView(larRender);
    }

    /**
     * The small surface is drawn as a media overlay and on top, so it stays visible above the
     * large surface in the same window.
     */
    private void initSmallRender(SurfaceView smallRender) {
        if (smallRender.getParent() != null) {
            ((ViewGroup) smallRender.getParent()).removeView(smallRender);
        }
        smallRender.setZOrderMediaOverlay(true);
        smallRender.setZOrderOnTop(true);
        mSmallLayout.addView(smallRender);
    }

    // 被叫方应答
    Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        // Caller side. Every answer stops the connecting tone. Busy plays its tone and ends with
        // code 19, reject plays its tone and ends with code 5. Agree only marks the call
        // established, and the UI waits for onUserJoined.
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            AVChatSoundPlayer.instance(AVChatActivity.this).stop();
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
                doHungUp(19);
                showMessage(getString(R.string.video_busy));
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                AVChatSoundPlayer.instance(AVChatActivity.this).play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                doHungUp(5);
                showMessage(getString(R.string.video_reject));
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                // 对方同意音视频通话
                isCallEstablish = true;
            }
        }
    };


    // 对方挂断通话
    Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        // Sets isHungUp before tearing down, so a late tap on the small frame no longer swaps
        // renders, then ends with code 2.
        @Override
        public void onEvent(AVChatCommonEvent info) {
            isHungUp = true;
            showMessage("对方已挂断,通话结束");
            doHungUp(2);
        }
    };

    /**
     * Unsubscribed in onCallEstablished. An established call reports a connection timeout.
     * Otherwise the callee is told the peer hung up and the caller that there was no response.
     * Every case ends with code 20.
     */
    Observer<Integer> timeoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer event) {
            if (isCallEstablish) {
                showMessage("通话连接超时,请稍后再试！");
            } else {
                if (mIsInComingCall)
                    showMessage("对方已挂断,通话结束");
                else
                    showMessage("对方无响应");
            }
            doHungUp(20);
        }
    };

    /**
     * Fired through PhoneCallStateObserver when a local phone call interrupts. It shows a busy
     * message and ends with code 6, so neither hangUp2 nor the VoLTE close push is sent.
     */
    Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer event) {
            showMessage("通话忙,请稍后再试！");
            doHungUp(6);
        }
    };

    /**
     * Consumes every event on the small frame and acts only on ACTION_UP. Returning true on
     * ACTION_DOWN is what keeps the later events of the gesture coming. After a remote hang-up,
     * taps are ignored.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isHungUp) {
                        swicthRender(mLargeRender, mSmallRender);
                        isLarge = !isLarge;
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * False means the remote stream is in the large render, the layout that onUserJoined sets up.
     */
    boolean isLarge = false;

    /**
     * For an established call it shows a network message chosen by local connectivity and ends
     * with code 19. Otherwise it only shows a no-response message and the activity stays open.
     */
    @Override
    public void onLeaveChannel() {
        Log.e("AVChatStateObserver", "onLeaveChannel");
        if (this.isCallEstablish) {
            if (Utility.isNetworkAvailable(this))
                showMessage(getString(R.string.peer_net_state_error));
            else
                showMessage(getString(R.string.address_error_set));

            doHungUp(19);
        } else {
            showMessage("对方无响应");
        }
    }

    /**
     * Only logs. A departing peer changes no state here.
     */
    @Override
    public void onUserLeave(String account, int event) {
        Log.e("AVChatStateObserver", "onUserLeave" + account);
    }

    /**
     * Unsubscribes the timeout observer so the ring timeout can no longer end a live call, marks
     * the call established and routes audio to the speaker.
     */
    @Override
    public void onCallEstablished() {
        AVChatTimeoutObserver.getInstance(this).observeTimeoutNotification(this.timeoutObserver, false, mIsInComingCall);
        this.isCallEstablish = true;

        AVChatManager.getInstance().setSpeaker(true);
    }


    /**
     * Values 30, 40 and 50 show the net_state string, and 70 and 0 show address_error_set. Any
     * other value shows nothing.
     */
    @Override
    public void onConnectionTypeChanged(int netType) {
        if (50 == netType || 40 == netType || 30 == netType)
            showMessage(getString(R.string.net_state));
        else if (70 == netType || netType == 0)
            showMessage(getString(R.string.address_error_set));
    }

    /**
     * No teardown happens here. The engine and observers are released only by doHungUp or the
     * other finish paths above.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /**
     * A server disconnect is ignored and does not end the call.
     */
    @Override
    public void onDisconnectServer(int code) {

    }

    /**
     * Most callbacks from here to the end only log under the AVChatStateObserver tag and change no
     * call state.
     */
    @Override
    public void onAVRecordingCompletion(String account, String filePath) {
        Log.e("AVChatStateObserver", "onAVRecordingCompletion" + account + filePath);
    }

    @Override
    public void onAudioRecordingCompletion(String s) {
        Log.e("AVChatStateObserver", "onAudioRecordingCompletion" + s);
    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {
        Log.e("AVChatStateObserver", "onLowStorageSpaceWarning" + availableSize);
    }

    @Override
    public void onAudioMixingProgressUpdated(long s, long e) {
        Log.e("AVChatStateObserver", "onAudioMixingProgressUpdated" + s + e);
    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {
        Log.e("AVChatStateObserver", "onFirstVideoFrameAvailable" + s);
    }

    @Override
    public void onFirstVideoFrameRendered(String s) {
        Log.e("AVChatStateObserver", "onFirstVideoFrameRendered" + s);
    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int w, int h, int r) {
        Log.e("AVChatStateObserver", "onVideoFrameResolutionChanged" + s + w + h + r);
    }

    @Override
    public void onVideoFpsReported(String s, int f) {
        Log.e("AVChatStateObserver", "onVideoFpsReported" + s + f);
    }

    @Override
    public void onLiveEvent(int i) {
        Log.e("AVChatStateObserver", "onLiveEvent" + i);
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        // 音频设备状态监控回调 例如蓝牙设备插入和拔出
        Log.e("AVChatStateObserver", "onDeviceEvent" + code + desc);
    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {
        Log.e("AVChatStateObserver", "onTakeSnapshotResult" + account + success + file);
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
        Log.e("AVChatStateObserver", "onReportSpeaker");
    }

    /**
     * Logs each frame and returns false without touching it. The audio filter below does the same.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        Log.e("AVChatStateObserver", "onVideoFrameFilter");
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        Log.e("AVChatStateObserver", "onAudioFrameFilter");
        return false;
    }

    @Override
    public void onAudioDeviceChanged(int device) {
        Log.e("AVChatStateObserver", "onAudioDeviceChanged");
    }

    @Override
    public void onAudioMixingEvent(int event) {
        Log.e("AVChatStateObserver", "onAudioMixingEvent" + event);
    }

    /**
     * Builds the whole stats line, CPU rates, freeze, bytes and duration included, on every
     * report.
     */
    @Override
    public void onSessionStats(AVChatSessionStats s) {
        Log.e("AVChatStateObserver", "onSessionStats" + s.toString()
                + "appCpuRate" + s.appCpuRate
                + "audioFreeze" + s.audioFreeze
                + "rxBytes" + s.rxBytes
                + "sessionDuration" + s.sessionDuration
                + "sysCpuRate" + s.sysCpuRate
                + "txBytes" + s.txBytes
        );
    }

    /**
     * Joining the channel is not acted on. The chatting UI switches in onUserJoined.
     */
    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    @Override
    public void onProtocolIncompatible(int code) {
        Log.e("AVChatStateObserver", "onProtocolIncompatible");
    }

    /**
     * Logs the account, its quality value, the audio and video loss rates and the round-trip time
     * on every report.
     */
    @Override
    public void onNetworkQuality(String account, int networkQuality, AVChatNetworkStats stats) {
        Log.e("AVChatStateObserver", "onNetworkQuality--" + account + "--" + networkQuality
                + "audioLostRate" + stats.audioLostRate
                + "rtt" + stats.rtt
                + "videoLostRate" + stats.videoLostRate
        );
    }
}
