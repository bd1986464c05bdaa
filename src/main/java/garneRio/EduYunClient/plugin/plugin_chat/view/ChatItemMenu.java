/*
 * A long-press popup for one chat message that is rebuilt on each show. The items are recreated
 * for that message and the popup is placed over the anchor row. A tap on an item dismisses the
 * popup and then passes the remembered message to the listener method that matches the item's
 * action code. The message is held in a field between show and the tap.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;

//长按消息: 转发 删除 复制 (forward and copy only when allowed)
public class ChatItemMenu extends PopupWindow {
    private final Activity activity;
    private final OnMenuListener listener;
    private final LinearLayout layout;
    private ChatMsgInfo info;

    public interface OnMenuListener {
        void forward(ChatMsgInfo chatMsgInfo);

        void delete(ChatMsgInfo chatMsgInfo);

        void copy(ChatMsgInfo chatMsgInfo);
    }

    public ChatItemMenu(Activity activity, OnMenuListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        layout = new LinearLayout(activity);
        layout.setBackgroundColor(0xEE333333);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static int getWindowHeight(Activity activity) {
        // A fixed 48 dp in pixels, e.g. 96 px at density 2, used both as the assumed menu height
        // and as the base for item padding.
        return (int) (48 * activity.getResources().getDisplayMetrics().density);
    }

    public void show(View anchor, ChatMsgInfo chatMsgInfo, boolean canForward) {
        info = chatMsgInfo;
        // Items from the previous show are removed, so each message starts from an empty row.
        layout.removeAllViews();
        if (canForward)
            add("转发", 0);
        add("删除", 1);
        // Only messageType 0 gets a copy item, and only when forwarding is allowed.
        if (canForward && chatMsgInfo.messageType == 0)
            add("复制", 2);
        // The y-offset of minus the anchor's height and the menu's height moves the popup from
        // below the anchor to just above it; a 120 px row at density 2 gives -216.
        showAsDropDown(anchor, 0, -anchor.getHeight() - getWindowHeight(activity), Gravity.START);
    }

    private void add(String text, final int action) {
        TextView item = new TextView(activity);
        // A quarter of the 48 dp height: at density 2 this is 24 px above and below and 48 px on
        // each side.
        int pad = getWindowHeight(activity) / 4;
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setTextColor(Color.WHITE);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the menu is gone before the listener reacts.
                dismiss();
                // Action codes are 0 forward, 1 delete, and anything else copy.
                if (action == 0)
                    listener.forward(info);
                else if (action == 1)
                    listener.delete(info);
                else
                    listener.copy(info);
            }
        });
        layout.addView(item);
    }
}
