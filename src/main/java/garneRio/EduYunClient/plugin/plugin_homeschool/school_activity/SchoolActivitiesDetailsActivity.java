/*
 * Shows one school activity fetched from the server and lets the viewer edit it if it is their
 * draft, view its statistics, or share it. onCreate reads the launch extras into an activity id, a
 * message type name and an identity, then getListDetails requests the details. The response
 * callback stores the entity, sets the title-bar right action and lays out the pictures as one
 * image, two images or a grid, depending on how many there are. onRestart repeats the request, so
 * the page is rebuilt each time the user comes back to it. onClickRight reads the stored
 * detailsEntity and does nothing until a response has arrived.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 校园活动详情
 */
public class SchoolActivitiesDetailsActivity extends BaseTitleActivity {
    private TextView edu_activities_title, edu_activities_infoTv, edu_activities_content;
    private ImageView edu_activities_Image1, edu_activities_Image2;
    private GridView edu_activities_ImageGv;
    /**
     * Id of the activity to request, taken from the intent data's id or from the push's
     * originalID_l; it stays 0 if neither extra is present.
     */
    private long mAcId;
    /**
     * Passed to the details request; it is set to "get" when the screen was opened from a push.
     */
    private String message_type_name = "";
    private OperateDialog operateDialog;
    private PicturePanel pictureShowPanel; //查看图片的Dialog
    private SchoolActivitiesDetailsIntent mDetailIntent;
    /**
     * Kept so that the edit screen can also receive the push when a draft is opened for editing.
     */
    private PushInfoEntity mPush;
    /**
     * The uid is compared with the sender to detect the user's own draft, and the class and school
     * ids go into the statistics request.
     */
    private IdentityBean mIdentity;
    private SchoolActivityDetailsEntity detailsEntity; //从服务器获取到的校园活动详情
    /**
     * Backing list for PicAdapter; each successful response replaces it.
     */
    List<SchoolActivityDetailsEntity.ActivityInfoPic> mes_pic = new ArrayList<>();
    /**
     * Side length in pixels of each grid cell; it is computed just before the adapter is attached.
     */
    private int picSize = 0;
    /**
     * Handed to every picture panel created here; this class only creates the map and passes it
     * on.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("活动详情");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-fetching on restart means changes made on a screen opened from here, such as the
        // draft editor, show up on return.
        getListDetails();
    }

    /**
     * Chooses one of three title-bar states. An own draft (status 0 and sender uid equal to the
     * identity uid) gets the text "修改". A published activity (status 1) gets a menu icon if the
     * user has publish power, and otherwise a share icon, except in Shanxi builds where the button
     * is removed. Anything else removes the button; for example, status 0 with another user's uid
     * also removes it.
     */
    private void setTitleRight() {
        if (detailsEntity == null)
            return;
        // The same draft test appears in onClickRight, so the label shown and the action taken
        // stay in step.
        if (detailsEntity.status == 0 && detailsEntity.uid_send == mIdentity.uid) {//草稿
            setTitleRight("修改");
        } else if (detailsEntity.status == 1) {
            if (mDetailIntent != null && mDetailIntent.has_publish_power != 0) {//教师,园长。管理员
                setTitleRightImage(R.drawable.top_bar);
            } else {
                if (EduYunClientApp.isShanxi())
                    removeRight();
                else
                    setTitleRightImage(R.drawable.notice_web_share_button);
            }
        } else {
            removeRight();
        }
    }

    @Override
    public void onClickRight() {
        // Guards against taps that arrive before the first successful response.
        if (detailsEntity == null)
            return;
        if (detailsEntity.status == 0 && detailsEntity.uid_send == mIdentity.uid) {//草稿
            Intent intent = new Intent(this, IssueActivitiesActivity.class);
            // The fetched entity itself is handed to the issue screen as the draft to edit.
            intent.putExtra("IntentData", detailsEntity);
            if (mPush != null)
                intent.putExtra("intent_data_push", mPush);
            startActivity(intent);
        } else if (detailsEntity.status == 1) {
            if (mDetailIntent != null && mDetailIntent.has_publish_power != 0) {//老师，园长，管理员
                // The dialog and its listener are built once and reused on later taps.
                if (operateDialog == null) {
                    operateDialog = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"查看统计", "分享"});
                    operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                        @Override
                        public void OnClick(int which) {
                            switch (which) {//0：看统计   1：分享
                                case 0://看统计
                                    Intent intent = new Intent(SchoolActivitiesDetailsActivity.this, SchoolActivitiesStatisticsActivity.class);
                                    MessageStatisticsIntentData statisticsData = new MessageStatisticsIntentData();
                                    // Statistics are keyed by this activity id together with the
                                    // class and school of the current identity.
                                    statisticsData.mes_send_id = mAcId;
                                    statisticsData.class_id = mIdentity.class_id;
                                    statisticsData.school_id = mIdentity.school_id;
                                    intent.putExtra("IntentData", statisticsData);
                                    startActivity(intent);
                                    break;
                                case 1://分享
                                    share();
                                    break;
                            }
                        }
                    });
                }
                operateDialog.show(this);
                // Entry 1 is "分享"; hiding it in Shanxi builds leaves only the statistics entry.
                operateDialog.setVisibility(1, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
            } else {//除老师，园长，管理员之外的
                // Users without publish power see only the share icon, so a tap shares directly.
                share();
            }
        }
    }

    /**
     * Share helper, created on the first share and kept for later ones.
     */
    private ShareUtil uMmanager;

    private void share() {
        // The share url, title and content are copied only on the first call, so later refreshes
        // of detailsEntity do not change what is shared.
        if (uMmanager == null) {
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = detailsEntity.share_url;
            entity.title = detailsEntity.share_title;
            entity.content = detailsEntity.share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read first so the id and identity are ready, and the views are bound
        // before the request because its callback writes to them.
        getIntentData();
        setContentView(R.layout.activity_school_activities_details);
        initView();
        getListDetails();
    }

    private void initView() {
        edu_activities_title = (TextView) findViewById(R.id.edu_activities_title);
        edu_activities_infoTv = (TextView) findViewById(R.id.edu_activities_infoTv);
        edu_activities_content = (TextView) findViewById(R.id.edu_activities_content);
        // Lets the user select and copy the activity text.
        edu_activities_content.setTextIsSelectable(true);
        edu_activities_Image1 = (ImageView) findViewById(R.id.edu_activities_Image1);
        edu_activities_Image2 = (ImageView) findViewById(R.id.edu_activities_Image2);
        edu_activities_ImageGv = (GridView) findViewById(R.id.edu_activities_ImageGv);
    }

    /**
     * 获取活动Id
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The screen is launched either with SchoolActivitiesDetailsIntent data or with a push
        // entity; the intent data wins when both are present.
        mDetailIntent = (SchoolActivitiesDetailsIntent) intent.getSerializableExtra("IntentData");
        if (mDetailIntent == null) {
            mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
            if (mPush != null) {
                message_type_name = "get";
                mAcId = mPush.originalID_l;
                // When opened from a push, the identity is built from the push instead of from the
                // stored account.
                mIdentity = new IdentityBean(mPush);
            }
        } else {
            mAcId = mDetailIntent.id;
            message_type_name = mDetailIntent.message_type_name;
            mIdentity = BaseData.getInstance(this).getIdentity();
        }
    }

    /**
     * 获取详情内容
     */
    public void getListDetails() {
        // Without a network, no request is made and no loading indicator is shown.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Paired with dismissLoad at the top of the callback, so the indicator closes on every
        // outcome.
        showLoad();
        SchoolActivityDetailsEntity.getActivityDetailsInfo(this, mAcId, mIdentity,
                message_type_name, new OnNetRequestListener<SchoolActivityDetailsEntity>() {
                    @Override
                    public void onRequest(SchoolActivityDetailsEntity entity, String errorMsg) {
                        dismissLoad();
                        // A null entity means the request failed; errorMsg is shown and the page
                        // keeps whatever it displayed before.
                        if (null == entity) {
                            showMessage(errorMsg);
                            return;
                        }
                        // The default branch is the success path, so any res value other than -1
                        // to -5 is treated as a normal result.
                        switch (entity.res) {
                            default:
                                detailsEntity = entity;
                                setTitleRight();
                                // The list is replaced before the adapter is created, so getCount
                                // sees the new pictures.
                                mes_pic = entity.mes_pic;
                                edu_activities_title.setText(entity.title);
                                edu_activities_infoTv.setText(entity.name_send + " " + entity.publish_date);
                                edu_activities_content.setText(entity.content);
                                // Placeholder used for empty urls and as the listener's loading
                                // and failure image.
                                Drawable img_default = getResources().getDrawable(R.drawable.img_default);
                                // When mes_pic is null, the image views keep whatever visibility
                                // they already had.
                                if (entity.mes_pic != null) {
                                    if (entity.mes_pic.size() == 1) {
                                        edu_activities_Image1.setVisibility(View.VISIBLE);
                                        edu_activities_Image2.setVisibility(View.GONE);
                                        edu_activities_ImageGv.setVisibility(View.GONE);
                                        // Clearing the tag ensures that a later non-empty url is
                                        // not mistaken for one already loaded.
                                        if (TextUtils.isEmpty(entity.mes_pic.get(0).img)) {
                                            edu_activities_Image1.setTag(null);
                                            edu_activities_Image1.setImageDrawable(img_default);
                                        } else {
                                            // The tag holds the url last requested for this view.
                                            // Returning when it matches skips a re-download, and
                                            // since nothing else in this response follows the
                                            // picture layout, it only skips that download.
                                            String url = (String) edu_activities_Image1.getTag();
                                            if (!TextUtils.isEmpty(url) && url.equals(entity.mes_pic.get(0).img))
                                                return;
                                            edu_activities_Image1.setTag(entity.mes_pic.get(0).img);
                                            FileCacheForImage.DownloadImage(entity.mes_pic.get(0).img, edu_activities_Image1,
                                                    new FileCacheForImage.SimpleDownCaCheListener(img_default, img_default));
                                        }
                                    } else if (entity.mes_pic.size() == 2) {
                                        edu_activities_Image1.setVisibility(View.VISIBLE);
                                        edu_activities_Image2.setVisibility(View.VISIBLE);
                                        edu_activities_ImageGv.setVisibility(View.GONE);
                                        if (TextUtils.isEmpty(entity.mes_pic.get(0).img)) {
                                            edu_activities_Image1.setTag(null);
                                            edu_activities_Image1.setImageDrawable(img_default);
                                        } else {
                                            String url = (String) edu_activities_Image1.getTag();
                                            // Same tag check as the single-image case, inverted so
                                            // that the second image is still handled afterwards.
                                            if (TextUtils.isEmpty(url) || !url.equals(entity.mes_pic.get(0).img)) {
                                                edu_activities_Image1.setTag(entity.mes_pic.get(0).img);
                                                FileCacheForImage.DownloadImage(entity.mes_pic.get(0).img, edu_activities_Image1,
                                                        new FileCacheForImage.SimpleDownCaCheListener(img_default, img_default));
                                            }
                                        }
                                        if (TextUtils.isEmpty(entity.mes_pic.get(1).img)) {
                                            edu_activities_Image2.setTag(null);
                                            edu_activities_Image2.setImageDrawable(img_default);
                                        } else {
                                            String url = (String) edu_activities_Image2.getTag();
                                            if (TextUtils.isEmpty(url) || !url.equals(entity.mes_pic.get(1).img)) {
                                                edu_activities_Image2.setTag(entity.mes_pic.get(1).img);
                                                FileCacheForImage.DownloadImage(entity.mes_pic.get(1).img, edu_activities_Image2,
                                                        new FileCacheForImage.SimpleDownCaCheListener(img_default, img_default));
                                            }
                                        }
                                    } else {
                                        ResourcesUtil res = ResourcesUtil.getInstance(SchoolActivitiesDetailsActivity.this);
                                        // Three columns across the screen width less a 60 dp
                                        // margin; for example, with a 1080 px screen and a margin
                                        // that comes to 180 px, each cell is 900 / 3 = 300 px.
                                        picSize = (ScreenlUtil.getScreenWidth(SchoolActivitiesDetailsActivity.this) - res.get_dimen_dp_int(60)) / 3;
                                        PicAdapter adapter = new PicAdapter();
                                        edu_activities_Image1.setVisibility(View.GONE);
                                        edu_activities_Image2.setVisibility(View.GONE);
                                        edu_activities_ImageGv.setVisibility(View.VISIBLE);
                                        edu_activities_ImageGv.setAdapter(adapter);
                                        final List<ImageBean> pictureLists = new ArrayList<>();
                                        // Dropping the old panel makes the next tap build a new
                                        // one from this response's picture list.
                                        pictureShowPanel = null;
                                        for (int i = 0; i < entity.mes_pic.size(); i++) {
                                            // The viewer is given the full img urls, while the
                                            // grid cells load img_thumbnail.
                                            ImageBean addPic = new ImageBean(entity.mes_pic.get(i).img);
                                            addPic.isPublished = true;
                                            pictureLists.add(addPic);
                                        }
                                        edu_activities_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The panel is created on the first tap and reused
                                                // afterwards.
                                                if (pictureShowPanel == null) {
                                                    pictureShowPanel = new PicturePanelImpl(SchoolActivitiesDetailsActivity.this, pictureLists, pathRotate,false);
                                                }
                                                // Opens the viewer anchored to the title bar at the
                                                // tapped picture.
                                                pictureShowPanel.show(getTitleBar(), position);
                                            }
                                        });
                                    }
                                }
                                break;
                            case -5:
                                showMessage("活动已不存在");
                                // The activity no longer exists, so the screen closes with
                                // RESULT_OK so that the caller can react.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case -2:
                                // No monthly class service: the confirm button opens store_url in
                                // a web page titled "班级服务".
                                CommonDialog.Build(SchoolActivitiesDetailsActivity.this).setMessage("您没有购买班级包月服务,无法查阅!")
                                        .setConfirm("查看服务", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ActivityWebIntentData data = new ActivityWebIntentData();
                                                data.url = entity.store_url;
                                                data.title = "班级服务";
                                                WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, data);
                                            }
                                        }).showconfirm();
                                break;
                            case -3:
                                // Not enough points: the confirm button opens the same store_url,
                                // this time titled "购买积分".
                                CommonDialog.Build(SchoolActivitiesDetailsActivity.this).setMessage("当前积分不足，请前往购买!")
                                        .setConfirm("去购买", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ActivityWebIntentData data = new ActivityWebIntentData();
                                                data.url = entity.store_url;
                                                data.title = "购买积分";
                                                WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, data);
                                            }
                                        }).showconfirm();
                                break;
                            case -4:
                                // Errors -4 and -1 only show a message, and the previous details
                                // stay on screen.
                                showMessage("参数不足");
                                break;
                            case -1:
                                showMessage("操作失败");
                                break;
                        }
                    }
                });
    }

    /**
     * Reads the mes_pic field on every call, so it always reflects the list set by the latest
     * response.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mes_pic == null ? 0 : mes_pic.size();
        }

        @Override
        public Object getItem(int position) {
            return mes_pic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageView imageView;
            // Recycled cells are reused as they are; new ones are square cells of picSize with a
            // center crop.
            if (convertView == null) {
                imageView = new ImageView(SchoolActivitiesDetailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            } else {
                imageView = (ImageView) convertView;
            }
            // Thumbnails are loaded on every bind. Only onCompleted sets the bitmap, so a failed
            // load leaves the cell as it was.
            FileCacheForImage.DownloadImage(mes_pic.get(position).img_thumbnail, imageView,
                    new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View target, String url) {
                        }

                        @Override
                        public void onCompleted(View target, Bitmap bitmap, String url, String path) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailed(View target, String message) {
                        }
                    });
            return imageView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the grid already exists here because onCreate binds the views
        // before the first resume.
        edu_activities_ImageGv.setFocusable(false);
    }
}
