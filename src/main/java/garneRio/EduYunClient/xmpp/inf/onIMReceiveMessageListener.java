/*
 * Receives incoming chat messages and custom messages.
 */
package garneRio.EduYunClient.xmpp.inf;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

public interface onIMReceiveMessageListener {
    /**
     * A chat message with its sender.
     */
    void onIMReceiveMessage(ChatMsgInfo chatMsgInfo, IMSendUserBean imSendUserBean);

    /**
     * A custom message.
     */
    void onIMReceiveDefineMessage(ExtMesBean extMesBean);
}
