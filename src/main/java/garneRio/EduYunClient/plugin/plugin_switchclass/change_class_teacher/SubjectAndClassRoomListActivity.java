/*
 * Shows a weekly timetable as an eight-column grid, one class-hour column plus seven day columns.
 * The teacher picks lessons in it, and for a lesson that has classrooms also a classroom, as part
 * of a lesson change. onCreate reads the SelectRequestData from the intent, starts an asynchronous
 * timetable load for the current account and request, and builds a RecyclerView whose DataAdapter
 * is given the same list_week and choseTimeTables instances this activity edits. The load callback
 * refills those lists, fills the date header and sets up the title bar, whose week picker can
 * reload the grid for another week. Taps go through notifyItemStyle into choseTimeTables, an item
 * decoration outlines the picked cells, and the right title button returns the selection as the
 * activity result.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcStudent;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectClassRoomDialog;
import garneRio.EduYunClient.plugin.plugin_switchclass.adapter.DataAdapter;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 选择课程与教室list页
 */
public class SubjectAndClassRoomListActivity extends BaseTitleActivity {

    //所有返回数据
    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> list_week = new ArrayList<>();
    //所有日期
    private List<String> list_date = new ArrayList<>();
    //调课周次
    private List<SDEnum> list_middle = new ArrayList<>();
    /**
     * Names of the list_middle entries, rebuilt on each onClickMiddle so the week popup can show
     * them.
     */
    private List<String> middle_data = new ArrayList<>();
    //教室
    private List<String> list_classdata = new ArrayList<>();
    //选中课程
    private LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;
    //选中上课节次
    private LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;
    //选中调课周次
    private SDEnum changeSdEnum_sep_week;
    //选中教室
    private SDEnum changeSdEnum_classdata;
    private RecyclerView recyclerView;
    //标题显示样式
    private int show_type;
    private DataAdapter dataAdapter;
    /**
     * Picked cells. initIntentData replaces this list with the one carried in the request; the
     * same instance goes to DataAdapter, is outlined in onDrawOver and is returned in
     * onClickRight.
     */
    private ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    private BaseData bean;
    private IdentityBean baseBean;
    private SelectRequestData selectRequestData;
    /**
     * Request of the original lesson, read only for change type 2; notifyItemStyle refuses its
     * first chosen cell.
     */
    private SelectRequestData ruleSelect;
    private TextView tv_title;
    /**
     * Gates onDrawOver: while true, picked cells are outlined; while false, choseTimeTables is
     * emptied on every draw. initDate clears it, onCreate sets it again when the request brought
     * picks, and any cell tap sets it.
     */
    private boolean isSelect;
    private GridLayoutManager gridLayoutManager;
    /**
     * Background stripes for the eight grid columns, used alternately by onDraw.
     */
    private Drawable drawable_gray, drawable_milk;
    private Drawable driver;
    private Paint paint;
    /**
     * Height of one header unit; dividers treat twice this value as the header band, and outlining
     * skips cells whose top is above 1.5 times it.
     */
    private int titleHeight;

    /**
     * Only the back action is set here; the middle title and the right button are set by the load
     * callback.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取intent传递过来的数据
        initIntentData();
        setContentView(R.layout.activity_chose_class);

        // bean and baseBean supply the user, school and class values that initDate sends, so they
        // must be set before it runs.
        bean = BaseData.getInstance(this);
        baseBean = BaseData.getInstance(this).getIdentity();
        initDate();

        // initDate has just reset isSelect to false, so this turns it back on when the request
        // carried earlier picks; those picks are then outlined rather than cleared on the first
        // draw.
        if (!ListUtil.isEmpty(choseTimeTables)) {

            isSelect = true;
        }


        // The load callback calls dataAdapter, which exists only after initView has run.
        initView();


    }

    private void initIntentData() {
        Intent intent = getIntent();
        // The switch below dereferences the request, so this extra must be present.
        selectRequestData = (SelectRequestData) intent.getSerializableExtra("IntentData");
        switch (selectRequestData.CHANGE_CLASS_TYPE) {
            case 1:
                show_type = 0;
                break;
            case 2:
                // Only type 2 reads the original lesson's request, which enables the conflict
                // check in notifyItemStyle; other types leave ruleSelect null.
                ruleSelect = (SelectRequestData) intent.getSerializableExtra("rule_data");

                break;
            default:

                break;
        }

        // These keep the request's own objects, so earlier picks, classroom and week are restored
        // on entry.
        choseTimeTables = selectRequestData.choseTimeTables;
        changeSdEnum_classdata = selectRequestData.changeSdEnum_classdata;
        changeSdEnum_sep_week = selectRequestData.changeSdEnum_sepWeek;
    }


    /**
     * 初始化数据
     */
    private void initDate() {
        // Reset first so each reload starts with outlining off; see isSelect.
        isSelect = false;
        // Without network nothing is requested, and the grid keeps its current data.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");

        } else {
            // The request object is sent as it is, so a week chosen in onClickMiddle travels in
            // its sep_week field.
            LessonChangeTimeTableBean.getLessonChangeTimeTableBeanDate(
                    this,
                    bean.uid,
                    baseBean.school_id,
                    baseBean.user_type,
                    baseBean.class_id,
                    selectRequestData,
                    new OnResultListener<LessonChangeTimeTableBean>() {
                        @Override
                        public void onResult(LessonChangeTimeTableBean lessonChangeTimeTableBean, String e) {
                            // A fresh title view is made on every load; onClickMiddle reads the
                            // current week name from the one made last.
                            tv_title = new TextView(SubjectAndClassRoomListActivity.this);
                            // The lists are cleared and refilled, not reassigned, so DataAdapter
                            // keeps the same instances.
                            if (!ListUtil.isEmpty(list_week)) {
                                list_week.clear();
                            }
                            if (!ListUtil.isEmpty(list_middle)) {
                                list_middle.clear();
                            }
                            if (lessonChangeTimeTableBean != null) {
                                // A week already known, from the request or the popup, wins.
                                // Otherwise the server's current week name is shown and matched
                                // against sep_weeks to remember its SDEnum; if names repeat, the
                                // last match is kept.
                                if (changeSdEnum_sep_week != null) {
                                    tv_title.setText(changeSdEnum_sep_week.name);
                                } else if (!ListUtil.isEmpty(lessonChangeTimeTableBean.sep_weeks)) {
                                    tv_title.setText(lessonChangeTimeTableBean.sep_weeks_now);
                                    for (SDEnum sDenum : lessonChangeTimeTableBean.sep_weeks) {
                                        if (sDenum.name.equals(lessonChangeTimeTableBean.sep_weeks_now)) {
                                            changeSdEnum_sep_week = sDenum;
                                        }
                                    }
                                }

                                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_textsize));
                                tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                                tv_title.setGravity(Gravity.CENTER);
                                list_week.addAll(lessonChangeTimeTableBean.table);
                                list_middle.addAll(lessonChangeTimeTableBean.sep_weeks);

                                if (list_week != null) {
                                    getListDate();
                                }


                                // The value 1 shows the 完成 button that leads to onClickRight; any
                                // other value removes it.
                                if (lessonChangeTimeTableBean.has_finish_button == 1) {
                                    setTitleRight("完成");
                                } else {
                                    removeRight();
                                }

                                // has_sep_week chooses the title. 0 shows plain text picked by
                                // op_status; 1 shows tv_title with a drop-down arrow and enables
                                // the middle so onClickMiddle can switch weeks; 2 shows tv_title
                                // without the picker; other values leave the title as it was.
                                switch (lessonChangeTimeTableBean.has_sep_week) {
                                    case 0:
                                        switch (lessonChangeTimeTableBean.op_status) {
                                            case 0:
                                                setTitleMiddle("选择课程");

                                                break;
                                            case 1:
                                                setTitleMiddle("");
                                                break;
                                            case 2:
                                                // With op_status 2, a table_num of 0 gives an empty
                                                // title; any other count shows the current week
                                                // name.
                                                if (selectRequestData.table_num == 0) {
                                                    setTitleMiddle("");
                                                } else {
                                                    setTitleMiddle(lessonChangeTimeTableBean.sep_weeks_now);
                                                }
                                                break;
                                        }


                                        break;
                                    case 1:

                                        Drawable drawable = getResources().getDrawable(R.drawable.assessment_chose);
                                        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                        setTitleMiddle(tv_title);
                                        // The width is set to wrap content so the arrow drawable
                                        // stays next to the text.
                                        ViewGroup.LayoutParams vl = tv_title.getLayoutParams();
                                        vl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        tv_title.setLayoutParams(vl);
                                        setMidEnabled(true);

                                        break;
                                    case 2:
                                        setTitleMiddle(tv_title);
                                        break;
                                }

                            } else {
                                showMessage(e);
                            }
                            // Runs on success and failure alike, so the grid redraws with whatever
                            // list_week holds now.
                            dataAdapter.notifyItemRangeChanged(0, dataAdapter.getItemCount());
                        }
                    });
        }

    }

    /**
     * 生成日期
     */
    private void getListDate() {
        if (list_date.size() > 0) {
            list_date.clear();
        }

        // Dates come from the second timetable row; a load with fewer than two rows leaves the
        // date header untouched.
        if (list_week.size() > 1) {

            // That row must hold at least eight entries. Entry 0 lines up with the class-hour
            // column and is skipped, and entries 1 to 7 fill the seven day headers in order.
            for (LessonChangeTimeTableBean.LessonChangeTable table : list_week.get(1).list) {
                list_date.add(table.date);
            }

            View view = findViewById(R.id.subject_layout_date);
            TextView timeTv1 = (TextView) view.findViewById(R.id.time_date1);
            TextView timeTv2 = (TextView) view.findViewById(R.id.time_date2);
            TextView timeTv3 = (TextView) view.findViewById(R.id.time_date3);
            TextView timeTv4 = (TextView) view.findViewById(R.id.time_date4);
            TextView timeTv5 = (TextView) view.findViewById(R.id.time_date5);
            TextView timeTv6 = (TextView) view.findViewById(R.id.time_date6);
            TextView timeTv7 = (TextView) view.findViewById(R.id.time_date7);
            timeTv1.setText(list_date.get(1));
            timeTv2.setText(list_date.get(2));
            timeTv3.setText(list_date.get(3));
            timeTv4.setText(list_date.get(4));
            timeTv5.setText(list_date.get(5));
            timeTv6.setText(list_date.get(6));
            timeTv7.setText(list_date.get(7));


        }


    }

    private void initView() {

        drawable_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        drawable_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));
        //分隔线
        Resources resources = getResources();
        driver = new ColorDrawable(resources.getColor(R.color.stroke_light));
        paint = new Paint();
        // A stroke of width 4 makes drawRect draw an outline rather than a filled box; onDrawOver
        // sets the color to orange before drawing.
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(R.color.app_common_color));
        paint.setStyle(Paint.Style.STROKE);
        titleHeight = getResources().getDimensionPixelOffset(R.dimen.common_dp_30);

        recyclerView = (RecyclerView) findViewById(R.id.class_recyclerview);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Eight spans per row, one class-hour column plus seven days; both the position arithmetic
        // in onDrawOver and the % 8 test in onDraw rely on this width.
        gridLayoutManager = new GridLayoutManager(this, 8);
        recyclerView.setLayoutManager(gridLayoutManager);

        // list_week and choseTimeTables are handed over as the same instances this activity later
        // edits before it calls notify.
        dataAdapter = new DataAdapter(this, list_week, show_type, choseTimeTables);
        recyclerView.setAdapter(dataAdapter);


        dataAdapter.setOnClickSubjectOrClassRoomListener(new DataAdapter.OnClickSubjectOrClassRoomListener() {
            @Override
            public void setDataResult(final LessonChangeTimeTableBean.LessonChangeTimeTable lessonChangeTimeTable, final LessonChangeTimeTableBean.LessonChangeTable lessonChangeTable, int itemType) {

                // Any tap turns outlining on, so existing picks survive the next draw.
                isSelect = true;
                // A lesson without classrooms is chosen at once, limited to getClickNumber picks;
                // otherwise the choice waits for the classroom dialog.
                if (lessonChangeTable.classrooms.size() == 0) {
                    notifyItemStyle(lessonChangeTable, lessonChangeTimeTable, null, getClickNumber());
                } else {
                    if (!ListUtil.isEmpty(list_classdata)) {
                        list_classdata.clear();
                    }
                    //遍历全部教室，之前选择的教室没有名称时，用id相同的教室名称补全

                    for (SDEnum sdEnum : lessonChangeTable.classrooms) {
                        list_classdata.add(sdEnum.name);
                        if (changeSdEnum_classdata != null && TextUtils.isEmpty(changeSdEnum_classdata.name) && sdEnum.id == changeSdEnum_classdata.id) {
                            changeSdEnum_classdata.name = sdEnum.name;
                        }
                    }
                    SelectClassRoomDialog selectClassRoomDialog;
                    // initIntentData copied this same reference into changeSdEnum_classdata. The
                    // name filled in by the loop above is therefore the one preselected, as long
                    // as no classroom has been picked since.
                    if (selectRequestData.changeSdEnum_classdata != null) {
                        selectClassRoomDialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, selectRequestData.changeSdEnum_classdata.name);
                    } else {
                        selectClassRoomDialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, "");
                    }
                    selectClassRoomDialog.show();
                    selectClassRoomDialog.setOnClassRoomClickListener(new SelectClassRoomDialog.onClassRoomClickListener() {
                        @Override
                        public void setClassRoomData(String name) {
                            // The dialog returns only a name, so it is mapped back to the first
                            // classroom with that name; click type 1 keeps only a single pick.
                            for (SDEnum sdenum : lessonChangeTable.classrooms) {
                                if (sdenum.name.equals(name)) {
                                    changeSdEnum_classdata = sdenum;
                                    notifyItemStyle(lessonChangeTable, lessonChangeTimeTable, changeSdEnum_classdata, 1);
                                    break;
                                }
                            }
                        }
                    });
                    selectClassRoomDialog.refreshList();
                    selectClassRoomDialog.setTitle("选择教室");

                }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                // The width is split into 16 half-units. The first (hour) column takes width / 8
                // and the other seven take 2 * unit each, rounded. A width of 1080 gives unit 67.5
                // and edges at 135, 270, 405 and so on. The last column is stretched to the full
                // width so rounding leaves no unpainted strip.
                float unit = parent.getWidth() / 16f;
                int leftLine = 0;
                int rightLine = parent.getWidth() / 8;
                Drawable drawable;
                for (int i = 0; i < 8; i++) {
                    // Even columns 0, 2, 4 and 6 are gray, and odd ones are milk.
                    if (i % 2 == 0) {
                        drawable = drawable_gray;
                    } else {
                        drawable = drawable_milk;
                    }
                    drawable.setBounds(leftLine, 0, rightLine, parent.getHeight());
                    drawable.draw(canvas);
                    leftLine = rightLine;
                    if (i < 7) {
                        rightLine = (int) (rightLine + 2 * unit + 0.5f);
                    } else {
                        rightLine = parent.getWidth();
                    }

                }

                // Divider under the header band, two title heights down; with a titleHeight of 90
                // it is a one-pixel line from 179 to 180.
                int y = titleHeight * 2;
                driver.setBounds(0, y - 1, parent.getWidth(), y);
                driver.draw(canvas);
                int child_count = parent.getChildCount();
                for (int i = 0; i < child_count; i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildViewHolder(child).getLayoutPosition();
                    // Only first-column children mark a new row, so one divider is drawn under
                    // each visible row; rows whose bottom lies inside the header band are skipped
                    // by the y test.
                    if (position % 8 == 0) {
                        y = child.getBottom();
                        if (y > titleHeight * 2) {
                            driver.setBounds(0, y - 1, parent.getWidth(), y);
                            driver.draw(canvas);
                        }
                    }
                }

            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                // Every visible cell whose row class_hour and date match a picked entry gets an
                // outline.
                if (isSelect) {
                    for (int i = 0; i < list_week.size(); i++) {

                        for (LessonChangeTimeTableBean.LessonChangeTable table : list_week.get(i).list) {

                            if (!ListUtil.isEmpty(choseTimeTables)) {

                                for (ChoseTimeTable timeTable : choseTimeTables) {

                                    if (timeTable.date.equals(table.date) && timeTable.class_hour == list_week.get(i).class_hour) {

                                        //行 i 中对应星期几的格子（每行 8 格）
                                        int position = (i + 1) * 8 - (8 - getWeek(timeTable.date));
                                        View view = gridLayoutManager.findViewByPosition(position);
                                        // Cells scrolled off screen have no view and are not
                                        // outlined.
                                        if (view != null) {
                                            int top = view.getTop();
                                            int right = view.getRight();
                                            int left = view.getLeft();
                                            int bottom = view.getBottom();


                                            // Cells whose top sits above one and a half title
                                            // heights, inside the header band, get no outline.
                                            if (top >= titleHeight * 1.5) {
                                                paint.setColor(0xFFFF8000);
                                                c.drawRect(left, top, right, bottom, paint);
                                            }


                                        }
                                    }

                                }
                            }


                        }


                    }

                } else {
                    // With isSelect false the picks are dropped on every draw; this is how a
                    // reload through initDate discards them until the next tap.
                    choseTimeTables.clear();
                }
            }
        });
    }


    /**
     * 选择调课周次
     */
    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        if (!ListUtil.isEmpty(middle_data)) {
            middle_data.clear();
        }

        for (SDEnum enum1 : list_middle) {
            middle_data.add(enum1.name);
        }

        // The popup lists the week names from the last load and marks the one shown in the current
        // title.
        BaseSubjectPopupWindow baseSubjectPopupWindow = new BaseSubjectPopupWindow(SubjectAndClassRoomListActivity.this, middle_data, String.valueOf(tv_title.getText()));
        baseSubjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void GetOtherData(String data) {
                // Picking a week stores its id in the request and reloads through initDate, which
                // also drops current picks; a name shared by several weeks triggers one reload per
                // match.
                for (SDEnum sDenum : list_middle) {
                    if (sDenum.name.equals(data)) {
                        changeSdEnum_sep_week = sDenum;
                        selectRequestData.sep_week = (int) sDenum.id;
                        tv_title.setText(changeSdEnum_sep_week.name);
                        initDate();
                    }
                }
            }

            @Override
            public void ChildData(AcStudent acStudent) {

            }
        });
        baseSubjectPopupWindow.setTitle("选择调课时间段");
        baseSubjectPopupWindow.showAsDropDown(getTitleBar());
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Without a chosen lesson no result is set, so the caller gets the default canceled
        // result. Otherwise choseTimeTables is returned together with the last tapped lesson,
        // hour, week and classroom.
        if (ChangeTable_subject != null) {
            SelectResultData selectResultData = new SelectResultData();
            selectResultData.ChangeTable_subject = ChangeTable_subject;
            selectResultData.changeSdEnum_sepWeek = changeSdEnum_sep_week;
            selectResultData.changeTimeTable_class_hour = changeTimeTable_class_hour;
            selectResultData.changeSdEnum_classdata = changeSdEnum_classdata;
            selectResultData.choseTimeTables = choseTimeTables;
            Intent intent = new Intent();
            intent.putExtra("IntentData", selectResultData);
            this.setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * 重新加载，并显示样式
     */
    private void notifyItemStyle(LessonChangeTimeTableBean.LessonChangeTable subject_position,
                                 LessonChangeTimeTableBean.LessonChangeTimeTable item_position,
                                 SDEnum sdEnum,
                                 int click_type) {
        // The tapped lesson and hour are stored before the conflict check, so they stay set even
        // when the pick is refused.
        ChangeTable_subject = subject_position;


        changeTimeTable_class_hour = item_position;

        ChoseTimeTable timeTable = new ChoseTimeTable(changeTimeTable_class_hour, ChangeTable_subject, sdEnum);
        // Only change type 2 has ruleSelect; a cell with the same date and class hour as the
        // original lesson's first pick is refused.
        if (ruleSelect != null && ruleSelect.choseTimeTables.get(0).date.equals(subject_position.date) && ruleSelect.choseTimeTables.get(0).class_hour == item_position.class_hour) {
            showMessage("所选课程与原课程冲突");
            return;
        }
        // contains relies on ChoseTimeTable.equals. Before a new pick is added, the oldest entry
        // is dropped once the list already holds click_type items: with click_type 1 and a list
        // [A], tapping B leaves [B].
        if (!choseTimeTables.contains(timeTable)) {
            if (choseTimeTables.size() >= click_type) {
                choseTimeTables.remove(0);
                dataAdapter.notifyDataSetChanged();

            }

            choseTimeTables.add(timeTable);

        } else {
            // Tapping an existing pick removes it only when more than one pick is allowed; with
            // click_type 1 it stays chosen.
            if (click_type > 1) {
                choseTimeTables.remove(timeTable);
            }

        }
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * 可选择数量
     */
    private int getClickNumber() {
        int items = 0;
        // Change type 1 allows as many picks as the grid has lessons; for example, 8 rows of 8
        // entries give 64. Types 2 and 3 allow one, and any other type or an empty list_week gives
        // 0.
        if (selectRequestData.CHANGE_CLASS_TYPE == 1) {
            if (list_week.size() != 0) {
                for (int i = 0; i < list_week.size(); i++) {
                    items = items + list_week.get(i).list.size();
                }

            }
        } else if (selectRequestData.CHANGE_CLASS_TYPE == 2
                || selectRequestData.CHANGE_CLASS_TYPE == 3) {
            items = 1;
        }
        return items;
    }

    private int getWeek(String date) {
        // Dates are parsed as yyyy-MM-dd in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int week = 0;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(date));
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7, so
            // Calendar.SUNDAY (1) becomes 7 and Calendar.MONDAY (2) becomes 1.
            switch (day) {
                case Calendar.MONDAY:
                    week = 1;
                    break;
                case Calendar.TUESDAY:
                    week = 2;
                    break;
                case Calendar.WEDNESDAY:
                    week = 3;
                    break;
                case Calendar.THURSDAY:
                    week = 4;
                    break;
                case Calendar.FRIDAY:
                    week = 5;
                    break;
                case Calendar.SATURDAY:
                    week = 6;
                    break;
                case Calendar.SUNDAY:
                    week = 7;
                    break;

            }

        } catch (ParseException e) {
            // A date that cannot be parsed is only logged, and week stays 0.
            e.printStackTrace();
        }

        return week;
    }
}
