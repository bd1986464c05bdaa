/*
 * Loads the current class's exams through one TCP request carrying the identity's uid, type,
 * school, class and child id. Each exam is kept as a raw JSONObject and shown with its name, time
 * and score. A row opens a local HTML score page in WebViewActivity, whose query carries the same
 * identity plus the exam id. Each response clears and refills mExams, and the empty view follows
 * its size.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Test scores (module 18): the exams of the current class (21/182), with the child's or the
 * student's own total; a row opens the same score page as a grade push (SkipActivityUtil GRADE_DETAIL).
 */
public class ExamGradeListActivity extends BaseTitleActivity {
    /**
     * Raw exam objects in the order received; rows and clicks both index into this list.
     */
    private final List<JSONObject> mExams = new ArrayList<>();
    /**
     * Read once in onCreate and used for both the request and the score page URL.
     */
    private IdentityBean mIdentity;
    private View mEmpty;
    private BaseAdapter mAdapter;

    public static void go(Activity activity) {
        activity.startActivity(new Intent(activity, ExamGradeListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentity = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_exam_grade_list);
        mEmpty = findViewById(R.id.exam_grade_empty);
        ListView list = findViewById(R.id.exam_grade_list);
        mAdapter = new ExamAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mExams, since the list has no header rows.
                openExam(mExams.get(position));
            }
        });
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("测试成绩");
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", mIdentity.uid).put("user_type", mIdentity.user_type).put("school_id", mIdentity.school_id)
                    .put("class_id", mIdentity.class_id).put("uid_child", mIdentity.uid_child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 182, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                // Clearing first means a failed or empty reply shows the empty view instead of old
                // rows.
                mExams.clear();
                if (result.isSuccessed()) {
                    try {
                        JSONObject o = new JSONObject(result.getContent());
                        JSONArray array = o.optJSONArray("list");
                        // A res of 0 or less shows the server's reason, yet any list in the same
                        // reply is still shown.
                        if (o.optInt("res") <= 0)
                            showMessage(o.optString("reason"));
                        for (int i = 0; array != null && i < array.length(); i++)
                            mExams.add(array.getJSONObject(i));
                    } catch (JSONException e) {
                        showMessage("数据错误");
                    }
                } else {
                    showMessage(result.getContent());
                }
                mEmpty.setVisibility(mExams.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void openExam(JSONObject exam) {
        // When user_type is 2 the user's own uid is sent as the child; otherwise uid_child is
        // sent.
        long child = mIdentity.user_type == 2 ? mIdentity.uid : mIdentity.uid_child;
        ActivityWebIntentData data = new ActivityWebIntentData();
        // Example: user_type 1, class 5 and exam 9 give
        // "...&user_type=1&push=1&class_id=5&uid_child=...&exam_id=9&sel_class_id=5&type=0". With
        // user_type 0 the push parameter is left out.
        data.url = "file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?uid=" + mIdentity.uid
                + "&user_type=" + mIdentity.user_type + (mIdentity.user_type != 0 ? "&push=1" : "")
                + "&class_id=" + mIdentity.class_id + "&uid_child=" + child + "&exam_id=" + exam.optInt("exam_id")
                + "&sel_class_id=" + mIdentity.class_id + "&type=0";
        data.title = "成绩详情";
        WebViewActivity.webActivity(this, data);
    }

    private class ExamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mExams.size();
        }

        @Override
        public Object getItem(int position) {
            return mExams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as given. Every text is set again on each call, so no row
            // keeps an old value.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_exam_grade, parent, false);
            JSONObject exam = mExams.get(position);
            ((TextView) view.findViewById(R.id.exam_grade_name)).setText(exam.optString("exam_name"));
            ((TextView) view.findViewById(R.id.exam_grade_time)).setText(exam.optString("exam_time"));
            // An empty score shows "查看分析"; a score of "95" shows "95分".
            String score = exam.optString("score");
            ((TextView) view.findViewById(R.id.exam_grade_score)).setText(score.isEmpty() ? "查看分析" : score + "分");
            return view;
        }
    }
}
