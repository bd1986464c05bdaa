/*
 * A FrameLayout, not a Fragment, that inflates its own list, while subclasses choose which request
 * a pull or a load-more sends. refresh copies this func_id's list from ShowDBImpl.funcShowDatas
 * into datas and redraws. datas is the one list that the adapter and every click handler index
 * into. setShowActivity must be called before any tap, since opening, sharing and gifts all go
 * through mShowActivity.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.video.ShowVideoListActivity;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * One page of ShowActivity: the shows of one function (func_id) from ShowDBImpl.funcShowDatas in a
 * pull-to-refresh list. A video opens the full-screen video list at its position, pictures open
 * the picture viewer; each show can be shared or sent a gift.
 */
public abstract class ShowFragment extends FrameLayout {
    /**
     * Null until setShowActivity is called.
     */
    protected ShowActivity mShowActivity;
    protected int func_id;
    protected final XRefreshView refreshView;
    protected final RecyclerView recyclerView;
    private final TextView emptyView;
    /**
     * Holds its own copy of the references, so clearing it leaves ShowDBImpl's lists untouched.
     */
    protected final List<ShowDataReference> datas = new ArrayList<>();
    private final ShowAdapter mAdapter = new ShowAdapter();

    public ShowFragment(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_show_fragment, this, true);
        refreshView = (XRefreshView) findViewById(R.id.show_fragment_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.show_fragment_list);
        emptyView = (TextView) findViewById(R.id.show_fragment_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                startRequest();
            }

            @Override
            public void onLoadMore() {
                // The id after which the next page starts is taken from the shows already in
                // datas.
                loadMore(ShowUtil.getLastShowId(datas));
            }
        });
    }

    /** Asks the first page of this page's shows. */
    public abstract void startRequest();

    /** Asks the page after last_show_id. */
    protected abstract void loadMore(long last_show_id);

    public void setShowActivity(ShowActivity activity) {
        mShowActivity = activity;
        // Pages share the activity's recycled view pool, so item views can move between pages.
        recyclerView.setRecycledViewPool(activity.mRecyclePool);
    }

    public void setFunc_id(int func_id) {
        this.func_id = func_id;
        // Changing the function redraws at once from the stored list, without a request.
        refresh();
    }

    public int getFunc_id() {
        return func_id;
    }

    /** Empties the page before it is given to another function. */
    public void resetData() {
        datas.clear();
        mAdapter.notifyDataSetChanged();
        // Also clears the load-more state left by the previous function.
        refreshView.loadCompleted(false);
    }

    /** Shows this function's list as ShowDBImpl holds it now. */
    public void refresh() {
        datas.clear();
        // A null map, or a function with no entry, leaves datas empty and shows the empty view.
        List<ShowDataReference> list = ShowDBImpl.funcShowDatas == null ? null : ShowDBImpl.funcShowDatas.get(func_id);
        if (list != null)
            datas.addAll(list);
        mAdapter.notifyDataSetChanged();
        emptyView.setVisibility(datas.isEmpty() ? VISIBLE : GONE);
    }

    /** Pulls the list down when the page is on screen; false when it is not. */
    public boolean startRefresh() {
        // isShown requires this view and every ancestor to be VISIBLE and attached to a window.
        if (!isShown())
            return false;
        refreshView.startRefresh();
        return true;
    }

    public void stopRefresh() {
        refreshView.stopRefresh();
    }

    public void loadComplete(boolean complete) {
        refreshView.loadCompleted(complete);
    }

    public void stopLoadMore() {
        refreshView.stopLoadMore();
    }

    /**
     * pic_type 1 opens the video list with func_id and this row's index in datas. Otherwise the
     * pictures' img urls open the viewer at index 0. A show with neither does nothing.
     */
    private void open(int position) {
        ShowData data = datas.get(position).getShowData();
        List<ShowPic> pics = ShowPic.getList(data.pics);
        if (data.pic_type == 1) {
            ShowVideoListActivity.showVideoList(mShowActivity, func_id, position);
        } else if (pics != null && !pics.isEmpty()) {
            List<String> urls = new ArrayList<>();
            for (ShowPic pic : pics)
                urls.add(pic.img);
            HostImpl.getHostInterface(getContext()).imageDetail(mShowActivity, urls, 0, true);
        }
    }

    private class ShowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView title;
        final TextView info;

        ShowHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.show_item_name);
            title = (TextView) view.findViewById(R.id.show_item_title);
            info = (TextView) view.findViewById(R.id.show_item_info);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so a holder reused for another row
                    // acts on the show it currently displays.
                    open(getAdapterPosition());
                }
            });
            view.findViewById(R.id.show_item_share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.shareShow(mShowActivity.mShare, datas.get(getAdapterPosition()));
                }
            });
            view.findViewById(R.id.show_item_gift).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.jumpGift(mShowActivity, datas.get(getAdapterPosition()));
                }
            });
        }
    }

    private class ShowAdapter extends RecyclerView.Adapter<ShowHolder> {
        @Override
        public ShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show, parent, false));
        }

        @Override
        public void onBindViewHolder(ShowHolder holder, int position) {
            ShowData data = datas.get(position).getShowData();
            List<ShowPic> pics = ShowPic.getList(data.pics);
            holder.name.setText(data.nick_name);
            holder.title.setText(data.show_title);
            // The concatenation binds tighter than ?:, so it belongs wholly to the picture branch;
            // 3 pictures put 3 in that label, and a null list puts 0.
            String kind = data.pic_type == 1 ? "视频" : "图片" + (pics == null ? 0 : pics.size()) + "张";
            // The kind label, watch count and share count fill the string resource's arguments in
            // that order.
            holder.info.setText(getResources().getString(R.string.show2_item_info, kind, data.watch_count, data.share_count));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
