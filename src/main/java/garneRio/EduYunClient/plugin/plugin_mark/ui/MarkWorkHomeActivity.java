/*
 * Lists the papers this teacher has to mark and opens MarkPaperDetailActivity for the one tapped.
 * On creation it first asks the app's server over TCP for the marking key, stores it in the
 * BaseData singleton, and only then calls loadPapers against the marking server; the detail screen
 * reads that same stored key. papers and rows are filled together in the same order, so one list
 * position indexes both. Coming back to this screen reloads the list so the marked counts are
 * current.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络阅卷: the papers given to this teacher to mark. The marking key (login_key_mark) is asked of
 * the app's server (3/180) before the marking server is called.
 */
public class MarkWorkHomeActivity extends BaseTitleActivity {
    /**
     * Paper objects behind the shown rows, at the same indexes as rows.
     */
    private final List<MarkPaperListResponse.Paper> papers = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("网络阅卷");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_work_home);
        ListView list = (ListView) findViewById(R.id.mark_paper_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.mark_paper_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes only the tapped paper's exam_pager_pic_id, which the detail screen reads
                // back as its question id.
                startActivity(new Intent(MarkWorkHomeActivity.this, MarkPaperDetailActivity.class)
                        .putExtra(INTENT_DATA, papers.get(position).exam_pager_pic_id));
            }
        });
        showLoad();
        // Sends an empty JSON object; a successful answer's content is JSON holding
        // login_key_mark.
        mHostInterface.startTcp(this, 3, 180, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    // A missing key or non-JSON content throws JSONException, so loadPapers is not
                    // called and only an error message shows.
                    BaseData.getInstance(MarkWorkHomeActivity.this).login_key_mark = new JSONObject(result.getContent()).getString("login_key_mark");
                    loadPapers();
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after returning from the detail screen, whose commits change marked_count on the
        // server.
        loadPapers();
    }

    private void loadPapers() {
        showLoad();
        EduYunClientApp.getInstance(this).getInternetService().getMarkList(0, BaseData.getInstance(this).uid,
                BaseData.getInstance(this).login_key_mark).enqueue(new Callback<MarkPaperListResponse>() {
            @Override
            public void onResponse(Call<MarkPaperListResponse> call, Response<MarkPaperListResponse> response) {
                dismissLoad();
                MarkPaperListResponse body = response.body();
                if (body == null || body.error_code != 0) {
                    showMessage(body == null ? "服务器异常，请稍后再试" : body.reason);
                    return;
                }
                // Both lists are cleared before refilling, so repeated loads replace rows instead
                // of appending them.
                papers.clear();
                rows.clear();
                for (MarkPaperListResponse.Paper p : body.result.list) {
                    papers.add(p);
                    // Example: exam 期中, question 第1题, 3 of 40 marked gives the row "期中 第1题  已阅
                    // 3/40".
                    rows.add(p.exam_name + " " + p.question_name + "  已阅 " + p.marked_count + "/" + p.total_count);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MarkPaperListResponse> call, Throwable t) {
                dismissLoad();
                showMessage("获取失败");
            }
        });
    }
}
