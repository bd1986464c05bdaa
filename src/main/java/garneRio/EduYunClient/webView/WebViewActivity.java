/*
 * Opens the page an ActivityWebIntentData describes in a BridgeWebView and builds the title bar
 * from the same data. Right-hand actions either open another WebViewActivity, for an asset page or
 * a full address, or run a script in this page. Links with other schemes go to outside apps. A
 * payment result can load a new address into this same page.
 */
package garneRio.EduYunClient.webView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

/**
 * Shows one page of the web part or of the server, as the ActivityWebIntentData says: its title
 * in the title bar (or the page's own title when none is given), and its right-hand actions, one
 * as a button, several in a menu.
 */
public class WebViewActivity extends BaseTitleActivity {
    public static final String ASSET_ROOT = "file:///android_asset";
    /**
     * AliPayActivity answers this request with the order page to show next ("new_url").
     */
    public static final int REQUEST_ALIPAY = 65286;

    protected ActivityWebIntentData intentData;
    protected BridgeWebView webView;
    private TitleRightMenu mRightMenu;

    /**
     * The data travels as a serializable extra under INTENT_DATA, which onCreate reads back.
     */
    public static void webActivity(Activity activity, ActivityWebIntentData data) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(INTENT_DATA, data);
        activity.startActivity(intent);
    }

    /**
     * For callers outside a screen's flow (notices, receivers): from a non-activity context the
     * page opens in a new task.
     */
    public static void webActivityTask(Context context, ActivityWebIntentData data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_DATA, data);
        // Only a non-activity context needs the new-task flag to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (ActivityWebIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        // With no data there is nothing to show, so the screen closes before any layout is set.
        if (intentData == null) {
            finish();
            return;
        }
        // The orientation is requested before the content view is set.
        if (intentData.isHorizontal)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_webview);
        webView = (BridgeWebView) findViewById(R.id.base_webview);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title is used only when the data gives none.
                if (TextUtils.isEmpty(intentData.title) && !TextUtils.isEmpty(title))
                    setTitleMiddle(title);
            }
        });
        loadingMyWebView(intentData.url);
    }

    /**
     * Shows another address in this screen (e.g. a task page pushed while it is open).
     */
    public void loadingMyWebView(String url) {
        if (webView != null && !TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void initTitle() {
        // A hidden title bar skips the back button, the title and the actions altogether.
        if (intentData.hide_title) {
            setTitleVisibility(View.GONE);
            return;
        }
        if (!intentData.hide_left)
            setDefaultBack();
        setTitleMiddle(intentData.title);
        List<RightOper> rights = intentData.rights;
        if (rights == null || rights.isEmpty())
            return;
        // A single action becomes a text button, greyed when disabled; several share one image
        // button that opens a menu.
        if (rights.size() == 1) {
            setTitleRight(rights.get(0).rightTitle);
            setRightEnabled(!rights.get(0).disable);
        } else {
            setTitleRightImage(R.drawable.title_more);
        }
    }

    @Override
    public void onClickLeft() {
        // A leleketang site is browsed like a web site: back goes through its pages first.
        if (intentData.isLele && webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public void onClickRight() {
        List<RightOper> rights = intentData.rights;
        if (rights == null || rights.isEmpty())
            return;
        if (rights.size() == 1) {
            doRightOper(rights.get(0));
            return;
        }
        // The menu is built on the first tap and then reused, so it lists the actions as they were
        // at that moment. Disabled ones are left out.
        if (mRightMenu == null) {
            List<TitleRightMenu.MenuItem> items = new ArrayList<>();
            for (final RightOper oper : rights) {
                if (oper.disable)
                    continue;
                TitleRightMenu.MenuItem item = new TitleRightMenu.MenuItem();
                item.mItemStr = oper.rightTitle;
                item.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doRightOper(oper);
                    }
                };
                items.add(item);
            }
            mRightMenu = new TitleRightMenu(this, items);
        }
        mRightMenu.show();
    }

    protected void doRightOper(RightOper oper) {
        // A disabled action, or one with no target, does nothing, whether tapped directly or from
        // the menu.
        if (oper.disable || TextUtils.isEmpty(oper.rightUrl))
            return;
        switch (oper.rightOperType) {
            case RightOper.TYPE_ASSET_PAGE:
            case RightOper.TYPE_URL: {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Type 1 prefixes the asset root, type 3 uses the address as it is, and the new
                // page's title falls back to the action's own label. Other types do nothing.
                data.url = oper.rightOperType == RightOper.TYPE_ASSET_PAGE ? ASSET_ROOT + oper.rightUrl : oper.rightUrl;
                data.title = TextUtils.isEmpty(oper.nextTitle) ? oper.rightTitle : oper.nextTitle;
                webActivity(this, data);
                break;
            }
            case RightOper.TYPE_SCRIPT:
                // Runs the script inside the page now shown, instead of opening a new screen.
                if (webView != null)
                    webView.loadUrl("javascript:" + oper.rightUrl);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data changes what this page shows.
        if (requestCode == REQUEST_ALIPAY && resultCode == RESULT_OK && data != null)
            loadingMyWebView(data.getStringExtra("new_url"));
    }

    @Override
    public void onBackPressed() {
        // The hardware back key always walks the page history first, unlike the title's back
        // button, which does so only for leleketang pages.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The menu is closed and the WebView destroyed before the activity itself goes.
        if (mRightMenu != null)
            mRightMenu.dismiss();
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    /**
     * Web and asset addresses stay in the page; other schemes (tel:, mailto:, app links) go to the
     * app that handles them.
     */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Addresses starting with http (which includes https), file or javascript stay in the
            // WebView; returning false lets it load them.
            if (url == null || url.startsWith("http") || url.startsWith("file") || url.startsWith("javascript"))
                return false;
            try {
                // Hands any other scheme to the app that handles it and shows a message when no
                // app does; true stops the WebView from loading it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                showMessage("无法打开该链接");
            }
            return true;
        }
    }
}
