package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

/** Answers the page's call. */
public interface CallBackFunction {
    void onCallBack(String data);
}
