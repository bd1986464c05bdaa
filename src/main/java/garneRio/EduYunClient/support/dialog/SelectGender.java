/*
 * Shows a bottom operate dialog titled "性别选择" with two equally sized choices and turns the tapped
 * row into a numeric gender for the caller. The constructor builds the dialog once and registers
 * this object as its click listener. selectGender then stores the callback and shows the dialog,
 * so each click goes to the callback passed most recently.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ResourcesUtil;

/**
 *选择性别dialog
 */
public class SelectGender implements OperateDialog.OnOperateListener {

    private Activity mActivity;
    private OperateDialog mDialog;
    private onSelectGender onGender;

    public SelectGender(Activity activity) {
        mActivity = activity;
        ResourcesUtil util = ResourcesUtil.getInstance(activity);
        SpannableString ss = new SpannableString("性别选择");
        ss.setSpan(new ForegroundColorSpan(util.getColor("common_text_grey_color")), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adding 0.5 before the int cast rounds the medium text size to the nearest pixel, e.g.
        // 15.6 becomes 16, for both absolute-size spans.
        int width = (int) (util.getMediumTextSize() + 0.5f);

        SpannableString[] names = new SpannableString[2];
        names[0] = new SpannableString("男");
        names[0].setSpan(new AbsoluteSizeSpan(width), 0, names[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        names[1] = new SpannableString("女");
        names[1].setSpan(new AbsoluteSizeSpan(width), 0, names[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, ss, names,true);
        mDialog.setOnClickListener(this);
    }

    public void selectGender(onSelectGender onGender) {
        this.onGender = onGender;
        mDialog.show(mActivity);
    }

    @Override
    public void OnClick(int position) {
        if (onGender != null) {
            switch (position) {
                case 0: // 男
                    onGender.onSelected(1);
                    break;
                case 1: // 女
                    onGender.onSelected(0);
                    break;
            }
        }
    }

    public interface onSelectGender {
        void onSelected(int gender);
    }
}
