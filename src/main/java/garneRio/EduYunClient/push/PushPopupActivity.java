/*
 * Handles a tapped push notification. It ignores a repeat of the last notification id, parses the
 * "e" extra into a PushInfoEntity and opens the target screen if the entity says a notification is
 * needed. If the app is not running, it goes through PushTransferActivity with the entity in a
 * bundle; otherwise it opens the detail screen directly. Both paths set the launcher badge to 1.
 */
package garneRio.EduYunClient.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.mabeijianxi.smallvideorecord2.Log;

import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;

public class PushPopupActivity extends AndroidPopupActivity {

    private String aliyun_notification_last_id;

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {

        String extInfo = extraMap.get("e"); // 获取ext 属性, 扩展字段可自定义属性.
        final String tag = "_ALIYUN_NOTIFICATION_ID_";
        final String aliyun_notification_id = extraMap.get(tag);
        Log.e("AVChatStateObserver", "PushActivity-onSysNoticeOpened");
        // Repeats are checked only against the id held by this activity instance. The id is stored
        // before the extra is checked, so a repeat of a notification without a payload is also
        // dropped.
        if (!TextUtils.isEmpty(aliyun_notification_last_id)) {
            if (aliyun_notification_last_id.equals(aliyun_notification_id)) {
                return;
            }
        }
        aliyun_notification_last_id = aliyun_notification_id;

        if (extInfo == null) {
            return;
        }
        // The payload must split into exactly 8 comma fields. Java's split drops trailing empty
        // strings, so "a,b,c,d,e,f,g," yields 7 fields and is rejected.
        String[] dataArr = extInfo.split(",");
        if (dataArr.length != 8) {
            return;//数组的长度有问题，直接return
        }
        PushInfoEntity infoEntity = new PushInfoEntity(dataArr);
        //消息提示
        if (infoEntity.isNeedNotificaton(this)) {
            startPushTargetActivity(infoEntity);
        }
    }

    private void startPushTargetActivity(PushInfoEntity infoEntity) {
        boolean startApp = !PushUtils.isAppRunning(PushPopupActivity.this);
        if (startApp) {//程序未开启，先打开中转页面再跳转
            Intent intent = new Intent(this, PushTransferActivity.class);
            Bundle bundle = new Bundle();
            // The entity travels as a Serializable under the key "IntentData".
            bundle.putSerializable("IntentData", infoEntity);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {//app已运行，直接跳转详情页
            PushUtils.goPushDetailActivity(this, infoEntity);
        }
        DesktopUnreadUtils.sendBadgeNumber(this, 1);//收到推送，设置桌面角标
    }
}
