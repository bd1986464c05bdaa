/*
 * Runs a bottom-anchored input dialog for posting a comment on a growth item or replying to
 * another user's comment. show opens the dialog, picks the hint text, keeps or clears the draft,
 * and stores the target. Tapping the send button then passes the trimmed text and that stored
 * target to OnSendListener. The emoji area is filled from the host interface on the first show and
 * collapsed again when the input is tapped or the dialog is dismissed. onCreate must have run
 * before dismiss or the show overloads touch the views.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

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
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthCommentPanel extends Dialog implements View.OnClickListener, TextWatcher {
    private EditText editText;
    private TextView button;
    private Activity context;
    private RelativeLayout relative;
    /**
     * This flag makes sure the emoji layout is added to the container only once, however many
     * times the panel is shown.
     */
    private boolean showRelative = true;
    private OnSendListener listener;

    private GrowthData growthData;
    private CommentData commentData;

    public GrowthCommentPanel(Activity context, OnSendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_growth_comment);
        editText = findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(this);
        button = findViewById(R.id.comment_send);
        button.setOnClickListener(this);
        findViewById(R.id.growth_emoji_face).setOnClickListener(this);
        relative = findViewById(R.id.growth_emoji_content);
        editText.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.windowAnimations = R.style.anim_slide_begin_bottom;//垂直底部抽出
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            // ADJUST_RESIZE lets the soft keyboard push the bottom-anchored panel up instead of
            // covering it. The transparent background and the cleared dim flag leave the content
            // behind visible.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setBackgroundDrawable(new ColorDrawable(0));
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send:
                if (listener != null) {
                    // If the trimmed text is empty, nothing is sent and the button only closes the
                    // panel, which matches its "取消" label. The text is cleared only after a send,
                    // so an unsent draft survives until the next show.
                    String content = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        listener.send(content, growthData, commentData);
                        editText.setText("");
                    }
                }
                dismiss();
                break;
            case R.id.growth_emoji_face:
                if (listener != null) {
                    listener.emoji(relative, editText);
                }
                break;
            case R.id.comment_edittext:
                // The emoji area is hidden only when a listener is set.
                if (listener != null)
                    relative.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A whitespace-only input counts as empty, so the button reads "取消" (cancel) until real
        // text is typed, and "发送" (send) after that.
        String content = s.toString().trim();
        if (TextUtils.isEmpty(content)) {
            button.setText("取消");
        } else {
            button.setText("发送");
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard and collapses the emoji area before the normal dismissal. This relies
        // on editText and relative having been set in onCreate.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        relative.setVisibility(View.GONE);
        super.dismiss();
    }

    public void show(GrowthData growthData) {
        show(growthData, null);
    }

    //回复对象是自己时按普通评论处理
    public void show(GrowthData growthData, CommentData commentData) {
        // Calling show first triggers onCreate on the first use, so editText and relative exist
        // before the code below touches them.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseData baseData = BaseData.getInstance(context);
        // When replying to someone else, the hint uses remark, then real_name, then nick_name,
        // whichever is first non-empty.
        if (commentData != null && commentData.comment_uid != baseData.uid) {
            if (!TextUtils.isEmpty(commentData.remark)) {
                editText.setHint("回复" + commentData.remark);
            } else if (!TextUtils.isEmpty(commentData.real_name)) {
                editText.setHint("回复" + commentData.real_name);
            } else {
                editText.setHint("回复" + commentData.nick_name);
            }
            // The draft is cleared when the reply target's uid differs from the previous target's.
            // If the previous show was a plain comment (null target), the draft is kept.
            if (this.commentData != null && this.commentData.comment_uid != commentData.comment_uid) {
                editText.setText("");
            }
        } else {
            editText.setHint("说点什么吧");
        }
        // Switching to a growth item with a different id also clears the draft. For example, a
        // draft typed for id 5 is dropped when showing id 7.
        if (this.growthData != null && this.growthData.id != growthData.id) {
            editText.setText("");
        }
        this.growthData = growthData;
        // Replying to one's own comment is stored as a null target, so send receives null and
        // posts a plain comment.
        if (commentData == null || commentData.comment_uid == baseData.uid) {
            this.commentData = null;
        } else {
            this.commentData = commentData;
        }
        if (showRelative) {
            relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
            showRelative = false;
        }
    }

    public interface OnSendListener {
        void send(String content, GrowthData growthData, CommentData commentData);

        void emoji(RelativeLayout relative, EditText editText);
    }
}
