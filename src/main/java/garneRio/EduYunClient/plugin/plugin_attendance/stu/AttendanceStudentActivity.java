/*
 * Shows one student's attendance rows for a selected day, for the attendance type in the launch
 * data or derived from a push message. Startup settles which student to show: the student in the
 * launch data, the signed-in identity when its user_type is 2, or children fetched from the
 * server, with a tab row when there are several. Day arrows, the calendar panel and the tabs each
 * change mSelectedDate or mStu and then call updateDateAttendance. That call shows any cached list
 * at once and requests a fresh one; replies are cached by day and uid and reach the screen only if
 * they still match the current selection. Rows can open a remark editor, a photo dialog or a view
 * request for a record, which may lead to a score payment before the cached row is marked as read.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendacneRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttendancePhotoDialog;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The activity is both the calendar listener and the tab-group listener, and its fields are read
 * and written from those callbacks, the click listener and the TCP reply callbacks.
 */
public class AttendanceStudentActivity extends BaseTitleActivity implements onCalendarListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code that onActivityResult matches to recognise a return from the remark editor.
     */
    private final int REQUEST_EDIT_REMARK = 101;
    /**
     * Day-level format used for the date label, the request extends and the cache keys, so any two
     * times on the same day map to the same key.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final String NO_RECODE_MSG = "没有查到近期记录";
    /**
     * Bounds for the day arrows, set once in onCreate; a step past either one is refused with a
     * message instead of moving the date.
     */
    private long mLowerTimeInMillis;
    private long mUpperTimeInMillis;

    /**
     * Launch data: the student, which may be null, the attendance type, and a start time in millis
     * where 0 keeps the current time.
     */
    private AttendacneStuIntentData mData;
    private IdentityBean mIdentity;
    /**
     * The student whose records are shown; null until one is known, and reassigned by tab changes.
     */
    private studentBean mStu;
    private HorizontalScrollView mScorll;
    private RadioGroup mGroup;
    private TextView dateText;
    private CalendarPanl calendarPanl;
    private NearRecordPanl recordPanl;
    private TextView mLionText;
    private View mListHeader;
    private AttendanceAdapter mAdapter;
    /**
     * This one instance is changed with setTime on every date change rather than replaced.
     */
    private final Date mSelectedDate = new Date();
    /**
     * Backing list handed to the adapter; updateList passes it to RecyclerUtil together with the
     * new data, so the reference itself is never replaced.
     */
    private final List<stuAttendanceBean> stuAttendanceBeans = new ArrayList<>();
    /**
     * Empty list passed to updateList when no request is made; unlike null, it makes the no-data
     * hint appear.
     */
    private final List<stuAttendanceBean> emptyBeans = new ArrayList<>();
    /**
     * Attendance replies keyed by day and uid; with the default entry size the cache keeps at most
     * 100 day-and-student lists.
     */
    private final LruCache<String, List<stuAttendanceBean>> mCache = new LruCache<>(100);
    /**
     * Children from the children request; tab ids map to indexes in this list.
     */
    private final List<studentBean> students = new ArrayList<>();
    /**
     * True once the student to show is settled, even when the children list came back empty.
     */
    private boolean studentInit = false;
    /**
     * True while the children request is in flight, so updateDateAttendance does not start a
     * second one.
     */
    private boolean requestChildren = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        // Without launch data the only other source is a push entity; with neither, a message is
        // shown and the activity finishes before any layout is set.
        if (mData == null) {
            //从推送消息进入
            PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (pushInfoEntity != null) {
                // The push supplies both the viewer's identity and the child, so BaseData is not
                // consulted on this path.
                mIdentity = new IdentityBean(pushInfoEntity);
                mStu = new studentBean();
                mStu.class_id = pushInfoEntity.classID;
                mStu.uid = pushInfoEntity.uid_child;
                // msgType 26 selects attendance type 1 and any other value selects 2; the time of
                // 0 leaves the selected date at the current time.
                if (pushInfoEntity.msgType == 26) {
                    mData = new AttendacneStuIntentData(1, mStu, 0);
                } else {
                    mData = new AttendacneStuIntentData(2, mStu, 0);
                }
            } else {
                showMessage("data null");
                finish();
                return;
            }
        } else {
            // Normal launches use the signed-in identity kept by BaseData.
            mIdentity = BaseData.getInstance(this).getIdentity();
        }

        setContentView(R.layout.activity_attendance_student);

        // set leaves the millisecond field from getInstance untouched, so both bounds can carry up
        // to 999 extra ms.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2101, Calendar.JANUARY, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();

        // Order matters: initLayout creates dateText and may start the children request before
        // updateDateText and updateDateAttendance rely on them.
        initLayout();
        updateDateText();
        updateDateAttendance();
    }

    /**
     * Looks up the views, wires the three date controls to the shared no-double-click listener and
     * sets up the list, then hands off to initDataLayout to choose the student.
     */
    private void initLayout() {
        mScorll = (HorizontalScrollView) this.findViewById(R.id.attendance_student_layout);
        mGroup = (RadioGroup) this.findViewById(R.id.attendance_student_group);
        mGroup.setOnCheckedChangeListener(this);

        this.findViewById(R.id.attendance_date_left).setOnClickListener(mUnDoubleClickListener);
        dateText = (TextView) this.findViewById(R.id.attendance_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);
        this.findViewById(R.id.attendance_date_rifht).setOnClickListener(mUnDoubleClickListener);

        RecyclerView mRecyclerView = (RecyclerView) this.findViewById(R.id.attendance_recycleview);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 12 recycled holders of view type 0.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 12);
        // The third argument tells the adapter whether the launch data named a student; on the
        // push path it does, because onCreate built one.
        mAdapter = new AttendanceAdapter(this, stuAttendanceBeans, mData.getStudent() != null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mListHeader = findViewById(R.id.attendance_list_header);
        mLionText = (TextView) this.findViewById(R.id.attendance_nodata);

        initDataLayout();
    }

    /**
     * Resolves who to show. With no student in the launch data, a user_type of 2 uses the
     * signed-in identity as the student, named from BaseData, and any other type asks the server
     * for the children, leaving mStu null until the reply. With a student, a nonzero launch time
     * becomes the selected day.
     */
    private void initDataLayout() {
        mStu = mData.getStudent();
        // The title is set while mStu is still the launch student, so the identity path keeps the
        // generic type title.
        updateTitle();
        // Tabs stay hidden unless initStudentData finds more than one child.
        mScorll.setVisibility(View.GONE);
        if (mStu == null) {
            if (mIdentity.user_type == 2) {
                studentInit = true;
                mStu = new studentBean();
                mStu.class_id = mIdentity.class_id;
                mStu.uid = mIdentity.uid;
                mStu.show_name = BaseData.getInstance(this).realName;
            } else {
                studentInit = false;
                requestChildren();//家长需要请求学生信息
            }
        } else {
            studentInit = true;
            if (mData.getDateTime() != 0) {
                mSelectedDate.setTime(mData.getDateTime());
            }
        }
        // Enables the right title button only if a student is known now; the children path checks
        // again after its reply.
        checkRight();
    }

    /**
     * Only types 1 and 2 set a title, so any other type leaves the title as it was. When the
     * student has a show_name, that name is prefixed to the type's title.
     */
    private void updateTitle() {
        if (mStu == null) {
            switch (mData.getAttendanceType()) {
                case 1:
                    setTitleMiddle("日常考勤");
                    break;
                case 2:
                    setTitleMiddle("宿舍考勤");
                    break;
            }
        } else {
            switch (mData.getAttendanceType()) {
                case 1:
                    if (TextUtils.isEmpty(mStu.show_name)) {
                        setTitleMiddle("日常考勤");
                    } else {
                        setTitleMiddle(mStu.show_name + "的日常考勤");
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(mStu.show_name)) {
                        setTitleMiddle("宿舍考勤");
                    } else {
                        setTitleMiddle(mStu.show_name + "的宿舍考勤");
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the viewer's children using the identity's uid and class_id. The loading indicator
     * shown here is dismissed by the failure branch, by the empty case in initStudentData, or by
     * the attendance request that follows.
     */
    private void requestChildren() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("class_id", mIdentity.class_id);
            showLoad();
            // Set before the request starts, so the updateDateAttendance call that runs right
            // after in onCreate sees a request in flight and does not send another.
            requestChildren = true;
            mHostInterface.startTcp(this, 21, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // Cleared on any reply. On failure studentInit stays false, so the next date
                    // or tab change retries through updateDateAttendance.
                    requestChildren = false;
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Cleared before parsing, so a repeated reply replaces the list
                            // instead of appending to it.
                            students.clear();
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            JSONArray jsonArray = result.optJSONArray("list");
                            // A missing "list" yields zero children and leads to the empty case.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject objectItem = jsonArray.getJSONObject(i);
                                studentBean stu = new studentBean();
                                stu.uid = objectItem.optLong("uid_child");
                                stu.class_id = objectItem.optInt("class_id");
                                // isNull is checked first, so a JSON null leaves card_num and
                                // show_name unset.
                                if (!objectItem.isNull("card_num")) {
                                    stu.card_num = objectItem.optString("card_num");
                                }
                                if (!objectItem.isNull("name")) {
                                    stu.show_name = objectItem.optString("name");
                                }
                                students.add(stu);
                            }
                            initStudentData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the children list. With none, an empty list is shown and the tabs stay hidden. With
     * one, that child becomes mStu and its attendance loads. With several, a tab row is built and
     * its first tab is checked, which fires onCheckedChanged to choose mStu and load.
     */
    private void initStudentData() {
        studentInit = true;
        int count = students.size();
        // Returns before the posted checkRight, so the right button keeps the disabled state set
        // in initDataLayout.
        if (count == 0) {
            dismissLoad();
            mScorll.setVisibility(View.GONE);
            updateList(emptyBeans);
            return;
        } else if (count == 1) {
            mStu = students.get(0);
            updateDateAttendance();
        } else {
            mScorll.setVisibility(View.VISIBLE);
            mGroup.removeAllViews();
            Resources resources = getResources();
            ColorStateList colorStateList = resources.getColorStateList(R.color.attendance_student_label_text_color);
            float botttomPadding = resources.getDimension(R.dimen.attendance_activity_padding_left_right);
            // Every size comes from one unit: the screen width minus both side paddings, divided
            // by 10.75. For example, a width of 1080 px and padding of 30 px give a unit of 94.88,
            // so tabs are 213 px wide and 94 px tall, margins are 94 px (56 px with more than
            // three children), bottom padding is 17 px and text is 42.70 px.
            float codeWidth = (ScreenlUtil.getScreenWidth(this) - botttomPadding * 2) / 10.75f;//我想要的码宽
            int codeMagin = (int) codeWidth;
            int radioButtonWidth = (int) (codeWidth * 2.25f);
            int radioButtonHeight = codeMagin;
            if (count > 3) {
                codeMagin = (int) (codeWidth * 0.6f);
            }
            int radioButtonPadding = (int) (codeWidth * 0.18f);
            float radioButtonTextSize = codeWidth * 0.45f;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, radioButtonHeight);
            layoutParams.setMargins(codeMagin, 0, codeMagin, 0);
            // The same params object sets the scroll view's height to the tab height and gives it
            // the side margins.
            mScorll.setLayoutParams(layoutParams);
            for (int i = 0; i < count; i++) {
                // Ids start at 1 so onCheckedChanged can map checkedId - 1 back to an index in
                // students.
                RadioButton radioButton = getRadioButton(i + 1, radioButtonWidth, radioButtonTextSize, colorStateList);
                radioButton.setPadding(0, 0, 0, radioButtonPadding);
                // Only tabs after the first get a left margin, which puts gaps between tabs but
                // none before the first.
                if (i != 0) {
                    RadioGroup.LayoutParams layoutParams1 = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                    layoutParams1.setMargins(codeMagin, 0, 0, 0);
                }
                radioButton.setText(students.get(i).show_name);
                mGroup.addView(radioButton);
            }
            ((RadioButton) mGroup.getChildAt(0)).setChecked(true);
        }
        // checkRight is queued on the UI thread to run later, by which time mStu has been set by
        // the one-child branch or by the checked tab.
        mGroup.post(new Runnable() {
            @Override
            public void run() {
                checkRight();
            }
        });
    }

    /**
     * Builds a tab button with the given width, the group's full height, a pixel text size and
     * state colours. The radio mark is removed so only the selector background shows the checked
     * state.
     */
    private RadioButton getRadioButton(int id, int width, float textSize, ColorStateList colorStateList) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(id);
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT));
        radioButton.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setMaxLines(1);
        radioButton.setTextColor(colorStateList);
        // On KitKat and older, the mark is cleared by setting the direct superclass's
        // mButtonDrawable field through reflection; if that fails, the error is only logged and
        // the mark stays. Newer versions use setButtonDrawable(null).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field field = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(radioButton, null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            radioButton.setButtonDrawable(null);
        }
        return radioButton;
    }

    private void updateDateText() {
        // The label uses the same yyyy-MM-dd form as the cache keys.
        dateText.setText(sp.format(mSelectedDate));
    }

    /**
     * The central reload used by every date or student change. If the launch data had no student
     * and none is settled yet, it starts the children request and returns. A date 24 hours or more
     * past now, or a missing student, shows the empty list without a request. Otherwise the cached
     * list for the day and uid is shown at once (null on a miss) and a fresh request follows.
     */
    private void updateDateAttendance() {
        // The requestChildren check stops a second children request while one is pending; the
        // pending reply reaches this method again through initStudentData.
        if (mData.getStudent() == null && studentInit == false && requestChildren == false) {
            requestChildren();
            return;
        }
        // 24 * 3600 * 1000 is 86,400,000 ms, which still fits in an int before it is added to the
        // long time.
        if (mSelectedDate.getTime() >= System.currentTimeMillis() + 24 * 3600 * 1000) {
            updateList(emptyBeans);
        } else if (mStu == null) {
            updateList(emptyBeans);
        } else {
            String key = getCacheKey(mSelectedDate, mStu.uid);//获取缓存key
            List<stuAttendanceBean> cache = mCache.get(key);//从缓存中取
            updateList(cache);
            requestStudentAttendance();
        }
    }


    @Override
    public void initTitle() {
        // The right button's enabled state is handled separately by checkRight.
        setDefaultBack();
        setTitleRight("近期记录");
    }

    @Override
    public void onClickRight() {
        // Opens the recent records for the current student; the request returns early when there
        // is none.
        requestStudentAttendanceRecode();
    }

    private void checkRight() {
        // The right button and the recent-record request both need a student.
        setRightEnabled(mStu != null);
    }

    /**
     * The left and right arrows move the day by 86,400,000 ms and reload, and both refuse to pass
     * the bounds set in onCreate. Tapping the date opens the calendar panel, which is created once
     * and pointed at the current student first; it does nothing while no student is known.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.attendance_date_left:
                        long newTimeInMillis = mSelectedDate.getTime() - 24 * 3600 * 1000;
                        // The step is checked before it is applied, so the arrows never move
                        // mSelectedDate outside the bounds.
                        if (newTimeInMillis < mLowerTimeInMillis) {
                            showMessage("超出日期选择范围");
                        } else {
                            mSelectedDate.setTime(newTimeInMillis);
                            updateDateText();
                            updateDateAttendance();
                        }
                        break;
                    case R.id.attendance_date_text:
                        if (mStu == null) break;
                        if (calendarPanl == null) {
                            calendarPanl = new CalendarPanl(AttendanceStudentActivity.this);
                            calendarPanl.setOnCalendarListener(AttendanceStudentActivity.this);
                            calendarPanl.setAttendanceType(mData.getAttendanceType());
                        }
                        // Set on every opening because the student can change between openings
                        // while the same panel is reused.
                        calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(mStu.uid, mStu.class_id));
                        calendarPanl.show(mSelectedDate.getTime());
                        break;
                    case R.id.attendance_date_rifht:
                        newTimeInMillis = mSelectedDate.getTime() + 24 * 3600 * 1000;
                        if (newTimeInMillis > mUpperTimeInMillis) {
                            showMessage("超出日期选择范围");
                        } else {
                            mSelectedDate.setTime(newTimeInMillis);
                            updateDateText();
                            updateDateAttendance();
                        }
                        break;
                }
            }
        };
    }


    @Override
    public void onCalendarClick(long timaInMillis) {
        // A calendar pick replaces the selected time directly, without the bounds checks that the
        // arrows use.
        mSelectedDate.setTime(timaInMillis);
        updateDateText();
        updateDateAttendance();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The checked id selects a student only when there is more than one child, and ids outside
        // 1 to count leave mStu unchanged. A reload follows in every case.
        int count = students.size();
        if (count > 1) {
            int index = checkedId - 1;
            if (index >= 0 && index < count) {
                mStu = students.get(index);
            }
        }
        checkRight();
        updateDateAttendance();
    }

    private void requestStudentAttendanceRecode() {
        // Loads the first page of up to ten recent raw records for the student's card number,
        // sending an empty string when none is known. An empty or missing list shows
        // NO_RECODE_MSG; otherwise a NearRecordPanl, created on first use, shows the records.
        if (mStu == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", 1);
            jsonObject.put("size", 10);
            jsonObject.put("card_num", TextUtils.isEmpty(mStu.card_num) ? "" : mStu.card_num);
            showLoad();
            mHostInterface.startTcp(this, 21, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONObject(tcpResult.getContent()).optJSONArray("list");
                            ArrayList<AttOriginalLogBean> originalLogBeans = new ArrayList<>();
                            if (jsonArray != null) {
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    JSONObject objectItem = jsonArray.getJSONObject(i);
                                    originalLogBeans.add(new AttOriginalLogBean(objectItem));
                                }
                            }
                            if (originalLogBeans.isEmpty()) {
                                showMessage(NO_RECODE_MSG);
                            } else {
                                if (recordPanl == null) {
                                    recordPanl = new NearRecordPanl(AttendanceStudentActivity.this);
                                }
                                // The name is read when the reply arrives, so it follows the
                                // student selected at that moment.
                                String name = mStu != null ? mStu.show_name : null;
                                recordPanl.showData(name, originalLogBeans);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //请求考勤
    private void requestStudentAttendance() {
        // Requests the selected day's rows for mStu, sending both the child's ids and the viewer's
        // ids. The day and uid also go along as the request's extend object, so the reply is
        // cached under the request's own key even if the user has moved on.
        if (mStu == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", StringFormatUtil.getDateTimeString(mSelectedDate));
            jsonObject.put("attendance_type", mData.getAttendanceType());
            jsonObject.put("uid_child", mStu.uid);
            jsonObject.put("child_class_id", mStu.class_id);
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("school_id", mIdentity.school_id);
            jsonObject.put("class_id", mIdentity.class_id);
            showLoad();
            // The extend holds the sp-formatted day, while the request's "date" field uses
            // StringFormatUtil's format.
            requestAttBean att = new requestAttBean(sp.format(mSelectedDate), mStu.uid);
            mHostInterface.startTcp(
                    this,
                    21,
                    20,
                    jsonObject.toString(),
                    att,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject result = new JSONObject(tcpResult.getContent());
                                    JSONArray jsonArray = result.optJSONArray("list");
                                    List<stuAttendanceBean> lists = new ArrayList<>();
                                    if (jsonArray != null) {
                                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                            JSONObject objectItem = jsonArray.getJSONObject(i);
                                            lists.add(new stuAttendanceBean(objectItem));
                                        }
                                    }
                                    // The key comes from the request, not from the current state;
                                    // for example, a reply for uid 42 is stored under the
                                    // formatted day followed by "-42".
                                    requestAttBean attBean = (requestAttBean) tcpResult.getExtend();
                                    String key = getCacheKey(attBean.date, attBean.uid);//获取缓存key
                                    mCache.put(key, lists);
                                    if (mStu != null) {
                                        // A card number missing locally is filled from the
                                        // top-level reply field first, and then from the first
                                        // row. Both are used only if the reply is for the
                                        // current child.
                                        if (TextUtils.isEmpty(mStu.card_num) && mStu.uid == attBean.uid && !result.isNull("card_num")) {
                                            mStu.card_num = result.optString("card_num");
                                        }
                                        if (TextUtils.isEmpty(mStu.card_num) && lists.size() > 0) {
                                            if (mStu.uid == attBean.uid)
                                                mStu.card_num = lists.get(0).card_num;
                                        }
                                        // A missing display name is filled from the first row's
                                        // real_name, and the title is rebuilt to include it.
                                        if (TextUtils.isEmpty(mStu.show_name) && lists.size() > 0) {
                                            if (mStu.uid == attBean.uid) {
                                                mStu.show_name = lists.get(0).real_name;
                                                updateTitle();
                                            }
                                        }
                                    }
                                    // Only a reply that matches the currently selected day and
                                    // student reaches the list; an older reply only fills the
                                    // cache.
                                    String currentKey = getCacheKey(mSelectedDate, mStu.uid);
                                    if (key.equals(currentKey))
                                        updateList(lists);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Record of the day and uid a request was made for, returned with the reply through getExtend.
     */
    private static class requestAttBean {
        String date;
        long uid;

        requestAttBean(String date, long uid) {
            this.date = date;
            this.uid = uid;
        }
    }

    /**
     * Hands the adapter, its backing list and the new data to RecyclerUtil. Null data, as on a
     * cache miss, hides the no-data hint, while an empty list shows it. The header is visible
     * whenever the adapter reports items.
     */
    private void updateList(List<stuAttendanceBean> data) {
        RecyclerUtil.updateRecycler(mAdapter, stuAttendanceBeans, data);
        //如果没有请求到数据，不显示提示
        boolean hasData = data != null;
        int size = stuAttendanceBeans.size();
        mLionText.setVisibility(hasData && size == 0 ? View.VISIBLE : View.GONE);
        mListHeader.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private String getCacheKey(Date date, long uid) {
        // Formats with sp so that keys built from a Date and from the string stored in a request
        // extend come out the same.
        return getCacheKey(sp.format(date), uid);
    }

    private String getCacheKey(String date, long uid) {
        // The key is the day, a hyphen and the uid; for uid 42 it is the formatted day followed by
        // "-42".
        return date + "-" + uid;
    }

    /**
     * Stores the row's bean and layout position before opening the remark editor, because
     * onActivityResult uses both to update the row. A holder without a bean does nothing.
     */
    public void editAttendanceRemark(AttendanceHolder holder) {
        editBean = holder.stuBean;
        if (editBean != null) {
            editPosition = holder.getLayoutPosition();
            Intent intent = new Intent(this, AttendacneRemarkActivity.class);
            intent.putExtra("intent_att_id", editBean.id);
            intent.putExtra("intent_att_remark", editBean.remark);
            startActivityForResult(intent, REQUEST_EDIT_REMARK);
        }
    }

    private stuAttendanceBean editBean;
    private int editPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The change is applied only for RESULT_OK with data: the new remark is written into the
        // stored bean and the row is redrawn with payload 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_EDIT_REMARK:
                    editBean.remark = data.getStringExtra("intent_att_remark");
                    mAdapter.notifyItemChanged(editPosition, 1);
                    break;
            }
        }
    }

    /**
     * Context for a view request: the row bean, the day it was shown on and its position. It is
     * passed through both the view and pay requests to setRecodeReaded.
     */
    private static class requestRecodeBean {
        stuAttendanceBean bean;
        String date;
        int position;
    }

    /**
     * Asks the server whether the viewer may see the given record. res 0 marks it as read and 2
     * goes to scoreNotEnough. res 3 defers to res_user_pay_type, where 0 marks it as read, 1 and
     * unknown types show a message, and 2 asks the user to confirm paying res_pay_score points.
     * res 4, 5 and any other code show a message.
     */
    public void requestSeeRecode(stuAttendanceBean bean, int position) {
        if (bean == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mes_get_id", bean.id);
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("uid_child", bean.uid);
            jsonObject.put("class_id", bean.class_id);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("id", bean.id);
            jsonObject.put("attendance_type", mData.getAttendanceType());
            showLoad();
            requestRecodeBean requestExtend = new requestRecodeBean();
            requestExtend.bean = bean;
            // The day is captured now, so the read flag lands in the right cached list even if the
            // user changes the day before the reply.
            requestExtend.date = sp.format(mSelectedDate);
            requestExtend.position = position;
            mHostInterface.startTcp(this, 21, 22, jsonObject.toString(), requestExtend, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            final requestRecodeBean requestExtend = (requestRecodeBean) tcpResult.getExtend();
                            int res = result.optInt("res");
                            switch (res) {
                                case 0:
                                    setRecodeReaded(requestExtend);
                                    break;
                                case 2:
                                    scoreNotEnough(result.optString("url"));
                                    break;
                                case 3:
                                    // A missing pay type defaults to 3, which falls through to the
                                    // default message.
                                    int payType = result.optInt("res_user_pay_type", 3);
                                    switch (payType) {
                                        case 0:
                                            setRecodeReaded(requestExtend);
                                            break;
                                        case 1:
                                            CommonDialog.Build(AttendanceStudentActivity.this).setMessage("没有班级包月服务").showclose();
                                            break;
                                        case 2:
                                            final double score = result.optDouble("res_pay_score");
                                            CommonDialog.Build(AttendanceStudentActivity.this).setMessage("是否支付积分查看？").setConfirm(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    requestPay(requestExtend, score);
                                                }
                                            }).showconfirm();
                                            break;
                                        default:
                                            CommonDialog.Build(AttendanceStudentActivity.this).setMessage("无法查看pay:" + payType).showclose();
                                            break;
                                    }
                                    break;
                                case 4:
                                    CommonDialog.Build(AttendanceStudentActivity.this).setMessage("参数不足").showclose();
                                    break;
                                case 5:
                                    CommonDialog.Build(AttendanceStudentActivity.this).setMessage("消息已被删除").showclose();
                                    break;
                                default:
                                    CommonDialog.Build(AttendanceStudentActivity.this).setMessage("无法查看res:" + res).showclose();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payment of score points for the record. In the reply, res 1 confirms payment and
     * marks the row as read, 2 goes to scoreNotEnough, and 0 or any other code reports failure.
     */
    private void requestPay(final requestRecodeBean requestExtend, double score) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("uid_child", requestExtend.bean.uid);
            jsonObject.put("class_id", requestExtend.bean.class_id);
            jsonObject.put("pay_score", score);
            jsonObject.put("original_id", requestExtend.bean.id);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("attendance_type", mData.getAttendanceType());
            showLoad();
            mHostInterface.startTcp(this,
                    21,
                    23,
                    jsonObject.toString(), requestExtend,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject result = new JSONObject(tcpResult.getContent());
                                    requestRecodeBean requestExtend = (requestRecodeBean) tcpResult.getExtend();
                                    int res = result.optInt("res");
                                    switch (res) {
                                        case 0:
                                            CommonDialog.Build(AttendanceStudentActivity.this).setMessage("支付失败").showclose();
                                            break;
                                        case 1:
                                            showMessage("支付成功");
                                            setRecodeReaded(requestExtend);
                                            break;
                                        case 2:
                                            scoreNotEnough(result.optString("url"));
                                            break;
                                        default:
                                            CommonDialog.Build(AttendanceStudentActivity.this).setMessage("支付失败" + res).showclose();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows a toast. A purchase web page opens only when the reply gave a path, which is
     * appended to the app's asset-folder file prefix; both empty text and the literal text "null"
     * are rejected.
     */
    private void scoreNotEnough(String url) {
        showMessage("积分不足");
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            ActivityWebIntentData webIntent = new ActivityWebIntentData();
            webIntent.url = "file:///android_asset" + url;
            webIntent.title = "购买积分";
            WebViewActivity.webActivity(this, webIntent);
        }
    }

    /**
     * Marks the row at the stored position as read in the cached list for the request's day and
     * uid. A missing cache entry or a position past the end of the list is ignored. The adapter
     * row is refreshed with payload 2 only while the request's day is still selected.
     */
    private void setRecodeReaded(requestRecodeBean requestExtend) {
        List<stuAttendanceBean> _listBeans = mCache.get(getCacheKey(requestExtend.date, requestExtend.bean.uid));
        if (_listBeans != null) {
            if (requestExtend.position < _listBeans.size()) {
                _listBeans.get(requestExtend.position).is_readed = 1;
                if (sp.format(mSelectedDate).equals(requestExtend.date)) {
                    mAdapter.notifyItemChanged(requestExtend.position, 2);
                }
            }
        }
    }

    /**
     * Ignores an empty url; one dialog is created on first use and reused afterwards.
     */
    public void showPhote(String phoneUrl) {
        if (TextUtils.isEmpty(phoneUrl)) return;
        if (photoDialog == null) photoDialog = new AttendancePhotoDialog(this);
        photoDialog.showPhote(phoneUrl);
    }

    private AttendancePhotoDialog photoDialog;
}
