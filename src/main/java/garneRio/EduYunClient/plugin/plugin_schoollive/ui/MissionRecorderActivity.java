/*
 * Shows the user's viewing history as a paged list and lets the user pick entries to delete in
 * batches. Pages from MyViewEntity.getMyView land in myViewEntityList, which the inner adapter
 * reads directly. The isDelete flag switches between browsing and delete mode, and selectedIds
 * holds the chosen view_ids across modes and refreshes. Row redraws use adapter payloads for the
 * check mark, the selection image or the date header. Deletion runs confirm dialog, then
 * cancelDeleteState(false), then MyViewEntity.deleteMyView, then onDeleteMyView. A
 * SchoolLiveNetUtils listener, registered in onCreate and removed in onDestroy, drops rows whose
 * live was removed elsewhere.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
* 观看记录
*/

public class MissionRecorderActivity extends BaseTitleActivity implements MyViewEntity.onDeleteMyViewListener, SchoolLiveNetUtils.onSchoolliveListRemoveListener {
    /**
     * Empty-state view, handed to RecyclerUtil.updateRecycler on refresh and made visible here
     * when removals empty the list.
     */
    private View nodate;
    private XRefreshView missoin_xRefreshView;
    private MyViewAdapter myViewAdapter;
    /**
     * Select-all bar, visible only in delete mode; its click toggles between selecting every row
     * and clearing the selection.
     */
    private View mAllSelectLayout;
    /**
     * Placeholder image used when a row has no cover and as the fallback passed to the cover
     * download.
     */
    private Drawable mDrawable;
    private ImageView allImage;
    private TextView allText;

    /**
     * Payload flags passed to notifyItemChanged and notifyItemRangeChanged; the payload overload
     * of onBindViewHolder switches on them to redraw one part of a row instead of rebinding it.
     */
    private final int UPDATE_DELETE_STATE = 1;//更新删除状态
    private final int UPDATE_SELECT_STATE = 2;//更新选中状态
    private final int UPDATE_DATE_STATE = 3;//更新日期时间

    /**
     * Backing list shared with the adapter, which has no copy of its own, so every structural
     * change here must be followed by the matching notify call at the same index.
     */
    private final List<MyViewEntity> myViewEntityList = new ArrayList<>();
    /**
     * Being a Set, repeated adds of one id are ignored; the ids can outlive delete mode, since
     * deleteView leaves them in place until the server reports which ones were removed.
     */
    private final Set<Integer> selectedIds = new HashSet<>(); //选中要删除的id
    /**
     * Holders read this flag when they bind or are clicked, so it must be changed before the
     * payload notifications that redraw them.
     */
    private boolean isDelete = false; //正在删除状态
    /**
     * Registers the removal listener before the first request; showLoad is dismissed in the
     * getMyViewList callback, and orderId 0 asks for the first page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_recorder);
        initView();
        SchoolLiveNetUtils.addOnSchoolliveListRemoveListener(this);
        showLoad();
        getMyViewList(0);
    }

    @Override
    public void onDestroy() {
        SchoolLiveNetUtils.removeOnSchoolliveListRemoveListener(this);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("观看记录");
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
    }

    /**
     * In delete mode the left button only leaves that mode; otherwise it closes the screen.
     */
    @Override
    public void onClickLeft() {
        if (isDelete){
            cancelDeleteState();
        }else
            finish();
    }

    /**
     * In browse mode the right button enters delete mode; in delete mode it deletes the selected
     * ids, or just leaves the mode when nothing is selected.
     */
    @Override
    public void onClickRight() {
        //如果正在删除，则进行执行逻辑
        if (isDelete){
            //如果没有选择则返回，否则执行删除
            if (selectedIds.size() == 0) {
                //直接返回的话则取消删除状态
                cancelDeleteState();
                return;
            }
            // Copies the set into a list, so the request carries a snapshot that later changes to
            // selectedIds do not touch.
            deleteView(new ArrayList<>(selectedIds));
        }else {
            //空view无法进入删除模式
            if (myViewEntityList.size() == 0)
                return;
            isDelete = true;
            setTitleLeft("取消");
            mAllSelectLayout.setVisibility(View.VISIBLE);
            // checkAll swaps the right title to a count such as "删除(2)" and sets the select-all
            // label, so ids kept from an earlier delete show at once.
            checkAll();
            // Redraws every row with the delete-state payload, which shows each check mark and its
            // selected or unselected image.
            myViewAdapter.notifyItemRangeChanged(0,myViewAdapter.getItemCount(),UPDATE_DELETE_STATE);
        }
    }

    /**
     * The back key goes through the same logic as the left button, so it also leaves delete mode
     * first.
     */
    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Restores the browse-mode title and hides the select-all bar. Passing false keeps
     * selectedIds, so after a delete request onDeleteMyView can remove just the ids that
     * succeeded.
     */
    private void cancelDeleteState(boolean clearSelectedIds) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.delete);
        if (clearSelectedIds)
            selectedIds.clear();
        myViewAdapter.notifyItemRangeChanged(0,myViewAdapter.getItemCount(),UPDATE_DELETE_STATE);
    }

    /**
     * Single-row delete from a long press; wraps the id in a list so it takes the same confirm and
     * request path as a batch.
     */
    private void deleteView(int myViewId) {
        List<Integer> myViewList = new ArrayList<>();
        myViewList.add(myViewId);
        deleteView(myViewList);
    }

    /**
     * Nothing changes until the user confirms. The mode is left before the request, so ids that
     * fail to delete stay selected and show again the next time delete mode is entered.
     */
    private void deleteView(final List<Integer> myViewList){
        CommonDialog.Build(this).setMessage("确定删除？").setConfirm("确定删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                //退出删除状态，但保留选中的id
                cancelDeleteState(false);
                MyViewEntity.deleteMyView(MissionRecorderActivity.this,myViewList,MissionRecorderActivity.this);

            }
        }).showconfirm();
    }

    /**
     * Receives the ids that were actually deleted. A null or empty list counts as failure and
     * shows the error. Otherwise each id goes through deleteListView. If no rows remain, the first
     * page is reloaded and its callback dismisses the loader; else the loader is dismissed here.
     */
    @Override
    public void onDeleteMyView(List<Integer> deleteSussceList, String error) {
        if (deleteSussceList != null && deleteSussceList.size() >0){
            // Drains the list from the front, so the caller's list is empty afterwards.
            while (deleteSussceList.size()>0){
                int id = deleteSussceList.get(0);
                deleteSussceList.remove(0);
                deleteListView(id);
            }
            showMessage("删除成功");
            if (myViewAdapter.getItemCount() == 0){
                //删除后如果没有数据了，则刷新一下
                getMyViewList(0);
            }
            else
                dismissLoad();

        }else {
            dismissLoad();
            showMessage(error);
        }
    }

    /**
     * Removes the first row with this view_id and drops the id from the selection even when no row
     * matches. The row that moves into index i gets a date payload, because its header depends on
     * the row above it. Example: removing index 0 of three rows makes the old row 1 the first row,
     * and a first row always shows its date. The decremented size is the new count, so when the
     * removed row was last (i=2 of 3, size becomes 2) no row sits at i and nothing is refreshed.
     */
    private void deleteListView(int myViewId){
        selectedIds.remove(myViewId);
        for (int i = 0,size = myViewEntityList.size(); i < size ; i++) {
            if (myViewEntityList.get(i).view_id == myViewId){
                myViewEntityList.remove(i);
                myViewAdapter.notifyItemRemoved(i);
                size--;
                if (i != size){
                    //更新下日期
                    myViewAdapter.notifyItemChanged(i,UPDATE_DATE_STATE);
                }
                break;
            }
        }
    }

    /**
     * Compares counts, not contents, so it relies on selectedIds holding only ids still in the
     * list, which the refresh pruning and row removals maintain.
     */
    private boolean isAllSelected(){
        int size = myViewEntityList.size();
        return size > 0 && size == selectedIds.size();
    }

    private void checkAll(){
        if (isAllSelected()){
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        }else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setTitleRight("删除("+selectedIds.size()+")");
    }

    /**
     * Adds every id; ids that are already selected are ignored by the set.
     */
    private void selecAll(){
        for (MyViewEntity entity:myViewEntityList) {
            selectedIds.add(entity.view_id);
        }
        myViewAdapter.notifyItemRangeChanged(0,myViewAdapter.getItemCount(),UPDATE_SELECT_STATE);
    }

    private void cancelAll(){
        selectedIds.clear();
        myViewAdapter.notifyItemRangeChanged(0,myViewAdapter.getItemCount(),UPDATE_SELECT_STATE);
    }

    private void initView() {
        mDrawable = getResources().getDrawable(R.drawable.img_default);
        mAllSelectLayout = findViewById(R.id.all_select);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewEntityList.size() > 0){
                    if (isAllSelected())
                        cancelAll();
                    else
                        selecAll();
                    checkAll();
                }
            }
        });
        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);
        nodate = findViewById(R.id.ll_no_info);
        missoin_xRefreshView = findViewById(R.id.missoin_xRefreshView);
        // Pull-to-refresh is off, so new rows come only from paging with load-more; a refresh
        // happens only through getMyViewList(0).
        missoin_xRefreshView.setPullRefreshEnable(false);
        missoin_xRefreshView.setPullLoadEnable(true);
        missoin_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        missoin_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        missoin_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                // While selecting, load-more is refused and both indicators are stopped, so the
                // list cannot grow under the selection.
                if (isDelete){
                    missoin_xRefreshView.stopRefresh();
                    missoin_xRefreshView.stopLoadMore();
                    return;
                }
                // The paging cursor is the order_id of the last row; with an empty list it stays
                // 0, which reloads the first page through the refresh branch.
                int orderId = 0;
                int size = myViewEntityList.size();
                if (size > 0){
                    orderId = myViewEntityList.get(size-1).order_id;
                }
                getMyViewList(orderId);
            }
        });
        RecyclerView zhibo_recyclerView = findViewById(R.id.missoin_recyclerView);
        missoin_xRefreshView.setNestedScrollView(zhibo_recyclerView);
        zhibo_recyclerView.setLayoutManager(new LinearLayoutManager(this));
            //禁止刷新Item，防止闪烁
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);
        zhibo_recyclerView.setItemAnimator(itemAnimator);
        myViewAdapter = new MyViewAdapter();
        zhibo_recyclerView.setAdapter(myViewAdapter);
    }

    /**
     * Requests one page after orderId. The callback's own orderId decides the branch: 0 replaces
     * the list, any other value appends to it. A null list is a failure.
     */
    private void getMyViewList(int orderId) {
        MyViewEntity.getMyView(this, orderId, "", new MyViewEntity.onMyViewListener() {
            @Override
            public void onMyView(List<MyViewEntity> list, int orderId, String error) {
                dismissLoad();
                if (orderId == 0 )
                    missoin_xRefreshView.stopRefresh();
                if (list != null){
                    int size = list.size();
                    // A page with fewer than 20 rows tells the footer there is nothing more to
                    // load; for example a page of 12 rows calls loadCompleted(true).
                    missoin_xRefreshView.loadCompleted(size < 20);
                    if (orderId == 0){
                        /*** 刷新的数据，更新界面*/
                        /**如果有数据，则检查之前选中的id是否还存在，更新选中列表*/
                        if (size > 0 && selectedIds.size() > 0 ){
                            Set<Integer> newSelectIds = new HashSet<>(selectedIds);
                            Set<Integer> newIds = new HashSet<>();
                            //记录新ids，然后判断一下之前selected的ids 是否存在以进行删除
                            for (MyViewEntity entity:list) {
                                newIds.add(entity.view_id);
                            }
                            selectedIds.clear();//清空selectedIds
                            //判断newselectedIds 是否存在于本次新的列表数据中
                            // 存在则表示还选中状态，以删除的就去掉这个选择状态
                            for (Integer unexistId:newSelectIds) {
                                if (newIds.contains(unexistId))
                                    selectedIds.add(unexistId);
                            }
                        }

                        RecyclerUtil.updateRecycler(myViewAdapter, myViewEntityList, list, nodate); //更新到列表展示出来
                        // An empty first page leaves delete mode, which also clears the selection,
                        // or just clears the selection outside delete mode.
                        if (size == 0){
                            //没有数据直接执行取消删除状态
                            if (isDelete)
                                cancelDeleteState();
                            else
                                selectedIds.clear();//清空selectIds
                        }
                    } else {
                        /*** 加载更多，插入数据*/
                        if (size > 0){
                            // The old size is where the new rows begin, so the insert notification
                            // covers exactly the appended rows.
                            int updateStartIndex = myViewEntityList.size();
                            myViewEntityList.addAll(list);//添加入列表
                            myViewAdapter.notifyItemRangeInserted(updateStartIndex,size);
                        }

                    }
                }else {
                    // On failure only load-more needs stopping; the refresh indicator for a first
                    // page was already stopped above.
                    showMessage(error);
                    missoin_xRefreshView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Removes only the first row with this live_id; any other row for the same live stays. In
     * delete mode, checkAll updates the count and the select-all state, and an emptied list shows
     * the empty view.
     */
    @Override
    public void onSchoolliveListRemove(int live_id) {
        int deleteIndex = -1;
        for (int i = 0,size = myViewEntityList.size(); i < size; i++) {
            MyViewEntity viewEntity = myViewEntityList.get(i);
            if (viewEntity.live_id == live_id){
                deleteIndex = i;
                break;
            }
        }
        if (deleteIndex != -1){
            //通知删除
            selectedIds.remove(myViewEntityList.get(deleteIndex).view_id);
            myViewEntityList.remove(deleteIndex);
            myViewAdapter.notifyItemRemoved(deleteIndex);
            if (isDelete)
                checkAll();
            if (myViewAdapter.getItemCount() == 0)
                nodate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the activity's list directly; remove() only changes the list and sends no
     * notification.
     */
    class MyViewAdapter extends RecyclerView.Adapter<MyViewHolder> {

        public void remove(MyViewEntity myViewEntity) {
            myViewEntityList.remove(myViewEntity);
        }

        public MyViewEntity getItem(int position) {
            return myViewEntityList.get(position);
        }

        @Override
        public int getItemCount() {
            return myViewEntityList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload the row is fully bound. Otherwise each queued flag is applied in
            // turn, since several payloads for one row can arrive together; unknown values match
            // no case and are ignored.
            if (payloads.isEmpty())
                onBindViewHolder(holder,position);
            else {
                for (Object flag: payloads) {
                    switch ((int)flag){
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                        case UPDATE_DATE_STATE:
                            holder.udpateDate();
                            break;
                    }
                }

            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.setContent(myViewEntityList.get(position));
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_recorder_listitem, parent, false);
            return new MyViewHolder(view);
        }
    }

    /*** view holder*/
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * myViewEntity is the entity bound last and stays null until setContent runs, which is why
         * the update methods and click handlers check it.
         */
        private ImageView iv_myvideo_img,checkImage;
        private TextView tv_audio_name;
        private TextView tv_myvideo_yearTime;
        private MyViewEntity myViewEntity;

        MyViewHolder(View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.iv_myview_check_img);
            iv_myvideo_img = itemView.findViewById(R.id.iv_myvideo_img); //照片
            tv_audio_name = itemView.findViewById(R.id.tv_audio_name); //名称
            tv_myvideo_yearTime = itemView.findViewById(R.id.tv_myvideo_yearTime);
            itemView.setOnClickListener(this); //设置点击事件
            itemView.setOnLongClickListener(this);
        }

        /**
         * Binds the date header and check state first, then the cover. The image tag stores the
         * cover URL shown, so a rebind with the same URL skips the download; an empty cover clears
         * the tag so that a later real cover is fetched.
         */
        public void setContent(MyViewEntity myViewEntity){
            this.myViewEntity = myViewEntity;
            udpateDate();
            updateDeleteState();

            if (TextUtils.isEmpty(myViewEntity.cover)){
                iv_myvideo_img.setTag(null);
                iv_myvideo_img.setImageDrawable(mDrawable);
            }else if(!myViewEntity.cover.equals(iv_myvideo_img.getTag())){
                iv_myvideo_img.setTag(myViewEntity.cover);
                FileCacheForImage.DownloadImage(myViewEntity.cover, iv_myvideo_img,new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
            }

            tv_audio_name.setText(myViewEntity.name);
        }

        /**
         * Shows the check mark only in delete mode and sets its image at the same time, so a row
         * entering delete mode never shows a stale selection.
         */
        private void updateDeleteState(){

            checkImage.setVisibility(isDelete? View.VISIBLE : View.GONE);
            if (isDelete)
                updateSelected();

        }

        private void updateSelected(){
            if (myViewEntity != null)
            checkImage.setImageResource(selectedIds.contains(myViewEntity.view_id) ? R.drawable.choice:R.drawable.no_choice);
        }

        /**
         * Shows a header on the first row, and on any later row whose date string differs from the
         * row above. "今天" or "昨天" replaces the date when isToday or DateUtil.afterYesterday holds.
         * Example: rows dated X, X, Y get headers on rows 0 and 2. On the first row a null
         * createtime still shows the header, with empty text. The position comes from
         * getLayoutPosition.
         */
        private void udpateDate(){
            if (myViewEntity != null)
            {
                String currentDate = myViewEntity.createtime == null ? "" : StringFormatUtil.getDateString(myViewEntity.createtime);
                int position = getLayoutPosition();
                if (position > 0){
                    MyViewEntity beforeEntity = myViewEntityList.get(position-1);
                    String beforeDate = beforeEntity.createtime == null ? "" : StringFormatUtil.getDateString(beforeEntity.createtime);
                    // 如果日期时间有数据且和之前日期数据不同则显示
                    if (!TextUtils.isEmpty(currentDate) && !currentDate.equals(beforeDate)){
                        tv_myvideo_yearTime.setVisibility(View.VISIBLE);
                        if (DateUtils.isToday(myViewEntity.createtime.getTime()))
                            tv_myvideo_yearTime.setText("今天");
                        else if (DateUtil.afterYesterday(myViewEntity.createtime.getTime()))
                            tv_myvideo_yearTime.setText("昨天");
                        else
                            tv_myvideo_yearTime.setText(currentDate);
                    }
                    else
                        tv_myvideo_yearTime.setVisibility(View.GONE);
                }else {
                    tv_myvideo_yearTime.setVisibility(View.VISIBLE);
                    if (myViewEntity.createtime != null && DateUtils.isToday(myViewEntity.createtime.getTime()))
                        tv_myvideo_yearTime.setText("今天");
                    else if (myViewEntity.createtime != null && DateUtil.afterYesterday(myViewEntity.createtime.getTime()))
                        tv_myvideo_yearTime.setText("昨天");
                    else
                        tv_myvideo_yearTime.setText(currentDate);
                }
            }
        }

        /**
         * In delete mode a tap toggles the row's selection and refreshes the counts. Outside
         * delete mode, a live of type LIVE_TYPE_LIVING is checked with the server before opening
         * the audience screen, and any other type opens playback.
         */
        @Override
        public void onClick(View v) {
            if (myViewEntity != null){
                if(isDelete){
                    //删除更新选择
                    if (selectedIds.contains(myViewEntity.view_id)){
                        selectedIds.remove(myViewEntity.view_id);
                        checkImage.setImageResource(R.drawable.no_choice);
                    }else {
                        selectedIds.add(myViewEntity.view_id);
                        checkImage.setImageResource(R.drawable.choice);
                    }
                    checkAll();
                }else if(myViewEntity.live_type == SchoolLive.LIVE_TYPE_LIVING){
                    // Captures the entity, because the holder may be rebound to another row before
                    // the detail request returns.
                    final MyViewEntity clickedEntity = myViewEntity;
                    LiveDetailEntity.getLiveDetail(MissionRecorderActivity.this, clickedEntity.live_id, new LiveDetailEntity.onLiveDetailEntityListener() {
                        @Override
                        public void onLiveDetailEntity(LiveDetailEntity detailEntity, String error) {
                            if (detailEntity != null){
                                //观看正在看
                                if (detailEntity.res == 1)
                                    //观看
                                    LivingAudienceActivity.goLivingAudience(MissionRecorderActivity.this, clickedEntity.live_id);
                                else {
                                    deleteListView(clickedEntity.view_id);
                                    showMessage(detailEntity.reason);
                                }
                            }else {
                                showMessage(error);
                            }
                        }
                    });
                }else {
                    SchoolLivePlayBackActivity.palyBack(MissionRecorderActivity.this, myViewEntity.live_id);

                }
            }

        }

        /**
         * A long press in browse mode asks to delete just this row and consumes the event only
         * when a row is bound; in delete mode it is not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!isDelete ){
                if (myViewEntity != null)
                    deleteView(myViewEntity.view_id);
                return myViewEntity != null;

            }
            return false;
        }
    }
}
