/*
 * Shows a paged list of application records in a RecyclerView, with pull-to-refresh and load-more,
 * and lets the user cancel or examine a record. The arguments given to newInstance set the
 * select_type and status filters. onCreateView reads them and calls getApplyForSthList with cursor
 * 0, and that method's TCP callback fills or extends applyForList, the list shared by the adapter,
 * the receiver and the scroll callbacks. Cancel and examine requests go through ApplyFotSthRequest
 * with this fragment as the callback. Status changes arrive as local broadcasts from
 * updateApplyForItemStatus, and each registered instance then removes, updates or reloads rows,
 * depending on its list type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForExamineDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyFotSthRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

public class ApplyForSthFragment  extends BaseFragment implements onRequestBooleanListener,ApplyForExamineDialog.onExamineApplyForSthListener {
    /**
     * Backing data for the adapter. On refresh it is handed to RecyclerUtil.updateRecycler, on
     * load-more it is appended to, and the receiver edits or shrinks it. Each change made here is
     * paired with the matching adapter notify call.
     */
    private final List<ApplyForItemBean> applyForList = new ArrayList<>();
    /**
     * Sent as select_type in list requests and passed on to the detail screen. mListType is sent
     * as status, and it also decides how the receiver reacts to broadcasts.
     */
    private int mAcType;
    private int mListType;
    private static final String APPLYFOR_FRAGMENT_AC_TYPE="applyfor_fragment_ac_type";
    private static final String APPLYFOR_FRAGMENT_LIST_TYPE="applyfor_fragment_list_type";
    /**
     * The sender and the receiver in this class share these action and extra keys. When an extra
     * is absent, the receiver's defaults are id 0 and operate -1.
     */
    private static final String ACTION_UPDATE_APPLYFOR_STATUS="action:action_update_applyfor_status";
    private static final String ACTION_UPDATE_APPLYFOR_ID="action:action_update_applyfor_id";
    private static final String ACTION_UPDATE_APPLYFOR_OPERATE="action:action_update_applyfor_operate";
    private View mRootView;
    private XRefreshView xRefreshView;
    private ApplyForAdapter mAdapter;
    /**
     * Payload passed with notifyItemChanged, so the adapter only reapplies the status text, colour
     * and button instead of rebinding the whole row.
     */
    private static final int UPDATE_APPLYFOR_STATUS = 1;//更新已申请列表状态
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_APPLYFOR_STATUS.equals(intent.getAction())){
                final int update_id = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_ID,0);
                int operate = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_OPERATE,-1);
                // For list type 0, any operate other than 3 removes the row, including -1 when the
                // extra is absent. List type 1 always reloads from the first page. Any other type
                // reloads on 3 and otherwise updates in place. Example: operate 1 for id 42 on
                // list type 2 calls updateListStatus(42, 1), which sets status 1 and hides the
                // button.
                switch (mListType){
                    case 0:
                        switch (operate){
                            default:
                                removeItem(update_id);
                                break;
                            case 3:
                                udpateApplyForList();
                                break;
                        }
                        break;
                    case 1:
                        udpateApplyForList();
                        break;
                    default:
                        if (operate == 3){
                            udpateApplyForList();
                        }else {
                            updateListStatus(update_id,operate);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Only the first row with a matching id is updated, and only its position is notified, with
     * the status payload. If no row matches, nothing happens. An operate other than 0, 1 or 2
     * leaves the bean as it was but still triggers the partial rebind.
     */
    private void updateListStatus(int update_id,int operate){
        int count = applyForList.size();
        for (int i=0;i<count;i++){
            ApplyForItemBean bean = applyForList.get(i);
            if (bean.id == update_id){
                bean.updateStatus(operate);
                mAdapter.notifyItemChanged(i,UPDATE_APPLYFOR_STATUS);
                return;
            }
        }
    }
    private void removeItem(int update_id){
        int size = applyForList.size();
        boolean removed = false;
        // The loop must stop right after remove, because size was read before the list shrank and
        // later indices would be shifted.
        for (int i = 0; i < size; i++){
            ApplyForItemBean bean = applyForList.get(i);
            if (bean.id == update_id){
                applyForList.remove(i);
                mAdapter.notifyItemRemoved(i);
                removed = true;
                break;
            }
        }
        // The empty-state view appears only when this call removed the last row. An id that is not
        // in the list changes nothing.
        if (removed && mAdapter.getItemCount() == 0){
            nodataLion.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Both filters are stored as arguments, and onCreateView reads them back from there.
     */
    public static ApplyForSthFragment newInstance(int actype,int listype){
        ApplyForSthFragment fragment = new ApplyForSthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(APPLYFOR_FRAGMENT_AC_TYPE,actype);
        bundle.putInt(APPLYFOR_FRAGMENT_LIST_TYPE,listype);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Every instance whose receiver is still registered handles this broadcast. uptateStatus is
     * the operate code that the receiver interprets; 3 always means reload.
     */
    public static void updateApplyForItemStatus(Context context, int id, int uptateStatus){
        Intent update = new Intent(ACTION_UPDATE_APPLYFOR_STATUS);
        update.putExtra(ACTION_UPDATE_APPLYFOR_ID,id);
        update.putExtra(ACTION_UPDATE_APPLYFOR_OPERATE,uptateStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(update);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, initView and the receiver registration happen once per instance. Later calls
        // reuse the same views and adapter.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.view_apply_for_sth_list_fragment,container,false);
            initView(mRootView);
        }
        // A reused root may still be attached to its old container, and a view that has a parent
        // cannot be added to another one, so it is detached before being returned.
        ViewGroup vg =(ViewGroup) mRootView.getParent();
        if (vg != null) vg.removeView(mRootView);
        Bundle bundle = getArguments();
        if (bundle != null){
            mAcType = bundle.getInt(APPLYFOR_FRAGMENT_AC_TYPE);
            mListType = bundle.getInt(APPLYFOR_FRAGMENT_LIST_TYPE);
        }
        // Every onCreateView call reloads from the first page, even when the view was reused.
        showLoad();
        udpateApplyForList();
        return mRootView;
    }
    private View nodataLion;
    private int mDivider;
    @Override
    public void onDestroy() {
        // Pairs with the registration in initView. When getContext returns null, this step is
        // skipped.
        final Context cnt = getContext();
        if (cnt != null){
            LocalBroadcastManager.getInstance(cnt).unregisterReceiver(receiver);
        }
        recyclerPool = null;
        super.onDestroy();
    }

    private void initView(View root){
        final Context context = root.getContext();
        // Read once and used by the item decoration below, so every row, including the last, gets
        // this gap under it.
        mDivider = context.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        RecyclerView recyclerView = root.findViewById(R.id.apply_for_sth_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each instance uses its own RecyclerView's pool. Up to 20 views of type 0 are kept.
        recyclerPool = recyclerView.getRecycledViewPool();
        recyclerPool.setMaxRecycledViews(0,20);
        recyclerView.setRecycledViewPool(recyclerPool);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ApplyForAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0,0,0,mDivider);
            }
        });
        xRefreshView = root.findViewById(R.id.apply_for_sth_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(context));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from cursor 0, so the callback replaces the whole list.
                udpateApplyForList();
            }

            @Override
            public void onLoadMore() {
                // The next page is requested by the order_id of the last row. With an empty list
                // the cursor stays 0, so the reply is handled as a refresh instead of an append.
                int orderId = 0;
                int size = applyForList.size();
                if (size > 0){
                    orderId = applyForList.get(size-1).order_id;
                }
                getApplyForSthList(orderId);
            }
        });
        nodataLion = root.findViewById(R.id.apply_for_sth_lion);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_APPLYFOR_STATUS);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
    }
    /**
     * Because this field is static, every instance shares it. Each initView sets it and each
     * onDestroy sets it to null.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    /**
     * Rows per request. A reply with fewer rows than this tells XRefreshView that there is nothing
     * more to load.
     */
    private static final int APPLYFOR_PAGE_SIZE = 10;
    //更新申请单列表
    private void udpateApplyForList(){
        getApplyForSthList(0);
    }
    /**
     * orderid 0 means the first page: the reply replaces applyForList and stops the refresh
     * indicator. Any other value appends the page that follows that order id. If building the
     * request throws JSONException, the exception is only printed and no request is sent.
     */
    private void getApplyForSthList(final int orderid) {
        final FragmentActivity cnt = getActivity();
        if (cnt == null) return;
        try {
            IdentityBean identityBean =BaseData.getInstance(cnt).getIdentity();
            JSONObject o = new JSONObject();
            o.put("uid", identityBean.uid);
            o.put("school_id", identityBean.school_id);
            o.put("user_type", identityBean.user_type);
            o.put("class_id", identityBean.class_id);
            o.put("select_type", mAcType);
            o.put("status", mListType);
            o.put("last_order_id", orderid);
            o.put("page_size", APPLYFOR_PAGE_SIZE);
            new TcpClient(cnt, 4, 22, o.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Runs first on every reply, whether it succeeded or not, so the indicator
                    // from showLoad is closed in every case.
                    dismissLoad();
                    if (orderid == 0){
                        xRefreshView.stopRefresh();
                    }
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        try {
                            final JSONObject obj = new JSONObject(content);
                            // A positive res marks success. Otherwise the server's reason text is
                            // shown, and a missing list array counts as an empty page.
                            if (obj.optInt("res") > 0) {
                                final List<ApplyForItemBean> beanList = new ArrayList<>();
                                JSONArray array = obj.optJSONArray("list");
                                if (array != null) {
                                    int size = array.length();
                                    for (int i = 0; i < size; i++){
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        beanList.add(new ApplyForItemBean(jsonObject));
                                    }
                                }
                                int loadSize = beanList.size();
                                // Example: a full page of 10 rows passes false, so load-more stays
                                // enabled; a page of 7 rows passes true and marks the end.
                                xRefreshView.loadCompleted(loadSize < APPLYFOR_PAGE_SIZE);
                                if (orderid == 0){
                                    RecyclerUtil.updateRecycler(mAdapter,applyForList,beanList,nodataLion);
                                }else if (loadSize > 0){
                                    int start = applyForList.size();
                                    applyForList.addAll(beanList);
                                    mAdapter.notifyItemRangeInserted(start, loadSize);
                                }
                            } else {
                                // On failure only load-more is stopped. When orderid is 0, the
                                // refresh indicator was already stopped above.
                                xRefreshView.stopLoadMore();
                                showMessage(obj.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            xRefreshView.stopLoadMore();
                            showMessage(content);
                        }
                    } else {
                        xRefreshView.stopLoadMore();
                        showMessage(result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The reply reaches onRequestBooleanResult, which closes the loader shown here.
     */
    private void requestCancelApply(int id){
        Context context = getContext();
        if (context == null) return;
        IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
        showLoad();
        ApplyFotSthRequest.requestApplyForCancel(context,identityBean,id,this);
    }
    private ApplyForExamineDialog examineDialog;
    /**
     * The examine dialog is created on first use and reused afterwards. If no activity is
     * available at creation, nothing is shown.
     */
    private void examineApply(ApplyForItemBean bean){
        if (examineDialog == null){
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            examineDialog = new ApplyForExamineDialog(activity,this);
        }
        examineDialog.showExamine(bean);
    }
    @Override
    public void onRequestBooleanResult(boolean isSuccess, String message) {
        dismissLoad();
        showMessage(message);
        if (examineDialog != null){
            examineDialog.dismiss();
        }
    }
    @Override
    public void onExamineApplyForSth(Context context, int id, int opt, String reason) {
        IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
        showLoad();
        ApplyFotSthRequest.requestApplyForOperate(context,identityBean,id,opt,reason,this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * mBean is set in onBindViewHolder. The listeners are created once per holder and read mBean
     * at click time, so they act on whichever row is bound at that moment.
     */
    private class ApplyForHolder extends RecyclerView.ViewHolder{
        private ApplyForItemBean mBean;
        private TextView id;
        private TextView status;
        private TextView goods;
        private TextView person;
        private TextView tel;
        private TextView time;
        private View cancellayout;
        private TextView cancel;
        ApplyForHolder(View view){
            super(view);
            id = view.findViewById(R.id.apply_for_sth_item_id);
            status = view.findViewById(R.id.apply_for_sth_item_status);
            goods = view.findViewById(R.id.apply_for_sth_item_goods);
            person = view.findViewById(R.id.apply_for_sth_item_person);
            tel = view.findViewById(R.id.apply_for_sth_item_tel);
            tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        TelUtils.startDial(activity,mBean.tel);
                    }
                }
            });
            time = view.findViewById(R.id.apply_for_sth_item_time);
            cancellayout = view.findViewById(R.id.apply_for_sth_item_cancel_layout);
            cancel = view.findViewById(R.id.apply_for_sth_item_cancel);
            cancel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null){
                        // button_status 1 asks for confirmation and then cancels. Any other value
                        // opens the examine dialog. When the value is 0, checkStatus has hidden
                        // the button.
                        if (mBean.button_status == 1){
                            final FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            final int cancelId = mBean.id;
                            CommonDialog.Build(activity)
                                    .setMessage("是否要取消此次申请")
                                    .setCancel("是", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The id is taken when the dialog opened, so it is
                                            // the row the user confirmed.
                                            requestCancelApply(cancelId);
                                        }
                                    })//点击监听
                                    .setConfirm("否",null)
                                    .showconfirm();            //显示dialog
                        }else {
                            examineApply(mBean);
                        }
                    }
                }
            });
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    clickItem();
                }
            });
        }
        /**
         * Passes the row id and the fragment's select_type to the detail screen inside an
         * IntentBean under the IntentData extra.
         */
        private void clickItem(){
            if (mBean != null){
                IntentBean intentBean = new IntentBean();
                intentBean.select_type = mAcType;
                intentBean.id = mBean.id;
                startActivity(new Intent(getContext(), ApplyDetailActivity.class).putExtra("IntentData",intentBean));
            }
        }
    }
    private class ApplyForAdapter extends RecyclerView.Adapter<ApplyForHolder>{
        private int c_green;
        private int c_orange;
        private int c_red;
        private int c_black;
        /**
         * The colours are resolved once. The adapter is built in initView while the fragment is
         * attached, so getResources is usable here.
         */
        private ApplyForAdapter(){
            Resources resources = getResources();
            c_green = resources.getColor(R.color.apply_for_sth_status_green);
            c_orange = resources.getColor(R.color.app_common_color);
            c_red = resources.getColor(R.color.apply_for_sth_status_red);
            c_black = resources.getColor(R.color.common_text_black_color);
        }
        @NonNull
        @Override
        public ApplyForHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ApplyForHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_apply_for_sth_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ApplyForHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind. The status payload from updateListStatus
            // runs only checkStatus and keeps the other texts. Several payloads can arrive
            // together, so each is checked, and unknown ones are ignored.
            if (payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else {
                for (Object obj:payloads){
                    if (obj instanceof Integer){
                        int type = (int) obj;
                        if (type == UPDATE_APPLYFOR_STATUS){
                            checkStatus(holder);
                        }
                    }
                }
            }
        }
        @Override
        public void onBindViewHolder(@NonNull ApplyForHolder holder, int position) {
            ApplyForItemBean bean = applyForList.get(position);
            holder.mBean = bean;
            holder.id.setText("申领单号：" + bean.apply_number);
            holder.goods.setText(bean.item_name);
            holder.person.setText(bean.apply_from);
            holder.tel.setText(bean.tel);
            holder.time.setText(bean.create_time);
            checkStatus(holder);
        }
        private void checkStatus(@NonNull ApplyForHolder holder){
            if (holder.mBean != null){
                holder.status.setText(holder.mBean.status_mes);
                // The tag caches the status that was last coloured, and the colour is set only
                // when the status differs. For example, a recycled view tagged 1 that is bound to
                // a status-2 row turns red, while a rebind at status 1 skips setTextColor. The
                // text is set every time.
                Integer st = (Integer) holder.status.getTag();
                if (st == null || holder.mBean.status != st){
                    holder.status.setTag(holder.mBean.status);
                    // Status 1 is green, 2 is red, 3 is black, and any other value gets the app's
                    // common colour. These match what updateStatus writes for opt 1, 2 and 0.
                    switch (holder.mBean.status){
                        default:
                            holder.status.setTextColor(c_orange);
                            break;
                        case 1:
                            holder.status.setTextColor(c_green);
                            break;
                        case 2:
                            holder.status.setTextColor(c_red);
                            break;
                        case 3:
                            holder.status.setTextColor(c_black);
                            break;
                    }
                }
                // button_status 0 hides the action, 1 labels it as cancel, and any other value
                // labels it as examine, matching the branches of the click listener.
                if (holder.mBean.button_status == 0){
                    holder.cancellayout.setVisibility(View.GONE);
                }else {
                    holder.cancellayout.setVisibility(View.VISIBLE);
                    if (holder.mBean.button_status == 1){
                        holder.cancel.setText("取消");
                    }else {
                        holder.cancel.setText("审核");
                    }
                }
            }
        }
        @Override
        public int getItemCount() {
            return applyForList.size();
        }
    }

}
