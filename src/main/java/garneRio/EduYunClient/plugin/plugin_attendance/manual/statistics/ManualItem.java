/*
 * View holder for a manual-attendance list row: it finds its icon, name and count views, and
 * reports row clicks with the bound ManualItemData and the current layout position. setData only
 * stores the data, so the caller fills the text views itself. updateArrow turns the icon to show
 * an open or closed group.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 手动考勤
 */
public class ManualItem extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView image;
    public TextView number;
    public ManualItemData mData;
    public onClickItemListener listener;

    public ManualItem(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.item_iamge);
        name = (TextView) itemView.findViewById(R.id.item_name);
        number = (TextView) itemView.findViewById(R.id.item_number);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // With no listener set the click is dropped; getLayoutPosition is read at click
                // time, so the reported index follows later moves of the row.
                if (listener != null) listener.onClickItem(mData, getLayoutPosition());
            }
        });
    }

    public void setData(ManualItemData data) {
        if (mData == data) return;
        mData = data;
    }

    public void updateArrow(boolean isOpen) {
        if (image != null) {
            if (isOpen) {// 展开
                image.setRotation(90);
            } else {// 折叠
                image.setRotation(0);
            }
        }
    }

    public void setOnClickItemListener(onClickItemListener l) {
        listener = l;
    }

    public interface onClickItemListener {
        void onClickItem(ManualItemData manual, int position);
    }
}
