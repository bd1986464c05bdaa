package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.andview.refreshview.XRefreshViewFooter;
import com.andview.refreshview.XRefreshViewHeader;
import com.danikula.videocache.HttpProxyCacheServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The host's services for the screens: requests to the server, messages, the stack of live
 * activities with the one on top, and the shared widgets (bottom menus, date pickers, pull-refresh
 * header and footer, picture viewer).
 */
public class HostInterfaceImpl {
    private final EduYunClientApp mApp;
    private Activity mTopActivity;
    private garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult mSchoolLivePersonal;

    /** The campus-live personal centre last read (27/PERSONAL_CENTER). */
    public void setSchoolLivePersonal(garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult result) {
        mSchoolLivePersonal = result;
    }

    public garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult getSchoolLivePersonal() {
        return mSchoolLivePersonal;
    }

    public HostInterfaceImpl(EduYunClientApp app) {
        mApp = app;
    }

    public void startTcp(Context context, int main, int sub, String json, Object extend, onTcpListener listener) {
        new TcpClient(context, main, sub, json, extend, listener).start();
    }

    public void startTcp(Context context, int main, int sub, String json, onTcpListener listener) {
        startTcp(context, main, sub, json, null, listener);
    }

    public void startTcp(int main, int sub, String json, Object extend, onTcpListener listener) {
        startTcp(mApp, main, sub, json, extend, listener);
    }

    public void startTcp(int main, int sub, String json, onTcpListener listener) {
        startTcp(mApp, main, sub, json, null, listener);
    }

    public String MD5Encrypt(String source) {
        return EduYunClientApp.MD5Encrypt(source);
    }

    public void showMessage(String message) {
        mApp.showMessage(message);
    }

    public void activityCreate(Activity activity) {
        synchronized (mApp.mAppActivities) {
            mApp.mAppActivities.add(activity);
        }
    }

    public void activityDestroy(Activity activity) {
        synchronized (mApp.mAppActivities) {
            mApp.mAppActivities.remove(activity);
        }
        if (mTopActivity == activity)
            mTopActivity = null;
    }

    public List<Activity> getActivities() {
        return mApp.mAppActivities;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = activity;
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public boolean isTopActivity(Activity activity) {
        return activity != null && activity == mTopActivity;
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence[] operates) {
        return new CommonBottomOperateDialog(activity, operates);
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence title, CharSequence[] operates, boolean cancel) {
        return new CommonBottomOperateDialog(activity, title, operates, cancel);
    }

    public SelectDateTime getSelectDateTime(Activity activity) {
        return new SelectDateTimeImpl(activity);
    }

    public View getRefreshViewHeader() {
        return new XRefreshViewHeader(mApp);
    }

    public View getRefreshViewFooter() {
        return new XRefreshViewFooter(mApp);
    }

    /**
     * How long the pull-refresh header stays after a refresh ends, in ms.
     */
    public int getRefreshPinnedTime() {
        return mApp.REFRESH_PINNED_TIME;
    }

    /**
     * The spinner at the foot of a list while its next page loads.
     */
    public View getFootGifview() {
        return new ProgressBar(mApp);
    }

    public View getDefauleBackView() {
        ImageView back = new ImageView(mApp);
        back.setImageResource(R.drawable.backgray);
        back.setDuplicateParentStateEnabled(true);
        return back;
    }

    public HttpProxyCacheServer getHttpProxyCacheServer() {
        return mApp.mHttpServer;
    }

    /**
     * Compresses src into dst and posts 303317920 (obj = dst) or 303317921 on failure. This host
     * has no video encoder, so it always reports failure and the caller uploads the original.
     */
    public void compressVideo(String src, String dst, Context context, android.os.Handler handler) {
        handler.sendEmptyMessage(303317921);
    }

    public void setHomePage(int index) {
        mApp.setHomePage(index);
    }

    public void showPicture(Activity activity, String url, String thumbUrl) {
        PictureActivity.showPicture(activity, url, thumbUrl);
    }

    /** Opens the user centre (ui/user/HecenterActivity, named so that this layer needs not compile it). */
    public void goUserCenterActivity(Activity activity, long uid) {
        activity.startActivity(new android.content.Intent().setClassName(activity,
                "garneRio.EduYunClient.ui.user.HecenterActivity").putExtra("uid", uid));
    }

    /** Opens the friend request screen (ui/user/HeaddfriendActivity, by name like the user centre). */
    public void goApplyFriendActivity(Activity activity, long uid) {
        activity.startActivity(new android.content.Intent().setClassName(activity,
                "garneRio.EduYunClient.ui.user.HeaddfriendActivity").putExtra("heuid", uid));
    }

    public void goReportActivity(Activity activity, long uid) {
        activity.startActivity(new android.content.Intent().setClassName(activity,
                "garneRio.EduYunClient.ui.user.HereportfriendActivity").putExtra("uid", uid));
    }

    public void imageDetail(Activity activity, List<String> urls, int position, boolean showIndex) {
        PictureActivity.showPictures(activity, urls, position, showIndex);
    }

    public ShareUtil getShareUtil(Activity activity) {
        return ShareUtil.build(activity);
    }

    private final java.util.List<garneRio.EduYunClient.topic.TopicBean> mTopicBeans = new java.util.ArrayList<>();

    /** The growth topics as the last growth list sent them. */
    public void resetTopicBeans(List topics) {
        mTopicBeans.clear();
        if (topics != null)
            for (Object topic : topics)
                if (topic instanceof garneRio.EduYunClient.topic.TopicBean)
                    mTopicBeans.add((garneRio.EduYunClient.topic.TopicBean) topic);
    }

    /** The topics a growth record can be filed under (a copy). */
    public List<garneRio.EduYunClient.topic.TopicBean> getPublishTopicBeans() {
        return new java.util.ArrayList<>(mTopicBeans);
    }

    /**
     * The face panel under an input: the faces of the asset "emoji" ("[微笑]" ...); a tap types
     * the face's text at the cursor.
     */
    public View getEmojiLayout(final android.widget.EditText editText) {
        final java.util.List<String> faces = new java.util.ArrayList<>();
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(mApp.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                if (line.trim().length() > 0)
                    faces.add(line.trim());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.widget.GridView grid = new android.widget.GridView(editText.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new android.widget.ArrayAdapter<>(editText.getContext(), android.R.layout.simple_list_item_1, faces));
        grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, faces.get(position));
            }
        });
        return grid;
    }

    /**
     * The full-screen viewer of a publish screen's pictures, which can rotate and remove them.
     */
    public garneRio.EduYunClient.support.dialog.PicturePanel getPicturePanel(Activity activity, List<garneRio.EduYunClient.support.bean.ImageBean> pictures, java.util.Map<java.util.UUID, Integer> rotates) {
        return new garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl(activity, pictures, rotates, true);
    }

    /**
     * Opens a shared web page by its share id: asks the server's share info (as a share link
     * does, with this id) and opens its page with its title and actions, while the screen shows
     * its loading dialog.
     */
    public void launchWebShare(final Activity activity, final Loading.LoadUtil load, int shareId) {
        IdentityBean identity = BaseData.getInstance(activity).getIdentity();
        final int task;
        try {
            JSONObject json = new JSONObject();
            json.put("id", shareId);
            json.put("user_type", identity == null ? 0 : identity.user_type);
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("school_id", identity == null ? 0 : identity.school_id);
            json.put("class_id", identity == null ? 0 : identity.class_id);
            json.put("app_version", mApp.getAppVersionCode());
            json.put("param", "");
            EduYunClientApp.putJsonFlavors(json);
            task = load == null ? -1 : load.showLoad();
            new TcpClient(activity, NetworkUtils.WEB_SHARE_INFO, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (load != null)
                        load.dismissLoad(task);
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    JSONObject answer = parse(result.getContent());
                    JSONObject data = answer == null || answer.optInt("status") != 1 ? null : answer.optJSONObject("data");
                    if (data == null) {
                        showMessage("分享内容不存在");
                        return;
                    }
                    WebViewActivity.webActivity(activity, webData(data));
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A share's page: urlType 3 is a full address, others a path under the assets; its children
     * are the title bar's actions (urlType 2 unless given).
     */
    static ActivityWebIntentData webData(JSONObject data) {
        ActivityWebIntentData web = new ActivityWebIntentData();
        web.url = data.optInt("urlType") != 3 ? WebViewActivity.ASSET_ROOT + data.optString("url") : data.optString("url");
        web.title = data.optString("title");
        web.hide_title = data.optBoolean("hideTitle");
        JSONArray children = data.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child == null)
                continue;
            RightOper oper = new RightOper();
            oper.rightOperType = child.optInt("urlType", 2);
            oper.rightTitle = child.optString("title");
            oper.rightUrl = child.optString("url");
            oper.titleType = child.optInt("titleType");
            oper.disable = child.optBoolean("disabled");
            web.rights.add(oper);
        }
        return web;
    }
}
