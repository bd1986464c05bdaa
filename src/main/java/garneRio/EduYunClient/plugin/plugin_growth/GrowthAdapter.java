/*
 * Builds each row of the growth feed for GrowthActivity from a GrowthData record. getView reuses
 * rows through a Holder kept in the view's tag. The Holder wires its listeners once, in its
 * constructor. bind then refills every part of the row and stores the current record in data, so
 * the listeners act on whatever record the row shows now. The fold state lives in the activity's
 * ContentOpenGrowthIds, so it survives row reuse. Menus, comment panels, the detail screen and
 * deletion are all handed to the activity's own objects and methods.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.view.image.ImageViewMult;

/**
 * The rows of the growth feed: sender, text (folded after 6 lines until "全文" opens it), pictures,
 * video or shared page, place, time, the menu (like, comment, gift), the likers and the comments.
 * A record still being published (id below 0) shows "发送中" and offers no menu.
 */
public class GrowthAdapter extends BaseAdapter {
    /**
     * Folded content is clipped to this many lines. The same number drives the "too long" test in
     * bind, both as a line count and times 20 as a character count.
     */
    private static final int FOLD_LINES = 6;
    private final GrowthActivity activity;
    private final List<GrowthData> growthDatas;
    private final int picSize, padding;

    public GrowthAdapter(GrowthActivity activity, List<GrowthData> growthDatas) {
        this.activity = activity;
        this.growthDatas = growthDatas;
        ResourcesUtil res = ResourcesUtil.getInstance(activity);
        padding = res.get_dimen_dp_int(3);
        // Three pictures fit across the screen width minus what get_dimen_dp_int(130) returns. For
        // example, a width of 1080 and a returned value of 390 give (1080 - 390) / 3 = 230 per
        // picture. The value is worked out once per adapter.
        picSize = (ScreenlUtil.getScreenWidth(activity) - res.get_dimen_dp_int(130)) / 3;
    }

    @Override
    public int getCount() {
        return growthDatas.size();
    }

    @Override
    public GrowthData getItem(int position) {
        return growthDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and a Holder built only when there is no view to reuse. The Holder and
        // its listeners then stay with that view.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.growth2_item_growth, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(position, getItem(position));
        return convertView;
    }

    private final class Holder {
        final ImageView avatar;
        final TextView name, time, content, fold, addr, delete, sending, shareText, likes;
        final GrowthImageView pics;
        final GrowthVideo video;
        final View share, menu, likeComment;
        final ImageView shareImage;
        final LinearLayout comments;
        /**
         * Set by bind. It is null until the first bind, which is why every listener checks it
         * first.
         */
        GrowthData data;
        /**
         * Position of the bound record, passed to the activity's menu checks on a long press.
         */
        int position;

        Holder(View v) {
            avatar = (ImageView) v.findViewById(R.id.growth2_item_avatar);
            name = (TextView) v.findViewById(R.id.growth2_item_name);
            time = (TextView) v.findViewById(R.id.growth2_item_time);
            content = (TextView) v.findViewById(R.id.growth2_item_content);
            // The topic filter is added once per content view here, in the constructor, rather
            // than on every bind.
            MTextUtil.addInputFilter(content, new DefaultTopicShowInputFilter(content));
            fold = (TextView) v.findViewById(R.id.growth2_item_fold);
            pics = (GrowthImageView) v.findViewById(R.id.growth2_item_pics);
            pics.setImageSize(picSize, padding);
            pics.setDefaultDrawable(ResourcesUtil.getInstance(activity).getDefaultImgDrawable());
            video = (GrowthVideo) v.findViewById(R.id.growth2_item_video);
            // Each video view is registered in the activity's videoViews as a weak reference,
            // which does not keep the row alive once the list drops it.
            activity.videoViews.add(new WeakReference<>(video));
            share = v.findViewById(R.id.growth2_item_share);
            shareImage = (ImageView) v.findViewById(R.id.growth2_item_share_image);
            shareText = (TextView) v.findViewById(R.id.growth2_item_share_text);
            addr = (TextView) v.findViewById(R.id.growth2_item_addr);
            delete = (TextView) v.findViewById(R.id.growth2_item_delete);
            sending = (TextView) v.findViewById(R.id.growth2_item_sending);
            menu = v.findViewById(R.id.growth2_item_menu);
            likeComment = v.findViewById(R.id.growth2_item_like_comment);
            likes = (TextView) v.findViewById(R.id.growth2_item_likes);
            comments = (LinearLayout) v.findViewById(R.id.growth2_item_comments);

            // One listener serves every clickable part and branches on the view id. The row
            // itself, the share block and the content fall through to default, which opens the
            // detail.
            UnDoubleClickListener click = new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (data == null)
                        return;
                    switch (view.getId()) {
                        case R.id.growth2_item_avatar:
                        case R.id.growth2_item_name:
                            GrowthPublishedBySomebodyActivity.go(activity, data.uid_send);
                            break;
                        case R.id.growth2_item_fold:
                            // When removing the id reports that nothing was removed, the id is
                            // added instead, so each tap flips the fold. notifyDataSetChanged
                            // rebinds the rows, so the max lines and the label follow.
                            if (!activity.ContentOpenGrowthIds.remove(data.id))
                                activity.ContentOpenGrowthIds.add(data.id);
                            notifyDataSetChanged();
                            break;
                        case R.id.growth2_item_delete:
                            // The id is copied now because a later bind may replace data before
                            // the dialog is confirmed.
                            final int id = data.id;
                            CommonDialog.Build(activity).setMessage("确定要删除该条成长足迹吗？").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.showLoad();
                                    RequestUtil.deleteGrowthDetail(activity, id, activity);
                                }
                            }).showconfirm();
                            break;
                        case R.id.growth2_item_menu:
                            // Records that are still sending have an id of 0 or below and get no
                            // menu. The same check also blocks the detail and picture taps.
                            if (data.id > 0)
                                activity.growthItemMenu.show(view, data);
                            break;
                        case R.id.growth2_item_video:
                            VideoPreviewActivity.play(activity, data);
                            break;
                        default:
                            if (data.id > 0)
                                activity.goDetail(data);
                            break;
                    }
                }
            };
            avatar.setOnClickListener(click);
            name.setOnClickListener(click);
            fold.setOnClickListener(click);
            delete.setOnClickListener(click);
            menu.setOnClickListener(click);
            video.setOnClickListener(click);
            share.setOnClickListener(click);
            v.setOnClickListener(click);
            content.setOnClickListener(click);
            // Returning false when there is no text leaves the long press unconsumed. Otherwise
            // the activity gets the position first, then the text for its popup.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (data == null || TextUtils.isEmpty(data.context))
                        return false;
                    activity.checkContentForMenu(position);
                    activity.showTextPopOne(view, data.context);
                    return true;
                }
            });
            // Tapping any picture opens the record's detail; the index and url are not used.
            pics.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
                @Override
                public void onClick(ImageViewMult view, int index, String url) {
                    if (data != null && data.id > 0)
                        activity.goDetail(data);
                }
            });
        }

        /**
         * Every view is set on every call, because a reused row still carries the previous
         * record's state.
         */
        void bind(int position, GrowthData data) {
            this.position = position;
            this.data = data;
            long myUid = BaseData.getInstance(activity).uid;
            // The user's own records show the signed-in account's thumbnail; other records show
            // the thumbnail stored with the record.
            FileCacheForImage.DisplayImage(data.uid_send == myUid ? BaseData.getInstance(activity).img_thumbnail : data.img_thumbnail,
                    avatar, FileCacheForImage.Options.getDefaultHeadOptions(activity));
            // A non-empty remark is shown in place of nick_name.
            name.setText(!TextUtils.isEmpty(data.remark) ? data.remark : data.nick_name);
            time.setText(DateUtil.getDetailDate(data.create_time));
            // Types up to GROWTH_TYPE_SHOW_SHARE read context; higher types read
            // old_version_context.
            String text = data.grow_up_type <= GrowthData.Type.GROWTH_TYPE_SHOW_SHARE ? data.context : data.old_version_context;
            if (TextUtils.isEmpty(text)) {
                content.setVisibility(View.GONE);
                fold.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(CommonUtilsManager.getExpressionString(activity, text, content));
                boolean open = activity.ContentOpenGrowthIds.contains(data.id);
                content.setMaxLines(open ? Integer.MAX_VALUE : FOLD_LINES);
                // The fold button appears for more than 6 lines or more than 120 characters. For
                // example, three lines of 50 characters (152 with two breaks) show it. The -1
                // keeps trailing empty parts, so "a" followed by six line breaks counts as 7
                // lines.
                boolean long_ = text.split("\n", -1).length > FOLD_LINES || text.length() > FOLD_LINES * 20;
                fold.setVisibility(long_ ? View.VISIBLE : View.GONE);
                fold.setText(open ? "收起" : "全文");
            }
            // All three media blocks are hidden first, because a reused row may still show another
            // record's block. The switch then turns on at most one of them.
            pics.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            switch (data.grow_up_type) {
                case GrowthData.Type.GROWTH_TYPE_NORMAL:
                    // A normal record without pictures shows no media at all.
                    if (data.pic_thumbnail_s != null && !data.pic_thumbnail_s.isEmpty()) {
                        pics.setVisibility(View.VISIBLE);
                        pics.setGrowthData(data);
                    }
                    break;
                case GrowthData.Type.GROWTH_TYPE_VIDEO:
                    video.setVisibility(View.VISIBLE);
                    video.setGrowthData(data);
                    break;
                case GrowthData.Type.GROWTH_TYPE_WEB_SHARE:
                case GrowthData.Type.GROWTH_TYPE_ARTICLE_SHARE:
                case GrowthData.Type.GROWTH_TYPE_SHOW_SHARE:
                    share.setVisibility(View.VISIBLE);
                    shareText.setText(data.web_share_title);
                    FileCacheForImage.DisplayImage(data.web_share_pic_url, shareImage, FileCacheForImage.Options.getDefaultPictureListener(activity));
                    break;
            }
            addr.setVisibility(TextUtils.isEmpty(data.addr) ? View.GONE : View.VISIBLE);
            addr.setText(data.addr);
            // The delete button shows only on the user's own record, and only once it has a real
            // id.
            delete.setVisibility(data.uid_send == myUid && data.id > 0 ? View.VISIBLE : View.GONE);
            sending.setVisibility(data.id > 0 ? View.GONE : View.VISIBLE);
            menu.setVisibility(data.id > 0 ? View.VISIBLE : View.GONE);
            bindLikes(data);
            bindComments(data);
            // This must run after bindLikes and bindComments, because it reads the visibility and
            // children they set. The block is hidden when there are neither likes nor comments.
            likeComment.setVisibility(likes.getVisibility() == View.VISIBLE || comments.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }

        void bindLikes(GrowthData data) {
            // Likers are joined with full-width commas, and real_name is preferred over nick_name.
            // For example, "A" with a real name and "b" with only a nick name give "A，b".
            if (data.amazingDatas == null || data.amazingDatas.isEmpty()) {
                likes.setVisibility(View.GONE);
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (AmazingData a : data.amazingDatas) {
                if (sb.length() > 0)
                    sb.append('，');
                sb.append(!TextUtils.isEmpty(a.real_name) ? a.real_name : a.nick_name);
            }
            likes.setVisibility(View.VISIBLE);
            likes.setText(sb);
        }

        void bindComments(final GrowthData data) {
            // Old comment views are removed on each bind, and one new view is inflated per
            // comment.
            comments.removeAllViews();
            if (data.commentDatas == null)
                return;
            final long myUid = BaseData.getInstance(activity).uid;
            for (final CommentData c : data.commentDatas) {
                TextView line = (TextView) LayoutInflater.from(activity).inflate(R.layout.growth2_item_growth_comment, comments, false);
                StringBuilder sb = new StringBuilder(c.nick_name == null ? "" : c.nick_name);
                // A nonzero uid2 marks a reply, giving "A回复B：text"; otherwise the line reads
                // "A：text". A null nick name becomes "".
                if (c.uid2 != 0)
                    sb.append("回复").append(c.nick_name2 == null ? "" : c.nick_name2);
                sb.append('：').append(c.comment);
                line.setText(CommonUtilsManager.getExpressionString(activity, sb.toString(), line));
                line.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Tapping a comment the user wrote offers deletion; tapping anyone else's
                        // comment opens the reply panel.
                        if (c.comment_uid == myUid)
                            activity.growthCommentDel.show(activity, data, c);
                        else
                            activity.growthCommentPanel.show(data, c);
                    }
                });
                line.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.checkCommentForMenu(v, position);
                        RequestUtil.CommentObject object = new RequestUtil.CommentObject(data, c);
                        // showTextPopTwo is used when the user sent the record or wrote the
                        // comment, and showTextPopOne otherwise.
                        if (data.uid_send == myUid || c.comment_uid == myUid)
                            activity.showTextPopTwo(v, object);
                        else
                            activity.showTextPopOne(v, object);
                        return true;
                    }
                });
                comments.addView(line);
            }
        }
    }
}
