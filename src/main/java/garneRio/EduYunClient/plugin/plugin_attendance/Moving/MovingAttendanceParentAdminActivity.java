/*
 * Shows one day's course attendance records for the signed-in class, for teacher and parent
 * identities. onCreate reads the intent extras, builds the views and loads the date shown in the
 * label. The arrows, the label's calendar panel and the optional child radio buttons all change
 * the shared `date` or student uid, then call getlistdate again. Each successful reply refills
 * `list`, which the adapter shows below a header row at position 0. Tapping an unread record's
 * state runs getNoPower, which may lead to requestPay; both end in setRead, which shows the
 * result. Tapping a remark opens MovingWritMassageActivity, and its returned data is applied to
 * the matching row when rows are next bound.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveChild;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

//走班课考勤页面 家长端和班级管理员（老师端）页面

public class MovingAttendanceParentAdminActivity extends BaseTitleActivity implements View.OnClickListener, onCalendarListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Makes the yyyy-MM-dd text for the date label. That same label text is later sent as the
     * request's "date", so display format and query format are the same.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * `calendar` is the date label, and its text is the query key for every load. `nodate` is the
     * empty-state view shown in place of the recycler.
     */
    private TextView calendar, nodate;
    private ImageView left, right;
    private RecyclerView recyclerView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Records for the selected day, rebuilt by each successful reply. The adapter reads entry
     * position-1 because row 0 is the header.
     */
    private List<AttMoveHomePagePar> list = new ArrayList<>();

    /**
     * The selected day, changed in place by initview, the arrows and the calendar panel, so every
     * path steps from the last value.
     */
    private Date date;
    private String now_time;
    /**
     * Fixed when the activity is constructed and used as "today" when the arrows decide whether a
     * day lies in the future.
     */
    private Date now_date = new Date(System.currentTimeMillis());
    private CalendarPanl calendarPanl;
    private AttendacneStuIntentData mData;
    private MovingParentAdapter movingParentAdapter;
    private IdentityBean identityBean;
    /**
     * View types returned by getItemViewType: ITEM_HEAD for position 0 only, ITEM_LIST for every
     * other row.
     */
    private int ITEM_HEAD = 1, ITEM_LIST = 2;
    /**
     * Passed to getlistdate: NUM_SHOWVIEW on the first load so the child selector is built, and
     * NUM_NOTSHOWVIEW on reloads so the existing buttons and their checked state stay.
     */
    private int NUM_SHOWVIEW=1,NUM_NOTSHOWVIEW=2;
    private RadioGroup radioGroup;
    /**
     * Replaced whenever a reply carries children_list. Index i matches the radio button whose id
     * is i+1.
     */
    private List<AttMoveChild> list_child;
    /**
     * A non-zero student_search_uid from the intent is sent in place of student_uids, the uid
     * picked with the radio buttons, which starts at 0.
     */
    private long student_uids,student_search_uid;
    private AttMoveParentDialog attMoveParentDialog;

    /**
     * Last result returned by the remark editor. It is kept after use and applied to the row with
     * the same id on every bind.
     */
    private AttMovingIntentData attMovingIntentData;
    /**
     * Limits that the arrow buttons may not step past.
     */
    private long mUpperTimeInMillis;
    private long mLowerTimeInMillis;
    private MovingSelectDate mMove;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the null check below, because it is what sets mData.
        getIntentData();

       setContentView(R.layout.activity_moving_attendance_praent);
        // Every later path reads mData.getType(), so the screen closes at once when the extra is
        // missing.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The branches differ only in the title; each one builds the views and does a first load
        // with NUM_SHOWVIEW. For user types 0 and 4, an mData type other than 8 or 4 sets no
        // middle title.
        int user_type = BaseData.getInstance(this).getIdentity().user_type;
        switch (user_type) {
            case 1://老师
                setTitleMiddle("课程考勤");
                initview();
                // initview must come first, since it fills the label whose text is the date
                // requested here.
                getlistdate(calendar.getText().toString(),NUM_SHOWVIEW);
                break;
            case 0://未知
            case 4://家长
                if (mData.getType() == 8){
                    setTitleMiddle("常规课考勤");
                }else if (mData.getType() == 4){
                    setTitleMiddle("走班课考勤");
                }
                initview();
                getlistdate(calendar.getText().toString(),NUM_SHOWVIEW);
                break;
            default:
                initview();
                getlistdate(calendar.getText().toString(),NUM_SHOWVIEW);
                break;
        }

    }

    private void getIntentData() {
        // Reads the extras "IntentData", "Move" and "student_ids". A missing "student_ids" gives
        // 0, which getlistdate treats as no fixed student.
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("Move");
        student_search_uid = getIntent().getLongExtra("student_ids",0);
    }

    private void initview() {
        calendar = (TextView) findViewById(R.id.attendance_date_text);
        nodate = (TextView) findViewById(R.id.attendance_nodata);
        left = (ImageView) findViewById(R.id.attendance_date_left);
        right = (ImageView) findViewById(R.id.attendance_date_right);
        recyclerView = (RecyclerView) findViewById(R.id.attendance_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        movingParentAdapter = new MovingParentAdapter();
        recyclerView.setAdapter(movingParentAdapter);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.attendance_student_layout);
        radioGroup = (RadioGroup) findViewById(R.id.attendance_student_group);
        calendar.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // Starts from the current time; the check below may replace it with the date carried in
        // mMove.
        date = new Date(System.currentTimeMillis());
        // When mMove carries a date, both the label and the field date take it, so the arrows
        // and the calendar panel step from the displayed date.
        if (mMove!=null&&mMove.mDate!=null){
            date.setTime(mMove.mDate.getTime());
            now_time = simpleDateFormat.format(mMove.mDate);
        }else {
            now_time = simpleDateFormat.format(date);
        }

        // The label text set here is read back as the date of the first request.
        calendar.setText(now_time);

        // Builds the arrow limits from the years set here, in the default time zone. The upper
        // limit is taken first because the same Calendar is reused for the lower one.
        Calendar cal = Calendar.getInstance();
        cal.set(2101, 0, 1, 0, 0, 0);
        mUpperTimeInMillis  = cal.getTimeInMillis();
        cal.set(1900, 0, 1, 0, 0, 0);
        mLowerTimeInMillis  = cal.getTimeInMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attendance_date_left:
                // Steps back one day as 86,400,000 ms. A step before the lower limit is refused
                // with a message, and date is left as it was.
                long dateleft = date.getTime() - 24 * 60 * 60 * 1000;

                if (dateleft < mLowerTimeInMillis){
                    showMessage("超出日期选择范围");
                    return;
                }

                date.setTime(dateleft);
                calendar.setText(simpleDateFormat.format(date));

                // Compares whole days counted from the epoch by integer division, so time of day
                // does not matter. For example, now_date at 10 days + 3 h gives day 10, and date
                // at 11 days + 1 h gives day 11; 11 > 10, so the list is emptied and no request is
                // sent.
                if (date.getTime()/(1000*60*60*24)>now_date.getTime()/(1000*60*60*24)){//大于当前天数
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                    return;
                }
                // NUM_NOTSHOWVIEW keeps the child selector as it is during date changes.
                getlistdate(calendar.getText().toString(),NUM_NOTSHOWVIEW);
                break;
            case R.id.attendance_date_right:

                // Same as the left arrow, but one day forward and checked against the upper limit.
                long dateright = date.getTime() + 24 * 60 * 60 * 1000;
                if (dateright > mUpperTimeInMillis){
                    showMessage("超出日期选择范围");
                    return;
                }

                date.setTime(dateright);
                calendar.setText(simpleDateFormat.format(date));

                // Same whole-day test as the left arrow; a future day shows the empty state
                // without contacting the server.
                if (date.getTime()/(1000*60*60*24)>now_date.getTime()/(1000*60*60*24)){//大于当前天数
                    list.clear();
                    nodate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    movingParentAdapter.notifyDataSetChanged();
                    return;
                }
                getlistdate(calendar.getText().toString(),NUM_NOTSHOWVIEW);
                break;
            case R.id.attendance_date_text:
                // The panel is built once, and its listener and attendance type are set only then.
                // The student parameter is set again on each open, so it follows
                // student_search_uid.
                if (calendarPanl == null) {
                    calendarPanl = new CalendarPanl(this);
                    calendarPanl.setOnCalendarListener(this);
                    calendarPanl.setAttendanceType(mData.getAttendanceType());
                }
                calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(student_search_uid));
                // Opens the panel on the selected day.
                calendarPanl.show(date.getTime());
                break;

        }
    }


    @Override
    public void onCalendarClick(long date) {
        // Copies the picked millisecond value into the shared date, so the arrows later step from
        // the picked day.
        this.date.setTime(date);
        calendar.setText(simpleDateFormat.format(this.date));
        getlistdate(calendar.getText().toString(),NUM_NOTSHOWVIEW);
        movingParentAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids are 1-based positions set in ShowChild, so id n maps to list_child index n-1;
        // for example, the second button (id 2) picks index 1. Ids outside 1..size are ignored.
        if (checkedId > 0 && checkedId <= list_child.size()) {
            student_uids = list_child.get(checkedId - 1).student_uid;
            getlistdate(calendar.getText().toString(),NUM_NOTSHOWVIEW);
        }
    }


    //家长端 获得列表数据
    private void getlistdate(String time, final int num_view) {
        // Identity is read again on each call, so class, school and user type follow the current
        // account.
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(this).getIdentity();
        try {
            // The loading indicator is dismissed only inside the reply callback, on both the
            // success and the failure path.
            showLoad();
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("school_id", identityBean.school_id);
            // A student fixed by the intent takes priority. Otherwise the uid from the radio
            // selection is sent, which is 0 until a button change sets it.
            if (student_search_uid!=0){
                jsonObject.put("student_uid", student_search_uid);
            }else {
                jsonObject.put("student_uid", student_uids);
            }

            updateTime(jsonObject, time);
            // Type 8 requests select_type 3; every other type requests select_type 0.
            if (mData.getType() == 8){
                jsonObject.put("select_type", 3);
            }else {
                jsonObject.put("select_type", 0);
            }

            // Sends the request through the host TCP interface with codes 21 and 39. The reply is
            // handled in the callback below.
            mHostInterface.startTcp(MovingAttendanceParentAdminActivity.this, 21, 39, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        dismissLoad();
                        // Clearing happens only on a successful reply; a failed reply leaves the
                        // previous rows in place.
                        list.clear();
                        try {
                            JSONObject jsonObject1 = new JSONObject(result.getContent());
                            String reason = jsonObject1.optString("reason");
                            JSONArray children_list = jsonObject1.optJSONArray("children_list");
                            // A reply with children_list replaces list_child on every load. The
                            // selector is built only on the first load, and only when
                            // choice_children is 1.
                            if (children_list!=null){
                                list_child = new ArrayList<>();
                                int len = children_list.length();
                                for (int i=0;i<len;i++) {
                                    JSONObject json = children_list.optJSONObject(i);
                                    AttMoveChild attMoveChild = new AttMoveChild(json);
                                    list_child.add(attMoveChild);
                                }
                                if (num_view==NUM_SHOWVIEW){
                                    childCanChoose(jsonObject1.optInt("choice_children"));
                                }
                            }
                            // res 1 fills the rows, -1 shows the empty state, and 0 shows the
                            // reply's reason. Any other value leaves the list empty with no view
                            // change.
                            switch (jsonObject1.optInt("res")) {
                                case 1://列表
                                    nodate.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    JSONArray array = jsonObject1.optJSONArray("list");
                                    // The adapter is refreshed only when the list array is
                                    // present.
                                    if (array != null) {
                                        int length = array.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            AttMoveHomePagePar attMoveHomePagePar = new AttMoveHomePagePar(object);
                                            list.add(attMoveHomePagePar);
                                            Log.d("this_data","添加列表");
                                        }
                                        movingParentAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case -1://无数据
                                    nodate.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    movingParentAdapter.notifyDataSetChanged();
                                    break;
                                case 0://失败

                                    showMessage(reason);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed reply, the reply content is shown as the message.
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
     * Colour 0 sets grey and any other value sets red. Called with att_result, this shows a normal
     * record in grey and every other result in red.
     */
    private void SetTextColor(int select,TextView item_name){
        if (select == 0)item_name.setTextColor(Color.parseColor("#787878"));
        else item_name.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one sends an empty date; any other
     * text is sent unchanged.
     */
    private void updateTime(JSONObject jsonObject, String time_select) {
        try {
            if (TextUtils.isEmpty(time_select)) {
                jsonObject.put("date", "");
            } else {
                jsonObject.put("date", time_select);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a header at position 0 and then one row per record, so row p shows list[p-1]. Because
     * of the extra header row, the count is never 0, even when the list is empty.
     */
    private class MovingParentAdapter extends RecyclerView.Adapter<MovingParentItem> {

        @Override
        public MovingParentItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same layout. List rows hide the four divider line views
            // that the header keeps.
            if (viewType == ITEM_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                return new MovingParentItem(view);
            } else if (viewType == ITEM_LIST){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_parent_head, parent, false);
                MovingParentItem movingParentItem = new MovingParentItem(view);
                movingParentItem.view1.setVisibility(View.GONE);
                movingParentItem.view2.setVisibility(View.GONE);
                movingParentItem.view3.setVisibility(View.GONE);
                movingParentItem.view4.setVisibility(View.GONE);
                return movingParentItem;
            }
            // Not reached for the two types getItemViewType returns.
            return null;
        }

        @Override
        public void onBindViewHolder(MovingParentItem holder, final int position) {
                // Only record rows bind data; the header keeps its layout text.
                if (position>0){
                    holder.setItemData(list.get(position - 1));
                    // A returned remark edit is copied into the matching record's model, so later
                    // rebinds show it from setItemData too. When the match is the last row
                    // (position == list.size()), the edit is also set as this screen's result for
                    // its caller.
                    if (attMovingIntentData!=null){
                        if (list.get(position-1).id==attMovingIntentData.getId()){
                            list.get(position-1).remark = attMovingIntentData.getRemark();
                            holder.item_remark_pic.setText(attMovingIntentData.getRemark());
                            holder.item_remark_pic.setVisibility(View.VISIBLE);
                            if (position==list.size()){
                                Intent intent = new Intent();
                                intent.putExtra("IntentData", attMovingIntentData);
                                setResult(RESULT_OK, intent);
                            }
                        }

                    }
                }
            // The picture tap shows a dialog for the record at position-1. The listener is set on
            // every bound holder.
            holder.item_studentpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attMoveParentDialog = new AttMoveParentDialog(MovingAttendanceParentAdminActivity.this);
                    attMoveParentDialog.show();
                    attMoveParentDialog.setPic(list.get(position-1));

                }
            });
        }

        @Override
        public int getItemCount() {

            // The +1 is the header row.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return ITEM_HEAD;
            return ITEM_LIST;
        }
    }

    /**
     * Holds one row's views. The four view_line fields exist only so list rows can hide them.
     */
    private class MovingParentItem extends RecyclerView.ViewHolder{
        private TextView item_remark_pic,item_name,item_time,item_state,item_remark,item_pic;
        private View view1,view2,view3,view4;
        private ImageView item_studentpic;
        public MovingParentItem(View itemView) {
            super(itemView);

            item_remark_pic = (TextView) itemView.findViewById(R.id.item_remark_pic);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_time = (TextView) itemView.findViewById(R.id.item_time);
            item_state = (TextView) itemView.findViewById(R.id.item_state);
            item_remark = (TextView) itemView.findViewById(R.id.item_remark);
            item_pic = (TextView) itemView.findViewById(R.id.item_pic);
            item_studentpic = (ImageView) itemView.findViewById(R.id.student_pic);

            view1 = itemView.findViewById(R.id.view_line1);
            view2 = itemView.findViewById(R.id.view_line2);
            view3 = itemView.findViewById(R.id.view_line3);
            view4 = itemView.findViewById(R.id.view_line4);
        }

        //获得每一项数据
        private void setItemData(final AttMoveHomePagePar attMoveHomePagePar) {
            String name = attMoveHomePagePar.att_name;
            int len  = 2;
            for (int i=0;i<len;i++){
                // att_name must contain at least one '|'. The first two parts are shown on two
                // lines, so "A|B" shows A above B.
                item_name.setText(name.split("\\|")[0]+"\n"+name.split("\\|")[1]);
            }
            // Every '|' in swing_time becomes a line break, so "x|y" shows on two lines.
            item_time.setText(attMoveHomePagePar.swing_time.replace("|","\n"));

            // An unread record shows an orange prompt whose tap asks the server for access. A read
            // record shows its result at once through setRead.
            if (attMoveHomePagePar.is_read==0){
                item_state.setTextColor(Color.parseColor("#FF8000"));
                item_state.setText("查看");
                item_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNoPower(attMoveHomePagePar,item_state);
                    }
                });

            }else {
                setRead(attMoveHomePagePar,item_state);
            }
            // The remark is always shown in item_remark_pic, and item_remark is hidden.
            item_remark.setVisibility(View.GONE);
            item_remark_pic.setVisibility(View.VISIBLE);
            item_remark_pic.setText(attMoveHomePagePar.remark);
            item_remark_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the remark editor with the current remark text and the record id.
                    // Request code 1 is the one onActivityResult handles.
                    Intent intent = new Intent(MovingAttendanceParentAdminActivity.this, MovingWritMassageActivity.class);

                    AttendacneStuIntentData intentData = new AttendacneStuIntentData(mData.getType(), attMoveHomePagePar.id);
                    intent.putExtra("writ_data", item_remark_pic.getText());
                    intent.putExtra("IntentData", intentData);
                    startActivityForResult(intent, 1);
                }
            });

            // img must be non-null. An empty img hides the student picture, and item_pic stays
            // hidden in both branches.
            if (attMoveHomePagePar.img.equals("")){
                item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.GONE);
            }else {
               item_pic.setVisibility(View.GONE);
                item_studentpic.setVisibility(View.VISIBLE);
            }
            //是否为串班课
            if (attMoveHomePagePar.is_compatible==1){
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set to its minimum size first.
                Drawable drawable= getResources().getDrawable(R.drawable.overlap);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                item_name.setCompoundDrawables(drawable, null, null, null);
            }else if (attMoveHomePagePar.is_compatible==0){
                item_name.setCompoundDrawables(null, null, null, null);
            }
            // Name, remark and time always use the grey colour, since 0 is passed each time.
            SetTextColor(0,item_name);
            SetTextColor(0,item_remark);
            SetTextColor(0,item_time);

        }
    }

    /**
     * A value of 1 shows the selector and builds one button per child. Any other value hides it
     * and removes the buttons. The returned 1 or 0 is not used by the caller.
     */
    private int childCanChoose(int choice_children) {
        switch (choice_children) {
            default:
                horizontalScrollView.setVisibility(View.GONE);
                radioGroup.removeAllViews();
                return 0;

            case 1:
                horizontalScrollView.setVisibility(View.VISIBLE);
                ShowChild();
                return 1;
        }
    }

    private void ShowChild() {
        int len = list_child.size();
        radioGroup.removeAllViews();
        Resources resources = getResources();
        ColorStateList colorStateList = resources.getColorStateList(R.color.attendance_student_label_text_color);
        float padding = resources.getDimension(R.dimen.attendance_activity_padding_left_right);
        // One layout unit is the usable screen width divided by 10.75. For a 1080 px screen with
        // 32 px padding, that is (1080-64)/10.75 ≈ 94.5, which gives buttons 212 px wide and 94 px
        // high, a bottom padding of 17 px, text 42.5 px, and margins of 94 px, or 56 px when there
        // are more than three children.
        float screenWidth = (ScreenlUtil.getScreenWidth(MovingAttendanceParentAdminActivity.this) - padding * 2) / 10.75f;
        int width = (int) (screenWidth * 2.25f);
        int height = (int) screenWidth;
        int margin = height;
        int view_height = (int) (screenWidth * 0.18f);
        float textPaddingAll = screenWidth * 0.45f;
        if (len > 3) {
            margin = (int) (screenWidth * 0.6f);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.setMargins(margin, 0, margin, 0);
        // The scroll view gets the unit height and equal side margins.
        horizontalScrollView.setLayoutParams(layoutParams);
        int i = 0;
        while (i < len) {
            // Ids are 1-based so onCheckedChanged can map id n to list_child index n-1.
            int id = i + 1;
            RadioButton radioButton = getRadioButton(id, width, textPaddingAll, colorStateList);
            radioButton.setPadding(0, 0, 0, view_height);
            // The first button has no left margin; each later one is spaced by the margin.
            if (i != 0) {
                RadioGroup.LayoutParams layoutParams_radio = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                layoutParams_radio.setMargins(margin, 0, 0, 0);
            }
            radioButton.setText(list_child.get(i).name);
            radioGroup.addView(radioButton);
            i = id;
        }
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * textSizepx is applied as a pixel text size. On API 19 and below, the button's check drawable
     * is cleared by setting the superclass field mButtonDrawable through reflection; an exception
     * there is only printed, and the drawable stays. Newer versions call setButtonDrawable(null).
     */
    private RadioButton getRadioButton(int id, int width, float textSizepx, ColorStateList colorStateList) {
        RadioButton radioButton = new RadioButton(MovingAttendanceParentAdminActivity.this);
        radioButton.setId(id);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizepx);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setMaxLines(1);
        radioButton.setTextColor(colorStateList);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Class c;
            Field f;
            try {
                c = radioButton.getClass().getSuperclass();
                f = c.getDeclaredField("mButtonDrawable");
                f.setAccessible(true);
                Drawable drawable = null;
                f.set(radioButton, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioButton.setButtonDrawable(null);
        }
        return radioButton;

    }

    //完成备注之后相应的操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the remark editor, is handled. Its data is stored and all rows are
        // rebound, and binding applies the data to the row with the matching id.
        if (resultCode==RESULT_OK&&data!=null){
            switch (requestCode){
                case 1://刷新页面
                    attMovingIntentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
                    movingParentAdapter.notifyDataSetChanged();
                    break;
            }
        }

    }
    //没权限获得结果
    private void getNoPower(final AttMoveHomePagePar attMoveHomePagePar, final TextView item_state){
        // Asks the server whether this record's result may be viewed, sending the user, the child,
        // the class, the record id and mes_get_id 0.
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(this).getIdentity();
        try {
            jsonObject.put("mes_get_id",0);
            jsonObject.put("uid",BaseData.getInstance(MovingAttendanceParentAdminActivity.this).uid);
            jsonObject.put("uid_child",identityBean.uid_child);
            jsonObject.put("class_id",identityBean.class_id);
            jsonObject.put("user_type",identityBean.user_type);
            jsonObject.put("id",attMoveHomePagePar.id);
            // Course type 8 sends attendance_type 3 and type 4 sends 4. Any other type omits the
            // key.
            switch (mData.getType()){
                case 8://常规课
                    jsonObject.put("attendance_type",3);
                    break;
                case 4://走班
                    jsonObject.put("attendance_type",4);
                    break;
            }
            // Sent with codes 21 and 22. A failed reply is not reported to the user.
            mHostInterface.startTcp(this, 21, 22, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()){
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // This id is passed on to requestPay as original_id when the user
                            // chooses to pay.
                            int mes_get_id = jsonObject.optInt("mes_get_id");
                            // res 0 shows the result, 2 means too few points, 3 depends on the pay
                            // type, 4 means missing parameters and 5 means a deleted message. Any
                            // other code is shown in a dialog.
                            switch (jsonObject.optInt("res")){
                                case 0:
                                    setRead(attMoveHomePagePar,item_state);
                                    break;
                                case 2://积分不足
                                    scoreNotEnough(jsonObject.optString("url"));
                                    break;
                                case 3:

                                    // A missing pay type defaults to 3, which reaches the default
                                    // branch and shows 3 in the dialog.
                                    switch (jsonObject.optInt("res_user_pay_type", 3)) {
                                        case 1://包月无服务
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                                    .setMessage("没有班级包月服务")
                                                    .showclose();
                                            break;
                                        case 2://积分单次查看
                                            //返回来的积分显示支付
                                            final double res_pay_score = jsonObject.optDouble("res_pay_score");
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                                    .setMessage("是否支付积分查看？")
                                                    .setConfirm(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Runs only after the user confirms. It pays with
                                                            // the id and score from this reply and updates the
                                                            // same state view.
                                                            requestPay(attMoveHomePagePar,item_state,mes_get_id,res_pay_score);
                                                        }
                                                    })
                                                    .showconfirm();
                                            break;
                                        case 0://免费查看
                                            setRead(attMoveHomePagePar,item_state);
                                            break;
                                        default: {
                                            CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                                    .setMessage("无法查看pay:" + jsonObject.optInt("res_user_pay_type", 3))
                                                    .showclose();
                                            break;
                                        }
                                    }
                                    break;
                                case 4://参数不足
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                            .setMessage("参数不足")
                                            .showclose();
                                    break;
                                case 5://消息被删
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                            .setMessage("消息已被删除")
                                            .showclose();
                                    break;
                                default:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                            .setMessage("无法查看res:" + jsonObject.optInt("res"))
                                            .showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * att_result 0, 1, 3 and 4 each set a label. Any other value changes only the colour to red
     * and keeps the earlier text, such as the view prompt.
     */
    private void setRead(AttMoveHomePagePar attMoveHomePagePar,TextView item_state){
        SetTextColor(attMoveHomePagePar.att_result,item_state);
        switch (attMoveHomePagePar.att_result){
            case 0:
                item_state.setText("正常");
                break;
            case 1:
                item_state.setText("迟到");
                break;
            case 3:
                item_state.setText("请假");
                break;
            case 4:
                item_state.setText("缺卡");
                break;
        }
    }
    private void scoreNotEnough(String jsonObject) {
        showMessage("积分不足");
        // The message is always shown. The purchase page opens only when the reply holds a path
        // other than empty or the text "null".
        if (TextUtils.isEmpty(jsonObject)||jsonObject.equals("null")) return;
        ActivityWebIntentData data = new ActivityWebIntentData();
        // The path is appended directly to the asset prefix, so it needs a leading slash to name a
        // file under the assets root.
        data.url = "file:///android_asset" + jsonObject;
        data.title = "购买积分";
        WebViewActivity.webActivity(this, data);
    }
    /**
     * Pays for viewing one record, using the id and score from getNoPower's reply, and sends the
     * same attendance_type mapping as getNoPower.
     */
    private void requestPay(final AttMoveHomePagePar attMoveHomePagePar, final TextView item_state, int get_id,Double pay_score){
        JSONObject jsonObject = new JSONObject();
        identityBean = BaseData.getInstance(this).getIdentity();
        try {
            jsonObject.put("uid", BaseData.getInstance(MovingAttendanceParentAdminActivity.this).uid);
            jsonObject.put("uid_child", identityBean.uid_child);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("pay_score", pay_score);
            jsonObject.put("original_id", get_id);
            jsonObject.put("user_type", identityBean.user_type);
            switch (mData.getType()){
                case 8://常规课
                    jsonObject.put("attendance_type",3);
                    break;
                case 4://走班
                    jsonObject.put("attendance_type",4);
                    break;
            }
            // Sent with codes 21 and 23. Unlike the other requests, this call passes no context.
            mHostInterface.startTcp(21, 23, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            // res 1 shows the result through setRead, 2 offers the points purchase
                            // page, and 0 or any other value reports a payment failure.
                            switch (res) {
                                case 0://失败
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                            .setMessage("支付失败")
                                            .showclose();
                                    break;
                                case 1://成功
                                    showMessage("支付成功");
                                    setRead(attMoveHomePagePar,item_state);
                                    break;
                                case 2://积分不足
                                    scoreNotEnough(jsonObject.optString("url"));
                                    break;
                                default:
                                    CommonDialog.Build(MovingAttendanceParentAdminActivity.this)
                                            .setMessage("支付失败" + res)
                                            .showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed reply shows its content as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
