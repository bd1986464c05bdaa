/*
 * Searches school notices by keyword and shows the matching pages in a pull-to-refresh list.
 * Submitting a search, from the search icon or the keyboard's search action, does four things: it
 * stores the trimmed text, empties the shared result list, resets the page counter to 1 and
 * requests the first page. Pulling down reloads page 1 and pulling up asks for the next page with
 * the stored text. Page 1 results replace the list and later pages are appended, and the adapter
 * and row holders read that same list directly. Tapping a row opens the notice detail, a purchase
 * prompt or a message dialog, depending on the item's res value.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.plugin.plugin_notice.ui.WrapContentLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SchoolNoticeSearchActivity extends BaseTitleActivity {
    private EditText noticeSearch;
    private XRefreshView xRefreshView;
    private IdentityBean mIdentity;
    /**
     * Backing list shared by the adapter and the request callback. It is emptied on each submitted
     * search and whenever the field becomes blank, refilled for page 1, and extended for later
     * pages.
     */
    private List<SchoolNoticeInfo> schoolNoticeInfosList = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private TextView noMessageFlag;
    /**
     * One-based page to request next. It is raised before a load-more request and lowered again by
     * one when that request fails, so the next pull-up retries the same page.
     */
    private int index = 1;//公告列表筛选页数
    /**
     * Last submitted query. Refresh and load-more send this stored value, while the text they
     * check for emptiness is whatever the field currently holds.
     */
    private String searchText;
    /**
     * Request code passed to startActivityForResult when a notice's detail screen is opened.
     */
    public final static int GO_DETAIL_NOTICE = 0x115;

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The identity must be loaded before any request, and initRefView
        // creates the adapter that the text watcher and search handlers notify.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getData();
        initView();
        initRefView();
        initEvent();
    }

    private void getData() {
        mIdentity = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        noticeSearch = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = (XRefreshView) findViewById(R.id.Edu_NoticeSearchXRefreshView);
        noMessageFlag = (TextView) findViewById(R.id.Edu_NoticeSearchAct_noMessageFlag);
        findViewById(R.id.iv_search).setOnClickListener(mUnDoubleClickListener);
        noticeSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only blank input clears the results. For example, "  " trims to empty. Typing
                // new words keeps the old results until a search is submitted.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    if (schoolNoticeInfosList != null) {
                        schoolNoticeInfosList.clear();
                    }
                    // Depends on initRefView having already created searchAdapter, which onCreate
                    // guarantees before any user typing.
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Only the search icon is routed through this double-click-filtered listener.
                switch (view.getId()) {
                    case R.id.iv_search:
                        // The list is emptied and the page reset before requesting, so the answer
                        // is treated as page 1 and replaces the results instead of appending.
                        searchText = noticeSearch.getText().toString().trim();
                        if (schoolNoticeInfosList != null) {
                            schoolNoticeInfosList.clear();
                        }
                        searchAdapter.notifyDataSetChanged();
                        index = 1;
                        getSearchList(searchText);
                        // The keyboard is dismissed after the request is started so the results
                        // are not hidden behind it.
                        RetractKeyBoard();
                        break;
                }
            }
        };
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty field there is nothing to search, so both indicators are stopped
                // at once rather than left spinning.
                if (!TextUtils.isEmpty(noticeSearch.getText().toString().trim())) {
                    index = 1;
                    getSearchList(searchText);
                } else {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }

            @Override
            public void onLoadMore() {
                if (!TextUtils.isEmpty(noticeSearch.getText().toString().trim())) {
                    // The page is advanced before the request; getSearchList undoes this if the
                    // network is down or the request returns no list.
                    index = index + 1;
                    getSearchList(searchText);
                } else {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Edu_NoticeSearchAct_List);
        xRefreshView.setNestedScrollView(recyclerView);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration keeps DefaultItemAnimator from cross-fading rows when they are
        // rebound.
        animator.setChangeDuration(0);
        recyclerView.setItemAnimator(animator);
        searchAdapter = new SearchAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    private void initEvent() {
        // Shows a search key on the soft keyboard. The plain text input type makes the field
        // single-line, which the search action needs.
        noticeSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        noticeSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        noticeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Mirrors the icon click path. Returning true consumes the search action, and any
                // other action returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = v.getText().toString().trim();
                    if (schoolNoticeInfosList != null) {
                        schoolNoticeInfosList.clear();
                    }
                    searchAdapter.notifyDataSetChanged();
                    index = 1;
                    getSearchList(searchText);
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });
    }

    //关闭软键盘
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // This hides the keyboard whether or not it is open when a search is submitted.
        imm.hideSoftInputFromWindow(noticeSearch.getWindowToken(), 0);
    }

    private void getSearchList(String searchText) {
        // Offline requests are abandoned before sending. For example, if a pull-up moved the page
        // from 2 to 3, it goes back to 2, and page 1 is never lowered below 1.
        if (!Utility.isNetworkAvailable(this)) {
            this.showMessage("网络异常");
            if (index > 1)
                index = index - 1;
            xRefreshView.stopLoadMore();
            xRefreshView.stopRefresh();
            return;
        }
        SchoolNoticeInfo.getNoticeMessageRequest(this, index, searchText, mIdentity, new SchoolNoticeInfo.onNoticeMessageListener() {
            @Override
            public void onNoticeMessage(List<SchoolNoticeInfo> listAtt, int totalPageSize, int total, String message) {
                // Only a page 1 request has a pull-down refresh to end; the load-more footer is
                // settled by loadCompleted below.
                if (index == 1)
                    xRefreshView.stopRefresh();
                // A non-null list means the request succeeded, even if it is empty.
                if (listAtt != null) {
                    xRefreshView.setPullLoadEnable(true);
                    int size = listAtt.size();
                    // Passing true tells the view there are no more pages. This happens when the
                    // page holds fewer items than PAGE_SIZE, including an empty page.
                    xRefreshView.loadCompleted(size < SchoolNoticeInfo.PAGE_SIZE);
                    if (index == 1) {
                        // The first page goes to RecyclerUtil together with the shared list and
                        // the no-message label instead of being appended here.
                        RecyclerUtil.updateRecycler(searchAdapter, schoolNoticeInfosList, listAtt, noMessageFlag);
                    } else {
                        if (size > 0) {
                            // Only the new rows are announced. For example, with 20 rows shown and
                            // 10 arriving, items 20 to 29 are reported as inserted.
                            int lastSize = schoolNoticeInfosList.size();
                            schoolNoticeInfosList.addAll(listAtt);
                            searchAdapter.notifyItemRangeInserted(lastSize, size);
                        }
                    }
                } else {
                    // A null list means the request failed. The page is rolled back, the footer is
                    // stopped and the server's message is shown.
                    if (index > 1)
                        index = index - 1;
                    xRefreshView.stopLoadMore();
                    showMessage(message);
                }
            }
        });
    }

    //获取通知消息详细列表
    private void getNoticeDetailRequest(int position) {
        // The position is the one captured when the holder was last bound.
        final SchoolNoticeInfo noticeInfo = schoolNoticeInfosList.get(position);
        // res 1 opens the detail screen with the notice id and type name. res -2 offers the
        // purchase page through the notice's gobuy URL. Any other value just shows the notice's
        // reason text.
        if (noticeInfo.res == 1) {
            Intent intent = new Intent(this, EduNoticeDetailActivity.class);
            intent.putExtra("IntentData", noticeInfo.id);
            intent.putExtra("message_type_name", noticeInfo.message_type_name);
            startActivityForResult(intent, GO_DETAIL_NOTICE);
        } else if (noticeInfo.res == -2) {
            CommonDialog.Build(this).setMessage("您没有购买班级包月服务,无法查阅!").
                    setConfirm("查看服务", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the URL carried by this notice in the in-app web view under a
                            // fixed title.
                            ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                            activityWebIntentData.url = noticeInfo.gobuy;
                            activityWebIntentData.title = "班级服务";
                            WebViewActivity.webActivity(SchoolNoticeSearchActivity.this, activityWebIntentData);
                        }
                    }).
                    showconfirm();
        } else {
            CommonDialog.Build(this).setMessage(noticeInfo.reason).showaffirm();
        }
    }

    //适配器
    class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        public void remove(MyViewEntity viewEntity) {
            schoolNoticeInfosList.remove(viewEntity);
        }

        public SchoolNoticeInfo getItem(int position) {
            return schoolNoticeInfosList.get(position);
        }

        @Override
        public int getItemCount() {
            // The row count always follows the shared list, so every change to that list has to be
            // followed by a notify call.
            return schoolNoticeInfosList.size();
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int viewType) {
            // The second argument is the adapter position and is used as the index into the shared
            // list.
            holder.setContent(schoolNoticeInfosList.get(viewType), viewType);
        }

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_message_list_adapter_layout, parent, false);
            return new SearchHolder(view);
        }
    }

    class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, time, content, reviewFlag, userName, attachmentName;
        ImageView img, checkImage;
        private SchoolNoticeInfo messageBean;
        public int position;
        TextView imgTv;

        SearchHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Title);
            time = (TextView) itemView.findViewById(R.id.Edu_NoticeList_timeText);
            content = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Content);
            reviewFlag = (TextView) itemView.findViewById(R.id.Edu_NoticeList_reviewFlag);
            userName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Name);
            attachmentName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_attachment);
            img = (ImageView) itemView.findViewById(R.id.Edu_NoticeList_imgFlag);
            checkImage = (ImageView) itemView.findViewById(R.id.Edu_Noticelist_checkBox);
            imgTv = (TextView) itemView.findViewById(R.id.Edu_NoticeList_mySendImgTv);
            itemView.setOnClickListener(this);
        }

        public void setContent(SchoolNoticeInfo messageBean, int position) {
            // The item and its position are kept so that onClick can look the notice up again.
            this.messageBean = messageBean;
            this.position = position;
            title.setText(this.messageBean.title);
            content.setText(this.messageBean.context);
            userName.setText(this.messageBean.uid_send_name);
            // An att_count of 3, for example, shows the label "3个附件"; a has_att of 0 hides the
            // label entirely.
            if (this.messageBean.has_att == 0) {
                attachmentName.setVisibility(View.GONE);
            } else {
                attachmentName.setVisibility(View.VISIBLE);
                attachmentName.setText(this.messageBean.att_count + "个附件");
            }
            if ((BaseData.getInstance(SchoolNoticeSearchActivity.this).getIdentity().user_type == 0 && BaseData.getInstance(SchoolNoticeSearchActivity.this).getIdentity().user_type == 4) || this.messageBean.mes_status == 0) {
                reviewFlag.setVisibility(View.VISIBLE);
            } else {
                reviewFlag.setVisibility(View.INVISIBLE);
            }
            time.setText(DateUtil.getListDate(this.messageBean.get_date));
            // The current user's own notices get the "my publish" badge, unless their user_type is
            // 1 or 2. Every other notice gets a read or unread icon based on status.
            if (this.messageBean.uid_send == BaseData.getInstance(SchoolNoticeSearchActivity.this).uid && BaseData.getInstance(SchoolNoticeSearchActivity.this).getIdentity().user_type != 1 && BaseData.getInstance(SchoolNoticeSearchActivity.this).getIdentity().user_type != 2) {
                imgTv.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.mypublish_flag2);
            } else {
                // In both branches below the review label is hidden again, so it stays visible
                // only on rows that take the "my publish" branch.
                if (this.messageBean.status == 0) {
                    imgTv.setVisibility(View.INVISIBLE);
                    img.setImageResource(R.drawable.message_new_flag);//未读
                    reviewFlag.setVisibility(View.INVISIBLE);
                } else {
                    imgTv.setVisibility(View.INVISIBLE);
                    img.setImageResource(R.drawable.message_read_flag);
                    reviewFlag.setVisibility(View.INVISIBLE);
                }
            }
            time.setText(DateUtil.getListDate(this.messageBean.get_date));
        }

        @Override
        public void onClick(View view) {
            // The click is delegated to the activity, which decides what to open from the notice's
            // res value.
            getNoticeDetailRequest(position);
        }
    }
}
