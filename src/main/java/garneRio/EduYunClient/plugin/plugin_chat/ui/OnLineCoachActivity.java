package garneRio.EduYunClient.plugin.plugin_chat.ui;

import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;

//在线辅导消息 (notification): opens the online coaching screen
public class OnLineCoachActivity extends LineCoachActivity {
}
