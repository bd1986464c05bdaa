/*
 * Adapter for the comments under a photo, working on the activity's list by reference. Each row
 * shows a fixed-size avatar, the name (or "A 回复 B" for replies), a formatted time, and the content
 * or a blocked notice. Taps and long presses call the owning activity's panels and popups. Whether
 * a comment is the user's own is decided by comparing its uid with the current user's uid.
 * selectCommentId decides which row is highlighted; showMenu sets it before opening a popup.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * Comments under the photo detail. Tapping another user's comment answers it, tapping one's own
 * offers to delete it; a long press offers copy (and delete for one's own). The comment a menu is
 * open for is highlighted.
 */
public class Album_adapter_photoDetaiComment extends BaseAdapter {
    private final Context context;
    private final Album_activity_photoDetail activity;
    private final List<Album_entity_photoDetailComment> list;
    /**
     * Side length applied to every row's avatar, in the same units as layout params (pixels).
     */
    private final int avatarSize;
    /**
     * Id of the highlighted comment; it starts at 0, so no row is highlighted unless some comment
     * has id 0.
     */
    private int selectCommentId;

    public Album_adapter_photoDetaiComment(Context context, Album_activity_photoDetail activity,
                                           List<Album_entity_photoDetailComment> list, int avatarSize) {
        this.context = context;
        this.activity = activity;
        this.list = list;
        this.avatarSize = avatarSize;
    }

    /**
     * Redraws every row so only the comment with the new id is highlighted.
     */
    public void setSelectCommentId(int id) {
        selectCommentId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_photo_detail_comment, parent, false);
        final Album_entity_photoDetailComment comment = list.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.album_comment_item_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.album_comment_item_name);
        TextView time = (TextView) convertView.findViewById(R.id.album_comment_item_time);
        final TextView content = (TextView) convertView.findViewById(R.id.album_comment_item_content);
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        // The avatar's existing layout params are changed in place to the fixed size.
        params.width = avatarSize;
        params.height = avatarSize;
        avatar.setVisibility(View.VISIBLE);
        Drawable head = context.getResources().getDrawable(R.drawable.growth_default_head);
        FileCacheForImage.DisplayImage(comment.imgThumbnail, avatar, new FileCacheForImage.Options(head, head));
        // The reply form needs a non-zero parent id, a non-zero reply uid and a non-empty reply
        // name; for example, name "A" and replyName "B" show "A 回复 B", and if any one is missing
        // just the name is shown.
        if (comment.parentId != 0 && comment.replyUid != 0 && !StringFormatUtil.isStringEmpty(comment.replyName))
            name.setText(comment.name + " 回复 " + comment.replyName);
        else
            name.setText(comment.name);
        Date date = StringFormatUtil.getDate(comment.sendTime);
        // A send time that does not parse leaves the time empty.
        time.setText(date == null ? "" : DateUtil.getDetailDate(date.getTime()));
        // isIllegal 1 replaces the content with the blocked notice.
        content.setText(comment.isIllegal == 1 ? "该评论已被屏蔽" : comment.content);
        // Selection and background are set on every bind, so a recycled row loses a highlight that
        // belonged to another comment.
        convertView.setSelected(comment.id == selectCommentId);
        convertView.setBackgroundResource(comment.id == selectCommentId ? R.color.class2_selected_bg : android.R.color.transparent);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own comments open the delete panel; anyone else's opens the reply panel anchored
                // to the tapped row.
                if (comment.uid == BaseData.getInstance(context).uid) {
                    activity.mCommentDeletePanel.show(comment);
                } else {
                    activity.mCommentSendPanel.show(v, comment);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The content text view is the anchor for the popup.
                showMenu(content, position, comment, comment.uid == BaseData.getInstance(context).uid);
                return true;
            }
        });
        return convertView;
    }

    private void showMenu(final View anchor, int position, final Album_entity_photoDetailComment comment, final boolean mine) {
        // The highlight is set first, so the row is redrawn as selected before the popup opens
        // over it.
        setSelectCommentId(comment.id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Own comments get the two-action popup and others get the one-action popup.
                if (mine)
                    activity.showTextPopTwo(anchor, comment);
                else
                    activity.showTextPopOne(anchor, comment);
            }
        };
        // When the list had to scroll to make room for the menu, it opens after the new layout.
        if (activity.checkPosForMenu(anchor, position))
            anchor.post(show);
        else
            show.run();
    }
}
