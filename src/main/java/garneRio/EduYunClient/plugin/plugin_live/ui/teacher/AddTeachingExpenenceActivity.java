/*
 * Lets the user add, edit or delete one teaching-experience entry made of a begin month, an end
 * month (or an open end) and a description. An EducationSpResult passed in the starting intent
 * switches the screen into edit mode and fills the fields from it. Touching either date field
 * opens a shared year-month picker, and each pick is checked against the other date and the
 * current month through the start_time and end_time fields. Saving or deleting hands the entry
 * back to the caller with setResult and closes the screen, with a "type" extra of 1 for an edit, 0
 * for a delete and none for a new entry.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AddTeachingExpenenceActivity extends BaseTitleActivity implements View.OnTouchListener {


    EditText mAddexpan_describe;
    TextView mAddexpan_limit;
    private EditText mEt_begin;
    private EditText mEt_end;
    SelectDateTime selectTimePop;
    Date startTime;
    Date endTime;
    private long start_time;
    private long end_time;
    private Button mBtn_delete;
    /**
     * Null means a new entry is being added; otherwise it is the entry being edited, and it is
     * updated in place and returned on save.
     */
    private EducationSpResult entity;
    private LinearLayout ll_fail;
    private TextView tv_fail_reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads entity to choose between add
        // and edit mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teaching_expenence);
        initData();
        initView();
    }

    private void initData() {
        entity = (EducationSpResult) getIntent().getSerializableExtra("EducationSpResult");
    }

    private void initView() {
        mAddexpan_describe = (EditText) findViewById(R.id.et_addexpan_describe);
        mAddexpan_limit = (TextView) findViewById(R.id.tv_addexpan_limit);
        mEt_begin = (EditText) findViewById(R.id.et_begin);
        mEt_end = (EditText) findViewById(R.id.et_end);
        tv_fail_reason = (TextView) findViewById(R.id.tv_fail_reason);
        ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
        mBtn_delete = (Button) findViewById(R.id.btn_delete);
        mEt_begin.setOnTouchListener(this);
        mEt_end.setOnTouchListener(this);
        mBtn_delete.setOnClickListener(mUnDoubleClickListener);
        // Ties the description box to the limit label with a bound of 150.
        Utility.textHintFormat(mAddexpan_describe, mAddexpan_limit, 150);
        if (entity == null) { // 新增
            mBtn_delete.setVisibility(View.GONE);
        } else {
            mBtn_delete.setVisibility(View.VISIBLE);
            // Begin values containing "T" are parsed as full timestamps and shown as yyyy-MM;
            // other values are shown as stored.
            if (entity.begin.contains("T")) {
                Date beginDate = StringFormatUtil.getDate(entity.begin);
                Date endDate = StringFormatUtil.getDate(entity.end);
                mEt_begin.setText(StringFormatUtil.getDateyyyy_MMString(beginDate));
                // An end containing "9999" marks an open end and is shown as "至今"; onClickRight
                // saves that text back as "9999-01".
                if (entity.end.contains("9999")) {
                    mEt_end.setText("至今");
                } else {
                    mEt_end.setText(StringFormatUtil.getDateyyyy_MMString(endDate));
                }
            } else {
                mEt_begin.setText(entity.begin);
                if (entity.end.contains("9999")) {
                    mEt_end.setText("至今");
                } else {
                    mEt_end.setText(entity.end);
                }
            }
            // For an open end, end_time is computed from "9999-01" rather than the displayed text,
            // so it lies after any begin month the picker allows.
            start_time = StringFormatUtil.getDateTime(mEt_begin.getText().toString());
            end_time = StringFormatUtil.getDateTime(entity.end.contains("9999") ? "9999-01" : mEt_end.getText().toString());
            mAddexpan_describe.setText(entity.desc.trim());
            // Audit status 2 shows the failure panel, filling in the reason only when the entity
            // has one; changeState hides it again once a date is changed.
            if (entity.audit_status == 2) {
                ll_fail.setVisibility(View.VISIBLE);
                if (!StringFormatUtil.isStringEmpty(entity.failure_reason)) {
                    tv_fail_reason.setText(entity.failure_reason);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("教学经历");
        setTitleRight("保存");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {

        // Checks run in order (begin, end, then trimmed description) and stop at the first empty
        // one, so only one message is shown.
        if (TextUtils.isEmpty(mEt_begin.getText().toString())) {
            showMessage("请输入开始时间!");
            return;
        }
        String time = mEt_end.getText().toString();
        if (TextUtils.isEmpty(time)) {
            showMessage("请输入结束时间!");
            return;
        }
        if (TextUtils.isEmpty(mAddexpan_describe.getText().toString().trim())) {
            showMessage("请输入一段话进行描述!");
            return;
        }

        // A new entry is returned without a "type" extra, which is how the result is told apart
        // from an edit (type 1) or a delete (type 0).
        if (entity == null) {
            entity = new EducationSpResult();
            entity.desc = mAddexpan_describe.getText().toString().trim();
            entity.begin = mEt_begin.getText().toString();
            // "至今" is turned back into the "9999-01" marker so the stored end keeps the same
            // open-end form that initView recognises.
            if (time.equals("至今")) {
                time = "9999-01";
            }
            entity.end = time;
            Intent intent = new Intent();
            intent.putExtra("EducationSpResult", entity);
            setResult(RESULT_OK, intent);
        } else {
            entity.desc = mAddexpan_describe.getText().toString().trim();
            entity.begin = mEt_begin.getText().toString();
            if (time.equals("至今")) {
                time = "9999-01";
            }
            entity.end = time;
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("EducationSpResult", entity);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press opens the picker. Returning false leaves the touch to the EditText's own
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_begin: {
                    // The picker is created once on first touch and reused by both date fields.
                    if (selectTimePop == null)
                        selectTimePop = HostImpl.getHostInterface(AddTeachingExpenenceActivity.this).getSelectDateTime(AddTeachingExpenenceActivity.this);
                    String begin = mEt_begin.getText().toString();
                    Date beginDate;
                    // An empty field, or text that yyyy_mm cannot parse (such as "至今" in the end
                    // field), starts the picker at the current date.
                    if (StringFormatUtil.isStringEmpty(begin)) {
                        beginDate = new Date();
                    } else {
                        try {
                            beginDate = StringFormatUtil.yyyy_mm.parse(begin);
                        } catch (ParseException e) {
                            beginDate = new Date();
                            e.printStackTrace();
                        }
                    }
                    selectTimePop.SelectYearMonth(getTitleBar(), beginDate, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                            String datestr = format.format(date);
                            // previous lets a rejected pick restore the earlier start_time, so the
                            // field text and start_time stay in step.
                            long previous = start_time;
                            start_time = StringFormatUtil.getDateTime(datestr);
                            String today = format.format(new Date());
                            long todaytime = StringFormatUtil.getDateTime(today);
                            // A begin month after the current month is clamped to the current
                            // month; for example, picking a month next year stores and shows this
                            // month instead.
                            if (start_time > todaytime) {
                                start_time = todaytime;
                                datestr = today;
                            }
                            // An end_time of 0 means no end has been set yet, so any begin is
                            // accepted. Otherwise a begin after the end is refused with a message
                            // and the field keeps its old text.
                            if (end_time != 0 && start_time > end_time) {
                                showMessage(getString(R.string.edit_course_num_error));
                                start_time = previous;
                            } else {
                                startTime = date;
                                mEt_begin.setText(datestr);
                                changeState();
                            }
                        }
                    });
                    break;
                }
                case R.id.et_end: {
                    if (selectTimePop == null)
                        selectTimePop = HostImpl.getHostInterface(AddTeachingExpenenceActivity.this).getSelectDateTime(AddTeachingExpenenceActivity.this);
                    String end = mEt_end.getText().toString();
                    Date endDate;
                    if (StringFormatUtil.isStringEmpty(end)) {
                        endDate = new Date();
                    } else {
                        try {
                            endDate = StringFormatUtil.yyyy_mm.parse(end);
                        } catch (ParseException e) {
                            endDate = new Date();
                            e.printStackTrace();
                        }
                    }
                    selectTimePop.SelectYearMonth(getTitleBar(), endDate, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                            String datestr = format.format(date);
                            long previous = end_time;
                            end_time = StringFormatUtil.getDateTime(datestr);
                            String today = format.format(new Date());
                            long todaytime = StringFormatUtil.getDateTime(today);
                            // An end month after the current month is shown as "至今". end_time
                            // keeps the picked future value, which still orders after any begin.
                            if (end_time > todaytime) {
                                mEt_end.setText("至今");
                                changeState();
                            } else if (start_time > end_time) {
                                // The rejected end is undone and the field keeps its old text.
                                end_time = previous;
                                showMessage(getString(R.string.edit_course_num_error));
                            } else {
                                endTime = date;
                                mEt_end.setText(datestr);
                                changeState();
                            }
                        }
                    });
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Called after every accepted date change. It hides the failure panel and, in edit mode, sets
     * audit_status to 1 so the returned entry no longer carries the failed state.
     */
    private void changeState() {
        ll_fail.setVisibility(View.GONE);
        if (entity != null)
            entity.audit_status = 1;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_delete) {
                    CommonDialog.Build(AddTeachingExpenenceActivity.this).setMessage("确认删除该经历?").setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete result carries only type 0 and no entity, so the caller
                            // has to identify the entry from what it sent in.
                            Intent intent = new Intent();
                            intent.putExtra("type", 0);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).showconfirm();
                }
            }
        };
    }
}
