/*
 * Shows one handed-in homework and, when opened in CORRECT_CONTENT mode, lets a teacher draw on it
 * and add a comment. onCreate reads the page and submit id from the intent and shows the note bar
 * and comment box only when correcting, then calls load. load fills the views from the 21/216
 * reply and takes submit_id from that reply. Correcting starts from the title's right button or
 * the note bar's screenshot button and goes through correct. With a note, correct renders the
 * board to a PNG and uploads it on a background thread before calling sendCorrect; a successful
 * reply clears the note and comment and reloads.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.NoteBarPlugin;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.NoteView;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One handed-in homework (21/216). SUBMIT_CONTENT: the receiver's own, with the teacher's
 * correction. CORRECT_CONTENT: a teacher marks it on the note bar and sends the marked picture and
 * a comment (21/217).
 */
public class HomeworkMoreDetailsActivity extends BaseTitleActivity implements NoteBarPlugin.onNoteBarPluginStateListener {
    public static final int SUBMIT_CONTENT = 1;
    public static final int CORRECT_CONTENT = 2;
    private HomeworkDetailIntentData mIntentData;
    /**
     * Either SUBMIT_CONTENT or CORRECT_CONTENT; it decides which editing views are shown and
     * whether the right title button does anything.
     */
    private int page;
    /**
     * Starts as the intent extra, or 0 when the extra is absent, and is then replaced by the
     * reply's submit_id in load. Later corrections and the cache file name use the server's id.
     */
    private long submit_id;
    private TextView nameText, stateText, boardText, commentText;
    private EditText commentEdit;
    private ImageView correctImage;
    private View board;
    private NoteView noteView;
    private NoteBarPlugin noteBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        // Intent data wins when present. Without it, the "page" extra is used and defaults to
        // SUBMIT_CONTENT. For example, NeedSubmitLookResultActivity passes no IntentData and page
        // 2, so the screen opens in correcting mode.
        page = mIntentData != null ? mIntentData.page : getIntent().getIntExtra("page", SUBMIT_CONTENT);
        submit_id = getIntent().getLongExtra("submit_id", 0);
        setContentView(R.layout.activity_homework_more_details);
        nameText = findViewById(R.id.homework_more_name);
        stateText = findViewById(R.id.homework_more_state);
        boardText = findViewById(R.id.homework_more_board_text);
        commentText = findViewById(R.id.homework_more_comment);
        commentEdit = findViewById(R.id.homework_more_comment_edit);
        correctImage = findViewById(R.id.homework_more_correct_pic);
        board = findViewById(R.id.homework_more_board);
        noteView = findViewById(R.id.homework_more_note);
        noteBar = findViewById(R.id.homework_more_notebar);
        // The bar must be bound to the note view and have this activity as its listener before any
        // note starts, because the three onNoteBarPlugin callbacks below rely on it.
        noteBar.setNoteView(noteView);
        noteBar.setOnNoteBarPluginStateListener(this);
        boolean correcting = page == CORRECT_CONTENT;
        noteBar.setVisibility(correcting ? View.VISIBLE : View.GONE);
        commentEdit.setVisibility(correcting ? View.VISIBLE : View.GONE);
        // The right title button exists only in correcting mode; onClickRight checks page again
        // anyway.
        if (correcting)
            setTitleRight("批改");
        // Runs after every view is found, because the reply callback writes into them.
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("作业详情");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (page == CORRECT_CONTENT) {
            // Ends the note view's current edit before the bar is asked hasNote and before correct
            // captures the board.
            noteView.closeCurEdit();
            correct(noteBar.hasNote());
        }
    }

    private void load() {
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        JSONObject json = new JSONObject();
        try {
            // mes_get_id is 0 when there is no intent data. Both ids are sent and the reply's
            // submit_id is kept, so the screen works from either entry point.
            json.put("uid", identity.uid).put("uid_child", identity.uid_child).put("submit_id", submit_id)
                    .put("mes_get_id", mIntentData == null ? 0 : mIntentData.mes_get_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 216, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    // A missing or non-positive res counts as failure, and the server's reason is
                    // shown instead of the data.
                    if (reply.optInt("res") <= 0) {
                        showMessage(reply.optString("reason"));
                        return;
                    }
                    // Opened from SubmitResultActivity, the intent carries no submit_id, so this
                    // value is the only one a later 21/217 can use.
                    submit_id = reply.optLong("submit_id");
                    nameText.setText(reply.optString("real_name") + "  " + reply.optString("create_time"));
                    stateText.setText(MesStatus.text(reply.optInt("mes_status")));
                    boardText.setText(reply.optString("content"));
                    String comment = reply.optString("comment");
                    commentText.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
                    // The text is set even when the view is hidden by an empty comment.
                    commentText.setText("评语：" + comment);
                    String pic = reply.optString("correct_pic");
                    correctImage.setVisibility(TextUtils.isEmpty(pic) ? View.GONE : View.VISIBLE);
                    // No download is started for an empty correct_pic; the album drawable goes to
                    // the download listener.
                    if (!TextUtils.isEmpty(pic)) {
                        Drawable d = getResources().getDrawable(R.drawable.album_6_8_picture);
                        FileCacheForImage.DownloadImage(pic, correctImage, new FileCacheForImage.SimpleDownCaCheListener(d));
                    }
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    /** With a note, the board (the handed-in text under the note) is uploaded as a picture first. */
    private void correct(boolean withNote) {
        // Read and trimmed before any async work so the upload thread uses this snapshot; an empty
        // comment is still sent.
        final String comment = commentEdit.getText().toString().trim();
        if (!withNote) {
            // Without a note, nothing is uploaded and correct_pic is sent as an empty string.
            sendCorrect(comment, "");
            return;
        }
        // One file per submission in the cache dir, e.g. submit_id 57 gives
        // homework_correct_57.png; a repeat correction overwrites it.
        final File file = new File(getCacheDir(), "homework_correct_" + submit_id + ".png");
        try {
            // Bitmap.createBitmap throws for a zero width or height, so a board that is not laid
            // out yet still gets a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(board.getWidth(), 1), Math.max(board.getHeight(), 1), Bitmap.Config.ARGB_8888);
            board.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            showMessage("保存笔记失败");
            return;
        }
        showLoad();
        // OSSUtil.upload returns the URL directly, so it runs off the main thread; the result is
        // handed back with runOnUiThread because the views and sendCorrect need the UI thread.
        new Thread() {
            @Override
            public void run() {
                final String url = OSSUtil.getInstance(HomeworkMoreDetailsActivity.this)
                        .upload("homework/", OSSUtil.getOSSPictureName(file.getPath(), false), file.getPath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoad();
                        // TextUtils.isEmpty covers both a null and an empty URL as a failed
                        // upload.
                        if (TextUtils.isEmpty(url))
                            showMessage("上传失败");
                        else
                            sendCorrect(comment, url);
                    }
                });
            }
        }.start();
    }

    private void sendCorrect(String comment, String correct_pic) {
        JSONObject json = new JSONObject();
        try {
            // The uid here comes from BaseData.uid, while load takes it from the identity bean.
            json.put("uid", BaseData.getInstance(this).uid).put("submit_id", submit_id).put("comment", comment).put("correct_pic", correct_pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 217, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    // The reason is shown for both outcomes; only a positive res clears the note
                    // and comment and reloads.
                    showMessage(reply.optString("reason"));
                    if (reply.optInt("res") > 0) {
                        noteBar.closeNote();
                        commentEdit.setText("");
                        // Reloading shows the comment and corrected picture the server now holds.
                        load();
                    }
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    @Override
    public void onNoteBarPluginStartNote() {
        // Hides the previous corrected picture while a new note is drawn.
        correctImage.setVisibility(View.GONE);
    }

    @Override
    public void onNoteBarPluginClickScreenshot() {
        // The screenshot button sends a correction only when there is a note; otherwise it only
        // shows a message.
        if (noteBar.hasNote())
            correct(true);
        else
            showMessage("还没有笔记");
    }

    @Override
    public void onNoteBarPluginEndNote() {
    }
}
