/*
 * Each gift adds a text line to this vertical layout and schedules that line's removal on the
 * main-thread handler after SHOW_MS. When the last line goes, the listener is told GONE. The
 * picture is looked up in the gift cache by the url's last path segment without its extension.
 * Nothing is shown when the file is missing or no listener is set yet.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Gifts sent in a live room: a line each ("who sent what", gone after a while), and the gift's
 * picture (downloaded to the gift cache by the live home screen) handed to the listener to show
 * large, a GIF animated.
 */
public class LivingGiftShowView extends LinearLayout {
    public interface OnGiftViewListener {
        void resultDrawable(GifDrawable gifDrawable);

        void resultBitmap(Bitmap bitmap);

        void resultVisibility(int visibility);
    }

    private static final long SHOW_MS = 3000;
    /**
     * Uses the main looper so removals run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGiftViewListener listener;

    public LivingGiftShowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LivingGiftShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnGiftViewListener(OnGiftViewListener listener) {
        this.listener = listener;
    }

    public void addImGiftEntity(IMGiftEntity gift) {
        final TextView line = new TextView(getContext());
        line.setText(gift.nick_name + " 送出 " + gift.gift_name);
        addView(line);
        showPicture(gift.pic);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(line);
                // GONE is sent only when no lines remain, so overlapping gifts keep the picture up
                // until the last one expires.
                if (getChildCount() == 0 && listener != null)
                    listener.resultVisibility(View.GONE);
            }
        }, SHOW_MS);
    }

    private void showPicture(String pic) {
        if (listener == null || pic == null || pic.lastIndexOf('.') < 0)
            return;
        // Example: ".../gift.png" yields "/gift" after the cache path; with no slash, "gift.png"
        // yields "gift".
        int slash = Math.max(pic.lastIndexOf('/'), 0);
        // A dot found only before the last slash means the file name has no extension, so the gift
        // is skipped.
        if (slash > pic.lastIndexOf('.'))
            return;
        File file = new File(LocalCacheUtil.getGiftImagePath(getContext()) + pic.substring(slash, pic.lastIndexOf('.')));
        if (!file.exists())
            return;
        try {
            // GIF is detected by extension regardless of case; anything else is decoded as a
            // bitmap.
            if (pic.toLowerCase().endsWith(".gif"))
                listener.resultDrawable(new GifDrawable(file.getPath()));
            else
                listener.resultBitmap(BitmapFactory.decodeFile(file.getPath()));
            listener.resultVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
