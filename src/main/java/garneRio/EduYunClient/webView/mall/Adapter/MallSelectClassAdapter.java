/*
 * Binds MallClassEntity rows to class-name and check-box views for MallSelectClasslActivity. A tap
 * flips the entity's own bChosed flag, so the activity's list holds the picks, and then asks the
 * activity to recheck its select-all box.
 */
package garneRio.EduYunClient.webView.mall.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;

/**
 * The picker's rows: class name and check box. Tapping a row toggles the class and updates the
 * picker's select-all box.
 */
public class MallSelectClassAdapter extends BaseAdapter {
    private final MallSelectClasslActivity mActivity;
    private List<MallClassEntity> mList = new ArrayList<>();

    public MallSelectClassAdapter(MallSelectClasslActivity activity) {
        mActivity = activity;
    }

    public void setInfoList(List<MallClassEntity> list) {
        // Keeps the caller's list itself, not a copy, so row taps change the caller's entities.
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MallClassEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the class ids.
        return getItem(position).classID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_mall_select_class, parent, false);
        final MallClassEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.mall_select_class_item_name)).setText(entity.className);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.mall_select_class_item_check);
        check.setChecked(entity.bChosed);
        // The listener is set again on each bind, so a recycled row toggles the entity it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.bChosed = !entity.bChosed;
                check.setChecked(entity.bChosed);
                // Called after the flag changes, so the activity sees the new choice.
                mActivity.checkAllSelected();
            }
        });
        return convertView;
    }
}
