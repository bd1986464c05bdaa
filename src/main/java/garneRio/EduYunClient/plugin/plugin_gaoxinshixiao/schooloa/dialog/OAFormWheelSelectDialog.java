/*
 * Bottom-anchored dialog that shows a list of strings on a non-cyclic WheelView and returns the
 * chosen one. selectValue copies the list and stores the listener. It shows the dialog, which on
 * first show runs onCreate to find wheelView and load colours and sizes, and only then sets the
 * adapter that depends on them. Confirm passes the centred item to the listener, and both buttons
 * dismiss.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.WheelView;

public class OAFormWheelSelectDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private onOAFormWheelSelectListener mListener;
    private final List<String> valueList = new ArrayList<>();
    private WheelView wheelView;

    public OAFormWheelSelectDialog(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * Loaded in onCreate and read by the WheelSelectAdapter constructor, so the adapter must be
     * built after the dialog has been shown once.
     */
    private int black;
    private int grey;
    private int textsize;
    private int textheight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_school_oa_wheel_dialog);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        findViewById(R.id.school_oa_wheel_dialog_cancle).setOnClickListener(this);
        findViewById(R.id.school_oa_wheel_dialog_yes).setOnClickListener(this);
        wheelView =  findViewById(R.id.school_oa_wheel_dialog_wheelview);
        wheelView.setShowShadow(false);
        wheelView.setCyclic(false);
        // Only the two buttons close the dialog.
        setCanceledOnTouchOutside(false);
        Resources resources = getContext().getResources();
        black = resources.getColor(R.color.common_text_black_color);
        grey = resources.getColor(R.color.common_text_grey_color);
        textsize = resources.getDimensionPixelSize(R.dimen.title_textsize);
        textheight = resources.getDimensionPixelSize(R.dimen.common_dp_40);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.school_oa_wheel_dialog_yes:
                //确认
                int select = wheelView.getCurrentItem();
                // The bounds check keeps an out-of-range wheel index from reaching valueList.get.
                if(null != mListener && select >= 0 && select < valueList.size()){
                    mListener.onOAFormWheelSelect(valueList.get(select));
                }
                break;
            case R.id.school_oa_wheel_dialog_cancle:
                //取消
                break;
        }
        // Every click, confirm included, closes the dialog.
        dismiss();
    }

    public void selectValue(List<String> valueList,onOAFormWheelSelectListener listener){
        // With a null or empty list the dialog is not shown and the listener is not stored.
        if(null == valueList || valueList.size() == 0 ){
            return;
        }
        mListener = listener;
        this.valueList.clear();
        this.valueList.addAll(valueList);
        // Dialog.show runs onCreate on first display, so wheelView is still null until this call
        // returns.
        super.show();
        wheelView.setViewAdapter(new WheelSelectAdapter(getContext()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the listener keeps a later confirm from reporting to a caller from an earlier
        // selectValue.
        mListener = null;
    }

    /**
     * Reads valueList live, so item count and text always match the list copied in the latest
     * selectValue.
     */
    private class WheelSelectAdapter extends AbstractWheelTextAdapter {
        private WheelSelectAdapter(Context context) {
            super(context);
            setTextColorCenter(black);
            setTextColor(grey);
            setGravity(Gravity.CENTER);
            setIfBold(false);
            setTextSize(textsize);
            setHeight(textheight);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return valueList.get(index);
        }

        @Override
        public int getItemsCount() {
            return valueList.size();
        }
    }

    /**
     * 选择回调
     */
    public interface onOAFormWheelSelectListener{
        /**
         * Receives the selected string itself, not its index.
         */
        void onOAFormWheelSelect(String value);
    }
}
