/*
 * Binds each PhotoAlbumEntity in the caller's list to a grid cell showing the cover, name and
 * photo count. An entity with id 0 is drawn as the add cell, with a fixed icon, fixed text and no
 * long press. Other cells show the cover only when its URL is non-empty and not flagged illegal. A
 * long press on them hands the position and cover view to the listener. The list is kept by
 * reference, so the caller changes it and then notifies the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * The album grid: cover, name and photo count; id 0 is the "new album" cell. The delete mark
 * (long press) goes to the listener.
 */
public class Album_adapter_browse extends BaseAdapter {
    public interface AlbumOnListener {
        /**
         * Receives the position of the long-pressed album and its cover view.
         */
        void onListenrt(int position, ImageView view);
    }

    private final Context context;
    private final List<PhotoAlbumEntity> list;
    private final AlbumOnListener listener;

    /**
     * The activity and intent data parameters are accepted but not stored.
     */
    public Album_adapter_browse(Context context, Activity activity, IntentData_album_albumBrowseActivity intentData,
                                List<PhotoAlbumEntity> list, AlbumOnListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_browse, parent, false);
        PhotoAlbumEntity album = list.get(position);
        final ImageView cover = (ImageView) convertView.findViewById(R.id.album_item_cover);
        TextView name = (TextView) convertView.findViewById(R.id.album_item_name);
        TextView count = (TextView) convertView.findViewById(R.id.album_item_count);
        if (album.id == 0) {
            cover.setImageResource(R.drawable.album_item_add);
            name.setText("新建相册");
            count.setText("");
            // A recycled cell may still carry a real album's long-press handler, so it is cleared
            // for the add cell.
            convertView.setOnLongClickListener(null);
            return convertView;
        }
        // The cover is cleared first so a recycled cell does not keep the previous album's picture
        // when no cover is loaded.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(album.coverUrl) && album.isCoverIllegal == 0)
            FileCacheForImage.DisplayImage(album.coverUrl, cover, new FileCacheForImage.Options(null, null));
        name.setText(album.albumName);
        // For example, photoSum 12 shows as "12张".
        count.setText(album.photoSum + "张");
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onListenrt(position, cover);
                // Returning true consumes the press, so no ordinary click follows it.
                return true;
            }
        });
        return convertView;
    }
}
