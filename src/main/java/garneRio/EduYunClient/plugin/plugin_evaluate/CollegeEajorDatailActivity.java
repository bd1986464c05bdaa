/*
 * Shows one major's detail page for the MajorRequest passed in the "REQUEST_DATA" intent extra.
 * onCreate reads the extra before setContentView, sets the title from major_name, then initData
 * requests a MajorDetailResult. The callback renders the result's h5 HTML in the WebView when it
 * has content, and otherwise hides the WebView and shows the no-data text.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CollegeEajorDatailActivity extends BaseTitleActivity {
    private MajorRequest majorRequest;
    private WebView webView;
    private TextView nodata;
    @Override
    public void initTitle() {
        setDefaultBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_collegelist_major_datail);
        // With no extra, webView and nodata are never looked up and initData is never called.
        if (majorRequest==null){
            showMessage("intent is null");
            return;
        }
        setTitleMiddle(majorRequest.major_name);
        webView = (WebView) findViewById(R.id.web_eajor_datail);
        nodata = (TextView) findViewById(R.id.web_eajor_nodata);
        initData();
    }

    private void initData(){
        // Offline returns without touching either view, so both stay as the layout defines them.
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        MajorDetailResult.getMajorDetailResult(this, majorRequest, new OnResultListener<MajorDetailResult>() {
            @Override
            public void onResult(MajorDetailResult majorDetailResult, String info) {
                if (majorDetailResult!=null){
                    // TextUtils.isEmpty is true for null and for "", so both cases show the
                    // no-data text.
                    if (TextUtils.isEmpty(majorDetailResult.h5)){
                        nodata.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }else {
                        nodata.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        // The h5 string is rendered as an HTML document with utf-8 encoding and no
                        // base URL.
                        webView.loadDataWithBaseURL(null,majorDetailResult.h5, "text/html", "utf-8",null);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setBuiltInZoomControls(false);
                        // A default WebChromeClient gives the WebView a chrome client for the
                        // page's script-driven events.
                        webView.setWebChromeClient(new WebChromeClient());
                    }
                }else {
                    // A null result shows info and leaves both views as laid out.
                    showMessage(info);
                }
            }
        });
    }

    private void initIntent(){
        majorRequest = (MajorRequest) getIntent().getSerializableExtra("REQUEST_DATA");
    }
}
