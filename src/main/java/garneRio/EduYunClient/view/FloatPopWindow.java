/*
 * Shows a list of strings in a full-width popup under an anchor, with a title and a close button;
 * the entry equal to the given current string is coloured apart. A tap on a row calls the callback
 * set by setCallBackStr, and the row tap itself does not dismiss the window. The inner adapter
 * reads the outer window's activity, list, current string and callback.
 */
package garneRio.EduYunClient.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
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
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;

/**
 * A titled list of choices dropped below a bar; the current one is highlighted, a tap hands its
 * text to the CallBackStr (which dismisses the window).
 */
public class FloatPopWindow extends PopupWindow {
    private final Activity mContext;
    private final List<String> mStrs;
    private final String mStr;
    private CallBackStr mCall;

    public FloatPopWindow(Activity context, List<String> list, String str, String title) {
        mContext = context;
        // The caller's list is kept as given; its rows are read when bound.
        mStrs = list;
        mStr = str;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_float, null);
        setContentView(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView rv = view.findViewById(R.id.lv_select);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(new FloatAdapter());
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the window receives key input; the 0xb0-alpha black background dims
        // whatever lies under it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setCallBackStr(CallBackStr callBackStr) {
        mCall = callBackStr;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 the height is set to the screen height minus the anchor's bottom edge on
        // screen, e.g. 1920 - 300 = 1620 px, so the window fills the space below the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect frame = new Rect();
            anchor.getGlobalVisibleRect(frame);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - frame.bottom);
        }
        super.showAsDropDown(anchor);
    }

    public void showDownPopupWindow(View view) {
        showAsDropDown(view);
    }

    private class FloatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; row views
            // are found on itemView at bind time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_pop, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String item = mStrs.get(position);
            TextView tv = holder.itemView.findViewById(R.id.select_tv);
            tv.setText(item);
            // Highlighting is by string equality with the current value, so every copy of it in
            // the list gets orange_button_normal.
            tv.setTextColor(mContext.getResources().getColor(item.equals(mStr) ? R.color.orange_button_normal : R.color.color_black_333333));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a callback set, taps do nothing.
                    if (mCall != null)
                        mCall.callBack(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return mStrs == null ? 0 : mStrs.size();
        }
    }
}
