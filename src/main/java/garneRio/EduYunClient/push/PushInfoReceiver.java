/*
 * Shows a task dialog over the app's current top activity when one of two task broadcasts arrives.
 * The confirm button opens the local "my task" page for the current uid, inside the existing
 * WebViewActivity if that is on top, otherwise in a newly started one. GoTask and TaskComplete
 * share this flow and differ only in their button labels.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class PushInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A missing or empty action is ignored, and the switch lets any other action fall through
        // without doing anything.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "garneRio.EduYunClient.Action.GoTask":
            case "garneRio.EduYunClient.Action.TaskComplete":
                final Activity topAc = HostImpl.getHostInterface(context).getTopActivity();
                // With no top activity the broadcast is dropped; no dialog is shown or kept for
                // later.
                if (topAc != null) {
                    CommonDialog.Build(topAc)
                            .setTitle("任务提示")
                            .setMessage(intent.getStringExtra("content"))
                            .setConfirm(action.equals("garneRio.EduYunClient.Action.GoTask") ? "做任务" : "更多任务", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The uid is read when the button is clicked, so it reflects
                                    // the account signed in at that moment.
                                    long uid = BaseData.getInstance(topAc).uid;
                                    // When a web view is already on top, the page loads there
                                    // instead of starting another activity.
                                    if (topAc instanceof WebViewActivity) {
                                        ((WebViewActivity) topAc).loadingMyWebView("file:///android_asset/customer/mytask.html?uid=" + uid + "&type=0");
                                    } else {
                                        ActivityWebIntentData data = new ActivityWebIntentData();
                                        data.url = "file:///android_asset/customer/mytask.html?uid=" + uid + "&type=0";
                                        data.title = "今日任务";
                                        WebViewActivity.webActivityTask(topAc, data);
                                    }
                                }
                            }).setCancel(action.equals("garneRio.EduYunClient.Action.GoTask") ? "取消" : "知道了", null)
                            .showconfirm();
                }
                break;
        }
    }
}
