/*
 * Lets a user fill in and submit an application form whose fields come from the server. onCreate
 * reads the chosen form from the intent and fetches its detail, and onRequestObject loads the
 * detail's fields into oaFormList, which the adapter shows. The adapter calls back into the
 * OAFormOperateListener methods for each field. Each callback records the field and row being
 * edited with saveOperateForm, then opens a picker, dialog or activity whose result is written
 * back into that field and redraws only that row. onClickRight checks every field and then either
 * submits or opens the auditor page. One MediaPlayer plays the field recordings, and the row
 * indexes it tracks decide whether a tap starts or stops playback.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SamplePathBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormRecordDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormWheelSelectDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.OAFormAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectDateUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOAUtils;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.PicturePanel2;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 内容：OA发起申请
 */

public class SchoolOARequestActivity extends BaseTitleActivity implements onRequestObjectListener<OAApplyDetailResult>
        , OAFormOperateListener, OAFormRecordDialog.onOAFormRecordListener,
        PicturePanel2.onPicturePanel2Listener<SamplePathBean> {

    /**
     * Its form_id is used both to fetch the form detail and to submit or forward the application.
     */
    private OAFormList mForm;//上个页面传来的表单列表
    private IdentityBean mIdentity;                 //身份实体

    /**
     * Shared with mAdapter, so it must only be changed together with an adapter notify; checkInput
     * and hasInput scan it.
     */
    private final List<OAForm> oaFormList = new ArrayList<>();

    private OAFormAdapter mAdapter;

    /**
     * Stays null until the detail request succeeds, and onClickRight ignores taps until then; its
     * groups list decides between direct submit and the auditor page.
     */
    private OAApplyDetailResult mFormDetail;
    /**
     * Created on the first direct submit and reused for later taps.
     */
    private SchoolOARequestUtils requestUtils;

    /**
     * Used both to write and to parse year-month-day values, including the multi-date strings
     * built by OASelectDateUtils, so parsing only succeeds on values this pattern produced.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Same role as dateFormat for date-time fields, with hours and minutes added.
     */
    private final SimpleDateFormat dTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /******************************************************************************************/

    private PicturePanel2<SamplePathBean> mPicturePanel;
    /**
     * Reused holder for the picture viewer, rebuilt from the field's enums on each click so its
     * indexes match enums.
     */
    private final List<SamplePathBean> samplePathBeans = new ArrayList<>();
    private OAFormWheelSelectDialog oaFormSelect;
    private SelectDateTime mDateTimePop;
    private OAFormRecordDialog oaRecordDialog;
    private OperateDialog oaPictureSelect;

    /**
     * The field and adapter row currently being edited. They are set before any picker opens,
     * because the results arrive asynchronously and carry no row of their own.
     */
    private OAForm mOperateOAForm;
    private int mOperateOAFormIndex;
    /**
     * Selection helper of the class, teacher or subject field being edited; onActivityResult
     * resets its selection.
     */
    private OASelectSDEnumUtils mOperateSDenumUtils;

    /**
     * At most one player exists at a time; it is released and nulled whenever playback ends.
     */
    private MediaPlayer mAudioMediaPlayer;//音频播放器
    /**
     * Path of the recording now playing, or null; onOAFormIsAudioPlay compares against it so the
     * adapter can mark the playing row.
     */
    private String mAudioPlayPath;
    /**
     * Row that was playing before the latest tap; playSound compares it with mAudioIndex to detect
     * a second tap on the same row.
     */
    private int mAudioIndexOld = -1; //上次播放音频
    private int mAudioIndex = -1; //当前播放音频



    /**
     * activityResult enum
     */
    private static final int CODE_SELECT_PICS = 11, CODE_SELECT_PHOTO = 21, CODE_SELECT_FILE = 31,
            CODE_RECORD_AUDIO = 41, CODE_SELECT_DATE = 51, CODE_SELECT_CLASS = 71,
            CODE_SELECT_TEACHER = 61, CODE_SELECT_SUBJECT = 81;

    /**
     * Set just before the camera is launched and read back on CODE_SELECT_PHOTO.
     */
    private String cameraPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a form there is nothing to load, so the activity closes; the message appears
        // only in test or debug builds.
        mForm = (OAFormList) getIntent().getSerializableExtra("IntentData");
        if (mForm == null) {
            if (EduYunClientApp.isTest() || EduYunClientApp.getInstance(this).isDebug()) {
                showMessage("form null");
            }
            finish();
        } else {
            setContentView(R.layout.activity_school_oa_request);
            // Identity is read before getFormDetail, which sends it with the request.
            mIdentity = BaseData.getInstance(this).getIdentity();
            initView();
            getFormDetail();
        }
    }

    @Override
    public void onStop() {
        //防止音频长时间播放，关闭时停止播放
        endMediaPlayer();
        super.onStop();
    }

    private void initView() {
        RecyclerView oaFormReycler = (RecyclerView) findViewById(R.id.school_oa_form_reycler);
        oaFormReycler.setLayoutManager(new LinearLayoutManager(this));
        oaFormReycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new OAFormAdapter(this, oaFormList);
        oaFormReycler.setAdapter(mAdapter);
        // A one-pixel divider in the light stroke color between form rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                new ColorDrawable(getResources().getColor(R.color.stroke_light)),
                1);
        oaFormReycler.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("发起事项");
    }

    @Override
    public void onClickLeft() {
        // Only field values count as input, so pictures added to a field's enums alone do not
        // trigger the confirmation.
        if (hasInput()) {    //只有已经有输入了才验证
            CommonDialog.Build(this)
                    .setMessage("您当前正处于编辑界面，确定返回吗？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        } else {
            super.onClickLeft();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same unsaved-input confirmation as the title back
        // button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        if (mFormDetail == null) {
            return;
        }

        if (checkInput()) {
            // With no auditor groups the application is submitted at once with null as the last
            // argument; otherwise the filled detail and form id go to the auditor page.
            if (mFormDetail.groups.size() == 0) {
                if (requestUtils == null) {
                    requestUtils = new SchoolOARequestUtils(this, mFormDetail, mForm.form_id, null);
                }
                requestUtils.finishRequest();//提交申请
            } else {
                Intent intent = new Intent(SchoolOARequestActivity.this, SchoolOARequestAuditorActivity.class);
                intent.putExtra("IntentData", mFormDetail);
                intent.putExtra("form_id", mForm.form_id);
                startActivity(intent);
            }
        } else {
            showMessage("请将表单填写完整！");
        }
    }

    /**
     * Returns false at the first field SchoolOAUtils reports incomplete; an empty field list
     * counts as complete.
     */
    private boolean checkInput() {
        for (OAForm oaForm : oaFormList) {
            if (!SchoolOAUtils.isFormInputComplete(oaForm)) {
                return false;
            }
        }
        return true;
    }


    /**
     * True as soon as any field has a non-empty value.
     */
    private boolean hasInput() {
        for (OAForm oaForm : oaFormList) {
            if (!TextUtils.isEmpty(oaForm.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取表单申请详情
     */
    private void getFormDetail() {
        // The loading view is dismissed in onRequestObject on both success and failure.
        showLoad();
        OAApplyDetailResult.getFormDetial(this, mIdentity, mForm.form_id, this);
    }

    @Override
    public void onRequestObject(OAApplyDetailResult object, String error) {
        dismissLoad();
        // On failure mFormDetail stays null, so no right title button is set and onClickRight
        // stays inert.
        if (object == null) {
            showMessage(error);
        } else {
            mFormDetail = object;
            // Replaces the adapter's field list with the fields from the detail and refreshes the
            // list.
            RecyclerUtil.updateRecycler(mAdapter, oaFormList, mFormDetail.form);
            if (mFormDetail.groups.size() == 0) {
                setTitleRight("完成");
            } else {
                setTitleRight("下一步");
            }
        }
    }

    @Override
    public void onOAFormSelectDate(OAForm oaForm, int pos, boolean isMulti) {
        saveOperateForm(oaForm, pos);
        if (isMulti) {
            // Existing value is parsed back into dates so the calendar opens preselected; an empty
            // result adds no extra.
            ArrayList<Date> selectDates = OASelectDateUtils.parseDateStr(dateFormat, oaForm.value);
            Intent intent = new Intent(this, CalendarSelectDateActivity.class);
            intent.putExtra("calendar_select_mult", true);
            if (selectDates.size() > 0) {
                intent.putExtra("IntentData", selectDates);
            }
            // The chosen dates come back through onActivityResult under CODE_SELECT_DATE.
            startActivityForResult(intent, CODE_SELECT_DATE);
        } else {
            selectSingleDate();
        }
    }

    private void selectSingleDate() {
        // Guards against running before saveOperateForm has set a field.
        if (mOperateOAForm == null) {
            return;
        }
        checkDateTimePop();
        Date selectDate = null;
        // An empty or unparseable value leaves selectDate null, so the picker opens without a
        // preset date.
        if (!TextUtils.isEmpty(mOperateOAForm.value)) {
            try {
                selectDate = dateFormat.parse(mOperateOAForm.value);
            } catch (ParseException e) {
            }
        }
        mDateTimePop.SelectData(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                // Writes into mOperateOAForm, the field saved by saveOperateForm, and redraws only
                // that row with a partial payload.
                mOperateOAForm.value = dateFormat.format(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectDateTime(OAForm oaForm, int pos) {
        saveOperateForm(oaForm, pos);
        checkDateTimePop();
        Date selectDate = null;
        // Same parse-or-null handling as selectSingleDate, using the date-time pattern.
        if (!TextUtils.isEmpty(oaForm.value)) {
            try {
                selectDate = dTimeFormat.parse(oaForm.value);
            } catch (ParseException e) {
            }
        }
        mDateTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                mOperateOAForm.value = dTimeFormat.format(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectParam(OAForm oaForm, int pos) {
        saveOperateForm(oaForm, pos);
        // Created on first use and reused for later fields.
        if (oaFormSelect == null) {
            oaFormSelect = new OAFormWheelSelectDialog(this);
        }
        // The field's enums supply the wheel's choices; the chosen string becomes the field value.
        oaFormSelect.selectValue(oaForm.enums, new OAFormWheelSelectDialog.onOAFormWheelSelectListener() {
            @Override
            public void onOAFormWheelSelect(String value) {
                mOperateOAForm.value = value;
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectPicture(OAForm oaForm, int pos) {
        saveOperateForm(oaForm, pos);
        // The chooser is built once; its gallery branch reads mOperateOAForm, which was just set.
        checkPictureSelectDialog();
        oaPictureSelect.show(this);
    }

    @Override
    public void onOAFormClickPicture(OAForm oaForm, int pos, int picIndex) {
        saveOperateForm(oaForm, pos);
        checkPicturePanel();
        // Rebuilding from enums keeps panel indexes equal to enums indexes, which
        // onPicturePanel2Delete relies on when removing.
        if (samplePathBeans.size() > 0) {
            samplePathBeans.clear();
        }
        for (String path : oaForm.enums) {
            samplePathBeans.add(new SamplePathBean(path));
        }
        mPicturePanel.show(samplePathBeans, picIndex);
    }

    @Override
    public void onOAFormClickRecording(OAForm oaForm, int pos) {
        saveOperateForm(oaForm, pos);
        checkRecordDialog();
        // Without permission the request is made and the method returns;
        // onRequestPermissionsResult reopens the recorder for the saved field and row.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_RECORD_AUDIO);
            return;
        }
        oaRecordDialog.showRecord(oaForm, pos);
    }

    @Override
    public void onOAFormPlayAudio(String path, int position) {
        // The previous row is kept before overwriting, so playSound can tell a repeat tap from a
        // tap on another row.
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = position;
        playSound(path);
    }

    @Override
    public boolean onOAFormIsAudioPlay(String path) {
        // With nothing playing no path matches, so every row reports not playing.
        if (!TextUtils.isEmpty(mAudioPlayPath)) {
            return mAudioPlayPath.equals(path);
        }
        return false;
    }

    @Override
    public void onOAFormSelectFujian(OAForm oaForm, int pos) {
        saveOperateForm(oaForm, pos);
        // Any MIME type from openable content; the URI is turned into a file path in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择附件"), CODE_SELECT_FILE);
    }

    @Override
    public void onOAFormSelectClass(OAForm oaForm, int pos, OASelectSDEnumUtils selectSDEnumUtils) {
        saveOperateForm(oaForm, pos);
        mOperateSDenumUtils = selectSDEnumUtils;
        Intent intent = new Intent(this, SchoolOASelectClassActivity.class);
        // The current selection is passed so the picker opens with it checked; a null set is
        // simply not sent.
        HashSet<Long> selectIds = selectSDEnumUtils.getSelectIds();
        if (selectIds != null) {
            intent.putExtra("IntentData", selectIds);
        }
        // Any nonzero muti_chose maps to 1, so only the value 0 sends SELECT_TYPE 0.
        intent.putExtra("SELECT_TYPE", oaForm.muti_chose == 0 ? 0 : 1);
        startActivityForResult(intent, CODE_SELECT_CLASS);
    }

    @Override
    public void onOAFormSelectTeacher(OAForm oaForm, int pos, OASelectSDEnumUtils selectSDEnumUtils) {
        saveOperateForm(oaForm, pos);
        mOperateSDenumUtils = selectSDEnumUtils;
        Intent intent = new Intent(this, TeacherAndSubjectSelectActivity.class);
        // The whole field is passed along with the current selection list.
        intent.putExtra("IntentData", oaForm);
        intent.putExtra("selectList", selectSDEnumUtils.getSelect());
        startActivityForResult(intent, CODE_SELECT_TEACHER);
    }

    @Override
    public void onOAFormSelectSubject(OAForm oaForm, int pos, OASelectSDEnumUtils selectSDEnumUtils) {
        saveOperateForm(oaForm, pos);
        mOperateSDenumUtils = selectSDEnumUtils;
        Intent intent = new Intent(this, SchoolOASelectSubjectActivity.class);
        intent.putExtra("list", selectSDEnumUtils.getSelect());
        intent.putExtra("IntentData", oaForm);
        startActivityForResult(intent, CODE_SELECT_SUBJECT);
    }

    /**
     * Must run before each picker opens, because onActivityResult and the dialog callbacks write
     * through these fields.
     */
    private void saveOperateForm(OAForm oaForm, int pos) {
        mOperateOAForm = oaForm;
        mOperateOAFormIndex = pos;
    }

    /******************************************************************************************/

    private void checkDateTimePop() {
        if (mDateTimePop == null) {
            // Obtained from the host once and reused for both date and date-time picking.
            mDateTimePop = mHostInterface.getSelectDateTime(this);
        }
    }

    private void checkRecordDialog() {
        if (oaRecordDialog == null) {
            oaRecordDialog = new OAFormRecordDialog(this, this);
        }
    }

    /**
     * 选择照片的弹出dialog
     */
    private void checkPictureSelectDialog() {
        if (oaPictureSelect == null) {
            // The chooser title is styled with the small text size and grey text color over its
            // whole length.
            SpannableString mTitle = new SpannableString("请选择");
            Resources res = getResources();
            mTitle.setSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.small_textsize)), 0,
                    mTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字号
            mTitle.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_text_grey_color)), 0,
                    mTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
            oaPictureSelect = mHostInterface.getBottomOperateDialog(this, mTitle,
                    new String[]{"拍照", "从相册选择"}, true);
            oaPictureSelect.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0://拍照
                            // Devices reporting zero cameras get a message instead of a capture
                            // attempt.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                            } else {
                                camera();
                            }
                            break;
                        case 1://相册选择
                            // The gallery opens only for fields with ctl_type 11. maxCount is 9
                            // minus the pictures already held, so a field with 3 pictures may add
                            // 6.
                            if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                                Intent intent = new Intent(SchoolOARequestActivity.this, PictureSelectActivity.class);
                                intent.putExtra("maxCount", 9 - mOperateOAForm.enums.size());
                                startActivityForResult(intent, CODE_SELECT_PICS);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 查看照片的面板
     */
    private void checkPicturePanel() {
        if (mPicturePanel == null) {
            mPicturePanel = new PicturePanel2<>(this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the saved field is left as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_SELECT_PICS://选择图片
                    // Every case rechecks the saved field's ctl_type, so a result is dropped
                    // unless the field being edited is of the kind that result expects.
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                        // Each returned photo's path is appended to the field's enums; a null or
                        // empty list adds nothing, but the row is still redrawn.
                        ArrayList<PhotoBean> list = data.getParcelableArrayListExtra("input_picture_select_extra");
                        if (list != null && !list.isEmpty()) {
                            for (PhotoBean bean : list) {
                                mOperateOAForm.enums.add(bean.getPath());
                            }
                        }
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
                case CODE_SELECT_PHOTO://拍照
                    if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                        // The camera wrote to cameraPath, so that path is appended as the new
                        // picture.
                        mOperateOAForm.enums.add(cameraPath);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
                case CODE_SELECT_FILE://选择附件文件
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 13) {
                        Uri uri = data.getData();
                        // The field value becomes the file path resolved from the returned URI.
                        mOperateOAForm.value = UriUtil.getAbsolutePathFromUri(this, uri);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
                case CODE_SELECT_DATE://选择日期
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 22) {
                        // Dates are applied only when the calendar reports multi-select; they are
                        // joined into one string with dateFormat.
                        if (data.getBooleanExtra("calendar_select_mult", false)) {
                            ArrayList<Date> selectDates = (ArrayList<Date>) data.getSerializableExtra("IntentData");
                            mOperateOAForm.value = OASelectDateUtils.dateToStr(dateFormat, selectDates);
                            mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                        }
                    }
                    break;
                case CODE_SELECT_CLASS://选择班级
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 26
                            && mOperateSDenumUtils != null) {
                        // The returned list replaces the helper's selection, and the row is
                        // redrawn to show it; the teacher and subject cases below follow the same
                        // steps.
                        ArrayList selectList = (ArrayList) data.getSerializableExtra("IntentData");
                        mOperateSDenumUtils.resetSelect(selectList);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
                case CODE_SELECT_TEACHER://选择教师
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 24
                            && mOperateSDenumUtils != null) {
                        ArrayList selectList = (ArrayList) data.getSerializableExtra("IntentData");
                        mOperateSDenumUtils.resetSelect(selectList);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
                case CODE_SELECT_SUBJECT://选择学科
                    if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 25
                            && mOperateSDenumUtils != null) {
                        ArrayList selectList = (ArrayList) data.getSerializableExtra("IntentData");
                        mOperateSDenumUtils.resetSelect(selectList);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_SELECT_PHOTO://拍照
                // When camera permission is granted, capture starts again through camera(), which
                // now passes its permission check.
                if (PermissionUtils.permissionGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
                    camera();
                }
                break;
            case CODE_RECORD_AUDIO://录音
                if (PermissionUtils.permissionGranted(Manifest.permission.RECORD_AUDIO, permissions, grantResults)) {
                    // oaRecordDialog is created in onOAFormClickRecording before the permission
                    // request, so it exists here.
                    oaRecordDialog.showRecord(mOperateOAForm, mOperateOAFormIndex);
                }
                break;
        }
    }


    private void camera() {
        // CODE_SELECT_PHOTO serves both as the permission request code and the capture request
        // code.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_SELECT_PHOTO);
            return;
        }
        // The path is stored before launch, and EXTRA_OUTPUT asks the camera app to write the
        // photo to that file.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //加了以下两行就能实现拍摄的照片般在自己命名文件夹目录下，要不系统会给一个默认的目录
        Uri uri = Uri.fromFile(new File(cameraPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_SELECT_PHOTO);
    }

    /**
     * 录音返回地址
     */
    @Override
    public void onOAFormRecord(OAForm oaForm, int pos, String filePath) {
        // Uses the row passed back by the dialog rather than mOperateOAFormIndex.
        oaForm.value = filePath;
        mAdapter.notifyItemChanged(pos, 0);
    }

    /**
     * 查看图片时删除图片的响应事件
     */
    @Override
    public void onPicturePanel2Delete(SamplePathBean filePath, int pos) {
        // The bounds check skips deletes whose index is no longer within the field's pictures.
        if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11 && pos < mOperateOAForm.enums.size()) {
            mOperateOAForm.enums.remove(pos);
            mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
        }
    }

    /**
     * Toggles playback. Tapping row 2 while idle plays it. Tapping row 2 again while it plays
     * finds mAudioIndex equal to mAudioIndexOld (both 2) and stops. Tapping row 5 while row 2
     * plays releases the player, redraws row 2, then plays row 5. After a recording finishes, the
     * player is null, so tapping the same row plays it again.
     */
    private void playSound(@NonNull String filePath) {
        if (mAudioMediaPlayer != null) {
            if (mAudioIndex == mAudioIndexOld) {//点了刚播放或正在播放的文件
                endMediaPlayer();
                return;
            } else {
                mAudioPlayPath = filePath;
                releaseMediaPlayer(mAudioIndexOld);
            }
        } else {
            mAudioPlayPath = filePath;
        }

        // An empty path or missing file ends playback and resets the indexes instead of starting a
        // player.
        if (TextUtils.isEmpty(filePath)) {
            endMediaPlayer();
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            endMediaPlayer();
            return;
        }

        //防止播放声音时没有焦点导致暂停
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // mAudioPlayPath is already set, so redrawing this row makes onOAFormIsAudioPlay report it
        // as playing.
        mAdapter.notifyItemChanged(mAudioIndex, 0);
        mAudioMediaPlayer = new MediaPlayer();
        try {
            mAudioMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioMediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so start runs only on a ready player; an IOException here
            // ends playback.
            mAudioMediaPlayer.prepare();
            mAudioMediaPlayer.setLooping(false);
            mAudioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Natural completion runs the same cleanup as a manual stop, so the row loses
                    // its playing state.
                    endMediaPlayer();
                }
            });
            mAudioMediaPlayer.start();
        } catch (IOException e) {
            endMediaPlayer();
        }
    }

    private void endMediaPlayer() {
        // The path is cleared before the row is redrawn, so the redraw shows the row as stopped.
        mAudioPlayPath = null;
        releaseMediaPlayer(mAudioIndex);
        // Recording the stopped row as the old one lets an immediate repeat tap compare against
        // it.
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = -1;
    }

    private void releaseMediaPlayer(int position) {
        if (mAudioMediaPlayer != null) {
            mAudioMediaPlayer.release();
            mAudioMediaPlayer = null;
        }
        // A position of -1 means no row is playing, so nothing is redrawn.
        if (position >= 0) {
            mAdapter.notifyItemChanged(position, 0);
        }
    }
}
