/*
 * Provides a screen for publishing a new school activity or editing an existing one. The activity
 * has a title, content, target classes, target groups, a publish time, an SMS flag and up to nine
 * pictures. initData decides between new and edit from the "IntentData" extra, then fills the
 * views and the baseline sets from the stored entity. Picker results come back through
 * onActivityResult into newClassSet, newGroup and publicPicList. Publishing runs onClickRight,
 * then CommonUploadPicturesDialog, then onUploadPicturesResult, then getAddActivities, which sends
 * one JSON request. isPublishing blocks a second publish until the upload fails or the request
 * returns, and the back keys compare the current state with the baseline before leaving.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectGroupActivity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.view.NoScrollGridView;

public class IssueActivitiesActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * Request codes for the class and group pickers. onActivityResult switches on these together
     * with CODE_SELECT_PICS and CODE_PUBLISH_PHOTE, so the four values must stay distinct.
     */
    public final static int CHOSE_CLASS_FLAG = 273;
    public final static int CHOSE_TARGET_FLAG = 274;
    /**
     * Tokens that putPublishGroup joins into the "string_sender" field, for example
     * "genearch,teacher" when both kinds of recipient are chosen.
     */
    public final static String FLAG_GENEARCH = "genearch";
    public final static String FLAG_TEACHER = "teacher";

    private PicturePanel pictureShowPanel;
    private PicAdapter mPicAdapter;
    private OperateDialog operateMenu;
    private NoScrollGridView PicGv;

    private CheckBox  edu_activity_choseClass_list_groupCheckbox;
    private boolean   isSendSText;//是否发送短信
    private SelectDateTime selectTimePop;//出时间组件

    private EditText edu_Activity_Title;
    private EditText edu_Activity_Context;
    private TextView edu_Activity_ChoseClass_Tx;
    private TextView edu_Activity_ChoseTarget_Tx;
    private TextView edu_Activity_ChoseTime_Tx;
    /**
     * Initial value handed to the time picker. It is null until the user confirms a time, and then
     * holds that time so the picker reopens on it.
     */
    private Date selectDate;               //日期
    /**
     * newClassSet is what gets sent. oldClassSet is the baseline parsed from the edited entity; it
     * stays null for a new activity or when the stored class_ids is empty. isModify compares the
     * two.
     */
    private HashSet<Integer> newClassSet;//班级分享时的班级id
    private HashSet<Integer> oldClassSet;
    private boolean isPublishing = false;//是否正在发布中
    private IdentityBean mIdentity;//标记当前的身份
    private boolean isNewPublish;//是否是新发布的

    private final static int MAX_PHOTOS = 9;
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();//添加的图片本地，编辑进来的是网络路径
    /**
     * Rotation per picture UUID, shared with PicturePanelImpl. getView reads it to build each
     * cell's ImageTag and treats a missing entry as 0.
     */
    private final Map<UUID,Integer> pathRotate = new HashMap<>();
    /**
     * Set when pictures are added or the preview panel reports a change. For an edited activity
     * isModify relies on this flag instead of comparing picture lists.
     */
    private  boolean pictureChange = false;

    private SchoolActivityDetailsEntity detailBean;//编辑进入设置活动内容

    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;

    /**
     * Target file for the camera. camera() sets it before launching the capture, and the
     * CODE_PUBLISH_PHOTE result reads it back.
     */
    private String cameraPath;

    private int compressType = 0;

    private CommonUploadPicturesDialog uploadDialog;
    /**
     * Reused list of the paths of every picture handed to the upload dialog. It is rebuilt from
     * publicPicList on each publish attempt.
     */
    private final List<String> localImages = new ArrayList<>();
    String oldTitle;

    /**
     * In edit mode this maps each stored picture URL to its file name after the last '/', e.g.
     * "…/a/b.jpg" to "b.jpg". It is passed to the upload dialog together with localImages.
     */
    private final Map<String,String> uploadMap = new HashMap<>();
    /**
     * Side length in pixels of each grid cell, computed once in initPicGv and applied to every
     * cell.
     */
    private int picSize;
    /**
     * Minute precision. The same format is used for the displayed time and for the "plan_time"
     * value sent to the server.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Empty means no time was picked on this screen. getAddActivities fills it before sending, and
     * backActivity counts a non-empty value as a change.
     */
    private String PublishDate = "";

    /**
     * In edit mode both fields point to one object until the group picker returns a new one. For a
     * new activity newGroup stays null, which makes putPublishGroup send both sender tokens.
     */
    private PublishSelectGroupActivity.PublishSelectGroupIntent oldGroup = null;
    private PublishSelectGroupActivity.PublishSelectGroupIntent newGroup = null;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before initData writes the stored values into them. The adapter
        // is set last, so its first layout already sees the pictures loaded in edit mode.
        setContentView(R.layout.activity_issue_activities);
        initView();
        initData();
        initClickEvent();
        initPicGv();
    }

    private void initView() {
        edu_Activity_Title = findViewById(R.id.Edu_Activity_Title);
        edu_Activity_Context = findViewById(R.id.Edu_Activity_Context);
        edu_Activity_ChoseClass_Tx = findViewById(R.id.Edu_Activity_ChoseClass_Tx);
        edu_Activity_ChoseTarget_Tx = findViewById(R.id.Edu_Activity_ChoseTarget_Tx);
        edu_Activity_ChoseTime_Tx = findViewById(R.id.Edu_Activity_ChoseTime_Tx);
        edu_activity_choseClass_list_groupCheckbox = findViewById(R.id.edu_activity_choseClass_list_groupCheckbox);
        PicGv = findViewById(R.id.Edu_Activity_Show_Gridview);
        TextView tv_workcount = findViewById(R.id.tv_workcount);
        Utility.textHintFormat(edu_Activity_Context, tv_workcount, 400);
        // The SMS checkbox row is hidden when isShanxi is true. isSendSText can still be set from
        // an edited entity in that case.
        findViewById(R.id.edu_activity_choseClass_list_groupCheckbox_layout).setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // When the screen is opened from a push, the identity comes from the push payload instead
        // of the stored account.
        PushInfoEntity shortcut = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (shortcut == null) mIdentity = BaseData.getInstance(this).getIdentity();
        else mIdentity = new IdentityBean(shortcut);
        detailBean = (SchoolActivityDetailsEntity) getIntent().getSerializableExtra("IntentData");
        isNewPublish = (detailBean == null);
        //设置数据
        if (!isNewPublish) {
            setTitleMiddle("编辑活动");

            // class_ids is comma-separated. Blank entries, non-numeric entries and zeros are all
            // skipped, so "12,,abc,0,7" yields {12, 7}.
            if(!TextUtils.isEmpty(detailBean.class_ids)){
                String[] ids = detailBean.class_ids.split(",");
                oldClassSet = new HashSet<>();
                for(String s : ids){
                    if(!TextUtils.isEmpty(s)){
                        int i = 0;
                        try {
                            i = Integer.parseInt(s);
                        } catch (Exception ignored) {

                        }
                        if(i != 0)oldClassSet.add(i);
                    }
                }
            }

            // newClassSet starts as a copy of oldClassSet. The class picker result later
            // refills newClassSet in place rather than replacing it.
            newClassSet = oldClassSet == null ? null : new HashSet<>(oldClassSet);
            // Stored class names are shown only when at least one valid id was parsed.
            if(oldClassSet != null && oldClassSet.size() > 0)edu_Activity_ChoseClass_Tx.setText(detailBean.class_names);

            // Built in every edit, even when group_ids is empty, so backActivity always has a
            // non-null baseline to compare against. Group ids are parsed with the same rules as
            // class ids.
            oldGroup = new PublishSelectGroupActivity.PublishSelectGroupIntent();
            if(!TextUtils.isEmpty(detailBean.group_ids)){
                String[] ids = detailBean.group_ids.split(",");
                for(String s : ids){
                    if(!TextUtils.isEmpty(s)){
                        int i = 0;
                        try {
                            i = Integer.parseInt(s);
                        } catch (Exception ignored) {

                        }
                        if(i != 0)oldGroup.groupIds.add(i);
                    }
                }
            }

            oldGroup.showText = detailBean.group_names;
            edu_Activity_ChoseTarget_Tx.setText(oldGroup.showText);
            // newGroup shares the oldGroup object, so backActivity's equals check stays true until
            // the group picker hands back a different object.
            newGroup = oldGroup;

            edu_Activity_Title.setText(detailBean.title);
            edu_Activity_Context.setText(detailBean.content);
            edu_Activity_ChoseTime_Tx.setText(detailBean.publish_date);
            // Stored picture URLs with no '/' are skipped. The others become ImageBeans marked
            // published, which getView downloads rather than decoding from a file.
            if (detailBean.mes_pic.size() > 0) {
                for (SchoolActivityDetailsEntity.ActivityInfoPic imageUrl : detailBean.mes_pic) {
                    int index = imageUrl.img.lastIndexOf("/");
                    if (index == -1) continue;
                    ImageBean bean = new ImageBean(imageUrl.img);
                    bean.isPublished = true;
                    publicPicList.add(bean);
                    uploadMap.put(imageUrl.img,imageUrl.img.substring(index + 1,imageUrl.img.length()));
                }
            }

            if(detailBean.mes == 1){
                isSendSText = true;
            } else{
                isSendSText = false;
            }

            // The change listener is attached later in initClickEvent, so isSendSText is assigned
            // directly above rather than through that callback.
            edu_activity_choseClass_list_groupCheckbox.setChecked(isSendSText);
        } else {
            setTitleMiddle("发布活动");
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.Edu_Activity_ChoseClass:
                        Intent intent = new Intent(IssueActivitiesActivity.this, PublishSelectClassActivity.class);
                        // The current selection is passed only when it is non-empty, so the picker
                        // opens preselected with the earlier choice.
                        if (newClassSet !=null && newClassSet.size()>0)intent.putExtra("IntentData",newClassSet);//携带上次的班级set
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTarget:
                        Intent intent2 = new Intent(IssueActivitiesActivity.this, PublishSelectGroupActivity.class);
                        if(newGroup != null) {
                            intent2.putExtra("IntentData", newGroup);
                        }
                        intent2.putExtra("isActivities",true);
                        startActivityForResult(intent2, CHOSE_TARGET_FLAG);
                        break;
                    case R.id.Edu_Activity_ChoseTime:
                        // The picker is created on first use and reused. selectDate is null the
                        // first time and otherwise the last confirmed time.
                        if(selectTimePop==null)selectTimePop = mHostInterface.getSelectDateTime(IssueActivitiesActivity.this);
                        selectTimePop.SelectDataTime(getTitleBar(),selectDate, new SelectDateTime.OnComfirm() {//选择时间
                            @Override
                            public void comfirm(Date date) {
                                edu_Activity_ChoseTime_Tx.setText(dateFormat.format(date));
                                // The chosen time is stored in the same format as the display, so
                                // the text sent as plan_time matches what the user saw.
                                PublishDate = dateFormat.format(date);
                                selectDate = date;
                            }
                        });
                        break;
                }
            }
        };
    }


    private void initClickEvent() {
        findViewById(R.id.Edu_Activity_ChoseClass).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTarget).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.Edu_Activity_ChoseTime).setOnClickListener(mUnDoubleClickListener);

        edu_activity_choseClass_list_groupCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendSText = isChecked;
            }
        });
    }

    private void initPicGv(){
        ResourcesUtil res = ResourcesUtil.getInstance(this);
        // Three cells fit across the screen after 100dp is subtracted. For example, a 1080 px
        // width with 100dp equal to 300 px gives (1080 − 300) / 3 = 260 px.
        picSize = (ScreenlUtil.getScreenWidth(this) - res.get_dimen_dp_int(100))/3;
        mPicAdapter = new PicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while there are fewer pictures than cells.
                // With 9 pictures getCount is 9, so every cell opens the preview instead.
                if (position == mPicAdapter.getCount() - 1 && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    if(pictureShowPanel == null) {
                        // The panel is created once and works on the same picture list and
                        // rotation map as the grid. Its change callback refreshes the grid and
                        // marks the pictures as changed.
                        pictureShowPanel = new PicturePanelImpl(IssueActivitiesActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {//修改后刷新本地数据，显示
                            @Override
                            public void onChange() {
                                mPicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }
    public void getPublishPhoto(){
        if(operateMenu == null){
            SpannableString title = new SpannableString("请选择");
            ResourcesUtil res = ResourcesUtil.getInstance(this);
            // The size is rounded to the nearest pixel with +0.5f. Both spans cover the three
            // characters of the title.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) (res.get_dimen_size("smaller_textsize") + 0.5f));
            title.setSpan(ass, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(res.getColor("common_text_grey_color")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The menu is built on the first call and reused. Index 0 is the camera and index 1 is
            // the album.
            operateMenu = mHostInterface.getBottomOperateDialog(this,title, new String[]{
                    "拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int item) {
                    switch (item) {
                        case 0:
                            if (Utility.getCameraNum() == 0) showMessage("当前设备不支持该功能!");
                            else camera();
                            break;
                        case 1:
                            Intent intent = new Intent(IssueActivitiesActivity.this,PictureSelectActivity.class);
                            // Only the remaining slots can be chosen; for example, with 3 pictures
                            // already added the album allows 6 more.
                            intent.putExtra("maxCount",MAX_PHOTOS - mPicAdapter.getPicCount());
                            startActivityForResult(intent,CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        // When the camera permission is missing, the method requests it with code 65450 and
        // returns without starting a capture.
        if(!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        cameraPath = FilePathUtil.getCameraPath();
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the image to cameraPath, which is why the
        // CODE_PUBLISH_PHOTE branch ignores the result intent.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(imageCaptureIntent, CODE_PUBLISH_PHOTE);
    }

    //发布活动
    private void getAddActivities(String photos) {
        // The network is checked again because uploading can take a while. isPublishing is cleared
        // on this path so the publish button works again.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            isPublishing = false;
            return;
        }
        boolean is_Teacher_sms = isSendSText ? isSendSText : false;
        // When no time was picked in this screen, an edited activity keeps its stored time;
        // otherwise the current time is sent, formatted to the minute.
        if(PublishDate.equals("")){
            Date date = new Date(System.currentTimeMillis());
            PublishDate = (isNewPublish || TextUtils.isEmpty(detailBean.publish_date)) ? dateFormat.format(date) : detailBean.publish_date;
        }
        // Paired with the dismissLoad call in the request callback.
        showLoad();
        JSONObject json = new JSONObject();
        try {
            if (isNewPublish) {//新建活动
                // An id of 0 marks a new activity. An edit sends the stored id.
                json.put("id", 0);
            } else {
                json.put("id", detailBean.id);//编辑当前活动
            }
            json.put("title", edu_Activity_Title.getText().toString().trim());
            json.put("context", edu_Activity_Context.getText().toString().trim());
            json.put("uid_send", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", is_Teacher_sms ? 1 : 0);
            json.put("plan_time", PublishDate);
            // pic_mes is 1 exactly when the joined picture string is non-empty.
            json.put("pic_mes", !TextUtils.isEmpty(photos) ? 1 : 0);
            json.put("mes_pic", photos);
            json.put("user_type", mIdentity.user_type);
            putClassIds(json);
            putPublishGroup(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SchoolActivityEntity.getAddActivitiesInfo(this, json, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer result, String msg) {
                dismissLoad();
                isPublishing = false;
                // A positive result closes the screen. Otherwise the server message is shown and
                // the user stays, with isPublishing already cleared so they can retry.
                if (result != null && result > 0) {
                    finish();
                } else
                    showMessage(msg);
            }
        });
    }
    /**
     * Joins the selected ids with commas and drops the trailing comma, e.g. {3, 8} becomes "3,8"
     * in HashSet iteration order. A null or empty set sends "".
     */
    private void putClassIds(JSONObject json) throws JSONException {
        if(newClassSet == null || newClassSet.size() == 0){
            json.put("class_ids","");
        } else {
            StringBuilder builder = new StringBuilder();
            for (Integer id : newClassSet) {
                builder.append(id);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            json.put("class_ids",builder.toString());
        }
    }
    /**
     * With no group result, group_ids is "" and string_sender is "genearch,teacher". Otherwise
     * string_sender follows the two flags: teacher only gives "teacher", both give
     * "genearch,teacher", and neither gives "".
     */
    private void putPublishGroup(JSONObject json) throws JSONException{
        StringBuilder stringSender = new StringBuilder();
        if(newGroup == null){
            stringSender.append(FLAG_GENEARCH);
            stringSender.append(',');
            stringSender.append(FLAG_TEACHER);
            json.put("group_ids","");
        } else {
            //群组ids
            StringBuilder groupIds = new StringBuilder();
            for (Integer id : newGroup.groupIds) {
                groupIds.append(id);
                groupIds.append(',');
            }
            // The guard is needed because groupIds is empty when no group was chosen, and deleting
            // a character would then fail.
            if (!TextUtils.isEmpty(groupIds)) groupIds.deleteCharAt(groupIds.length() - 1);
            json.put("group_ids", groupIds.toString());
            if (newGroup.selectGenearch) {
                stringSender.append(FLAG_GENEARCH);
            }
            if (newGroup.selectTeacher) {
                if (!TextUtils.isEmpty(stringSender))
                    stringSender.append(',');
                stringSender.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", stringSender.toString());
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Taps are ignored while an upload or request started by an earlier tap is still running.
        if (isPublishing) return;

        if(!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }

        // The title is required. The content may be empty only if at least one picture is
        // attached.
        if (TextUtils.isEmpty(edu_Activity_Title.getText().toString())) {
            showMessage("标题不能为空！");
            return;
        }

        if (publicPicList.size() == 0 && TextUtils.isEmpty(edu_Activity_Context.getText().toString())) {
            showMessage("内容不能为空！");
            return;
        }
        // Set before the dialog opens. It is cleared by the upload failure callback, by the
        // network check in getAddActivities, or by the request result.
        isPublishing = true;
        localImages.clear();
        for(ImageBean bean : publicPicList){
            localImages.add(bean.mPath);
        }
        // Every picture is passed, whether it is a local file or an already published URL,
        // together with uploadMap.
        uploadDialog = new CommonUploadPicturesDialog(this,localImages,uploadMap,this);
        uploadDialog.show();
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // isModify covers the title, pictures and classes. The blocks below add checks on the
        // other fields.
        boolean hasModify = isModify();
        if (!hasModify) {
            if (isNewPublish) {//新发布的
                // For a new activity, any content, chosen class or target text, picked time, or a
                // checked SMS box counts as a change.
                if (!TextUtils.isEmpty(edu_Activity_Context.getText().toString().trim())
                    || !TextUtils.isEmpty(edu_Activity_ChoseClass_Tx.getText().toString().trim())
                    || !TextUtils.isEmpty(edu_Activity_ChoseTarget_Tx.getText().toString().trim())
                    || !TextUtils.isEmpty(PublishDate)
                    || isSendSText)
                {
                    hasModify = true;
                }
            }
            else
            {
                // For an edited activity, a change is a different title or content, a group result
                // not equal to the baseline, a picked time, or a toggled SMS flag. Here
                // changeClass compares groups.
                boolean isMate = detailBean.mes == 1 ? true : false;
                boolean changeClass = newGroup == null || !newGroup.equals(oldGroup);
                if (!detailBean.title.equals(edu_Activity_Title.getText().toString().trim())
                    || !detailBean.content.equals(edu_Activity_Context.getText().toString().trim())
                    || changeClass
                    || !TextUtils.isEmpty(PublishDate)
                    || isMate != isSendSText)
                {
                    hasModify = true;
                }
            }
        }

        // When something changed, a confirm dialog asks before leaving, and only its confirm
        // button finishes the screen.
        if (hasModify) CommonDialog.Build(this).setTitle("提示")
                .setMessage("填写内容有变更，是否返回？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
        else finish();
    }

    //是否修改
    private boolean isModify() {
        String title = edu_Activity_Title.getText().toString().trim();
        // For a new activity the baseline is oldTitle; for an edited one it is the stored title.
        // A missing baseline counts any non-empty title as a change.
        String oldText = detailBean == null ? oldTitle : detailBean.title;
        // With a null baseline, an empty title counts as unchanged and "abc" counts as changed.
        // With a baseline, any difference after trimming counts.
        if (oldText == null ? !TextUtils.isEmpty(title) : !oldText.equals(title)) {
            return true;
        }
        // For a new activity any picture counts as a change. For an edit only the pictureChange
        // flag counts.
        if(detailBean == null) {
            //非本地图片,添加了图片
            if(publicPicList.size() > 0){
                return true;
            }
        } else if (pictureChange) {
            return true;
        }

        // For a new activity any selected class counts. For an edit the set is compared with the
        // baseline, and a null side counts only if the other side is non-empty.
        if(detailBean == null){
            if(newClassSet != null && newClassSet.size() >0)
            {//新增了班级
                return true;
            }
        } else
        {
            if(newClassSet != null)
            {
                if(oldClassSet == null){
                    if(newClassSet.size() > 0)
                        return true;
                } else {
                    // HashSet equality compares contents, so the same ids picked in a different
                    // order are not a change.
                    if(!newClassSet.equals(oldClassSet))
                    {
                        return true;
                    }
                }
            } else {
                if(oldClassSet != null && oldClassSet.size()>0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onUploadPicturesResult(List<String> paths) {
        // Joins the returned paths with commas; e.g. ["x", "y"] gives "x,y". A null or empty list
        // gives "", which makes getAddActivities send pic_mes 0.
        StringBuilder picJson = new StringBuilder();
        if(paths != null && paths.size() > 0) {
            for (String path : paths) {
                picJson.append(path);
                picJson.append(',');
            }
            picJson.deleteCharAt(picJson.length() - 1);
        }
        getAddActivities(picJson.toString());//发布
    }

    @Override
    public void onUploadPicturesFail(int position, String tipMsg) {
        // The flag is cleared so the user can tap publish again.
        isPublishing = false;
        if(!TextUtils.isEmpty(tipMsg)){
            // Nothing is shown when tipMsg is empty. Debug builds show the raw message; release
            // builds show a 1-based picture number, e.g. position 2 reports picture 3, or the raw
            // message when position is negative.
            if(EduYunClientApp.getInstance(this).isDebug()){
                showMessage(tipMsg);
            }else {
                if(position >= 0) {
                    showMessage("第" + (position + 1) + "张图片上传失败");
                } else
                    showMessage(tipMsg);
            }
        }
    }
    @Override
    public String getOSSDirDirectory() {
        // Uploaded pictures go into the message directory of the current identity's school.
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                //相机
                case CODE_PUBLISH_PHOTE:
                    // The captured file at cameraPath is appended as a new local picture.
                    publicPicList.add(new ImageBean(cameraPath));
                    mPicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                    break;
                case CODE_SELECT_PICS:
                    if(data != null) {
                        ArrayList<PhotoBean> photoBeanArrayList = data.getParcelableArrayListExtra("input_picture_select_extra");
                        // The compression type chosen in the picker is kept in compressType,
                        // defaulting to 0.
                        compressType = data.getIntExtra("input_picture_type_extra",0);
                        if(photoBeanArrayList != null && !photoBeanArrayList.isEmpty()) {
                            for(PhotoBean bean : photoBeanArrayList){
                                publicPicList.add(new ImageBean(bean.getPath()));
                            }
                            mPicAdapter.notifyDataSetChanged();
                            pictureChange = true;
                        }
                    }
                    break;
                //选择班级
                case CHOSE_CLASS_FLAG:
                    if (data != null) {
                        // A null result clears the selection. Otherwise the result is copied into
                        // the existing set in place, so newClassSet stays a separate object from
                        // oldClassSet. The label takes the "name" extra in both cases.
                        HashSet<Integer> classSet = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                        if (classSet == null){
                            if(newClassSet != null)newClassSet.clear();
                        }
                        else {
                            if(newClassSet == null){
                                newClassSet = classSet;
                            }else {
                                newClassSet.clear();
                                newClassSet.addAll(classSet);
                            }
                        }
                        String names = data.getStringExtra("name");
                        edu_Activity_ChoseClass_Tx.setText(names);
                    }
                    break;
                case CHOSE_TARGET_FLAG:
                    if (data != null) {
                        // The group result replaces newGroup and may be null, in which case
                        // putPublishGroup falls back to both sender tokens. The label is updated
                        // only for a non-null result.
                        newGroup = (PublishSelectGroupActivity.PublishSelectGroupIntent)data.getSerializableExtra("IntentData");
                        if(newGroup != null)
                            edu_Activity_ChoseTarget_Tx.setText(newGroup.showText);
                    }
                    break;
            }
        }
    }

    /**
     * Backs the picture grid: one cell per picture, plus a trailing add cell, up to MAX_PHOTOS
     * cells in total.
     */
    private class PicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PicAdapter() {
            mInflater = LayoutInflater.from(IssueActivitiesActivity.this);
        }

        @Override
        public int getCount() {
            if (publicPicList == null)
                return 0;
            // For example, 4 pictures give 5 cells, 8 give 9, and 9 give 9 with no add cell.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int getPicCount() {
            return publicPicList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHold;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
                viewHold = new ViewHolder();
                viewHold.mImg_Add = (ImageView) convertView.findViewById(R.id.iv_add);
                viewHold.mIv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHolder) convertView.getTag();
            }
            Drawable defaut = getResources().getDrawable(R.drawable.picture_defaut);
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            // This is the same add-cell test that the grid's click handler uses, so the cell that
            // shows the add icon is the one that opens the photo menu.
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                viewHold.mImg_Add.setTag(null);
                viewHold.mImg_Add.setImageResource(R.drawable.addpicture);
                viewHold.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
                viewHold.mIv_delete.setVisibility(View.GONE);
            } else {
                if(position < publicPicList.size()){
                    String path = publicPicList.get(position).mPath;
                    UUID uuid = publicPicList.get(position).mUUID;
                    boolean isOnline = publicPicList.get(position).isPublished;
                    Integer rotate = pathRotate.get(uuid);
                    // The tag combines the UUID and the rotation. A recycled view already showing
                    // the same image at the same rotation is left alone, while a new rotation
                    // forces a reload.
                    ImageTag imageTag = new ImageTag(uuid,rotate != null ? rotate : 0);
                    if (!imageTag.equals(viewHold.mImg_Add.getTag())){
                        viewHold.mImg_Add.setTag(imageTag);
                        viewHold.mImg_Add.setImageDrawable(null);
                        // Local pictures are decoded from their file path, and published ones are
                        // downloaded by URL. Each listener carries the tag so the loaded image can
                        // be matched to its cell.
                        if(!isOnline) {//本地图片
                            FileCacheForImage.DecodeBitmap(viewHold.mImg_Add, path, new ImageTag.ImageListener(defaut,imageTag));
                        } else {//服务器图片
                            FileCacheForImage.DownloadImage(path,viewHold.mImg_Add,new ImageTag.ImageListener(defaut,imageTag));
                        }
                    }
                } else {
                    // Shows the placeholder drawable for a cell that has no matching entry in the
                    // list.
                    viewHold.mImg_Add.setTag(null);
                    viewHold.mImg_Add.setImageDrawable(defaut);
                }
                viewHold.mIv_delete.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it always removes the picture at this
            // cell's current position and then refreshes the grid.
            viewHold.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publicPicList.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the two image views of a cell so recycled views skip findViewById.
         */
        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }
}
