/*
 * Shows a single growth post in full, with the post itself in a list header view and its comments
 * as the list rows. The header holds the author, text, pictures, video or shared-link card,
 * mentions, a grid of like avatars and gift info, and a bottom bar holds the like, comment and
 * gift controls. The post comes either as a parcelable "growth" extra or is fetched by id through
 * RequestUtil.requestDetail. Two receivers (one global, one local) copy incoming changes into the
 * shared growthData and re-render. Network actions report to onResult, while the long-press
 * highlight lives in selectCommentId, which both the header text and CommentAdapter read.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements PopupWindow.OnDismissListener so that closing either copy popup clears the highlight.
 * It implements onRequestListener so that every RequestUtil call started here reports back to
 * onResult.
 */
public class GrowthDetailActivity extends BaseTitleActivity implements PopupWindow.OnDismissListener, onRequestListener {
    private TextView nameText, dateText, contentText, addrText, aboutuid, zanText, commentText, giftText, giftMyself,
            deleteText, bottomgiftText, shareText;
    private GrowthImageView nImageView;
    private ImageView avatar, zanCountImage, zanImage, shareImage;
    private LinearLayout zanLayout, zancommentLayout, giftLayout, shareLayout;
    private View line;
    private NoScrollGridView zanGridView;
    private ListView detailListview;
    private GrowthData growthData;
    /**
     * Holds the current highlight. 0 means nothing is selected, COMMENT_ID_FOR_CONTENT_ID means
     * the post text is selected, and any other value is the id of the highlighted comment.
     * CommentAdapter.getView compares each row's comment id against it.
     */
    private int selectCommentId = 0;
    /**
     * Marks the post text as selected in selectCommentId. It differs from 0, the "nothing
     * selected" value, so updateSelected can tell the three states apart.
     */
    private static final int COMMENT_ID_FOR_CONTENT_ID = -1;

    TextPopupWindow growthTextPopOne;//复制
    TextPopupWindow growthTextPopTwo;//复制删除
    private GrowthCommentPanel growthCommentPanel;
    private GrowthCommentDel growthCommentDel;
    private int comment_normal_bg;//评论默认背景
    private int comment_select_bg;//评论长按背景
    private int content_select_bg;//正文长按背景
    /**
     * True while zanAnimation runs. Like taps are refused during that time, and like-only updates
     * from the local receiver are held back until onAnimationEnd calls updateAmaze.
     */
    private boolean bAnimation = false;

    private ScaleAnimation zanAnimation;
    private boolean needRetroflexion = false;//是否需要反射效果
    /**
     * Set to true only when the gift mall is opened for someone else's post. onResume consumes it
     * and refetches the post once.
     */
    private boolean bUpdate = false;//是否需要刷新

    private GrowthVideo growthVideo;
    private int amazeAvaSize;//点赞头像大小
    private ImageView shareButton;//分享按钮
    /**
     * Cached after the first successful capture in createShareBitmap. While it is still null, each
     * share tap tries again to capture an image.
     */
    private Bitmap shareBitmap;
    /**
     * Built lazily on the first share tap and reused afterwards, so its share entity keeps the
     * title and text from that first tap.
     */
    private ShareUtil uMmanager;

    private CommentAdapter commentAdapter;
    private AmazeAdapter amazeAdapter;

    /**
     * Global receiver for publish results. It applies a result only when it parses, has state 6
     * and has a client_sign equal to the shown post's id. Any other result, or a JSON parse
     * failure, leaves the page unchanged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action:publish_result_growth".equals(action)) {
                String json = intent.getStringExtra("growth");
                if (TextUtils.isEmpty(json))
                    return;
                GrowthData_p growthData_p = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    growthData_p = new GrowthData_p(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException leaves growthData_p null, so this check also drops malformed
                // broadcasts.
                if (growthData_p != null && growthData_p.state == 6) {
                    if (growthData != null && growthData_p.client_sign == growthData.id) {
                        growthData.copy(growthData_p.growthData);
                        setShareButton();
                        setData();
                    }
                }
            }
        }
    };

    /**
     * Local receiver for deletion and for partial or full updates of the shown post. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action:action_delete_growth_success")) {
                // If the deleted id matches the shown post, the page closes, because nothing is
                // left to show.
                int id = intent.getIntExtra("growth_id", 0);
                if (growthData != null) {
                    if (id == growthData.id) {
                        finish();
                        return;
                    }
                }
            } else if (action.equals("action:update_growth")) {
                // The "type" extra selects what to redraw. 0 redraws everything, bit 1 redraws
                // likes and bit 2 redraws comments. For example, type 3 refreshes both likes and
                // comments without a full setData.
                GrowthData item = intent.getParcelableExtra("growth");
                int type = intent.getIntExtra("type", 0);
                // Creates an empty post when none is loaded yet, so copy has a target to fill.
                if (growthData == null)
                    growthData = new GrowthData();
                growthData.copy(item);
                if (type == 0) {
                    setShareButton();
                    setData();
                } else {
                    // While the like animation plays, the like refresh is skipped here.
                    // onAnimationEnd calls updateAmaze, so the new data still shows once the scale
                    // effect finishes.
                    if ((type & 1) > 0 && (!bAnimation)) {
                        updateAmaze();
                    }
                    if ((type & 2) > 0) {
                        commentAdapter.notifyDataSetChanged();
                        CheckZanCommentLayout();
                        CommentCount();
                    }
                }
            }
        }
    };

    /**
     * Routes a tap on a comment. The current user's own comment opens the delete popup, and anyone
     * else's comment opens the reply panel aimed at that comment.
     */
    private void click(CommentData commentData) {
        if (commentData.comment_uid == BaseData.getInstance(this).uid) {
            growthCommentDel.show(this, growthData, commentData);
        } else {
            growthCommentPanel.show(growthData, commentData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_detail);
        // Pans the window instead of resizing it, so the comment input stays visible above the
        // soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action:publish_result_growth");
        // The global receiver uses registerReceiver and the local one uses LocalBroadcastManager.
        // onDestroy must undo each registration through the same mechanism.
        registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("action:action_delete_growth_success");
        localIntentFilter.addAction("action:update_growth");
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, localIntentFilter);
        // The reply panel's send shows the loading indicator before sendcomment. onResult then
        // dismisses the indicator whether the request succeeds or fails.
        growthCommentPanel = new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String content, GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.sendcomment(GrowthDetailActivity.this, growthData, commentData, content, GrowthDetailActivity.this);
            }

            @Override
            public void emoji(RelativeLayout expressionLayout, EditText editText) {
                // Hides the soft keyboard before showing the emoji layout so the two do not cover
                // each other. A second tap hides the emoji layout again.
                if (expressionLayout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    expressionLayout.setVisibility(View.VISIBLE);
                } else
                    expressionLayout.setVisibility(View.GONE);
            }
        });
        // Deletion from the comment popup, reached through click, goes through the same showLoad
        // and onResult pairing as sending a comment.
        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.deletecomment(GrowthDetailActivity.this, growthData, commentData, GrowthDetailActivity.this);
            }
        });
        // Scales the like icon from 1.0 to 1.5 around its own centre for 200 ms. The listener
        // keeps bAnimation true for exactly that span.
        zanAnimation = new ScaleAnimation(1.0f, 1.5f,
                1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        zanAnimation.setDuration(200);
        zanAnimation.setFillBefore(true);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                // Applies any like update that the local receiver deferred while the animation was
                // running.
                updateAmaze();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // init must run before any setData call, because setData writes into the views and
        // adapters that init looks up and creates.
        init();
        Intent intent = getIntent();
        needRetroflexion = intent.getBooleanExtra("needRetroflexion", false);
        growthData = intent.getParcelableExtra("growth");//若直接传入growthData,则无需联网获取数据
        if (growthData == null) {//没有直接传入growthData，需要用id从服务器获取数据
            int id = intent.getIntExtra("id", 0);
            // With neither a parcelable post nor a non-zero id there is nothing to show, so the
            // page reports the missing argument and closes.
            if (id == 0) {
                showMessage("未传入参数");
                finish();
            } else {
                showLoad();
                // The fetched result arrives later. onResult only hides the loading indicator, so
                // the page content must be filled from elsewhere.
                RequestUtil.requestDetail(this, id, this);
            }
        } else {
            // The share button appears only for a post with a positive id. onClickRight applies
            // the same test before sharing.
            if(growthData.id>0) {
                setShareButton();
            }
            setData();
        }
    }

    /**
     * Creates the title-bar share icon on first use and reuses it afterwards, so repeated calls
     * from the receivers only re-attach the same view.
     */
    private void setShareButton() {
        if(shareButton==null) {
            shareButton = new ImageView(this);
            shareButton.setImageResource(R.drawable.web_share_button);
        }
        setTitleRight(shareButton);
    }

    @Override
    public void onDestroy() {
        // Mirrors the two registrations made in onCreate. Each receiver is removed through the
        // same manager it was registered with.
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Fires when either copy popup closes, so the highlighted comment or post text returns to
        // its normal background.
        resetSelected();
    }

    /**
     * Shows the popup with the single copy item. It is built on first use and then reused. The obj
     * passed to show comes back in click, where a String (the post text) or a CommentData is
     * copied to the clipboard, and any other type is ignored.
     */
    private void showTextPopOne(View view, Object obj) {
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow(this, new String[]{"复制"},
                    new TextPopupWindow.onClickText() {
                        @Override
                        public void click(int position, Object obj) {
                            if (position == 0) {
                                if (obj != null) {//复制文本
                                    if (obj instanceof String) {
                                        String text = (String) obj;
                                        ClipboardUtil.clip(GrowthDetailActivity.this, text);
                                        showMessage("已复制文本至剪贴板");
                                    } else if (obj instanceof CommentData) {
                                        String text = ((CommentData) obj).comment;
                                        ClipboardUtil.clip(GrowthDetailActivity.this, text);
                                        showMessage("已复制文本至剪贴板");
                                    }
                                }
                            }
                        }
                    });
            growthTextPopOne.setOnDismissListener(this);
        }
        growthTextPopOne.show(view, obj);
    }

    /**
     * Shows the copy-and-delete popup used when the current user may delete the comment. Position
     * 0 copies the comment text. Position 1 sends deletecomment right away, with no confirmation
     * dialog.
     */
    private void showTextPopTwo(View view, Object obj) {
        if (growthTextPopTwo == null) {
            growthTextPopTwo = new TextPopupWindow(this, new String[]{"复制", "删除"},
                    new TextPopupWindow.onClickText() {
                        @Override
                        public void click(int position, Object obj) {
                            if (obj == null)
                                return;
                            switch (position) {
                                case 0://复制文本
                                    if (obj instanceof CommentData) {
                                        String text = ((CommentData) obj).comment;
                                        ClipboardUtil.clip(GrowthDetailActivity.this, text);
                                        showMessage("已复制文本至剪贴板");
                                    }
                                    break;
                                case 1://删除
                                    if (obj instanceof CommentData) {
                                        showLoad();
                                        RequestUtil.deletecomment(GrowthDetailActivity.this, growthData, (CommentData) obj, GrowthDetailActivity.this);
                                    }
                                    break;
                            }
                        }
                    });
            growthTextPopTwo.setOnDismissListener(this);
        }
        growthTextPopTwo.show(view, obj);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps video playback tied to the activity lifecycle: it resumes here and pauses in
        // onPause.
        growthVideo.resume();
        // Refetches once after returning from the gift mall. No listener is passed and no loading
        // indicator is shown, so this refresh happens silently.
        if (bUpdate) {
            bUpdate = false;
            if (growthData != null && growthData.id > 0)//回来后刷新页面数据
                RequestUtil.requestDetail(this, growthData.id, null);
        }
    }

    @Override
    public void onPause() {
        growthVideo.pause();
        super.onPause();
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow super.finish so that the custom exit animation
        // replaces the default one when the page was opened with the retroflexion effect.
        super.finish();
        if (needRetroflexion)
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
    }

    private void init() {
        Resources resources = getResources();
        // Reads the three highlight colours once. updateSelected and CommentAdapter then switch
        // backgrounds between them without looking up resources again.
        content_select_bg = resources.getColor(R.color.growth_content_text_selected_bg);
        comment_normal_bg = resources.getColor(R.color.growth_item_background);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        int padding3dp = resourcesUtil.get_dimen_dp_int(3);
        detailListview = (ListView) findViewById(R.id.detail_listview);
        // The header is inflated against the list but not attached, so its layout params fit the
        // ListView. addHeaderView then adds it as list position 0.
        View headview = LayoutInflater.from(this).inflate(R.layout.view_growth_detail_head, detailListview, false);
        detailListview.addHeaderView(headview);
        // A 10dp empty footer leaves a gap under the last comment.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.common_dp_10)));
        detailListview.addFooterView(view);
        commentAdapter = new CommentAdapter();
        // The adapter is set after addHeaderView and addFooterView. Older Android versions require
        // header views to be added before setAdapter.
        detailListview.setAdapter(commentAdapter);
        avatar = (ImageView) headview.findViewById(R.id.growth_item_avatar);
        avatar.setOnClickListener(mUnDoubleClickListener);//点击头像，进入用户详情

        nameText = (TextView) headview.findViewById(R.id.growth_item_sender_name);
        dateText = (TextView) headview.findViewById(R.id.growth_item_send_time);
        contentText = (TextView) headview.findViewById(R.id.growth_item_content);
        MTextUtil.addInputFilter(contentText, new DefaultTopicShowInputFilter(contentText));
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Long-pressing the post text highlights it and scrolls the list back to the
                // header. The popup is posted so it shows after the scroll, anchored at the
                // header's new position. Without post data the press is not consumed.
                if (growthData != null) {
                    updateSelected(COMMENT_ID_FOR_CONTENT_ID);
                    detailListview.setSelection(0);
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextPopOne(v, growthData.context);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // Each picture cell is a third of the width left after 130dp of margins. For example, a
        // 1080px screen at density 3 loses 390px, and (1080 - 390) / 3 gives 230px per picture.
        int maxwidth = (ScreenlUtil.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.common_dp_130)) / 3;
        nImageView = (GrowthImageView) headview.findViewById(R.id.growth_item_pics);
        nImageView.setImageSize(maxwidth, padding3dp);
        nImageView.setDefaultDrawable(resourcesUtil.getDefaultImgDrawable());
        nImageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult mImageView, int position, String uuid) {
                if (growthData != null) {
                    // Opens the full list of large picture URLs at the tapped position, so swiping
                    // can move across all the pictures of the post.
                    mHostInterface.imageDetail(GrowthDetailActivity.this, growthData.pic_url_s, position, true);
                }
            }
        });
        addrText = (TextView) headview.findViewById(R.id.growth_item_addr);
        aboutuid = (TextView) headview.findViewById(R.id.growth_item_about_uid);
        deleteText = (TextView) headview.findViewById(R.id.growth_item_delete);
        deleteText.setOnClickListener(mUnDoubleClickListener);//删除成长踪迹

        zancommentLayout = (LinearLayout) headview.findViewById(R.id.zan_comment_layout);
        zanLayout = (LinearLayout) headview.findViewById(R.id.zan_layout);
        zanGridView = (NoScrollGridView) headview.findViewById(R.id.growth_item_zan_avatars);
        // Fits seven like avatars and six 3dp gaps into the width left after 80dp. For example, at
        // 1080px and density 3, (1080 - 240 - 54) / 7 = 112px per avatar, using integer division.
        amazeAvaSize = (ScreenlUtil.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.common_dp_80) - padding3dp * 6) / 7;
        zanGridView.setHorizontalSpacing(padding3dp);
        zanGridView.setVerticalSpacing(padding3dp);
        amazeAdapter = new AmazeAdapter(amazeAvaSize);
        zanGridView.setAdapter(amazeAdapter);
        line = headview.findViewById(R.id.growth_zan_line);
        zanImage = (ImageView) headview.findViewById(R.id.zan_iamge);
        // Makes the like icon the same height as one avatar row so the icon lines up with the
        // first row of the grid.
        zanImage.getLayoutParams().height = amazeAvaSize;
        //赠礼
        giftLayout = (LinearLayout) headview.findViewById(R.id.growth_item_gift_count_layout);
        giftText = (TextView) headview.findViewById(R.id.growth_item_gift_count);
        giftMyself = (TextView) headview.findViewById(R.id.growth_item_gift_myself);

        //分享
        shareLayout = (LinearLayout) headview.findViewById(R.id.growth_item_share_layout);
        shareText = (TextView) headview.findViewById(R.id.growth_item_share_text);
        shareImage = (ImageView) headview.findViewById(R.id.growth_item_share_image);
        shareLayout.setOnClickListener(mUnDoubleClickListener);

        //视屏
        growthVideo = (GrowthVideo) headview.findViewById(R.id.growth_item_video);
        growthVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (growthData != null) {
                    VideoPreviewActivity.play(GrowthDetailActivity.this, growthData);
                }
            }
        });

        // These bottom-bar views come from the activity layout, not from the header. All three
        // clicks go to the shared debounced listener.
        findViewById(R.id.growth_item_like_panel).setOnClickListener(mUnDoubleClickListener);//表示喜欢/取消喜欢
        findViewById(R.id.growth_item_comment_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_item_comment_gift).setOnClickListener(mUnDoubleClickListener);
        zanCountImage = (ImageView) findViewById(R.id.growth_item_likes_image);
        zanText = (TextView) findViewById(R.id.growth_item_likes_count);
        commentText = (TextView) findViewById(R.id.growth_item_comment_count);
        bottomgiftText = (TextView) findViewById(R.id.growth_item_bottom_gift_count);
    }

    /**
     * A reusable buffer for getLocationOnScreen. It is filled twice in a row inside
     * checkPosForMenu, so only index 1 of each reading is used.
     */
    final int[] mLocation = new int[2];

    /**
     * Checks whether there is room above a comment row for the popup menu. The offset is the
     * anchor's top minus the list's top. When it is smaller than the menu height, the row is
     * pushed down by the shortfall and true is returned so the caller posts the popup after
     * layout. For example, an offset of 40 with a menu of 150 moves the row down 110px. The + 1
     * skips the header view.
     */
    private boolean checkPosForMenu(final View anchor, final int position) {
        detailListview.getLocationOnScreen(mLocation);
        int ty = mLocation[1];
        anchor.getLocationOnScreen(mLocation);
        final int offset = mLocation[1] - ty;
        final int menuHeight = TextPopupWindow.getWindowHeight(this);
        if (offset < menuHeight) {
            final View view = detailListview.getChildAt(position + 1 - detailListview.getFirstVisiblePosition());
            // When the row is not among the visible children, nothing is scrolled and false is
            // returned, so the popup shows immediately.
            if (view != null) {
                detailListview.setSelectionFromTop(detailListview.getPositionForView(view), view.getTop() + menuHeight - offset);
                return true;
            }
        }
        return false;
    }

    /**
     * Renders the whole header from growthData and refreshes both adapters and all counters. It
     * does nothing when no post is loaded.
     */
    private void setData() {
        if (growthData != null) {
            BaseData baseData = BaseData.getInstance(this);
            final long uid = baseData.uid;
            // For the current user's own post, the avatar comes from the current account data
            // instead of the thumbnail stored with the post.
            FileCacheForImage.DisplayImage(
                    growthData.uid_send == uid ? baseData.img_thumbnail : growthData.img_thumbnail, avatar,
                    FileCacheForImage.Options.getDefaultHeadOptions(this));
            nameText.setText(growthData.nick_name);
            String context;
            // Types 0 to 4 take their text from context. Any other type falls back to
            // old_version_context.
            switch (growthData.grow_up_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    context = growthData.context;
                    break;
                default:
                    context = growthData.old_version_context;
                    break;
            }
            // Empty text hides the view entirely instead of leaving an empty block in the header.
            if (TextUtils.isEmpty(context)) {
                if (contentText.getVisibility() != View.GONE)
                    contentText.setVisibility(View.GONE);
            } else {
                if (contentText.getVisibility() != View.VISIBLE)
                    contentText.setVisibility(View.VISIBLE);
                CharSequence ss = CommonUtilsManager.getExpressionString(getApplicationContext(),
                        context, contentText);
                contentText.setText(ss);
            }
            // Chooses the media block by type. 0 shows pictures, hidden when there are no
            // thumbnails. 1 shows the video. 2 to 4 show the shared-link card. Any other type
            // hides all three blocks.
            switch (growthData.grow_up_type) {
                case 0:
                    if (growthVideo.getVisibility() != View.GONE)
                        growthVideo.setVisibility(View.GONE);
                    if (growthData.pic_thumbnail_s == null || growthData.pic_thumbnail_s.isEmpty()) {
                        if (nImageView.getVisibility() != View.GONE)
                            nImageView.setVisibility(View.GONE);
                    } else {
                        if (nImageView.getVisibility() != View.VISIBLE)
                            nImageView.setVisibility(View.VISIBLE);
                        nImageView.setGrowthData(growthData);
                    }
                    if (shareLayout.getVisibility() != View.GONE)
                        shareLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    if (shareLayout.getVisibility() != View.GONE)
                        shareLayout.setVisibility(View.GONE);
                    if (nImageView.getVisibility() != View.GONE)
                        nImageView.setVisibility(View.GONE);
                    if (growthVideo.getVisibility() != View.VISIBLE)
                        growthVideo.setVisibility(View.VISIBLE);
                    growthVideo.setGrowthData(growthData);
                    break;
                case 2:
                case 3:
                case 4:
                    if (growthVideo.getVisibility() != View.GONE)
                        growthVideo.setVisibility(View.GONE);
                    if (nImageView.getVisibility() != View.GONE)
                        nImageView.setVisibility(View.GONE);
                    if (shareLayout.getVisibility() != View.VISIBLE)
                        shareLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(growthData.web_share_pic_url)) {
                        shareImage.setTag(null);
                        shareImage.setImageDrawable(ResourcesUtil.getInstance(this).getDefaultImgDrawable());
                    } else {
                        // The tag remembers the URL already loaded, so setData runs do not reload
                        // the same image. It is cleared when the default drawable is used, so that
                        // a later real URL loads again.
                        String tag = (String) shareImage.getTag();
                        if (TextUtils.isEmpty(tag) || !tag.equals(growthData.web_share_pic_url)) {
                            shareImage.setTag(growthData.web_share_pic_url);
                            FileCacheForImage.DisplayImage(growthData.web_share_pic_url, shareImage,
                                    FileCacheForImage.Options.getDefaultPictureListener(this));
                        }
                    }
                    shareText.setText(growthData.web_share_title);
                    break;
                default:
                    if (growthVideo.getVisibility() != View.GONE)
                        growthVideo.setVisibility(View.GONE);
                    if (nImageView.getVisibility() != View.GONE)
                        nImageView.setVisibility(View.GONE);
                    if (shareLayout.getVisibility() != View.GONE)
                        shareLayout.setVisibility(View.GONE);
                    break;
            }

            if (TextUtils.isEmpty(growthData.addr)) {
                addrText.setVisibility(View.GONE);
            } else {
                addrText.setVisibility(View.VISIBLE);
                addrText.setText(growthData.addr);
            }
            // Hidden first, then shown only by one of the two branches below. A post with no
            // mentions, or another user's post that does not mention the current user, keeps it
            // hidden.
            aboutuid.setVisibility(View.GONE);
            if (growthData.about_me_ids != null && growthData.about_me_ids.size() > 0) {
                if (growthData.uid_send == uid) {//我发的成长，需要从数据库取名字显示
                    // Name lookup reads the local database, so it runs on DBThread.SEXEC. The
                    // finished text is handed back to the UI thread.
                    DBThread.SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            final StringBuilder sb = new StringBuilder();
                            // Builds a comma-separated id list for the remarks query. The list is
                            // non-empty (checked above), so removing the last character removes
                            // only the trailing comma.
                            for (Long id : growthData.about_me_ids) {
                                sb.append(id);
                                sb.append(',');
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            final long uid = BaseData.getInstance(GrowthDetailActivity.this).uid;
                            LongSparseArray<String> remarksArray = new RelationDBImpl(GrowthDetailActivity.this, uid)
                                    .getRemarksArray(sb);
                            sb.delete(0, sb.length());
                            // Gathers only the ids that have no remark, so nicknames are looked up
                            // just for those ids.
                            for (Long id : growthData.about_me_ids) {
                                if (remarksArray.get(id, null) == null) {
                                    sb.append(id);
                                    sb.append(',');
                                }
                            }
                            LongSparseArray<String> nicknameArray = null;
                            // If every id has a remark the list is empty and the nickname query is
                            // skipped. nicknameArray then stays null, which the loop below
                            // handles.
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                                nicknameArray = new PersonDBImpl(GrowthDetailActivity.this).getNicknamesArray(sb);
                                sb.delete(0, sb.length());
                            }
                            sb.append("提到了：");
                            // Each mentioned user is shown by remark, otherwise by nickname,
                            // otherwise by raw id, separated by full-width commas. For example,
                            // ids [5, 7] with remark "A" for 5 and nothing for 7 give "提到了：A，7".
                            for (Long id : growthData.about_me_ids) {
                                String remark = remarksArray.get(id, null);
                                if (!TextUtils.isEmpty(remark)) {
                                    sb.append(remark);
                                    sb.append('，');
                                } else {
                                    if (nicknameArray != null) {
                                        String nickname = nicknameArray.get(id, null);
                                        if (!TextUtils.isEmpty(nickname)) {
                                            sb.append(nickname);
                                            sb.append('，');
                                        } else {
                                            sb.append(id);
                                            sb.append('，');
                                        }
                                    } else {
                                        sb.append(id);
                                        sb.append('，');
                                    }
                                }
                            }
                            // Drops the trailing full-width comma. At least one name was appended,
                            // because the list is non-empty.
                            sb.deleteCharAt(sb.length() - 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    aboutuid.setVisibility(View.VISIBLE);
                                    aboutuid.setText(sb);
                                }
                            });
                        }
                    });
                } else {//别人发的成长，判断是否提到了我
                    // For someone else's post, only the fact that the current user is mentioned is
                    // shown. Other mentioned ids are never resolved.
                    if (growthData.about_me_ids.contains(uid)) {
                        aboutuid.setVisibility(View.VISIBLE);
                        aboutuid.setText("提到了我");
                    }
                }
            }
            String dateStr = DateUtil.getDetailDate(growthData.create_time);
            dateText.setText(dateStr);
            long myuid = BaseData.getInstance(this).uid;
            // The delete link shows only for the current user's own post. The click handler checks
            // ownership again before confirming.
            if (myuid == growthData.uid_send) {//只能删除自己的成长记录
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }
            // Both adapters read growthData directly, so notifying them is enough to redraw the
            // likes grid and the comment rows from the new data.
            amazeAdapter.notifyDataSetChanged();
            commentAdapter.notifyDataSetChanged();
            CheckZanCommentLayout();
            ZanCount();
            CommentCount();
            // The received-gift block shows only on someone else's post that has a non-zero gift
            // count. giftMyself shows whether the current user has already sent a gift.
            if (growthData.giftCount != 0 && growthData.uid_send != uid) {//礼物数量不为0且自己不是发布者
                giftLayout.setVisibility(View.VISIBLE);
                if (growthData.gift_status != 0) {//是否给自己赠送过礼物
                    giftMyself.setVisibility(View.VISIBLE);
                } else {
                    giftMyself.setVisibility(View.GONE);
                }
            } else {
                giftLayout.setVisibility(View.GONE);
            }
            // Writes the gift count to the bottom bar for the current user's own post, and to the
            // header block for anyone else's post.
            GiftCount();
        }
    }

    /**
     * 检测点赞、评论显示状态
     */
    private void CheckZanCommentLayout() {
        //是否都隐藏此布局
        if (amazeAdapter.getCount() > 0 && commentAdapter.getCount() > 0) {
            //同时显示
            zancommentLayout.setVisibility(View.VISIBLE);
            zanLayout.setVisibility(View.VISIBLE);
            // The divider between likes and comments is needed only when both are present.
            line.setVisibility(View.VISIBLE);
        } else if (amazeAdapter.getCount() == 0 && commentAdapter.getCount() == 0) {
            //同时隐藏
            zancommentLayout.setVisibility(View.GONE);
        } else {
            // Exactly one of likes and comments is present. The container stays visible without
            // the divider, and the likes row follows whether there are any likes.
            zancommentLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            //如果点赞人数>0,显示
            if (amazeAdapter.getCount() > 0) {
                zanLayout.setVisibility(View.VISIBLE);
            } else {
                zanLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the like count and the liked state icon. The count uses the full like list, so it can
     * exceed the 35 avatars that AmazeAdapter shows.
     */
    private void ZanCount() {
        if (growthData != null) {
            if (growthData.amazingDatas == null || growthData.amazingDatas.size() == 0) {
                zanText.setText("赞0");
            } else {
                zanText.setText(new StringBuilder("赞").append(growthData.amazingDatas.size()));
            }
            if (growthData.is_amaze) {
                zanCountImage.setImageResource(R.drawable.zandown);
            } else {
                zanCountImage.setImageResource(R.drawable.dianzan);
            }
        }
    }

    /**
     * Shows the comment count taken from the adapter, which is 0 when there is no comment list.
     */
    private void CommentCount() {
        if (growthData != null) {
            commentText.setText(new StringBuilder("评论").append(commentAdapter.getCount()));
        }
    }

    /**
     * Own posts show the count in the bottom bar text. Other posts show it in the header block,
     * whose visibility setData decides.
     */
    private void GiftCount() {
        if (growthData != null) {
            if (growthData.uid_send == BaseData.getInstance(GrowthDetailActivity.this).uid) {
                bottomgiftText.setText(new StringBuilder("打赏").append(growthData.giftCount));
            } else {
                giftText.setText(new StringBuilder("收到打赏(").append(growthData.giftCount).append("个)"));
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("详情");
        setDefaultBack();
    }

    /**
     * Shares only a saved post. The share entity is built from the post on the first tap. The
     * bitmap is captured lazily and retried on each tap until a picture or video frame is
     * available.
     */
    @Override
    public void onClickRight() {
        if (growthData != null && growthData.id > 0) {
            if (uMmanager == null) {
                uMmanager = ShareUtil.build(this);
                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                BaseData baseData = BaseData.getInstance(this);
                shareEntity.url = NetworkUtils.getShareGrowthUrl(baseData.uid, growthData.id);
                shareEntity.title = baseData.nick_name;
                shareEntity.content = "分享了" + growthData.nick_name + "的成长足迹";
                uMmanager.setShare(shareEntity);
            }
            if (shareBitmap == null) {
                createShareBitmap();
                if (shareBitmap != null) {
                    uMmanager.setBitmap(shareBitmap);
                }
            }
            uMmanager.openShare();
        }
    }

    /**
     * Uses the first video frame for type 1 and the first picture for every other type. A null
     * capture leaves shareBitmap unchanged, so the next share tap tries again.
     */
    private void createShareBitmap() {
        Bitmap bitmap;
        if (growthData.grow_up_type == 1) {//视屏
            bitmap = growthVideo.getFirstFrame();
        } else {
            bitmap = nImageView.getFirstBitmap();
        }
        if (bitmap != null)
            shareBitmap = bitmap;
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back button through the same path as the title bar's back button.
        onClickLeft();
    }

    /**
     * Redraws the likes grid, then the combined layout and the like counter, which both depend on
     * the like count.
     */
    private void updateAmaze() {
        amazeAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        ZanCount();
    }

    /**
     * Handles each clickable id in one switch. Every branch checks growthData first, so taps
     * before the post loads do nothing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.growth_item_avatar://查看相应的用户详情
                        if (growthData != null) {
                            GrowthPublishedBySomebodyActivity.go(GrowthDetailActivity.this, growthData.uid_send);
                        }
                        break;
                    case R.id.growth_item_delete://删除成长记录
                        if (growthData != null) {
                            long myuid = BaseData.getInstance(GrowthDetailActivity.this).uid;
                            if (myuid == growthData.uid_send) {//自己的，才有权删除
                                CommonDialog.Build(GrowthDetailActivity.this).setMessage("确定要删除该条成长足迹吗？")
                                        .setConfirm(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showLoad();
                                                RequestUtil.deleteGrowthDetail(GrowthDetailActivity.this, growthData.id, GrowthDetailActivity.this);
                                            }
                                        }).showconfirm();
                            }
                        }
                        break;
                    case R.id.growth_item_like_panel:
                        // A tap during the like animation only stops the animation. No request is
                        // sent, so rapid taps cannot send like and unlike requests that overlap.
                        if (bAnimation) {
                            zanCountImage.clearAnimation();
                            break;
                        }
                        if (growthData == null)
                            break;
                        boolean sended;
                        // The request chosen follows is_amaze. The animation starts only when
                        // RequestUtil reports that the request was actually sent.
                        if (growthData.is_amaze) {
                            sended = RequestUtil.requestCancelAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                        } else {
                            sended = RequestUtil.requestAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                        }
                        if (sended) {
                            zanCountImage.startAnimation(zanAnimation);
                        }
                        break;
                    case R.id.growth_item_comment_panel:
                        // Comments can be written only on a post with a positive id.
                        if (growthData != null && growthData.id > 0)
                            growthCommentPanel.show(growthData);
                        break;
                    case R.id.growth_item_comment_gift:
                        if (growthData == null)
                            break;
                        // On the current user's own post this opens the received-gifts page, with
                        // a mall shortcut on the right. On someone else's post it opens the mall
                        // with the post author as recipient and sets bUpdate, so the page
                        // refetches when the user returns.
                        if (growthData.uid_send == BaseData.getInstance(GrowthDetailActivity.this).uid) {//自己进入赠礼界面
                            ActivityWebIntentData aData = new ActivityWebIntentData();
                            aData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid
                                    + "&from_type=" + 1 + "&original_id=" + growthData.id + "&type=0";
                            aData.title = "我的礼物";
                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = "商城";
                            rightOper.nextTitle = "商城";
                            rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&defaultsel=0" + "&type=0";
                            rightOper.rightOperType = 1;
                            aData.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthDetailActivity.this, aData);
                        } else {//进入商城
                            bUpdate = true;
                            ActivityWebIntentData aData = new ActivityWebIntentData();
                            aData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid +
                                    "&from_type=" + 1 + "&original_id=" + growthData.id + "&receive_uids=" + growthData.uid_send + "&receive_names=" + Uri.encode(growthData.real_name) + "&type=0";
                            aData.title = "商城";
                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = "我的订单";
                            rightOper.nextTitle = "我的订单";
                            rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&type=0";
                            rightOper.rightOperType = 1;
                            aData.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthDetailActivity.this, aData);
                        }
                        break;
                    case R.id.growth_item_share_layout:
                        if (growthData != null) {
                            // Type 2 opens the shared web page through the host, and type 3 opens
                            // the article page. Type 4 shows the card too, but tapping it does
                            // nothing here.
                            switch (growthData.grow_up_type) {
                                case 2:
                                    mHostInterface.launchWebShare(GrowthDetailActivity.this, GrowthDetailActivity.this, growthData.web_share_id);
                                    break;
                                case 3:
                                    ActivityWebIntentData aData = new ActivityWebIntentData();
                                    aData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid
                                            + "&article_id=" + growthData.web_share_id + "&type=0";
                                    aData.title = "资讯详情";
                                    WebViewActivity.webActivity(GrowthDetailActivity.this, aData);
                                    break;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Clears the highlight by moving selectCommentId back to 0. updateSelected then removes
     * whichever background was set.
     */
    private void resetSelected() {
        updateSelected(0);
    }

    /**
     * Moves the highlight and repaints only what changed. For example, going from comment 12 to
     * the post text sets the text background and refreshes the rows to clear comment 12. Going
     * from the post text to 0 only resets the text background, because no row was highlighted.
     */
    private void updateSelected(int id) {
        if (growthData != null) {
            if (selectCommentId != id) {
                int oldId = selectCommentId;
                selectCommentId = id;
                if (oldId == 0) {//原来未选中
                    if (id == COMMENT_ID_FOR_CONTENT_ID) {//选中正文，更新正文背景色
                        contentText.setBackgroundColor(content_select_bg);
                    } else {//选中评论，更新所有评论背景
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if (oldId == COMMENT_ID_FOR_CONTENT_ID) {//原来选中正文
                    contentText.setBackgroundColor(Color.TRANSPARENT);
                    if (id > 0)
                        commentAdapter.notifyDataSetChanged();
                } else {//原来正文未被选中，原来已经选中的一个评论
                    if (id == COMMENT_ID_FOR_CONTENT_ID) {//选中正文，更新正文背景色
                        contentText.setBackgroundColor(content_select_bg);
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receives the result of every request started with this activity as listener. It always hides
     * the loading indicator and shows the message only on failure.
     */
    @Override
    public void onResult(boolean b, String message) {
        dismissLoad();
        if (!b) {
            showMessage(message);
        }
    }

    /**
     * Supplies one row per comment in growthData.commentDatas. It reports 0 rows when no post or
     * no comment list exists.
     */
    private class CommentAdapter extends BaseAdapter {

        Drawable avatardrawable = ResourcesUtil.getInstance(GrowthDetailActivity.this).getDefaultHeadDrawable();

        @Override
        public int getCount() {
            if(growthData==null) {
                return 0;
            }
            if (growthData.commentDatas == null) {
                return 0;
            }
            return growthData.commentDatas.size();
        }

        @Override
        public CommentData getItem(int position) {
            return growthData.commentDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View rootView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                rootView = LayoutInflater.from(GrowthDetailActivity.this).inflate(R.layout.view_growth_detail_comment_item, parent, false);
                viewHolder.mainlayout = (LinearLayout) rootView.findViewById(R.id.item_comment_layout);
                viewHolder.avatar = (ImageView) rootView.findViewById(R.id.item_avatar);
                // Comment avatars reuse the like-avatar size so both columns line up.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(amazeAvaSize, amazeAvaSize);
                viewHolder.avatar.setLayoutParams(layoutParams);
                viewHolder.name = (TextView) rootView.findViewById(R.id.item_name);
                // The poster's uid is stored in the name view's tag on each bind, so the listener
                // created once per recycled row still opens the right user.
                viewHolder.name.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Long tag = (Long) v.getTag();
                        if (tag != null) {
                            HostImpl.getHostInterface(GrowthDetailActivity.this).goUserCenterActivity(GrowthDetailActivity.this, tag);
                        }
                    }
                });
                viewHolder.name.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.time = (TextView) rootView.findViewById(R.id.item_time);
                viewHolder.content = (TextView) rootView.findViewById(R.id.item_content);
                viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.content.setTag(rootView);
                viewHolder.icon = (ImageView) rootView.findViewById(R.id.item_comment_iamge);
                viewHolder.icon.getLayoutParams().height = amazeAvaSize;
                viewHolder.divider = rootView.findViewById(R.id.item_divider);
                rootView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rootView = convertView;
            }
            // Only the first comment row shows the comment icon, so the icon marks the start of
            // the comment block.
            if (position == 0) {//第一条评论显示点评按钮
                if (viewHolder.icon.getVisibility() != View.VISIBLE)
                    viewHolder.icon.setVisibility(View.VISIBLE);
            } else {//其他的不显示
                if (viewHolder.icon.getVisibility() != View.GONE)
                    viewHolder.icon.setVisibility(View.GONE);
            }

            //最后一条不显示分隔线
            if (position == getCount() - 1) {
                if (viewHolder.divider.getVisibility() != View.GONE)
                    viewHolder.divider.setVisibility(View.GONE);
            } else {
                if (viewHolder.divider.getVisibility() != View.VISIBLE)
                    viewHolder.divider.setVisibility(View.VISIBLE);
            }
            final CommentData commentData = getItem(position);
            // The row whose comment id equals selectCommentId gets the highlight colour. Every
            // other row is reset, because recycled rows may still carry an old highlight.
            if (commentData.id == selectCommentId) {
                viewHolder.mainlayout.setBackgroundColor(comment_select_bg);
            } else {
                viewHolder.mainlayout.setBackgroundColor(comment_normal_bg);
            }
            // 评论头像
            if (TextUtils.isEmpty(commentData.img_thumbnail)) {
                viewHolder.avatar.setTag(null);
                viewHolder.avatar.setImageDrawable(avatardrawable);
            } else {
                // The tag skips a new download when a recycled row already shows the same avatar
                // URL.
                String tag = (String) viewHolder.avatar.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(commentData.img_thumbnail)) {
                    viewHolder.avatar.setTag(commentData.img_thumbnail);
                    FileCacheForImage.DownloadImage(commentData.img_thumbnail, viewHolder.avatar,
                            new FileCacheForImage.SimpleDownCaCheListener(avatardrawable));
                }
            }
            // A new listener is made on each bind because it captures this row's commentData.
            viewHolder.avatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, commentData.comment_uid);
                }
            });
            if (TextUtils.isEmpty(commentData.nick_name)) {
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setTag(commentData.comment_uid);
                viewHolder.name.setText(commentData.nick_name);
            }
            viewHolder.time.setText(DateUtil.getCommentDate(commentData.comment_time));
            SpannableStringBuilder sppText = new SpannableStringBuilder();
            // A reply starts with "回复", which is two characters, so the name span covers indices 2
            // to 2 + name length. For example, the name "Li" is spanned over [2, 4).
            if (commentData.uid2 != 0) {
                sppText.append("回复");
                if (!TextUtils.isEmpty(commentData.nick_name2)) {
                    sppText.append(commentData.nick_name2);
                    GrowthNameClickableSpan replyspan = new GrowthNameClickableSpan(GrowthDetailActivity.this, commentData.uid2);
                    sppText.setSpan(replyspan, 2, 2 + commentData.nick_name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sppText.append('：');
            }
            CharSequence spp = CommonUtilsManager.getExpressionString(getApplicationContext(),
                    commentData.comment, viewHolder.content);
            if (!TextUtils.isEmpty(spp))
                sppText.append(spp);
            // ContentSpan covers the whole text, so with LinkMovementMethod a tap anywhere on the
            // text goes to click. The reply-name span sits on top of it.
            sppText.setSpan(new ContentSpan(commentData), 0, sppText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.content.setText(sppText);

            // A tap on the row opens the same reply or delete popup as a tap on the text.
            viewHolder.mainlayout.setOnClickListener(new CClick(commentData));
            // One long-click handler serves both the text and the row, so a long press anywhere
            // selects the comment and anchors the menu on the row.
            Clong clong = new Clong(viewHolder.mainlayout, position);
            viewHolder.content.setOnLongClickListener(clong);
            viewHolder.mainlayout.setOnLongClickListener(clong);
            return rootView;
        }

        final class ViewHolder {
            LinearLayout mainlayout;
            ImageView avatar;
            TextView name;
            TextView time;
            TextView content;
            ImageView icon;
            View divider;
        }
    }

    /**
     * Forwards a debounced tap on a comment row to click with the comment bound at creation time.
     */
    private class CClick extends UnDoubleClickListener {
        CommentData commentData;

        CClick(CommentData commentData) {
            this.commentData = commentData;
        }

        @Override
        public void onUnDoubleClick(View v) {
            click(commentData);
        }
    }

    /**
     * Handles a long press on a comment. It keeps the row layout as the popup anchor and the
     * adapter position to look up the comment again.
     */
    private class Clong implements View.OnLongClickListener {

        View parent;
        int position;

        Clong(View parent, int position) {
            this.parent = parent;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            CommentData commentData = commentAdapter.getItem(position);
            updateSelected(commentData.id);
            // If checkPosForMenu scrolled the list, the popup is posted so it anchors after the
            // row has moved. Otherwise it shows immediately.
            if (checkPosForMenu(parent, position)) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        showpop();
                    }
                });
            } else {
                showpop();
            }
            return true;
        }

        void showpop() {
            CommentData data = commentAdapter.getItem(position);
            long uid = BaseData.getInstance(GrowthDetailActivity.this).uid;
            // The two-item menu with delete is offered to the post's author and to the comment's
            // author. Everyone else gets copy only.
            if (growthData.uid_send == uid || data.comment_uid == uid) {
                showTextPopTwo(parent, data);
            } else {
                showTextPopOne(parent, data);
            }
        }
    }

    /**
     * Fills the like grid with at most MAX_SHOW_NUM square avatar cells of the given size.
     */
    private class AmazeAdapter extends BaseAdapter {
        final static int MAX_SHOW_NUM = 35;
        private int size;
        private Drawable defaulthead;

        AmazeAdapter(int size) {
            this.size = size;
            defaulthead = ResourcesUtil.getInstance(GrowthDetailActivity.this).getDefaultHeadDrawable();
        }

        @Override
        public int getCount() {
            if (growthData == null) {
                return 0;
            }
            if (growthData.amazingDatas == null) {
                return 0;
            }
            return Math.min(growthData.amazingDatas.size(), MAX_SHOW_NUM);
        }

        /**
         * True when every like fits. That means fewer than 35 likes, or exactly 35. With 40 likes,
         * getCount returns 35 and this is false, so cells 0 to 33 show avatars and cell 34 becomes
         * the "more" link.
         */
        boolean showAll() {
            return getCount() < MAX_SHOW_NUM || growthData.amazingDatas.size() == MAX_SHOW_NUM;
        }


        @Override
        public AmazingData getItem(int position) {
            return growthData.amazingDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(GrowthDetailActivity.this).inflate(R.layout.view_growth_detail_amaze_avatar, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.item_image);
                holder.more = (TextView) view.findViewById(R.id.item_more);
                holder.more.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Opens the full like list, not the capped one, under the "amaze" extra.
                        Intent intent = new Intent(GrowthDetailActivity.this, GrowthLikeListActivity.class);
                        ArrayList<AmazingData> arrayList = (ArrayList<AmazingData>) growthData.amazingDatas;
                        intent.putParcelableArrayListExtra("amaze", arrayList);
                        startActivity(intent);

                    }
                });
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Only the last cell of an overflowing grid becomes the "more" link. Every other cell
            // shows the liker's avatar.
            if (!showAll() && getCount() - 1 == position) {//是否显示全部
                holder.more.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.more.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                final AmazingData amazingData = getItem(position);

                if (TextUtils.isEmpty(amazingData.img_thumbnail)) {
                    holder.image.setTag(null);
                    holder.image.setImageDrawable(defaulthead);
                } else {
                    String tag = (String) holder.image.getTag();
                    if (TextUtils.isEmpty(tag) || !tag.equals(amazingData.img_thumbnail)) {
                        holder.image.setTag(amazingData.img_thumbnail);
                        FileCacheForImage.DownloadImage(amazingData.img_thumbnail, holder.image,
                                new FileCacheForImage.SimpleDownCaCheListener(defaulthead));
                    }
                }

                // Tapping an avatar opens that liker's user centre. The listener is rebound on
                // each bind because it captures this cell's data.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, amazingData.uid);
                    }
                });
            }
            return view;
        }

        final class ViewHolder {
            ImageView image;
            TextView more;
        }
    }

    /**
     * Makes the whole comment text tappable. updateDrawState is left empty so the text keeps its
     * normal colour, with no underline.
     */
    private class ContentSpan extends ClickableSpan {

        CommentData commentData;

        ContentSpan(CommentData commentData) {
            this.commentData = commentData;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {

        }

        @Override
        public void onClick(@NonNull View widget) {
            // Taps on the text take the same route as taps on the row, opening the reply or delete
            // popup for this comment.
            click(commentData);
        }
    }
}
