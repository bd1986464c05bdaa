/*
 * A horizontal banner built in code: the identity name on the left, then the unread count, the
 * read-all button, search and publish. setParam must come first, because updateMsg and readAll do
 * nothing while no activity is set. Both server requests go through send, which builds the same
 * JSON body from the logged-in uid and the identity in use at that moment. Each count or clear
 * result passes through showUnread, which shows or hides the count and the read-all button
 * together. Search and publish appear only for a listener of the Ex type.
 */
package garneRio.EduYunClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The banner at the top of a module's screen: the identity in use (school, child, class), the
 * module's unread messages for it with "全部已读", and with the Ex listener a search button and a
 * publish button (shown once setPublishOpen(true)). The counts come from the server (21,80: module
 * unread counts; 21,81: mark the module's messages read).
 */
public class IdentityMsgBannerView extends LinearLayout {
    public static final int MODULE_ATTENDANCE = 2;
    public static final int MODULE_NOTICE = 3;
    /**
     * CMD is shared by both requests; the sub value picks between fetching the count and marking
     * everything read.
     */
    static final int CMD = 21, SUB_COUNT = 80, SUB_READ_ALL = 81;

    public interface onIdentityMsgBannerViewListener {
        void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult countResult);

        /** The module's messages are now all read. */
        void onIdentityMsgBannerViewUnreadClear();
    }

    public interface onIdentityMsgBannerViewListenerEx extends onIdentityMsgBannerViewListener {
        void onIdentityMsgBannerViewSearch();

        /** "全部已读" was pressed. */
        void onIdentityMsgBannerViewReadAll();

        void onIdentityMsgBannerViewPublish();
    }

    /**
     * Sent as "module" in every request; it stays 0 until setParam.
     */
    private int mModule;
    /**
     * Stays null until setParam; updateMsg and readAll return early while it is null.
     */
    private Activity mActivity;
    private onIdentityMsgBannerViewListener mListener;
    private TextView mName, mUnread, mReadAll, mPublish;
    private ImageView mSearch;

    public IdentityMsgBannerView(Context context) {
        super(context);
        init();
    }

    public IdentityMsgBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdentityMsgBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);
        mName = text(Color.DKGRAY);
        // Width 0 with weight 1 gives the name all spare width, which pushes the other views to
        // the right end.
        addView(mName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mUnread = text(0xFFFF5A5A);
        mReadAll = text(0xFF3DA8F5);
        mReadAll.setText("全部已读");
        mReadAll.setPadding(dp(10), 0, 0, 0);
        mReadAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readAll();
            }
        });
        mSearch = new ImageView(getContext());
        mSearch.setImageResource(android.R.drawable.ic_menu_search);
        mSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener instanceof onIdentityMsgBannerViewListenerEx)
                    ((onIdentityMsgBannerViewListenerEx) mListener).onIdentityMsgBannerViewSearch();
            }
        });
        mPublish = text(0xFF3DA8F5);
        mPublish.setText("发布");
        mPublish.setPadding(dp(10), 0, 0, 0);
        mPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener instanceof onIdentityMsgBannerViewListenerEx)
                    ((onIdentityMsgBannerViewListenerEx) mListener).onIdentityMsgBannerViewPublish();
            }
        });
        addView(mUnread);
        addView(mReadAll);
        addView(mSearch);
        addView(mPublish);
        // Keeps the count and read-all hidden until a count above zero arrives.
        showUnread(0);
        mSearch.setVisibility(GONE);
        mPublish.setVisibility(GONE);
    }

    /**
     * The module the banner counts for (MODULE_ATTENDANCE, MODULE_NOTICE), the screen, and who
     * hears of the counts (and of search and publish, with the Ex listener).
     */
    public void setParam(int module, Activity activity, onIdentityMsgBannerViewListener listener) {
        mModule = module;
        mActivity = activity;
        mListener = listener;
        // The search button is re-evaluated on every call, so passing a plain listener hides it
        // again.
        mSearch.setVisibility(listener instanceof onIdentityMsgBannerViewListenerEx ? VISIBLE : GONE);
        updateClassName();
    }

    public void setPublishOpen(boolean open) {
        // This reads mListener, so it only has an effect after setParam has set an Ex listener.
        mPublish.setVisibility(open && mListener instanceof onIdentityMsgBannerViewListenerEx ? VISIBLE : GONE);
    }

    /** Shows the identity in use. */
    public void updateClassName() {
        IdentityBean identity = BaseData.getInstance(getContext()).getIdentity();
        String name = identity.getShowName();
        // Example: show name "A" and class "B" give "A B"; an empty show name gives "B"; an empty
        // class name leaves "A" alone.
        if (!TextUtils.isEmpty(identity.class_name))
            name = TextUtils.isEmpty(name) ? identity.class_name : name + " " + identity.class_name;
        mName.setText(name);
    }

    /** Asks the server for the module's unread messages of the identity in use. */
    public void updateMsg() {
        if (mActivity == null)
            return;
        send(SUB_COUNT, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A failed count request leaves the display as it is and shows no message, unlike
                // readAll.
                if (!result.isSuccessed())
                    return;
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // optInt gives 0 when "count" is missing, which hides the count; the listener
                    // receives the whole JSON through MsgCountResult.
                    showUnread(json.optInt("count"));
                    if (mListener != null)
                        mListener.onIdentityMsgBannerViewModuleUnreadCount(new IdentityMsgUtils.MsgCountResult(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void readAll() {
        if (mActivity == null)
            return;
        // The Ex listener hears about the press before the request is sent, so it is told even
        // when the request later fails.
        if (mListener instanceof onIdentityMsgBannerViewListenerEx)
            ((onIdentityMsgBannerViewListenerEx) mListener).onIdentityMsgBannerViewReadAll();
        send(SUB_READ_ALL, new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    // On failure the server's content is shown as the message, and the count stays
                    // visible.
                    HostImpl.getHostInterface(getContext()).showMessage(result.getContent());
                    return;
                }
                // On success the count is cleared locally without fetching it again.
                showUnread(0);
                if (mListener != null)
                    mListener.onIdentityMsgBannerViewUnreadClear();
            }
        });
    }

    /**
     * Identity fields are read at send time, so a switched identity affects the next request. Any
     * exception from building the JSON or from startTcp is only logged, and the listener is never
     * called.
     */
    private void send(int sub, onTcpListener listener) {
        try {
            BaseData baseData = BaseData.getInstance(getContext());
            IdentityBean identity = baseData.getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("module", mModule);
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("user_type", identity.user_type);
            json.put("uid_child", identity.uid_child);
            HostImpl.getHostInterface(getContext()).startTcp(mActivity, CMD, sub, json.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUnread(int count) {
        // Example: 5 shows "5条未读" with read-all visible; 0 or a negative count hides both.
        mUnread.setText(count > 0 ? count + "条未读" : "");
        mUnread.setVisibility(count > 0 ? VISIBLE : GONE);
        mReadAll.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private TextView text(int color) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine(true);
        return view;
    }

    private int dp(float dp) {
        // Converts dp to pixels for the display density and truncates the result; 10 dp at density
        // 2 gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
