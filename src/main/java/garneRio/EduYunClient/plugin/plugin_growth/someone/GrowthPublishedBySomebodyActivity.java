/*
 * Shows one user's growth records in a list and asks for more whenever the list is scrolled to its
 * bottom. The activity never adds to its record list itself: it registers that list in the static
 * uid_GrowthDatas map under the user's id and asks GrowthRequest for a page after the last
 * record's id. On each onSomeoneGrowth callback for the same uid it only redraws, updates the end
 * flag and toggles the empty text. The loading and end flags keep at most one request in flight
 * and stop paging once a short page arrives.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One person's growth records ("uid"), newest first, a page of 10 at a time (18/30) as the list
 * reaches its end. The records live in uid_GrowthDatas while a screen shows them, so the request
 * and the picture detail share one list.
 */
public class GrowthPublishedBySomebodyActivity extends BaseTitleActivity implements GrowthRequest.onSomeoneGrowthListener,
        onRequestListener, AbsListView.OnScrollListener {
    /**
     * Keyed by user id. A weak reference does not keep its list alive, so readers must check get()
     * for null.
     */
    public static Map<Long, WeakReference<List<GrowthData>>> uid_GrowthDatas;

    private long uid;
    private final List<GrowthData> growthDatas = new ArrayList<>();
    private GrowthPublishedBySomebodyAdapter adapter;
    private TextView emptyText;
    private boolean loading;
    private boolean end;

    public static void go(Context context, long uid) {
        Intent intent = new Intent(context, GrowthPublishedBySomebodyActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getLongExtra("uid", 0);
        setContentView(R.layout.growth2_activity_someone);
        if (uid_GrowthDatas == null)
            uid_GrowthDatas = new HashMap<>();
        // Overwrites any entry for the same uid, so with two of these screens open for one user
        // the newest list wins.
        uid_GrowthDatas.put(uid, new WeakReference<>(growthDatas));
        ListView listView = (ListView) findViewById(R.id.growth2_someone_list);
        emptyText = (TextView) findViewById(R.id.growth2_someone_empty);
        adapter = new GrowthPublishedBySomebodyAdapter(this, uid, growthDatas);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        GrowthRequest.addOnSomeoneGrowthListener(this);
        request(0);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getIntent().getLongExtra("uid", 0) == BaseData.getInstance(this).uid ? "我的成长足迹" : "成长足迹");
    }

    private void request(int lastid) {
        loading = true;
        // Only the first page, lastid 0, covers the screen with the loading dialog; later pages
        // load while the user keeps scrolling.
        if (lastid == 0)
            showLoad();
        GrowthRequest.requestSomeoneGrowthList(this, uid, lastid, this);
    }

    @Override
    public void onResult(boolean success, String message) {
        dismissLoad();
        // On success loading stays true until onSomeoneGrowth arrives, so scrolling cannot start a
        // second request in between; on failure it is cleared, so the next scroll to the bottom
        // retries.
        if (!success) {
            loading = false;
            showMessage(message);
        }
    }

    @Override
    public void onSomeoneGrowth(long uid, int size, int lastid) {
        if (uid != this.uid)
            return;
        loading = false;
        // A page of 7 sets end and stops paging; a full page of 10 leaves it open, so one more
        // request may come back empty.
        end = size < 10;
        adapter.update();
        emptyText.setVisibility(growthDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While the list is empty, 0 + 0 >= 0 holds, so the isEmpty check keeps scrolling from
        // repeating the first request; with 20 rows and rows 13 to 19 visible, 13 + 7 >= 20 asks
        // for the next page.
        if (!loading && !end && !growthDatas.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount)
            request(FilterDataUtil.getGrowthDatasLastId(growthDatas));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return from another screen before handing the resume on to the
        // adapter.
        adapter.notifyDataSetChanged();
        adapter.resume();
    }

    @Override
    public void onPause() {
        adapter.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        if (uid_GrowthDatas != null) {
            WeakReference<List<GrowthData>> ref = uid_GrowthDatas.get(uid);
            // Removes the entry only if it still points at this list, so a newer screen for the
            // same uid keeps its registration.
            if (ref != null && ref.get() == growthDatas)
                uid_GrowthDatas.remove(uid);
        }
        super.onDestroy();
    }
}
