/*
 * Gathers a message dialog's texts, listeners and title switch into fields through chained
 * setters, then builds the dialog from those fields when one of the three show methods runs. Each
 * show method chooses which stored text and listener fill the one or two buttons and passes them
 * to show(). show() inflates the layout, wires the buttons and sizes the window. Setters only
 * write fields, so they can run in any order, but they must run before the show call: a dialog
 * already on screen does not pick up later changes.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * The app's message dialog, built in a chain: CommonDialog.Build(activity).setTitle(..)
 * .setMessage(..).setConfirm(..).setCancel(..).showconfirm(). A tapped button closes the dialog
 * first and then runs its listener (a null listener only closes it).
 */
public class CommonDialog {
    protected final Context mContext;
    protected CharSequence mTitle = "提示";
    protected boolean mShowTitle = true;
    protected CharSequence mMessage;
    protected CharSequence mConfirmText = "确定";
    protected CharSequence mCancelText = "取消";
    /**
     * mConfirmText and mCloseText start out equal but are stored apart, so showaffirm and
     * showclose can carry different texts.
     */
    protected CharSequence mCloseText = "确定";
    /**
     * Any of these may be null; that button then only closes the dialog. mClose is read only by
     * showclose.
     */
    protected View.OnClickListener mConfirm, mCancel, mClose;
    protected DialogInterface.OnDismissListener mDismissListener;

    protected CommonDialog(Context context) {
        mContext = context;
    }

    public static CommonDialog Build(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog setTitle(CharSequence title) {
        mTitle = title;
        // Giving a title turns the title row back on, even after setTitle(false).
        mShowTitle = true;
        return this;
    }

    /**
     * The dialog has the title "提示" unless it is given another or turned off here.
     */
    public CommonDialog setTitle(boolean show) {
        mShowTitle = show;
        return this;
    }

    public CommonDialog setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public CommonDialog setConfirm(View.OnClickListener listener) {
        // Keeps the confirm text already stored, which is "确定" unless an earlier call in the chain
        // changed it.
        return setConfirm(mConfirmText, listener);
    }

    public CommonDialog setConfirm(CharSequence text, View.OnClickListener listener) {
        mConfirmText = text;
        mConfirm = listener;
        return this;
    }

    public CommonDialog setCancel(View.OnClickListener listener) {
        return setCancel(mCancelText, listener);
    }

    public CommonDialog setCancel(CharSequence text, View.OnClickListener listener) {
        mCancelText = text;
        mCancel = listener;
        return this;
    }

    public CommonDialog setClose(View.OnClickListener listener) {
        return setClose(mCloseText, listener);
    }

    public CommonDialog setClose(CharSequence text, View.OnClickListener listener) {
        mCloseText = text;
        mClose = listener;
        return this;
    }

    public CommonDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        return this;
    }

    /**
     * Cancel on the left, confirm on the right.
     */
    public Dialog showconfirm() {
        return show(mCancelText, mCancel, mConfirmText, mConfirm);
    }

    /**
     * One button with the close text and listener.
     */
    public Dialog showclose() {
        return show(null, null, mCloseText, mClose);
    }

    /**
     * One button with the confirm text and listener.
     */
    public Dialog showaffirm() {
        return show(null, null, mConfirmText, mConfirm);
    }

    /**
     * A null left text leaves a single button. Nothing is shown over a finishing activity.
     */
    protected Dialog show(CharSequence leftText, final View.OnClickListener left,
                          CharSequence rightText, final View.OnClickListener right) {
        // Callers may get null back here. A context that is not an Activity skips this check.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
            return null;
        final Dialog dialog = new Dialog(mContext, R.style.common_dialog);
        dialog.setContentView(R.layout.view_common_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.common_dialog_title);
        // A null or empty title hides the row even when mShowTitle is true.
        if (!mShowTitle || TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }
        ((TextView) dialog.findViewById(R.id.common_dialog_message)).setText(mMessage);
        TextView leftView = (TextView) dialog.findViewById(R.id.common_dialog_cancel);
        TextView rightView = (TextView) dialog.findViewById(R.id.common_dialog_confirm);
        // With a single button the divider is hidden as well, so the confirm view stands alone.
        if (leftText == null) {
            leftView.setVisibility(View.GONE);
            dialog.findViewById(R.id.common_dialog_button_divider).setVisibility(View.GONE);
        } else {
            leftView.setText(leftText);
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the caller's listener runs, so that listener
                    // never has to close it.
                    dialog.dismiss();
                    if (left != null)
                        left.onClick(v);
                }
            });
        }
        rightView.setText(rightText);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (right != null)
                    right.onClick(v);
            }
        });
        // Set before show(), so it covers every way the dialog closes, button taps included; a
        // null listener clears it.
        dialog.setOnDismissListener(mDismissListener);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // After show(), the width is set to 4/5 of the screen: a 1080 px screen gives 864 px.
            // The height stays as the layout makes it.
            lp.width = ScreenlUtil.getScreenWidth(mContext) * 4 / 5;
            window.setAttributes(lp);
        }
        return dialog;
    }
}
