/*
 * Shows the school's activities in a pull-to-refresh list that pages with a last_id cursor, and
 * lets the user publish, clear, share, open or delete them. getActivitiesInfo loads pages into
 * entityList, which SchoolActivitiesAdapter reads directly and SchoolHolder renders; a request
 * with last_id 0 starts again from the top. The title's right button and the back key change
 * behaviour with isDelete: in batch-delete mode rows show checkboxes, taps toggle ids in
 * selectIds, and the right button deletes the selection after a confirmation. Holders, the
 * select-all bar and the title counter all read the shared isDelete and selectIds state, and most
 * of their updates reach the rows as payloads rather than as full rebinds.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 学校活动列表页面
 */
public class SchoolActivitiesActivity extends BaseTitleActivity {
    /**
     * Payload values passed to notifyItemRangeChanged; the adapter's payload overload matches on
     * them to refresh only the checkbox part of a row.
     */
    private final int UPDATE_DELETE_STATE = 1;
    private final int UPDATE_SELECT_STATE = 2;
    private final int UPDATE_LIST = 3;
    private TextView no_info;
    private LinearLayout mAllSelectLayout;
    private ImageView allImage;
    private TextView allText;
    private XRefreshView xfv_school;
    private SchoolActivitiesAdapter adapter;
    /**
     * Rows currently shown, in display order; the adapter has no list of its own and indexes this
     * one, so every change here must be followed by a matching notify call.
     */
    private List<ActivityQueryRows> entityList = new ArrayList<>();
    /**
     * Latest non-null response from getActivitiesInfo; its last_id is the cursor for the next page
     * and its has_publish_power decides whether the publish entry is offered.
     */
    public SchoolActivityEntity entity;
    private int user_type = 0;
    private long uid = 0;
    private int school_id = 0;
    private int class_id = 0;
    /**
     * Paging cursor sent with each list request; 0 means the first page, and every full reload
     * resets it to 0 first.
     */
    private int last_id = 0;
    private OperateDialog operatorPanel;
    /**
     * True while batch-delete mode is on; it changes what the title buttons, back key, row taps
     * and pull gestures do.
     */
    private boolean isDelete = false;
    /**
     * Ids of the rows ticked in batch-delete mode; being a set, ticking the same row twice cannot
     * count it twice in the title counter.
     */
    private final Set<Long> selectIds = new HashSet<>();

    @Override
    public void initTitle() {
        setTitleMiddle("学校活动");
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    @Override
    public void onClickLeft() {
        // In delete mode the left button reads "取消" and only leaves that mode instead of closing
        // the page.
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Leaves delete mode and restores the normal title; callers pass false when the selection must
     * stay in place until the server answers a delete.
     */
    private void cancelDeleteState(boolean needClearSelection) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
        if (needClearSelection) {
            selectIds.clear();
        }
        // Rebinding with the payload only hides the checkboxes, leaving images and text untouched.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    public void onClickRight() {
        // The right button is the "删除(n)" counter in delete mode and the menu button otherwise.
        if (isDelete) {
            if (selectIds.size() == 0) {
                showMessage("请选择要删除的活动");
                return;
            }
            // Copies the set into a list because the delete request and its callback work on a
            // List.
            final List<Long> idlist = new ArrayList<>(selectIds);
            deleteActivity(idlist, "确认删除已勾选的活动？");
        } else {
            // The bottom menu is built once and reused; its listener maps position 0 to publish, 1
            // to clear and 2 to batch delete.
            if (operatorPanel == null) {
                operatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"发布", "清空", "批量删除"});
                operatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(SchoolActivitiesActivity.this, IssueActivitiesActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                CommonDialog.Build(SchoolActivitiesActivity.this).setMessage("确定清空学校活动？")
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getClearInfo();
                                            }
                                        }).showconfirm();
                                break;
                            case 2:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            // Publish visibility is applied after every show, so a change in has_publish_power
            // from a later reload takes effect the next time the menu opens.
            boolean show_issue = entity != null && entity.has_publish_power == 1;
            operatorPanel.show(this);
            operatorPanel.setVisibility(0, show_issue ? View.VISIBLE : View.GONE);
        }
    }

    private void batchDelete() {
        // Entering delete mode with no rows would leave nothing to select.
        if (entityList.size() == 0) {
            showMessage("没有可删除的活动");
            return;
        }
        isDelete = true;
        setTitleLeft("取消");
        mAllSelectLayout.setVisibility(View.VISIBLE);
        // Sets the select-all label and puts "删除(n)" on the right button, which is how the title
        // shows that the mode has changed.
        checkAll();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_activities);
        // Identity must be read and the views and adapter must exist before the first request,
        // because its callback touches xfv_school, no_info and the adapter.
        getData();
        initView();
        initRefreshView();
        getActivitiesInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the page comes back to the front, for example after
        // IssueActivitiesActivity, starting again from the first page.
        last_id = 0;
        getActivitiesInfo();
    }

    /**
     * Looks up the views; the select-all bar flips between selecting every loaded row and none,
     * then refreshes its label and the title counter.
     */
    private void initView() {
        no_info = (TextView) findViewById(R.id.ll_no_info);
        mAllSelectLayout = (LinearLayout) findViewById(R.id.check_all);
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityList.size() > 0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });
        allImage = (ImageView) findViewById(R.id.all_select_image);
        allText = (TextView) findViewById(R.id.all_select_text);
        xfv_school = (XRefreshView) findViewById(R.id.xfv_school);
    }

    /**
     * Sets up pulling down to reload and pulling up to page, and creates the adapter the rest of
     * the page depends on.
     */
    private void initRefreshView() {
        xfv_school.setPullRefreshEnable(true);
        xfv_school.setPullLoadEnable(true);
        xfv_school.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xfv_school.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xfv_school.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {///刷新回调
            @Override
            public void onRefresh() {
                // Gestures are ignored in delete mode so the rows under the checkboxes do not
                // change while the user is selecting; both indicators are stopped so none keeps
                // spinning.
                if (isDelete) {
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }
                last_id = 0;
                getActivitiesInfo();
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    return;
                }
                // With rows loaded, the next page continues from the cursor the last response
                // returned; with none it asks for the first page again.
                if (entityList.size() > 0) {
                    last_id = entity.last_id;
                }
                getActivitiesInfo();
            }
        });
        RecyclerView rv_school = (RecyclerView) findViewById(R.id.rv_schoollist);
        rv_school.setHasFixedSize(true);
        xfv_school.setNestedScrollView(rv_school);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_school.setLayoutManager(linearLayoutManager);
        rv_school.setItemAnimator(new MDefaultItemAnimator());
        adapter = new SchoolActivitiesAdapter();
        rv_school.setAdapter(adapter);
    }

    private void getData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        user_type = identityBean.user_type;
        uid = BaseData.getInstance(this).uid;
        school_id = identityBean.school_id;
        class_id = identityBean.class_id;
    }

    /**
     * Wraps a single row's id so single and batch deletes share the same confirmation and request.
     */
    private void deleteActivity(long id, String msg) {
        List<Long> idlist = new ArrayList<>();
        idlist.add(id);
        deleteActivity(idlist, msg);
    }

    private void deleteActivity(final List<Long> idlist, String msg) {
        CommonDialog.Build(SchoolActivitiesActivity.this).setMessage(msg).setConfirm("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode ends as soon as the user confirms, but the selection is kept; each
                // id the server reports as deleted is later removed from it by deleteList.
                cancelDeleteState(false);
                getDeteleActivityInfo(idlist);
            }
        }).showconfirm();
    }

    /**
     * Drops the id from the selection and removes the first row carrying that id, announcing the
     * removal at its index so the list animates; an id that is not loaded changes only the
     * selection.
     */
    private void deleteList(long id) {
        selectIds.remove(id);
        int i = 0;
        int size = entityList.size();
        for (; i < size; i++) {
            if (entityList.get(i).id == id) {
                entityList.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    public void getDeteleActivityInfo(final List<Long> idlist) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xfv_school.stopRefresh();
            xfv_school.stopLoadMore();
            return;
        }
        showLoad();
        SchoolActivityEntity.getDeteleActivity(this, idlist, user_type, uid, new SchoolActivityEntity.onDeteleActivityListener() {
            @Override
            public void onDeteleActivity(List<Long> idlist, int code, String msg) {
                dismissLoad();
                showMessage(msg);
                if (code == -2) {
                    last_id = 0;
                    getActivitiesInfo();
                }
                // The callback's list holds the deleted ids; they are consumed one at a time until
                // the list is empty.
                if (idlist != null && idlist.size() > 0) {
                    while (idlist.size() > 0) {
                        long id = idlist.get(0);
                        idlist.remove(0);
                        deleteList(id);
                    }
                    showMessage("删除成功");
                    // When the last visible row goes, the first page is requested again so rows
                    // still on the server or the empty view appear.
                    if (adapter.getItemCount() == 0) {
                        last_id = 0;
                        getActivitiesInfo();
                    } else {
                        dismissLoad();
                    }
                } else {
                    dismissLoad();
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * Asks the server to clear the activities for this user's school and class; nothing is sent
     * when the list is already empty or there is no network.
     */
    private void getClearInfo() {
        if (entityList.size() == 0) {
            showMessage("没有可清空的活动");
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        SchoolActivityEntity.getClearActivitiesInfo(this, uid, user_type, school_id, class_id, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer resultCode, String msg) {
                dismissLoad();
                // Only result code 1 empties the local list and shows the empty view; any other
                // result leaves the rows and shows the server message.
                if (resultCode == 1) {//清空成功
                    entityList.clear();
                    adapter.notifyDataSetChanged();
                    no_info.setVisibility(View.VISIBLE);
                }
                showMessage(msg);
            }
        });
    }

    /**
     * Requests the page at last_id and merges it into entityList: on the first page it replaces
     * the rows, and on later pages it appends them.
     */
    private void getActivitiesInfo() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xfv_school.stopRefresh();
            xfv_school.stopLoadMore();
            return;
        }
        SchoolActivityEntity.getActivityInfo(this, BaseData.getInstance(this).getIdentity(), last_id, new SchoolActivityEntity.onActivityInfoListener() {
            @Override
            public void onActivityInfo(SchoolActivityEntity mentity, int errorCode, String msg) {
                // A null response means the request failed; the empty view is shown and both
                // indicators are stopped.
                if (mentity == null) {
                    no_info.setVisibility(View.VISIBLE);
                    xfv_school.stopRefresh();
                    xfv_school.stopLoadMore();
                    showMessage(msg);
                } else {
                    entity = mentity;
                    if (last_id == 0) {
                        xfv_school.stopRefresh();
                    } else {
                        if (errorCode == -1) {
                            xfv_school.stopRefresh();
                        }
                    }
                    if (mentity.list != null) {
                        int number = mentity.list.size();
                        // A page with fewer than 20 rows marks loading as finished, so 12 rows
                        // returned disables further loading while exactly 20 leaves it enabled.
                        xfv_school.loadCompleted(number < 20);
                        if (last_id == 0) {
                            // Keeps only the selections that are still present in the new first
                            // page; for example, a selection of {5, 7} and new ids {7, 9} leave
                            // {7}.
                            if (number > 0 && selectIds.size() > 0) {
                                Set<Long> beforeSelectedIds = new HashSet<>(selectIds);
                                Set<Long> newIds = new HashSet<>();
                                for (ActivityQueryRows item : mentity.list) {
                                    newIds.add(item.id);
                                }
                                selectIds.clear();
                                for (Long selectId : beforeSelectedIds) {
                                    if (newIds.contains(selectId)) {
                                        selectIds.add(selectId);
                                    }
                                }
                            }
                            RecyclerUtil.updateRecycler(adapter, entityList, mentity.list, no_info);
                            // An empty first page leaves nothing to select, so delete mode is
                            // ended, or a stale selection is dropped if the page was not in that
                            // mode.
                            if (number == 0) {
                                if (isDelete) {
                                    cancelDeleteState();
                                } else {
                                    selectIds.clear();
                                }
                            }
                        } else {
                            if (number > 0) {
                                // The old size is the insert position, so with 20 rows loaded and
                                // 20 more received, the notification covers positions 20 to 39.
                                int itemCount = entityList.size();
                                entityList.addAll(mentity.list);
                                adapter.notifyItemRangeInserted(itemCount, number);
                            }
                            xfv_school.stopRefresh();
                            xfv_school.stopLoadMore();
                        }
                    } else {
                        showMessage(msg);
                        xfv_school.stopRefresh();
                        xfv_school.stopLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Compares counts, so it relies on selectIds holding only ids of loaded rows; an empty list
     * never counts as all selected.
     */
    private boolean isAllSelected() {
        int size = entityList.size();
        return size > 0 && size == selectIds.size();
    }

    /**
     * Keeps the select-all bar and the "删除(n)" title in step with selectIds; call it after every
     * change to the selection.
     */
    private void checkAll() {
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setTitleRight("删除(" + selectIds.size() + ")");
    }

    /**
     * Adds every loaded id and rebinds with the selection payload so each visible checkbox shows
     * its new state.
     */
    private void selecAll() {
        for (ActivityQueryRows item : entityList) {
            selectIds.add(item.id);
        }
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    private void cancelAll() {
        selectIds.clear();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    /**
     * For rows the user has not bought, user type 2 only sees the reason, while others also get a
     * "查看服务" button that opens the given url in the web view.
     */
    private void noBuy(final String url, String reason) {
        if (BaseData.getInstance(this).getIdentity().user_type == 2) {
            CommonDialog.Build(this).setMessage(reason).showaffirm();
        } else {
            CommonDialog.Build(this).setMessage(reason).setConfirm("查看服务", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utility.isNetworkAvailable(SchoolActivitiesActivity.this)) {
                        showMessage("网络异常");
                        return;
                    }
                    ActivityWebIntentData classData = new ActivityWebIntentData();
                    classData.url = url;
                    classData.title = "班级服务";
                    WebViewActivity.webActivity(SchoolActivitiesActivity.this, classData);
                }
            }).showconfirm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one used when a row opens the details page; a successful result
        // reloads from the first page.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (entityList != null || entityList.size() > 0) {
                entityList.clear();
            }
            last_id = 0;
            getActivitiesInfo();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views and the row data it was last bound to; the click listeners read that
     * bound row, so they act on whatever setContent set most recently.
     */
    class SchoolHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic, iv_delete, iv_share, checkImage;
        private TextView tv_title, tv_datatime, tv_status;
        private ActivityQueryRows queryRowsEntity;
        private ShareUtil uMmanager;

        SchoolHolder(View v) {
            super(v);
            checkImage = (ImageView) v.findViewById(R.id.iv_check_img);
            iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_datatime = (TextView) v.findViewById(R.id.tv_datatime);
            tv_status = (TextView) v.findViewById(R.id.tv_status);
            iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
            iv_share = (ImageView) v.findViewById(R.id.iv_share);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (queryRowsEntity != null) {
                        // In delete mode a tap toggles this row's id and updates its own checkbox
                        // directly, then refreshes the counter instead of rebinding the row.
                        if (isDelete) {
                            if (selectIds.contains(queryRowsEntity.id)) {
                                selectIds.remove(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.no_choice);
                            } else {
                                selectIds.add(queryRowsEntity.id);
                                checkImage.setImageResource(R.drawable.choice);
                            }
                            checkAll();
                        } else {
                            // Only rows with res equal to 1 open the details page; the rest show
                            // the reason with a link to buy.
                            if (queryRowsEntity.res == 1) {//有购买
                                Intent intent = new Intent(SchoolActivitiesActivity.this, SchoolActivitiesDetailsActivity.class);
                                SchoolActivitiesDetailsIntent intentData = new SchoolActivitiesDetailsIntent(queryRowsEntity);
                                intent.putExtra("IntentData", intentData);
                                startActivityForResult(intent, 3);
                            } else {
                                noBuy(queryRowsEntity.gobuy, queryRowsEntity.reason);
                            }
                        }
                    }
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The per-row delete and share icons do nothing in delete mode, so taps there
                    // cannot start a second delete or a share.
                    if (isDelete) {
                        return;
                    }
                    if (queryRowsEntity != null) {
                        deleteActivity(queryRowsEntity.id, "确定删除活动？");
                    }
                }
            });
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDelete) {
                        return;
                    }
                    // Sharing is limited to reviewed rows; the share helper is created on first
                    // use and kept for this holder.
                    if (queryRowsEntity != null && queryRowsEntity.status == 1) {
                        if (uMmanager == null) {
                            uMmanager = mHostInterface.getShareUtil(SchoolActivitiesActivity.this);
                        }
                        ShareUtil.ShareEntity share = new ShareUtil.ShareEntity();
                        share.url = queryRowsEntity.share_url;
                        share.title = queryRowsEntity.share_title;
                        share.content = queryRowsEntity.share_content;
                        uMmanager.setShare(share);
                        uMmanager.openShare();
                    }
                }
            });
        }

        /**
         * Binds a row, starting with its checkbox state, since recycled holders may still show the
         * previous row's mode.
         */
        private void setContent(final ActivityQueryRows entity) {
            queryRowsEntity = entity;
            updateDeleteState();
            if (TextUtils.isEmpty(entity.img)) {
                iv_pic.setTag(null);
                iv_pic.setImageResource(R.drawable.defaulthead);
            } else {
                // The tag records which url the image view was last loaded with, so rebinding the
                // same row does not download again; clearing it when there is no image makes a
                // later url load again.
                String tag = (String) iv_pic.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(entity.img)) {
                    iv_pic.setTag(entity.img);
                    Drawable defaultimg = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(entity.img, iv_pic, new FileCacheForImage.SimpleDownCaCheListener(defaultimg, defaultimg));
                }
            }
            tv_title.setText(entity.title);
            tv_datatime.setText(DateUtil.getSchoolLivelyDate(entity.get_date));
            //status 0未审核 1已审核 其他未通过
            if (entity.status == 0) {//未审核
                tv_status.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.GONE);
                tv_title.setTextColor(getResources().getColor(R.color.color_grey_999999));
                tv_status.setText("未审核");
            } else if (entity.status == 1) {//已审核
                tv_status.setVisibility(View.GONE);
                tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                // Reviewed rows can be shared except in the Shanxi build, where the share icon
                // stays hidden.
                if (EduYunClientApp.isShanxi()) {
                    iv_share.setVisibility(View.GONE);
                } else {
                    iv_share.setVisibility(View.VISIBLE);
                }
            } else {//未通过
                tv_status.setVisibility(View.VISIBLE);
                tv_title.setTextColor(getResources().getColor(R.color.color_grey_999999));
                tv_status.setText("未通过");
                iv_share.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the checkbox only in delete mode and, when shown, sets its ticked state from
         * selectIds.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) {
                updateSelected();
            }
        }

        private void updateSelected() {
            if (queryRowsEntity != null) {
                checkImage.setImageResource(selectIds.contains(queryRowsEntity.id) ? R.drawable.choice : R.drawable.no_choice);
            }
        }
    }

    class SchoolActivitiesAdapter extends RecyclerView.Adapter<SchoolHolder> {
        @Override
        public void onBindViewHolder(SchoolHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object payload : payloads) {
                switch ((int) payload) {
                    case UPDATE_DELETE_STATE:
                        holder.updateDeleteState();
                        break;
                    case UPDATE_SELECT_STATE:
                        holder.updateSelected();
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(SchoolHolder holder, int position) {
            ActivityQueryRows entity = entityList.get(position);
            holder.setContent(entity);
        }

        @Override
        public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = (LayoutInflater.from(SchoolActivitiesActivity.this).inflate(R.layout.activity_school_activities_list, parent, false));
            return new SchoolHolder(v);
        }
    }
}
