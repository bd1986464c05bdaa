/*
 * A dialog listing a user's recent punch records, each row showing the machine name, the in/out
 * text, the full date and time, and a photo button that opens the photo through the activity.
 * showData opens the dialog when needed, sets the title from the given name, and hands the new
 * records to RecyclerUtil together with the list the adapter reads. Dismissing, by the close
 * button or otherwise, hands that list to RecyclerUtil with null in place of new records.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class NearRecordPanl extends AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Also the size limit of the recycled view pool for view type 0, the only type RecordAdapter
     * uses.
     */
    static final int MAX_SHOW_NUM = 10;
    private AttendanceStudentActivity mActivity;
    private RecordAdapter mAdapter;
    private TextView mName;
    /**
     * Backing list read by RecordAdapter; within this class it is only passed to
     * RecyclerUtil.updateRecycler, never edited directly.
     */
    private final List<AttOriginalLogBean> attBeans = new ArrayList<>();
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    NearRecordPanl(@NonNull AttendanceStudentActivity context) {
        super(context);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_near_record);
        initView();
        // Taps outside the dialog are ignored; the close button is the shown way to dismiss it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog spans the full width and wraps its height; the transparent InsetDrawable
            // background then leaves the padding dimension empty on the left and right, so a
            // padding of 16px gives a 16px gap on each side.
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            int pandding = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), pandding, 0, pandding, 0));
        }
        // Registered here so that every dismiss, not only the close button, runs onDismiss.
        setOnDismissListener(this);
    }

    private void initView() {
        mName = (TextView) findViewById(R.id.record_user_name);
        findViewById(R.id.record_close).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.record_recycleview);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, MAX_SHOW_NUM);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        mAdapter = new RecordAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view wired to this listener, so any click simply dismisses.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAdapter != null) {
            RecyclerUtil.updateRecycler(mAdapter, attBeans, null);
        }
    }

    public void showData(String attendance_name, List<AttOriginalLogBean> attBeans) {
        // Null or empty input returns before show, so the dialog never opens empty.
        if (attBeans == null || attBeans.size() <= 0) {
            return;
        }
        // The first show runs onCreate, which builds mName and mAdapter; the title and adapter are
        // used only after this step.
        if (!isShowing()) {
            show();
        }
        if (TextUtils.isEmpty(attendance_name)) {
            mName.setText("用户近期打卡记录");
        } else {
            mName.setText(String.format("%s近期打卡记录", attendance_name));
        }
        // mAdapter is null only if onCreate has not run, and in that case the records are not
        // stored.
        if (mAdapter != null) {
            RecyclerUtil.updateRecycler(mAdapter, this.attBeans, attBeans);
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordItem> {
        @Override
        public RecordItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordItem(LayoutInflater.from(getContext()).inflate(R.layout.view_near_record_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordItem holder, int position) {
            AttOriginalLogBean bean = attBeans.get(position);
            holder.mBean = bean;
            holder.number.setText(bean.machine_name);
            holder.type.setText(bean.io);
            if (bean.swing_date == null) {
                holder.time.setText("");
            } else {
                holder.time.setText(simple.format(bean.swing_date));
            }
            if (TextUtils.isEmpty(bean.photo)) {
                // INVISIBLE still takes up layout space, unlike GONE, so rows without a photo keep
                // the same layout as rows with one.
                holder.photo.setVisibility(View.INVISIBLE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return attBeans.size();
        }
    }

    class RecordItem extends RecyclerView.ViewHolder {
        TextView number;
        TextView type;
        TextView time;
        ImageView photo;
        /**
         * Set on every bind, so the photo listener, created once per holder, opens the photo of
         * the entry currently shown.
         */
        AttOriginalLogBean mBean;

        RecordItem(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.item_number);
            type = itemView.findViewById(R.id.item_type);
            time = itemView.findViewById(R.id.item_time);
            photo = itemView.findViewById(R.id.item_photo);
            photo.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null) {
                        mActivity.showPhote(mBean.photo);
                    }
                }
            });
        }
    }
}
