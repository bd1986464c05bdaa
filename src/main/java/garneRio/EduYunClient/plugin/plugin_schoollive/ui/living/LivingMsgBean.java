/*
 * Turns three kinds of input into one chat line: a received chat message, a line sent by the
 * current account, and a room extension event parsed from JSON.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

/**
 * A line of the live room's chat: a text from someone (TYPE_TEXT) or a room notice (TYPE_NOTICE:
 * someone came in, sent a gift, liked).
 */
public class LivingMsgBean {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_NOTICE = 1;
    public int type;
    public long uid;
    public String nick_name;
    public String content;

    /**
     * type is not set here or in the next constructor, so it keeps its default 0, TYPE_TEXT.
     */
    public LivingMsgBean(ChatMsgInfo info, IMSendUserBean user) {
        // Without sender info the uid is 0, which the adapter treats as untappable, and the name
        // comes from the message itself.
        uid = user == null ? 0 : user.uid;
        nick_name = user == null ? info.senderName : user.nick_name;
        content = info.content;
    }

    public LivingMsgBean(BaseData data, String text) {
        uid = data.uid;
        nick_name = data.nick_name;
        content = text;
    }

    public LivingMsgBean(ExtMesBean bean) {
        type = TYPE_NOTICE;
        JSONObject json;
        try {
            json = new JSONObject(bean.content);
        } catch (Exception e) {
            // Unparsable content gives an empty object, so uid reads 0 and nick_name the empty
            // string.
            json = new JSONObject();
        }
        uid = json.optLong("uid");
        nick_name = json.optString("nick_name");
        switch (bean.modify_mes_type) {
            case 3:
                content = "进入了直播间";
                break;
            case 5:
                content = "送出了" + json.optString("gift_name", "礼物");
                break;
            case 8:
                content = "点了赞";
                break;
            default:
                // Other event types show message, else content, else the empty string; for example
                // {"content":"hi"} shows hi.
                content = json.optString("message", json.optString("content"));
        }
    }
}
