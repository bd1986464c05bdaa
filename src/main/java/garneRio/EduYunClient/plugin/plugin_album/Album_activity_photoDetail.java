/*
 * Shows one album photo with its uploader, likes, comments and gift info, and lets the viewer
 * like, comment, delete or gift. The cached photo is read from AlbumDBDataCenter by the intent's
 * photo id. Each resume and each pull-to-refresh asks the server for fresh details over command
 * 23, subcommand 9. Every request shares photo_Detail_listener, which first resets the busy UI and
 * then dispatches on the subcommand. Detail responses are parsed into mEntity and the two lists
 * mCommentList and mAmazingList, written back to the database and rendered by deployData. Likes
 * are applied locally, while comment changes trigger a fresh detail fetch.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetaiComment;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetailAmazing;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow.Album_popupWindow_commentDeletePanel;
import garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow.Album_popupWindow_commentSendPanel;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthLikeListActivity;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Besides the server callbacks, onLocalDataChanged lets a database change reload the cached entity
 * and redraw the screen.
 */
public class Album_activity_photoDetail extends BaseTitleActivity implements Interface.OnLocalDataChangedListener {
    private XRefreshView xRefreshView;
    private LinearLayout mNoExistLayout;
    private IntentData_album_photoDetailActivity mIntentData;
    private Album_entity_PhotoInfo mEntity;
    private ImageView mAvatar;
    private AlbumStateImageView mPhoto;
    private LinearLayout mGiftLayout;
    private LinearLayout mAmazingLayout;
    private LinearLayout operLayout;
    private NoScrollGridView mAmazingGridView;
    private TextView mCommentCount;
    private TextView mAmazingCount;
    private TextView mGiftCount;
    private ImageView mAmazingIcon;
    private TextView mHeaderGiftCount;
    private TextView mAmISend;
    private TextView mUploaderName;
    public Album_popupWindow_commentSendPanel mCommentSendPanel;
    public Album_popupWindow_commentDeletePanel mCommentDeletePanel;
    private RelativeLayout mAmazingOperLayout;
    private RelativeLayout mCommentOperLayout;

    /**
     * Final because the comment adapter holds this same list; it is cleared and refilled in place
     * rather than replaced, so notifyDataSetChanged sees the new rows.
     */
    private final List<Album_entity_photoDetailComment> mCommentList = new ArrayList<>();
    private Album_adapter_photoDetaiComment mCommentAdapter;
    /**
     * Shared with the like-avatar adapter in the same way as mCommentList; it is refilled from
     * server data and edited in place by the like and unlike results.
     */
    private final List<AmazingData> mAmazingList = new ArrayList<>();
    private Album_adapter_photoDetailAmazing mAmazingAdapter;
    private View mCommentDivideLine;
    private TextView mPhotoDescription;
    private TextView mUploadTime;
    private TextView mDelete;
    private TextView mIllegalDescription;//图片描述违规
    /**
     * Shown only to users who may delete the photo, and hidden for good once they tap
     * mIllegalPanelDelete.
     */
    private RelativeLayout mIllegalPanel;
    private RelativeLayout mIllegalPanelDelete;
    private RelativeLayout mGiftOperLayout;
    private ListView detailListview;

    /**
     * Wraps both the like strip and the comment area; CheckZanCommentLayout hides it entirely when
     * both are empty.
     */
    private LinearLayout zancommentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_detail);
        // Must run before anything else reads mIntentData; initData and every request use its
        // photoId.
        getIntentData();
        // The send callback shows the loader only when a request actually goes out; with no
        // network it just shows the error text and keeps the panel's input.
        mCommentSendPanel = new Album_popupWindow_commentSendPanel(this, new Album_popupWindow_commentSendPanel.OnSendListener() {
            @Override
            public void send(String string, Album_entity_photoDetailComment replyComment) {
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                    showLoad();
                    requestSendComment(string, replyComment);
                } else {
                    showMessage("网络异常");
                }
            }

            @Override
            public void emoji(RelativeLayout faceLayout, EditText editText) {
                // When the face layout is opened, the soft keyboard is hidden first. Closing the
                // face layout leaves the keyboard alone.
                if (faceLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceLayout.setVisibility(View.GONE);
                }
            }
        });
        // This path sends the delete straight away after showing the loader, with no network
        // check, unlike the long-press menu in showTextPopTwo.
        mCommentDeletePanel = new Album_popupWindow_commentDeletePanel(this, new Album_popupWindow_commentDeletePanel.OnDelListener() {
            @Override
            public void del(Album_entity_photoDetailComment entity) {
                showLoad();
                requestDeleteComment(entity);
            }
        });
        // initUI binds every view that deployData touches, so it must precede any rendering.
        // Nothing is drawn here; the first render follows the detail response or a local-data
        // callback.
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, because onCreate sends no request; coming back from the gift
        // or like pages refetches the counts.
        requestGetPhotoDetail();
    }

    private void initUI() {
        xRefreshView = (XRefreshView) findViewById(R.id.album_rfView);
        // Tells the refresh container which child scrolls, so that a pull only starts refreshing
        // when the list is at its top.
        xRefreshView.setNestedScrollView(R.id.album_photo_detail_listview);
        xRefreshView.setPullRefreshEnable(true);
        // Auto refresh is off because onResume already issues the first load.
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetPhotoDetail();
            }
        });
        mNoExistLayout = (LinearLayout) findViewById(R.id.layout_no_exist);

        Resources resources = getResources();
        int commentSpace = resources.getDimensionPixelSize(R.dimen.common_dp_3);

        detailListview = (ListView) findViewById(R.id.album_photo_detail_listview);
        View head = LayoutInflater.from(this).inflate(R.layout.view_album_photo_detail_head, detailListview, false);
        // The header occupies list position 0, so comment rows start at position 1;
        // checkPosForMenu relies on this offset.
        detailListview.addHeaderView(head);
        //列表底部留白
        View footerView = new View(this);
        // A fixed 10dp blank row that keeps the last comment clear of the bottom operation bar.
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                , resources.getDimensionPixelSize(R.dimen.common_dp_10));
        footerView.setLayoutParams(footerParams);
        detailListview.addFooterView(footerView);

        // Cell width for the seven-per-row avatar grid. For example, a 1080px screen at density 3
        // gives 80dp = 240px and 3dp = 9px, so scrollWidth = 840 and the item width is (840 - 54)
        // / 7 = 112px after integer division.
        int scrollWidth = ScreenlUtil.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.common_dp_80);
        int scrollItemWidth = (scrollWidth - commentSpace * 6) / 7;//每行7项，6个间距
        // Both adapters receive the same cell width, so comment avatars and like avatars line up.
        mCommentAdapter = new Album_adapter_photoDetaiComment(this, this, mCommentList, scrollItemWidth);
        detailListview.setAdapter(mCommentAdapter);
        mAvatar = (ImageView) head.findViewById(R.id.album_photo_detail_avatar);
        mPhoto = (AlbumStateImageView) head.findViewById(R.id.album_photo_detail_picture);
        mGiftLayout = (LinearLayout) head.findViewById(R.id.album_photo_detail_gift_count_layout);
        mHeaderGiftCount = (TextView) head.findViewById(R.id.album_photo_detail_gift_count);
        mAmISend = (TextView) head.findViewById(R.id.album_photo_detail_gift_myself);
        mUploaderName = (TextView) head.findViewById(R.id.album_photo_detail_sender_name);
        mPhotoDescription = (TextView) head.findViewById(R.id.album_photo_detail_content);
        mUploadTime = (TextView) head.findViewById(R.id.album_photo_detail_send_time);
        mDelete = (TextView) findViewById(R.id.album_photo_detail_delete);
        mDelete.setOnClickListener(new DeleteOperListener());

        zancommentLayout = (LinearLayout) head.findViewById(R.id.zan_comment_layout);
        ImageView zanImage = (ImageView) head.findViewById(R.id.zan_iamge);
        // The existing params object is changed before the first layout pass, so the like icon
        // becomes as tall as one avatar cell without calling setLayoutParams.
        ViewGroup.LayoutParams params = zanImage.getLayoutParams();
        params.height = scrollItemWidth;

        mAmazingLayout = (LinearLayout) head.findViewById(R.id.zan_layout);
        mAmazingGridView = (NoScrollGridView) head.findViewById(R.id.album_photo_detail_zan_avatars);
        mAmazingAdapter = new Album_adapter_photoDetailAmazing(this, this, mAmazingList, scrollItemWidth);
        mAmazingGridView.setAdapter(mAmazingAdapter);
        mCommentDivideLine = head.findViewById(R.id.album_photo_detail_zan_line);
        //底部操作栏
        operLayout = (LinearLayout) findViewById(R.id.album_photo_detail_oper_layout);
        mAmazingOperLayout = (RelativeLayout) findViewById(R.id.album_photo_detail_item_like_panel);
        mAmazingOperLayout.setOnClickListener(new AmazingOperListener());
        mCommentOperLayout = (RelativeLayout) findViewById(R.id.album_photo_detail_comment_panel);
        mCommentOperLayout.setOnClickListener(new CommentOperListener());
        mAmazingIcon = (ImageView) findViewById(R.id.album_photo_detail_likes_image);
        mAmazingCount = (TextView) findViewById(R.id.album_photo_detail_likes_count);
        mCommentCount = (TextView) findViewById(R.id.album_photo_detail_comment_count);
        mGiftOperLayout = (RelativeLayout) findViewById(R.id.album_photo_detail_comment_gift);
        mGiftOperLayout.setOnClickListener(new GiftOperListener());
        mGiftCount = (TextView) findViewById(R.id.album_photo_detail_bottom_gift_count);
        mIllegalPanel = (RelativeLayout) findViewById(R.id.album_photo_detail_illegal_panel);
        mIllegalDescription = (TextView) findViewById(R.id.album_photo_detail_illegal_description);
        mIllegalPanelDelete = (RelativeLayout) findViewById(R.id.album_photo_detail_illegal_description_delete);
        mIllegalPanelDelete.setOnClickListener(new DeleteIllegalPanelListener());
    }

    public void initData() {
        // May leave mEntity null when the photo is not cached; deployData then shows the not-exist
        // layout until the server answers.
        mEntity = AlbumDBDataCenter.getPhotoEntity(mIntentData.photoId);
    }

    public void deployData() {
        // Both adapters are notified before the null check, so cleared lists are redrawn even when
        // the photo turns out not to exist.
        mAmazingAdapter.notifyDataSetChanged();
        mCommentAdapter.notifyDataSetChanged();
        // An id of 0 comes from initDataFromNetworkResponse when the server returns no photo id,
        // including when it overwrote an already cached entity.
        if (mEntity == null || mEntity.id == 0) {
            mNoExistLayout.setVisibility(View.VISIBLE);
            operLayout.setVisibility(View.GONE);
            detailListview.setVisibility(View.GONE);
            return;
        }
        mNoExistLayout.setVisibility(View.GONE);
        operLayout.setVisibility(View.VISIBLE);
        detailListview.setVisibility(View.VISIBLE);

        //如果可以删除，显示“删除”按钮
        if (canDelete()) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
        //设置头像
        Drawable headImg = getResources().getDrawable(R.drawable.growth_default_head);
        // The default head drawable serves both as the loading placeholder and as the failure
        // image.
        garneRio.EduYunClient.support.util.FileCacheForImage.DisplayImage(mEntity.uploaderAvatar
                , mAvatar, new garneRio.EduYunClient.support.util.FileCacheForImage.Options(headImg, headImg));
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the uploader's user center; when the uploader is the current
                // user, the id is simply read from BaseData instead.
                if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                    Album_activity_photoDetail.this.mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this
                            , BaseData.getInstance(Album_activity_photoDetail.this).uid);
                } else {
                    Album_activity_photoDetail.this.mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this
                            , mEntity.uploaderId);
                }
            }
        });
        //设置违规图片
        String tag = (String) mPhoto.getTag();
        if (mEntity.isIllegal == 1) {
            // Users who may delete an illegal photo still get the image, marked through the
            // two-argument setIsIllegal with true. Everyone else gets only the mark, with no
            // download.
            if (canDelete()) {
                if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                    mPhoto.setTag(mEntity.url);
                    FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                    mPhoto.setIsIllegal(mEntity.isIllegal, true);
                }
            } else {
                // Clearing the tag makes the next deployData download the image if the photo later
                // becomes legal or delete rights change.
                mPhoto.setTag(null);
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }
        } else {
            if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                mPhoto.setTag(mEntity.url);
                FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }
            mPhoto.setOnClickListener(new View.OnClickListener() {//点击显示图片大图
                @Override
                public void onClick(View view) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(mEntity.url);
                    Intent intent = new Intent(Album_activity_photoDetail.this, ImageDetailActivity.class);
                    // ImageDetailActivity reads these keys; index 0 is the only URL in the
                    // one-item list.
                    intent.putStringArrayListExtra("extra_image_url_list", list);
                    intent.putExtra("extra_image_index", 0);
                    intent.putExtra("extra_position_visible", true);
                    Album_activity_photoDetail.this.startActivity(intent);
                }
            });
        }
        //设置是否赞过
        if (hasAmazing()) {
            mAmazingIcon.setImageResource(R.drawable.zandown);
        } else {
            mAmazingIcon.setImageResource(R.drawable.dianzan);
        }
        //设置上传者姓名
        mUploaderName.setText(mEntity.uploaderName);
        //设置日期
        Date uploadTime = StringFormatUtil.getDate(mEntity.uploadTime);
        // An upload time that cannot be parsed becomes 0 before formatting, instead of throwing.
        long time = uploadTime == null ? 0 : uploadTime.getTime();
        mUploadTime.setText(DateUtil.getDetailDate(time));
        //设置描述
        mPhotoDescription.setText(StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription);
        // An illegal description is explained only to users who can delete and have not dismissed
        // the panel. Every other case, including after a dismissal, blanks the description text.
        if (mEntity.isDescriptionIllegal == 1 && !mHasDeleteIllegalInfo && canDelete()) {
            mIllegalPanel.setVisibility(View.VISIBLE);
            mIllegalDescription.setText(mEntity.descriptionIllegalContent);
        } else {
            mIllegalPanel.setVisibility(View.GONE);
            if (mEntity.isDescriptionIllegal == 1) {
                mPhotoDescription.setText("");
            }
        }
        //赞与评论
        if (mEntity.hasAmazing == 1) {
            mAmazingCount.setText("取消 " + mEntity.praiseNum);
        } else {
            mAmazingCount.setText("赞 " + mEntity.praiseNum);
        }
        mCommentCount.setText("评论 " + mEntity.commentNum);
        //打赏
        if (mEntity.giftNum == 0 || mEntity.uploaderId == BaseData.getInstance(this).uid) {
            mGiftLayout.setVisibility(View.GONE);
        } else {
            mGiftLayout.setVisibility(View.VISIBLE);
            mHeaderGiftCount.setText("收到打赏  (" + mEntity.giftNum + "个)");
            if (mAmISendGift) {
                mAmISend.setVisibility(View.VISIBLE);
            } else {
                mAmISend.setVisibility(View.GONE);
            }
        }
        //操作栏
        if (mEntity.uploaderId == BaseData.getInstance(this).uid) {//自己是上传者
            // Only the uploader sees the gift count in the bottom bar; others see the bare gift
            // label.
            mGiftCount.setText("打赏 " + mEntity.giftNum);
        } else {
            mGiftCount.setText("打赏");
        }
        // Rebuilt on every deployData: a 200ms scale from 1x to 1.5x around the icon's centre. The
        // like and unlike results start it.
        mAmazingAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAmazingAnimation.setDuration(200);
        mAmazingAnimation.setFillBefore(true);
        mAmazingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                if (mAmazingrunnables != null) {
                    for (Runnable runnable : mAmazingrunnables) {
                        runnable.run();
                    }
                    mAmazingrunnables.clear();
                }
                if (hasAmazing()) {
                    mAmazingIcon.setImageResource(R.drawable.zandown);
                } else {
                    mAmazingIcon.setImageResource(R.drawable.dianzan);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        CheckZanCommentLayout();
    }

    /**
     * Three cases. With likes and comments, everything is shown with the divider. With neither,
     * the whole block is hidden. With only one kind, the block is shown without the divider and
     * the like strip follows its own count. For example, 2 likes and 0 comments shows the block
     * and the strip but no divider.
     */
    private void CheckZanCommentLayout() {
        if (mAmazingAdapter.getCount() > 0 && mCommentAdapter.getCount() > 0) {
            zancommentLayout.setVisibility(View.VISIBLE);
            mAmazingLayout.setVisibility(View.VISIBLE);
            mCommentDivideLine.setVisibility(View.VISIBLE);
        } else if (mAmazingAdapter.getCount() == 0 && mCommentAdapter.getCount() == 0) {
            zancommentLayout.setVisibility(View.GONE);
        } else {
            zancommentLayout.setVisibility(View.VISIBLE);
            mCommentDivideLine.setVisibility(View.GONE);
            if (mAmazingAdapter.getCount() > 0)
                mAmazingLayout.setVisibility(View.VISIBLE);
            else
                mAmazingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after local like changes. It re-reads mAmazingList and rechecks the block layout before
     * the null check, so the lists refresh even without an entity.
     */
    public void refreshAmazingUI() {
        mAmazingAdapter.notifyDataSetChanged();
        //更新赞、评论后刷新布局
        CheckZanCommentLayout();
        if (mEntity == null) {
            return;
        }
        if (mEntity.hasAmazing != 0) {
            mAmazingCount.setText("取消 " + mEntity.praiseNum);
        } else {
            mAmazingCount.setText("赞 " + mEntity.praiseNum);
        }
    }

    /**
     * Created lazily and reused for every later long-press; mGrowthTextPopTwo works the same way.
     */
    private TextPopupWindow mGrowthTextPopOne;//复制
    private TextPopupWindow mGrowthTextPopTwo;//复制、删除

    public void showTextPopOne(View view, Object selectObj) {
        if (mGrowthTextPopOne == null) {
            // The copy action accepts either a raw String or a comment, whose content is copied.
            // Any other selection type is ignored silently.
            mGrowthTextPopOne = new TextPopupWindow(this, new String[]{"复制"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int which, Object selectObj) {
                    switch (which) {
                        case 0://复制
                            if (selectObj != null) {
                                if (selectObj instanceof String) {
                                    String url = (String) selectObj;
                                    ClipboardUtil.clip(Album_activity_photoDetail.this, url);
                                    showMessage("已复制文本至剪贴板");
                                } else if (selectObj instanceof Album_entity_photoDetailComment) {
                                    Album_entity_photoDetailComment parentComment = (Album_entity_photoDetailComment) selectObj;
                                    String url = parentComment.content;
                                    ClipboardUtil.clip(Album_activity_photoDetail.this, url);
                                    showMessage("已复制文本至剪贴板");
                                }
                            }
                            break;
                    }
                }
            });
            // Every dismissal, whether or not an item was tapped, clears the highlighted comment
            // through textPoplis.
            mGrowthTextPopOne.setOnDismissListener(textPoplis);
        }
        mGrowthTextPopOne.show(view, selectObj);
    }

    public void showTextPopTwo(View view, Object selectObj) {
        if (mGrowthTextPopTwo == null) {
            mGrowthTextPopTwo = new TextPopupWindow(this, new String[]{"复制", "删除"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int which, Object selectObj) {
                    if (selectObj == null) {
                        return;
                    }
                    switch (which) {
                        case 0://复制
                            String url = "";
                            if (selectObj instanceof Album_entity_photoDetailComment) {
                                Album_entity_photoDetailComment subComment = (Album_entity_photoDetailComment) selectObj;
                                url = subComment.content;
                                ClipboardUtil.clip(Album_activity_photoDetail.this, url);
                                showMessage("已复制文本至剪贴板");
                            }
                            break;
                        case 1://删除
                            // The delete here checks the network but shows no loader; the
                            // listener's dismissLoad is then harmless.
                            if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                                if (selectObj instanceof Album_entity_photoDetailComment) {
                                    requestDeleteComment((Album_entity_photoDetailComment) selectObj);
                                }
                            } else {
                                showMessage("网络异常");
                            }
                            break;
                    }
                }
            });
            mGrowthTextPopTwo.setOnDismissListener(textPoplis);
        }
        mGrowthTextPopTwo.show(view, selectObj);
    }

    /**
     * Shared by both text popups. It passes 0 as the selected comment id on every dismiss.
     */
    PopupWindow.OnDismissListener textPoplis = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mCommentAdapter.setSelectCommentId(0);
        }
    };

    /**
     * The reply goes to photo_Detail_listener, where subcommand 9 routes it to
     * initDataFromNetworkResponse. JSON building errors are only printed, so no request goes out
     * and the refresh view keeps spinning.
     */
    public void requestGetPhotoDetail() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", mIntentData.photoId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 9
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses mEntity.id rather than the intent's id. The delete button is only visible after
     * deployData found an entity, so mEntity is set whenever the button can be pressed.
     */
    private void requestDeletePicture() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("ids", mEntity.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 7
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mEntity for album_id. If it is null, the NullPointerException is caught here and no
     * request is sent.
     */
    public void requestSendAmazing() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", mIntentData.photoId);
            object.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 14
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same payload as requestSendAmazing, sent with subcommand 15 so the listener routes the
     * reply to onAmazingDeleteResult.
     */
    public void requestCacelAmazing() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", mIntentData.photoId);
            object.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 15
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSendComment(String edit, Album_entity_photoDetailComment replyComment) {
        try {
            JSONObject object = new JSONObject();
            object.put("comment_uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", mIntentData.photoId);
            object.put("comment_context", edit);
            // Replies stay one level deep under a top-level comment. Replying to comment 42 with
            // parentId 0 sends par_comment_id 42. Replying to comment 57 whose parentId is 42 also
            // sends 42. Top-level comments send 0 for both the target user and the parent.
            if (replyComment != null) {
                object.put("comment_uid_to", replyComment.uid);
                object.put("par_comment_id", replyComment.parentId == 0 ? replyComment.id : replyComment.parentId);
            } else {
                object.put("comment_uid_to", 0);
                object.put("par_comment_id", 0);
            }
            HostImpl.getHostInterface(this).startTcp(this, 23, 12
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is routed by subcommand 13 to onCommentDelResult, which refetches the whole detail
     * on success.
     */
    private void requestDeleteComment(Album_entity_photoDetailComment entity) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", mIntentData.photoId);
            object.put("comment_id", entity.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 13
                    , object.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getIntentData() {
        // instanceof is false for a missing extra too, so a null or wrong-type extra throws an
        // Error rather than an Exception and ends the activity at once.
        if (!(getIntent().getSerializableExtra("IntentData") instanceof IntentData_album_photoDetailActivity)) {
            throw new Error("未传入指定数据");
        }
        mIntentData = (IntentData_album_photoDetailActivity) getIntent().getSerializableExtra("IntentData");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("照片详情");
    }

    @Override
    public void onClickRight() {
        // The browse screen gets album type 1 plus the class identity, id and name passed in by
        // this activity's caller.
        IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
        intentData.albumType = 1;
        intentData.identity = mIntentData.identity;
        intentData.classId = mIntentData.classId;
        intentData.className = mIntentData.className;

        Utility.PAGE = false;
        Intent intent = new Intent(this, Album_activity_albumBrowse.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Keeps the database in step with the last server state. After a successful delete mEntity
        // is null, so the removed photo is not written back.
        if (mEntity != null && !mEntity.isLocal)
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        super.finish();
        // The reversed transition is used only when this screen was opened from the detail list.
        if (mIntentData.fromDetailList)
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
    }

    /**
     * The type is ignored. Only mEntity is reloaded from the database; the like and comment lists
     * keep their last server contents.
     */
    @Override
    public void onLocalDataChanged(int type) {
        initData();
        deployData();
    }

    //自己是否打赏过
    private boolean mAmISendGift = false;
    //标记是否正在动画
    private boolean bAnimation;
    private ScaleAnimation mAmazingAnimation;
    /**
     * Runnables queued here run once, and the list is emptied, when the like animation ends.
     */
    private List<Runnable> mAmazingrunnables;

    /**
     * Re-enables the like button that AmazingOperListener disabled. The listener calls it on every
     * result, including null and failed ones.
     */
    private void refreshOper() {
        mAmazingOperLayout.setEnabled(true);
    }

    public void goGrowthLike(List<AmazingData> list) {
        Intent intent = new Intent(this, GrowthLikeListActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra only takes that type.
        intent.putParcelableArrayListExtra("amaze", new ArrayList<>(list));
        startActivity(intent);
    }

    //是否已关闭描述违规提示
    private boolean mHasDeleteIllegalInfo = false;

    //点赞
    private class AmazingOperListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (hasAmazing()) {
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                    requestCacelAmazing();
                } else {
                    showMessage("网络异常");
                    return;
                }
            } else {
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                    requestSendAmazing();
                } else {
                    showMessage("网络异常");
                    return;
                }
            }
            //防止重复点击，收到请求结果后恢复
            view.setEnabled(false);
        }
    }

    //跳转评论窗口
    private class CommentOperListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A null reply comment makes the send panel post a top-level comment.
            mCommentSendPanel.show(view, null);
        }
    }

    //跳转我的礼物或商城
    private class GiftOperListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                ActivityWebIntentData myGiftData = new ActivityWebIntentData();
                myGiftData.url = "file:///android_asset/customer/mygift.html?"
                        + "uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid
                        + "&from_type=5"
                        + "&original_id=" + mEntity.id
                        + "&type=0";
                myGiftData.title = "我的礼物";
                RightOper shoppingCart = new RightOper();
                shoppingCart.rightTitle = "商城";
                shoppingCart.nextTitle = "商城";
                shoppingCart.rightUrl = "/mall/productlist.html?uid="
                        + BaseData.getInstance(Album_activity_photoDetail.this).uid
                        + "&defaultsel=" + 0
                        + "&type=0";
                shoppingCart.rightOperType = 1;
                myGiftData.rights.add(shoppingCart);
                WebViewActivity.webActivity(Album_activity_photoDetail.this, myGiftData);
            } else {
                ActivityWebIntentData intentData = new ActivityWebIntentData();
                intentData.url = "file:///android_asset/mall/productlist.html?uid="
                        + BaseData.getInstance(Album_activity_photoDetail.this).uid
                        + "&from_type=5"
                        + "&original_id=" + mEntity.id
                        + "&receive_uids=" + mEntity.uploaderId
                        + "&receive_names=" + Uri.encode(mEntity.uploaderName)
                        + "&type=0";
                intentData.title = "商城";
                RightOper myOrder = new RightOper();
                myOrder.rightTitle = "我的订单";
                myOrder.nextTitle = "我的订单";
                myOrder.rightUrl = "/mall/orderlist.html?uid="
                        + BaseData.getInstance(Album_activity_photoDetail.this).uid
                        + "&type=0";
                myOrder.rightOperType = 1;
                intentData.rights.add(myOrder);
                WebViewActivity.webActivity(Album_activity_photoDetail.this, intentData);
            }
        }
    }

    /**
     * 删除
     */
    private class DeleteOperListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid)
                CommonDialog.Build(Album_activity_photoDetail.this).setTitle("确认删除照片？").setMessage("照片已收打赏，已保存至\"我的礼物\"")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                                    requestDeletePicture();
                                } else {
                                    showMessage("网络异常");
                                }
                            }
                        })
                        .showconfirm();
            else {
                CommonDialog.Build(Album_activity_photoDetail.this).setTitle("提示")
                        .setMessage("确认删除此照片？")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                                    requestDeletePicture();
                                } else {
                                    showMessage("网络异常");
                                }
                            }
                        }).showconfirm();
            }

        }
    }

    /**
     * Only hides the illegal-description panel for this activity's lifetime; the server state is
     * not changed.
     */
    private class DeleteIllegalPanelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mHasDeleteIllegalInfo = true;
            mIllegalPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other result handlers, the content here is a JSON object with a result code. On
     * code 1, mEntity is nulled before finish so finish skips the database write. Every other code
     * only shows a message.
     */
    private void onDetelePhotoResult(TcpResult result) {
        try {
            JSONObject object = new JSONObject(result.getContent());
            int code = object.getInt("result");
            switch (code) {
                case 0://0 失败
                    showMessage("删除失败");
                    break;
                case 1://1成功
                    showMessage("删除成功");
                    mEntity = null;
                    finish();
                    break;
                case 2://fail,相册不存在
                    showMessage("删除失败,相册不存在");
                    break;
                case 3://fail, 无删除权限
                    showMessage("删除失败，无操作权限");
                    break;
                default:
                    showMessage("删除失败");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content is parsed as a bare integer; non-numeric content throws, and the exception is
     * only printed. On code 1, any existing own entries are removed before the user is added at
     * the front, so repeated likes never duplicate the avatar. Codes other than 0 and 1 do
     * nothing.
     */
    private void onAmazingAddResult(TcpResult result) {
        try {
            int code = Integer.valueOf(result.getContent());
            switch (code) {
                case 0://0 失败
                    showMessage("点赞失败");
                    break;
                case 1://1成功
                    mEntity.hasAmazing = 1;
                    removeSelfAmazing();
                    //更新ui
                    AmazingData data = new AmazingData();
                    data.uid = BaseData.getInstance(this).uid;
                    data.nick_name = BaseData.getInstance(this).nick_name;
                    data.real_name = BaseData.getInstance(this).realName;
                    data.img = BaseData.getInstance(this).img;
                    data.img_thumbnail = BaseData.getInstance(this).img_thumbnail;
                    mAmazingList.add(0, data);
                    mEntity.praiseNum++;
                    refreshAmazingUI();
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onAmazingAddResult: on code 1 every own entry is removed and the count drops by one.
     * The animation's end then switches the icon back to the not-liked image.
     */
    private void onAmazingDeleteResult(TcpResult result) {
        try {
            int code = Integer.valueOf(result.getContent());
            switch (code) {
                case 0://0 失败
                    showMessage("取消点赞失败");
                    break;
                case 1://1成功
                    mEntity.hasAmazing = 0;
                    removeSelfAmazing();
                    mEntity.praiseNum--;
                    refreshAmazingUI();
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success refetches the whole detail instead of inserting the comment locally, so the comment
     * list and counts come straight from the server. The loader shown when sending is dismissed by
     * this first reply, not by the refetch.
     */
    private void onCommentAddResult(TcpResult result) {
        try {
            int code = Integer.valueOf(result.getContent());
            switch (code) {
                case 0://0 失败
                    showMessage("评论失败");
                    break;
                case 1://1成功
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as onCommentAddResult: code 1 refetches the detail, code 0 shows a failure
     * message, and any other code is ignored.
     */
    private void onCommentDelResult(TcpResult result) {
        try {
            int code = Integer.valueOf(result.getContent());
            switch (code) {
                case 0://0 失败
                    showMessage("删除评论失败");
                    break;
                case 1://1成功
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    onTcpListener photo_Detail_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // These three resets run before the null and failure checks, so the like button,
            // loader and refresh header are never left stuck after any reply.
            refreshOper();
            dismissLoad();
            xRefreshView.stopRefresh();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            // The subcommand of the reply matches the one each request method sent, which is how
            // one listener serves all six requests.
            switch (result.getSubcommond()) {
                case 7://删除照片
                    onDetelePhotoResult(result);
                    break;
                case 14://点赞
                    onAmazingAddResult(result);
                    break;
                case 15://取消点赞
                    onAmazingDeleteResult(result);
                    break;
                case 12://评论
                    onCommentAddResult(result);
                    break;
                case 13://删除评论
                    onCommentDelResult(result);
                    break;
                case 9:
                    initDataFromNetworkResponse(result.getContent());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates the existing mEntity in place, or a new entity when there is none. A missing or 0
     * photo id stops early. If mEntity existed, its id is now 0; otherwise mEntity stays null.
     * Either way deployData shows the not-exist layout.
     */
    private void initDataFromNetworkResponse(String response) {
        Album_entity_PhotoInfo entity = mEntity;
        if (entity == null) {
            entity = new Album_entity_PhotoInfo();
        }
        try {
            JSONObject object = new JSONObject(response);
            entity.id = object.optInt("album_photo_id");
            if (entity.id == 0) {
                deployData();
                return;
            }
            entity.albumId = object.optInt("album_id");
            entity.uploaderId = object.optLong("create_uid");
            // The server time is parsed and reformatted, so the stored string always has the one
            // format deployData parses back.
            String uploadTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(object.optString("create_time")));
            entity.uploadTime = uploadTime;
            entity.url = object.optString("photo_url");
            entity.photoDescription = object.optString("album_photo_remark");
            entity.uploaderAvatar = object.optString("img_thumbnail");
            entity.uploaderName = object.optString("name");
            entity.commentNum = object.optInt("comment_count");
            entity.praiseNum = object.optInt("amazing_count");
            entity.giftNum = object.optInt("gift_count");
            // Both status fields map 0 to illegal. optInt returns 0 when a field is absent, so a
            // missing status also reads as illegal.
            entity.isDescriptionIllegal = object.optInt("remark_status") == 0 ? 1 : 0;
            entity.isIllegal = object.optInt("photo_status") == 0 ? 1 : 0;
            entity.hasAmazing = object.optInt("is_amazed");
            // audit_remark overwrites the stored text only when present and not null; otherwise
            // the previous value is kept.
            if (!object.isNull("audit_remark"))//图片描述违法内容
                entity.descriptionIllegalContent = object.optString("audit_remark");
            mAmISendGift = object.optInt("gift_status") == 1;
            // mEntity is assigned before the lists are parsed, so a list parse error still leaves
            // the new fields in place for the deployData call that follows.
            mEntity = entity;
            initAmazingList(object.optJSONArray("AlbumAmazingList"));
            initCommentList(object.optJSONArray("AlbumCommentsList"));
            // Saved here as well as in finish, so onLocalDataChanged and later visits read the
            // latest server values.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deployData();
    }

    /**
     * Cleared first, so a null or missing array yields an empty like strip. A non-object element
     * throws out to the caller's catch and leaves the list partly filled.
     */
    private void initAmazingList(JSONArray amazingArray) throws JSONException {
        mAmazingList.clear();
        if (amazingArray == null)
            return;
        int size = amazingArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = amazingArray.getJSONObject(i);
            AmazingData entity = new AmazingData();
            entity.uid = object.optLong("amazing_uid");
            entity.img_thumbnail = object.optString("img_thumbnail");
            entity.img = object.optString("img");
            entity.nick_name = object.optString("nick_name");
            entity.real_name = object.optString("real_name");
            mAmazingList.add(entity);
        }
    }

    /**
     * Built the same way as the like list. A status of 2 marks a comment as illegal; every other
     * value counts as legal.
     */
    private void initCommentList(JSONArray commentArray) throws JSONException {
        mCommentList.clear();
        if (commentArray == null)
            return;
        int size = commentArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = commentArray.getJSONObject(i);
            Album_entity_photoDetailComment entity = new Album_entity_photoDetailComment();
            entity.id = object.optInt("commnet_id");
            entity.uid = object.optLong("commnet_uid");
            entity.imgThumbnail = object.optString("img_thumbnail");
            entity.img = object.optString("img");
            entity.name = object.optString("name");
            entity.replyUid = object.optLong("commnet_uid_to");
            entity.replyName = object.optString("name2");
            entity.parentId = object.optInt("par_commnet_id");
            String sendTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(object.optString("comment_time")));
            entity.sendTime = sendTime;
            entity.content = object.optString("comment_context");
            entity.isIllegal = object.optInt("status") == 2 ? 1 : 0;
            mCommentList.add(entity);
        }
    }

    /**
     * Results are applied only when the URL still matches mEntity.url, so a late download for an
     * earlier URL cannot overwrite the current picture.
     */
    final class ImageListener implements FileCacheForImage.ImageCacheListener {
        @Override
        public void onStarted(View view, String url) {

        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String path) {
            if (mEntity != null && url.equals(mEntity.url)) {
                mPhoto.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed(View view, String url) {
            if (mEntity != null && url.equals(mEntity.url)) {
                // On failure the picture falls back to wrap-content height and the default image.
                // Clearing the tag makes the next deployData try the download again.
                mPhoto.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mPhoto.setTag(null);
                mPhoto.setImageResource(R.drawable.defaultimg);
            }
        }
    }

    /**
     * Removes every entry for the current user. The i-- re-checks the element that shifted into
     * index i, so for [me, me, other] both own entries go and only other remains.
     */
    private void removeSelfAmazing() {
        for (int i = 0; i < mAmazingList.size(); i++) {
            AmazingData data = mAmazingList.get(i);
            if (data.uid == BaseData.getInstance(this).uid) {
                mAmazingList.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns false while no entity is loaded, so the icon shows not-liked and a tap sends a like
     * request.
     */
    private boolean hasAmazing() {
        if (mEntity == null)
            return false;
        return mEntity.hasAmazing == 1;
    }

    /**
     * Looks up the photo's album in AlbumDBDataCenter.albumList, and returns false if it is not
     * there or no entity is loaded. For album type 0 only the album creator may delete. For other
     * albums, a classId of 0 denies. A class identity below 3 allows. Otherwise the album's upload
     * authority must be 1 and the viewer must be the uploader.
     */
    public boolean canDelete() {
        if (mEntity != null) {
            int albumId = mEntity.albumId;
            PhotoAlbumEntity album = null;
            List<PhotoAlbumEntity> list = AlbumDBDataCenter.albumList;
            for (PhotoAlbumEntity info : list) {
                if (info.id == albumId) {
                    album = info;
                    break;
                }
            }
            if (album == null)
                return false;
            if (album.albumType == 0) {
                //个人相册仅创建者可删除
                return album.creatorId == BaseData.getInstance(this).uid;
            } else {
                if (album.classId == 0) {
                    return false;
                }
                int identity = DBCacheImpl.getUser_identity(album.classId, BaseData.getInstance(this).uid);
                if (identity < 3) {
                    return true;
                } else {
                    //开放上传权限且本人上传，可以删除
                    return album.uploadAuthority == 1
                            && mEntity.uploaderId == BaseData.getInstance(this).uid;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Reused buffer for both getLocationOnScreen calls in checkPosForMenu. listTop is copied out
     * before the anchor overwrites it.
     */
    final int[] mLocation = new int[2];

    /**
     * 检查弹窗锚点在列表中是否太靠上，必要时滚动listview
     */
    public boolean checkPosForMenu(View anchor, int length) {
        detailListview.getLocationOnScreen(mLocation);
        int listTop = mLocation[1];
        anchor.getLocationOnScreen(mLocation);
        // The anchor's vertical distance from the list top. If it is less than the popup height,
        // the popup would not fit above the anchor.
        int anchorY = mLocation[1] - listTop;
        int popHeight = TextPopupWindow.getWindowHeight(this);
        if (anchorY < popHeight) {
            // List position 1 + length is adapter position length, after the header. Subtracting
            // the first visible position turns it into a child index, and the result is null when
            // that row is off screen.
            View view = detailListview.
                    getChildAt(1 + length - detailListview.getFirstVisiblePosition());
            if (view != null) {
                // Moves that row down by the shortfall. For example, with anchorY 50 and popHeight
                // 120 its top moves 70px lower. The method returns true only when it actually
                // scrolled.
                detailListview.setSelectionFromTop(detailListview.getPositionForView(view),
                        view.getTop() + popHeight - anchorY);
                return true;
            }
        }
        return false;
    }
}
