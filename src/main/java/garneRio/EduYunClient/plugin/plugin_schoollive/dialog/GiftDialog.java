/*
 * Shows a paged gift picker with an indicator row and the user's point balance, and reports the
 * chosen gift or a recharge request to listeners. setGiftEntity must be called before the dialog
 * is first shown, because onCreate reads the entity to pick the default gift, size the indicator
 * and fill the pager. Tapping a gift moves the highlight and updates mGift. The send button then
 * passes mGift to the send listener, and page changes move the checked indicator.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.GiftAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.util.ListUtil;

public class GiftDialog extends LiveBaseDialog implements ViewPager.OnPageChangeListener {
    private ViewPager mVp_gift;
    private RadioGroup rg_indicator;

    public OnRechargeListener onRechargeListener;
    private OnSendGiftListener listener;
    private LayoutInflater inflater;
    /**
     * The view now highlighted as selected, kept so the next tap can reset its background.
     */
    private View lastView;
    private TextView tv_integration,tv_send;

    private GiftEntity.Gift mGift;
    /**
     * Index of the checked indicator button, kept in step with the pager's selected page.
     */
    private int lastRb = 0;//上一个rb
    private GiftEntity giftEntity;

    public GiftDialog(Context context) {
        super(context);
    }

    public GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setGiftEntity(GiftEntity entity){
        giftEntity = entity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVp_gift = (ViewPager) findViewById(R.id.vp_gift);
        rg_indicator = (RadioGroup) findViewById(R.id.rg_indicator);

        tv_integration = (TextView) findViewById(R.id.tv_integration);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // The first gift is preselected so sending works without a tap; with a null or empty list,
        // mGift stays null.
        if (!ListUtil.isEmpty(giftEntity.giftList))
            mGift = giftEntity.giftList.get(0);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or no chosen gift, the user is asked to pick a gift instead.
                if (listener != null && mGift != null)
                    listener.sendGift(mGift);
                else
                    showMessage(getContext().getResources().getString(R.string.please_select_gift));
            }
        });

        findViewById(R.id.tv_integration_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRechargeListener != null)
                    onRechargeListener.recharge();
            }
        });
        initRg();
        setIntegration(giftEntity.remain_socre);
        GiftAdapter adapter = new GiftAdapter(getContext(),giftEntity.giftList);
        adapter.setOnItemClickListener(new GiftAdapter.OnItemClickListener() {
            @Override
            public void onClick(GiftEntity.Gift giftEntity, View v) {
                // Tapping the view that is already highlighted keeps its background; otherwise the
                // old view goes back to the normal shape.
                if (v != lastView){
                    v.setBackgroundResource(R.drawable.shape_gift_selected);
                    if (lastView != null)
                        lastView.setBackgroundResource(R.drawable.shape_gift_nomal);
                    lastView = v;
                }
                if (giftEntity != null)
                    mGift = giftEntity;
            }
        });
        mVp_gift.addOnPageChangeListener(this);
        mVp_gift.setAdapter(adapter);
    }

    public void setIntegration(int integration){
        // Formats the balance into the pay_integration string resource; it can be called again
        // after onCreate to refresh the shown points.
        tv_integration.setText(getContext().getResources().getString(R.string.pay_integration,integration));
    }

    /**
     * Adds one radio button per pager page at eight gifts per page, rounded up: 17 gifts give 17/8
     * = 2 plus 1 for the remainder, so 3 buttons, while 16 gifts give exactly 2. The first button
     * is checked to match page 0.
     */
    private void initRg(){
        int rgSize;
        if (giftEntity.giftList == null)
            rgSize = 0;
        else {
            // 8 gifts per page
            rgSize = giftEntity.giftList.size() % 8 == 0 ? giftEntity.giftList.size() / 8 :
                    giftEntity.giftList.size() / 8 + 1;
        }
        RadioButton rb;
        for (int i = 0; i < rgSize; i++) {
            rb = (RadioButton) inflater.inflate(R.layout.item_vp_rb,rg_indicator,false);
            if (i == 0)
                rb.setChecked(true);
            rg_indicator.addView(rb);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton)rg_indicator.getChildAt(lastRb)).setChecked(false);
        ((RadioButton)rg_indicator.getChildAt(position)).setChecked(true);
        // Remembered so the next page change can uncheck this button.
        lastRb = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnSendGiftListener(OnSendGiftListener listener){
        this.listener = listener;
    }

    public void setOnRechargeListener(OnRechargeListener onRechargeListener) {
        this.onRechargeListener = onRechargeListener;
    }

    public interface OnSendGiftListener{
        public void sendGift(GiftEntity.Gift gift);
    }

    public interface OnRechargeListener {
        public void recharge();
    }
}
