/*
 * Lets PhotoViews sit in a swiping pager. When the pager's own intercept check throws
 * IllegalArgumentException, the event is simply not intercepted.
 */
package garneRio.EduYunClient.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager：缩放手势中的多指事件会让ViewPager抛出指针越界，这里忽略该异常
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False leaves the event with the child, so the pinch goes on.
            return false;
        }
    }
}
