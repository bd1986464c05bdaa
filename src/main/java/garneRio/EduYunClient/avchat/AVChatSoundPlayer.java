package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

/**
 * Plays the call tones: the ringback while connecting and the ring of an incoming call (both
 * looping), and a single tone when the peer is busy or refuses. Only one tone plays at a time.
 */
public class AVChatSoundPlayer {
    public enum RingerTypeEnum {
        CONNECTING, RING, PEER_BUSY, PEER_REJECT
    }

    private static AVChatSoundPlayer instance;
    private final Context context;
    private Ringtone ringtone;
    private RingerTypeEnum playing;

    public static synchronized AVChatSoundPlayer instance(Context context) {
        if (instance == null)
            instance = new AVChatSoundPlayer(context.getApplicationContext());
        return instance;
    }

    private AVChatSoundPlayer(Context context) {
        this.context = context;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        boolean loop = type == RingerTypeEnum.CONNECTING || type == RingerTypeEnum.RING;
        Uri uri = RingtoneManager.getDefaultUri(type == RingerTypeEnum.RING ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION);
        ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        playing = type;
        if (ringtone == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            ringtone.setLooping(loop);
        ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(type == RingerTypeEnum.RING
                ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE : AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING).build());
        ringtone.play();
    }

    public synchronized void stop() {
        if (ringtone != null)
            ringtone.stop();
        ringtone = null;
        playing = null;
    }

    /** The tone now playing, or null. */
    public synchronized RingerTypeEnum getPlaying() {
        return playing;
    }
}
