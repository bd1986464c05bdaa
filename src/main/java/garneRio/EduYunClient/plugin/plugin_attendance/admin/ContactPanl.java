/*
 * Wraps a bottom operation dialog offering three actions for a class member's parent: start a
 * chat, send an SMS or make a call. show must be called before any tap, because it stores the
 * member whose gen_uid or gen_tel is handed to the listener for the chosen action.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ContactPanl implements OperateDialog.OnOperateListener {
    public interface onContactListener {
        void onChat(long uid_target);

        void onSMS(long tel);

        void onTel(long tel);
    }

    private OperateDialog mDialog;

    public ContactPanl(Activity activity) {
        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new String[]{"发起会话", "发送短信", "拨打电话"});
        mDialog.setOnClickListener(this);
    }

    private onContactListener listener;

    public void setOnContactListener(onContactListener listener) {
        this.listener = listener;
    }

    @Override
    public void OnClick(int position) {
        if (listener != null) {
            // Positions follow the order of the option labels; taps are dropped while no listener
            // is set.
            switch (position) {
                case 0: {
                    //发起会话
                    listener.onChat(memberBean.gen_uid);
                    break;
                }
                case 1: {
                    //发送短信
                    listener.onSMS(memberBean.gen_tel);
                    break;
                }
                case 2: {
                    //拨打电话
                    listener.onTel(memberBean.gen_tel);
                    break;
                }
            }
        }
    }

    private classMemberBean memberBean;

    public void show(Activity activity, classMemberBean bean) {
        this.memberBean = bean;
        mDialog.setTitle(bean.real_name + "的家长");
        mDialog.show(activity);
    }
}
