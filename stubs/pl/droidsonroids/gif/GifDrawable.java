// Stand-in for android-gif-drawable's GifDrawable: the GIF's first frame, decoded by the platform; start/stop/reset keep the running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean mRunning;

    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), check(BitmapFactory.decodeFile(filePath), filePath));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, check(BitmapFactory.decodeResource(res, id), "resource " + id));
    }

    private static Bitmap check(Bitmap bitmap, String what) throws IOException {
        if (bitmap == null)
            throw new IOException("not a picture: " + what);
        return bitmap;
    }

    @Override
    public void start() {
        // Only sets the flag, so nothing animates, whereas the library's GifDrawable plays the
        // GIF's frames in turn.
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    public void reset() {
        mRunning = false;
    }
}
