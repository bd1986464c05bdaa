/*
 * Each like adds a heart glyph at the bottom centre of this frame and animates it with
 * ViewPropertyAnimator; the heart removes itself when its animation ends, so the frame holds only
 * hearts in flight.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Likes floating up over a live: addLikeView for one's own like, addLikeViewCount for one told by
 * the room; cancel stops them all.
 */
public class FlowLikeView extends FrameLayout {
    /**
     * Each heart gets one of these colours at random.
     */
    private static final int[] COLORS = {Color.RED, Color.MAGENTA, Color.YELLOW, Color.CYAN};
    private final Random random = new Random();

    public FlowLikeView(Context context) {
        super(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLikeView() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(24);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The heart rises by 80% of the frame's present height, drifts sideways a random -40 to 39
        // px and fades out over 2 s; before layout the height is 0, so the heart only drifts and
        // fades.
        heart.animate().translationY(-getHeight() * 0.8f).translationX(random.nextInt(80) - 40).alpha(0f).setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                }).start();
    }

    public void addLikeViewCount() {
        // Looks the same as addLikeView; nothing on screen tells the two apart.
        addLikeView();
    }

    public void cancel() {
        // Animations are stopped first, then removeAllViews takes off whatever hearts remain.
        for (int i = getChildCount() - 1; i >= 0; i--)
            getChildAt(i).animate().cancel();
        removeAllViews();
    }
}
