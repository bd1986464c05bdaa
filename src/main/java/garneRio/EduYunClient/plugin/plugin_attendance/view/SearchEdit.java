/*
 * EditText that treats its right compound drawable as a tappable icon: a touch that goes down and
 * comes up inside the icon's square calls OnClickIconListener, and the default listener clears the
 * text. The view listens to its own focus changes and forwards them to a listener stored by the
 * overridden setOnFocusChangeListener. While focusHideHint is on, the hint is saved and blanked on
 * focus gain and restored on focus loss. requestFocusEx focuses the field, moves the caret to the
 * end and shows the keyboard. The TextWatcher methods are empty.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 带搜索图标的EditText,右图标点击事件可通过setOnClickIconListener设置
 */

public class SearchEdit extends EditText implements View.OnFocusChangeListener,TextWatcher{
    /**
     * The last hint captured, restored when focus is lost.
     */
    private String mHintStr;
    private Drawable mRightIcon;
    /**
     * Resource id of the current icon, or 0 when the icon came from a Drawable or from XML. It
     * lets setRightIcon(int) skip reloading the same id.
     */
    private int mRightIconRes;
    /**
     * True while the current gesture began on the icon.
     */
    private boolean mTouchIcon;
    private View.OnFocusChangeListener onFocusChangeListener;
    private OnClickIconListener iconListener;
    private boolean focusHideHint = true;

    public SearchEdit(Context context) {
        super(context);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchEdit(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The hint may be absent, in which case mHintStr is null. Index 2 of
     * getCompoundDrawables is the right drawable.
     */
    private void initView() {
        mHintStr = getHint() == null ? null : getHint().toString();
        mRightIcon = getCompoundDrawables()[2];
        if (mRightIcon != null)
            mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
        // The superclass setter is used because the override only stores an outside listener and
        // would not register this view.
        super.setOnFocusChangeListener(this);
       addTextChangedListener(this);
    }

    /**
     * 可以通过此方法获取焦点并显示键盘
     */
    public boolean requestFocusEx() {
        // Returns true only when the view lacked focus and requestFocus succeeded. A view that
        // already has focus returns false and no keyboard is shown.
        if (!hasFocus()) {
            if(requestFocus()){
                Editable editable = getText();
                if (!TextUtils.isEmpty(editable))
                    setSelection(editable.length());
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(this,InputMethodManager.SHOW_FORCED);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the listener instead of registering it, so the internal hint handling stays in place.
     * onFocusChange calls the stored listener afterwards.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        onFocusChangeListener = l;
    }

    public void setDefaultClickIconListener(){
        // Keeps the current listener only if it is already a DefaultClickIcon, so a custom
        // listener is replaced.
        if (iconListener == null || !(iconListener instanceof DefaultClickIcon))
            setOnClickIconListener(new DefaultClickIcon());
    }

    public void setOnClickIconListener(OnClickIconListener l){
        iconListener = l;
    }

    public void setFocusHideHint(boolean yes){
        if (focusHideHint != yes){
            focusHideHint = yes;
            // Turning the flag off while focused restores the hint at once, because focus gain
            // blanked it. Turning it on while focused waits for the next focus change.
            if (!focusHideHint && hasFocus()){
                setHint(mHintStr);
            }
        }
    }

    /**
     * Resource id 0 and the already-loaded id are ignored. The icon is set as the right compound
     * drawable, which the touch test reads.
     */
    public void setRightIcon(int resid){
        if (resid != 0 && mRightIconRes != resid){
            mRightIcon = getContext().getResources().getDrawable(resid);
            if (mRightIcon != null) {
                mRightIconRes = resid;
                mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mRightIcon, getCompoundDrawables()[3]);
            }
        }
    }

    /**
     * Null or the same drawable is ignored. The id is reset to 0 so that any later
     * setRightIcon(int) loads its resource.
     */
    public void setRightIcon(Drawable drawable){
        if (drawable != null && mRightIcon != drawable){
            mRightIconRes = 0;
            mRightIcon = drawable;
            mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(), mRightIcon.getIntrinsicHeight());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mRightIcon, getCompoundDrawables()[3]);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusHideHint) {
            if (hasFocus) {
                // The hint is captured again on each focus gain, so a hint changed while unfocused
                // is the one restored.
                mHintStr = getHint() == null ? null : getHint().toString();
                setHint("");
            } else
                setHint(mHintStr);
        }
        if (onFocusChangeListener != null)
            onFocusChangeListener.onFocusChange(v, hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, icon touches are not tracked.
        if (!isEnabled())
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchIcon = touchRightIcon(event);
                break;
            case MotionEvent.ACTION_UP:
                // A click needs both the down and the up inside the icon. Lifting outside it
                // clears the flag with no callback.
                if (mTouchIcon) {
                    mTouchIcon = touchRightIcon(event);
                    if (mTouchIcon) {
                        if (iconListener != null){
                            iconListener.onClickIcon(this);
                             mTouchIcon = false;
                            // Turning the UP into CANCEL ends the gesture in the EditText without
                            // handling the release as a tap on the text.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return super.onTouchEvent(event);
                        }else
                            mTouchIcon = false;
                    }else
                        mTouchIcon = false;
                }else
                    mTouchIcon = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchIcon = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private  boolean touchRightIcon(MotionEvent event){
        boolean touch = false;
        // Reads the current compound drawable rather than mRightIcon, so an icon removed through
        // setCompoundDrawables cannot be hit.
        if (getCompoundDrawables()[2] != null)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int top = getPaddingTop();
            // The hit area is a square whose side is the content height, placed against the right
            // padding. With width 400, paddingRight 10, height 100 and top/bottom padding 10, the
            // content height is 80, so x must lie in (310, 390) and y in (10, 90).
            int height = getHeight() - top  - getPaddingBottom();
            int right = getPaddingRight();
            //判断触摸点是否在水平范围内
            touch  = (x > getWidth()- right - height && x < (getWidth() - right));
            if (touch){
                //判断触摸点是否在竖直范围内
                touch = y > top && y < (top + height);
            }
        }
        return touch;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Receives the view whose right icon was tapped.
     */
    public interface OnClickIconListener{
        void onClickIcon(SearchEdit edit);
    }

    /**
     * The default icon action empties the text.
     */
    private static class DefaultClickIcon implements  OnClickIconListener{
        @Override
        public void onClickIcon(SearchEdit edit) {
            edit.setText("");
        }
    }
}
