/*
 * Shows a popup action menu to the left of an anchor view for one growth item, with like, comment
 * and gift actions sent to OnMenuListener. show stores the item, resets the like animation and
 * labels in init, then measures the layout to place it. A like tap first plays a scale animation.
 * The listener is called when the animation starts and the menu closes when it ends, while the
 * comment and gift taps call the listener and close at once. Calls to the listener are skipped for
 * items whose id is not positive.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class GrowthItemMenu extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LinearLayout giftlayout;
    private TextView zanText;
    private ImageView zanImage;
    private ScaleAnimation zanAnimation;

    /**
     * This flag is true while the like animation runs, so a second like tap during it just closes
     * the menu without liking again.
     */
    private boolean bAnimation = false;
    private GrowthData growthData;
    /**
     * A reusable buffer that receives the anchor's screen x and y in show.
     */
    private final int[] mLocation = new int[2];

    private LinearLayout layout;
    private OnMenuListener listener;

    public GrowthItemMenu(Context context, OnMenuListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;

        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(mContext);
        View v = LayoutInflater.from(context).inflate(R.layout.view_growth_item_menu, null);
        RoundFrameLayout roundFrameLayout = v.findViewById(R.id.menu_round_layout);
        roundFrameLayout.setRoundRadius(resourcesUtil.get_dimen_dp(2));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(v);
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_right);

        layout = v.findViewById(R.id.menu_main_layout);

        giftlayout = v.findViewById(R.id.menu_gift_layout);
        zanText = v.findViewById(R.id.menu_zan_text);
        zanImage = v.findViewById(R.id.menu_zan_image);
        v.findViewById(R.id.menu_zan).setOnClickListener(this);
        v.findViewById(R.id.menu_comment).setOnClickListener(this);
        v.findViewById(R.id.menu_gift).setOnClickListener(this);

        // The icon grows from 1x to 1.5x around its own centre over 200 ms. Because fillAfter is
        // set, it stays enlarged until init calls clearAnimation on the next show.
        zanAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zanAnimation.setDuration(200);
        zanAnimation.setFillAfter(true);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
                // growthData is non-null here because onClick returns early on null before
                // starting the animation.
                if (growthData.id > 0)
                    GrowthItemMenu.this.listener.zan(growthData);//点赞不依赖于动画执行完成
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no item or no listener, any tap just closes the menu.
        if (growthData == null || listener == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.menu_zan:
                // The like case returns without dismissing, so the animation can play and
                // onAnimationEnd closes the menu.
                if (!bAnimation) {
                    zanImage.startAnimation(zanAnimation);
                    return;
                }
                break;
            case R.id.menu_comment:
                // When the id is not positive, the listener is skipped but the menu still closes.
                if (growthData.id > 0)
                    listener.comment(growthData);
                break;
            case R.id.menu_gift:
                if (growthData.id > 0)
                    listener.gift(growthData);
                break;
        }
        dismiss();
    }

    public void show(View view, GrowthData growthData) {
        this.growthData = growthData;
        init();

        view.getLocationOnScreen(mLocation);
        // The layout is measured without constraints so its width and height are known before the
        // popup is placed.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup's right edge meets the anchor's left edge, and the two are centred vertically.
        // For example, with an anchor at (500, 300) that is 40 high and a menu of 200 by 100,
        // offsetX is -200 and offsetY is -30, so the popup opens at (300, 270).
        int offsetX = -layout.getMeasuredWidth();
        int offsetY = -(layout.getMeasuredHeight() - view.getHeight()) / 2;//measure后才能确定尺寸
        showAtLocation(view, Gravity.NO_GRAVITY, mLocation[0] + offsetX, mLocation[1] + offsetY);
    }

    private void init() {
        // This drops the enlargement that fillAfter kept from a previous like.
        zanImage.clearAnimation();
        if (growthData != null) {
            if (growthData.is_amaze) {
                zanText.setText("取消");
            } else {
                zanText.setText("赞");
            }
            // The gift entry is hidden when the item was sent by the current user.
            if (growthData.uid_send == BaseData.getInstance(mContext).uid) {
                giftlayout.setVisibility(View.GONE);
            } else {
                giftlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnMenuListener {
        void zan(GrowthData growthData);

        void comment(GrowthData growthData);

        void gift(GrowthData growthData);
    }
}
