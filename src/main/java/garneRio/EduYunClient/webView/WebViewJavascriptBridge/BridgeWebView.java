/*
 * Runs app pages with JavaScript and DOM storage on, and lets them call native BridgeHandlers by
 * name. The first registerHandler exposes this view to scripts as WebViewJavascriptBridge. Each
 * callHandler is dispatched on the main thread, and the handler's answer is sent back by running
 * the page's responseCallback.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The WebView that the app's pages run in, with JavaScript on.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * Handlers by name; a second registration under the same name replaces the first.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    /** Pages call a native handler with window.WebViewJavascriptBridge.callHandler(name, data, callbackId). */
    public void registerHandler(String name, BridgeHandler handler) {
        // Exposes the object only once, on the first registration. Pages see it only after they
        // load.
        if (handlers.isEmpty())
            addJavascriptInterface(this, "WebViewJavascriptBridge");
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Runs the named handler on the main thread; its answer goes to the page's responseCallback(callbackId, data). */
    @JavascriptInterface
    public void callHandler(final String name, final String data, final String callbackId) {
        // Script calls arrive on a non-main thread, so the handler and loadUrl are posted to the
        // view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Unknown names go to the default handler.
                BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        // Without a callback id the answer is dropped. JSONObject.quote escapes
                        // the id and the answer, so quotes or line breaks in them cannot break the
                        // script.
                        if (callbackId != null)
                            loadUrl("javascript:WebViewJavascriptBridge.responseCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")");
                    }
                });
            }
        });
    }
}
