/*
 * RecyclerView adapter for replayed chat lines. Each item is a plain TextView created in code and
 * bound to "nick_name：content" from the list it was given.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;

/**
 * 回放聊天列表：一行 "昵称：内容"
 */
public class LiveMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<LiveRecordMsgEntity> list;

    public LiveMsgAdapter(Context context, List<LiveRecordMsgEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout file is used; the padding is in raw pixels, 20 on the left and right and 10 on
        // top and bottom.
        TextView text = new TextView(context);
        text.setPadding(20, 10, 20, 10);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the item
        // view is the only view it holds.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A message with nick A and content hi shows as "A：hi".
        LiveRecordMsgEntity msg = list.get(position);
        ((TextView) holder.itemView).setText(msg.nick_name + "：" + msg.content);
    }

    @Override
    public int getItemCount() {
        // Reads the list size at each call, so the caller notifies the adapter after changing the
        // list.
        return list.size();
    }
}
