/*
 * Feeds a grid of liker avatars for one photo: getCount caps the cells at MAX, and getView fills
 * each cell in one of two ways. Most cells show a liker's thumbnail and pass that liker's uid to
 * the host's goUserCenterActivity. When likes overflow, the last cell instead shows a more image
 * and hands the whole like list to the activity's goGrowthLike. Cell size comes from the caller in
 * pixels and is set on every cell.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * Avatars of the users who liked the photo, two rows of seven at most. With more likes the last
 * cell becomes "more" and opens the full like list.
 */
public class Album_adapter_photoDetailAmazing extends BaseAdapter {
    /**
     * With 20 likes getCount is 14 and position 13 becomes the more cell, so 13 avatars show; with
     * exactly 14 likes all 14 cells are avatars.
     */
    static final int MAX = 14;
    private final Context context;
    private final Album_activity_photoDetail activity;
    private final List<AmazingData> list;
    private final int size;

    public Album_adapter_photoDetailAmazing(Context context, Album_activity_photoDetail activity, List<AmazingData> list, int size) {
        this.context = context;
        this.activity = activity;
        this.list = list;
        this.size = size;
    }

    @Override
    public int getCount() {
        return Math.min(list.size(), MAX);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isMore(int position) {
        return list.size() > MAX && position == MAX - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, but its size, scale type, image and click listener are
        // all set again below, so it shows only this position's data.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isMore(position)) {
            view.setImageResource(R.drawable.album_amazing_more);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goGrowthLike(list);
                }
            });
        } else {
            final AmazingData data = list.get(position);
            Drawable head = context.getResources().getDrawable(R.drawable.growth_default_head);
            FileCacheForImage.DisplayImage(data.img_thumbnail, view, new FileCacheForImage.Options(head, head));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostImpl.getHostInterface(context).goUserCenterActivity(activity, data.uid);
                }
            });
        }
        return view;
    }
}
