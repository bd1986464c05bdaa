package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * A one-time guide picture over a dimmed screen, pointing at one view. Once shown, its key is
 * remembered (preferences "common_tip") and hasShowTip answers true. A tap closes it.
 */
public class CommonTipDialog extends BaseDialog {
    private static final String SP_NAME = "common_tip";
    /**
     * Sizes in CommonTipParam are in the pictures' design units: the screen is 750 wide.
     */
    private static final float DESIGN_WIDTH = 750f;

    /**
     * resId: the picture; size: its width; tip_size: the diameter of the ring in it that goes
     * round the view; tip_pos: the ring's centre, measured from the picture's left edge when
     * start_end is true, from its right edge otherwise. The ring's top is the picture's top.
     */
    public static class CommonTipParam {
        public int resId;
        public int size;
        public int tip_size;
        public int tip_pos;
        public boolean start_end;
    }

    private final String mKey;
    private final CommonTipParam mParam;
    private FrameLayout mRoot;
    private ImageView mImage;
    private View mAnchor;

    private CommonTipDialog(Activity activity, String key, CommonTipParam param) {
        super(activity, R.style.dialog_fullscreen);
        mKey = key;
        mParam = param;
    }

    public static CommonTipDialog newInstance(Activity activity, String key, CommonTipParam param) {
        return new CommonTipDialog(activity, key, param);
    }

    public static String getTipKey(Context context) {
        return "tip_" + EduYunClientApp.getInstance(context).getAppVersionCode();
    }

    public static boolean hasShowTip(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mRoot = new FrameLayout(getContext());
        mRoot.setBackgroundColor(0x99000000);
        mImage = new ImageView(getContext());
        mImage.setAdjustViewBounds(true);
        mImage.setImageResource(mParam.resId);
        mRoot.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mRoot);
    }

    public void show(View anchor) {
        mAnchor = anchor;
        show();
        if (!isShowing())
            return;
        getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(mKey, true).apply();
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                place();
            }
        });
    }

    /**
     * Puts the ring's centre on the anchor's centre, e.g. a 678-wide picture with a 224 ring at
     * 112 from its left on a 750 px screen sits with its left edge 112 px left of that centre.
     */
    private void place() {
        float scale = mRoot.getWidth() / DESIGN_WIDTH;
        int width = (int) (mParam.size * scale);
        float ring = mParam.start_end ? mParam.tip_pos * scale : width - mParam.tip_pos * scale;
        int[] anchor = new int[2];
        int[] root = new int[2];
        mAnchor.getLocationOnScreen(anchor);
        mRoot.getLocationOnScreen(root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImage.getLayoutParams();
        lp.width = width;
        lp.leftMargin = (int) (anchor[0] - root[0] + mAnchor.getWidth() / 2f - ring);
        lp.topMargin = (int) (anchor[1] - root[1] + mAnchor.getHeight() / 2f - mParam.tip_size * scale / 2);
        mImage.setLayoutParams(lp);
    }
}
