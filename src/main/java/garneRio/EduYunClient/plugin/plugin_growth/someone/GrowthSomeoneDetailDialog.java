/*
 * Wraps a bottom operation dialog offering forward, save image and a red delete entry, and routes
 * taps by index to an onClick callback. show decides which entries are visible from the post type.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 成长详情显示的操作dialog
 */

class GrowthSomeoneDetailDialog implements OperateDialog.OnOperateListener {

    private OperateDialog dialog;
    private onClick listener;

    GrowthSomeoneDetailDialog(Activity activity, onClick listener) {
        SpannableString delete = new SpannableString("删除");
        // Colours the whole delete label red.
        delete.setSpan(new ForegroundColorSpan(Color.RED), 0, delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new CharSequence[]{"转发", "保存图片", delete});
        this.listener = listener;
        dialog.setOnClickListener(this);
    }

    public void show(Activity activity, GrowthSomeoneDetailObject detailObject) {
        dialog.show(activity);

        // When grow_up_type is 1, the type the list adapter draws as a video, the save-image entry
        // at index 1 is hidden. The delete entry at index 2 is always hidden here.
        if(detailObject.growthData.grow_up_type == 1){
            dialog.setVisibility(1,View.GONE);
        }else {
            dialog.setVisibility(1,View.VISIBLE);
        }
        dialog.setVisibility(2,View.GONE);
    }

    @Override
    public void OnClick(int viewid) {
        // Taps are ignored when there is no listener. Indexes follow the order of the labels array
        // given to the dialog.
        if (listener == null)
            return;
        switch (viewid) {
            case 0:
                listener.forward();
                break;
            case 1:
                listener.save();
                break;
            case 2:
                listener.delete();
                break;
        }
    }

    public interface onClick{
        void forward();
        void save();
        void delete();
    }
}
