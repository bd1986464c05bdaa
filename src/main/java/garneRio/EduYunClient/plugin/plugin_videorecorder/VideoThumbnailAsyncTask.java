/*
 * Loads a thumbnail for a video path off the main thread. It sets the image on the ImageView only
 * if that view still belongs to the same path.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Shows a recorded video's thumbnail: the ".ct" file saved beside it, else a frame of the video.
 */
public class VideoThumbnailAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView imageView;
    private final String path;

    public VideoThumbnailAsyncTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        // Tagging the view with the path lets onPostExecute ignore a result when the view has
        // since been given another path, as happens with recycled list rows.
        imageView.setTag(path);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        int dot = path.lastIndexOf('.');
        // For /x/v1.mp4 the saved thumbnail is read from /x/v1.ct. A path without a dot goes
        // straight to a frame grab.
        Bitmap bitmap = dot < 0 ? null : BitmapFactory.decodeFile(path.substring(0, dot) + ".ct");
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view's current image as it is.
        if (bitmap != null && path.equals(imageView.getTag()))
            imageView.setImageBitmap(bitmap);
    }
}
