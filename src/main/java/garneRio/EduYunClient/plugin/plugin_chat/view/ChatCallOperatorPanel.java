/*
 * A popup panel of call actions whose three buttons all report to one listener supplied by the
 * caller, which has to tell them apart by view id; the network-call button keeps its listener even
 * when it is hidden.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

//电话面板: 拨打电话, 网络电话 (only when IP calls are on), 发送短信
public class ChatCallOperatorPanel extends PopupWindow {

    public ChatCallOperatorPanel(Activity activity, View.OnClickListener listener, boolean ipCallOpen) {
        super(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.chat_call_operator_panel, null);
        view.findViewById(R.id.call).setOnClickListener(listener);
        view.findViewById(R.id.callnet).setOnClickListener(listener);
        view.findViewById(R.id.callnet).setVisibility(ipCallOpen ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.send_message).setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touches and a background drawable together let the popup close on the
        // back key or a tap outside it, and the transparent drawable adds no visible frame.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
