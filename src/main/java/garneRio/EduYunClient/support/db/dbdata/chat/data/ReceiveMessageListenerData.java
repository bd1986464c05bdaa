/*
 * Holds one OnReceiveMessageListener in a public field, with no logic of its own.
 */
package garneRio.EduYunClient.support.db.dbdata.chat.data;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;

//一个接收消息的监听者
public class ReceiveMessageListenerData {
    public ReceiveMessageUtil.OnReceiveMessageListener listener;
}
