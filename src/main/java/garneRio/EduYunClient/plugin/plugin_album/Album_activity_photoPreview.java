/*
 * Runs a full-screen, swipeable viewer over a list of photo records passed in the launching
 * Intent, together with each photo's upload time, position, description, like state and comment
 * and gift counts. It offers liking, commenting, gifts, a detail screen and a menu of edit, cover,
 * report, delete and reprint actions. Each server call goes through HostImpl's startTcp with main
 * command 23 and its own subcommand, and every reply comes back through photo_listener,
 * operationFun and operationFunForClass. The handlers update the mPhotoLists entry at the pager's
 * current item, so that index ties requests, replies and the UI together. mEntity holds the newest
 * record for the current page: onResume loads it from the local database and a subcommand 9 reply
 * replaces it. The nested adapter builds one ImageDetailFragment per photo url, and each fragment
 * shows a loading GIF, then a thumbnail, then the full image.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.ui.GrowthNew.PopWindow.GrowthDetailForPicturesCommentPanel;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.CommonBottonPhotoPreviewDialog;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class Album_activity_photoPreview extends BaseActivity {

    /**
     * Intent extra keys. getIntentData reads the first three. DESCRIBE_EXTRA carries the current
     * description to the description editor opened from the EDIT menu item.
     */
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";
    public static final String DESCRIBE_EXTRA = "describe_extra";

    /**
     * The pager's current item is the index into mPhotoLists that nearly every handler uses to
     * find the photo it acts on.
     */
    private PhotoViewPager mPager;
    /**
     * Starting page taken from EXTRA_IMAGE_INDEX, 0 when the extra is absent. It is applied only
     * once, in loadPhotos.
     */
    private int pagerPosition;
    private TextView mIndatorView;
    /**
     * Photo records deserialized from EXTRA_IMAGE_URL_LIST. Deletion and missing-photo replies
     * remove entries, and detail replies replace entries in place, so its size and order change
     * while the screen is open.
     */
    private ArrayList<Album_entity_PhotoInfo> mPhotoLists;
    /**
     * When false, initData changes nothing and refreshData and onPageSelected skip the
     * illegal-overlay and description-visibility rules.
     */
    private boolean mIsPositionVisible = false;
    private TextView mDespText;

    private LinearLayout myTitleLayout;
    private LinearLayout myDetail;
    private ImageView mBackImage;
    private TextView mTitleText;
    private TextView mCommentCountText;
    private ImageView mMore;
    private LinearLayout myDianZanLayout;
    private ImageView mDianZanImg;
    private LinearLayout myCommentLayout;
    private LinearLayout myGiftLayout;
    private TextView mZanCount;
    private TextView mDianZanText;
    /**
     * Newest record for the current page. refrsh sets it from the local database, onPageSelected
     * sets it from the list, and initDtaDetail sets it from a server reply. refreshData paints
     * only from this field.
     */
    Album_entity_PhotoInfo mEntity;
    private LinearLayout mBottomLayout;
    /**
     * Alternates between 0 and 1. Each like click and each refreshData call flips it. initData
     * chooses the like label from the photo's hasAmazing alone: a liked photo shows 取消, otherwise
     * 赞.
     */
    private int flag = 0;

    /**
     * Overlay shown over a photo whose isIllegal flag is 1. Only viewers who fail the edit checks
     * also get a black background on it.
     */
    private RelativeLayout photo_isIllegal_view;

    /**
     * Bottom menu for the title bar's right button. clickRigtht builds it again on every open, so
     * its items always match the current photo and permissions.
     */
    private CommonBottonPhotoPreviewDialog operateDialog;
    private TextView mGiftCountText;
    /**
     * Comment panel created anew on each comment click. The send handler reads the typed text from
     * this field, so the field must still point at the panel that raised the click.
     */
    private GrowthDetailForPicturesCommentPanel operComment;
    private ImagePagerAdapter mAdapter;
    /**
     * Browse context from the "IntentData" extra. The permission checks use it, and it is copied
     * into the detail, cover and reprint requests, so most actions expect it to be non-null.
     */
    private IntentData_album_photoBrowseActivity intentData;

    /**
     * getIntentData must run before loadPhotos, because the adapter reads mPhotoLists and the
     * pager reads pagerPosition. initView must run before initData, which writes into the views it
     * looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_photo_preview);
        loadPhotos();
        initView();
        initData();
    }

    /**
     * Paints the current page's description, overlay, counts, title and like state from
     * mPhotoLists. It also runs again after a deletion or a missing-photo reply. It assumes the
     * list is non-empty whenever mIsPositionVisible is true.
     */
    private void initData() {
        if (mIsPositionVisible) {
            mDespText.setVisibility(View.VISIBLE);
            mIndatorView.setVisibility(View.GONE);
            // All three AlbumUtils checks must pass to take the first branch. In that branch the
            // illegal overlay has no black background and the More button's visibility stays as it
            // was.
            if (AlbumUtils.canEditPicture(this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId) && AlbumUtils.getCanReproduce(this, intentData) && AlbumUtils.getCanUploadPicture(this, intentData)) {
                if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                }
                if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription)) {
                    mDespText.setVisibility(View.GONE);
                } else {
                    mDespText.setVisibility(View.VISIBLE);
                }
            } else {
                // For viewers who fail the checks, a description flagged by isDescriptionIllegal
                // is hidden outright. A flagged photo also hides the More button, so no menu is
                // offered for it.
                if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                    mDespText.setVisibility(View.GONE);
                } else {
                    if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription)) {
                        mDespText.setVisibility(View.GONE);
                    } else {
                        mDespText.setVisibility(View.VISIBLE);
                    }
                }
                if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundResource(R.color.image_black);
                    mMore.setVisibility(View.GONE);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                    mMore.setVisibility(View.VISIBLE);
                }
            }
            // A flagged description shows descriptionIllegalContent in place of photoDescription.
            // Either text falls back to an empty string when StringFormatUtil reports it empty.
            if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                mDespText.setText(StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).descriptionIllegalContent) ? "" : mPhotoLists.get(mPager.getCurrentItem()).descriptionIllegalContent);
            } else {
                mDespText.setText(StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription) ? "" : mPhotoLists.get(mPager.getCurrentItem()).photoDescription);
            }
            mCommentCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).commentNum + " ");
            mGiftCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).giftNum + " ");

            // The title has two lines: the relative upload time, then a 1-based position. For
            // example, current item 2 of a 5-photo list gives "3/5".
            mTitleText.setText(DateFormatUtils.getRelativeTime(this, StringFormatUtil.getDate(mPhotoLists.get(mPager.getCurrentItem()).uploadTime).getTime()) + "\n" + (mPager.getCurrentItem() + 1) + "/" + mPhotoLists.size());
            // The like label and icon follow hasAmazing, and praiseNum is shown in both cases. A
            // value other than 0 or 1 leaves the label, icon and count unchanged.
            if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {
                mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));
                mDianZanText.setText("取消");
                mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
            } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                mDianZanText.setText("赞");
                mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
                mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
            }
        }
    }

    /**
     * Reads every launch parameter in one place. The list and the browse context come from
     * Serializable extras with unchecked casts, so the launcher must put those exact types.
     */
    public void getIntentData() {
        mPhotoLists = (ArrayList<Album_entity_PhotoInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URL_LIST);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mIsPositionVisible = getIntent().getBooleanExtra(EXTRA_POSITION_VISIBLE, false);
        intentData = (IntentData_album_photoBrowseActivity) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        myDetail = findViewById(R.id.id_photo_detail);
        mZanCount = findViewById(R.id.id_photo_zan_count);
        mCommentCountText = findViewById(R.id.id_photo_comment_count);
        mGiftCountText = findViewById(R.id.id_photo_gift_count);
        myDianZanLayout = findViewById(R.id.id_my_photo_dianzan_layout);
        myCommentLayout = findViewById(R.id.id_my_photo_pinglun_layout);
        myGiftLayout = findViewById(R.id.id_my_photo_gift_layout);

        // The like click casts this tag to boolean, so it must hold a Boolean before the first
        // click. It then alternates on each click.
        myDianZanLayout.setTag(false);

        mDianZanText = findViewById(R.id.id_text_dianzan);
        mIndatorView = findViewById(R.id.id_text_pager_count);
        mDespText = findViewById(R.id.id_desp_text);
        mDianZanImg = findViewById(R.id.id_img_dianzan);
        mBackImage = findViewById(R.id.preview_title_left);
        mTitleText = findViewById(R.id.preview_title_middle);
        mMore = findViewById(R.id.preview_title_right);
        // Each view wired to mUnDoubleClickListener here has a matching view-id case in the switch
        // built by getUnDoubleClickListener.
        mMore.setOnClickListener(mUnDoubleClickListener);
        mBackImage.setOnClickListener(mUnDoubleClickListener);
        myTitleLayout = findViewById(R.id.preview_for_picture_title);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        photo_isIllegal_view = findViewById(R.id.phpoto_isIllegal_view);

        myDetail.setOnClickListener(mUnDoubleClickListener);
        myDianZanLayout.setOnClickListener(mUnDoubleClickListener);
        myCommentLayout.setOnClickListener(mUnDoubleClickListener);
        myGiftLayout.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Builds the adapter, attaches it to the pager and jumps to the starting page. It also
     * installs the listener that refreshes the chrome and asks the server for details whenever the
     * user swipes to another page.
     */
    private void loadPhotos() {
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (PhotoViewPager) findViewById(R.id.id_pager);
        mPager.setAdapter(mAdapter);
        // The page change listener is added after this call, so the initial jump does not reach
        // onPageSelected. The first page is painted by initData and onResume instead.
        mPager.setCurrentItem(pagerPosition);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTitleText.setText(DateFormatUtils.getRelativeTime(Album_activity_photoPreview.this, StringFormatUtil.getDate(mPhotoLists.get(mPager.getCurrentItem()).uploadTime).getTime()) + "\n" + (mPager.getCurrentItem() + 1) + "/" + mPhotoLists.size());
                if (mIsPositionVisible) {
                    if (AlbumUtils.canEditPicture(Album_activity_photoPreview.this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId) && AlbumUtils.getCanReproduce(Album_activity_photoPreview.this, intentData) && AlbumUtils.getCanUploadPicture(Album_activity_photoPreview.this, intentData)) {
                        if (mPhotoLists.get(position).isIllegal == 1) {
                            photo_isIllegal_view.setVisibility(View.VISIBLE);
                        } else {
                            photo_isIllegal_view.setVisibility(View.GONE);
                        }
                        if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription)) {
                            mDespText.setVisibility(View.GONE);
                        } else {
                            mDespText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                            mDespText.setVisibility(View.GONE);
                        } else {
                            if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription)) {
                                mDespText.setVisibility(View.GONE);
                            } else {
                                mDespText.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mPhotoLists.get(position).isIllegal == 1) {
                            photo_isIllegal_view.setVisibility(View.VISIBLE);
                            photo_isIllegal_view.setBackgroundResource(R.color.image_black);
                            mMore.setVisibility(View.GONE);
                        } else {
                            photo_isIllegal_view.setVisibility(View.GONE);
                            mMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // mEntity must be set before refreshData, which reads only mEntity. The detail
                // request follows so that its reply can replace mEntity with server data.
                mEntity = mPhotoLists.get(position);
                refreshData();
                requestGetPhotoEntities();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends subcommand 7 with the single photo id under "ids". The reply is handled in case 7 of
     * operationFunForClass.
     */
    private void deletePhoto(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("ids", id);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 7, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.id_photo_detail:
                        if (mPhotoLists.size() > 0) {
                            // The detail screen gets the current photo id and the browse context
                            // fields. fromDetailList is set to true.
                            IntentData_album_photoDetailActivity intentData = new IntentData_album_photoDetailActivity();
                            intentData.photoId = mPhotoLists.get(mPager.getCurrentItem()).id;
                            intentData.fromDetailList = true;
                            intentData.albumType = Album_activity_photoPreview.this.intentData.albumType;
                            intentData.classId = Album_activity_photoPreview.this.intentData.classId;
                            intentData.identity = Album_activity_photoPreview.this.intentData.identity;
                            Intent intent = new Intent(Album_activity_photoPreview.this, Album_activity_photoDetail.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
                        }
                        break;

                    case R.id.preview_title_left:
                        finish();
                        break;

                    case R.id.preview_title_right:
                        if (mPhotoLists.size() > 0) {
                            clickRigtht();
                        }
                        break;
                    case R.id.id_my_photo_dianzan_layout:
                        if (mPhotoLists.size() > 0) {
                            // Flips flag between 0 and 1. For example, 0 becomes (0+1)%2 = 1 and 1
                            // becomes (1+1)%2 = 0.
                            flag = (flag + 1) % 2;
                            // Both tag branches send the same request, chosen by the photo's
                            // current hasAmazing: 1 sends cancel (subcommand 15) and 0 sends add
                            // (subcommand 14). The tag only alternates between true and false.
                            if (!(boolean) myDianZanLayout.getTag()) {
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);

                                } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);
                                }
                                myDianZanLayout.setTag(true);
                            } else {
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);
                                } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);
                                }
                                myDianZanLayout.setTag(false);
                            }
                        }
                        break;
                    // A send listener is built each time and passed to a new panel. Only the
                    // panel's send button id is acted on.
                    case R.id.id_my_photo_pinglun_layout://评论
                        if (mPhotoLists.size() > 0) {
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.popwindow_growth_detail_for_pictures_comment_send:
                                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                                String comment = operComment.getCommentContent();
                                                // An empty comment breaks out without sending, so
                                                // the panel stays open. With no network a message is
                                                // shown and the panel is also left open.
                                                if (TextUtils.isEmpty(comment))
                                                    break;
                                                commentPhoto(comment, mPhotoLists.get(mPager.getCurrentItem()).id);
                                                operComment.dismiss();
                                            } else {
                                                showMessage("网络异常");
                                            }
                                            break;
                                    }
                                }
                            };
                            operComment = new GrowthDetailForPicturesCommentPanel(Album_activity_photoPreview.this, listener);
                            operComment.show(mZanCount);
                        }
                        break;
                    case R.id.id_my_photo_gift_layout:
                        if (mPhotoLists.size() > 0) {
                            // When the uploader is the signed-in user, it opens the local gift
                            // page with a mall shortcut on the right. Otherwise it opens the mall
                            // page aimed at the uploader, with an order-list shortcut.
                            if (mPhotoLists.get(mPager.getCurrentItem()).uploaderId == BaseData.getInstance(Album_activity_photoPreview.this).uid) {
                                ActivityWebIntentData data = new ActivityWebIntentData();
                                data.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&from_type=5&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&type=0";
                                data.title = "我的礼物";
                                RightOper operation = new RightOper();
                                operation.rightTitle = "商城";
                                operation.nextTitle = "商城";
                                operation.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&defaultsel=1&type=0";
                                operation.rightOperType = 1;
                                data.rights.add(operation);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, data);
                            } else {
                                ActivityWebIntentData data = new ActivityWebIntentData();
                                // The uploader name is URL-encoded because it goes into a query
                                // string, while ids and uid are numeric and are appended as they
                                // are.
                                data.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&from_type=5&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&receive_uids=" + mPhotoLists.get(mPager.getCurrentItem()).uploaderId + "&receive_names=" + Uri.encode(mPhotoLists.get(mPager.getCurrentItem()).uploaderName) + "&type=0";
                                data.title = "商城";
                                RightOper operation = new RightOper();
                                operation.rightTitle = "我的订单";
                                operation.nextTitle = "我的订单";
                                operation.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&type=0";
                                operation.rightOperType = 1;
                                data.rights.add(operation);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, data);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Opens the bottom action menu for the current photo. Each item is added only when its
     * permission or state check passes, in the order edit, album cover, family cover, report,
     * delete, reprint.
     */
    private void clickRigtht() {
        if (operateDialog != null) {
            operateDialog = null;
        }
        if (operateDialog == null) {
            operateDialog = new CommonBottonPhotoPreviewDialog(this, null, true, intentData.albumType);
            if (AlbumUtils.getCanUploadPhoto(this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.EDIT);

            // The album-cover item needs a photo that is not flagged (isIllegal 0) and a passing
            // getEditPicture check.
            if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 0 && AlbumUtils.getEditPicture(this, intentData))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.ALBUMCOVER);
            // The family-cover item appears only in albums of albumType 2 whose targetUid is the
            // signed-in user.
            if (intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid)
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.FAMILYCOVER);

            if (AlbumUtils.getReportPicture(this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.REPORT);
            boolean canReproducePhoto = AlbumUtils.getCanReproducePhoto(this, intentData);
            if (AlbumUtils.getCanDeletePicture(this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.DELETE);
            // Reprinting is offered only with reprint permission and for photos that are not flagged illegal.
            if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 0 && canReproducePhoto)
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.REPRINT);

            // Item clicks read the photo at the pager's current item when clicked, not when the
            // menu opened. Network-bound actions check connectivity first and show a message
            // instead of sending.
            operateDialog.setOnClickListener(new CommonBottonPhotoPreviewDialog.OnClickLis() {
                @Override
                public void OnClick(CommonBottonPhotoPreviewDialog.OperateItemType type) {
                    switch (type) {
                        case REPRINT:
                            // Reprinting opens the album browser in reproduce mode. It passes the
                            // source album id and this photo's id as the one item to copy, with
                            // the signed-in user as target and albumType 0.
                            IntentData_album_albumBrowseActivity intentData1 = new IntentData_album_albumBrowseActivity();
                            intentData1.albumType = 0;
                            intentData1.resourseAlbumId = mPhotoLists.get(mPager.getCurrentItem()).albumId;
                            intentData1.targetUid = BaseData.getInstance(Album_activity_photoPreview.this).uid;
                            intentData1.isReproduce = true;
                            intentData1.reproduceIds.add(mPhotoLists.get(mPager.getCurrentItem()).id);
                            Utility.PAGE = true;
                            Intent intent1 = new Intent(Album_activity_photoPreview.this, Album_activity_albumBrowse.class);
                            intent1.putExtra("IntentData", intentData1);
                            startActivity(intent1);
                            break;
                        case REPORT:
                            Intent intent = new Intent(Album_activity_photoPreview.this, ReportActivity.class);
                            intent.putExtra("photoId", mPhotoLists.get(mPager.getCurrentItem()).id);
                            startActivity(intent);
                            break;
                        case EDIT:
                            Intent intent2 = new Intent(Album_activity_photoPreview.this, Album_activity_editPhotoDescription.class);
                            intent2.putExtra("photoId", mPhotoLists.get(mPager.getCurrentItem()).id);
                            intent2.putExtra(DESCRIBE_EXTRA, StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription) ? "" : mPhotoLists.get(mPager.getCurrentItem()).photoDescription);
                            startActivity(intent2);
                            break;
                        case ALBUMCOVER:
                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                setingCover(mPhotoLists.get(mPager.getCurrentItem()).id);
                            } else {
                                showMessage("网络异常");
                            }
                            break;
                        case FAMILYCOVER:
                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                setingFamilyEducationCover(mPhotoLists.get(mPager.getCurrentItem()).id);
                            } else {
                                showMessage("网络异常");
                            }
                            break;
                        case DELETE:
                            // Deletion waits for confirmation in a dialog. The cancel handler does
                            // nothing, so dismissing sends no request.
                            CommonDialog.Build(Album_activity_photoPreview.this).setTitle("确认删除此照片").setMessage("照片所收打赏，已保存至“我的礼物”").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                        deletePhoto(mPhotoLists.get(mPager.getCurrentItem()).id);
                                    } else {
                                        showMessage("网络异常");
                                    }
                                }
                            }).setCancel(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).showconfirm();
                            break;
                        case CANCEL:
                            operateDialog.cancel();
                            break;
                    }
                }
            });
            // init is called after every item and the listener are set, and only then is the menu
            // shown.
            operateDialog.init();
        }
        operateDialog.show(this);
    }

    //取消赞
    private void amazePhotoCancle(int id) {
        // Sends subcommand 15 for the given photo with the signed-in uid. Case 15 of
        // operationFunForClass applies the reply to the current page.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", id);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 15, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点赞
    private void amazePhotoAdd(int id) {
        // Sends subcommand 14 for the given photo with the signed-in uid. Case 14 of
        // operationFunForClass applies the reply to the current page.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", id);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 14, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //评论
    private void commentPhoto(String comment, int id) {
        // Sends subcommand 12 with the commenter uid, photo id and text. Case 12 bumps the visible
        // comment count when the reply reads 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment_uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", id);
            jsonObject.put("comment_context", comment);
            //父id
            jsonObject.put("comment_uid_to", 0);
            jsonObject.put("par_comment_id", 0);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 12, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends subcommand 11 for the given photo. Case 11 shows success only when the reply content
     * parses to 1.
     */
    private void setingCover(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", id);
            jsonObject.put("type", 0);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 11, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //家教展示图片
    private void setingFamilyEducationCover(int id) {
        // Sends subcommand 23. Its reply is JSON read in case 23 of operationFunForClass.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", id);
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 23, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the current page's latest record, which initDtaDetail applies when it arrives.
     */
    private void requestGetPhotoEntities() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            jsonObject.put("album_photo_id", mPhotoLists.get(mPager.getCurrentItem()).id);
            // The photo id comes from the page showing at send time. The subcommand 9 reply is
            // applied only if its id matches the page current when it arrives.
            HostImpl.getHostInterface(this).startTcp(Album_activity_photoPreview.this, 23, 9, jsonObject.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared callback for every request on this screen. A null or unsuccessful result is dropped
     * with no message, so the UI keeps its previous state.
     */
    onTcpListener photo_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (null == result) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    /**
     * Only main command 23 is handled. Any other main command is ignored.
     */
    private void operationFun(TcpResult result) {
        switch (result.getMaincommond()) {
            case 23:
                operationFunForClass(result);
                break;
        }
    }


    /**
     * Dispatches on subcommand. Most cases write to the entry at the pager's current item when the
     * reply arrives, so a reply that comes after a swipe lands on the newly shown photo.
     */
    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 9:
                initDtaDetail(result.getContent());
                break;
            case 14:
                // A reply of "1" marks the photo liked and adds one to its count. "0" shows a
                // failure message and restores hasAmazing to 0. Any other content changes nothing.
                switch (result.getContent()) {
                    case "1"://点赞成功
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum++;
                        refreshAmazingUI();
                        break;
                    case "0"://点赞失败
                        showMessage("点赞失败");
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 15:
                switch (result.getContent()) {
                    case "1"://取消赞成功
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        // The count is clamped at zero. For example, a stale praiseNum of 0
                        // becomes -1 and is reset to 0 before display.
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum--;
                        if (mPhotoLists.get(mPager.getCurrentItem()).praiseNum < 0) {
                            mPhotoLists.get(mPager.getCurrentItem()).praiseNum = 0;
                        }
                        refreshAmazingUI();
                        break;
                    case "0"://取消赞失败
                        showMessage("失败");
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 12:
                // The content must parse as an integer. Success adds one to the local comment
                // count without asking the server again.
                if (Integer.valueOf(result.getContent()) == 1) {
                    mPhotoLists.get(mPager.getCurrentItem()).commentNum++;
                    mCommentCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).commentNum + "");
                } else {
                    showMessage("失败");
                }
                break;
            case 11:  //设置专辑封面
                try {
                    // Any content other than 1 shows the failure message, and a non-numeric
                    // content is caught below.
                    if (Integer.valueOf(result.getContent()) == 1) {
                        showMessage("已成功设置为封面");
                    } else {
                        showMessage("失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // The delete reply is JSON with an integer "result": 0 is failure, 1 is
                    // success and 2 is the album-missing message. A missing key throws and lands
                    // in the catch.
                    JSONObject result_3 = new JSONObject(result.getContent());
                    int res_2 = result_3.getInt("result");
                    switch (res_2) {
                        case 0:
                            showMessage("失败");
                            break;
                        case 1:
                            showMessage("删除成功");
                            // The result's extend object, when it is a photo record, is also
                            // removed from the local database.
                            Album_entity_PhotoInfo photoInfo = (Album_entity_PhotoInfo) result.getExtend();
                            if (photoInfo != null) {
                                AlbumDBDataCenter.removeLocalPhotoEntity(this, photoInfo);
                            }
                            // Removes the page that is current on arrival. Emptying the list
                            // closes the screen, because later code indexes the list.
                            mPhotoLists.remove(mPager.getCurrentItem());
                            if (mPhotoLists.size() <= 0) {
                                finish();
                                return;
                            }
                            // Setting the adapter again after the notify forces the pager to
                            // rebuild every page. initData then paints the new current page.
                            mAdapter.notifyDataSetChanged();
                            mPager.setAdapter(mAdapter);
                            initData();
                            break;
                        case 2:
                            showMessage("相册不存在");
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 23:
                try {
                    // Unlike the integer replies above, this reply is JSON read with optInt, so a
                    // missing "res" counts as 0 and shows the failure message.
                    JSONObject object = new JSONObject(result.getContent());
                    int isseccess = object.optInt("res");
                    if (isseccess == 1) {
                        showMessage("家教展示图片设置成功");
                    } else {
                        showMessage("失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Turns a subcommand 9 reply into a new photo record based on mEntity. An id of 0 removes the
     * current page. Otherwise the reply is kept only if it still matches the current page, and
     * then it is stored, cached and painted.
     */
    private void initDtaDetail(String content) {
        Album_entity_PhotoInfo infoProtoInfo = new Album_entity_PhotoInfo(new UploadPhotoEntity(mEntity));
        try {
            JSONObject object = new JSONObject(content);
            infoProtoInfo.id = object.optInt("album_photo_id");
            // An album_photo_id of 0 or absent removes the page current at arrival and moves to a
            // neighbour. The screen closes when no photos remain.
            if (infoProtoInfo.id == 0) {
                int currentItem = mPager.getCurrentItem();
                mPhotoLists.remove(currentItem);
                if (mPhotoLists.isEmpty()) {
                    finish();
                    return;
                }
                mAdapter.notifyDataSetChanged();
                // Keeps the index in range. For example, deleting item 4 of 5 leaves size 4, and 4
                // == 4 moves to 3, while deleting item 1 stays on 1, which now shows the next
                // photo.
                mPager.setCurrentItem(currentItem == mPhotoLists.size() ? currentItem - 1 : currentItem);
                initData();
                return;
            }
            infoProtoInfo.descriptionIllegalContent = object.optString("audit_remark");
            infoProtoInfo.photoDescription = object.optString("album_photo_remark");
            infoProtoInfo.commentNum = object.optInt("comment_count");
            infoProtoInfo.praiseNum = object.optInt("amazing_count");
            infoProtoInfo.giftNum = object.optInt("gift_count");
            // Status 0 from the server means flagged: remark_status 0 gives isDescriptionIllegal 1
            // and photo_status 0 gives isIllegal 1, and any other status gives 0.
            infoProtoInfo.isDescriptionIllegal = object.optInt("remark_status") == 0 ? 1 : 0;
            infoProtoInfo.isIllegal = object.optInt("photo_status") == 0 ? 1 : 0;
            infoProtoInfo.hasAmazing = object.optInt("is_amazed");
            // A reply whose id no longer matches the current page is discarded, so a slow reply
            // cannot overwrite the photo now on screen.
            if (infoProtoInfo.id != mPhotoLists.get(mPager.getCurrentItem()).id) {
                return;
            }

            mEntity = infoProtoInfo;
            // The local database, the list entry and mEntity get the same record, so refrsh and
            // later swipes see the fresh values. The notify rebuilds the pages through
            // POSITION_NONE.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
            mPhotoLists.set(mPager.getCurrentItem(), mEntity);
            mAdapter.notifyDataSetChanged();
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on first start and on each return from the detail, edit, report or web screens. It
     * requests fresh details, loads the cached record and repaints. An empty list skips all three.
     */
    @Override
    public void onResume() {
        if (mPhotoLists.size() > 0) {
            requestGetPhotoEntities();
            // refrsh must come before refreshData: mEntity is still null after onCreate, and
            // refreshData reads only mEntity.
            refrsh();
            refreshData();
        }
        super.onResume();
    }

    /**
     * Repaints only the like label, icon and count, and reads the list entry rather than mEntity,
     * which the like replies do not update.
     */
    private void refreshAmazingUI() {
        if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
            mDianZanText.setText("赞");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
        } else {
            mDianZanText.setText("取消");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));

        }
        mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
    }

    /**
     * Paints the like state, counts, description and, when mIsPositionVisible, the overlay and
     * description visibility, all from mEntity. Callers must set mEntity first. It also flips
     * flag.
     */
    private void refreshData() {
        flag = (flag + 1) % 2;
        if (mEntity.hasAmazing == 1) {
            mDianZanText.setText("取消");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));
        } else if (mEntity.hasAmazing == 0) {
            mDianZanText.setText("赞");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
        }
        if (mIsPositionVisible) {
            if (AlbumUtils.canEditPicture(this, intentData,mPhotoLists.get(mPager.getCurrentItem()).uploaderId) && AlbumUtils.getCanReproduce(Album_activity_photoPreview.this, intentData) && AlbumUtils.getCanUploadPicture(Album_activity_photoPreview.this, intentData)) {
                if (mEntity.isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                }
                if (StringFormatUtil.isStringEmpty(mEntity.photoDescription)) {
                    mDespText.setVisibility(View.GONE);
                } else {
                    mDespText.setVisibility(View.VISIBLE);
                }
            } else {
                if (mEntity.isDescriptionIllegal == 1) {
                    mDespText.setVisibility(View.GONE);
                } else {
                    if (StringFormatUtil.isStringEmpty(mEntity.photoDescription)) {
                        mDespText.setVisibility(View.GONE);
                    } else {
                        mDespText.setVisibility(View.VISIBLE);
                    }
                }
                if (mEntity.isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundResource(R.color.image_black);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                }
            }
        }
        // Same text rule as initData: a flagged description shows the audit remark, and both texts
        // fall back to empty.
        if (mEntity.isDescriptionIllegal == 1) {
            mDespText.setText(StringFormatUtil.isStringEmpty(mEntity.descriptionIllegalContent) ? "" : mEntity.descriptionIllegalContent);
        } else {
            mDespText.setText(StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription);
        }
        mZanCount.setText(mEntity.praiseNum + "");
        mGiftCountText.setText(mEntity.giftNum + "");
        mCommentCountText.setText(mEntity.commentNum + "");
    }

    /**
     * Loads the current page's record from the local database by id into mEntity.
     */
    private void refrsh() {
        mEntity = AlbumDBDataCenter.getPhotoEntity(mPhotoLists.get(mPager.getCurrentItem()).id);
    }

    /**
     * Pager adapter that builds each page from the url of the matching mPhotoLists entry. It keeps
     * only a page's saved state, not the fragments themselves.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {


        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager can be attached before data exists.
            return mPhotoLists == null ? 0 : mPhotoLists.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(mPhotoLists.get(position).url);
        }

        @Override
        public int getItemPosition(Object object) {
            //这里重写了该方法，在notifyDataSetChanged的时候，能够刷新UI
            return POSITION_NONE;
        }
    }


    /**
     * One page of the pager. It shows a looping loading GIF while the thumbnail and full image
     * download, and swaps in whichever arrives, with the full image taking priority.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private PhotoView mPhotoView;
        private GifImageView gifImageView;
        private RelativeLayout layout;
        private ImageView thumbnailPhotoView;
        private GifDrawable gifDrawable;

        /**
         * The url travels in the argument Bundle, so the adapter can rebuild the fragment with the
         * same image.
         */
        public static ImageDetailFragment newInstance(String imageUrl) {
            final ImageDetailFragment f = new ImageDetailFragment();

            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, imageUrl);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA).toString() : null;
            try {
                // The loading animation is decoded from a raw GIF resource. If decoding fails,
                // gifDrawable stays null and no loading view is added.
                gifDrawable = new GifDrawable(getResources(), R.drawable.bottomloading);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Starts with a fit-centre, zoom-enabled photo view. Both image views are hidden later
            // in handleImageMessage until a download finishes.
            final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
            layout = v.findViewById(R.id.image_detail_layout);
            mPhotoView = v.findViewById(R.id.photoView);
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPhotoView.enable();//放大缩小
            thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo); //缩略图显示
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return v;
        }

        /**
         * Saves whatever the photo view currently draws, taken from its drawing cache, as a
         * timestamped file. It then registers the file with the media store and closes the host
         * screen in every outcome.
         */
        private void savePicture() {
            mPhotoView.setDrawingCacheEnabled(true);
            Bitmap bitmap = mPhotoView.getDrawingCache();
            String path;//保存图片路径
            String fileName;//保存图片文件名称
            // External storage is used only when it reports mounted. Otherwise the app's private
            // files directory is used, and both get the same subfolder appended.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator;
            else
                path = getActivity().getFilesDir().getPath()
                        + File.separator;
            path += "EduYun/savepicture/";
            // The name is built from the current time in milliseconds, for example IMG_1000.jpg
            // for a time of 1000, so repeated saves rarely collide.
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

            try {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Runtime.getRuntime().exec("chmod 777 " + path);// 给文件夹最高权限

                File file = new File(path + fileName);
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream out;

                out = new FileOutputStream(file);

                // The bitmap is written as PNG even though the file name ends in .jpg.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                ((Album_activity_photoPreview) getActivity()).showMessage("图片已保存在：" + path + fileName);

                try {
                    // A FileNotFoundException from the media store insert is only logged, so the
                    // success message already shown stands.
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                            dir.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + fileName)));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ((Album_activity_photoPreview) getActivity()).showMessage("图片保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                ((Album_activity_photoPreview) getActivity()).showMessage("图片保存失败");
            } finally {
                mPhotoView.setDrawingCacheEnabled(false);
                getActivity().finish();
            }
        }

        public String getImageUrl() {
            return mImageUrl;
        }


        /**
         * Loading starts here rather than in onCreate because handleImageMessage needs the views
         * from onCreateView and a non-null getActivity.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            handleImageMessage(mImageUrl);
        }


        /**
         * Shows the loading GIF and hides both image views. It starts an optional thumbnail
         * download and then the full-image download. The thumbnail is shown only while the full
         * image is still hidden.
         */
        private void handleImageMessage(String imageUrl) {
            if (gifDrawable != null) {
                gifImageView = new GifImageView(getActivity());
                gifImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();
                layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mPhotoView.setVisibility(View.GONE);
            thumbnailPhotoView.setVisibility(View.GONE);
            // No thumbnail is fetched for a null url, one already containing "thumbnail_" or
            // "avatar", or one with no slash.
            if (imageUrl != null && !imageUrl.contains("thumbnail_") && !imageUrl.contains("avatar")) {
                if (imageUrl.lastIndexOf('/') >= 0) {
                    // The thumbnail url inserts "thumbnail_" after the last slash. For example,
                    // "dir/pic.jpg" becomes "dir/thumbnail_pic.jpg".
                    String thumbnailUrl = imageUrl.substring(0, imageUrl.lastIndexOf('/') + 1) + "thumbnail_" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                    FileCacheForImage.DownloadImage(thumbnailUrl, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View v, String url) {

                        }

                        @Override
                        public void onCompleted(View v, Bitmap bitmap, String url, String path) {
                            // A thumbnail that arrives after the full image is already visible is
                            // ignored, so it never covers the sharper picture.
                            if (mPhotoView.getVisibility() == View.GONE) {
                                if (v instanceof ImageView) {
                                    ((ImageView) v).setImageBitmap(bitmap);
                                }
                                thumbnailPhotoView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailed(View v, String url) {

                        }
                    });
                } else {
                    thumbnailPhotoView.setVisibility(View.GONE);
                }
            } else {
                thumbnailPhotoView.setVisibility(View.GONE);
            }
            // The full image is requested even when the url is null; what happens then is up to
            // FileCacheForImage.
            FileCacheForImage.DownloadImage(imageUrl, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View v, String url) {
                }

                @Override
                public void onCompleted(View v, Bitmap bitmap, String url, String path) {
                    // On success the GIF stops and hides, and the thumbnail gives way to the full
                    // bitmap.
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View v, String url) {
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    //当背景缩略图显示的时候，不显示大图
                    if (thumbnailPhotoView.getVisibility() != View.VISIBLE) {
                        mPhotoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
