/*
 * Sends one command to the backend over HTTP on its own thread and reports the outcome to an
 * onTcpListener as a TcpResult. run() first needs a server address: if none is cached in IPUtil,
 * it asks IPUtil for one and result() later starts a copy of itself bound to that address. With an
 * address, it picks the aspx page for the main command, or the given url when the main command is
 * 0. It then builds a JSON packet with the command, the stored token and the identity, posts it
 * gzip-compressed and AES-encrypted, and decodes the reply. Reply error codes can clear the token
 * or the cached address, or park the request for the verification-code screen.
 */
package garneRio.EduYunClient.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.helper.AESHelper;
import garneRio.EduYunClient.net.helper.ZipHelper;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Each instance carries one request. It is a Thread, so callers start() it, and it implements
 * onGetIPListener so IPUtil can hand back a resolved address.
 */
public class TcpClient extends Thread implements IPUtil.onGetIPListener {

    /**
     * Used in place of detailed failure text in most failure paths when isDebug is false.
     */
    public static final String MESSAGE_PROMPT = "您当前的网络不稳定，请检查网络或稍候再试!";
    private boolean isDebug = false;
    /**
     * Maps a main command to the server page that handles it. run() fails for main commands absent
     * here, such as 1, 13 or 14, while main command 0 uses mUrl instead.
     */
    private static final SparseArray<String> ASPXs = new SparseArray<>();// 主命令对应的aspx

    static {
        ASPXs.put(3, "FunctionLogin.aspx"); //登录
        ASPXs.put(4, "FunctionAttendance.aspx"); //签到
        ASPXs.put(5, "FunctionHomework.aspx"); //作业
        ASPXs.put(6, "FunctionExam.aspx"); //考试
        ASPXs.put(7, "FunctionConfig.aspx"); //设置
        ASPXs.put(8, "FunctionSyllabus.aspx"); //课程表
        ASPXs.put(9, "FunctionActivity.aspx"); //活动
        ASPXs.put(10, "FunctionNotice.aspx"); //通知
        ASPXs.put(11, "FunctionPhone.aspx"); //电话本
        ASPXs.put(12, "FunctionMessage.aspx"); //消息
        ASPXs.put(15, "FunctionMap.aspx"); //地理
        ASPXs.put(16, "FunctionAskLeave.aspx"); //请假
        ASPXs.put(17, "FunctionAppAbout.aspx"); //关于
        ASPXs.put(18, "FunctionGrowUp.aspx"); //成长
        ASPXs.put(19, "FunctionVoice.aspx"); //点播
        ASPXs.put(20, "FunctionClassChat.aspx"); //班级聊天室
        ASPXs.put(21, "FunctionHomeSchool.aspx"); //家校流水记录
        ASPXs.put(22, "FunctionContacts.aspx"); //通讯录
        ASPXs.put(23, "FunctionAlbum.aspx"); //相册
        ASPXs.put(24, "FunctionShow.aspx"); //趣味
        ASPXs.put(25, "FunctionNetEase.aspx"); //网易点播
        ASPXs.put(26, "FunctionPayAbout.aspx"); //缴费
        ASPXs.put(27,"FunctionSchoolLive.aspx");//直播
        ASPXs.put(28,"FunctionTerminal.aspx");//互动
        ASPXs.put(29,"FunctionAppraise.aspx");//App评价
        ASPXs.put(30, "FunctionMovies.aspx");//视频
    }

    protected String content;
    private int mainCommond;// 主命令
    private int subCommond;// 子命令
    /**
     * Held weakly so a pending request does not keep a destroyed Activity alive. It is null when
     * the caller's context was not an Activity, and then callbacks run directly on this worker
     * thread.
     */
    private WeakReference<Activity> mActivity;// 监听器所在的activity，防止内存泄露
    private Context mContext;
    private onTcpListener listener;//监听 请求结果回调
    private String mUrl;
    private IdentityBean mIdentity;
    /**
     * Opaque value passed back untouched in each TcpResult, so callers can match a result to its
     * request.
     */
    private Object extend;

    /**
     * Builds a request with no listener, so its result and failures are dropped. The server
     * address is copied from IPUtil now, not when the thread runs.
     */
    public TcpClient(Context context, int mainCommond, int subCommond, String content) {
        this.mContext = context.getApplicationContext();
        this.mainCommond = mainCommond;
        this.subCommond = subCommond;
        this.content = content;
        this.ip = IPUtil.mIP;
        this.port = IPUtil.mPort;
        this.isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
    }

    /**
     * @param context the context in activity, so can't is applictionContext.
     */
    public TcpClient(Context context, int mainCommond, int subCommond, String content, Object extend,
                     onTcpListener listener) {
        this.mContext = context.getApplicationContext();
        if (context instanceof Activity)//针对activity做防泄漏处理
            this.mActivity = new WeakReference<>((Activity) context);
        this.mainCommond = mainCommond;
        this.subCommond = subCommond;
        this.content = content;
        this.extend = extend;
        this.listener = listener;
        this.ip = IPUtil.mIP;
        this.port = IPUtil.mPort;
        this.isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
    }

    public TcpClient(Context context, String url, String content, onTcpListener listener) {
        this.mContext = context.getApplicationContext();
        if (context instanceof Activity)//针对activity做防泄漏处理
            this.mActivity = new WeakReference<>((Activity) context);
        this.content = content;
        this.listener = listener;
        this.ip = IPUtil.mIP;
        this.port = IPUtil.mPort;
        this.mUrl = url;
        this.isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
    }

    /**
     * Copy that retries the same request against the given address, sharing the listener, activity
     * reference, identity and extend. It is used after IPUtil resolves an address and for the
     * verification-code hand-off.
     */
    private TcpClient(TcpClient origin, String ip, int port) {
        this.mContext = origin.mContext;
        this.mActivity = origin.mActivity;
        this.listener = origin.listener;
        this.mainCommond = origin.mainCommond;
        this.subCommond = origin.subCommond;
        this.content = origin.content;
        this.extend = origin.extend;
        this.ip = ip;
        this.port = port;
        this.mUrl = origin.mUrl;
        this.isDebug = origin.isDebug;
        mIdentity = origin.mIdentity;
    }

    public TcpClient(Context context, int mainCommond, int subCommond, String content, onTcpListener listener) {
        this(context, mainCommond, subCommond, content, null, listener);
    }

    public int getMainCommond() {
        return mainCommond;
    }

    public int getSubCommond() {
        return subCommond;
    }

    /**
     * 获取token
     */
    private synchronized static String getToken(Context context) {
        // Reads the whole token file in 512-byte chunks and decodes it with the default charset.
        // It returns null if the file is absent or reading throws. Being static synchronized, it
        // shares the class lock with saveToken and clearToken.
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] data = new byte[512];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = inputStream.read(data)) > 0)
                    bos.write(data, 0, len);
                bos.close();
                inputStream.close();
                return bos.toString();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存token
     */
    public synchronized static void saveToken(Context context, String token) {
        // Null or empty tokens are ignored, so they never erase a stored token.
        if (TextUtils.isEmpty(token))
            return;
        try {
            File file = new File(getTokenFile(context));
            // An existing file is deleted and FileOutputStream recreates it, so the new token
            // replaces the old one instead of being appended. A missing file gets its parent
            // directories created first.
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(token.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized static void clearToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTokenFile(Context context) {
        // The token lives in app-private storage. hasToken only checks that this file exists, so
        // an empty file still counts as having a token.
        return context.getFilesDir().getPath() + File.separator + "tokenbat";
    }

    public static boolean hasToken(Context context) {
        try {
            return new File(getTokenFile(context)).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String combinPacket() {
        return combinPacket(mContext, mainCommond, subCommond, content, mIdentity);
    }

    /**
     * Builds the request body, with content nested as JSON under "context"; content must be JSON
     * object text or the whole packet fails. "os" is fixed at 0, "is_pad" is added only on TV, and
     * "token" only when one is stored. Any exception yields "", which httpPost treats as nothing
     * to send, so run() reports the generic failure.
     */
    public static String combinPacket(Context context, int mainCommond, int subCommond,
                                      String content, IdentityBean identityBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", mainCommond);
            jsonObject.put("command2", subCommond);
            jsonObject.put("os", 0);
            if (EduYunClientApp.isTV())
                jsonObject.put("is_pad", 1);
            if (!TextUtils.isEmpty(content))
                jsonObject.put("context", new JSONObject(content));
            String token = getToken(context);
            if (!TextUtils.isEmpty(token))
                jsonObject.put("token", token);
            // A null identityBean throws here, and the catch turns that into an empty packet.
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("client_sign", getDeviceId(context));
            jsonObject.put("version", getAppVersionCode(context));
            EduYunClientApp.putJsonFlavors(jsonObject);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Without the READ_PHONE_STATE permission, client_sign is sent as an empty string.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                return telephonyManager.getDeviceId();
        }
        return "";
    }

    private static String getAppVersionCode(Context context) {
        return String.valueOf(EduYunClientApp.getInstance(context).getAppVersionCode());
    }

    /**
     * 判断网络状态
     *
     * @param context ApplicationContext
     */
    public static boolean isNetConnected(Context context) {
        // Returns false when the service is unavailable, no network is active, or the query
        // throws.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
        // With no cached address, this asks IPUtil asynchronously and ends this thread. The
        // request continues in result() on a new TcpClient.
        if (TextUtils.isEmpty(ip)) {
            IPUtil.getIP(this, getAppVersionCode(mContext), mIdentity.uid);
            return;
        }
        if (isNetConnected(mContext)) {
            String aspx;
            // Main command 0 marks a request built with the url constructor, whose mUrl names the
            // page directly.
            if (mainCommond == 0) {
                aspx = mUrl;
            } else {
                aspx = ASPXs.get(mainCommond, null);
            }
            if (TextUtils.isEmpty(aspx)) {
                connectfail(isDebug ? "主命令无对应aspx" : MESSAGE_PROMPT);
                return;
            }
            String address = ip + ":" + port + "/" + aspx;
            //确保是http协议
            if (!address.regionMatches(true, 0, "http://", 0, "http://".length()))
                address = "http://" + address;
            String result = httpPost(address, combinPacket());
            // An empty reply covers connection errors, non-200 statuses and decoding failures.
            // Dropping the cached address makes the next request resolve a fresh one.
            if (TextUtils.isEmpty(result)) {
                IPUtil.clearIP();//如果返回null，就清掉ip缓存
                connectfail(MESSAGE_PROMPT);
                return;
            }
            boolean success = false;
            String message;
            try {
                JSONObject jsonObject = new JSONObject(result);
                int command = jsonObject.getInt("command"); //主命令
                int command2 = jsonObject.getInt("command2");//次命令
                // Success means only that the reply has a "context" key. Its value, as a string,
                // becomes the message for the listener, or null when it is JSON null.
                boolean hasContext = jsonObject.has("context");
                if (hasContext) {
                    success = true;
                    message = jsonObject.isNull("context") ? null : jsonObject.getString("context");
                } else {
                    success = false;
                    message = null;
                }
                // A reply with command 1 and command2 5 carries an error code in
                // context.enum_erro. A missing context object counts as code 0, which falls into
                // the default branch.
                if (command == 1 && command2 == 5) {
                    JSONObject object = jsonObject.optJSONObject("context");
                    int error;
                    if (object != null) {
                        error = object.optInt("enum_erro");
                    } else {
                        error = 0;
                    }
                    // Code 1 ends the session: the token is cleared, the app's login flag is
                    // reset, ActivityListUtil.RepeatLogon is called, and this request's listener
                    // is not called.
                    if (error == 1) {
                        clearToken(mContext);// 清除token
                        EduYunClientApp.getInstance(mContext).setLoginStatus(false);//同步修改app的登录状态
                        ActivityListUtil.RepeatLogon(mContext);
                        return;
                    }
                    switch (error) {
                        case 5://服务器繁忙，清掉ip缓存
                            IPUtil.clearIP();
                            success = false;
                            message = isDebug ? "服务器繁忙，请稍候再试!" : MESSAGE_PROMPT;
                            break;
                        // Code 6 opens ValidatecodeActivity over the top activity. If no request
                        // is parked in ValidatecodeActivity.currentTcp, a copy of this one is
                        // stored there and the listener is not called yet. If one is already
                        // parked, this request fails with a prompt to enter the code.
                        case 6://需要验证码
                            Activity activity = HostImpl.getHostInterface(mContext).getTopActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, ValidatecodeActivity.class);
                                activity.startActivity(intent);
                            }
                            if (ValidatecodeActivity.currentTcp == null) {
                                ValidatecodeActivity.currentTcp = new TcpClient(this, IPUtil.mIP, IPUtil.mPort);
                                return;
                            }
                            success = false;
                            message = "请验证验证码！";
                            break;
                        default:
                            success = false;
                            // Debug builds show the server's "message" field; otherwise users get
                            // the generic prompt.
                            message = isDebug ? (object == null ? MESSAGE_PROMPT : object
                                    .optString("message")) : MESSAGE_PROMPT;
                            break;
                    }
                }
            } catch (Exception e) {
                // A reply that is not JSON, or that lacks integer "command" or "command2" fields,
                // ends here with success still false.
                message = isDebug ? "服务器数据解析出错" : MESSAGE_PROMPT;
            }
            if (mContext == null || listener == null)
                return;
            final String finalMessage = message;
            final boolean finalSuccessed = success;
            // With a non-Activity context the listener runs on this worker thread. Otherwise it is
            // posted to the Activity's UI thread, and skipped if the Activity has been collected.
            if (mActivity == null) {// 非activity上下文，直接回调
                listener.onResult(mContext, new TcpResult(mainCommond, subCommond,
                        finalSuccessed, finalMessage, extend));
            } else {//activity窗口处理，避免窗口已经销毁
                Activity activity = mActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(mContext, new TcpResult(mainCommond, subCommond,
                                    finalSuccessed, finalMessage, extend));
                        }
                    });
                }
            }
        } else {
            //稍等片刻再回调失败
            synchronized (waitObject) {
                try {
                    // Nothing notifies this private lock, so the wait only delays the offline
                    // failure callback by 300 ms.
                    waitObject.wait(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            connectfail(isDebug ? "网络异常" : MESSAGE_PROMPT);
        }
    }

    /**
     * Copied from IPUtil at construction; an empty ip makes run() resolve an address first.
     */
    private String ip;//服务器ip
    private int port;//服务器端口

    @Override
    public void result(String iP, int port) {
        if (TextUtils.isEmpty(iP))
            connectfail(isDebug ? "无法连接服务器" : MESSAGE_PROMPT);
        else {
            new TcpClient(this, iP, port).start();
        }
    }

    private final Object waitObject = new Object();

    /**
     * Reports failure with success false, using the same threading rules as the result callback in
     * run(). Nothing happens without a context or listener.
     */
    private void connectfail(final String message) {
        if (mContext == null || listener == null)
            return;
        if (mActivity == null) {// 非activity上下文，直接回调
            listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false, message,
                    extend));
        } else {
            Activity activity = mActivity.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false,
                                message, extend));
                    }
                });
            }
        }
    }

    /**
     * 通过 post 方法传输 压缩数据
     */
    static String httpPost(String url, String content) {
        // An empty packet, such as combinPacket's failure value, is never sent.
        if (TextUtils.isEmpty(content))
            return null;
        try {
            //使用gzip 压缩 加密  base64 编码 上传到后台
            content = AESHelper.encrypt(ZipHelper.compressForGzip(content));
            if (TextUtils.isEmpty(content))
                return null;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The 20-second connect and read timeouts bound how long run() blocks on one request.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the encrypted text is sent byte
            // for byte only while it uses single-byte characters.
            out.writeBytes(content);
            out.flush();
            out.close();
            // Only HTTP 200 bodies are read; other statuses return null. The body is
            // Base64-decoded, AES-decrypted and gunzipped back into JSON text. An empty decryption
            // returns null.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {// 读取服务器端返回的内容
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                    bos.write(buffer, 0, len);
                }
                in.close();
                buffer = Base64.decode(bos.toByteArray(), Base64.DEFAULT);
                bos.close();
                byte[] decrypted = AESHelper.decrypt(buffer);
                if (decrypted == null || decrypted.length == 0)
                    return null;
                return ZipHelper.decompressForGzip(decrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
