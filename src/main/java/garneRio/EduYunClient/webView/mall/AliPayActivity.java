/*
 * Shows a payment page in a web view and, on back, returns an order-detail page URL to the caller.
 * go starts the screen for a result with request code 65286 and passes the payload. onCreate reads
 * that payload before loading its url. onBackPressed takes the order reference either from
 * nextTitle or by cutting the orderno parameter out of rightUrl, then builds the result URL.
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityAliPayIntentData;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

public class AliPayActivity extends BaseActivity {
    public ActivityAliPayIntentData intentData;

    private WebView webView;

    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, AliPayActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivityForResult(intent, 65286);
    }

    /**
     * Passes straight through to setResult with the given code and data.
     */
    public void setResultEx(int resultCode, Intent data)
    {
        setResult(resultCode,  data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadUrl, because the URL comes from the payload.
        getIntentData();
        setContentView(R.layout.activity_webview);
        webView = (BridgeWebView) findViewById(R.id.base_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(intentData.url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void getIntentData()
    {
        Intent intent = getIntent();
        intentData = (ActivityAliPayIntentData) intent.getSerializableExtra("IntentData");
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // When nextTitle is empty, the order number is parsed from rightUrl. For example,
        // "pay?orderno=123&x=1" gives index 4, then "123&x=1", which is cut at "&" to "123". If
        // "orderno=" is missing or at index 0, or no "&" follows it, the screen closes without
        // setting a result.
        if(StringFormatUtil.isStringEmpty(intentData.nextTitle))
        {
            String tempString="orderno=";
            String orderno=intentData.rightUrl;
            int f1;
            if((f1=orderno.indexOf(tempString))>0)
            {
                orderno=orderno.substring(f1+new String("orderno=").length());
                f1=orderno.indexOf("&");
                if(f1>0)
                    orderno=orderno.substring(0,f1);
                else
                {
                    super.onBackPressed();
                    return;
                }
            }
            else
            {
                super.onBackPressed();
                return;
            }
            intentData.rightUrl=orderno;
        }
        else
        {
            intentData.rightUrl=intentData.nextTitle;
        }

        // Example: uid 7 and order "123" give "...orderdetail.html?uid=7^123&type=0", returned as
        // "new_url" with RESULT_OK.
        intent.putExtra("new_url","file:///android_asset/mall/orderdetail.html?uid="+ BaseData.getInstance(this).uid+ "^"+intentData.rightUrl+"&type=0");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
