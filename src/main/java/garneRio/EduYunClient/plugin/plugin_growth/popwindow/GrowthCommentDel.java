/*
 * Builds a bottom operate dialog, obtained from the host interface, with one red "删除" entry. show
 * stores the growth item and comment before opening the dialog, and a tap on that entry passes
 * both to the OnDelListener.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentDel implements OperateDialog.OnOperateListener {
    private OperateDialog dialog;
    private OnDelListener listener;
    private GrowthData growthData;
    private CommentData commentData;

    public GrowthCommentDel(Activity context, OnDelListener listener) {
        SpannableString text = new SpannableString("删除");
        // The span runs from 0 to 2, which covers both characters of the two-character label, so
        // the whole entry is drawn red.
        text.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = HostImpl.getHostInterface(context).getBottomOperateDialog(context, new CharSequence[]{text});
        this.listener = listener;
        dialog.setOnClickListener(this);
    }

    @Override
    public void OnClick(int index) {
        if (listener != null) {
            switch (index) {
                case 0:
                    // Index 0 is the only entry offered. These fields hold whatever the latest
                    // show call stored, and they are null if show was never called.
                    listener.del(growthData, commentData);
                    break;
            }
        }
    }

    public void show(Activity context, GrowthData growthData, CommentData commentData) {
        this.growthData = growthData;
        this.commentData = commentData;
        dialog.show(context);
    }

    public interface OnDelListener {
        void del(GrowthData growthData, CommentData commentData);
    }
}
