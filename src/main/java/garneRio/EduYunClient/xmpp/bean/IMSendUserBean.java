package garneRio.EduYunClient.xmpp.bean;

//发送者: from the message's "user" element
public class IMSendUserBean {
    public long uid;
    public String nick_name;
    public String avatar_thumb;
}
