package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

//分享到聊天的内容 (handed on to the chat screen as it came)
public class ConsultingShareInfo implements Serializable {
}
