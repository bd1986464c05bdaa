package garneRio.EduYunClient.ui.setting;

import android.app.Activity;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

/**
 * Bottom sheet that asks before the local data (file cache, messages, contacts) is cleared; its one
 * entry "清除本地数据" calls onClearData.clear().
 */
public class ClearDataPop extends CommonBottomOperateDialog implements OperateDialog.OnOperateListener {
    private final onClearData listener;

    public ClearDataPop(Activity context, onClearData listener) {
        super(context, "清除后将删除本地缓存的图片、文件、聊天记录与通讯录", new CharSequence[]{"清除本地数据"}, true);
        this.listener = listener;
        setOnClickListener(this);
    }

    @Override
    public void OnClick(int which) {
        if (which == 0 && listener != null)
            listener.clear();
    }

    public interface onClearData {
        void clear();
    }
}
