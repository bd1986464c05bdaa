/*
 * Pairs an image load's UUID with a rotation so that a view's tag can show whether a finished load
 * still belongs to that view. ImageListener receives the image cache's start, failure and
 * completion callbacks. It touches the view only while the view's current tag equals its own
 * ImageTag, so a view reused for another image ignores stale results.
 */
package garneRio.EduYunClient.support.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.UUID;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public class ImageTag {
    public UUID mUUID;
    public int rotate;

    public ImageTag(UUID mUUID, int rotate) {
        this.mUUID = mUUID;
        this.rotate = rotate;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof ImageTag))
        {
            return false;
        }
        ImageTag other = (ImageTag) obj;
        // Two tags match only when both the UUID and the rotation agree, so the same image
        // requested at another angle counts as a different load.
        return mUUID.equals(other.mUUID) && rotate == other.rotate;
    }

    public static class ImageListener implements FileCacheForImage.ImageCacheListener {
        /**
         * Shown while loading and again after a failure.
         */
        Drawable drawable;
        ImageTag imageTag;
        public ImageListener(Drawable drawable, ImageTag imageTag)
        {this.drawable = drawable;
            this.imageTag=imageTag;
        }
        @Override
        public void onStarted(View v, String url) {
            if (!(v instanceof ImageView))
                return;
            Object tag = v.getTag();
            if (imageTag.equals(tag)) {
                ((ImageView) v).setImageDrawable(drawable);
            }
        }

        @Override
        public void onFailed(View v, String url) {
            Object tag = v.getTag();
            if (imageTag.equals(tag)) {
                // Clearing the tag means no later callback for this load will match the view.
                v.setTag(null);
                if (v instanceof ImageView)
                    ((ImageView) v).setImageDrawable(drawable);

            }
        }

        @Override
        public void onCompleted(View v, Bitmap bitmap, String url, String path) {
            if (!(v instanceof ImageView))
                return;
            Object tag = v.getTag();
            if (imageTag.equals(tag)) {
                if (imageTag.rotate == 0) {
                    ((ImageView) v).setImageBitmap(bitmap);
                } else {
                    Matrix mMatrix = new Matrix();
                    // Rotates by imageTag.rotate degrees into a new bitmap; with 90, a 200x100
                    // source becomes 100x200, while 0 skips the copy and shows the original.
                    mMatrix.postRotate(imageTag.rotate);
                    ((ImageView) v).setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), mMatrix, false));
                }
            }
        }
    }
}
