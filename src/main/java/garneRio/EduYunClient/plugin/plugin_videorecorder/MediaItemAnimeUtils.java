/*
 * Animates a view's horizontal and vertical scale together from one factor to another, over 300 ms
 * unless a duration is given. The view keeps the final scale afterwards, for example staying at
 * 0.9 after a scale from 1 to 0.9.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scales a grid tile from one size to another.
 */
public class MediaItemAnimeUtils {
    public static void scaleAnime(View view, float from, float to) {
        scaleAnime(view, from, to, 300);
    }

    public static void scaleAnime(View view, float from, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to), ObjectAnimator.ofFloat(view, "scaleY", from, to));
        set.setDuration(duration);
        set.start();
    }
}
