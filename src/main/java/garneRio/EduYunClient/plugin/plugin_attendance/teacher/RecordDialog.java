/*
 * Shows a dialog with a teacher's recent sign-in records. On creation it sets the heading from the
 * teacher's name and asks the server (21,121) for the first page of records. The reply then either
 * fills a list of text rows or writes the error into the empty label. The dialog is itself the TCP
 * listener, so the reply arrives in onResult.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 老师近期签到记录(21,121)
 */
public class RecordDialog extends AlertDialog implements onTcpListener {
    private final long mTeacherUid;
    private final String mName;
    private final Context mScreen;
    private LinearLayout mList;
    private TextView mEmpty;

    public RecordDialog(Context context, long teacherUid, String name) {
        super(context);
        mScreen = context;
        mTeacherUid = teacherUid;
        mName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance_teacher_record);
        ((TextView) findViewById(R.id.record_user_name)).setText(String.format("%s近期签到记录", mName == null ? "" : mName));
        findViewById(R.id.record_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mList = (LinearLayout) findViewById(R.id.record_list);
        mEmpty = (TextView) findViewById(R.id.record_empty);
        try {
            JSONObject json = new JSONObject();
            json.put("teacher_uid", mTeacherUid);
            json.put("school_id", BaseData.getInstance(getContext()).getIdentity().school_id);
            // Page 1 with size 10 asks for the first ten records only; no further pages are
            // requested.
            json.put("index", 1);
            json.put("size", 10);
            // the screen as context, so that the answer comes back on the main thread
            HostImpl.getHostInterface(getContext()).startTcp(mScreen, 21, 121, json.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Context context, TcpResult result) {
        if (!result.isSuccessed()) {
            // On failure the server's text replaces the empty label's text, and the list is left
            // as it was.
            mEmpty.setText(result.getContent());
            return;
        }
        try {
            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
            // Clearing first makes the rows match the latest reply only.
            mList.removeAllViews();
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws on an entry that is not an object; the exception is caught
                // below and the remaining entries are not drawn.
                JSONObject item = array.getJSONObject(i);
                AttMoveTeaDailyNor bean = new AttMoveTeaDailyNor(item);
                TextView text = new TextView(getContext());
                text.setPadding(0, 8, 0, 8);
                // Several sign-in times joined by "|" are shown space-separated, e.g.
                // "08:01|17:32" becomes "08:01 17:32". swing_time is never null here because the
                // entity maps a JSON null to the empty string.
                text.setText(item.optString("date") + " " + bean.att_name + " " + bean.swing_time.replace("|", " "));
                mList.addView(text);
            }
            // The empty label is visible only when no row was added.
            mEmpty.setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
