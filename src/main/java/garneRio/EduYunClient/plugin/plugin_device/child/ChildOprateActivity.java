/*
 * Lets the user add a new care person or view and edit an existing one, passed in as the "love"
 * extra. A uid_child of 0 means add mode, and the form starts editable. Otherwise childmark holds
 * the saved values that fill the form, get restored on cancel and are compared against on save.
 * Saving sends a TCP request, either add or edit. If a new head image was chosen, it is uploaded
 * only after that request succeeds, because the upload needs the child's uid. The needUpdate and
 * updateAddr flags make the shared child list refresh on destroy and after returning from the
 * address page.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.EditTextWithIcon;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

//添加关爱人和编辑
public class ChildOprateActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm, Upload_head.onUploadListener, SelectGender.onSelectGender, DeviceDBUtil.onGetChildrenListener {

    private TextView tv_realname;
    private LinearLayout focuslayout;
    private TextView idText;
    private CircleImageView userhead;
    private EditTextWithIcon nameEdit;
    private EditTextWithIcon nickEdit;
    private TextView genderText;
    private TextView dateText;
    private RelativeLayout datelayout;
    private LinearLayout setlayout;
    private RelativeLayout addrlayout;
    private RelativeLayout phonelayout;
    private TextView addrText;
    private TextView pwdText;

    private View leftBack;
    private TextView leftText;
    /**
     * Placeholder head image, used when there is no thumbnail and while an image loads.
     */
    private Drawable defaultHead;
    private int blackTextColor;
    private int greyTextColor;
    /**
     * Working copy that the form writes into on save; in add mode it is a fresh bean with
     * uid_child 0.
     */
    private ChildBean child;
    /**
     * Stays null in add mode, and setvalue returns early in that case.
     */
    private ChildBean childmark;
    HeadPanel selectHeadPanel;
    /**
     * Request codes used to tell apart the results handled in onActivityResult.
     */
    private final short REQUEST_CODE_PWD = 2;
    private final short REQUEST_CODE_CAMERA = 3;
    private final short REQUEST_CODE_PICK = 4;
    private final short REQUEST_CODE_CROP = 5;
    /**
     * Becomes true only for an existing child after the right title button is pressed; in add mode
     * it stays false.
     */
    private boolean bEdit = false;
    /**
     * Plain password returned by SetPwdActivity in add mode; it must be non-empty before
     * addLovePerson runs.
     */
    String pwd;
    /**
     * Set after a successful save so that onDestroy asks DeviceDBUtil to reload the child list.
     */
    boolean needUpdate = false;
    /**
     * 从地址列表返回时是否需要重新请求关爱人数据
     */
    boolean updateAddr = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null extra switches the screen to add mode with an empty bean.
        child = getIntent().getParcelableExtra("love");
        if (child == null) {
            child = new ChildBean();
        } else {
            // A separate bean is built here so that edits to child never touch the reference
            // values.
            childmark = new ChildBean(child);
        }
        setContentView(R.layout.activity_child_operate_new);
        init();
        selectHeadPanel = new HeadPanel();
        // Registers for the children reply handled in result(List, String); it is removed in
        // onDestroy.
        DeviceDBUtil.addChildrenListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before requesting, so returning from the address page triggers
        // exactly one reload.
        if (updateAddr) {
            updateAddr = false;
            DeviceDBUtil.requestChildren(this);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed first, so this activity does not handle the refresh it starts
        // below.
        DeviceDBUtil.removeChildrenListener(this);
        if (needUpdate) {
            DeviceDBUtil.requestChildren(this);
        }
        super.onDestroy();
    }

    private void init() {
        Resources resources = getResources();
        defaultHead = resources.getDrawable(R.drawable.care_default_head);
        blackTextColor = resources.getColor(R.color.common_text_black_color);
        greyTextColor = resources.getColor(R.color.common_text_grey_color);

        tv_realname = (TextView) this.findViewById(R.id.tv_realname);
        focuslayout = (LinearLayout) this.findViewById(R.id.focus_layout);
        idText = (TextView) this.findViewById(R.id.user_id);
        userhead = (CircleImageView) this.findViewById(R.id.user_head);
        // The ids given this listener here are the ones handled by the switch in
        // getUnDoubleClickListener.
        userhead.setOnClickListener(mUnDoubleClickListener);
        nameEdit = (EditTextWithIcon) findViewById(R.id.user_real_name);
        nameEdit.setFocusHideHint(false);
        nickEdit = (EditTextWithIcon) findViewById(R.id.user_nick_name);
        nickEdit.setFocusHideHint(false);
        genderText = (TextView) this.findViewById(R.id.user_gender);
        genderText.setOnClickListener(mUnDoubleClickListener);
        dateText = (TextView) this.findViewById(R.id.user_date);
        datelayout = (RelativeLayout) this.findViewById(R.id.user_date_panner);
        datelayout.setOnClickListener(mUnDoubleClickListener);

        setlayout = (LinearLayout) this.findViewById(R.id.child_set_layout);
        addrlayout = (RelativeLayout) this.findViewById(R.id.child_addr_layout);
        phonelayout = (RelativeLayout) this.findViewById(R.id.child_phone_layout);
        addrlayout.setOnClickListener(mUnDoubleClickListener);
        phonelayout.setOnClickListener(mUnDoubleClickListener);
        this.findViewById(R.id.child_pwd_layout).setOnClickListener(mUnDoubleClickListener);
        addrText = (TextView) this.findViewById(R.id.child_addr);
        pwdText = (TextView) this.findViewById(R.id.child_pwd);
        initValue();
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        // Add mode leaves every field enabled at once. Address and phone are hidden because both
        // pages need an existing uid_child.
        if (child.uid_child == 0) { //添加
            idText.setVisibility(View.GONE);
            tv_realname.setText("真实姓名");
            nickEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            genderText.setEnabled(true);
            datelayout.setEnabled(true);
            setTitleRight("保存");
            setTitleLeft(leftBack);
            addrlayout.setVisibility(View.GONE); //地址隐藏 由用户设置登录密码
            phonelayout.setVisibility(View.GONE);
            pwdText.setText("设置登录密码");
            userhead.setImageDrawable(defaultHead);
        } else { //编辑关爱人

            idText.setVisibility(View.VISIBLE);
            idText.setText(String.format(Locale.getDefault(), "守护号：%d", child.uid_child));
            // With bEdit still false, this locks the fields and shows the "编辑" title button.
            updateEdit();
            setvalue(true);
            pwdText.setText("更改登录密码");
            addrText.setText(child.address);
        }
    }

    /**
     * 用childmark中的值填充界面
     *
     * @param loadhead 是否加载头像
     */
    private void setvalue(boolean loadhead) {
        if (childmark == null) {
            return;
        }
        nameEdit.setText(childmark.real_name);
        nickEdit.setText(childmark.nick_name);
        // Gender 0 shows 女, 1 shows 男, and any other value leaves the text empty.
        switch (childmark.gender) {
            case 0:
                genderText.setText("女");
                break;
            case 1:
                genderText.setText("男");
                break;
            default:
                genderText.setText(null);
                break;
        }
        dateText.setText(StringFormatUtil.getDateString(childmark.getBirth()));
        if (loadhead) {
            if (TextUtils.isEmpty(childmark.img_thumbnail)) {
                userhead.setTag(null);
                userhead.setImageDrawable(defaultHead);
            } else {
                // The tag holds the path currently shown. If the thumbnail equals it, the reload
                // is skipped; if a local image was shown, the paths differ and the saved thumbnail
                // is loaded again.
                String headpath = (String) userhead.getTag();
                if (!(childmark.img_thumbnail.equals(headpath))) {
                    userhead.setTag(childmark.img_thumbnail);
                    FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead
                            , new FileCacheForImage.Options(defaultHead)); //加载图像
                }
            }
        }
    }

    @Override
    public void initTitle() {
        if (child.uid_child == 0) {
            setTitleMiddle("添加关爱人");
        } else {
            setTitleMiddle("关爱人详情");
        }

        leftBack = mHostInterface.getDefauleBackView();
        // This "取消" label replaces the back view while editing; updateEdit swaps between the two.
        leftText = new TextView(this);
        ResourcesUtil util = ResourcesUtil.getInstance(this);
        leftText.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, util.getMediumTextSize());
        leftText.setText("取消");
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        // Makes the label follow the pressed state of its title bar container.
        leftText.setDuplicateParentStateEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through onClickLeft, so back leaves edit mode instead of
        // closing the screen.
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (bEdit) {
            cancelEdit(true);
        } else {
            super.onClickLeft();
        }
    }

    /**
     * 设置UI为不编辑状态，还原之前的值（如日期，性别）
     *
     * @param loadHead 为true时丢弃已选择的头像并重新加载原头像
     */
    private void cancelEdit(boolean loadHead) {
        // Moves focus to the container so the edit texts lose focus.
        focuslayout.requestFocus();
        bEdit = false;
        // Only birth and gender are restored here, because setvalue below rewrites both name
        // fields from childmark. The date and gender pickers write straight into child.
        child.birth = childmark.birth;
        child.gender = childmark.gender;
        // With loadHead false, as after a successful save, the chosen image path survives so it
        // can still be uploaded.
        if (loadHead) {
            headpathString = null;  //取消编辑 则不显示之前选择的头像
        }
        updateEdit();
        setvalue(loadHead); //loadHead为true则刷新头像
    }

    @Override
    public void onClickRight() {
        // For an existing child, the first press only unlocks the form. In add mode, or while
        // editing, every press goes to the save branch.
        if (child.uid_child != 0 && !bEdit) {    //进入编辑状态
            bEdit = true;
            updateEdit();
        } else {    //完成
            child.nick_name = nickEdit.getText().toString().trim();
            if (TextUtils.isEmpty(child.nick_name)) {
                showMessage("请填写昵称");
                return;
            }
            // The real name field is enabled only in add mode, or in edit mode when is_in_class is
            // 0. Otherwise the saved name is kept.
            if (nameEdit.isEnabled()) {
                child.real_name = nameEdit.getText().toString().trim();
            } else {
                child.real_name = childmark.real_name;
            }
            if (child.uid_child == 0) { //添加 没有uid
                if (TextUtils.isEmpty(pwd)) {
                    showMessage("请设置登录密码");
                    return;
                }
                addLovePerson();
            } else {
                // Compares against the saved values. For example, if only gender changed from 0 to
                // 1, editChild runs and the image, if any, is uploaded after it.
                boolean isEdit = !child.real_name.equals(childmark.real_name)
                        || !child.nick_name.equals(childmark.nick_name)
                        || child.gender != childmark.gender
                        || child.birth != childmark.birth;
                if (isEdit) {
                    editChild();
                } else if (TextUtils.isEmpty(headpathString)) { //没有修改
                    showMessage("保存成功");
                    finish();
                } else {
                    // Only the image changed, so the form leaves edit mode and keeps
                    // headpathString for the upload. result(String, String) finishes or reports
                    // the failure.
                    cancelEdit(false); //仅修改了头像
                    showLoad();
                    upload(child.uid_child);
                }
            }
        }
    }

    /**
     * 保存后或取消时切换状态
     */
    private void updateEdit() {
        nickEdit.setEnabled(bEdit);
        // A child with non-zero is_in_class never gets an editable real name. Grey text marks it
        // as locked while the other fields are editable.
        nameEdit.setEnabled(child.is_in_class == 0 && bEdit);
        genderText.setEnabled(bEdit);
        datelayout.setEnabled(bEdit);
        if (bEdit) {
            nameEdit.setTextColor(nameEdit.isEnabled() ? blackTextColor : greyTextColor);
            setTitleRight("保存");
            setTitleLeft(leftText);
        } else {
            nameEdit.setTextColor(blackTextColor);
            setTitleLeft(leftBack);
            setTitleRight("编辑");
        }
    }

    /**
     * 向后台发送编辑信息
     */
    private void editChild() {
        try {
            showLoad();
            JSONObject object = new JSONObject();
            // The request carries the logged-in user's uid plus the child's fields.
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", child.uid_child);
            object.put("real_name", child.real_name);
            object.put("nick_name", child.nick_name);
            object.put("gender", child.gender);
            Date birth = child.getBirth();
            if (birth != null) {
                // Birth is sent as a yyyyMMdd integer; for example, 7 March 2015 becomes 20150307.
                // A missing date, or a formatting error, sends 0.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    object.put("birth", Integer.valueOf(format.format(birth)));
                } catch (Exception e) {
                    object.put("birth", 0);
                }
            } else {
                object.put("birth", 0);
            }
            mHostInterface.startTcp(this, 3, 47
                    , object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    int res = object.optInt("res");
                                    // Only a res of 1 counts as success. Any other value shows the
                                    // server's reason, or "保存失败" when there is none.
                                    if (res == 1) {
                                        if (TextUtils.isEmpty(headpathString)) {
                                            showMessage("保存成功");
                                            finish();
                                            // The flag is set after finish(), which is fine
                                            // because onDestroy runs later and reads it then.
                                            if (!needUpdate) {
                                                needUpdate = true;
                                            }
                                        } else {
                                            // Saved values move into childmark so that
                                            // cancelEdit(false) shows the new data instead of
                                            // reverting it. The loading indicator stays up until
                                            // the upload reply arrives.
                                            childmark.real_name = child.real_name;
                                            childmark.nick_name = child.nick_name;
                                            childmark.birth = child.birth;
                                            childmark.gender = child.gender;
                                            cancelEdit(false);  //修改完信息不显示之前选择的头像
                                            upload(child.uid_child);  //在上传头像成功中：若成功返回后关闭页面，若失败失败信息
                                        }
                                    } else {
                                        dismissLoad();
                                        String reason;
                                        if (object.isNull("reason")) {
                                            reason = "保存失败";
                                        } else {
                                            reason = object.getString("reason");
                                        }
                                        showMessage(reason);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dismissLoad();
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加关爱人
     */
    private void addLovePerson() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            // Adding uses the key child_name, while editing uses real_name.
            object.put("child_name", child.real_name);
            object.put("nick_name", child.nick_name);
            int birth = 0;
            Date birthday = child.getBirth();
            if (birthday != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    birth = Integer.valueOf(format.format(birthday));
                } catch (Exception e) {

                }
            }
            object.put("birth", birth);
            object.put("gender", child.gender);
            // The password is sent through the host's MD5Encrypt, not as plain text.
            object.put("pwd", mHostInterface.MD5Encrypt(pwd));
            object.put("short_abc", "");
            showLoad();
            mHostInterface.startTcp(this, 7, 38, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    int res = object.optInt("res");
                                    if (res == 1) { //添加成功
                                        // Set on any successful add, so the list refreshes even if
                                        // the image upload that follows fails.
                                        if (!needUpdate) {
                                            needUpdate = true;
                                        }
                                        if (TextUtils.isEmpty(headpathString)) { //没有头像
                                            dismissLoad();
                                            showMessage("添加成功");
                                            finish();
                                        } else {    //头像上传成功or失败的返回结果在上传头像方法中
                                            // The new child's uid comes from this reply. The image
                                            // can only be uploaded now, and result(String, String)
                                            // closes the screen.
                                            long uid_child = object.optLong("uid_child");
                                            upload(uid_child);
                                        }
                                    } else {//添加失败
                                        dismissLoad();
                                        showMessage("添加失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dismissLoad();
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择的头像路径及拍照的临时路径
     */
    String headpathString;
    String tempPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so headpathString keeps whatever image was chosen before.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PWD: //设置新密码
                if (data != null) {
                    this.pwd = data.getStringExtra("pwd");
                }
                break;
            case REQUEST_CODE_CAMERA: //拍照返回,需要时裁剪
                // The camera wrote to tempPath, which is set each time the head panel opens.
                // Moving it into headpathString makes it the pending upload.
                headpathString = tempPath;
                tempPath = null;
                // When cropping is needed, headpathString is replaced by the crop output path, and
                // showHead waits for REQUEST_CODE_CROP.
                if (HeadPortraitUtil.needCrop(headpathString)) {
                    Uri output = Uri.fromFile(new File(headpathString));
                    cropPicture(output);
                } else {
                    showHead();
                }
                break;
            case REQUEST_CODE_PICK: //启动相册，选择了照片
                Uri uri = data.getData();
                // The gallery Uri is resolved to a file path, because showHead and the upload both
                // work with paths.
                headpathString = UriUtil.getImageAbsolutePath(this, uri);
                if (HeadPortraitUtil.needCrop(headpathString)) {
                    cropPicture(uri);
                } else {
                    showHead();
                }
                break;
            case REQUEST_CODE_CROP://裁剪成功展示
                // headpathString already points at the crop output, set in cropPicture.
                showHead();
                break;
        }
    }

    private void cropPicture(Uri output) {
        // Stores the path that HeadPortraitUtil.cropPicture returns, so a later REQUEST_CODE_CROP
        // result shows and uploads that file.
        headpathString = HeadPortraitUtil.cropPicture(this, output, REQUEST_CODE_CROP);
    }

    /**
     * 显示选择的头像
     */
    private void showHead() {
        // Tagging the local path makes setvalue see a mismatch later and reload the saved
        // thumbnail when editing is cancelled.
        userhead.setTag(headpathString);
        FileCacheForImage.DecodeBitmap(userhead, headpathString
                , new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
    }

    /**
     * 在保存之后才能执行添加头像方法
     * 编辑信息成功之后 便立即上传头像
     */
    private void upload(long uid) {
        // Replies go to result(String, String) on this activity, and it decides between finishing
        // and reverting the image.
        Upload_head.upload(this, uid, headpathString, this);
    }

    /**
     * 选择头像的底部操作面板
     */
    private class HeadPanel implements OperateDialog.OnOperateListener {
        private OperateDialog dialog;

        private HeadPanel() {
            dialog = HostImpl.getHostInterface(ChildOprateActivity.this).
                    getBottomOperateDialog(ChildOprateActivity.this, new String[]{"从相册选择", "拍照", "查看大图"});
            dialog.setOnClickListener(this);
        }

        void show() {
            dialog.show(ChildOprateActivity.this);
            // "查看大图" is offered only when there is something to show: a newly chosen image, or a
            // saved full image of an existing child.
            if (TextUtils.isEmpty(headpathString)) {
                if (child.uid_child != 0 && !TextUtils.isEmpty(child.img)) {
                    dialog.setVisibility(2, View.VISIBLE);
                } else {
                    dialog.setVisibility(2, View.GONE);
                }
            } else {
                dialog.setVisibility(2, View.VISIBLE);
            }

        }

        @Override
        public void OnClick(int position) {
            switch (position) {
                case 0: //相册
                    HeadPortraitUtil.action_pick(ChildOprateActivity.this, REQUEST_CODE_PICK);
                    break;
                case 1: //拍照
                    // A device with no camera gets a message instead of the capture intent.
                    if (Utility.getCameraNum() == 0) {
                        showMessage("当前设备不支持该功能!");
                        return;
                    }
                    HeadPortraitUtil.image_capture(ChildOprateActivity.this, tempPath, REQUEST_CODE_CAMERA);
                    break;
                case 2: //查看大图
                    // A newly chosen local image is shown alone. Otherwise the saved full image is
                    // shown with its thumbnail, when one exists.
                    if (TextUtils.isEmpty(headpathString)) { //如果没有选择新照片或修改过照片
                        if (child.uid_child != 0 && !TextUtils.isEmpty(child.img)) {  //不为空
                            mHostInterface.showPicture(ChildOprateActivity.this, child.img, child.img_thumbnail);
                        }
                    } else {    //有新照片
                        mHostInterface.showPicture(ChildOprateActivity.this, headpathString, null);
                    }
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.user_date_panner: //生日
                        // The date selector is created on first use and then reused. The chosen
                        // date comes back through comfirm.
                        if (timeSelector == null) {
                            timeSelector = mHostInterface.getSelectDateTime(ChildOprateActivity.this);
                        }
                        timeSelector.SelectData(getTitleBar(), child.getBirth(), ChildOprateActivity.this);
                        break;
                    case R.id.user_gender:
                        if (genderSelect == null)
                            genderSelect = new SelectGender(ChildOprateActivity.this);
                        genderSelect.selectGender(ChildOprateActivity.this);
                        break;
                    case R.id.user_head: //头像
                        // For an existing child, the head can be changed only in edit mode. Every
                        // opening gets a fresh camera path in tempPath.
                        if (child.uid_child != 0 && !bEdit) { //不为添加（即为编辑）且不为编辑状态
                            break;
                        }
                        tempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.show(); //头像
                        break;

                    case R.id.child_addr_layout: //收货地址
                        ActivityWebIntentData datab = new ActivityWebIntentData();
                        // Opens the bundled address list page for this child with type=0. The "添加"
                        // title button runs addAddress() in that page.
                        datab.url = "file:///android_asset/mall/addresslist.html?uid=" + child.uid_child + "&type=0";
                        datab.title = "地址列表";
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = "添加";
                        rightOper.rightUrl = "addAddress()";
                        rightOper.rightOperType = 2;
                        datab.rights.add(rightOper);
                        WebViewActivity.webActivity(ChildOprateActivity.this, datab);
                        // Makes onResume reload the children so that result(List, String) can
                        // refresh the shown address.
                        updateAddr = true;
                        break;
                    case R.id.child_phone_layout:
                        if (child.uid_child != 0) {
                            Intent intent = new Intent(ChildOprateActivity.this, AssociatedTelActivity.class);
                            intent.putExtra("uid_child", child.uid_child);
                            startActivity(intent);
                        }
                        break;
                    case R.id.child_pwd_layout: //修改密码
                        Intent intent = new Intent(ChildOprateActivity.this, SetPwdActivity.class);
                        // In add mode the password comes back as the "pwd" extra and is sent with
                        // the add request. For an existing child, the page receives the uid and
                        // nothing is returned.
                        if (child.uid_child == 0) {//添加跳转
                            startActivityForResult(intent, REQUEST_CODE_PWD);
                        } else { //修改密码
                            intent.putExtra("uid_child", child.uid_child);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    SelectGender genderSelect;

    @Override
    public void comfirm(Date date) {
        // Writes only into child, so cancelEdit can still restore the birth date from childmark.
        dateText.setText(StringFormatUtil.getDateString(date));
        child.setBirth(date);
    }

    SelectDateTime timeSelector;

    @Override
    public void result(String content, String errer) {
        // child.uid_child stays 0 after an add, so in add mode any upload reply shows the add
        // success message and closes the screen.
        if (child.uid_child == 0) { //添加 没有uid
            showMessage("添加成功");
            finish();
        } else {
            dismissLoad();
            // Empty content counts as a failed upload. The chosen path is dropped and the saved
            // thumbnail is shown again, while the screen stays open.
            if (TextUtils.isEmpty(content)) {
                showMessage("头像上传失败");
                headpathString = null;
                userhead.setTag(childmark.img_thumbnail);
                FileCacheForImage.DisplayImage(childmark.img_thumbnail, userhead
                        , new FileCacheForImage.Options(defaultHead)); //加载图像
            } else {
                showMessage("保存成功");
                finish();
                if (!needUpdate) {
                    needUpdate = true;
                }
            }
        }
    }

    @Override
    public void onSelected(int gender) {
        genderText.setText(StringFormatUtil.getGenderString(gender));
        // Like the date, the gender goes only into child until it is saved, so cancelling restores
        // it from childmark.
        child.gender = gender;
    }

    @Override
    public void result(final List<ChildBean> content, String error) {
        // Only the address of the matching child is copied. A null list, or add mode, leaves the
        // form untouched.
        if (content != null && child.uid_child != 0) {
            for (ChildBean head : content) {
                if (head.uid_child == child.uid_child) {
                    child.address = head.address;
                    addrText.setText(child.address);
                    break;
                }
            }
        }
    }
}
