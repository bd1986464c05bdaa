/*
 * Fetches one week of lessons and lays it out as a grid, with a row for each section and a column
 * for each weekday. load builds the request from the intent data when there is any, and otherwise
 * from the signed-in identity. request passes it to TimeTableResult.getTimeTable, and the callback
 * either shows the error text or hands the result to showTable, which rebuilds the whole table
 * each time. Subclasses change what is fetched by overriding load and what a cell says by
 * overriding cellText, while sharing request, showTable and cellAt.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.TimeTableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 我的课程表 of a student or parent (the identity's class), or of the student in "IntentData"
 * (StudentTimeTableIntentData): the week's lessons by section (8/242).
 */
public class StudentTimeTableActivity extends BaseTitleActivity {
    /**
     * Column headings, indexed by week minus one; showTable caps the day count at 7, so every
     * index it uses stays in range.
     */
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Set from the intent in initTitle; null means the signed-in identity's own uid, class and
     * school are used.
     */
    protected StudentTimeTableIntentData data;
    protected IdentityBean identity;
    protected TableLayout table;

    @Override
    public void initTitle() {
        data = (StudentTimeTableIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        setTitleMiddle(data == null ? "我的课程表" : data.name + "的课程表");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        identity = BaseData.getInstance(this).getIdentity();
        table = findViewById(R.id.timetable_table);
        load();
    }

    protected void load() {
        try {
            JSONObject json = new JSONObject();
            // Each field falls back to the identity only when no intent data came, so all three
            // values come from the same source.
            json.put("uid", data == null ? identity.uid : data.uid);
            json.put("class_id", data == null ? identity.class_id : data.class_id);
            json.put("school_id", data == null ? identity.school_id : data.school_id);
            request(242, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void request(int sub, JSONObject json) {
        TimeTableResult.getTimeTable(this, sub, json, new OnNetRequestListener<TimeTableResult>() {
            @Override
            public void onRequest(TimeTableResult result, String message) {
                // A null result carries the transport or parse error text instead of data.
                if (result == null) {
                    showMessage(message);
                    return;
                }
                showTable(result);
            }
        });
    }

    protected String cellText(TimeTableResult.Lesson lesson) {
        return lesson.subject + "\n" + lesson.teacher_name;
    }

    protected void showTable(TimeTableResult result) {
        ((TextView) findViewById(R.id.timetable_title)).setText(result.title);
        findViewById(R.id.no_data).setVisibility(result.list.isEmpty() ? View.VISIBLE : View.GONE);
        // The grid always has at least Monday to Friday and eight sections, and it grows to fit
        // the data. A lesson at week 6, section 10 gives 6 days by 10 sections, and a week of 9 is
        // capped to 7.
        int days = 5, sections = 8;
        for (TimeTableResult.Lesson l : result.list) {
            days = Math.max(days, Math.min(l.week, 7));
            sections = Math.max(sections, l.section);
        }
        String[][] cells = new String[sections][days];
        // Lessons outside week 1–7, or with a section below 1 (such as a missing value read as 0),
        // are left out. A later lesson in the same slot overwrites an earlier one.
        for (TimeTableResult.Lesson l : result.list)
            if (l.week >= 1 && l.week <= 7 && l.section >= 1)
                cells[l.section - 1][l.week - 1] = cellText(l);
        // Old rows are removed first so that repeated loads don't append a second grid.
        table.removeAllViews();
        TableRow head = new TableRow(this);
        head.addView(cell("节次"));
        for (int d = 0; d < days; d++) head.addView(cell(WEEK[d]));
        table.addView(head);
        for (int s = 0; s < sections; s++) {
            TableRow row = new TableRow(this);
            row.addView(cell("第" + (s + 1) + "节"));
            for (int d = 0; d < days; d++) row.addView(cell(cells[s][d]));
            table.addView(row);
        }
    }

    /** The text at a section (from 1) and a weekday (1 Monday), as the table shows it. */
    public String cellAt(int section, int week) {
        // Row 0 is the heading and column 0 is the section label, so section and week index
        // directly: cellAt(2, 1) reads the second section on Monday. getChildAt yields null for an
        // index out of range, and null is then returned.
        TableRow row = (TableRow) table.getChildAt(section);
        return row == null || row.getChildAt(week) == null ? null : ((TextView) row.getChildAt(week)).getText().toString();
    }

    private TextView cell(String text) {
        TextView tv = new TextView(this);
        // Empty slots are null in the cells array and are shown as blank text.
        tv.setText(TextUtils.isEmpty(text) ? "" : text);
        tv.setGravity(Gravity.CENTER);
        tv.setMinWidth(140);
        tv.setPadding(6, 12, 6, 12);
        return tv;
    }
}
