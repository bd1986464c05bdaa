/*
 * Builds the chat input bar in code and sends each action back to the chat screen. Typed text and
 * finished voice clips go straight to ChatActivity's send methods. Picture, photo and video
 * actions start other activities or request permissions under ChatActivity's request codes, so
 * their results arrive in the hosting activity, not here. Voice recording follows the touch events
 * on one button: a press starts a MediaRecorder writing to a cache file, a release stops and
 * sends, and a cancel stops and discards. The recorder, its file path and its start time are the
 * state these steps share. The host must forward onPause and onDestroy so a held recording is
 * ended and freed.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;

/**
 * The chat screen's input: text and send, picture (34), camera (3302, permission 17), video
 * (1222, permission 1) and hold-to-talk voice. A watch takes voice only; muted boxes take nothing.
 */
public class AppChatInputBox extends LinearLayout {
    private final Activity activity;
    private final ChatActivity chat;
    private final EditText input;
    private final Button send, voice;
    private final LinearLayout tools;
    /**
     * Non-null only while a clip is recording, so stopVoice and release treat null as having
     * nothing to stop.
     */
    private MediaRecorder recorder;
    private String voicePath;
    /**
     * Wall-clock start of the current clip, from which stopVoice works out the clip's length.
     */
    private long voiceStart;
    private boolean stranger;

    public AppChatInputBox(Activity activity, ChatActivity chat, boolean isWatch, boolean isService, boolean isGroup) {
        super(activity);
        this.activity = activity;
        this.chat = chat;
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(activity);
        input = new EditText(activity);
        // Width 0 with weight 1 gives the text field all the row's width left after the send
        // button.
        line.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = button(line, "发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Text that is only whitespace is ignored, but text that is sent keeps its own
                // leading and trailing spaces.
                if (TextUtils.isEmpty(text.trim()))
                    return;
                input.setText("");
                AppChatInputBox.this.chat.sendTextMessage(text, null);
            }
        });
        addView(line);
        tools = new LinearLayout(activity);
        voice = button(tools, "按住说话");
        voice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts recording, a lift sends and a cancelled gesture discards; moves
                // and other actions change nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startVoice();
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    stopVoice(true);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    stopVoice(false);
                // Returning true claims the whole gesture, so this button also gets the UP or
                // CANCEL that ends the recording.
                return true;
            }
        });
        // A watch gets no picture, camera or video buttons, and its text row is hidden, leaving
        // only the voice button.
        if (!isWatch) {
            button(tools, "图片").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppChatInputBox.this.activity.startActivityForResult(new Intent(AppChatInputBox.this.activity,
                            PictureSelectActivity.class), ChatActivity.INPUT_PICTURE_SELECT_REQUEST_CODE);
                }
            });
            button(tools, "拍照").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (granted(Manifest.permission.CAMERA))
                        CameraUtil.takePhoto(AppChatInputBox.this.activity, ChatActivity.PHOTO_PICKED_WITH_CAMERA);
                    else
                        ActivityCompat.requestPermissions(AppChatInputBox.this.activity,
                                new String[]{Manifest.permission.CAMERA}, ChatActivity.REQUEST_TAKE_PHOTO_PERMISSION);
                }
            });
            // Service chats get picture and camera but no video button.
            if (!isService)
                button(tools, "视频").setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both camera and microphone must be granted; if either is missing, both
                        // are requested together under one code, and the user has to tap again
                        // after granting.
                        if (granted(Manifest.permission.CAMERA) && granted(Manifest.permission.RECORD_AUDIO))
                            AppChatInputBox.this.activity.startActivityForResult(new Intent(AppChatInputBox.this.activity,
                                    MediaRecorderActivity.class), ChatActivity.SELECT_VIDEO_RESULT);
                        else
                            ActivityCompat.requestPermissions(AppChatInputBox.this.activity, new String[]{
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, ChatActivity.PERMISSION_REQUEST_CODE);
                    }
                });
        } else {
            line.setVisibility(GONE);
        }
        addView(tools);
    }

    /**
     * Adds a wrap-content button to the given row and returns it so the caller can attach a
     * listener.
     */
    private Button button(LinearLayout parent, String text) {
        Button b = new Button(activity);
        b.setText(text);
        parent.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void startVoice() {
        // Without microphone permission the press only asks for it; recorder stays null, so the
        // matching lift does nothing and the user must press again after granting.
        if (!granted(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, ChatActivity.PERMISSION_REQUEST_CODE);
            return;
        }
        // Each clip goes to a new file in the app's cache, named by the current time in
        // milliseconds.
        voicePath = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            // Taken after start(), so setup time does not count toward the clip's length.
            voiceStart = System.currentTimeMillis();
            voice.setText("松开发送");
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    /** A clip under one second is dropped. */
    private void stopVoice(boolean sendIt) {
        if (recorder == null)
            return;
        // Whole seconds, rounded down: 1999 ms gives 1 and is sent, while 999 ms gives 0 and is
        // dropped by the check below.
        long seconds = (System.currentTimeMillis() - voiceStart) / 1000;
        try {
            // A failed stop marks the clip as not to be sent, but the recorder is still released
            // and the button reset.
            recorder.stop();
        } catch (RuntimeException e) {
            sendIt = false;
        }
        release();
        voice.setText("按住说话");
        if (sendIt && seconds >= 1)
            chat.sendVoiceMessage(voicePath, seconds, null);
    }

    /**
     * Frees any recorder and sets the field to null, so calling it twice, or stopVoice after it,
     * does nothing.
     */
    private void release() {
        if (recorder != null)
            recorder.release();
        recorder = null;
    }

    /** A muted member can neither type nor send anything. */
    public void setForbidType(boolean forbid) {
        // The tools row includes the voice button, and a disabled view does not pass touches to
        // its touch listener, so muting also blocks recording.
        input.setEnabled(!forbid);
        input.setHint(forbid ? "全员禁言中" : "");
        send.setEnabled(!forbid);
        for (int i = 0; i < tools.getChildCount(); i++)
            tools.getChildAt(i).setEnabled(!forbid);
    }

    public void hideInputBox() {
        // Closes the soft keyboard for the input field's window; nothing happens if the service is
        // unavailable.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void updateStranger(boolean isStranger) {
        stranger = isStranger;
    }

    /**
     * A recording still held when the screen pauses is discarded, not sent, and then the keyboard
     * is closed.
     */
    public void onPause() {
        stopVoice(false);
        hideInputBox();
    }

    public void onDestroy() {
        // Frees any recorder still held, without stopping it or sending a clip.
        release();
    }
}
