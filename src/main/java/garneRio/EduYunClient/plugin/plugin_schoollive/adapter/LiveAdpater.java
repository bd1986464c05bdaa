/*
 * Lists school lives, showing cover, name, anchor nickname and a state label for each. A tap opens
 * the audience screen for a running live, or the playback screen otherwise. The list is held by
 * reference, so getLastId always reads its current last element.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/** Lives of one tag: a running live opens the audience screen, a recorded one its playback. */
public class LiveAdpater extends RecyclerView.Adapter<LiveAdpater.Holder> {
    private final Activity activity;
    private final List<SchoolLive> list;

    public LiveAdpater(Activity activity, List<SchoolLive> list) {
        this.activity = activity;
        this.list = list;
    }

    /** The last live's id, where the next page starts; 0 when empty. */
    public int getLastId() {
        // For lives with ids 40, 37 and 31 in that order, this returns 31.
        return list.isEmpty() ? 0 : list.get(list.size() - 1).live_id;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_school_live, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SchoolLive live = list.get(position);
        holder.name.setText(live.name);
        holder.anchor.setText(live.nick_name);
        // Only LIVE_TYPE_LIVING is labelled "直播中". Every other type is labelled "回放" and is
        // treated as a recording when tapped.
        holder.state.setText(live.live_type == SchoolLive.LIVE_TYPE_LIVING ? "直播中" : "回放");
        // The cover loads with shape_grey_dd passed as the load option.
        FileCacheForImage.DisplayImage(live.cover, holder.cover, new FileCacheForImage.Options(activity.getResources().getDrawable(R.drawable.shape_grey_dd)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same test as the label, so the screen that opens always matches
                // the text shown.
                if (live.live_type == SchoolLive.LIVE_TYPE_LIVING)
                    LivingAudienceActivity.goLivingAudience(activity, live.live_id);
                else
                    SchoolLivePlayBackActivity.palyBack(activity, live.live_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name, anchor, state;

        Holder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.iv_cover);
            name = (TextView) v.findViewById(R.id.tv_live_name);
            anchor = (TextView) v.findViewById(R.id.tv_anchor_name);
            state = (TextView) v.findViewById(R.id.tv_live_state);
        }
    }
}
