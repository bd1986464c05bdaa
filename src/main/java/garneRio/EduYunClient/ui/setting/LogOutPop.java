/*
 * A bottom operation dialog with a single red logout item; choosing it calls the OnExitListener
 * given to the constructor. The item text is built as a styled string while the superclass is
 * being constructed.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class LogOutPop extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {
    OnExitListener listener;

    public LogOutPop(Activity context, OnExitListener line) {
        // getText must be static because it runs as an argument to super, before any instance
        // field exists.
        super(context, new CharSequence[]{getText(context)});
        listener = line;
        setOnClickListener(this);
    }

    private static SpannableString getText(Activity context) {
        String text = "退出登录";
        SpannableString msp = new SpannableString(text);
        //设置字体前景色
        msp.setSpan(new ForegroundColorSpan(0xffff0000), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色为红色
        // The size is the small_textsize dimension in pixels and, like the colour, covers the
        // whole text.
        msp.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.small_textsize)), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Index 0 is the only item; the exit callback is skipped when no listener was given.
     */
    @Override
    public void OnClick(int which) {
        if (which == 0)
            if (listener != null)
                listener.exit();
    }

    public interface OnExitListener {
        void exit();
    }
}
