/*
 * Shows a bottom sheet of share targets and passes the chosen one to the share SDK as a web link.
 * A caller gets an instance from build and must call setShare before openShare, which otherwise
 * shows nothing; the thumbnail bitmap, the finish listener and the object handed back to it are
 * optional. These fields are read only when a target is clicked, so setting them after openShare
 * but before the click still takes effect. Success, failure and cancel each show a message through
 * the host interface; only success calls the listener.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Shares a web page (url, title, text and a picture) to WeChat, Moments, QQ, Qzone or Weibo
 * through the Umeng share SDK: openShare shows the platforms, and a finished share calls the
 * onFinishListener with the object given to setFinishCallBack.
 */
public class ShareUtil {
    /**
     * PLATFORMS and NAMES are parallel: row i shares PLATFORMS[i] under the label NAMES[i], so a
     * new platform needs its label at the same index, or openShare throws
     * ArrayIndexOutOfBoundsException.
     */
    static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    static final String[] NAMES = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    /**
     * share reads these fields when a platform is clicked: url is the link, title and content
     * become its title and description.
     */
    public static class ShareEntity {
        public String url;
        public String title;
        public String content;
    }

    public interface onFinishListener {
        void onFinish(Context context, Object obj);
    }

    private final Activity mActivity;
    private ShareEntity mShare;
    private Bitmap mBitmap;
    private onFinishListener mFinishListener;
    private Object mFinishObject;

    private ShareUtil(Activity activity) {
        mActivity = activity;
    }

    public static ShareUtil build(Activity activity) {
        return new ShareUtil(activity);
    }

    public Context getContext() {
        return mActivity;
    }

    public void setShare(ShareEntity share) {
        mShare = share;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getShareBitmap() {
        return mBitmap;
    }

    public void setOnFinishListener(onFinishListener listener) {
        mFinishListener = listener;
    }

    public void setFinishCallBack(Object object) {
        mFinishObject = object;
    }

    /** Shows the platforms at the bottom of the screen; nothing without a page to share. */
    public void openShare() {
        // The isFinishing check keeps a dialog from being attached to an activity that is already
        // closing.
        if (mShare == null || mActivity.isFinishing())
            return;
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A null listener makes the title row grey and leaves it without a click handler.
        layout.addView(item("分享到", null));
        for (int i = 0; i < PLATFORMS.length; i++) {
            final SHARE_MEDIA platform = PLATFORMS[i];
            layout.addView(item(NAMES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before share runs, so it is already gone when the SDK
                    // takes over.
                    dialog.dismiss();
                    share(platform);
                }
            }));
        }
        layout.addView(item("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Bottom gravity with full width and wrapped height makes the dialog sit across the
            // foot of the screen; getWindow may return null, hence the check.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView item(String text, View.OnClickListener listener) {
        TextView view = new TextView(mActivity);
        // 14dp converted to pixels for the current density and truncated to an int.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                mActivity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(listener == null ? Color.GRAY : Color.BLACK);
        view.setText(text);
        if (listener != null)
            view.setOnClickListener(listener);
        return view;
    }

    void share(SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(mShare.url);
        web.setTitle(mShare.title);
        web.setDescription(mShare.content);
        // Without a bitmap from setBitmap the link's thumbnail is the app's default image
        // resource.
        web.setThumb(mBitmap != null ? new UMImage(mActivity, mBitmap) : new UMImage(mActivity, R.drawable.defaultimg));
        new ShareAction(mActivity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Only a reported success reaches the listener, with the activity and the object
                // from setFinishCallBack, which is null if that was never called.
                HostImpl.getHostInterface(mActivity).showMessage("分享成功");
                if (mFinishListener != null)
                    mFinishListener.onFinish(mActivity, mFinishObject);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                HostImpl.getHostInterface(mActivity).showMessage("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                HostImpl.getHostInterface(mActivity).showMessage("分享已取消");
            }
        }).share();
    }
}
