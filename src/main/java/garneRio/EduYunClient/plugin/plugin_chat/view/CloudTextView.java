/*
 * Shows a list of contact names as chip images inside an EditText that takes no typing, 20 names
 * per page. setContacts stores the list, the host activity and a flag, then builds the first page,
 * and each showMore call appends the next page until all names are in. Each page is built off the
 * UI thread: every name is appended to a shared SpannableStringBuilder, rendered to a bitmap chip
 * through getSpanView, and covered by an ImageSpan. The finished text is then posted to the main
 * looper for setText. The activity's showLoad and dismissLoad bracket every build, and
 * setShowMoreVIsible hides its show-more control once the last page is shown.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingStateDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.UIUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 聊天群发支持回显的输入框
 */
public class CloudTextView extends EditText {

    /**
     * Shared between the worker thread that fills it and the main-thread runnable that shows it;
     * each build swaps in a new builder.
     */
    private SpannableStringBuilder mSpannableStringBuilder;
    private List<PersonData> mContactEntities;
    /**
     * Page n covers list indices n*20 through n*20+19.
     */
    private int mDataIndex;//已加载页数
    private BatchSendingStateDetailActivity mParentActivity;
    /**
     * Passed back unchanged to setShowMoreVIsible when the last page is shown.
     */
    private int mShowFlag;
    public CloudTextView(Context context) {
        super(context);
        init();
    }

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.message_text_size));
        paint.setColor(Color.GRAY);
        super.onDraw(canvas);
    }

    private void initData(){
        // Requires that setContacts has already set a non-null list; an empty list leaves the text
        // untouched.
        if(mContactEntities.size()>0){
            initSpan(getContext());
        }
    }
    private void initSpan(final Context context){
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParentActivity.showLoad();
            }
        });
        mSpannableStringBuilder = new SpannableStringBuilder();
        final Context appContext = context.getApplicationContext();
        // Builds the first page on a Timer thread 50 ms later; cancelling the timer inside the
        // task ends that thread after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                List<SpanData> spanDatas = new ArrayList<>();
                final int max;
                // Caps the first page at 20 names.
                if(mContactEntities.size()<=20){
                    max = mContactEntities.size();
                }else{
                    max = 20;
                }
                for (int i = 0; i < max; i++) {
                    PersonData entity = mContactEntities.get(i);
                    SpanData spanData = new SpanData();
                    String name = entity.real_name;
                    // start and end are taken right after each append, so they are absolute
                    // offsets that later appends do not shift.
                    mSpannableStringBuilder.append(name);
                    final UnSpanText spanText = new UnSpanText(mSpannableStringBuilder.length() - name.length(),
                            mSpannableStringBuilder.length(), name);
                    BitmapDrawable drawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(appContext, spanText.showText.toString(),
                            CloudTextView.this.getMeasuredWidth(),CloudTextView.this.getMeasuredHeight()));
                    // Divides the chip bitmap size by the screen density, so at density 3 a bitmap
                    // 300 pixels wide gets bounds 100 pixels wide.
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (drawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                    final MyImageSpan imageSpan = new MyImageSpan(drawable, spanText.showText.toString());
                    spanData.start = spanText.start;
                    spanData.end = spanText.end;
                    spanData.myImageSpan = imageSpan;
                    spanDatas.add(spanData);
                }
                // Attaches the spans only after all names of the page are appended;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of a span.
                for (int i = 0; i < spanDatas.size(); i++) {
                    SpanData spanData = spanDatas.get(i);
                    mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // setText and the activity calls have to run on the main thread, hence the post to
                // the application's main looper.
                Handler handler = new Handler(appContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setText(mSpannableStringBuilder);
                        invalidate();
                        mParentActivity.dismissLoad();
                    }
                });
            }
        },50);
        // Set synchronously while scheduling, before the timer task runs, so showMore treats the
        // first page as loaded.
        mDataIndex = 1;
    }
    public void showMore(){
        // Counts the pages as the list size divided by 20, rounded up; 45 names give 3 pages, so
        // showMore does work twice after the first page.
        double toBeShowPage = mContactEntities.size()/(double)20;
        if(Math.ceil(toBeShowPage)> mDataIndex){
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentActivity.showLoad();
                }
            });
            // Starts from the text already shown, so new chips follow the existing ones and their
            // spans are kept.
            mSpannableStringBuilder = new SpannableStringBuilder(this.getText());
            final Context appContext = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SpanData> spanDatas = new ArrayList<>();
                    int max;
                    int min = mDataIndex *20;
                    // For 45 names, the first call covers indices 20 to 39 because 25 remain, more
                    // than 20, and the second call covers 40 to 44.
                    if(mContactEntities.size()-mDataIndex *20>20){
                        max = mDataIndex *20+20;
                    }else{
                        max =mContactEntities.size();
                    }
                    for (int i = min; i < max; i++) {
                        PersonData entity = mContactEntities.get(i);
                        SpanData spanData = new SpanData();
                        String name = entity.real_name;
                        mSpannableStringBuilder.append(name);
                        final UnSpanText spanText = new UnSpanText(mSpannableStringBuilder.length() - name.length(),
                                mSpannableStringBuilder.length(), name);
                        BitmapDrawable drawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(appContext, spanText.showText.toString(),
                                CloudTextView.this.getMeasuredWidth(),CloudTextView.this.getMeasuredHeight()));
                        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (drawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan imageSpan = new MyImageSpan(drawable, spanText.showText.toString());
                        spanData.start = spanText.start;
                        spanData.end = spanText.end;
                        spanData.myImageSpan = imageSpan;
                        spanDatas.add(spanData);
                    }
                    for (int i = 0; i < spanDatas.size(); i++) {
                        SpanData spanData = spanDatas.get(i);
                        mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    Handler handler = new Handler(appContext.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(mSpannableStringBuilder);
                            mParentActivity.dismissLoad();
                            // Advances only here, on the main thread, after the page is shown;
                            // with 45 names it reaches 3 after the second call and the show-more
                            // control is hidden.
                            mDataIndex++;
                            if(Math.ceil(toBeShowPage)== mDataIndex){
                                mParentActivity.setShowMoreVIsible(mShowFlag,false);
                            }
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Replaces the list and the host activity, then builds the first page right away.
     */
    public void setContacts(List<PersonData> entities, BatchSendingStateDetailActivity activity,int showFlag){
        mContactEntities = entities;
        mParentActivity = activity;
        mShowFlag = showFlag;
        initData();
    }




    private int itemPadding;

    private void init() {
        // Padding put around each chip so that neighbouring names do not touch.
        itemPadding = getResources().getDimensionPixelSize(R.dimen.common_dp_3);
        // 禁止输入
        this.setKeyListener(null);
    }
    /**
     * Empties the text, then rebuilds the first page from the current list; initSpan sets
     * mDataIndex back to 1.
     */
    public void clearSpans(){
        mSpannableStringBuilder = new SpannableStringBuilder();
        setText(mSpannableStringBuilder);
        initData();
    }
    /**
     * Builds the chip for one name as a single-line TextView on the mention background, limited to
     * this view's measured size and using this view's text size and colour. The TextView is
     * wrapped in a padded FrameLayout, which UIUtils turns into a drawable.
     */
    public View getSpanView(Context context,String showName,int maxWidth,int maxHeight){
        TextView textView = new TextView(context);
        textView.setMaxWidth(maxWidth);
        textView.setMaxHeight(maxHeight);
        textView.setText(showName);
        textView.setSingleLine(true);
        textView.setTextSize(getTextSize());
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.cloud_edittext_common_mentions_background));
        textView.setTextColor(getCurrentTextColor());

        FrameLayout view = new FrameLayout(context);
        view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        view.addView(textView);
        return view;
    }
    /**
     * Returns true for any non-null id.
     */
    public boolean checkInputSpan(String spanId){
        return spanId != null;
    }



    /**将ImageSpan抽象出来，数据对象*/
    private class SpanData{
        public int start;
        public int end;
        public MyImageSpan myImageSpan;
    }
    /**
     * An ImageSpan that also keeps the plain name it displays, readable through getShowText.
     */
    private class MyImageSpan extends ImageSpan{
        private String showText;
        public MyImageSpan(Drawable b,String showText) {
            super(b);
            this.showText = showText;
        }
        public String getShowText(){
            return showText;
        }
    }
    /**
     * The character range of one appended name in the builder, together with the name itself.
     */
    private class UnSpanText{
        public int start;
        public int end;
        public CharSequence showText;
        public UnSpanText(int start,int end,CharSequence span){
            this.start = start;
            this.end = end;
            this.showText = span;
        }
    }
}
