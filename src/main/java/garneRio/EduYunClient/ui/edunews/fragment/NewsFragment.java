/*
 * Fragment that pages one news label's articles by the last id seen. load sends the request; its
 * reply appends "list" to articles and any "banner" entries to banners, then refreshes the
 * adapter. Binding the final article calls load again, and the loading and hasMore flags decide
 * whether a request goes out. The adapter puts a single banner row at position 0 when banners is
 * not empty, then one row per article.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The articles of one news label (21,101, PAGE_SIZE a page after last_id); the next page loads when
 * the last one is shown. A tap opens the article's page. The first page's "banner" articles (those
 * with pictures) head the list in a NewsBannerView.
 */
public class NewsFragment extends BaseFragment {
    /**
     * A reply with fewer items than this ends paging.
     */
    public static final int PAGE_SIZE = 20;
    /** Shared by the label pages of one EduNewsActivity, which drops it when it closes. */
    public static RecyclerView.RecycledViewPool recyclerPool;
    private EduNewsLabelBean label;
    private int moduleId;
    private final List<EduArticleBean> articles = new ArrayList<>();
    private final List<EduArticleBean> banners = new ArrayList<>();
    private final ArticleAdapter adapter = new ArticleAdapter();
    /**
     * loading stops overlapping requests; hasMore false stops all further ones.
     */
    private boolean loading, hasMore = true;
    private TextView empty;

    public static NewsFragment newInstance(EduNewsLabelBean label, int moduleId) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("label", label);
        args.putInt("moduleId", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so label and moduleId come from newInstance.
        label = (EduNewsLabelBean) getArguments().getSerializable("label");
        moduleId = getArguments().getInt("moduleId");
        View view = inflater.inflate(R.layout.fragment_edu_news, container, false);
        empty = view.findViewById(R.id.edu_news_empty);
        RecyclerView list = view.findViewById(R.id.edu_news_list);
        if (recyclerPool == null)
            recyclerPool = new RecyclerView.RecycledViewPool();
        list.setRecycledViewPool(recyclerPool);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // articles is a fragment field and outlives the view, so only an empty list starts the
        // first load when the view is rebuilt.
        if (articles.isEmpty())
            load();
        return view;
    }

    private void load() {
        // Called from every bind of the last row; this guard makes repeat calls harmless.
        if (loading || !hasMore)
            return;
        loading = true;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(getContext()).uid);
            json.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
            json.put("type_id", label.id);
            // 0 asks for the first page. After that it is the last article's id; for example after
            // ids 100 down to 81, last_id is 81.
            json.put("last_id", articles.isEmpty() ? 0 : articles.get(articles.size() - 1).id);
            json.put("size", PAGE_SIZE);
            mHostInterface.startTcp(getContext(), 21, 101, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Cleared before checking the result, so a failed page can be requested again
                    // by the next bind.
                    loading = false;
                    if (!result.isSuccessed()) {
                        // On failure the reply content is shown as a message and nothing is
                        // appended.
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject reply = new JSONObject(result.getContent());
                        JSONArray array = reply.getJSONArray("list");
                        JSONArray top = reply.optJSONArray("banner");
                        // "banner" is optional; entries from every page that carries it are
                        // appended.
                        for (int i = 0; top != null && i < top.length(); i++)
                            banners.add(new EduArticleBean(top.getJSONObject(i)));
                        for (int i = 0; i < array.length(); i++)
                            articles.add(new EduArticleBean(array.getJSONObject(i)));
                        // With PAGE_SIZE 20, a page of 20 keeps paging on and a page of 7 ends it.
                        hasMore = array.length() >= PAGE_SIZE;
                        // Rebinds everything; the banner row appears once banners is not empty,
                        // which shifts the articles down by one.
                        adapter.notifyDataSetChanged();
                        if (empty != null)
                            empty.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        // loading is already cleared here, so a later bind retries.
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // Cleared when building the request fails, so a later call can try again.
            loading = false;
        }
    }

    private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Number of rows before the first article: 1 when there are any banners, else 0.
         */
        private int top() {
            return banners.isEmpty() ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the banner row, type 0 an article row.
            return position < top() ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                NewsBannerView banner = new NewsBannerView(getActivity());
                banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(banner) {
                };
            }
            return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edu_news, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The banner row is always given the whole banners list.
            if (holder.itemView instanceof NewsBannerView) {
                ((NewsBannerView) holder.itemView).updateBanner(banners);
                return;
            }
            ((ArticleHolder) holder).bind(articles.get(position - top()));
            // Article positions are shifted by top(). With a banner row and 20 articles, position
            // 20 is article 19, the last one, so the next page is requested.
            if (position - top() == articles.size() - 1)
                load();
        }

        @Override
        public int getItemCount() {
            // Articles plus the banner row, if there is one.
            return articles.size() + top();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // The banner scrolls by itself only while its row is on screen and stops when the row
            // is detached.
            if (holder.itemView instanceof NewsBannerView)
                ((NewsBannerView) holder.itemView).startAutoScroll();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView instanceof NewsBannerView)
                ((NewsBannerView) holder.itemView).stopAutoScroll();
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title, time;
        /**
         * Replaced on each bind, so a tap opens whichever article the holder shows at that moment.
         */
        private EduArticleBean bean;

        ArticleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.edu_news_item_title);
            time = itemView.findViewById(R.id.edu_news_item_time);
            itemView.setOnClickListener(this);
        }

        void bind(EduArticleBean bean) {
            this.bean = bean;
            title.setText(bean.title);
            time.setText(bean.time);
        }

        @Override
        public void onClick(View v) {
            ActivityWebIntentData data = new ActivityWebIntentData();
            data.title = "资讯详情";
            data.url = "file://" + "/android_asset" + bean.request;
            WebViewActivity.webActivity(getActivity(), data);
        }
    }
}
