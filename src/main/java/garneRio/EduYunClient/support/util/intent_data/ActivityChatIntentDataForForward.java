package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

//转发的消息: 内容、本地文件、类型(0文本 1图片 2语音 4视频), and the screen the forward started from
public class ActivityChatIntentDataForForward extends EduYunIntentData {
    public String content;
    public String lacalPath;
    public int messageType;
    public Class<?> activity;
}
