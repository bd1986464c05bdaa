/*
 * Shows a list of MoviesEntity.Movies in a RecyclerView, picking one of two row layouts for each
 * item from its content_type: a video row with cover, watch count, optional vote line and rank
 * icon, or a text row with thumbnail, title and date. Clicking either row opens a detail activity
 * and passes a VideoDateiledIntentData extra. Video rows register with EduUtils as watch-count
 * listeners when they are built, and repaint their count when a matching show_id is reported. The
 * func_id given to the constructor and the value from setMovies_type are read at bind time to
 * decide whether the vote line and rank icon appear, so a change shows only on rows bound
 * afterwards.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.MoviesType;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class EducationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * These values must match the content_type codes on the items, because getItemViewType returns
     * content_type unchanged.
     */
    private final static int VIEW_TYPE_MOVIE=0x01;
    private final static int VIEW_TYPE_GRAPHIC =0x02;//图文信息


    /**
     * The caller's list is kept as given, so items the caller adds or removes show only after the
     * caller notifies the adapter.
     */
    private final List<MoviesEntity.Movies> list;
    private Activity mContext;
    private LayoutInflater mInflater;
    private SimpleDateFormat dateFormat;
    private final DecimalFormat watchFormat;
    /**
     * Shared placeholder drawable, shown when an item has no cover URL and passed to downloads as
     * their fallback.
     */
    private Drawable coverDrawable;
    private int func_id;
    private int movies_type;

    public EducationListAdapter(Activity context, List<MoviesEntity.Movies> list, int func_id) {
        // Formats dates with dots between year, month and day, as in the text row's time label.
        dateFormat=new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault());
        // Keeps at most one decimal place, so 12.3456 prints as "12.3" and 12.0 prints as "12".
        watchFormat=new DecimalFormat("#.#");
        this.list=list;
        mContext=context;
        this.func_id=func_id;
        mInflater = LayoutInflater.from(context);
        coverDrawable =context.getResources().getDrawable(R.drawable.img_default);
    }

    public void setMovies_type(int movies_type){
        this.movies_type = movies_type;
    }

    public int getMovies_type(){
        return movies_type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getLastId returns 0 for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Any view type other than VIEW_TYPE_MOVIE falls to the text holder, matching the holder
        // that onCreateViewHolder built for that type.
        switch(viewHolder.getItemViewType()){
            case VIEW_TYPE_MOVIE:
                ((EducationListHolder)viewHolder).setMovieContent(list.get(position));
                break;
            case VIEW_TYPE_GRAPHIC:
            default:
                ((EducationTextHolder)viewHolder).setGraphicContent(list.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case VIEW_TYPE_MOVIE:
                View view1 = mInflater.inflate(R.layout.edu_home_listitem, parent, false);
                holder = new EducationListHolder(view1);
                break;
            case VIEW_TYPE_GRAPHIC:
                default:
                    View view2 = mInflater.inflate(R.layout.edu_home_listitem_newtype, parent, false);
                    holder = new EducationTextHolder(view2);
        }
        return holder;
    }

    /**
     * Returns the order_id of the last item, or 0 when the list is empty or null; for items with
     * order_ids 5 and 9 it returns 9.
     */
    public int getLastId() {
        int order_id=0;
        int size=getItemCount();
        if(size>0)order_id=list.get(size-1).order_id;
        return order_id;
    }

    @Override
    public int getItemViewType(int position) {
        // content_type is passed straight through as the view type; VIEW_TYPE_MOVIE (1) selects
        // the video holder and any other value is handled as VIEW_TYPE_GRAPHIC (2).
        return list.get(position).content_type;
    }

    /**
     * Video row: it holds the bound item in mMovies so that click handling and watch-count
     * callbacks act on whatever item was bound last.
     */
    class EducationListHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
        private TextView edu_vote_count;
        private LinearLayout layout_vote;
        private ImageView rankIcon;
        private MoviesEntity.Movies mMovies;
        private TextView edu_name;
        private TextView edu_nick_name;
        private TextView edu_watch_times;
        private ImageView iv_cover;

        EducationListHolder(View view) {
            super(view);
            edu_name = (TextView) view.findViewById(R.id.edu_name);
            edu_nick_name = (TextView) view.findViewById(R.id.edu_nick_name);
            edu_watch_times = (TextView) view.findViewById(R.id.edu_watch_times);
            edu_vote_count = (TextView) view.findViewById(R.id.edu_vote_count);
            layout_vote = (LinearLayout) view.findViewById(R.id.layout_vote);
            iv_cover = (ImageView) view.findViewById(R.id.cover);
            rankIcon = (ImageView)view.findViewById(R.id.rank_image);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                     //跳转详情页面
                    VideoDateiledIntentData intentData = new VideoDateiledIntentData();
                    intentData.show_id=mMovies.show_id;
                    intentData.func_id=mMovies.func_id;
                    // Unlike the text row, this row takes movies_type from the item's own
                    // movie_type and also passes the cover URL.
                    intentData.movies_type=mMovies.movie_type;
                    intentData.img = mMovies.img;
                    Intent intent = new Intent(mContext, VideoDateiledActivity.class);
                    intent.putExtra("IntentData",intentData);
                    mContext.startActivity(intent);

                }
            });
            // Each holder registers itself once here and is removed only in finalize, so a holder
            // keeps getting callbacks until it is collected.
            EduUtils.addOnRecordLiveViewCountListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            EduUtils.removeOnRecordLiveViewCountListener(this);
            super.finalize();
        }

        @Override
        public void onRecordLiveViewCount(int show_id, int watch_times) {
            // mMovies is the same object that is stored in the list, so the new count also
            // survives later rebinds of this position.
            if (mMovies!=null&&mMovies.show_id==show_id){
                mMovies.watch_times=watch_times;
                updateWatchTimes();
            }
        }

        void setMovieContent(MoviesEntity.Movies movies) {
            mMovies = movies;
            // The view's tag records the URL last requested for it, so rebinding the same item
            // does not download again; clearing the tag for an empty URL makes the next non-empty
            // URL load.
            if (TextUtils.isEmpty(movies.img)){
                iv_cover.setTag(null);
                iv_cover.setImageDrawable(coverDrawable);
            }else if (!movies.img.equals(iv_cover.getTag())) {
                iv_cover.setTag(movies.img);
                FileCacheForImage.DownloadImage(movies.img,iv_cover,
                        new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }
            updateWatchTimes();
            // In the voting case the title gets a number prefix, so show_no 3 with title "A" reads
            // "【3】 A", and the vote count is shown.
            if(func_id == FuncType.MOVIES_EDU && getMovies_type() == MoviesType.MEGAGAME){//投票
                layout_vote.setVisibility(View.VISIBLE);
                edu_name.setText(String.format(Locale.getDefault(),"【%d】 %s",movies.show_no,movies.show_title));
                edu_vote_count.setVisibility(View.VISIBLE);
                edu_vote_count.setText(String.format(Locale.getDefault(),"%s次投票",movies.vote_count));
            }else {
                layout_vote.setVisibility(View.GONE);
                edu_name.setText(movies.show_title);
            }
            edu_nick_name.setText(movies.publish_dept);
            if(func_id == FuncType.MOVIES_EDU && movies_type == MoviesType.RANK ){//排名图标
                // Only ranks 1 to 10 show the icon, and the rank is used as the drawable level;
                // INVISIBLE keeps the icon's space so row layout does not shift.
                if(movies.rank_no >= 1 && movies.rank_no <= 10){
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageLevel(movies.rank_no);
                }else {
                    rankIcon.setVisibility(View.INVISIBLE);
                }
            }else {
                rankIcon.setVisibility(View.INVISIBLE);
            }
        }

        private void updateWatchTimes(){
            if (mMovies!=null){
                String text;
                // Below 10000 the raw count is shown; 25000 becomes "2.5万", and 150000000 becomes
                // "1.5亿".
                if (mMovies.watch_times<10000){
                    text=String.valueOf(mMovies.watch_times);
                }else if (mMovies.watch_times<100000000){
                    text = watchFormat.format(mMovies.watch_times/10000d)+"万";
                }else {
                    text = watchFormat.format(mMovies.watch_times/100000000d)+"亿";
                }
                edu_watch_times.setText(String.format("%s次播放",text));
            }
        }
    }

    /**
     * Text row: it shows no watch count, so a reported count is only written to the item.
     */
    class EducationTextHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener{
        private TextView tv_eduhomt_title;
        private TextView tv_eduhome_time;
        private ImageView iv_eduhome_img;
        private MoviesEntity.Movies mMovies;
        EducationTextHolder(View view){
            super(view);
            iv_eduhome_img = (ImageView)view.findViewById(R.id.eduhome_img);
            tv_eduhomt_title = (TextView)view.findViewById(R.id.eduhomt_title);
            tv_eduhome_time = (TextView)view.findViewById(R.id.eduhome_time);

            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    //跳转详情页面
                    VideoDateiledIntentData intentData = new VideoDateiledIntentData();
                    intentData.show_id=mMovies.show_id;
                    // This row sends the adapter's func_id and movies_type instead of the item's
                    // own values.
                    intentData.func_id=func_id;
                    intentData.movies_type=getMovies_type();
                    Intent intent = new Intent(mContext, GraphicDateiledActivity.class);
                    intent.putExtra("IntentData",intentData);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public void onRecordLiveViewCount(int showId, int watchTimes) {
            if (mMovies!=null&&mMovies.show_id==showId){
                mMovies.watch_times=watchTimes;
                //not update on List
            }
        }

        void setGraphicContent(MoviesEntity.Movies movies) {
            mMovies = movies;
            // An empty thumbnail hides the image and clears the tag; the same tag check as in the
            // video row avoids downloading again when the same URL is rebound.
            if (TextUtils.isEmpty(movies.img_thumbnail)){
                iv_eduhome_img.setTag(null);
                iv_eduhome_img.setVisibility(View.GONE);
            }else if (!movies.img_thumbnail.equals(iv_eduhome_img.getTag())){
                iv_eduhome_img.setVisibility(View.VISIBLE);
                iv_eduhome_img.setTag(movies.img_thumbnail);
                FileCacheForImage.DownloadImage(movies.img_thumbnail,iv_eduhome_img,
                        new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }
            tv_eduhomt_title.setText(movies.show_title);
            // A null date blanks the label so that a recycled row does not keep the previous
            // item's date.
            if (movies.date==null){
                tv_eduhome_time.setText("");
            }else {
                String eduDate = dateFormat.format(movies.date);
                tv_eduhome_time.setText(eduDate);
            }
        }


    }




}
