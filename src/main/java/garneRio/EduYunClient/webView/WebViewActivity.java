package garneRio.EduYunClient.webView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebViewClient;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

/**
 * Shows one page of the web part or of the server, as the ActivityWebIntentData says.
 */
public class WebViewActivity extends BaseActivity {
    protected ActivityWebIntentData intentData;
    protected BridgeWebView webView;

    public static void webActivity(Activity activity, ActivityWebIntentData data) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(INTENT_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (ActivityWebIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        if (intentData == null) {
            finish();
            return;
        }
        if (intentData.isHorizontal)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_webview);
        if (intentData.title != null)
            setTitle(intentData.title);
        webView = (BridgeWebView) findViewById(R.id.base_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intentData.url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
