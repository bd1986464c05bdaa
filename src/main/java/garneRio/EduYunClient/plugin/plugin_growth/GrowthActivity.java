package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthItemMenu;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListHeadView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthActivity extends BaseTitleActivity implements AbsListView.OnScrollListener, PopupWindow.OnDismissListener,
        onRequestListener, GrowthListHeadView.onGrowthListHeadViewListener, GrowthRequest.onRequestGrowthListener {
    private XRefreshView refreshView;
    private GrowthListHeadView mListHead;
    private View loadView;
    private View loadComplete;
    private ListView listView;
    private boolean bLoading = false;
    public  GrowthAdapter growthAdapter;
    private final List<GrowthData> growthDatas = new ArrayList<>();
    public final Set<Integer> ContentOpenGrowthIds = new HashSet<>();

    private int messagePos = 0;
    private boolean messageShow = false;
    private RelativeLayout messageLayout;

    public GrowthCommentPanel growthCommentPanel;
    public GrowthCommentDel growthCommentDel;
    public GrowthItemMenu growthItemMenu;
    public final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GrowthLocalVideoCache.updateDB(this);
        setContentView(R.layout.activity_growth);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action:publish_result_growth");
        // This receiver uses the global broadcast, while the rest use LocalBroadcastManager. Both
        // are unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        IntentFilter local_filter = new IntentFilter();
        local_filter.addAction("action:action_delete_growth_success");
        local_filter.addAction("action:update_growth");
        local_filter.addAction("action:publish_growth");
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, local_filter);
        init();

        growthCommentPanel= new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String commentText,GrowthData growthData, CommentData ReplayTo) {
                showLoad();
                RequestUtil.sendcomment(GrowthActivity.this, growthData, ReplayTo, commentText, GrowthActivity.this);
            }

            @Override
            public void emoji(RelativeLayout EmojiLayout, EditText commentEdit) {
                // The keyboard is hidden before the emoji panel opens, so the two do not show at
                // the same time.
                if (EmojiLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                    EmojiLayout.setVisibility(View.VISIBLE);
                } else
                    EmojiLayout.setVisibility(View.GONE);
            }
        });

        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData,CommentData commentData) {
                showLoad();
                RequestUtil.deletecomment(GrowthActivity.this, growthData, commentData,GrowthActivity.this);
            }
        });

        growthItemMenu = new GrowthItemMenu(this, new GrowthItemMenu.OnMenuListener() {
            @Override
            public void zan(GrowthData growthData) {
                if (growthData.is_amaze)
                    RequestUtil.requestCancelAmazing(GrowthActivity.this,growthData,GrowthActivity.this);
                else
                    RequestUtil.requestAmazing(GrowthActivity.this,growthData,GrowthActivity.this);
            }

            @Override
            public void gift(GrowthData growthData) {
                // Sending a gift to one's own entry is ignored.
                if (growthData.uid_send == BaseData.getInstance(GrowthActivity.this).uid) return;
                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                String receiver_name = growthData.nick_name;
                // The sender's uid stands in for the receiver name when the nickname is empty.
                if (TextUtils.isEmpty(receiver_name))
                    receiver_name = growthData.uid_send + "";

                webIntentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(GrowthActivity.this).uid + "&from_type=1" +
                        "&original_id=" + growthData.id + "&receive_uids=" + growthData.uid_send + "&receive_names=" + Uri.encode(receiver_name) + "&type=0";
                webIntentData.title = "商城";
                RightOper rightOper = new RightOper();
                rightOper.rightTitle = "我的订单";
                rightOper.nextTitle = "我的订单";
                rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(GrowthActivity.this).uid + "&type=0";
                rightOper.rightOperType = 1;
                webIntentData.rights.add(rightOper);

                WebViewActivity.webActivity(GrowthActivity.this, webIntentData);
            }

            @Override
            public void comment(GrowthData growthData) {
                growthCommentPanel.show(growthData);
            }
        });

        // Starts the pull-to-refresh, whose listener requests page 0, while the cache is loaded in
        // parallel.
        refreshView.startRefresh();
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(this);
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<GrowthData> localGrowthList = catchUtil.getCatchList();
                final List<GrowthData_p> localSendList = catchUtil.getSendList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached list is applied only if the network result has not filled the
                        // list first, so fresh data is never replaced by the cache. The cache is
                        // read on the cache thread, but the list is touched only on the UI thread.
                        if (growthDatas.isEmpty()) {
                            if (localGrowthList != null)
                                growthDatas.addAll(localGrowthList);
                            GrowthCatchUtil.mixLocalData(growthDatas, localSendList, false, addPublishSigns);
                            refresh();
                        }
                    }
                });
            }
        });

        GrowthPublishUtil.getInstance(this).check();
    }

    @Override
    public void onDestroy() {
        if (growthMessages != null) {
            growthMessages.clear();
            growthMessages = null;
        }
        videoViews.clear();
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        GrowthDBImpl.cleanData();
        super.onDestroy();
    }

    TextPopupWindow growthTextPopOne;

    public void showTextPopOne(View whichView, Object object) {
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow(this, new String[]{"复制"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int id, Object object) {
                    // Id 0 is the only item, "copy". Plain strings and comment objects are both
                    // supported.
                    if (id == 0 && object != null) {
                        if (object instanceof String) {
                            String text = (String) object;
                            ClipboardUtil.clip(GrowthActivity.this, text);
                            showMessage("已复制文本至剪贴板");
                        } else if (object instanceof RequestUtil.CommentObject) {
                            RequestUtil.CommentObject commentObject = (RequestUtil.CommentObject) object;
                            String text = commentObject.comment.comment;
                            ClipboardUtil.clip(GrowthActivity.this, text);
                            showMessage("已复制文本至剪贴板");
                        }
                    }
                }
            });
            growthTextPopOne.setOnDismissListener(this);
        }
        growthTextPopOne.show(whichView, object);
    }

    TextPopupWindow growthTextPopTwo;
    public void showTextPopTwo(View whichView, Object object) {
        if (growthTextPopTwo == null) {
            growthTextPopTwo = new TextPopupWindow(this, new String[]{"复制", "删除"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int id, Object object) {
                    if (object == null) return;
                    // Item 0 copies the comment text; item 1 deletes the comment and shows the
                    // loading dialog until onResult.
                    switch (id) {
                        case 0:
                            if (object instanceof RequestUtil.CommentObject) {
                                RequestUtil.CommentObject commentObject = (RequestUtil.CommentObject) object;
                                String text = commentObject.comment.comment;
                                ClipboardUtil.clip(GrowthActivity.this, text);
                                showMessage("已复制文本至剪贴板");
                            }
                            break;
                        case 1:
                            if (object instanceof RequestUtil.CommentObject) {
                                showLoad();
                                RequestUtil.CommentObject commentObject = (RequestUtil.CommentObject) object;
                                RequestUtil.deletecomment(GrowthActivity.this, commentObject.growthData, commentObject.comment,GrowthActivity.this);
                            }
                            break;
                    }
                }
            });
            growthTextPopTwo.setOnDismissListener(this);
        }
        growthTextPopTwo.show(whichView, object);
    }

    /**
     * Copies into the existing object so the adapter keeps the same row instance. Only the first
     * entry with a matching id is updated.
     */
    private void updateGrowth(GrowthData growthData) {
        if (growthData == null) return;
        if (!growthDatas.isEmpty()) {
            for (GrowthData growth : growthDatas) {
                if (growthData.id == growth.id) {
                    growth.copy(growthData);
                    growthAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestNoreadListInfo();
        GrowthVideo growthVideo;
        // Walks by index so cleared weak references can be removed in place; i-- keeps the next
        // element from being skipped.
        for (int i = 0; i < videoViews.size(); i++) {
            growthVideo = videoViews.get(i).get();
            if (growthVideo != null) {
                if (growthVideo.getVisibility() == View.VISIBLE)
                    growthVideo.resume();
            } else {
                videoViews.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onPause() {
        GrowthVideo growthVideo;
        // Every live video is paused, but onResume restarts only the ones that are visible.
        for (int i = 0; i < videoViews.size(); i++) {
            growthVideo = videoViews.get(i).get();
            if (growthVideo != null) {
                growthVideo.pause();
            } else {
                videoViews.remove(i);
                i--;
            }
        }
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void init() {
        refreshView = (XRefreshView) findViewById(R.id.growth_refresh);
        refreshView.setNestedScrollView(R.id.growth_list_listview);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        refreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGrowth(0);
                requestNoreadListInfo();
            }
        });

        // Re-applies the banner position after every layout pass of the refresh view.
        refreshView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkMessagePos(true);
            }
        });
        refreshView.setOnAbsListViewScrollListener(this);

        listView = (ListView) findViewById(R.id.growth_list_listview);

        LayoutInflater inflater = LayoutInflater.from(this);
        mListHead = new GrowthListHeadView(this);

        mListHead.setOnGrowthListHeadViewListener(this);
        View foot = inflater.inflate(R.layout.view_growth_foot_layout, listView, false);
        listView.addHeaderView(mListHead);
        listView.addFooterView(foot);
        mListHead.setViewShowModule(true, false);
        growthAdapter = new GrowthAdapter(this, growthDatas);
        listView.setAdapter(growthAdapter);

        //设置头像
        BaseData baseData = BaseData.getInstance(GrowthActivity.this);
        mListHead.setHeadUrl(baseData.img_thumbnail);
        mListHead.setUserName(baseData.nick_name + " ");

        ResourcesUtil resource = ResourcesUtil.getInstance(this);
        RelativeLayout loadingLayout = (RelativeLayout) foot.findViewById(R.id.growth_loading_layout);
        loadComplete = foot.findViewById(R.id.growth_loading_complete);
        // The spinner starts hidden, so scrolling cannot trigger paging until a first page with
        // rows has arrived.
        loadView = mHostInterface.getFootGifview();
        loadingLayout.addView(loadView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.MATCH_PARENT));
        loadView.setVisibility(View.GONE);

        messageLayout = (RelativeLayout) findViewById(R.id.growth_message);
        // Width and height used by the manual banner layout; the height is 40 dp.
        msgwidth = ScreenlUtil.getScreenWidth(this);
        msgheight = resource.get_dimen_dp_int(40);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("成长足迹");
        setMidEnabled(true);

        setDefaultBack();

        ImageView write = new ImageView(this);
        write.setImageResource(R.drawable.camera);
        setTitleRight(write);
    }

    @Override
    public void onClickMiddle() {
        // Jumps back to position 0, which is the header.
        listView.requestFocusFromTouch();
        listView.setSelection(0);
    }

    @Override
    public void onClickRight() {
        GrowthpublishActivity.publish(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is the filter screen started from the head view.
        if (resultCode == RESULT_OK && requestCode == 11) {
            GrowthCatchUtil.getInstance(GrowthActivity.this).CatchList(null);
            refreshView.startRefresh();
        }
    }

    private void refresh() {
        growthAdapter.notifyDataSetChanged();

    }

    /**
     * The flag works the other way round from its name: true shows the "complete" footer. The
     * spinner appears only when the adapter has rows and bShow is false. Because onScroll pages
     * only while the spinner is visible, showing the complete view stops further paging.
     */
    private void showLoad(boolean bShow) {
        if (growthAdapter.getCount() > 0 && !bShow) {
            loadView.setVisibility(View.VISIBLE);
            loadComplete.setVisibility(View.GONE);
        } else {
            loadView.setVisibility(View.GONE);
            loadComplete.setVisibility(View.VISIBLE);
        }
    }

    private void showNoreadMessage(String imageUrl, String message, View.OnClickListener clickListener) {
        messageShow = true;
        ImageView headImage = (ImageView) messageLayout.findViewById(R.id.growth_message_image);
        FileCacheForImage.DisplayImage(imageUrl, headImage, FileCacheForImage.Options.getDefaultHeadOptions(this));

        TextView textView = (TextView) messageLayout.findViewById(R.id.growth_message_text);
        textView.setText(CommonUtilsManager.getExpressionString(this, message, textView));

        View main = messageLayout.findViewById(R.id.growth_message_main_layout);
        main.setOnClickListener(clickListener);

        checkMessagePos(true);
    }

    private int msgwidth, msgheight;
    private boolean requestNoread = false;
    /**
     * The flag keeps onResume and pull-to-refresh from sending overlapping unread requests. The
     * listener clears it on every result, successful or not.
     */
    private void requestNoreadListInfo() {
        if (requestNoread)
            return;
        requestNoread = true;
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            obj.put("read_type", 1);
            obj.put("index", 0);
            // Index 0 with a very large page count asks for the whole unread list in one reply.
            obj.put("page_count", 1000000);
            mHostInterface.startTcp(this, 18, 26, obj.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener no_read_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            requestNoread = false;
            if (tcpResult.isSuccessed()) {
                try {
                    JSONArray array = new JSONObject(tcpResult.getContent()).optJSONArray("GrowUpNoreadListResult");
                    if (array == null) return;
                    int length = array.length();
                    // Each successful reply replaces the shared list. A reply without the array
                    // keeps the previous list.
                    growthMessages = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        GrowthMessage growthMessage = new GrowthMessage(array.getJSONObject(i));
                        growthMessages.add(growthMessage);
                    }

                    // The banner shows the count and the thumbnail of the last entry. An empty
                    // list shows no banner, but a banner that is already shown is not hidden.
                    if (length > 0) {
                        showNoreadMessage(growthMessages.get(length - 1).img_thumbnail, "有" + length + "条未读消息", new View.OnClickListener
                                () {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(GrowthActivity.this, GrowthMessageActivity.class);
                                startActivity(intent);
                                // Opening the message screen hides the banner and removes the
                                // header spacing reserved for it.
                                messageShow = false;

                                messageLayout.setVisibility(View.GONE);
                                mListHead.setSpace(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void requestGrowth(int lastid) {
        bLoading = true;
        // No selected topic sends topic id 0; the topic id is narrowed to int.
        GrowthRequest.requestGrowth(this, mSelectTopic == null ? 0 : (int) mSelectTopic.getTopicId(), lastid, this);
    }

    @Override
    public void onRequestGrowth(List<GrowthData> growthDatas, List<GrowthData_p> localSendList, int lastid, String errorMessage) {
        bLoading = false;
        // lastid 0 is the first page or a pull-to-refresh, so the refresh indicator stops whether
        // or not the request failed.
        if (lastid == 0)
            refreshView.stopRefresh();

        if (growthDatas != null) {
            if (lastid == 0) {
                refreshView.stopRefresh();
                // Page 0 replaces the list. The publish-sign set is cleared with it and passed to
                // mixLocalData again below.
                this.growthDatas.clear();
                addPublishSigns.clear();

                mListHead.resetTopicList(mHostInterface.getPublishTopicBeans());

                // Posted so the head's message position is read after the reset topic list has
                // been handled, not during the current callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    messagePos = mListHead.getMessagePos();
                    checkMessagePos(false);
                }
            });
            }
            this.growthDatas.addAll(growthDatas);
            // The third argument tells mixLocalData whether this result is a follow-up page
            // (lastid != 0) or the first page.
            GrowthCatchUtil.mixLocalData(this.growthDatas, localSendList, lastid != 0, addPublishSigns);
            refresh();
            // The parameter growthDatas here is the returned page, not the field. A page with
            // fewer than 10 entries is treated as the last one, so the footer switches to complete
            // and paging stops.
            showLoad(growthDatas.size() < 10);
        } else {
            showMessage(errorMessage);
        }
    }
    private void delete(int growthId) {
        // Only negative ids are looked up in the publish-sign set.
        if (growthId < 0)
            addPublishSigns.remove(growthId);
        if (!growthDatas.isEmpty()) {
            for (GrowthData growthData : growthDatas) {
                if (growthData.id == growthId) {
                    // Removing inside the for-each is allowed only because the loop breaks
                    // immediately after. Only the first match is removed.
                    growthDatas.remove(growthData);
                    refresh();
                    break;
                }
            }
        }
    }

    /**
     * Ids of entries inserted locally by the publish broadcast. A later publish result is matched
     * against these ids.
     */
    private final HashSet<Integer> addPublishSigns = new HashSet<>();


    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            switch (action) {
                case "action:publish_growth"://发布成长
                    GrowthData data = intent.getParcelableExtra("growth");
                    //加入签名管理器
                    addPublishSigns.add(data.id);
                    growthDatas.add(0, data);
                    refresh();
                    break;
                case "action:action_delete_growth_success"://收到删除成长通知
                    dismissLoad();
                    // A missing id defaults to 0. The feed entry and the unread messages with that
                    // id are both removed.
                    int growth_id = intent.getIntExtra("growth_id", 0);
                    delete(growth_id);
                    deleteMessage(growth_id);
                    break;
                case "action:update_growth"://更新某条成长
                    GrowthData growthData = intent.getParcelableExtra("growth");
                    updateGrowth(growthData);
                    break;
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action:publish_result_growth".equals(action)) {//成长动态发布回执
                String message = intent.getStringExtra("growth");
                if (TextUtils.isEmpty(message))
                    return;
                GrowthData_p growthData_p = null;
                try {
                    growthData_p = new GrowthData_p(new JSONObject(message));
                } catch (Exception e) {
                    ;
                }
                // Only a parsed result with state 6 replaces a local entry. It is matched by
                // client_sign against the entry's id, copied in place, and its sign is dropped.
                // Parse failures leave growthData_p null and are ignored.
                if (growthData_p != null && growthData_p.state == 6) {
                    for (GrowthData growthData : growthDatas) {
                        if (growthData_p.client_sign == growthData.id) {
                            addPublishSigns.remove(growthData_p.client_sign);
                            growthData.copy(growthData_p.growthData);
                            growthAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    public void checkContentForMenu(int pos) {
        // The list has one header view at position 0, so feed row pos sits at list position pos +
        // 1. getChildAt takes an index relative to the first visible position, so that offset is
        // subtracted. The result is null when the row is off screen.
        View view = listView.getChildAt(pos + 1 - listView.getFirstVisiblePosition());
        if (view != null) {
            final int top = view.getTop();
            if (top < 1) {
                listView.setSelectionFromTop(listView.getPositionForView(view), -1);
            }
        }
    }

    public void checkCommentForMenu(View anchorView, int pos) {
        int[] location = new int[2];
        refreshView.getLocationOnScreen(location);
        int listY = location[1];

        anchorView.getLocationOnScreen(location);
        // Anchor offset measured from the top of the refresh view, not from the screen.
        int anchorViewY = location[1] - listY;
        int menuHigh = TextPopupWindow.getWindowHeight(this);//评论菜单高度
        // If the anchor is closer to the top than the menu is tall, the row is pushed down by the
        // shortfall. With menuHigh 120, anchorViewY 50 and row top 30, the row is reselected at
        // top 100, which moves the anchor 70 px down to exactly menuHigh.
        if (anchorViewY < menuHigh) {
            View view = listView.getChildAt(pos + 1 - listView.getFirstVisiblePosition());
            if (view != null) {
                final int top = view.getTop();
                listView.setSelectionFromTop(listView.getPositionForView(view), top + menuHigh - anchorViewY);
            }
        }
    }

    /**
     * messagePos is read lazily from the head; zero or less means the head has no position yet, so
     * nothing is placed.
     */
    private void checkMessagePos(boolean force) {
        if (messagePos <= 0) {
            messagePos = mListHead.getMessagePos();
            if (messagePos <= 0)
                return;
        }

        if (messageShow) {
            if (messageLayout.getVisibility() != View.VISIBLE) {
                messageLayout.setVisibility(View.VISIBLE);
                mListHead.setSpace(true);
            }

            int pos = getMessagePos();
            // The banner is placed with a direct layout() call, which a later layout pass can
            // override. The global-layout callback therefore forces it back even when pos is
            // unchanged, while scroll callbacks relayout only on change.
            if (force) {
                lastMsgPos = pos;
                messageLayout.layout(0, pos, msgwidth, pos + msgheight);
            } else if (lastMsgPos != pos) {
                lastMsgPos = pos;
                messageLayout.layout(0, pos, msgwidth, pos + msgheight);
            }
        }
    }

    private int lastMsgPos;

    //获取消息滑动到最后的位置
    private int getMessagePos() {
        // While the header (position 0) is on screen, the banner follows it: the header's top goes
        // negative as it scrolls, so with messagePos 300 and top -120 the banner sits at 180. The
        // value is clamped at 0, and it stays at 0 once the header has scrolled away, so the
        // banner sticks to the top.
        if (listView.getFirstVisiblePosition() == 0) {
            View view = listView.getChildAt(0);
            if (view == null) return 0;
            return Math.max(0, messagePos + view.getTop());
        } else
            return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkMessagePos(false);

        // Loads the next page only when the footer spinner is showing, no request is in flight,
        // and the last visible row has reached the footer. The header and footer always count in
        // totalItemCount, so more than 2 means at least one feed row. With a header, 10 rows and a
        // footer (total 12), first visible 7 and 5 visible give 12 >= 11, so a request starts from
        // the last id.
        if (loadView.getVisibility() == View.VISIBLE && !bLoading && totalItemCount > 2 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && !growthDatas.isEmpty()) {
            requestGrowth(FilterDataUtil.getGrowthDatasLastId(growthDatas));
        }
    }

    public void goDetail(GrowthData growthData) {
        Intent intent = new Intent(GrowthActivity.this, GrowthDetailActivity.class);
        intent.putExtra("growth", growthData);
        startActivity(intent);
    }

    /**
     * Every popup dismissal redraws the list.
     */
    @Override
    public void onDismiss() {
        growthAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(boolean success, String errorMessage) {
        dismissLoad();
        if (!success) {
            showMessage(errorMessage);
        }
    }

    /**
     * Static so the message screen can read it through getGrowthMessages; it therefore outlives
     * this activity and is cleared in onDestroy.
     */
    private static ArrayList<GrowthMessage> growthMessages;

    public static ArrayList<GrowthMessage> getGrowthMessages() {
        return growthMessages;
    }

    private void deleteMessage(int growthid) {
        if (growthMessages == null)
            return;

        // Index loop with i-- so that every message for the deleted entry is removed, including
        // adjacent ones.
        for (int i = 0; i < growthMessages.size(); i++) {
            if (growthMessages.get(i).grow_up_id == growthid) {
                growthMessages.remove(i);
                i--;
            }
        }
    }

    //点击个人头像
    @Override
    public void onClickGrowthListHeadViewHead() {
        GrowthPublishedBySomebodyActivity.go(this, BaseData.getInstance(this).uid);
    }

    //点击筛选按钮
    @Override
    public void onClickGrowthListHeadViewFilter() {
        Intent intent = new Intent(this, GrowthFilterActivity.class);
        intent.putExtra("range_id", 1);
        startActivityForResult(intent, 11);
    }

    //不能获取是否能选着话题，当正在刷新时
    @Override
    public boolean canClickGrowthListHeadViewTopic() {
        // Topic switching is refused while a page request is in flight, since the switch starts a
        // new refresh.
        if (bLoading) {
            showMessage("正在更新中，请稍后！");
            return false;
        } else return true;
    }

    //点击主题
    private TopicBean mSelectTopic;

    @Override
    public void onClickGrowthListHeadViewTopic(@Nullable TopicBean topicBean) {
        mSelectTopic = topicBean;
        refreshView.startRefresh();
    }

}
