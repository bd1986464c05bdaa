/*
 * Shows one notice. The activity reads the notice id and identity from a push entity or from
 * intent extras, then asks the host for the notice over TCP. It shows the title, publisher line,
 * text, images and attachments. The title-bar action depends on whether the current user sent the
 * notice and on the notice status. Attachments are downloaded through FileCacheUtil's shared
 * listener, so progress and result callbacks are filtered by the one URL being fetched. A result
 * code of GO_REVISE from the edit screen closes this screen with its own result.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.EduProgressBar;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class EduNoticeDetailActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {

    /**
     * Sent with the request; it comes from the intent extra, or is fixed to "get" when opened from
     * a push.
     */
    private String message_type_name;
    private long noticeId;
    private TextView edu_notice_messageDetail_title, edu_notice_messageDetail_infoTv, edu_notice_messageDetail_content;
    private GridView edu_notice_messageDetail_ImageGv;
    private ImageView edu_notice_messageDetail_Image1, edu_notice_messageDetail_Image2;
    private Drawable defaultHead;
    /**
     * Starts empty, not null, so initPic's length checks work before any detail has loaded; it is
     * replaced by the comma-split mes_pic only when that field is non-empty.
     */
    private String[] imgUrl = new String[]{};
    /**
     * Side length in pixels of each square grid cell; initPic sets it before the grid adapter is
     * attached, and NoticePicAdapter reads it.
     */
    private int picSize;
    /**
     * Last parsed server reply; it is set for every successful reply, whatever its res code, and
     * both adapters read it directly.
     */
    private EduNoticeDetailBean detailBean;
    /**
     * Bottom panel, built once on the first right-button click and reused after that.
     */
    private OperateDialog eduNoticeOperatorPanel;
    private ShareUtil uMmanager;
    private RelativeLayout edu_notice_messageDetail_relativeLayout;
    /**
     * URL of the attachment this screen is downloading; the download callbacks ignore any other
     * URL.
     */
    String att_Url = "";
    private TextView edu_notice_messageDetail_progress;
    private EduProgressBar edu_notice_messageDetali_progressBar;
    /**
     * Non-null only when opened from a push; it is then passed on to the edit screen.
     */
    private PushInfoEntity mPush;
    private IdentityBean mIdentity;
    private RecyclerView rcy_attachment;
    private AttachmentAdapter mAttachmentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_detail);
        // GetData must run first because getDetail reads noticeId and mIdentity; initView must
        // also come before the request, because the reply callback writes into the views and the
        // attachment adapter.
        GetData();
        initView();
        getDetail();
        // Registered here and removed in onDestroy, so result and progress only arrive while the
        // activity exists.
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with onCreate this fetches once on create and again on every resume, so the
        // screen shows fresh data after coming back from the edit screen.
        getDetail();
    }

    /**
     * Builds the JSON request from the notice id and the identity, then sends it with the host's
     * startTcp. The reply is handled on the callback: res 0 fills the screen, and res 2, 3 and 4,
     * and any other code, each show a dialog. The 2 dialog links to detailBean.url; the 3 dialog
     * links to detailBean.gobuy and closes the screen on either button; 4 and the rest close the
     * screen when dismissed.
     */
    private void getDetail() {
        showLoad();
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("id", noticeId);
            json.put("user_type", mIdentity.user_type);
            json.put("uid", mIdentity.uid);
            json.put("uid_child", mIdentity.uid_child);
            json.put("class_id", mIdentity.class_id);
            json.put("message_type_name", message_type_name);
            mHostInterface.startTcp(this, 21, 8, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is hidden before any result check, so it also goes
                    // away on failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            // Parsed before the switch so the dialog button handlers below can
                            // read url and gobuy from the same reply.
                            detailBean = new EduNoticeDetailBean(json);
                            switch (res) {
                                case 0:
                                    if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                                        // For example "a.jpg,b.jpg" gives two entries, so initPic
                                        // uses the two-image layout.
                                        imgUrl = detailBean.mes_pic.split(",");
                                    }

                                    initData();
                                    break;
                                case 2:
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage("您的积分不足，无法查阅！").setConfirm("前去购买", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityWebIntentData data = new ActivityWebIntentData();
                                            data.url = detailBean.url;
                                            WebViewActivity.webActivity(EduNoticeDetailActivity.this, data);
                                        }
                                    }).showconfirm();
                                    break;
                                case 3:
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage("没有购买班级服务，无法查看！").setConfirm("去购买", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityWebIntentData data = new ActivityWebIntentData();
                                            data.url = detailBean.gobuy;
                                            data.title = "班级服务";
                                            WebViewActivity.webActivity(EduNoticeDetailActivity.this, data);
                                            finish();
                                        }
                                    }).setCancel(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).showconfirm();
                                    break;
                                case 4:
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage("该通知已被删除！").setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    }).showclose();
                                    break;
                                default:
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage("获取失败！").setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    }).showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A push entity takes priority. Without one, a missing "IntentData" extra gives noticeId 0,
     * and the identity comes from BaseData.
     */
    private void GetData() {
        Intent intent = getIntent();
        mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if (mPush == null) {
            noticeId = intent.getLongExtra("IntentData", 0);
            message_type_name = intent.getStringExtra("message_type_name");
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            noticeId = mPush.originalID_l;
            message_type_name = "get";
            mIdentity = new IdentityBean(mPush);
        }
    }


    private void initView() {
        // Placeholder shown while images load and for empty grid URLs.
        defaultHead = getResources().getDrawable(R.drawable.defaultimg);
        edu_notice_messageDetail_title = (TextView) findViewById(R.id.edu_notice_messageDetail_title);
        edu_notice_messageDetail_infoTv = (TextView) findViewById(R.id.edu_notice_messageDetail_infoTv);
        edu_notice_messageDetail_content = (TextView) findViewById(R.id.edu_notice_messageDetail_content);
        edu_notice_messageDetail_content.setTextIsSelectable(true);
        edu_notice_messageDetail_ImageGv = (GridView) findViewById(R.id.edu_notice_messageDetail_ImageGv);
        edu_notice_messageDetail_Image1 = (ImageView) findViewById(R.id.edu_notice_messageDetail_Image1);
        edu_notice_messageDetail_Image2 = (ImageView) findViewById(R.id.edu_notice_messageDetail_Image2);
        edu_notice_messageDetail_relativeLayout = (RelativeLayout) findViewById(R.id.dateli_relativelayout);
        edu_notice_messageDetail_progress = (TextView) findViewById(R.id.data_size);
        edu_notice_messageDetali_progressBar = (EduProgressBar) findViewById(R.id.progress_dateli);

        //设置滚动到顶部
        View v = findViewById(R.id.sv_View);
        ScrollView sv = (ScrollView) v;
        sv.scrollTo(0, 0);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        // Fixed size is declared since the list's size does not depend on its items; each row is a
        // LinearLayout inflated from the attachment item layout.
        rcy_attachment = findViewById(R.id.rcy_attachment);
        rcy_attachment.setHasFixedSize(true);
        rcy_attachment.setLayoutManager(new LinearLayoutManager(this));
        rcy_attachment.setItemAnimator(new MDefaultItemAnimator());
        mAttachmentAdapter = new AttachmentAdapter();
        rcy_attachment.setAdapter(mAttachmentAdapter);
    }

    /**
     * Runs only after a res 0 reply. It fills the text views, shows or hides the attachment
     * section and then the images; the title-bar action is set first, and it returns early if
     * there is no bean.
     */
    private void initData() {
        setTitleRightView();

        if (detailBean == null) {
            return;
        }
        edu_notice_messageDetail_title.setText(detailBean.title);
        // Publisher and formatted get_date, separated by two spaces.
        edu_notice_messageDetail_infoTv.setText(String.format("%s  %s", detailBean.publisher, StringFormatUtil.getDateTimeString(detailBean.get_date)));
        if (TextUtils.isEmpty(detailBean.context)) {
            edu_notice_messageDetail_content.setVisibility(View.GONE);
        } else {
            edu_notice_messageDetail_content.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_content.setText(detailBean.context);
        }

        //附件
        int listCount = mAttachmentAdapter.getItemCount();
        if (listCount > 0) {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.VISIBLE);
            rcy_attachment.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.GONE);
            rcy_attachment.setVisibility(View.GONE);
        }
        mAttachmentAdapter.notifyDataSetChanged();

        //图片
        initPic();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("通知详情");
    }

    /**
     * Picks the right title-bar control; onClickRight must branch on the same conditions. A
     * non-sender gets the share image, unless isShanxi is true, in which case nothing is shown.
     * The sender gets "修改" for status 0, the top_bar image for status 1, and nothing for any other
     * status.
     */
    private void setTitleRightView() {
        if (detailBean == null) {
            return;
        }

        if (detailBean.uid_send != BaseData.getInstance(this).uid) {
            if (EduYunClientApp.isShanxi()) {
                removeRight();
            } else
                setTitleRightImage(R.drawable.notice_web_share_button);
        } else if (detailBean.status == 0) {
            setTitleRight("修改");
        } else if (detailBean.status == 1) {
            setTitleRightImage(R.drawable.top_bar);
        } else {
            removeRight();
        }
    }

    /**
     * Mirrors setTitleRightView: a non-sender shares, a sender with status 0 opens the publish
     * screen with the bean for editing, and status 1 opens a panel with statistics and share. No
     * action is taken for other statuses.
     */
    @Override
    public void onClickRight() {
        if (detailBean == null)
            return;

        if (detailBean.uid_send != BaseData.getInstance(this).uid) {
            shareNotice();
        } else if (detailBean.status == 0) {
            Intent intent = new Intent(this, EduNoticePublishActivity.class);
            intent.putExtra("IntentData", detailBean);
            if (mPush != null)
                intent.putExtra("intent_data_push", mPush);
            // The result comes back to onActivityResult with GO_REVISE as the request code.
            startActivityForResult(intent, GO_REVISE);
        } else if (detailBean.status == 1) {
            if (eduNoticeOperatorPanel == null) {
                eduNoticeOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"查看统计", "分享"});
                eduNoticeOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(EduNoticeDetailActivity.this, EduNoticeStatisticsActivity.class);
                                // The statistics screen gets the notice id from the bean, and the
                                // class and school from the identity used for the request.
                                intent.putExtra("sendId", detailBean.id);
                                intent.putExtra("classId", mIdentity.class_id);
                                intent.putExtra("schoolId", mIdentity.school_id);
                                startActivity(intent);
                                break;
                            case 1:
                                shareNotice();
                                break;

                        }
                    }
                });
            }
            eduNoticeOperatorPanel.show(this);

            // Item 1 is share; it is hidden when isShanxi is true. Visibility is set after show,
            // so it is applied on each opening.
            eduNoticeOperatorPanel.setVisibility(1, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The ShareUtil and its entity are built on the first call only; later calls reopen the same
     * share with the URL, title and text from the bean at that time.
     */
    private void shareNotice() {
        if (detailBean == null) {
            return;
        }
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(EduNoticeDetailActivity.this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = detailBean.share_url;
            entity.title = detailBean.share_title;
            entity.content = detailBean.share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }

    /**
     * Picks a layout by how many URLs there are. One URL goes in the first image, two URLs fill
     * both images, and zero or three or more use the grid. Each single image shows defaultHead
     * when loading starts and the bitmap on completion; on failure it keeps the placeholder.
     */
    private void initPic() {
        if (imgUrl.length == 1) {
            edu_notice_messageDetail_Image1.setVisibility(View.VISIBLE);
            FileCacheForImage.DownloadImage(imgUrl[0], edu_notice_messageDetail_Image1, new FileCacheForImage.ImageCacheListener() {

                @Override
                public void onStarted(View v, String url) {
                    edu_notice_messageDetail_Image1.setImageDrawable(defaultHead);
                }

                @Override
                public void onFailed(View v, String url) {

                }

                @Override
                public void onCompleted(View v, Bitmap bitmap, String url, String filePath) {
                    edu_notice_messageDetail_Image1.setImageBitmap(bitmap);
                }
            });
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);
            edu_notice_messageDetail_ImageGv.setVisibility(View.GONE);
        } else if (imgUrl.length == 2) {
            edu_notice_messageDetail_Image1.setVisibility(View.VISIBLE);
            FileCacheForImage.DownloadImage(imgUrl[0], edu_notice_messageDetail_Image1, new FileCacheForImage.ImageCacheListener() {

                @Override
                public void onStarted(View v, String url) {
                    edu_notice_messageDetail_Image1.setImageDrawable(defaultHead);
                }

                @Override
                public void onFailed(View v, String url) {

                }

                @Override
                public void onCompleted(View v, Bitmap bitmap, String url, String filePath) {
                    edu_notice_messageDetail_Image1.setImageBitmap(bitmap);
                }
            });
            edu_notice_messageDetail_Image2.setVisibility(View.VISIBLE);
            FileCacheForImage.DownloadImage(imgUrl[1], edu_notice_messageDetail_Image2, new FileCacheForImage.ImageCacheListener() {

                @Override
                public void onStarted(View v, String url) {
                    edu_notice_messageDetail_Image2.setImageDrawable(defaultHead);
                }

                @Override
                public void onFailed(View v, String url) {

                }

                @Override
                public void onCompleted(View v, Bitmap bitmap, String url, String filePath) {
                    edu_notice_messageDetail_Image2.setImageBitmap(bitmap);
                }
            });
            edu_notice_messageDetail_ImageGv.setVisibility(View.GONE);

        } else {
            edu_notice_messageDetail_Image1.setVisibility(View.GONE);
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);

            ResourcesUtil res = ResourcesUtil.getInstance(EduNoticeDetailActivity.this);
            // Three columns share the screen width minus a 60 dimen margin. For example, if the
            // width is 1080 and the dimen resolves to 180, each cell is (1080-180)/3 = 300 pixels
            // square.
            picSize = (ScreenlUtil.getScreenWidth(EduNoticeDetailActivity.this) - res
                    .get_dimen_dp_int(60)) / 3;
            NoticePicAdapter picAdapter = new NoticePicAdapter();
            edu_notice_messageDetail_ImageGv.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_ImageGv.setAdapter(picAdapter);
            edu_notice_messageDetail_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Passes the whole URL list and the tapped index to the host's image viewer,
                    // so the user can page through every picture from that one.
                    mHostInterface.imageDetail(EduNoticeDetailActivity.this, Arrays.asList(imgUrl), position, true);
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code, with GO_REVISE's value 273. This screen
        // then finishes and passes 276 back to its own caller.
        if (resultCode == 273) {
            setResult(276);
            finish();
        }
    }

    /**
     * Grid adapter backed directly by imgUrl; getItem and getItemId return fixed values, because
     * item clicks use only the position.
     */
    private class NoticePicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgUrl == null ? 0 : imgUrl.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View imgView = convertView;
            // New cells are square picSize views with centre crop; recycled cells keep their size
            // and scale type.
            if (null == imgView) {
                ImageView imageView = new ImageView(EduNoticeDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new GridView.LayoutParams(picSize, picSize));
                imgView = imageView;
            }
            ImageView imageView = (ImageView) imgView;
            String url = imgUrl[position];
            if (TextUtils.isEmpty(url)) {
                imageView.setTag(null);
                imageView.setImageDrawable(defaultHead);
            } else if (!url.equals(imageView.getTag())) {
                imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, imageView,new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
            }
            return imgView;
        }
    }


    /**
     * An attachment already in the file cache opens at once. Otherwise the progress overlay is
     * reset to 0, att_Url is set so the callbacks match this URL, and the download starts; the
     * file is opened later in result.
     */
    private void clickAttachment(Attachment data) {
        if (FileCacheUtil.FileHasDownload(EduNoticeDetailActivity.this, data.url)) {
            openFile(FileCacheUtil.getDownloadFilePath(EduNoticeDetailActivity.this, data.url), FileTypeUtil.getFileDotSuffix(data.url));
        } else {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.VISIBLE);
            att_Url = data.url;
            edu_notice_messageDetali_progressBar.setProgress(0);
            edu_notice_messageDetail_progress.setText("0%");
            FileCacheUtil.DownloadFile(EduNoticeDetailActivity.this, att_Url);
        }
    }

    /**
     * An empty path is ignored silently. If no app can open the file, a message says so.
     */
    private void openFile(String filePath, String suffix) {
        if (!TextUtils.isEmpty(filePath)) {
            if (!FileTypeUtil.openFile(EduNoticeDetailActivity.this, filePath, suffix)) {
                showMessage("找不到打开此文件的应用！");
            }
        }
    }

    /**
     * Called for downloads of any URL through the shared listener; only the current att_Url is
     * handled. An empty filePath means failure. Otherwise the file opens, using the suffix taken
     * from the URL.
     */
    @Override
    public void result(String url, String filePath) {
        if (url.equals(att_Url)) {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(filePath)) {
                showMessage("下载失败");
            } else {
                showMessage("下载成功");
                openFile(filePath, FileTypeUtil.getFileDotSuffix(att_Url));
            }
        }
    }

    /**
     * progressfloat is a fraction from 0 to 1. For example 0.25 shows "25%" as text, and the bar
     * gets 90, which is 360 times the fraction.
     */
    @Override
    public void progress(String url, float progressfloat, long size, long Total) {
        if (url.equals(att_Url)) {
            int progress = (int) (progressfloat * 100);
            edu_notice_messageDetail_progress.setText(String.format("%s%%", String.valueOf(progress)));
            edu_notice_messageDetali_progressBar.setProgress((int) (360 * progressfloat));
        }
    }

    @Override
    public void onDestroy() {
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Rows come straight from detailBean.at_list; the count is 0 while the bean or its list is
     * null.
     */
    private class AttachmentAdapter extends RecyclerView.Adapter<AttahmentViewHolder> {

        @Override
        public int getItemCount() {
            return detailBean == null || detailBean.at_list == null ? 0 : detailBean.at_list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AttahmentViewHolder holder, int position) {
            holder.setContent(detailBean.at_list.get(position));
        }

        @NonNull
        @Override
        public AttahmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout ll = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schoolnotice_details_attachment, parent, false);
            return new AttahmentViewHolder(ll);
        }
    }

    /**
     * Keeps the bound attachment so the click listener, which is set once in the constructor,
     * always opens the row's current item. It does nothing before the first bind.
     */
    public class AttahmentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_attachment_name;
        Attachment mAttachment;

        AttahmentViewHolder(View itemView) {
            super(itemView);
            tv_attachment_name = itemView.findViewById(R.id.tv_attachment_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAttachment != null) {
                        clickAttachment(mAttachment);
                    }
                }
            });
        }

        public void setContent(Attachment attachment) {
            mAttachment = attachment;
            tv_attachment_name.setText(attachment.name);
        }
    }

    /**
     * Sent as the request code to the edit screen, and also compared with the result code in
     * onActivityResult.
     */
    public static final int GO_REVISE = 273;
}
