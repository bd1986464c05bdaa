/*
 * Binds live members to 36dp square image views, each showing the member's thumbnail with
 * care_default_head passed as the load option. A tap on a view calls the user listener with that
 * member's uid. The list is held by reference, so whoever owns it changes it and notifies the
 * adapter.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.onClickUserListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/** The viewers' avatars along the top of a live room; a tap opens the viewer. */
public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.Holder> {
    private final Context context;
    private final List<LivingMemberEntity> list;
    /**
     * May be null, in which case taps do nothing.
     */
    private onClickUserListener listener;

    public AudienceAdapter(Context context, List<LivingMemberEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClickUserListener(onClickUserListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(context);
        // Converts 36dp to pixels. At density 2.0 this gives 72px for both width and height.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(iv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LivingMemberEntity entity = list.get(position);
        FileCacheForImage.DisplayImage(entity.img_thumbnail, (ImageView) holder.itemView,
                new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.care_default_head)));
        // A new listener is made on each bind and captures this position's entity, so a recycled
        // view reports the member it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickUser(entity.uid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
