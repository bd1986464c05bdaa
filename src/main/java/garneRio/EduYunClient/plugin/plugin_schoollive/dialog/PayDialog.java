/*
 * Hosts a recharge web page in a bottom sheet that takes up half the screen, with a JavaScript
 * bridge linking the page and native payment. The page calls registered handlers to start WeChat
 * or Alipay payment, report a purchase result, or ask to close. Results go back to the page by
 * calling its GetAliPayResult and GetWeiXinPayResult functions. Alipay runs on a worker thread and
 * returns through a Handler. The WeChat result arrives as a broadcast, whose receiver is
 * registered in show and unregistered in dismiss. onCreate reads mContext and mUrl, which only the
 * (Context, String) constructor sets.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.alipay.PayResult;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.DefaultHandler;

/**
 * 充值dialog
 */
public class PayDialog extends AlertDialog{
    /**
     * The Message.what value that marks an Alipay result posted to aliPayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝
    private BridgeWebView webView;
    private Context mContext;
    private String mUrl;
    /**
     * Set from out_trade_no when WeChat payment starts. It is sent back to the page when the
     * result broadcast arrives.
     */
    public String weixin_tran_no;//缓存的微信流水号
    /**
     * A broadcast is handled only if its broadcastTime is strictly greater than this value. For
     * example, with the last value 1000, a time of 1000 is dropped and 1001 is processed and
     * stored.
     */
    private long lastPayInfoTime=0;//上一次处理的微信支付广播时间

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        webView = (BridgeWebView) findViewById(R.id.base_webview);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The sheet is anchored to the bottom at full width and half the screen height, for
        // example 960 px on a 1920 px-tall screen.
        lp.height = ScreenlUtil.getScreenHeight(mContext)/2;
        lp.windowAnimations = R.style.anim_slide_begin_bottom;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The constructor registers every bridge handler on webView. The object is not kept
        // afterwards.
        new JsInterfaceObject(webView);
        webView.loadUrl(mUrl);
        // Passes the WebView's measured width and height to the page's setScreen function as
        // quoted strings.
        webView.loadUrl("javascript: setScreen('" + webView.getMeasuredWidth() + "','" + webView.getMeasuredHeight() + "')");
    }

    @Override
    public void show() {
        super.show();
        // dismiss nulls the receiver after unregistering it, so each show builds and registers a
        // new one.
        if(payReceiver==null)
            payReceiver = new PayReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("garneRio.EduYunClient.WXPay");
        getContext().registerReceiver(payReceiver, filter);
    }

    @Override
    public void dismiss() {
        // Unregisters only when a receiver exists, which keeps a second dismiss from unregistering
        // twice.
        super.dismiss();
        if(payReceiver!=null) {
            getContext().unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    public PayDialog(Context mContext, String url) {
        super(mContext);
        mUrl = url;
        this.mContext = mContext;
    }

    public PayDialog(Context context,int theme){
        super( context,theme);
    }

    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Copies memo, result and resultStatus into a JSON object and passes it to
                    // GetAliPayResult as an object literal. An error is only printed.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("memo",payResult.getMemo());
                        jsonObject.put("result",payResult.getResult());
                        jsonObject.put("resultStatus",payResult.getResultStatus());
                        webView.loadUrl("javascript: GetAliPayResult(" + jsonObject.toString() + ")");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 调起支付宝
     */
    public void payV2(final String data) {
        // PayTask.payV2 blocks until payment finishes, so it runs on a new thread. The cast
        // requires mContext to be an Activity.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(data, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     js 接口类
    */
    class JsInterfaceObject {

        public JsInterfaceObject(WebView webView) {
            // A plain WebView gets no handlers at all.
            if(!(webView instanceof BridgeWebView))
                return;

            BridgeWebView webview=(BridgeWebView)webView;

            webview.setDefaultHandler(new DefaultHandler());
            webview.registerHandler("payResult", new BridgeHandler() {//支付结果
                @Override
                public void handler(String data, CallBackFunction function) {
                    Log.v("edu_yun", "jsredirect: "+data);
                    try{
                        JSONObject jsonObject=new JSONObject(data);
                        // optInt yields 0 for missing keys. Module 1 with status 1 notifies the
                        // listener and closes the dialog. Module 1 with any other status shows a
                        // failure message. Other modules are ignored.
                        int status=jsonObject.optInt("status");
                        int module=jsonObject.optInt("module");
                        if(module==1){
                            if(status==1){
                                listener.onDismiss();
                                PayDialog.this.dismiss();
                            }else{
                                HostImpl.getHostInterface(mContext).showMessage("积分购买失败");
                            }
                        }
                    }catch (JSONException l){
                        l.printStackTrace();
                    }
                }
            });

            webview.registerHandler("startWeiXinPay", new BridgeHandler() {//调起微信支付

                @Override
                public void handler(String data, CallBackFunction function) {
                    try{
                        JSONObject jsonObject=new JSONObject(data);
                        // getString throws when any field is missing. In that case payment does
                        // not start and weixin_tran_no keeps its old value.
                        String sign = jsonObject.getString("sign");
                        String body = jsonObject.getString("body");
                        String total_fee = jsonObject.getString("total_fee");
                        String notify_url = jsonObject.getString("notify_url");
                        String out_trade_no = jsonObject.getString("out_trade_no");
                        String nonce_str = jsonObject.getString("nonce_str");
                        String prepay_id = jsonObject.getString("prepay_id");
                        weixin_tran_no=out_trade_no;
                        CommonUtilsManager.doPay(mContext,total_fee,notify_url,body,out_trade_no,nonce_str,prepay_id,sign);//微信支付
                    }catch (JSONException l){
                        l.printStackTrace();
                    }
                }
            });

//调用支付宝接口
            webview.registerHandler("startAlipay", new BridgeHandler() {

                @Override
                public void handler(String data, CallBackFunction function) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The payParameter string is handed unchanged to payV2 as the Alipay order
                        // info.
                        String orderInfo = jsonObject.getString("payParameter");
                        payV2(orderInfo);
                    } catch (JSONException l) {
                        l.printStackTrace();
                    }
                }
            });

            webview.registerHandler("jsredirect", new BridgeHandler() {//网页请求关闭弹窗
                @Override
                public void handler(String data, CallBackFunction function) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing close flag counts as false, so the dialog stays open.
                        boolean close=jsonObject.optBoolean("close",false);
                        if(close)
                            PayDialog.this.dismiss();
                    } catch (JSONException l) {
                        l.printStackTrace();
                    }
                }
            });
        }
    }

    private PayReceiver payReceiver;
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when this dialog's context is the top activity. A null or empty activity
            // list lets the broadcast through.
            List<Activity> activities = HostImpl.getHostInterface(mContext).getActivities();
            if(activities!=null&&activities.size()>0&&activities.get(activities.size()-1)!=mContext)
                return;
            if(intent.getAction().equals("garneRio.EduYunClient.WXPay")) {//微信支付
                long time=intent.getLongExtra("broadcastTime",0);
                if(time<=lastPayInfoTime){
                    return;
                }
                // Records the time before notifying the page, so a repeated broadcast with the
                // same time is dropped.
                lastPayInfoTime=time;
                //通知网页获取微信支付结果
                webView.loadUrl("javascript: GetWeiXinPayResult(" + "'" + weixin_tran_no + "'" + ")");
            }
        }
    }

    /**
     * Called after the page reports a successful module-1 purchase, just before the dialog closes.
     */
    public interface OnDismissListener{
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener){
        this.listener=listener;
    }
    private OnDismissListener listener;
}
