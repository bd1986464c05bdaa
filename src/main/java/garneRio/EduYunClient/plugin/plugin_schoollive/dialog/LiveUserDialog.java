/*
 * Shows the profile panel for a user tapped in a live room and the actions the viewer may take on
 * that user. showUserPanl opens the dialog, renders cached data for the uid or a loading spinner,
 * and then always requests fresh info. onRequest caches every response by uid but renders only the
 * one matching the latest request. The follow and mute callbacks from SchoolLiveNetUtils update
 * the shared cache in place and redraw only when the affected user is on screen. Which buttons
 * appear depends on whether the viewer is the room owner and whether the target is the owner.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.UserInfoEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 直播间用户头像点击弹出框
 */

public class LiveUserDialog extends LiveBaseDialog implements View.OnClickListener, SchoolLiveNetUtils.onSetConcernListener
        , OnNetRequestListener<UserInfoEntity>, SchoolLiveNetUtils.onSetMuteListener {
    private Activity mActivity;
    private int mLiveId;
    private long mLiveUid;
    private int mLiveType;
    private Drawable mDrawable;
    private View contentLayout;
    private CircleImageView headView;
    private ImageView genderImage;
    private TextView nameText;
    private TextView roomText;
    private TextView addrText;
    private TextView fensText;
    private TextView attentionText;
    private LinearLayout buttonLayout;
    private TextView button1;
    private TextView button2;
    private GifImageView loadingView;
    private TextView attentionBtn;
    private LiveAccusationDialog liveAccusationDialog;
    /**
     * Holds profiles keyed by uid. The follow and mute callbacks edit these entries in place, so
     * reopening a cached user shows the latest state.
     */
    private final LongSparseArray<UserInfoEntity> cacheInfos = new LongSparseArray<>();
    /**
     * The entity currently rendered. It is null while an uncached uid is loading, and every button
     * handler returns early in that case.
     */
    private UserInfoEntity mShowEntity;
    /**
     * The most recently requested uid. Responses for other uids are still cached but are not
     * drawn.
     */
    private long mRequestUid;
    private onLiveUserKickListener mKickListener;

    /**
     * Defaults to the living type, under which the room owner sees both the mute and the kick
     * buttons.
     */
    public LiveUserDialog(Activity activity, int liveId, long live_Uid) {
        this(activity, liveId, live_Uid, SchoolLive.LIVE_TYPE_LIVING);
    }

    public LiveUserDialog(Activity activity, int liveId, long live_Uid, int live_type) {
        super(activity);
        mActivity = activity;
        mLiveId = liveId;
        mLiveUid = live_Uid;
        mLiveType = live_type;
        mDrawable = mActivity.getResources().getDrawable(R.drawable.defaultimg);
        // Registration happens in the constructor, so follow and mute events are tracked even
        // before the first show. Only removeAllListeners undoes it.
        SchoolLiveNetUtils.addOnSetConcernListener(this);
        SchoolLiveNetUtils.addOnSetMuteListener(this);
    }

    public void setOnLiveUserKickListener(onLiveUserKickListener Listener) {
        mKickListener = Listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_live_head_dialog);
        RelativeLayout layout = findViewById(R.id.head_dialog_content_layout_root);
        // The loading GIF is inserted at child index 0 and centred vertically. updatePanl and
        // setData toggle it against contentLayout.
        loadingView = new GifImageView(mActivity);
        loadingView.setImageResource(R.drawable.bottomloading_small);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(loadingView, 0, params);
        contentLayout = findViewById(R.id.head_dialog_content_layout);
        headView = findViewById(R.id.head_dialog_head);
        headView.setBorderColor(Color.WHITE);
        headView.setBorderWidth(getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_2));
        genderImage = findViewById(R.id.head_dialog_gender);
        nameText = findViewById(R.id.head_dialog_name);
        roomText = findViewById(R.id.head_dialog_roomid);
        addrText = findViewById(R.id.head_dialog_addr);
        attentionText = findViewById(R.id.head_dialog_attention);
        fensText = findViewById(R.id.head_dialog_fens);
        buttonLayout = findViewById(R.id.head_dialog_buttons);
        button1 = findViewById(R.id.head_dialog_button_1);
        button1.setOnClickListener(this);
        button2 = findViewById(R.id.head_dialog_button_2);
        button2.setOnClickListener(this);
        attentionBtn = findViewById(R.id.head_dialog_button_attention);
        attentionBtn.setOnClickListener(this);
        findViewById(R.id.head_dialog_close).setOnClickListener(this);
    }

    /**
     * 返回当前显示的UID
     *
     * @return 显示的UID，如果弹窗没有显示，返回0
     */
    public long getShowUID() {
        // Returns 0 when the dialog is hidden or still loading. 0 doubles as "nothing shown",
        // matching showUserPanl, which ignores uid 0.
        if (isShowing() && mShowEntity != null)
            return mShowEntity.uid;
        return 0;
    }

    /**
     * Dismisses an open report dialog and unregisters both network listeners. The panel itself is
     * left as it is.
     */
    public void removeAllListeners() {
        if (liveAccusationDialog != null && liveAccusationDialog.isShowing())
            liveAccusationDialog.dismiss();
        SchoolLiveNetUtils.removeOnSetConcernListener(this);
        SchoolLiveNetUtils.removeOnSetMuteListener(this);
    }

    public void showUserPanl(long uid) {
        if (uid == 0)
            return;
        // show() must run before updatePanl because the first show triggers onCreate, which finds
        // the views that updatePanl writes to.
        if (!isShowing())
            show();
        mRequestUid = uid;
        updatePanl(uid);
        // The network request goes out even on a cache hit, so cached data is shown at once and
        // then replaced when onRequest arrives.
        UserInfoEntity.getUserInfo(mActivity, mLiveId, uid, this);
    }

    private void updatePanl(long uid) {
        mShowEntity = cacheInfos.get(uid, null);
        if (mShowEntity == null) {
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            setData(mShowEntity);
        }
    }

    private void setData(@NonNull UserInfoEntity entity) {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        String img_thumbnail = entity.img_thumbnail;
        // The avatar URL is kept as the view's tag, so setting the same URL again skips the
        // download. An empty URL clears the tag so that a later URL reloads.
        if (TextUtils.isEmpty(img_thumbnail)) {
            headView.setTag(null);
            headView.setImageDrawable(mDrawable);
        } else if (!img_thumbnail.equals(headView.getTag())) {
            headView.setTag(img_thumbnail);
            FileCacheForImage.DownloadImage(img_thumbnail, headView, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }
        // A gender of 0 shows the female icon and 1 the male icon. Any other value hides the icon
        // but keeps its space (INVISIBLE).
        switch (entity.gender) {
            case 0:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.woman_small);
                break;
            case 1:
                genderImage.setVisibility(View.VISIBLE);
                genderImage.setImageResource(R.drawable.men_small);
                break;
            default:
                genderImage.setVisibility(View.INVISIBLE);
                break;
        }
        nameText.setText(entity.nick_name);
        // A room id of 0 means the user has no room, so the line is removed from the layout.
        if (entity.anchor_room_id == 0) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setText(getContext().getResources().getString(R.string.living_room_id, entity.anchor_room_id));
            roomText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entity.addr)) {
            addrText.setVisibility(View.GONE);
        } else {
            addrText.setVisibility(View.VISIBLE);
            addrText.setText(entity.addr);
        }
        attentionText.setText(getContext().getResources().getString(R.string.atten_number, entity.concern_count));
        updateFens(entity.fans_count);
        long uid = entity.uid;
        long self_uid = BaseData.getInstance(mActivity).uid;
        // On your own profile the whole button row, including follow, is hidden.
        if (uid == self_uid) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            // When the viewer owns the room, mute and kick are visible only for the living type.
            // The kick label and mute label are set in either case.
            if (self_uid == mLiveUid) {//用户自己是讲师（房主）
                if (mLiveType == SchoolLive.LIVE_TYPE_LIVING) {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                } else {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                }
                button2.setText("踢人");
                updateMute();
            } else if (mLiveUid == uid) {//目标是讲师（房主）
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText("举报");
            } else {
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
            }
            updateConcern();
        }
    }

    private void updateMute() {
        if (mShowEntity != null) {
            // Only is_muted == 1 shows the unmute label. Any other value shows mute.
            if (mShowEntity.is_muted == 1)
                button1.setText("解除禁言");
            else
                button1.setText("禁言");
        }
    }


    private void updateFens(int fans) {
        // Formats with the default locale, for example 12 fans gives "粉丝：12".
        fensText.setText(String.format(Locale.getDefault(), "粉丝：%d", fans));
    }

    private void updateConcern() {
        if (mShowEntity != null) {
            if (mShowEntity.is_concerned == 1)
                attentionBtn.setText("已关注");
            else
                attentionBtn.setText("+关注");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_dialog_close://关闭按钮
                dismiss();
                break;
            case R.id.head_dialog_button_1://禁言按钮
                if (mShowEntity == null)
                    return;
                final long uid = mShowEntity.uid;
                if (uid == BaseData.getInstance(mActivity).uid)//自己不能禁言自己
                    return;
                // Only muting asks for confirmation. Unmuting is sent at once. Both pass the
                // current is_muted, and the panel changes only when onSetMute is called.
                if (mShowEntity.is_muted == 0) {//用户没被禁言，弹窗提示
                    CommonDialogImpl.Build(mActivity).setMessage("确认禁言TA？禁言后不能发送弹幕").setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchoolLiveNetUtils.setMute(mActivity, mLiveId, mShowEntity.uid, mShowEntity.is_muted);
                        }
                    }).showconfirm();
                } else {
                    SchoolLiveNetUtils.setMute(mActivity, mLiveId, uid, mShowEntity.is_muted);
                }
                break;
            case R.id.head_dialog_button_2://踢人/举报按钮
                if (mShowEntity == null)
                    return;
                final long target_uid = mShowEntity.uid;
                if (target_uid == BaseData.getInstance(mActivity).uid)//自己不能踢自己
                    return;
                // The room owner gets a kick confirmation. On success, the uid returned by doKick
                // is forwarded to the kick listener, if one is set.
                if (BaseData.getInstance(mActivity).uid == mLiveUid) {//用户自己是讲师（房主）
                    CommonDialogImpl.Build(mActivity).setMessage("确定将TA踢出直播间？踢出后不能查看直播视频").setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchoolLiveNetUtils.doKick(mActivity, mLiveId, target_uid, new OnResultListener<Long>() {
                                @Override
                                public void onResult(Long uid, String message) {
                                    if (mKickListener != null)
                                        mKickListener.onLiverUserKick(uid);
                                }
                            });
                        }
                    }).showconfirm();
                } else {//用户自己不是讲师，弹出举报框
                    // The report dialog is built once and reused. The activity serves as its
                    // loader only if it implements Loading.LoadUtil, otherwise null is passed.
                    if (liveAccusationDialog == null) {
                        Loading.LoadUtil loadUtil = mActivity instanceof Loading.LoadUtil ? (Loading.LoadUtil) mActivity : null;
                        liveAccusationDialog = new LiveAccusationDialog(mActivity, loadUtil, mLiveId);
                    }
                    liveAccusationDialog.doAccusation(1, target_uid);
                }
                break;
            case R.id.head_dialog_button_attention:
                if (mShowEntity == null)
                    return;
                long uid_btn = mShowEntity.uid;
                if (uid_btn == BaseData.getInstance(mActivity).uid)//自己不能关注自己
                    return;
                // Sends the current is_concerned. The visible change comes later through
                // onSetConcern.
                SchoolLiveNetUtils.setConcern(mActivity, uid_btn, mShowEntity.is_concerned, mLiveId);
                break;
        }
    }

    @Override
    public void onSetConcern(long uid, int is_concerned) {
        // Only cached users are adjusted, and the fan count is changed locally instead of being
        // refetched. For example, 5 fans and a follow gives 6; an unfollow at 0 gives -1, which is
        // clamped back to 0.
        UserInfoEntity entity = cacheInfos.get(uid, null);
        if (entity != null) {
            entity.is_concerned = is_concerned;
            if (entity.is_concerned == 1)
                entity.fans_count++;
            else {
                entity.fans_count--;
                if (entity.fans_count < 0)
                    entity.fans_count = 0;
            }
            // The cache entry and mShowEntity are the same object when the uid matches, so
            // redrawing from mShowEntity shows the updated counts.
            if (mShowEntity != null && mShowEntity.uid == uid) {
                updateFens(mShowEntity.fans_count);
                updateConcern();
            }
        }
    }

    @Override
    public void onRequest(UserInfoEntity entity, String message) {
        // On failure the message is shown. The dialog closes only if nothing was rendered yet; if
        // cached data is displayed, it stays.
        if (entity == null) {
            HostImpl.getHostInterface(mActivity).showMessage(message);
            if (mShowEntity == null)
                dismiss();
        } else {
            // Caches before the uid check, so a late response for an earlier tap still warms the
            // cache.
            cacheInfos.put(entity.uid, entity);
            if (entity.uid != mRequestUid)
                return;
            mShowEntity = entity;
            setData(mShowEntity);
        }
    }

    @Override
    public void onSetMute(long uid, int is_muted) {
        // uid 0 applies the mute state to every cached user. mShowEntity is one of those cached
        // objects, so updateMute reflects it.
        if (uid == 0) {
            int size = cacheInfos.size();
            for (int i = 0; i < size; i++)
                cacheInfos.valueAt(i).is_muted = is_muted;
            updateMute();
        } else if (mShowEntity != null && mShowEntity.uid == uid) {
            mShowEntity.is_muted = is_muted;
            updateMute();
        }
    }

    /**
     * Receives the uid reported by a successful kick.
     */
    public interface onLiveUserKickListener {
        void onLiverUserKick(long uid);
    }
}
