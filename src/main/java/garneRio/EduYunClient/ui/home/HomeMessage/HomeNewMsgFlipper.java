/*
 * A ViewFlipper that rotates through either news messages or unfinished homework items, one child
 * view per item. A list is set with setMsgList or setUndoList, and start or startHomeWork then
 * rebuilds every child from it. Flipping, every 5000 ms, begins only when the list has more than
 * one item. Clicks pass the item to the item listener, and setOnMsgChangeListener reports the
 * displayed child index each time the incoming animation ends. resume and pause restart and stop
 * the flipping.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.DateUtil;

public class HomeNewMsgFlipper extends ViewFlipper {
    private List<HomePageResult> newMsgList;
    private List<HomeUndoneWorkEntity> undoList;
    /**
     * Milliseconds between flips, applied once in init.
     */
    private int interval = 5000;
    private int animDuration = 500;

    /**
     * Kept as a field so setOnMsgChangeListener can attach to the same animation instance
     * installed as the in-animation.
     */
    Animation animIn;

    public HomeNewMsgFlipper(Context context) {
        super(context);
        init();
    }

    public HomeNewMsgFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(interval);
        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_in);
        setInAnimation(animIn);
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_out));
    }

    public void setMsgList(List<HomePageResult> newMsgList) {
        this.newMsgList = newMsgList;
    }

    public void setUndoList(List<HomeUndoneWorkEntity> undoList) {
        this.undoList = undoList;
    }


    /**
     * A raw listener type: onItemClick receives a HomePageResult from start or a
     * HomeUndoneWorkEntity from startHomeWork.
     */
    private OnItemClickListener itemClickListener;
    public interface OnItemClickListener<T> {
        void onItemClick(T entity);
    }


    public interface OnMsgChangeListener {
        void onMsgChange(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Needs init to have run, which the constructors ensure. An Animation holds only one listener,
     * so a later call replaces the earlier one.
     */
    public void setOnMsgChangeListener(final OnMsgChangeListener listener) {
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The child index equals the list index, because the builders add one child per
                // item in list order.
                listener.onMsgChange(getDisplayedChild());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void start() {
        if (newMsgList == null) {
            return;
        }
        // Clears old children so repeated calls replace the pages instead of appending to them.
        removeAllViews();
        for (int i = 0; i < newMsgList.size(); i++) {
            // Inflating with a null root ignores the item layout's root layout attributes; addView
            // applies default params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_newmsg, null);
            HomePageResult item = newMsgList.get(i);
            TextView content = view.findViewById(R.id.home_newmsg_content);
            TextView title = view.findViewById(R.id.home_newmsg_title);
            TextView time = view.findViewById(R.id.home_newmsg_time);
            TextView imageCount = view.findViewById(R.id.home_newmsg_imageCount);
            RelativeLayout layout = view.findViewById(R.id.home_newmsg_imagelayout);
            ImageView imageView = view.findViewById(R.id.home_newmsg_imageView);
            content.setText(item.context);
            // Without send_time the time view is hidden.
            if (item.send_time != null) {
                time.setText(DateUtil.getListDate(item.send_time.getTime()));
            } else {
                time.setVisibility(GONE);
            }
            title.setText(item.title);
            // A missing or empty image list hides the whole image area.
            if (item.imgs == null || item.imgs.size() == 0) {
                layout.setVisibility(GONE);
            } else {
                layout.setVisibility(VISIBLE);
                imageCount.setText(String.valueOf(item.imgs.size()));
                // Only the first thumbnail is loaded, while the count shows the total number of
                // images. The default image shows while loading and after a failure.
                FileCacheForImage.DownloadImage(item.imgs.get(0).thumbnail_img, imageView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View view, String imgUrl) {
                        ((ImageView) view).setImageResource(R.drawable.defaultimg);
                    }

                    @Override
                    public void onFailed(View view, String imgUrl) {
                        ((ImageView) view).setImageResource(R.drawable.defaultimg);
                    }

                    @Override
                    public void onCompleted(View view, Bitmap bitmap, String imgUrl, String filePath) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                });
            }

            // Each iteration captures its own item, so every page reports its own entity.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            addView(view);
        }
        // A single item stays on screen without flipping.
        if (newMsgList.size() > 1) {
            startFlipping();
        }
    }

    /**
     * Builds the homework pages from undoList, the same way start does for messages.
     */
    public void startHomeWork() {
        if (undoList == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < undoList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_undone_work, null);
            HomeUndoneWorkEntity item = undoList.get(i);
            TextView content = view.findViewById(R.id.home_undo_content);
            TextView title = view.findViewById(R.id.home_undo_title);
            TextView type=view.findViewById(R.id.home_undo_type);
            TextView time = view.findViewById(R.id.home_undo_time);
            RelativeLayout layout = view.findViewById(R.id.home_newmsg_imagelayout);
            if (item.create_time != null) {
                content.setText(item.consolidation_name);
                time.setText(DateUtil.getListDate(item.create_time.getTime()));
            } else {
                content.setText(item.consolidation_name);
                time.setVisibility(GONE);
            }
            // Types 0 to 2 get a bracketed label; any other value leaves the label as inflated.
            switch (item.consolidation_type){
                case 0:
                    type.setText("[老师布置]");
                    break;
                case 1:
                    type.setText("[家长布置]");
                    break;
                case 2:
                    type.setText("[自己布置]");
                    break;
            }
            title.setText(item.subject_name);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            addView(view);
        }
        if (undoList.size() > 1) {
            startFlipping();
        }
    }

    /**
     * Checks both lists because either one may have built the current children; startFlipping acts
     * on whatever children are present.
     */
    public void resume() {
        if (newMsgList != null && newMsgList.size() > 1)
            startFlipping();
        if (undoList != null && undoList.size() > 1)
            startFlipping();
    }

    public void pause() {
        stopFlipping();
    }
}
