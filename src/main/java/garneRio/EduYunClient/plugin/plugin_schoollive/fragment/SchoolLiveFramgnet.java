/*
 * Shows a paged list of school live sessions with pull-to-refresh and load-more. Every request
 * carries the type id from the arguments. schoolLive(0) fetches the first page, and load-more
 * passes the adapter's last id as the cursor. A refresh reply replaces schoolLiveList through
 * RecyclerUtil, and a load-more reply appends to it; the adapter reads that same list. Between
 * onCreate and onDestroy the fragment is registered with SchoolLiveNetUtils, so a session removed
 * elsewhere is dropped from the list by its live_id.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 直播列表
 */
public class SchoolLiveFramgnet extends BaseFragment implements SchoolLiveNetUtils.onSchoolliveListRemoveListener {
    private View mRootView;
    public final static String EDUNUES_FRAGMENT_TYPEID = "typeId";

    public static SchoolLiveFramgnet newInstance(int typeID) {
        SchoolLiveFramgnet fragment = new SchoolLiveFramgnet();
        fragment.setTypeID(typeID);
        return fragment;
    }

    public void setTypeID(int typeID) {
        Bundle bundle = new Bundle();
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, typeID);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchoolLiveNetUtils.addOnSchoolliveListRemoveListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the listener list in
        // SchoolLiveNetUtils no longer calls into a destroyed fragment.
        SchoolLiveNetUtils.removeOnSchoolliveListRemoveListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreations and first detached from its previous
        // parent, since a view that has a parent cannot be added to another container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.schoollive_home_list, container, false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = bundle.getInt(EDUNUES_FRAGMENT_TYPEID);
        }
        // Requests the first page with lastID 0; onResume requests it again each time the fragment
        // resumes.
        schoolLive(0);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        schoolLive(0);
    }

    private void initView(View view) {
        Context context = view.getContext();
        refreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);//允许下拉刷新
        refreshView.setPullLoadEnable(true);//允许加载更多
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(context).getRefreshViewFooter());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                schoolLive(0);
            }

            @Override
            public void onLoadMore() {
                schoolLive(liveAdpater.getLastId());
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(defaultItemAnimator);
        // The adapter is given schoolLiveList itself, so every change to that list must be
        // followed by a notify call on liveAdpater.
        liveAdpater = new LiveAdpater(getActivity(), schoolLiveList);
        recyclerView.setAdapter(liveAdpater);
        nodataview = view.findViewById(R.id.ll_no_info);
    }

    private final List<SchoolLive> schoolLiveList = new ArrayList<>();
    private LiveAdpater liveAdpater;
    private XRefreshView refreshView;
    private View nodataview;

    /**
     * Set before each request and cleared in its callback; restartRefresh does not start a refresh
     * while it is true.
     */
    private boolean bupdate = false;//fragment是否正在请求数据

    private void schoolLive(final int lastID) {
        bupdate = true;
        SchoolLive.getSchoolLive(getActivity(), typeId, lastID, null, new SchoolLive.onSchoolLiveListener() {
            @Override
            public void onSchoolLive(List<SchoolLive> liveList, int statue, String message) {
                bupdate = false;
                // statue 0 is treated as the refresh path, so the pull-down header stops whether
                // or not the list arrived.
                if (statue == 0) {
                    refreshView.stopRefresh();//刷新完成
                }
                if (liveList != null) {//加载成功
                    int inNumberCurrent = liveList.size();
                    // A page shorter than PAGE_SIZE means there is no more data; a full page
                    // leaves load-more available, and a shorter one switches it off.
                    refreshView.loadCompleted(inNumberCurrent < SchoolLive.PAGE_SIZE);//判断本次是否加载完数据，如果加载完数据则关闭上拉事件
                    if (statue == 0) {//刷新
                        RecyclerUtil.updateRecycler(liveAdpater, schoolLiveList, liveList, nodataview);
                    } else {//加载更多
                        if (inNumberCurrent > 0) {
                            // New items go after the current ones, so the insert starts at the old
                            // size; with 20 items shown and 5 received, rows 20 to 24 are
                            // announced.
                            int positionStart = schoolLiveList.size();
                            schoolLiveList.addAll(liveList);
                            liveAdpater.notifyItemRangeInserted(positionStart, inNumberCurrent);
                        }
                    }
                } else {
                    // A null list means failure; the message is shown only while the fragment is
                    // visible to the user.
                    refreshView.stopLoadMore();
                    if (getUserVisibleHint()) {
                        showMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            restartRefresh();
        }
    }

    private void restartRefresh() {//用户切换到该fragment时重新刷新数据
        // Posting to the main looper defers the check until the current call finishes. The refresh
        // is skipped when the view does not exist yet or a request is still running.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshView != null && !bupdate) {
                    refreshView.startRefresh();
                }
            }
        });
    }

    private int typeId = 0;

    @Override
    public void onSchoolliveListRemove(int live_id) {
        // Only the first item with a matching live_id is removed; the break also stops the loop
        // from indexing with the old count after the list has shrunk.
        int itemCount = schoolLiveList.size();
        if (itemCount > 0) {
            for (int index = 0; index < itemCount; index++) {
                SchoolLive socialNetwork = schoolLiveList.get(index);
                if (socialNetwork.live_id == live_id) {
                    schoolLiveList.remove(index);
                    if (liveAdpater != null) {
                        liveAdpater.notifyItemRemoved(index);
                        //列表为空时显示无数据视图
                        if (liveAdpater.getItemCount() == 0) {
                            nodataview.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        }
    }
}
