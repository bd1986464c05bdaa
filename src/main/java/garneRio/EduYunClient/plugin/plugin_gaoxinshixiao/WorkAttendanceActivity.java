/*
 * Lets the user clock in or out and shows this month's attendance days. Both requests go through
 * send, which hands the JSON and the identity read in onCreate to UserDateBean.updateAlldate,
 * shows the loading view and calls module 4 with sub-command 192 for a clock or 184 for the month
 * list. A successful clock shows the server's reason and calls load again, so the list and today's
 * line refresh; a successful list goes to show, which rebuilds mDays, today's line and the empty
 * view.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Work attendance (module 45): a teacher clocks in and out (4/192; the first of a day is the
 * arrival, later ones the leaving) and sees this month's days (4/184).
 */
public class WorkAttendanceActivity extends BaseTitleActivity {
    /**
     * Backing list of mAdapter: show changes it in place and then calls notifyDataSetChanged.
     */
    private final List<String> mDays = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private IdentityBean mIdentity;
    private TextView mToday;
    private View mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any send, which passes it along with every request.
        mIdentity = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_work_attendance);
        mToday = findViewById(R.id.work_attendance_today);
        mEmpty = findViewById(R.id.work_attendance_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDays);
        ((ListView) findViewById(R.id.work_attendance_list)).setAdapter(mAdapter);
        findViewById(R.id.work_attendance_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock request carries no fields of its own beyond what send adds.
                send(192, new JSONObject());
            }
        });
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("工作考勤");
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            // The month uses the pattern yyyy-MM in the device's default locale; if the put fails
            // the request still goes out without a month.
            json.put("month", new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(184, json);
    }

    private void send(final int sub, JSONObject json) {
        UserDateBean.updateAlldate(json, mIdentity);
        showLoad();
        mHostInterface.startTcp(this, 4, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // A res of 0 or below, or a missing res since optInt then gives 0, is a
                    // refusal whose reason is shown; the clock and the list share this check.
                    if (o.optInt("res") <= 0) {
                        showMessage(o.optString("reason"));
                    } else if (sub == 192) {
                        showMessage(o.optString("reason"));
                        load();
                    } else {
                        show(o.optJSONArray("list"));
                    }
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    private void show(JSONArray list) {
        // Today uses the yyyy-MM-dd pattern so it can be matched against each day's date string.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        mDays.clear();
        // Reset before the loop so today's line shows the not-clocked text unless a day matches
        // today.
        mToday.setText("今日未打卡");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject day = list.optJSONObject(i);
            // A missing sign_in key shows --; sign_out shows -- when it is missing or empty, since
            // optString then yields an empty string.
            String text = day.optString("date") + "  上班 " + day.optString("sign_in", "--")
                    + "  下班 " + (day.optString("sign_out").isEmpty() ? "--" : day.optString("sign_out"));
            mDays.add(text);
            if (today.equals(day.optString("date")))
                mToday.setText(text);
        }
        mEmpty.setVisibility(mDays.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }
}
