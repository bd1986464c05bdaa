/*
 * Decodes a video's first frame with MediaMetadataRetriever and shrinks it so its longest side is
 * at most 512 px. This runs either synchronously or on a background executor that caches the frame
 * and posts it to an ImageView. A video's size comes either from that decoded frame for a local
 * file, or from two numbers between underscores in the name. Every retriever is released in a
 * finally block, so none outlives its call.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.WeakHashMap;

import garneRio.EduYunClient.support.db.dbdata.DBThread;

public class VideoUtil {
	/**
	 * Keys are path strings, and an entry can vanish once nothing else refers strongly to its key,
	 * so readers must expect misses. Only setVideoframe writes here.
	 */
	public static WeakHashMap<String, Bitmap> VIDEO_MAP_IMG = new WeakHashMap<>();
	
	public static Bitmap getvideoframe(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap;
		try {
			retriever.setDataSource(videoPath);
			// This takes the frame at time 0. A RuntimeException from setDataSource or from
			// decoding leaves bitmap null.
			bitmap = retriever.getFrameAtTime(0);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			bitmap = null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (bitmap == null) {
			return null;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int fMax = Math.max(width, height);
		int fbili = 512;
		// 最长边缩放到512以内
		if (fMax > fbili) {
			// A 1920x1080 frame gives a factor of 512/1920, about 0.2667, so it scales to 512x288
			// with the aspect ratio kept.
			float fBi = fbili * 1.0f / fMax;
			bitmap = Bitmap.createScaledBitmap(bitmap,Math.round(width * fBi),Math.round(height * fBi), true);
		}
		return bitmap;
	}

	public static void setVideoframe(final Activity activity, final String videopath, final ImageView picView) {
		// Decoding runs on the DBThread.SEXEC executor, and only setImageBitmap is posted back to
		// the UI thread.
		DBThread.SEXEC.execute(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				Bitmap bitmap;
					try {
						retriever.setDataSource(new File(videopath).getAbsolutePath());
						bitmap = retriever.getFrameAtTime(0);
					} catch (RuntimeException ex) {
						ex.printStackTrace();
						bitmap = null;
					} finally {
						try {
							retriever.release();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				if (bitmap == null) {
					// With no frame, nothing is cached and the view keeps its current image.
					return;
				}
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				int fMax = Math.max(width, height);
				int fbili = 512;
				if (fMax > fbili) {
					float fBi = fbili * 1.0f / fMax;
					bitmap = Bitmap.createScaledBitmap(bitmap,Math.round(width * fBi),Math.round(height * fBi), true);
				}
				VIDEO_MAP_IMG.put(videopath, bitmap);
				final Bitmap finalBitmap = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The caller must set picView's tag to videopath beforehand. The frame is
						// applied only if the tag still matches, so a view reassigned to another
						// video while decoding keeps its image.
						if (picView.getTag().equals(videopath)){
							picView.setImageBitmap(finalBitmap);
						}
					}
				});
			}
		});
	}


	/**
	 * 获取视频的宽和高
	 * @param videopath
	 * @return 当videopath==null || videopath == "" 时，不能获取到宽高，此时返回null
	 */
	public static Point getVideoSize(String videopath,boolean isPath){
		Point size = null;
		if (TextUtils.isEmpty(videopath))
			return size;
		if (isPath){
			if (new File(videopath).exists()) {
				Bitmap bitmap = VideoUtil.getvideoframe(videopath);
				if (bitmap != null) {
					size = new Point(bitmap.getWidth(), bitmap.getHeight());
				}
			}
		}else {
			// For "v_640_360.mp4", the underscores sit at 1 and 5 and the last '.' at 9, giving
			// x=640 and y=360. The gap test needs at least one character between the underscores.
			// A '.' that falls only before the last underscore makes substring throw, which is
			// caught and leaves null.
			int indexOf = videopath.indexOf('_');
			int lastIndexOf = videopath.lastIndexOf('_');
			if (indexOf > 0 && lastIndexOf > 0 && lastIndexOf - indexOf > 1) {
				try{
					//由于时间中也有'.'标志，所以后缀名前面的‘.’只能限制在lastIndexOf之后
					int xValue = Integer.parseInt(videopath.substring(indexOf+1, lastIndexOf));
					int endIndex = videopath.lastIndexOf('.');
					int yValue = Integer.parseInt(videopath.substring(lastIndexOf+1,endIndex > 0 ? endIndex:videopath.length()));
					size = new Point(xValue,yValue);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return size;
	}

    /**
     * 获取视频的宽高和第一帧图片
     * @param point  宽高结果返回，必须有值
     * @param videopath  视频路径
     * @param isNet  为true时按本地文件读取第一帧，否则从路径名中解析宽高
     * @return 第一帧 图片，如果没有，返回null
     *
     */
    public static Bitmap  getVideoSize(@NonNull Point point ,String videopath,boolean isNet){
        // point is written in place. Only the file branch can return a bitmap; the name branch
        // returns null and leaves point unchanged on failure.
        if (TextUtils.isEmpty(videopath) || point == null){
            return null;
        }
        Bitmap bitmap = null;
        if (isNet){
            if (new File(videopath).exists()) {
                bitmap = VideoUtil.getvideoframe(videopath);
                if (bitmap != null) {
                    point.x = bitmap.getWidth();
                    point.y = bitmap.getHeight();
                }
            }
        }else {
            int indexOf = videopath.indexOf('_');
            int lastIndexOf = videopath.lastIndexOf('_');
            if (indexOf > 0 && lastIndexOf > 0 && lastIndexOf - indexOf > 1) {
                try{
                    //由于时间中也有'.'标志，所以后缀名前面的‘.’只能限制在lastIndexOf之后
                    int xValue = Integer.parseInt(videopath.substring(indexOf+1, lastIndexOf));
                    int endIndex = videopath.lastIndexOf('.');
                    int yValue = Integer.parseInt(videopath.substring(lastIndexOf+1,endIndex > 0 ? endIndex:videopath.length()));
                    point.x = xValue;
                    point.y = yValue;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    public static Bitmap getVideoFirstFrame(String url){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            // OPTION_NEXT_SYNC takes the sync frame at or after time 0. Unlike getvideoframe, this
            // frame is not scaled and exceptions reach the caller.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
