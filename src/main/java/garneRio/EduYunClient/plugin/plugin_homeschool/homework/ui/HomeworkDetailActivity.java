/*
 * Shows one homework item: it reads either homework ids or a push entity from the launching
 * intent, asks the server for the detail, and fills the screen in the onRequest callback. The
 * status, sender uid and viewer user type in the reply decide the title-bar right action (edit, an
 * operate dialog with statistics and share, or share alone) and whether the submit area appears.
 * Pictures come as one comma-separated field and go to one or two image views or to a three-column
 * grid that opens a picture panel. The callback, click handlers and adapter share state through
 * fields such as entity, mes_status, uid_send, the share strings and pic.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Passes itself as the OnNetRequestListener to HomeworkDetailEntity.requestHomeworkDetail, so each
 * detail reply arrives in onRequest on this instance.
 */
public class HomeworkDetailActivity extends BaseTitleActivity implements OnNetRequestListener<HomeworkDetailEntity> {
    private HomeworkDetailIntentData mIntentData;
    private PushInfoEntity mPush;
    private IdentityBean mIdentity;
    private TextView mContentText, mTitleText, mDateText, mPublicText;
    private ImageView mStateImage;
    private HomeworkDetailEntity entity;
    private TextView details_nodata;
    /**
     * Holds 0 until the first reply arrives, so the title-bar switches treat an unloaded screen as
     * status 0.
     */
    private int mes_status = 0;
    /**
     * Copied from each reply, but setShare reads them only when it builds the ShareUtil on its
     * first call.
     */
    private String share_title = "", share_content = "", share_url = "";
    private ShareUtil uMmanager;
    private long uid_send;
    private int is_muti_class = 0;
    private ImageView homework_Image1, homework_Image2;
    private GridView homework_ImageGv;
    /**
     * Goes only to PicturePanelImpl, which receives this same map each time a new panel is built.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private PicturePanel pictureShowPanel;
    /**
     * onRequest appends every URL from the reply's mes_pic. This list is also the data the grid
     * adapter reads.
     */
    private List<String> pic = new ArrayList<>();
    /**
     * Side length in pixels of each square grid cell. It is set in onRequest before the adapter is
     * attached, and PicAdapter.getView reads it.
     */
    private int picSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_homewrok_detail);
        initView();
        showLoad();
        requestHomeworkDetail();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pic.size() != 0)
            pic.clear();
        requestHomeworkDetail();
    }

    /**
     * The "IntentData" extra can hold either type. Homework data uses the logged-in identity,
     * while a push builds its own IdentityBean from the push. If the extra is missing or of
     * another type, both sources stay null and requestHomeworkDetail sends nothing.
     */
    protected void getIntentData() {
        Serializable Data = getIntent().getSerializableExtra("IntentData");
        if (Data != null) {
            if (Data instanceof HomeworkDetailIntentData) {
                mIntentData = (HomeworkDetailIntentData) Data;
                mIdentity = BaseData.getInstance(this).getIdentity();
            } else if (Data instanceof PushInfoEntity) {
                mPush = (PushInfoEntity) Data;
                mIdentity = new IdentityBean(mPush);
            }
        }
    }

    /**
     * 设置标题栏信息
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("作业详情");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        setClickRight();
    }

    private void initView() {
        mContentText = findViewById(R.id.homework_detail_content);
        // Lets the user select and copy the homework text.
        mContentText.setTextIsSelectable(true);
        mTitleText = findViewById(R.id.homework_detail_title);
        mPublicText = findViewById(R.id.homework_detail_public);
        mDateText = findViewById(R.id.homework_detail_date);
        mStateImage = findViewById(R.id.homework_detail_state);
        homework_Image1 = findViewById(R.id.homework_Image1);
        homework_Image2 = findViewById(R.id.homework_Image2);
        homework_ImageGv = findViewById(R.id.homework_ImageGv);
        details_nodata = findViewById(R.id.details_nodata);
    }

    private void isSubmitComm() {
        // The submit area shows only when user_type is 1 or 2 and mes_status is 3. For example,
        // user_type 2 with status 0 hides it, and so does user_type 3 with status 3.
        if (!(mIdentity.user_type == 2 || mIdentity.user_type == 1) || mes_status != 3) {
            findViewById(R.id.layout_submit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_submit).setVisibility(View.VISIBLE);
            findViewById(R.id.button_submit).setOnClickListener(mUnDoubleClickListener);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Only the submit button is handled. It does nothing until a reply has set entity, because
        // the ids come from that entity.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.button_submit:
                        if (entity != null) {
                            Intent mit = new Intent(HomeworkDetailActivity.this, SubmitResultActivity.class);
                            HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                            data.mes_get_id = entity.mes_get_id;
                            data.mes_send_id = entity.mes_send_id;
                            // The ids and page go to SubmitResultActivity in a new
                            // HomeworkDetailIntentData. A push, if present, also travels under
                            // "intent_data_push".
                            data.page = HomeworkMoreDetailsActivity.SUBMIT_CONTENT;
                            mit.putExtra("IntentData", data);
                            if (mPush != null)
                                mit.putExtra("intent_data_push", mPush);
                            startActivity(mit);
                            // This detail screen closes once the submit screen opens.
                            finish();
                        }
                        break;
                }
            }
        };
    }

    /*标题栏*/
    private void setTitleRight() {
        // Picks the right title-bar item from mes_status. Status 1 offers "修改" only to the sender.
        // Status 0 shows the menu image to the sender and share to others. Status 3 shows share to
        // user types 1 and 2 and the menu to everyone else. The share choices are removed when
        // EduYunClientApp.isShanxi() is true, and any other status removes the item.
        switch (mes_status) {
            case 1:
                if (uid_send == BaseData.getInstance(getApplicationContext()).uid)
                    setTitleRight("修改");
                else
                    removeRight();
                break;
            case 0:
                if (uid_send == BaseData.getInstance(getApplicationContext()).uid)
                    setTitleRightImage(R.drawable.top_bar);
                else {
                    if (EduYunClientApp.isShanxi()) {
                        removeRight();
                    } else {
                        setTitleRightImage(R.drawable.web_share_button);
                    }
                }
                break;
            case 3:
                if (mIdentity.user_type == 2 || mIdentity.user_type == 1) {
                    if (EduYunClientApp.isShanxi()) {
                        removeRight();
                    } else {
                        setTitleRightImage(R.drawable.web_share_button);
                    }
                } else {
                    setTitleRightImage(R.drawable.top_bar);
                }
                break;
            default:
                removeRight();
                break;
        }
    }

    public void setClickRight() {
        // Status 1 opens HomeworkAssignActivity with the loaded entity, and only for the sender.
        // Status 0 opens the operate dialog for the sender and shares for others. Status 3 shares
        // for user types 1 and 2 and opens the dialog otherwise. Any other status does nothing.
        switch (mes_status) {
            case 1:
                if (uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                    Intent mIntent = new Intent(this, HomeworkAssignActivity.class);
                    mIntent.putExtra("IntentData", entity);
                    startActivity(mIntent);
                }
                break;
            case 0:
                if (uid_send == BaseData.getInstance(getApplicationContext()).uid)
                    showOperateDialog();
                else
                    setShare();
                break;
            case 3:
                if (mIdentity.user_type == 2 || mIdentity.user_type == 1) {
                    setShare();
                } else {
                    showOperateDialog();
                }
                break;
        }
    }


    /**
     * Built on first use and then reused, so its listener reads the current field values each time
     * it is clicked.
     */
    private CommonBottomOperateDialog operateDialog;

    private void showOperateDialog() {
        if (operateDialog == null) {
            operateDialog = new CommonBottomOperateDialog(this, null, new String[]{"查看统计", "分享"}, true);
            operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int index) {
                    switch (index) {
                        case 0:
                            // One class opens NeedSubmitLookResultActivity with class_id 0, and
                            // several classes open NeedSubmitMoreClassActivity. The send id comes
                            // from the intent data if present, otherwise from the loaded entity,
                            // which is the push case.
                            if (is_muti_class == 0)
                                startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitLookResultActivity.class).putExtra("IntentData", mIntentData != null ? mIntentData.mes_send_id : entity.mes_send_id).putExtra("class_id", 0));
                            else
                                startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitMoreClassActivity.class).putExtra("IntentData", mIntentData != null ? mIntentData.mes_send_id : entity.mes_send_id));
                            break;
                        case 1:
                            setShare();
                            break;
                    }
                }
            });
        }
        operateDialog.show(this);
        // Set after every show because the dialog is reused. Item 1, which is share, is hidden for
        // the Shanxi build.
        operateDialog.setVisibility(1, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    /**
     * 分享功能
     */
    private void setShare() {
        // The ShareUtil comes from the host interface once and gets the share_* values present at
        // that moment. Later calls only reopen it.
        if (uMmanager == null) {
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = share_url;
            shareEntity.title = share_title;
            shareEntity.content = share_content;
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    /**
     * 请求作业详情
     */
    private void requestHomeworkDetail() {
        // A push takes precedence. Otherwise the request needs intent data and sends its send id,
        // get id, page and the identity.
        if (mPush == null) {
            if (mIntentData != null)
                HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id, mIntentData.page, mIdentity, this);
        } else
            HomeworkDetailEntity.requestHomeworkDetail(this, mPush, this);
    }

    @Override
    public void onRequest(final HomeworkDetailEntity homeworkDetailEntity, String message) {
        dismissLoad();
        if (homeworkDetailEntity == null) {
            showMessage(message);
            return;
        }
        uid_send = homeworkDetailEntity.uid_send;
        mes_status = homeworkDetailEntity.mes_status;
        share_title = homeworkDetailEntity.share_title;
        share_content = homeworkDetailEntity.share_content;
        share_url = homeworkDetailEntity.share_url;
        is_muti_class = homeworkDetailEntity.is_muti_class;
        isSubmitComm();
        setTitleRight();
        entity = homeworkDetailEntity;
        // 判断是否为自己发送的
        if (uid_send == BaseData.getInstance(getApplicationContext()).uid) {
            mPublicText.setText("我发布的");
            mPublicText.setSelected(true);
        } else {
            mPublicText.setText(homeworkDetailEntity.name_send);
            mPublicText.setSelected(false);
        }
        // An empty date hides the date view instead of showing a blank line.
        if (TextUtils.isEmpty(homeworkDetailEntity.date))
            mDateText.setVisibility(View.GONE);
        else
            mDateText.setVisibility(View.VISIBLE);
        mDateText.setText(homeworkDetailEntity.date);
        MesStatus.MesStatusShow(entity.mes_status, mStateImage);
        //显示图片信息
        String imagePic = homeworkDetailEntity.mes_pic;
        if (!TextUtils.isEmpty(imagePic)) {
            // For example "a.jpg,b.jpg" gives two entries and uses both image views. "a,,b" gives
            // three, and the empty middle one shows the placeholder in the grid. An empty mes_pic
            // adds nothing, so the else branch attaches a grid with zero items.
            String[] mesPic = imagePic.split(",");
            for (int i = 0; i < mesPic.length; i++)
                pic.add(mesPic[i]);
        }
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
        if (pic.size() == 1) {
            homework_Image1.setVisibility(View.VISIBLE);
            homework_Image2.setVisibility(View.GONE);
            homework_ImageGv.setVisibility(View.GONE);
            if (TextUtils.isEmpty(pic.get(0))) {
                homework_Image1.setTag(null);
                homework_Image1.setImageDrawable(defaultDrawable);
            } else {
                // The tag holds the URL last loaded into the view, so the same URL is not
                // downloaded again. An empty URL clears the tag and shows the placeholder.
                String oldImage = (String) homework_Image1.getTag();
                if (TextUtils.isEmpty(oldImage) || !oldImage.equals(pic.get(0))) {
                    homework_Image1.setTag(pic.get(0));
                    FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
        } else if (pic.size() == 2) {
            homework_Image1.setVisibility(View.VISIBLE);
            homework_Image2.setVisibility(View.VISIBLE);
            homework_ImageGv.setVisibility(View.GONE);
            if (TextUtils.isEmpty(pic.get(0))) {
                homework_Image1.setTag(null);
                homework_Image1.setImageDrawable(defaultDrawable);
            } else {
                String oldImage = (String) homework_Image1.getTag();
                if (TextUtils.isEmpty(oldImage) || !oldImage.equals(pic.get(0))) {
                    homework_Image1.setTag(pic.get(0));
                    FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
            if (TextUtils.isEmpty(pic.get(1))) {
                homework_Image2.setTag(null);
                homework_Image2.setImageDrawable(defaultDrawable);
            } else {
                String oldImage = (String) homework_Image2.getTag();
                if (TextUtils.isEmpty(oldImage) || !oldImage.equals(pic.get(1))) {
                    homework_Image2.setTag(pic.get(1));
                    FileCacheForImage.DownloadImage(pic.get(1), homework_Image2, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
        } else {//其余情况用gridview显示
            homework_Image1.setVisibility(View.GONE);
            homework_Image2.setVisibility(View.GONE);
            ResourcesUtil R = ResourcesUtil.getInstance(this);
            // Leaves 60dp of margins and spacing and splits the rest into three columns. For
            // example, a 1080px screen at 3x density gives (1080 - 180) / 3 = 300px per cell.
            picSize = (ScreenlUtil.getScreenWidth(this) - R.get_dimen_dp_int(60)) / 3;
            final PicAdapter adapter = new PicAdapter();
            homework_ImageGv.setVisibility(View.VISIBLE);
            homework_ImageGv.setAdapter(adapter);
            final List<ImageBean> pictureLists = new ArrayList<>();
            for (int i = 0; i < pic.size(); i++) {
                ImageBean imageBean = new ImageBean(pic.get(i));
                imageBean.isPublished = true;
                pictureLists.add(imageBean);
            }
            // Cleared so the next tap builds a panel from this reply's picture list instead of an
            // earlier one.
            pictureShowPanel = null;
            homework_ImageGv.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // Built on the first tap and then reused for later taps until the next reply.
                    if (pictureShowPanel == null)
                        pictureShowPanel = new PicturePanelImpl(HomeworkDetailActivity.this, pictureLists, pathRotate, false);
                    pictureShowPanel.show(getTitleBar(), position);
                }
            });
        }
        {
            // res 0 shows the server reason and leaves title and content unset. -1 swaps the data
            // area for the no-data view. -2 shows a dialog whose confirm button opens the gobuy
            // URL in WebViewActivity. Any other value fills the title and content.
            if (homeworkDetailEntity.res == 0) {
                showMessage(homeworkDetailEntity.reason);
            } else if (homeworkDetailEntity.res == -1) {
                details_nodata.setVisibility(View.VISIBLE);
                findViewById(R.id.details_data).setVisibility(View.GONE);
                return;
            } else if (homeworkDetailEntity.res == -2) {
                CommonDialog.Build(HomeworkDetailActivity.this).setMessage("您没有购买班级包月服务,无法查阅!").setConfirm("查看服务", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityWebIntentData webData = new ActivityWebIntentData();
                        webData.url=homeworkDetailEntity.gobuy;
                        webData.title="班级服务";
                        WebViewActivity.webActivity(HomeworkDetailActivity.this,webData);
                    }
                }).showconfirm();
            } else {
                //填充数据
                mContentText.setText(homeworkDetailEntity.content);
                mTitleText.setText(homeworkDetailEntity.title);
            }
        }


    }

    /**
     * Reads the activity's pic list directly, so the grid reflects the list as it is when getView
     * runs.
     */
    private class PicAdapter extends BaseAdapter {

        PicAdapter() {
        }

        @Override
        public int getCount() {
            return pic == null ? 0 : pic.size();
        }

        @Override
        public Object getItem(int position) {
            return pic.get(position);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            View view;
            if (convertView == null) {
                imageView = new ImageView(HomeworkDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                view = imageView;
            } else {
                imageView = (ImageView) convertView;
                view = convertView;
            }
            final Drawable defaultDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            if (TextUtils.isEmpty(pic.get(position))) {
                imageView.setTag(null);
                imageView.setImageDrawable(defaultDrawable);
            } else if (!pic.get(position).equals(imageView.getTag())) {
                imageView.setTag(pic.get(position));
                FileCacheForImage.DownloadImage(pic.get(position), imageView, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable));
            }
            return view;
        }
    }
}
