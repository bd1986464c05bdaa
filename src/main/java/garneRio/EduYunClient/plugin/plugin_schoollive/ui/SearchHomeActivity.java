/*
 * Searches lives by a typed key. Each tap on search checks the key and calls
 * SchoolLive.getSchoolLive. A successful reply is handed to RecyclerUtil.updateRecycler together
 * with the shared list and the empty-state view. The adapter wraps that same list, so it is what
 * the recycler displays.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

/** Lives of every tag whose name or anchor holds the words typed. */
public class SearchHomeActivity extends BaseTitleActivity {
    /**
     * The adapter holds this same list, so the field is final and the list is changed in place,
     * never reassigned.
     */
    private final List<SchoolLive> lives = new ArrayList<>();
    private LiveAdpater adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_live_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveAdpater(this, lives);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = ((EditText) findViewById(R.id.et_search)).getText().toString().trim();
                // A key made only of spaces is trimmed to empty and rejected before any request is
                // sent.
                if (TextUtils.isEmpty(key)) {
                    showMessage("请输入搜索内容");
                    return;
                }
                showLoad();
                // lastId 0 asks only for the first page, at most SchoolLive.PAGE_SIZE (10) lives.
                // This screen never requests a further page.
                SchoolLive.getSchoolLive(SearchHomeActivity.this, 0, 0, key, new SchoolLive.onSchoolLiveListener() {
                    @Override
                    public void onSchoolLive(List<SchoolLive> liveList, int statue, String message) {
                        dismissLoad();
                        if (liveList == null)
                            showMessage(message);
                        else
                            RecyclerUtil.updateRecycler(adapter, lives, liveList, findViewById(R.id.ll_no_info));
                    }
                });
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }
}
