/*
 * Full-screen list that plays show videos for one function id. It takes its rows from the static
 * ShowDBImpl cache and scrolls through ShowVideoAdapter. On every scroll and data change it plays
 * the most visible VideoItemView and stops the rest, tracking the playing one weakly for pause and
 * resume. It records one watch per show, loads more pages through ShowUtil, and listens to
 * ShowDBImpl and ShowUtil until destroyed.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.ViewFooter;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class ShowVideoListActivity extends BaseActivity implements AbsListView.OnScrollListener, onRequestListener, ShowDBImpl.onShowChangeListener, ShowUtil.OnGetShowListener {
    private XRefreshView refreshView;
    private ListView listView;
    private ShowVideoAdapter mAdapter;
    /**
     * Weak reference to the item last chosen to play, used by onPause and onResume.
     */
    private WeakReference<VideoItemView> itemReference;
    private int func_id;
    private List<ShowDataReference> showDataReferences;
    private static final String INTENT_FUNC_ID = "intent_func_id";
    private static final String INTENT_INDEX = "intent_index";
    /**
     * Show ids already reported as watched by this screen, so each show is sent at most once.
     */
    private final Set<Long> watchSet = new HashSet<>();
    /**
     * Scratch list filled and emptied inside a single playMedia pass.
     */
    private final List<VideoItemView> itemViews = new ArrayList<>();
    private int mShowHeight = 0;
    private int mPosOffset = 0;
    public RecyclerView.RecycledViewPool mPool;
    //分享
    public ShareUtil mShare;

    /**
     * @param func_id 功能分类
     * @param index   选择某个视频进行播放
     */
    public static void showVideoList(Activity activity, int func_id, int index) {
        Intent intent = new Intent(activity, ShowVideoListActivity.class);
        // Extras equal to 0 are left out, which onCreate reads back as the default 0 anyway.
        if (func_id != 0)
            intent.putExtra(INTENT_FUNC_ID, func_id);
        if (index != 0)
            intent.putExtra(INTENT_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        func_id = intent.getIntExtra(INTENT_FUNC_ID, 0);
        // The screen finishes when there is no cached data for this function id, so later code can
        // assume a non-empty list.
        if (ShowDBImpl.funcShowDatas == null) {
            showMessage("data list null");
            finish();
            return;
        }
        showDataReferences = ShowDBImpl.funcShowDatas.get(func_id, null);
        if (showDataReferences == null || showDataReferences.size() == 0) {
            showMessage("list no data");
            finish();
            return;
        }
        setContentView(R.layout.activity_show_video_list);

        mPool = new RecyclerView.RecycledViewPool();
        // Lets up to 50 recycled views of view type 0 sit in the pool.
        mPool.setMaxRecycledViews(0, 50);
        mShowHeight = ScreenlUtil.getScreenHeight(this);
        final int statusBarHeight = ScreenlUtil.getStatusBarHeight(this);
        // From KitKat the bars are translucent and the back layout fits system windows. Below
        // that, the status bar is taken out of the height. For example, screen 1920 and bar 60
        // give height 1860 and offset 30.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View layout = findViewById(R.id.video_back_layout);
            layout.setFitsSystemWindows(true);
        } else {
            mShowHeight = mShowHeight-statusBarHeight;
            mPosOffset = statusBarHeight/2;
        }


        init();
        final int index = intent.getIntExtra(INTENT_INDEX, 0);
        // The 100 ms delay lets the list lay out its children first, so the selection and the
        // visibility check in playMedia see real rows.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index != 0) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(index);
                }

                playMedia(false);
            }
        }, 100);
        // Registered only after the early-return checks pass; onDestroy removes both.
        ShowDBImpl.addOnShowChangeListener(this);
        ShowUtil.addOnGetShowListener(this);
        //分享
        mShare = JumpUtil.getShareUtil(this);
    }

    //控制播放
    private void playMedia() {
        playMedia(true);
    }

    /**
     * Picks the VideoItemView with the highest visibility percent, keeping the earlier one on a
     * tie. That view gets playMedia and the others get stopMedia, all with the same isPlay flag.
     */
    private void playMedia(boolean isPlay) {
        int visibleCount = listView.getChildCount();
        VideoItemView willplay = null;
        for (int i = 0; i < visibleCount; i++) {
            View child = listView.getChildAt(i);
            if (child instanceof VideoItemView) {
                final VideoItemView v = (VideoItemView) child;
                if (willplay == null) {
                    willplay = v;
                } else if (v.getVisibilityPercents() > willplay.getVisibilityPercents()) {
                    willplay = v;
                }
                itemViews.add(v);
            }
        }
        for (VideoItemView v : itemViews) {
            if (v == willplay) {
                v.playMedia(isPlay);
                addWatch(v.getData());
                // Updates the weak reference only when the chosen view changed, so pause and
                // resume act on the current player.
                checkReference(v);
            } else {
                v.stopMedia(isPlay);
            }
        }
        itemViews.clear();
    }


    /**
     * 检查播放列表是否改变
     */
    private void checkReference(VideoItemView transform) {
        if (itemReference == null) {
            itemReference = new WeakReference<>(transform);
        } else {
            VideoItemView item = itemReference.get();
            if (transform != item) {
                //说明播放视频改变
                itemReference = new WeakReference<>(transform);
            }
        }
    }

    /**
     * 添加点击人
     */
    private void addWatch(ShowDataReference reference) {
        if (reference == null) return;
        ShowData data = reference.getShowData();
        if (data == null || data.show_id == 0) return;
        // The author's own views of a show are never counted, and neither are shows with id 0.
        if (data.uid == BaseData.getInstance(this).uid) return;
        if (!watchSet.contains(data.show_id)) {
            watchSet.add(data.show_id);
            ShowDBImpl.requestAddWatch(this, reference);
        }
    }

    @Override
    public void onDestroy() {
        ShowUtil.removeOnGetShowListener(this);
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks ShowUtil to refresh the shows before resuming the last playing item, if it is still
        // alive.
        ShowUtil.updateShows(this);
        if (itemReference != null) {
            VideoItemView item = itemReference.get();
            if (item != null) {
                item.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (itemReference != null) {
            VideoItemView item = itemReference.get();
            if (item != null) {
                // Pauses the playing item before the activity's own onPause runs.
                item.pause();
            }
        }
        super.onPause();
    }

    private void init() {
        findViewById(R.id.video_back_btn).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                finish();
            }
        });
        refreshView = (XRefreshView) findViewById(R.id.show_refresh);
        // Scroll events go through XRefreshView to this activity, so onScroll drives playback
        // selection.
        refreshView.setOnAbsListViewScrollListener(this);
        refreshView.setPullLoadEnable(true);
        HostInterfaceImpl host = HostImpl.getHostInterface(this);
        refreshView.setPinnedTime(host.getRefreshPinnedTime());
        refreshView.setCustomFooterView(new ViewFooter(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // Function id 0 pages through the user's own shows. Any other id pages through
                // that function's list, starting after the last loaded show id.
                if (func_id == 0) {
                    ShowUtil.requestMyShowList(ShowVideoListActivity.this, ShowUtil.getLastShowId(showDataReferences));
                } else {
                    ShowUtil.requestFuncShowList(ShowVideoListActivity.this, func_id, ShowUtil.getLastShowId(showDataReferences));
                }
            }
        });

        listView = (ListView) findViewById(R.id.video_listview);
        mAdapter = new ShowVideoAdapter(this, func_id, showDataReferences);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMediaPosition(view, position);
            }
        });
    }

    private void setMediaPosition(View view, int position) {
        if (view instanceof VideoItemView) {
            VideoItemView mediaView = (VideoItemView) view;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Playback is re-evaluated on every scroll callback, not only when scrolling stops.
        playMedia();
    }

    @Override
    public void onResult(boolean successed, String message) {
        dismissLoad();
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    public void showResult(int funcId, long lastShowId, int count, String message) {
        // Results for other function ids are ignored. A lastShowId of 0 marks a refresh, so the
        // pull-down spinner is stopped. A success with fewer than 10 rows, for example 7, passes
        // true to loadCompleted.
        if (func_id == funcId) {
            if (lastShowId == 0) {
                refreshView.stopRefresh();
            }
            if (TextUtils.isEmpty(message)) {
                refreshView.loadCompleted(count < 10);
            } else {
                refreshView.stopLoadMore();
                showMessage(message);
            }
        }
    }

    @Override
    public void showAll() {
        // On the attention list, the screen closes once no video rows remain instead of showing an
        // empty list.
        if (ShowUtil.ATTENTION_FUNC_ID != 0 && ShowUtil.ATTENTION_FUNC_ID == func_id) {
            if (mAdapter.getVideoCount()==0){
                finish();
                return;
            }
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showFuncChange(int funcId) {
        if (funcId != func_id) return;
        if (ShowUtil.ATTENTION_FUNC_ID != 0 && ShowUtil.ATTENTION_FUNC_ID == func_id) {
            if (mAdapter.getVideoCount()==0){
                finish();
                return;
            }
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showChange(long showId, String error) {
        // Any show change refreshes rows and reselects the player, without checking the function
        // id.
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

    @Override
    public void showDelete(long showId, String error) {
        // A delete closes the screen once no video rows remain, whatever the function id.
        if (mAdapter.getVideoCount()==0){
            finish();
            return;
        }
        mAdapter.notifyDataSetChanged();
        playMedia(false);
    }

}
