/*
 * Shows a full-screen, dimmed popup that lists SDEnum entries by name and lets the user pick one.
 * The constructor builds the RecyclerView and the inner adapter once. The adapter colours orange
 * each entry whose name equals the default string, and the rest dark grey. A row click passes the
 * entry's name and id to the CallbackLevel from setCallBackLevel and then closes the popup.
 * notifyAdapter swaps in new entries and a new default name, and setWindowHorizontal switches
 * between a one-column list and a seven-column grid.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackLevel;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.util.ListUtil;

public class MajorTypeFloatPopWindow extends PopupWindow {

    private View view;

    private Activity mContext;

    private FloatAdapter mAdapter;

    /**
     * The adapter reads this same list object, so notifyAdapter edits it in place, and the list
     * the caller passed in changes with it.
     */
    private List<SDEnum> mStrs;

    /**
     * defaltStr is the name drawn highlighted; mTitle is the text put into the title view.
     */
    private String defaltStr, mTitle;

    private RecyclerView mLv_select;

    private TextView title;

    /**
     * Read by FloatAdapter.onCreateViewHolder to choose the row layout; the default false gives
     * the vertical list rows.
     */
    private boolean isHorizontal = false;

    private CallbackLevel mCall;

    public MajorTypeFloatPopWindow(Activity context, List<SDEnum> list, String str, String teitle) {
        this.mContext = context;
        this.mStrs = list;
        this.defaltStr = str;
        this.mTitle = teitle;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_float, null);
        setContentView(view);
        mLv_select = (RecyclerView) view.findViewById(R.id.lv_select);
        //设置标题
        title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(mTitle);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setOutsideTouchable(false);
        mAdapter = new FloatAdapter(mContext, mStrs, defaltStr);
        mLv_select.setAdapter(mAdapter);
        mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        // Both dimensions fill the window; on API 24 and above showAsDropDown replaces the height
        // before showing.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        //半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View parent) {
        // On API 24 and above the height runs from the anchor's visible bottom edge to the bottom
        // of the display: a display 1920 pixels tall and an anchor bottom at 300 give a height of
        // 1620. Older versions keep the MATCH_PARENT height set in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);

            int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(parent);
    }

    /**
     * A list that ListUtil reports as empty is ignored, so the old entries and old default stay.
     * Otherwise the shared list is refilled, and the adapter's own mStr is updated as well,
     * because the adapter holds a separate copy of the default name.
     */
    public void notifyAdapter(List<SDEnum> list, String defaltStr) {
        if (!ListUtil.isEmpty(list)) {
            mStrs.clear();
            mStrs.addAll(list);
            this.defaltStr = defaltStr;
            this.mAdapter.mStr = defaltStr;
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the bound entry's name and id, so the listener set once at creation reports whatever
     * entry the row currently shows after recycling.
     */
    class FloatViewHolder extends RecyclerView.ViewHolder {
        private TextView mSelect_tv;
        private String item;
        private int level_id;

        public FloatViewHolder(View itemView) {
            super(itemView);
            mSelect_tv = (TextView) itemView.findViewById(R.id.select_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mCall is read at click time and is set only by setCallBackLevel, so the
                    // callback must be in place before any row is tapped.
                    mCall.callbackLevel(item, level_id);
                    dismiss();
                }
            });
        }
    }

    //设置水平显示数据
    public void setWindowHorizontal(boolean isHorizontal){
        this.isHorizontal=isHorizontal;
        // A 7-column grid is installed when horizontal, otherwise a vertical list. The flag also
        // picks the item layout in onCreateViewHolder.
        if (isHorizontal) {
            mLv_select.setLayoutManager(new GridLayoutManager(mContext,7));
        } else {
            mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Goes through the overridden showAsDropDown, so the height adjustment applies.
     */
    public void showDownPopupWindow(View view) {
        showAsDropDown(view);
    }


    public void setCallBackLevel(CallbackLevel callbackLevel){
        this.mCall=callbackLevel;
    }

    private class FloatAdapter extends RecyclerView.Adapter<FloatViewHolder> {

        private Context mContext;
        private List<SDEnum> mStrs;
        private String mStr;
        private LayoutInflater mInflater;

        public FloatAdapter(Context context, List<SDEnum> list, String str) {
            this.mContext = context;
            this.mStrs = list;
            this.mStr = str;
            mInflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public FloatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout follows isHorizontal at the moment each holder is created.
            if (isHorizontal){
                view = mInflater.inflate(R.layout.item_select_pop_two, parent, false);
            }else {
                view = mInflater.inflate(R.layout.item_select_pop, parent, false);
            }
            return new FloatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FloatViewHolder holder, int position) {
            holder.item = mStrs.get(position).name;
            // The entry id is narrowed to int for the holder's level_id field.
            holder.level_id = (int) mStrs.get(position).id;
            // Matching is by name, not id, so every entry that shares the default name is
            // highlighted.
            if (holder.item.equals(mStr)) {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            }
            holder.mSelect_tv.setText(mStrs.get(position).name);
        }

        @Override
        public int getItemCount() {
            return mStrs.size();
        }
    }

}
