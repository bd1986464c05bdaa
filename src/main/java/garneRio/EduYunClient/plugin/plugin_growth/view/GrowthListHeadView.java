/*
 * Header for the growth list: inflates a layout with an avatar, user name, signature text, filter
 * button and a horizontal topic bar, and reports taps to a single onGrowthListHeadViewListener.
 * The topic bar is single-select. mSelectBean is shared by the adapter and every holder, so
 * selecting a topic refreshes all rows with a payload, while deselecting updates only the tapped
 * row. resetTopicList replaces the topics, hides the bar when it is empty, and clears a selection
 * whose topic has disappeared, telling the listener. setHeadUrl keeps the requested URL in the
 * avatar's tag to skip repeat downloads.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class GrowthListHeadView extends LinearLayout {

    private ImageView mHeadImage;
    private View mFilterButton;
    private TextView mUserName,mAuthText;
    private View mTopicView;
    private View mMain;

    /**
     * Receiver of header taps; every click path checks it for null, so taps made before it is set
     * are ignored.
     */
    private onGrowthListHeadViewListener mListener;
    /**
     * Currently selected topic or null. It is compared with equals, so a new list holding an equal
     * bean keeps the selection.
     */
    private TopicBean mSelectBean;
    private TopicAdapter mTopicAdapter;
    private Drawable mHeadD;
    private View mSpace;

    public interface onGrowthListHeadViewListener {

        void onClickGrowthListHeadViewHead();

        /**
         * 选择或取消了某个Topic
         */
        void onClickGrowthListHeadViewTopic(@Nullable TopicBean bean);

        /**
         * Asked before each topic tap; false leaves the selection untouched.
         */
        boolean canClickGrowthListHeadViewTopic();

        void onClickGrowthListHeadViewFilter();
    }

    /**
     * Backing list read by TopicAdapter; resetTopicList passes it to RecyclerUtil.updateRecycler
     * together with the new beans.
     */
    private final List<TopicBean> topicBeans = new ArrayList<>();

    public GrowthListHeadView(Context context) {
        super(context);
        init();
    }

    public GrowthListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrowthListHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this view itself, so the find calls below search the inflated children; the
     * topic RecyclerView scrolls horizontally.
     */
    private void init(){
        setOrientation(VERTICAL);
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_growth_list_head_layout, this, true);
        mHeadImage = (ImageView) findViewById(R.id.user_avatar);
        mHeadImage.setOnClickListener(mClick);
        mFilterButton = findViewById(R.id.growth_filter_button);
        mFilterButton.setOnClickListener(mClick);
        mUserName = (TextView) findViewById(R.id.user_name);
        mAuthText = (TextView) findViewById(R.id.item_growth_top_autograph);

        // Default avatar, shown for an empty URL and passed to the download listener.
        mHeadD = context.getResources().getDrawable(R.drawable.growth_default_head);

        mTopicView = findViewById(R.id.growth_topic_recycler_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.growth_topic_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        mTopicAdapter = new TopicAdapter();
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mTopicAdapter);

        mMain = findViewById(R.id.head_main_layout);
        mSpace = findViewById(R.id.mes_space_view);

    }

    public void setOnGrowthListHeadViewListener(onGrowthListHeadViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Hides with GONE, so hidden parts take no space.
     */
    public void setViewShowModule(boolean showFilter, boolean showAuth) {
        mFilterButton.setVisibility(showFilter ? VISIBLE : GONE);
        mAuthText.setVisibility(showAuth ? VISIBLE : GONE);
    }

    public void setUserName(String username) {
        mUserName.setText(username);
    }

    public void setAuthText(String text){
        mAuthText.setText(text);
    }

    /**
     * Measured height of the main header block, so it is 0 until this view has been measured.
     */
    public int getMessagePos() {
        return mMain.getMeasuredHeight();
    }

    /**
     * The tag records the URL last requested. An equal URL skips the download, and an empty one
     * clears the tag so that the next real URL loads.
     */
    public void setHeadUrl(String headUrl){
        if (TextUtils.isEmpty(headUrl)){
            mHeadImage.setTag(null);
            mHeadImage.setImageDrawable(mHeadD);
        } else {
            if (!headUrl.equals(mHeadImage.getTag())) {
                mHeadImage.setTag(headUrl);
                FileCacheForImage.DownloadImage(headUrl, mHeadImage, new FileCacheForImage.SimpleDownCaCheListener(mHeadD));
            }
        }
    }

    /**
     * Dispatches by view id to the avatar or filter callback.
     */
    private final UnDoubleClickListenerEx mClick = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            if (mListener == null) return;
            switch (v.getId()){
                case R.id.user_avatar:
                    mListener.onClickGrowthListHeadViewHead();
                    break;
                case R.id.growth_filter_button:
                    mListener.onClickGrowthListHeadViewFilter();
                    break;
            }
        }
    };

    public void resetTopicList(List<TopicBean> beans) {
        RecyclerUtil.updateRecycler(mTopicAdapter,topicBeans,beans);
        int count = mTopicAdapter.getItemCount();
        // Visibility follows the adapter's count after the update. If a selection exists and the
        // new list is non-empty but lacks it, the selection is cleared and the listener receives
        // null; an empty list keeps the selection and sends nothing.
        mTopicView.setVisibility(count == 0 ? GONE : VISIBLE);
        if (mListener == null || mSelectBean == null) {
            return;
        }
        if (count > 0) {
            boolean isExists = false;
            for (TopicBean bean : topicBeans) {
                if (mSelectBean.equals(bean)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                mSelectBean = null;
                mListener.onClickGrowthListHeadViewTopic(mSelectBean);
            }
        }
    }

    public void setSpace(boolean show) {
        mSpace.setVisibility(show ? VISIBLE : GONE);
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder>{

        @NonNull
        @Override
        public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_growth_list_head_layout_topic_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload, as sent when a topic is selected, only refreshes the selected
            // state instead of rebinding the text.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder,position);
            } else {
                holder.updateSelect();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
            TopicBean bean = topicBeans.get(position);
            holder.mBean = bean;
            holder.mTopicText.setText(bean.getShowText());
            holder.updateSelect();
        }

        @Override
        public int getItemCount() {
            return topicBeans.size();
        }
    }

    private class TopicHolder extends RecyclerView.ViewHolder {
        private TextView mTopicText;
        private TopicBean mBean;
        private TopicHolder(View itemView) {
            super(itemView);
            mTopicText = (TextView) itemView.findViewById(R.id.growth_topic_text_item);
            mTopicText.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null && mListener != null
                            && mListener.canClickGrowthListHeadViewTopic()) {
                        // Tapping the selected topic deselects it; only this row was shown
                        // selected, so only this row is updated.
                        if (mBean.equals(mSelectBean)) {
                            mSelectBean = null;
                            updateSelect();
                        } else {
                            mSelectBean = mBean;
                            // A new selection refreshes every row with payload 0, so the
                            // previously selected row, wherever it is, loses its selected state.
                            mTopicAdapter.notifyItemRangeChanged(0,mTopicAdapter.getItemCount(),0);
                        }
                        mListener.onClickGrowthListHeadViewTopic(mSelectBean);
                    }
                }
            });
        }

        /**
         * Marks the row selected when its bean equals the shared selection; a holder not yet bound
         * is left as is.
         */
        private void updateSelect() {
            if (mBean != null) {
                mTopicText.setSelected(mBean.equals(mSelectBean));
            }
        }
    }
}
