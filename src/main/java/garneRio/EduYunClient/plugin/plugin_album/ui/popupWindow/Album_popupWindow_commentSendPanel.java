/*
 * Handles comment entry for a photo. onCreate inflates the panel and wires the edit field, send
 * button and emoji button to this class, and afterTextChanged keeps the send label in step with
 * the text. show decides whether the entry is a reply, and a send click passes the trimmed text
 * with that reply target to OnSendListener.send before closing. The emoji button hands the emoji
 * area and edit field to the listener's emoji method, and dismiss hides both the keyboard and that
 * area.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;

/**
 * Comment input at the bottom of the photo detail. Shown with the comment being answered (or null
 * for a new top comment); the send button reads 取消 while the text is blank.
 */
public class Album_popupWindow_commentSendPanel extends Dialog implements View.OnClickListener, TextWatcher {
    private final Activity context;
    private final OnSendListener listener;
    private EditText editText;
    private TextView button;
    private RelativeLayout faceLayout;
    private Album_entity_photoDetailComment replyComment;

    public Album_popupWindow_commentSendPanel(Activity context, OnSendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_album_comment_send_panel);
        editText = (EditText) findViewById(R.id.album_comment_edittext);
        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        button = (TextView) findViewById(R.id.album_comment_send);
        button.setOnClickListener(this);
        findViewById(R.id.album_comment_emoji).setOnClickListener(this);
        faceLayout = (RelativeLayout) findViewById(R.id.album_comment_emoji_content);
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_comment_send) {
            String content = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(content) && listener != null) {
                // Only non-blank text is sent. Clearing the field afterwards also resets the label
                // to 取消 through afterTextChanged.
                listener.send(content, replyComment);
                editText.setText("");
            }
            // Also runs for blank text, so the button acts as cancel while it reads 取消.
            dismiss();
        } else if (id == R.id.album_comment_emoji) {
            if (listener != null)
                listener.emoji(faceLayout, editText);
        } else if (id == R.id.album_comment_edittext) {
            // Tapping the text field closes the emoji area.
            faceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A reply to one's own comment counts as a new comment.
     */
    public void show(View anchor, Album_entity_photoDetailComment replyComment) {
        // The first show triggers onCreate, which creates editText; setHint below needs it.
        show();
        // Compares the comment's uid with the signed-in user's uid. A comment by someone else
        // becomes the reply target, with hint 回复 plus its name (blank if the name is null). A null
        // comment or one's own comment clears the target and shows 评论.
        if (replyComment != null && replyComment.uid != BaseData.getInstance(context).uid) {
            this.replyComment = replyComment;
            editText.setHint("回复" + (replyComment.name == null ? "" : replyComment.name));
        } else {
            this.replyComment = null;
            editText.setHint("评论");
        }
        editText.requestFocus();
    }

    @Override
    public void dismiss() {
        // editText is null only if the dialog was never created, and faceLayout is set alongside
        // it in onCreate.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            faceLayout.setVisibility(View.GONE);
        }
        super.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as blank, so typing two spaces leaves the label at 取消.
        button.setText(TextUtils.isEmpty(s.toString().trim()) ? "取消" : "发送");
    }

    public interface OnSendListener {
        void send(String string, Album_entity_photoDetailComment replyComment);

        void emoji(RelativeLayout faceLayout, EditText editText);
    }
}
