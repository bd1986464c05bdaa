/*
 * Shows one of two guard ranking lists in a RecyclerView. newInstance stores the list type in the
 * arguments, and onCreate reads it back. onCreateView inflates the layout, builds the adapter,
 * then points mList at GetRankEntity's static this_rank list for type 0, or at all_rank for any
 * other value. The fragment keeps no copy: the adapter reads those shared lists directly, so they
 * must be filled before the view is created. Each row shows a medal or a number, the nickname, the
 * contribution score, an avatar and a gender icon.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 守护榜排行
 * 数据都是从GetRankEntity获取
 */
public class GuardRankingFragment extends Fragment {
    public final static String EDUNUES_FRAGMENT_TYPEID = "typeId";
    private int type_Id = 0;//0本周，1贡献榜

    public static final GuardRankingFragment newInstance(int typeId) {
        GuardRankingFragment fragment = new GuardRankingFragment();
        // The value passed to Bundle is only a capacity hint; a single key is stored.
        Bundle bundle = new Bundle(2);
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on arguments set through newInstance; a missing key reads as 0, which selects the
        // this_rank list.
        type_Id = bundle.getInt(EDUNUES_FRAGMENT_TYPEID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_guard_ranking_list, container, false);
        // initView must run first, because initData calls notifyDataSetChanged on the adapter that
        // initView creates.
        initView();
        initData();
        return view;
    }

    private void initData() {
        if (type_Id == 0) {
            // The shared list itself is assigned, so the adapter reads GetRankEntity's list
            // directly and the initial empty ArrayList in mList is discarded.
            mList = GetRankEntity.this_rank;
        } else {
            mList = GetRankEntity.all_rank;
        }
        // Whether the placeholder shows is decided once, from the list size at view creation; it
        // is not updated if the shared list changes later.
        if (mList.size() == 0) {
            view.findViewById(R.id.ll_no_info).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_no_info).setVisibility(View.GONE);
        }
        mAdaper.notifyDataSetChanged();
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.ranking_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // A zero change duration makes item updates redraw at once instead of animating the
        // change.
        defaultItemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(defaultItemAnimator);
        mAdaper = new GuardRankingAdapter();
        recyclerView.setAdapter(mAdaper);
    }

    private View view;
    private RecyclerView recyclerView;
    private GuardRankingAdapter mAdaper;
    List<GetRankEntity.Guard> mList = new ArrayList<>();

    //守护榜适配器
    class GuardRankingAdapter extends RecyclerView.Adapter<GuardRankingViewHolder> {
        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public void onBindViewHolder(GuardRankingViewHolder holder, int position) {
            holder.setContent(mList.get(position));
        }

        @Override
        public GuardRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_guard_ranking_listitem, parent, false);
            return new GuardRankingViewHolder(view);
        }
    }

    //守护榜View
    class GuardRankingViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_rank;//排行
        private TextView tv_nick_name;//昵称
        private TextView tv_score;//贡献
        private CircleImageView guard_img;//头像
        private ImageView iv_gender;//性别

        public GuardRankingViewHolder(View view) {
            super(view);
            tv_rank = (TextView) view.findViewById(R.id.tv_rank);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_score = (TextView) view.findViewById(R.id.tv_score);
            guard_img = (CircleImageView) view.findViewById(R.id.guard_img);
            iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
        }

        /**
         * 每个item的具体内容
         */
        public void setContent(GetRankEntity.Guard data) {
            // Ranks 1 to 3 clear the text and show a gold, silver or copper background. Any other
            // rank shows its number, and its background is reset to 0 so that a recycled holder
            // that last showed a medal loses it.
            switch (data.rank) {
                case 1:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.gold);
                    break;
                case 2:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.silver);
                    break;
                case 3:
                    tv_rank.setText(null);
                    tv_rank.setBackgroundResource(R.drawable.copper);
                    break;
                default:
                    tv_rank.setText(String.valueOf(data.rank));
                    tv_rank.setBackgroundResource(0);
                    break;
            }
            tv_nick_name.setText(data.nick_name);
            // Formatted with the device locale; for example, a score of 120 gives 贡献120.
            tv_score.setText(String.format(Locale.getDefault(), "贡献%d", data.score));
            //头像
            if (TextUtils.isEmpty(data.img_thumbnail)) {
                // Clearing the tag makes the next non-empty thumbnail bound to this recycled view
                // count as changed, so it downloads.
                guard_img.setTag(null);
                guard_img.setImageResource(R.drawable.care_default_head);
            } else {
                // The tag holds the thumbnail URL last requested for this view; a download starts
                // only when the URL differs, so rebinding the same row does not fetch the image
                // again.
                String tag = (String) guard_img.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(data.img_thumbnail)) {
                    guard_img.setTag(data.img_thumbnail);
                    // The default head drawable is passed in both listener slots.
                    Drawable pictureForError = getContext().getResources().getDrawable(R.drawable.care_default_head);
                    FileCacheForImage.DownloadImage(data.img_thumbnail, guard_img, new FileCacheForImage.SimpleDownCaCheListener(pictureForError, pictureForError));
                }
            }
            //性别
            switch (data.gender) {
                case 0://女性
                    iv_gender.setVisibility(View.VISIBLE);
                    iv_gender.setImageResource(R.drawable.woman_big);
                    break;
                case 1://男性
                    iv_gender.setVisibility(View.VISIBLE);
                    iv_gender.setImageResource(R.drawable.men_big);
                    break;
                default:
                    iv_gender.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
