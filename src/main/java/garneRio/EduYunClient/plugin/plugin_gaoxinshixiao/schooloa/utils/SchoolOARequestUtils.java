/*
 * Submits a filled-in form in two stages. A background thread turns each picture, recording and
 * attachment field into uploaded addresses and builds the JSON list of fields. The main thread
 * then sends that list with the form id and auditors, or shows the first-stage error. On success
 * the list screens are told to reload and the request screens close. mSending spans both stages,
 * so a second tap while busy does nothing.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Submits a filled-in form (4/237): the pictures (11), the recording (12) and the attachment (13)
 * are first uploaded and sent as their addresses, then the fields and the chosen first auditors
 * (uids joined by commas, null when the form names them itself). On success the application lists
 * reload and the request screens close.
 */
public class SchoolOARequestUtils {
    private final Activity mActivity;
    private final OAApplyDetailResult mDetail;
    private final int mFormId;
    private final String mAuditUids;
    /**
     * True from the start of finishRequest until done runs; touched only on the main thread.
     */
    private boolean mSending;

    public SchoolOARequestUtils(Activity activity, OAApplyDetailResult detail, int form_id, String audit_uids) {
        mActivity = activity;
        mDetail = detail;
        mFormId = form_id;
        mAuditUids = audit_uids;
    }

    public void finishRequest() {
        // Ignores repeated taps while a submission is running.
        if (mSending)
            return;
        mSending = true;
        showLoad(true);
        final IdentityBean identity = BaseData.getInstance(mActivity).getIdentity();
        // Uploads run off the main thread; the result is posted back before any UI or network
        // call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray form = new JSONArray();
                String failed = null;
                try {
                    // Uploaded files go under "oa/" plus the school id.
                    String dir = "oa/" + identity.school_id + "/";
                    for (OAForm f : mDetail.form) {
                        String value = f.value == null ? "" : f.value;
                        if (f.ctl_type == 11) {
                            StringBuilder urls = new StringBuilder();
                            // For pictures the paths come from enums, not value; each is uploaded
                            // or kept if it is already an address.
                            for (String path : f.enums) {
                                String url = upload(dir, path);
                                // The loop goes on after a failure, so a later field can still be
                                // uploaded; failed only records that the send must not happen.
                                if (url == null)
                                    failed = "图片上传失败";
                                urls.append(urls.length() > 0 ? "," : "").append(url);
                            }
                            value = urls.toString();
                        } else if ((f.ctl_type == 12 || f.ctl_type == 13) && !TextUtils.isEmpty(value)) {
                            value = upload(dir, value);
                            if (value == null)
                                failed = "文件上传失败";
                        }
                        // For types 24, 25 and 26 show_value is sent as stored in the form; for
                        // all others it repeats the value just built.
                        form.put(new JSONObject().put("name", f.name).put("ctl_type", f.ctl_type).put("value", value)
                                .put("show_value", f.ctl_type == 24 || f.ctl_type == 25 || f.ctl_type == 26 ? f.show_value : value));
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop, so the remaining fields are not processed.
                    failed = "数据错误";
                }
                final String error = failed;
                // Posted to the main looper because done and send touch the activity and the
                // network helper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            done(error);
                            return;
                        }
                        send(identity, form);
                    }
                });
            }
        }).start();
    }

    /** A file on the device is uploaded; an address is kept as it is. */
    private String upload(String dir, String path) {
        // A value that is already an http or https address was uploaded before and is reused.
        if (path.startsWith("http://") || path.startsWith("https://"))
            return path;
        // The object name is made from the file's name; upload returns null on failure.
        return OSSUtil.getInstance(mActivity).upload(dir, OSSUtil.getOSSFileName(new File(path).getName()), path);
    }

    private void send(IdentityBean identity, JSONArray form) {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, identity);
            // A null auditor string is sent as "", so the key is always present.
            json.put("form_id", mFormId).put("form", form.toString()).put("audit_uids", mAuditUids == null ? "" : mAuditUids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(mActivity).startTcp(mActivity, 4, 237, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    done(result.getContent());
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result.getContent());
                    // Success needs a positive "res"; otherwise the server's reason is shown.
                    if (o.optLong("res") <= 0) {
                        done(o.optString("reason"));
                        return;
                    }
                    // Clears the busy state before the screens close.
                    done(null);
                    HostImpl.getHostInterface(mActivity).showMessage(o.optString("reason"));
                    // Lets any list that listens for this action reload with the new application.
                    mActivity.sendBroadcast(new Intent("update_SchoolOAApplyList_data"));
                    // Closes the open request screens of this type, then the current one.
                    ActivityListUtil.finishActivity(mActivity, SchoolOARequestActivity.class);
                    mActivity.finish();
                } catch (JSONException e) {
                    done("数据错误");
                }
            }
        });
    }

    /**
     * Ends a submission either way: clears the flag, hides loading and shows the error if there is
     * one.
     */
    private void done(String error) {
        mSending = false;
        showLoad(false);
        if (error != null)
            HostImpl.getHostInterface(mActivity).showMessage(error);
    }

    private void showLoad(boolean show) {
        // The loading indicator is shown only when the activity is a BaseTitleActivity; with any
        // other activity it is skipped.
        if (!(mActivity instanceof BaseTitleActivity))
            return;
        if (show)
            ((BaseTitleActivity) mActivity).showLoad();
        else
            ((BaseTitleActivity) mActivity).dismissLoad();
    }
}
