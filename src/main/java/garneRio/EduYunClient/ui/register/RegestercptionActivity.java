/*
 * Shows the bundled cooperation.html page from the app assets in the shared web-view layout, under
 * a titled bar with a back button.
 */
package garneRio.EduYunClient.ui.register;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

/**
 * The unit-cooperation page that the register screen links to.
 */
public class RegestercptionActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((BridgeWebView) findViewById(R.id.base_webview)).loadUrl("file:///android_asset/cooperation.html");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("单位合作");
        setDefaultBack();
    }
}
