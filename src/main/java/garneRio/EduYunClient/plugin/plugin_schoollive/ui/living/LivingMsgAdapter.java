/*
 * Binds chat rows to plain white TextViews built in code, with one view type for all rows. The
 * header joins tip and convention; each message row shows its sender and content by type and
 * passes taps to the onClickUserListener with the sender's uid.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The live room's chat: one first row with the room tip and the convention, then the messages (so a
 * message's row is its place in the list plus one). A tap on a line opens its sender.
 */
public class LivingMsgAdapter extends RecyclerView.Adapter<LivingMsgAdapter.Holder> {
    private final Context context;
    /**
     * Held, not copied: a message the caller adds here shows once the adapter is notified at its
     * index plus one.
     */
    private final List<LivingMsgBean> list;
    private final String tip;
    private final String convention;
    private onClickUserListener listener;

    public LivingMsgAdapter(Context context, List<LivingMsgBean> list, String tip, String convention) {
        this.context = context;
        this.list = list;
        this.tip = tip;
        this.convention = convention;
    }

    public void setOnClickUserListener(onClickUserListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        // Padding is in raw pixels, not dp.
        tv.setPadding(8, 4, 8, 4);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        if (position == 0) {
            // A null or empty convention shows the tip alone, with no trailing newline.
            tv.setText(TextUtils.isEmpty(convention) ? tip : tip + "\n" + convention);
            // Holders are reused, so the header drops any click listener a message row left
            // behind.
            tv.setOnClickListener(null);
            return;
        }
        final LivingMsgBean bean = list.get(position - 1);
        // A text reads as nick_name：content with a full-width colon; a notice reads as nick_name,
        // a space, then content.
        tv.setText(bean.type == LivingMsgBean.TYPE_TEXT ? bean.nick_name + "：" + bean.content : bean.nick_name + " " + bean.content);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid 0 marks a sender LivingMsgBean could not identify; taps on such a line do
                // nothing.
                if (listener != null && bean.uid != 0)
                    listener.onClickUser(bean.uid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1 + list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
