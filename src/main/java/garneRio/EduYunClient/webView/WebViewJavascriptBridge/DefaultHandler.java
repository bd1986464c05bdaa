package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

/** Answers a call to a handler that nobody registered. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null)
            function.onCallBack("DefaultHandler response data");
    }
}
