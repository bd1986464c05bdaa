/*
 * A floating toolbar that drives a separate NoteView supplied through setNoteView. Drawing buttons
 * show the note view and set its type, the revoke, delete and save buttons call into it, and the
 * exit button hides it. Color and size pickers are NoteColorView and NoteSizeView popups created
 * on first use inside the root layout. Their callbacks update the toolbar's swatch and size label
 * and forward the value to the note view. Every tool button first closes both pickers, and the
 * note starting, a screenshot request and the note ending are reported to an optional listener.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class NoteBarPlugin extends FrameLayout implements View.OnClickListener, NoteColorView.onNoteColorListener, NoteSizeView.onNoteSizeListener,Runnable{

    private TextView mSaveText,mSizeText;
    private NoteView mNoteView;
    private NoteColorView mColorView;
    private NoteSizeView mSizeView;
    private RadioGroup mToolGroup;
    private LinearLayout mTools,mRootLayout;
    private ImageView mOpenArrow,mColorImage,mOpenButton;
    private onNoteBarPluginStateListener mStateListener;
    /**
     * Bottom margin given to each picker popup, taken from the toolbar corner size in initView.
     */
    private int mViewMargin = 0;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public NoteBarPlugin(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoteBarPlugin(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteBarPlugin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Null or empty text leaves the current label in place, so a caller cannot blank the save
     * button this way.
     */
    public void setSaveCharSequence(CharSequence save){
        if(!TextUtils.isEmpty(save))
            mSaveText.setText(save);
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_float_notebar_group_layout,this);

        RoundFrameLayout mRoundLayout = findViewById(R.id.notebar_bar_tool_round_layout);
        float corner = getResources().getDimension(R.dimen.notebar_corners_size);
        mRoundLayout.setRoundRadius(corner, 0, corner, 0);
        mViewMargin = (int) corner;
        mRootLayout = findViewById(R.id.notebar_group_layout);

        mTools = findViewById(R.id.notebar_bar_tools);
        mToolGroup = findViewById(R.id.notebar_tool_group);
        mColorImage = findViewById(R.id.notebar_select_color_iamge);
        mOpenArrow = findViewById(R.id.notebar_tool_open_arrow);
        mSizeText = findViewById(R.id.notebar_select_textsize_text);

        findViewById(R.id.notebar_tool_rect).setOnClickListener(this);
        findViewById(R.id.notebar_tool_circle).setOnClickListener(this);
        findViewById(R.id.notebar_tool_beeline).setOnClickListener(this);
        findViewById(R.id.notebar_tool_line).setOnClickListener(this);
        findViewById(R.id.notebar_tool_text).setOnClickListener(this);
        findViewById(R.id.notebar_tool_revoke).setOnClickListener(this);
        findViewById(R.id.notebar_tool_delete).setOnClickListener(this);
        mSaveText = findViewById(R.id.notebar_tool_save);
        mSaveText.setText("保存笔记");
        findViewById(R.id.notebar_tool_save_layout).setOnClickListener(this);
        findViewById(R.id.notebar_tool_exit_layout).setOnClickListener(this);
        findViewById(R.id.notebar_select_color).setOnClickListener(this);
        findViewById(R.id.notebar_select_textsize).setOnClickListener(this);
        mOpenButton = findViewById(R.id.notebar_tool_close);
        mOpenButton.setOnClickListener(this);
    }

    public void setOnNoteBarPluginStateListener(onNoteBarPluginStateListener listener){
        mStateListener = listener;
    }

    /**
     * Fixes the toolbar's layout width to its measured width once layout has happened; the work
     * runs later on the view's message queue through run().
     */
    public void measuredWidth(){
        post(this);
    }

    @Override
    public void run() {
        // Before the first measure pass the width is 0, so run re-posts itself through
        // measuredWidth and tries again on a later pass; once the width is positive it is written
        // into the layout params, and the width then stays at that number.
        final int width = getMeasuredWidth();
        if(width > 0){
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = width;
            setLayoutParams(params);
        }else
            measuredWidth();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the two picker buttons starts by closing both pickers, and each
        // picker button closes the other one, so at most one popup is open at a time.
        switch (v.getId()){
            case R.id.notebar_select_color:
                // Tapping the color button while its popup is showing hides it again, so the
                // button works as a toggle.
                closeSizeView();
                if(colorViewOpen())
                    closeColorView();
                else
                    openColorView();
                break;
            case R.id.notebar_select_textsize:
                closeColorView();
                if(sizeViewOpen())
                    closeSizeView();
                else
                    openSizeView();
                break;
            case R.id.notebar_tool_beeline://直线
                checkSelectWindowOpen();
                openNote(2);
                break;
            case R.id.notebar_tool_circle://圆形
                checkSelectWindowOpen();
                openNote(4);
                break;
            case R.id.notebar_tool_close://展开
                checkSelectWindowOpen();
                // A visible arrow means the tool row is collapsed; this branch expands it and
                // swaps the button icon, and the else branch collapses it again.
                if(mOpenArrow.getVisibility() == View.VISIBLE){
                    mTools.setVisibility(View.VISIBLE);
                    mOpenArrow.setVisibility(View.GONE);
                    mOpenButton.setImageResource(R.drawable.tools_9);
                }else{
                    mTools.setVisibility(View.GONE);
                    mOpenArrow.setVisibility(View.VISIBLE);
                    mOpenButton.setImageResource(R.drawable.tools_1);
                }
                break;
            case R.id.notebar_tool_delete://删除
                checkSelectWindowOpen();
                clearNoteWarn();
                break;
            case R.id.notebar_tool_exit_layout://退出
                checkSelectWindowOpen();
                closeNoteWarn();
                break;
            case R.id.notebar_tool_line://线
                checkSelectWindowOpen();
                openNote(1);
                break;
            case R.id.notebar_tool_rect://矩形
                checkSelectWindowOpen();
                openNote(3);
                break;
            case R.id.notebar_tool_revoke://撤销
                checkSelectWindowOpen();
                if(mNoteView != null)
                    mNoteView.revoke();
                break;
            case R.id.notebar_tool_save_layout://保存
                checkSelectWindowOpen();
                // Ends the note view's current edit before the listener is told to take the
                // screenshot; with no listener set, saving only ends the edit.
                if(mNoteView != null)
                    mNoteView.closeCurEdit();
                if(mStateListener != null)
                    mStateListener.onNoteBarPluginClickScreenshot();
                break;
            case R.id.notebar_tool_text://文字
                checkSelectWindowOpen();
                openNote(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteColor(int color, int position) {
        // The list position is ignored; only the color value is used.
        setNoteColro(color);
    }

    private void setNoteColro(int color){
        // The color is not kept in a field, so a note view set later through setNoteView does not
        // receive it even though the swatch already shows it.
        mColorImage.setImageDrawable(new ColorDrawable(color));
        if(mNoteView != null)
            mNoteView.setColor(color);
    }

    @Override
    public void onNoteSize(int size, int position) {
        setNoteSize(size);
    }

    private void setNoteSize(int size){
        // As with color, the size is only shown and forwarded; nothing here stores it for a note
        // view set later.
        mSizeText.setText(String.valueOf(size));
        if(mNoteView != null)
            mNoteView.setTextSize(size);
    }

    private void openColorView(){
        // The popup is built and added to mRootLayout only on the first open; later opens and
        // closes just toggle its visibility, so its selection survives closing.
        if(mColorView == null){
            mColorView = new NoteColorView(getContext(),this);
            final int index = getChildCount();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = mViewMargin;
            mRootLayout.addView(mColorView,index - 1,lp);
        }
        mColorView.setVisibility(View.VISIBLE);
    }

    private boolean colorViewOpen(){
        return mColorView != null && mColorView.getVisibility() == View.VISIBLE;
    }

    private void closeColorView(){
        if(mColorView != null)
            mColorView.setVisibility(View.GONE);
    }

    private void openSizeView(){
        if(mSizeView == null){
            mSizeView = new NoteSizeView(getContext(),this);
            final int index = getChildCount();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = mViewMargin;
            mRootLayout.addView(mSizeView,index - 1,lp);
        }
        mSizeView.setVisibility(View.VISIBLE);
    }

    private boolean sizeViewOpen(){
        return mSizeView != null && mSizeView.getVisibility() == View.VISIBLE;
    }

    private void closeSizeView(){
        if(mSizeView != null)
            mSizeView.setVisibility(View.GONE);
    }

    /**
     * Hides both popups; called first by every button other than the two pickers.
     */
    private void checkSelectWindowOpen(){
        closeColorView();
        closeSizeView();
    }

    private int getNoteType(){
        // Returns the note view's type only while it is showing, and 0 when it is hidden or not
        // set.
        return mNoteView != null && mNoteView.getVisibility() == View.VISIBLE ? mNoteView.getType() : 0;
    }

    public void setNoteView(NoteView noteView){
        this.mNoteView = noteView;
    }

    public void clearNoteWarn(){
        // With no note view or no drawn content, nothing happens. When hosted in an Activity the
        // user must confirm through a dialog; in any other context the note is cleared at once.
        if(hasNote()){
            final Context context = getContext();
            if(context instanceof Activity)
                CommonDialog.Build((Activity) context).setMessage("确定要清空笔记吗？").setConfirm(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoteView.clear();
                    }
                }).showconfirm();
            else
                mNoteView.clear();
        }
    }

    public void closeNoteWarn(){
        // Unsaved content leads to the same confirm-or-direct choice as clearNoteWarn; with
        // nothing drawn the note closes without asking.
        if(hasNote()){
            final Context context = getContext();
            if(context instanceof Activity)
                CommonDialog.Build((Activity) context).setMessage("笔记没有保存，确定关闭？").setConfirm(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeNote();
                    }
                }).showconfirm();
            else
                closeNote();
        }else
            closeNote();
    }

    public boolean hasNote(){
        return mNoteView != null && mNoteView.hasNote();
    }

    public void closeNote(){
        // Unchecks whichever tool radio button was chosen, even when no note view is set.
        mToolGroup.clearCheck();
        if(mNoteView != null){
            // The end is reported only if the note view was not already hidden, so closing twice
            // gives a single onNoteBarPluginEndNote.
            if(mNoteView.getVisibility() != View.GONE && mStateListener != null)
                mStateListener.onNoteBarPluginEndNote();
            mNoteView.resetNote();
            mNoteView.setVisibility(View.GONE);
        }
    }

    private void openNote(int type){
        if(mNoteView != null){
            // The start is reported only when the note view goes from hidden to visible; switching
            // tools while drawing only changes the type.
            if(mNoteView.getVisibility() != View.VISIBLE && mStateListener != null)
                mStateListener.onNoteBarPluginStartNote();
            mNoteView.setType(type);
            mNoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks to the host: start when the note view first becomes visible, screenshot on save,
     * and end when a visible note view is closed.
     */
    public interface onNoteBarPluginStateListener{
        void onNoteBarPluginStartNote();
        void onNoteBarPluginClickScreenshot();
        void onNoteBarPluginEndNote();
    }
}
