/*
 * Lets a user write a new school notice, or edit one passed in as a serialized detail bean, with a
 * title, body, pictures, classes, recipient groups, a schedule time, an SMS flag and either a
 * teacher group or a custom group name. Pickers for classes, targets, teacher groups and pictures
 * are started for a result, and onActivityResult writes what they return into shared fields. The
 * right title button validates the form and hands the picture paths and the already-uploaded map
 * to an upload dialog. That dialog's result callback joins the URLs and sends either a create or a
 * revise JSON request over TCP; success goes through a main-looper handler that sets a result code
 * and finishes. Leaving compares the fields with their default or loaded values and asks for
 * confirmation when something differs.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.view.NoScrollGridView;

public class EduNoticePublishActivity extends BaseTitleActivity implements View.OnClickListener, CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    public final static String FLAG_GENEARCH = "genearch";
    public final static String FLAG_TEACHER = "teacher";
    private final static int MAX_PHOTOS = 9;//最多图片数
    private LinearLayout Edu_NoticePublishAct_ChoseClass;
    private TextView Edu_NoticePublishAct_ChoseClass_Tx;
    private LinearLayout Edu_NoticePublishAct_ChoseTarget;
    private TextView Edu_NoticePublishAct_ChoseTarget_Tx;
    private LinearLayout Edu_NoticePublishAct_ChoseTime;
    private TextView Edu_NoticePublishAct_ChoseTime_Tx;
    private CheckBox eduNotice_choseClass_list_groupCheckbox;
    private EditText Edu_NoticePublishAct_Context;
    private NoScrollGridView PicGv;
    NoticePicAdapter mNoticePicAdapter;
    private OperateDialog operateMenu;

    /**
     * Holds both newly picked local files and, in edit mode, the already published URLs flagged
     * isPublished; the grid adapter, the preview panel and the publish step all read this same
     * list.
     */
    private final ArrayList<ImageBean> noticePublicPicList = new ArrayList<>();
    private EduNoticeDetailBean detailBean;//如果不为空表示是从详情页跳转过来的编辑通知，否则没有值
    /**
     * Mirror the two mutually exclusive checkboxes through their change listeners; backActivity
     * reads them to decide whether the signature choice was touched.
     */
    private boolean isSelectGroup, isSelectCustom;
    private TeacherGroupEntity attMoveGetType;//当前学校老师分组
    private CheckBox group_sign;
    private CheckBox custom_sign;
    private TextView group_name;//分组文本框
    private EditText custom_name;//自定义分组
    private EditText noticeTitle;
    Drawable imageD;
    private int picSize;//图片尺寸
    private IdentityBean mIdentity;
    /**
     * oldClassSet is parsed once from the loaded notice and never changed; newClassSet is the
     * working selection, started as a separate copy so that isModify can compare the two by
     * content.
     */
    private HashSet<Integer> oldClassSet;
    private HashSet<Integer> newClassSet;
    private boolean isSendSText;//是否转发短信
    private String oldTitle;
    /**
     * True when no detail bean arrived; it selects the create request, the result code and which
     * change check applies.
     */
    private boolean isNewPublish;
    private PicturePanel pictureShowPanel;
    private boolean pictureChange = false;//list中的图片是否发生变化
    /**
     * Rotation in degrees per image UUID, shared with the preview panel; the adapter puts it into
     * each cell's tag so that a rotated picture is drawn again.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * The same pattern formats the time label and the plan_time sent to the server, so a loaded
     * label can be sent back unchanged when editing.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Dispatches taps on the class, target and time rows, the custom-name field and the group row;
     * each picker is started for a result that onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Edu_NoticePublishAct_ChoseClass://班级选择
                Intent intentClass = new Intent(EduNoticePublishActivity.this, PublishSelectClassActivity.class);
                // The current selection is passed only when it is non-empty, so the class picker
                // can preselect it.
                if (newClassSet != null && newClassSet.size() > 0) {
                    intentClass.putExtra("IntentData", newClassSet);//直接传数据方便处理
                }
                startActivityForResult(intentClass, CHOSE_CLASS_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTarget://对象选择
                Intent intentTarget = new Intent(EduNoticePublishActivity.this, PublishSelectGroupActivity.class);
                if (newGroup != null) {
                    intentTarget.putExtra("IntentData", newGroup);//直接传数据方便处理
                }
                intentTarget.putExtra("isActivities", false);
                startActivityForResult(intentTarget, CHOSE_TARGET_FLAG);
                break;
            case R.id.Edu_NoticePublishAct_ChoseTime://时间选择
                // The date-time picker is created once and reused; selectDate seeds it with the
                // last confirmed value.
                if (selectTimePop == null) {
                    selectTimePop = mHostInterface.getSelectDateTime(this);
                }
                // Confirming updates three things together: the visible label, PublishDate (the
                // non-empty string that marks a scheduled notice) and selectDate for the next
                // opening.
                selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(date));
                        PublishDate = dateFormat.format(date);
                        selectDate = date;
                    }
                });
                break;
            // Tapping the custom-name field selects the custom option, which unchecks the group
            // option through its listener.
            case R.id.custom_name:
                checkAndSelectCustom();
                break;
            case R.id.group_sign_layout:
                checkAndSelectGroup(true);
                break;
        }
    }

    /**
     * Checking group_sign fires its listener only if the box was unchecked, and that listener
     * calls back in here with reGet set only when no group is chosen yet. The goGroup flag keeps
     * this nesting from starting the picker twice: from the row with nothing chosen, the inner
     * call starts it and the outer call finds goGroup set. With a group already chosen, the inner
     * call passes false and the outer call (reGet true) reopens the picker.
     */
    private void checkAndSelectGroup(boolean reGet) {
        group_sign.setChecked(true);
        // goGroup stays true until onActivityResult sees TEACHER_GROUP, whatever the result code.
        if (reGet && !goGroup) {
            //去分组
            goGroup = true;
            Intent intent = new Intent(this, SchoolNoticeTeacherGroupActivity.class);
            if (attMoveGetType != null) {
                intent.putExtra("IntentData", attMoveGetType);
            }
            startActivityForResult(intent, TEACHER_GROUP);
        }
    }

    private void checkAndSelectCustom() {
        custom_sign.setChecked(true);
    }

    /**
     * initView must run first because initData writes into the views. initData sets checkboxes
     * before initClickEvent attaches listeners, so loading does not start the group picker and
     * sets the flags directly. initPicGv comes last so that the adapter sees the pictures initData
     * loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_publish);
        initView();
        initData();
        initClickEvent();
        initPicGv();
    }

    /**
     * Sets up identity and, in edit mode, fills every field and keeps the original values that
     * backActivity and isModify compare against.
     */
    private void initData() {
        //从推送进入时，mIdentity要和推送一致
        PushInfoEntity entity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        // When opened from a push, the identity is built from the push entity instead of the
        // logged-in one, so the school id and uid match the push.
        if (entity == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(entity);
        }
        detailBean = (EduNoticeDetailBean) getIntent().getSerializableExtra("IntentData");
        // With no detail bean the screen creates; the title gets a dated default and both
        // signature boxes start unchecked.
        isNewPublish = detailBean == null;
        if (isNewPublish) {
            initNoticeTitle();
            custom_sign.setChecked(false);
            group_sign.setChecked(false);
        } else {
            //编辑模式
            setTitleMiddle("编辑通知");
            // Class ids are split on commas; empty, non-numeric and zero entries are dropped, so
            // "3,,x,5" gives {3, 5}. When the field is empty, oldClassSet stays null.
            if (!TextUtils.isEmpty(detailBean.class_ids)) {
                String[] classIds = detailBean.class_ids.split(",");
                oldClassSet = new HashSet<>();
                for (String id : classIds) {
                    if (!TextUtils.isEmpty(id)) {
                        int classId = 0;
                        try {
                            classId = Integer.parseInt(id);
                        } catch (Exception e) {

                        }
                        if (classId != 0) {
                            oldClassSet.add(classId);
                        }
                    }
                }
            }
            // A separate copy, so that edits in the class picker result never change oldClassSet.
            newClassSet = oldClassSet == null ? null : new HashSet<>(oldClassSet);
            if (oldClassSet != null && oldClassSet.size() > 0) {
                Edu_NoticePublishAct_ChoseClass_Tx.setText(detailBean.class_names);//只显示班级名称
            }

            // In edit mode oldGroup always exists, even with no ids, and group ids are parsed by
            // the same rule as class ids.
            oldGroup = new PublishSelectGroupActivity.PublishSelectGroupIntent();
            if (!TextUtils.isEmpty(detailBean.group_ids)) {
                String[] groupIds = detailBean.group_ids.split(",");
                for (String id : groupIds) {
                    if (!TextUtils.isEmpty(id)) {
                        int groupId = 0;
                        try {
                            groupId = Integer.parseInt(id);
                        } catch (Exception e) {

                        }
                        if (groupId != 0) {
                            oldGroup.groupIds.add(groupId);
                        }
                    }
                }
            }
            oldGroup.showText = detailBean.group_names;
            Edu_NoticePublishAct_ChoseTarget_Tx.setText(oldGroup.showText);
            // newGroup starts as the same object as oldGroup and differs only after the target
            // picker returns a new object, which the equality check in backActivity depends on.
            newGroup = oldGroup;
            noticeTitle.setText(detailBean.title);
            Edu_NoticePublishAct_Context.setText(detailBean.context);
            // If the loaded date cannot be formatted, the error is logged and the time label keeps
            // its layout text.
            try {
                Edu_NoticePublishAct_ChoseTime_Tx.setText(dateFormat.format(detailBean.get_date));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each stored picture URL containing a slash becomes a published ImageBean. The URL is
            // also mapped to its last path segment in uploadMap, which publishing later hands to
            // the upload dialog; for example a URL ending in /p1.jpg maps to p1.jpg. Entries
            // without a slash are skipped.
            if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                String[] pics = detailBean.mes_pic.split(",");
                if (pics.length > 0) {
                    for (String pic : pics) {
                        int index = pic.lastIndexOf("/");
                        if (index != -1) {
                            ImageBean imageBean = new ImageBean(pic);
                            imageBean.isPublished = true;
                            noticePublicPicList.add(imageBean);
                            uploadMap.put(pic, pic.substring(index + 1, pic.length()));//已上传的图片加入上传映射
                        }
                    }
                }
            }
            // Only mes == 1 counts as SMS on; the checkbox is set before its listener exists, so
            // the flag is assigned here too.
            if (detailBean.mes == 1) {
                isSendSText = true;
            } else {
                isSendSText = false;
            }
            eduNotice_choseClass_list_groupCheckbox.setChecked(isSendSText);

            // A zero teacher group id means either a custom name (when modify_group_name is
            // non-empty) or no signature; a non-zero id rebuilds the chosen group from id and
            // name. The label is written as "(name)", and backActivity strips those brackets
            // again.
            int teacher_group_id = detailBean.teacher_group_id;
            //如果没有群组id，就取修改群组的名称
            if (teacher_group_id == 0) {
                if (!TextUtils.isEmpty(detailBean.modify_group_name)) {
                    custom_name.setText(detailBean.modify_group_name);
                    custom_sign.setChecked(true);
                    isSelectCustom = true;
                } else {
                    custom_sign.setChecked(false);
                    isSelectCustom = false;
                }
                group_sign.setChecked(false);
                isSelectGroup = false;
            } else {
                isSelectCustom = false;
                isSelectGroup = true;
                custom_sign.setChecked(false);
                group_sign.setChecked(true);
                group_name.setText(String.format("(%s)", detailBean.modify_group_name));
                attMoveGetType = new TeacherGroupEntity();
                attMoveGetType.id = teacher_group_id;
                attMoveGetType.name = detailBean.modify_group_name;
            }

        }
    }

    /**
     * Binds views and wires the custom-name focus rule; the SMS option row is hidden when
     * EduYunClientApp.isShanxi() returns true.
     */
    private void initView() {
        PicGv = (NoScrollGridView) findViewById(R.id.Edu_NoticePublishAct_Show_Gridview);
        noticeTitle = (EditText) findViewById(R.id.Edu_NoticePublishAct_Title);
        Edu_NoticePublishAct_ChoseClass = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseClass);
        Edu_NoticePublishAct_ChoseClass_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseClass_Tx);
        Edu_NoticePublishAct_ChoseTarget = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseTarget);
        Edu_NoticePublishAct_ChoseTarget_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseTarget_Tx);
        Edu_NoticePublishAct_ChoseTime = (LinearLayout) findViewById(R.id.Edu_NoticePublishAct_ChoseTime);
        Edu_NoticePublishAct_ChoseTime_Tx = (TextView) findViewById(R.id.Edu_NoticePublishAct_ChoseTime_Tx);
        eduNotice_choseClass_list_groupCheckbox = (CheckBox) findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
        Edu_NoticePublishAct_Context = (EditText) findViewById(R.id.Edu_NoticePublishAct_Context);
        TextView wordCount = (TextView) findViewById(R.id.tv_workcount);
        // The body shows its character count against a limit of 400 in the wordCount view.
        Utility.textHintFormat(Edu_NoticePublishAct_Context, wordCount, 400);//内容字数限制提示
        group_name = (TextView) findViewById(R.id.group_sign_text);
        custom_name = (EditText) findViewById(R.id.custom_name);
        group_sign = (CheckBox) findViewById(R.id.group_sign);
        custom_sign = (CheckBox) findViewById(R.id.custom_sign);
        custom_name.setOnClickListener(this);
        // Focusing the custom-name field selects the custom option as well, not only tapping it.
        custom_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkAndSelectCustom();
                }
            }
        });
        findViewById(R.id.eduNotice_choseClass_list_groupCheckbox_layout)
                .setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    /**
     * Listeners keep isSendSText, isSelectGroup and isSelectCustom equal to their checkboxes,
     * which the send and back paths read.
     */
    private void initClickEvent() {
        Edu_NoticePublishAct_ChoseClass.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTarget.setOnClickListener(this);
        Edu_NoticePublishAct_ChoseTime.setOnClickListener(this);
        eduNotice_choseClass_list_groupCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendSText = isChecked;
            }
        });
        group_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectGroup = isChecked;
                // Checking the group box asks for the teacher-group picker only when no group was
                // chosen before, then unchecks custom; unchecking does nothing more than clear the
                // flag.
                if (isChecked) {
                    //群组与自定义互斥
                    checkAndSelectGroup(attMoveGetType == null);
                    custom_sign.setChecked(false);
                }
            }
        });
        custom_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectCustom = isChecked;
                // Checking custom unchecks the group box, whose listener then clears
                // isSelectGroup.
                if (isChecked) {
                    group_sign.setChecked(false);
                }
            }
        });
        findViewById(R.id.group_sign_layout).setOnClickListener(this);
    }

    /**
     * 设置通知标题默认值
     */
    private void initNoticeTitle() {
        // 发布通知时 通知名称设置默认值
        oldTitle = String.format("%s 通知", StringFormatUtil.getDateString(new Date()));
        // oldTitle keeps the default so that isModify can tell whether the user changed it.
        noticeTitle.setText(oldTitle);
    }

    /**
     * Rebuilt from the picture list on each publish; the upload dialog gets it in display order.
     */
    private final List<String> localImages = new ArrayList<>();
    /**
     * Picture path to uploaded name, pre-filled in edit mode for published pictures and passed to
     * each upload dialog.
     */
    private final Map<String, String> uploadMap = new HashMap<>();

    /**
     * Cell size is a fifth of the screen width after a 60 dp margin; for example, a 1080 px screen
     * where that margin resolves to 180 px gives 900 / 5 = 180 px cells.
     */
    private void initPicGv() {
        // 设置通知发布的时候显示的九宫格图片的宽度
        ResourcesUtil resourceUtil = ResourcesUtil.getInstance(this);
        picSize = (ScreenlUtil.getScreenWidth(this) - resourceUtil.get_dimen_dp_int(60)) / 5;

        mNoticePicAdapter = new NoticePicAdapter();
        PicGv.setAdapter(mNoticePicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int picCount = mNoticePicAdapter.getPicCount();
                // The last cell is the add tile only while pictures are fewer than cells;
                // otherwise any tap opens the preview at that index.
                if (position == mNoticePicAdapter.getCount() - 1 && picCount < mNoticePicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is built once over the same list and rotation map, so deletions
                    // and rotations change them in place; onChange redraws the grid and sets
                    // pictureChange for the edit-mode check.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(EduNoticePublishActivity.this, noticePublicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mNoticePicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(),position);
                }
            }
        });
    }

    /**
     * Upload directory is derived from the current identity's school id.
     */
    @Override
    public String getOSSDirDirectory() {
        return OSSUtil.getMessageDirectory(mIdentity.school_id);
    }

    /**
     * Clears isPublishing so the publish button works again. Outside debug, a non-negative result
     * is shown as a 1-based picture number (result 2 gives the third picture); a negative one
     * shows the raw message, and an empty message shows nothing.
     */
    @Override
    public void onUploadPicturesFail(int result, String message) {
        isPublishing = false;
        if (!TextUtils.isEmpty(message)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(message);
            } else {
                if (result >= 0) {
                    showMessage("第" + (result + 1) + "张图片上传失败");
                } else {
                    showMessage(message);
                }
            }
        }
    }

    /**
     * URLs are joined with commas and the trailing comma removed, so two URLs a and b give "a,b";
     * no URLs give "", which later sends pic_mes false. The flag isNewPublish picks create or
     * revise.
     */
    @Override
    public void onUploadPicturesResult(List<String> urlList) {
        StringBuilder builder = new StringBuilder();
        if (urlList != null && urlList.size() > 0) {
            for (String url : urlList) {
                builder.append(url);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        if (isNewPublish) {
            NoticePublishRequset(builder.toString());
        } else {
            reviseRequest(builder.toString());
        }
    }

    /**
     * 通知发布/修改的九宫格适配器 展示已经选中的图片
     */
    private class NoticePicAdapter extends BaseAdapter {
        /**
         * Cells are pictures plus one add tile, capped at MAX_PHOTOS: 3 pictures give 4 cells, 8
         * give 9, 9 give 9 with no add tile. getItem and getItemId return placeholders; callers
         * use positions directly.
         */
        @Override
        public int getCount() {
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        int getPicCount() {
            return noticePublicPicList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as ImageView; new ones get square picSize bounds and
            // centre crop.
            ImageView icon;
            if (convertView == null) {
                icon = new ImageView(EduNoticePublishActivity.this);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                convertView = icon;
            } else {
                icon = (ImageView) convertView;
            }
            // Same add-tile test as the click handler; the tag is cleared so a later picture in
            // this cell always counts as a change.
            if (position == getCount() - 1 && noticePublicPicList.size() < getCount()) {
                icon.setTag(null);
                icon.setImageResource(R.drawable.addpicture);// 添加图片按钮
            } else if (position < noticePublicPicList.size()) {
                String filePath = noticePublicPicList.get(position).mPath;
                UUID uuid = noticePublicPicList.get(position).mUUID;
                boolean isUpload = noticePublicPicList.get(position).isPublished;
                Integer degree = pathRotate.get(uuid);
                // The tag combines UUID and rotation, so an unchanged picture is not loaded again
                // on each refresh, while a rotation alters the tag and forces a reload.
                ImageTag tag = new ImageTag(uuid,degree == null ? 0 : degree);

                if (!tag.equals(icon.getTag())) {
                    icon.setTag(tag);
                    // The drawable is cleared before the asynchronous load so a recycled cell does
                    // not briefly show its previous picture.
                    icon.setImageDrawable(null);
                    // Local files are decoded from disk; published pictures are fetched by URL.
                    if (!isUpload) {
                        FileCacheForImage.DecodeBitmap(icon, filePath, new ImageTag.ImageListener(imageD, tag));
                    } else {
                        FileCacheForImage.DownloadImage(filePath, icon, new ImageTag.ImageListener(imageD, tag));
                    }
                }
            } else {
                icon.setTag(null);
                icon.setImageDrawable(imageD);
            }
            return convertView;
        }
    }

    /**
     * 弹出选择图片来源（拍照/相册）的菜单
     */
    public void getPublishPhoto() {
        // The menu is built once; both spans cover all three characters of the hint, and 0.5f
        // rounds the size to the nearest pixel.
        if (operateMenu == null) {
            SpannableString hint = new SpannableString("请选择");
            ResourcesUtil resource = ResourcesUtil.getInstance(this);
            hint.setSpan(new AbsoluteSizeSpan((int) (resource.get_dimen_size("smaller_textsize") + 0.5f)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体尺寸
            hint.setSpan(new ForegroundColorSpan(resource.getColor("common_text_grey_color")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
            operateMenu = mHostInterface.getBottomOperateDialog(this, hint, new String[]{"拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0://拍照
                            // Without any camera, a message is shown and the camera is not
                            // started.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 1://相册
                            Intent intent = new Intent(EduNoticePublishActivity.this, PictureSelectActivity.class);
                            // The album picker is limited to the free slots; with 4 pictures held
                            // it may return 5 more.
                            intent.putExtra("maxCount", MAX_PHOTOS - mNoticePicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private final int CODE_SELECT_PICS = 10;

    /**
     * Set just before the camera starts and read when its result arrives; the camera writes to
     * this path rather than returning image data.
     */
    private String cameraPath;
    private final int CODE_PUBLISH_PHOTE = 2;

    /**
     * Without camera permission, the permission is requested with code 65450 and the method
     * returns without opening the camera.
     */
    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("发布通知");
        setDefaultBack();
        setTitleRight("发布");
    }

    private Date selectDate;
    private SelectDateTime selectTimePop;
    private CommonUploadPicturesDialog uploadDialog;

    /**
     * Routes each picker result by request code into the shared fields and labels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // goGroup is cleared before the RESULT_OK check, so a cancelled group picker can still be
        // opened again.
        if (requestCode == TEACHER_GROUP) goGroup = false;
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case CODE_PUBLISH_PHOTE://拍照
                // The captured file at cameraPath is added as a new local picture and
                // pictureChange is set.
                noticePublicPicList.add(new ImageBean(cameraPath));
                mNoticePicAdapter.notifyDataSetChanged();
                pictureChange = true;
                break;
            case CODE_SELECT_PICS://相册图片
                if (data == null) return;
                ArrayList<PhotoBean> select = data.getParcelableArrayListExtra("input_picture_select_extra");
                compressType = data.getIntExtra("input_picture_type_extra", 0);
                if (select != null && !select.isEmpty()) {
                    for (PhotoBean photo : select) {
                        noticePublicPicList.add(new ImageBean(photo.getPath()));
                    }
                    mNoticePicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                }
                break;
            case CHOSE_CLASS_FLAG: {
                if (data != null) {
                    // A null set clears the selection; otherwise the contents are replaced, and an
                    // existing set is refilled in place, so newClassSet is never the same object
                    // as oldClassSet. The label takes the picker's "name" extra.
                    HashSet<Integer> classIds = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                    if (classIds == null) {
                        if (newClassSet != null) {
                            newClassSet.clear();
                        }
                    } else if (newClassSet == null) {
                        newClassSet = classIds;
                    } else {
                        newClassSet.clear();
                        newClassSet.addAll(classIds);
                    }
                    String classesName = data.getStringExtra("name");
                    Edu_NoticePublishAct_ChoseClass_Tx.setText(classesName);
                }
            }
            break;
            case TEACHER_GROUP: {
                goGroup = false;
                if (data != null) {
                    // A null entity from the picker clears the chosen group, while the label keeps
                    // its last text.
                    attMoveGetType = (TeacherGroupEntity) data.getSerializableExtra("IntentData");
                    if (attMoveGetType != null) {
                        group_name.setText(String.format("(%s)", attMoveGetType.name));
                    }
                }
                break;
            }
            case CHOSE_TARGET_FLAG:
                if (data != null) {
                    // A null return leaves newGroup null, which putPublishGroup treats as sending
                    // to both parent and teacher roles with no group ids.
                    newGroup = (PublishSelectGroupActivity.PublishSelectGroupIntent) data.getSerializableExtra("IntentData");
                    if (newGroup != null) {
                        Edu_NoticePublishAct_ChoseTarget_Tx.setText(newGroup.showText);
                    }
                }
                break;
        }
    }

    /**
     * isPublishing blocks repeated taps until the upload fails or a request answers. A title is
     * required, and the body may be empty only when at least one picture is attached. The picture
     * paths go to a new upload dialog, which reports through the two upload callbacks.
     */
    @Override
    public void onClickRight() {
        if (isPublishing) return;
        if (TextUtils.isEmpty(noticeTitle.getText().toString())) {
            showMessage("标题不能为空！");
            return;
        }
        if (noticePublicPicList.size() == 0 && TextUtils.isEmpty(Edu_NoticePublishAct_Context.getText().toString())) {
            showMessage("内容不能为空！");
            return;
        }
        isPublishing = true;
        localImages.clear();
        for (ImageBean bean : noticePublicPicList) {
            localImages.add(bean.mPath);
        }
        //上传图片
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    /**
     * 发布通知
     */
    private void NoticePublishRequset(String pics) {
        // An empty PublishDate means no time was picked: plan_time becomes the current time and
        // is_now is 1; a picked time sends that string with is_now 0. Title and body are trimmed
        // here, unlike the revise request.
        boolean isSend = isSendSText ? isSendSText : false;
        int isNowPublish = 0;// 是否即时发布
        String planTime = PublishDate;
        if (PublishDate.equals("")) {
            Date nowDate = new Date(System.currentTimeMillis());
            planTime = dateFormat.format(nowDate);
            isNowPublish = 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString().trim());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString().trim());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", isSend);// 是否选择了发送短信
            json.put("plan_time", planTime);// 通知发布的时间 或是即时发布
            json.put("user_type", mIdentity.user_type);
            json.put("pic_mes", !TextUtils.isEmpty(pics));
            json.put("mes_pic", pics);
            json.put("is_now", isNowPublish);//表示是即时发布还是定时发布
            putClassIds(json);
            putPublishGroup(json);
            putSignGroup(json);
            showLoad();
            // Create is sent as command 21/12. A failed call shows the raw content. Otherwise the
            // server's reason is always shown, and only res > 0 counts as success; both paths
            // clear the loading view and isPublishing.
            HostImpl.getHostInterface(this).startTcp(this, 21, 12, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isPublishing = false;
                    String content = result.getContent();
                    if (!result.isSuccessed()) {
                        showMessage(content); // 提示信息 发布失败
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(content);
                        int res = object.optInt("res");
                        showMessage(object.optString("reason"));
                        if (res > 0) {
                            handler.sendEmptyMessage(PublishSuccess);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    boolean isPublishing = false;

    /**
     * Runs on the main looper so finishing happens on the UI thread. The result code is 276 for a
     * new notice and CHOSE_CLASS_FLAG (273) after an edit, which lets the caller tell them apart.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PublishSuccess:
                    if (isNewPublish) {
                        setResult(276);
                    } else {
                        setResult(CHOSE_CLASS_FLAG);
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * 修改通知
     */
    private void reviseRequest(String pics) {
        // Mirrors the create request but sends title and body untrimmed, adds the notice id and
        // uses command 21/11. The plan time falls back to the time label, so only a notice with
        // neither a picked nor a loaded time is sent as immediate.
        boolean isSend = isSendSText ? isSendSText : false;
        int isNowPublish = 0;// 是否即时发布
        // Without a newly picked time, the loaded schedule that the time field shows is kept.
        String planTime = PublishDate.equals("") ? Edu_NoticePublishAct_ChoseTime_Tx.getText().toString() : PublishDate;
        if (planTime.equals("")) {
            Date nowDate = new Date(System.currentTimeMillis());
            planTime = dateFormat.format(nowDate);
            isNowPublish = 1;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message_type_id", 2);
            json.put("title", noticeTitle.getText().toString());
            json.put("context", Edu_NoticePublishAct_Context.getText().toString());
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("mes", isSend);// 是否选择了发送短信
            json.put("plan_time", planTime);// 通知发布的时间 或是即时发布
            json.put("user_type", mIdentity.user_type);
            json.put("pic_mes", !TextUtils.isEmpty(pics));
            json.put("mes_pic", pics);
            json.put("is_now", isNowPublish);//表示是即时发布还是定时发布
            json.put("id", detailBean.id);
            putClassIds(json);
            putPublishGroup(json);
            putSignGroup(json);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 21, 11, json.toString(), new onTcpListener() {

                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isPublishing = false;
                    String content = result.getContent();
                    if (!result.isSuccessed()) {
                        showMessage(content); // 提示信息 发布失败
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(content);
                        int res = object.optInt("res");
                        showMessage(object.optString("reason"));
                        if (res > 0) {
                            handler.sendEmptyMessage(PublishSuccess);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The signature is sent as a group id plus name. A checked group box sends the chosen group,
     * or 0 and "" when none is chosen; custom sends 0 with the trimmed custom name; neither sends
     * 0 and "".
     */
    private void putSignGroup(JSONObject json) throws JSONException {
        if (group_sign.isChecked()) {
            if (attMoveGetType == null) {
                //未选中
                json.put("teacher_group_id", 0);
                json.put("modify_group_name", "");
            } else {
                json.put("teacher_group_id", attMoveGetType.id);
                json.put("modify_group_name", attMoveGetType.name);
            }
        } else if (custom_sign.isChecked()) {
            //自定义
            json.put("teacher_group_id", 0);
            json.put("modify_group_name", custom_name.getText().toString().trim());
        } else {
            json.put("teacher_group_id", 0);
            json.put("modify_group_name", "");
        }
    }

    /**
     * Ids follow HashSet iteration order, so {3, 5} may go out as "3,5" or "5,3".
     */
    private void putClassIds(JSONObject json) throws JSONException {
        //班级id以逗号分隔，未选择时传空
        if (newClassSet == null || newClassSet.size() == 0) {
            json.put("class_ids", "");
        } else {
            StringBuilder builder = new StringBuilder();
            for (Integer classId : newClassSet) {
                builder.append(classId);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            json.put("class_ids", builder.toString());
        }
    }


    /**
     * oldGroup exists only in edit mode; newGroup is what is sent and may be null when no target
     * was chosen.
     */
    private PublishSelectGroupActivity.PublishSelectGroupIntent oldGroup;
    private PublishSelectGroupActivity.PublishSelectGroupIntent newGroup;

    /**
     * With no target choice, string_sender is "genearch,teacher" and group_ids is empty. Otherwise
     * group ids are comma-joined (the trailing comma is removed only when there is one), and roles
     * are joined with a comma only when both are set: teacher alone gives "teacher", neither gives
     * "".
     */
    private void putPublishGroup(JSONObject json) throws JSONException {
        StringBuilder stringSender = new StringBuilder();//角色类型 通过逗号分割
        if (newGroup == null) {
            stringSender.append(FLAG_GENEARCH);
            stringSender.append(',');
            stringSender.append(FLAG_TEACHER);
            json.put("group_ids", "");
        } else {
            StringBuilder groupBuilder = new StringBuilder();
            for (Integer groupId : newGroup.groupIds) {
                groupBuilder.append(groupId);
                groupBuilder.append(',');
            }
            if (!TextUtils.isEmpty(groupBuilder)) {
                groupBuilder.deleteCharAt(groupBuilder.length() - 1);
            }
            json.put("group_ids", groupBuilder.toString());
            //添加通过角色
            if (newGroup.selectGenearch) {
                stringSender.append(FLAG_GENEARCH);
            }
            if (newGroup.selectTeacher) {
                if (!TextUtils.isEmpty(stringSender)) {
                    stringSender.append(',');
                }
                stringSender.append(FLAG_TEACHER);
            }
        }
        json.put("string_sender", stringSender.toString());
    }


    /**
     * These values serve as request codes, as the handler's message code and as the edit result
     * code; the new-notice result 276 lies between them.
     */
    public final static int CHOSE_CLASS_FLAG = 273;//选择班级
    public final static int CHOSE_TARGET_FLAG = 274;//选择对象
    public final static int PublishSuccess = 275;//发布成功
    public final static int TEACHER_GROUP = 277;//选择群组

    private int compressType = 0;

    /**
     * 发布通知 时间
     */
    private String PublishDate = "";
    /**
     * Set while the teacher-group picker is open so that nested checkbox callbacks do not start it
     * twice.
     */
    private boolean goGroup = false;


    /**
     * The title bar back button and the system back key share one check for unsaved changes.
     */
    @Override
    public void onClickLeft() {
        backActivity();
    }


    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // The title, picture and class check runs first; further checks run only when that one
        // finds nothing.
        boolean isModify = isModify();
        if (!isModify) {
            // For a new notice, any typed body, non-empty class or target label, picked time, SMS
            // flag or signature choice counts as a change.
            if (isNewPublish) {
                //新发布时是否填写了内容
                isModify = !TextUtils.isEmpty(Edu_NoticePublishAct_Context.getText().toString().trim())
                        || !TextUtils.isEmpty(Edu_NoticePublishAct_ChoseClass_Tx.getText().toString().trim())
                        || !TextUtils.isEmpty(Edu_NoticePublishAct_ChoseTarget_Tx.getText().toString().trim())
                        || !TextUtils.isEmpty(PublishDate) || isSendSText || isSelectGroup || isSelectCustom;
            } else {
                //编辑

                //群组发送
                boolean oldGroupId = false;//原来是否选择了群组
                // For an edit, the original signature state is rebuilt from the detail bean: a
                // zero group id with a non-empty name was custom, and a non-zero id was a group.
                boolean oldIsCustom = false;//原来是否为自定义
                String oldGroupName = "";
                boolean oldIsSendSMS = detailBean.mes == 1;//短信
                if (detailBean.teacher_group_id == 0) {
                    oldIsCustom = !TextUtils.isEmpty(detailBean.modify_group_name);
                } else {
                    oldGroupId = true;//是否勾选群组
                }
                // The group label was written as "(name)", so dropping its first and last
                // characters recovers the name; "(Maths)" gives "Maths".
                if (!TextUtils.isEmpty(group_name.getText().toString().trim())) {
                    //去除括号
                    oldGroupName = group_name.getText().toString().trim().substring(1, group_name.getText().toString().trim().length() - 1);
                }
                //是否修改了群组信息(除去本身)
                boolean group = false;
                // A signature counts as changed when its type differs from the original or its
                // name differs from modify_group_name; with neither option selected, this flag
                // stays false.
                if (isSelectCustom) {
                    //显示自定义
                    if (oldIsCustom != isSelectCustom || (oldIsCustom == isSelectCustom && !custom_name.getText().toString().trim().equals(detailBean.modify_group_name))) {
                        group = true;
                    }
                } else if (isSelectGroup) {
                    //群组名称区别
                    if (oldGroupId != isSelectGroup || (oldGroupId == isSelectGroup && !oldGroupName.equals(detailBean.modify_group_name))) {
                        group = true;
                    }
                }
                //接收群组对象
                boolean isChagueTag = false;
                // True only when the target picker returned a different object that is not equal
                // to the loaded one.
                if (!newGroup.equals(oldGroup)) {
                    isChagueTag = true;
                }
                // Trimmed title and body are compared with the loaded ones, together with targets,
                // a newly picked time, the SMS flag and the signature.
                isModify = !detailBean.title.equals(noticeTitle.getText().toString().trim())
                        || !detailBean.context.equals(Edu_NoticePublishAct_Context.getText().toString().trim())
                        || isChagueTag
                        || !TextUtils.isEmpty(PublishDate) || oldIsSendSMS != isSendSText || group;
            }
        }
        // When something changed, the user must confirm before the screen finishes; cancelling
        // keeps the screen open.
        if (isModify) {
            CommonDialog.Build(this).setTitle("提示")
                    .setMessage("您当前处于编辑页面，确定返回吗？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
            return;
        }
        finish();
    }

    /**
     * @return 返回内容是否发生改变
     */
    private boolean isModify() {
        // The title is compared with the dated default for a new notice or with the loaded title
        // when editing; an empty reference title is skipped.
        String enterTitle = noticeTitle.getText().toString().trim();
        String oldText = detailBean == null ? oldTitle : detailBean.title;
        if (!TextUtils.isEmpty(oldText) && !oldText.equals(enterTitle)) {
            return true;
        }
        // A new notice is changed by any picture, but an edit only when the list was altered,
        // since loaded pictures fill the list from the start.
        if (detailBean == null) {
            if (noticePublicPicList.size() > 0) {
                return true;
            }
        } else if (pictureChange) {
            return true;
        }
        // Classes are compared by content, with null and empty treated alike: old {3, 5} and new
        // {5, 3} count as unchanged, while old {3} and a cleared selection count as changed.
        if (detailBean == null) {
            if (newClassSet != null && newClassSet.size() > 0) {
                return true;
            }
        } else {
            if (newClassSet == null) {
                if (oldClassSet != null && oldClassSet.size() > 0) {
                    return true;
                }
            } else if (oldClassSet == null) {
                if (newClassSet.size() > 0) {
                    return true;
                }
            } else {
                if (!newClassSet.equals(oldClassSet)) {
                    return true;
                }
            }
        }
        return false;
    }

}
