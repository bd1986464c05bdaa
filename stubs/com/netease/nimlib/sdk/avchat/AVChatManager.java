// Stand-in for the NetEase NIM SDK's AVChatManager, the one-to-one call engine. No media flows: it
// keeps the engine state and the bound renders, and plays the peer. The peer's answer to an outgoing
// call is the setting "nim.avchat.peer": agree (default: the callee acks, the call is established and
// the peer joins), reject, busy, or none (no answer; the app's own timeout ends the call). An
// incoming call arrives through ring(); accepting it establishes the call and the caller joins.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatManager {
    public static final String PEER_SETTING = "nim.avchat.peer";
    private static final AVChatManager INSTANCE = new AVChatManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    /**
     * Hang-up observers are registered but never notified here, while the SDK notifies them when
     * the peer hangs up, so a remote hang-up never reaches the app in this stub.
     */
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> ackObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private final Map<Long, AVChatData> sessions = new HashMap<>();
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();
    private AVChatSurfaceViewRenderer localRender;
    private AVChatCameraCapturer capturer;
    private AVChatParameters parameters;
    private boolean rtcEnabled, videoEnabled, previewing, speaker, localAudioMuted, localVideoMuted;
    private int channelProfile;
    private long lastChatId = System.currentTimeMillis();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public boolean disableRtc() {
        rtcEnabled = videoEnabled = previewing = false;
        remoteRenders.clear();
        localRender = null;
        return true;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public void call2(final String account, AVChatType type, AVChatNotifyOption option, final AVChatCallback<AVChatData> callback) {
        if (!rtcEnabled || account == null || account.isEmpty()) {
            main.post(() -> callback.onFailed(rtcEnabled ? 404 : 403));
            return;
        }
        final AVChatData data = new AVChatData(++lastChatId, account, type, option == null ? null : option.extendMessage);
        sessions.put(data.getChatId(), data);
        main.post(() -> {
            callback.onSuccess(data);
            String peer = System.getProperty(PEER_SETTING, "agree");
            if ("none".equals(peer)) {
                return;
            }
            AVChatEventType answer = "reject".equals(peer) ? AVChatEventType.CALLEE_ACK_REJECT
                    : "busy".equals(peer) ? AVChatEventType.CALLEE_ACK_BUSY : AVChatEventType.CALLEE_ACK_AGREE;
            for (Observer<AVChatCalleeAckEvent> o : new ArrayList<>(ackObservers)) {
                o.onEvent(new AVChatCalleeAckEvent(data.getChatId(), account, answer));
            }
            if (answer == AVChatEventType.CALLEE_ACK_AGREE) {
                established(data);
            } else {
                sessions.remove(data.getChatId());
            }
        });
    }

    /** The peer's side: a call arriving from another account, handed to the incoming-call observers. */
    public AVChatData ring(String fromAccount, AVChatType type) {
        AVChatData data = new AVChatData(++lastChatId, fromAccount, type, null);
        sessions.put(data.getChatId(), data);
        for (Observer<AVChatData> o : new ArrayList<>(incomingObservers)) {
            o.onEvent(data);
        }
        return data;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        register(incomingObservers, observer, register);
    }

    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        final AVChatData data = sessions.get(chatId);
        main.post(() -> {
            if (data == null || !rtcEnabled) {
                callback.onFailed(data == null ? 404 : 403);
                return;
            }
            callback.onSuccess(null);
            established(data);
        });
    }

    /**
     * onCallEstablished and onUserJoined are the only state callbacks ever sent; the other
     * AVChatStateObserver callbacks, such as onUserLeave or onJoinedChannel, never fire in this
     * stub.
     */
    private void established(AVChatData data) {
        for (AVChatStateObserver o : new ArrayList<>(stateObservers)) {
            o.onCallEstablished();
            o.onUserJoined(data.getAccount());
        }
    }

    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean known = sessions.remove(chatId) != null;
        main.post(() -> {
            if (known) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(404);
            }
        });
    }

    public boolean isInSession(long chatId) {
        return sessions.containsKey(chatId);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        register(stateObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        register(hangUpObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        register(ackObservers, observer, register);
    }

    private static <T> void register(List<T> list, T o, boolean register) {
        if (register && !list.contains(o)) {
            list.add(o);
        } else if (!register) {
            list.remove(o);
        }
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    public void setParameters(AVChatParameters parameters) {
        this.parameters = parameters;
    }

    public void setChannelProfile(int profile) {
        channelProfile = profile;
    }

    public boolean enableVideo() {
        videoEnabled = true;
        return true;
    }

    public boolean disableVideo() {
        videoEnabled = false;
        return true;
    }

    public boolean startVideoPreview() {
        previewing = videoEnabled;
        return previewing;
    }

    public boolean stopVideoPreview() {
        previewing = false;
        return true;
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    /**
     * Speaker and mute settings are only stored; no audio path changes.
     */
    public void setSpeaker(boolean on) {
        speaker = on;
    }
}
