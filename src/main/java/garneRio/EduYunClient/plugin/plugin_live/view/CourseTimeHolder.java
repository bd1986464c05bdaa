/*
 * Builds a grid cell view in code, a FrameLayout with centred text and a small corner mark, and
 * keeps three flags that update() turns into background and text colours. The owner sets the text,
 * attaches any object and marks the slot occupied or clashing. A tap first goes to the click
 * listener, which may consume it. Otherwise the tap toggles selection only when the slot is
 * neither occupied nor clashing, then reports the new state to the select listener.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * One time slot in a grid: its text, selected (orange) or not, and occupied (a mark; a slot
 * occupied or clashing can't be picked). A tap asks onClickCourseListener first (with whether the
 * slot is occupied); unless it returns true the selection flips and onSelectChangeListener hears.
 */
public class CourseTimeHolder extends RecyclerView.ViewHolder {

    public interface onClickCourseListener {
        /** Returns true to keep the selection as it is. */
        boolean onClickCourse(CourseTimeHolder holder, boolean occupied);
    }

    public interface onSelectChangeListener {
        void onSelectChange(CourseTimeHolder holder, boolean selected);
    }

    private final TextView text;
    private final ImageView mark;
    /**
     * Clash and occupied both stop a tap from toggling selection, but only clash changes the
     * background and only occupied greys the text.
     */
    private boolean selected, occupied, clash;
    /**
     * Payload owned by the caller; the holder itself never reads it.
     */
    private Object object;
    private onClickCourseListener clickListener;
    private onSelectChangeListener selectListener;

    public CourseTimeHolder(ViewGroup parent) {
        super(new FrameLayout(parent.getContext()));
        FrameLayout layout = (FrameLayout) itemView;
        // 44 dp in pixels, e.g. 88 px at density 2; the mark is a square a third of that, 29 px,
        // pinned to the top right.
        int height = (int) (44 * parent.getResources().getDisplayMetrics().density);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(12);
        layout.addView(text, new FrameLayout.LayoutParams(-1, -1));
        mark = new ImageView(parent.getContext());
        layout.addView(mark, new FrameLayout.LayoutParams(height / 3, height / 3, Gravity.RIGHT | Gravity.TOP));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean blocked = occupied || clash;
                // The listener sees the blocked state before anything changes and may return true
                // to swallow the tap.
                if (clickListener != null && clickListener.onClickCourse(CourseTimeHolder.this, blocked))
                    return;
                // Without a consuming listener, a blocked slot still ignores the tap.
                if (blocked)
                    return;
                setSelected(!selected);
                if (selectListener != null)
                    selectListener.onSelectChange(CourseTimeHolder.this, selected);
            }
        });
        // Paints the initial unselected state: a white cell with dark grey text.
        update();
    }

    public void setOnClickCourseListener(onClickCourseListener l) {
        clickListener = l;
    }

    public void setOnSelectChangeListener(onSelectChangeListener l) {
        selectListener = l;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setTimeText(String time) {
        text.setText(time);
    }

    public void setTime(int beginHour, int beginMin, int endHour, int endMin) {
        // Zero-padded to two digits, so 8, 0, 9, 30 becomes 08:00-09:30.
        text.setText(String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d", beginHour, beginMin, endHour, endMin));
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Doesn't check occupied or clash and doesn't call the select listener, so code can select a
     * blocked slot directly.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        update();
    }

    /** Occupied, marked with the image res (0: not occupied, no mark). */
    public void setOccupied(int res) {
        occupied = res != 0;
        mark.setImageResource(res);
        update();
    }

    /** Occupied (sold out) with no mark. */
    public void setOccupied() {
        occupied = true;
        mark.setImageDrawable(null);
        update();
    }

    /**
     * Sets clash alone; selected and occupied keep their values, and normalState undoes only this
     * flag.
     */
    public void clashState() {
        clash = true;
        update();
    }

    public void normalState() {
        clash = false;
        update();
    }

    private void update() {
        itemView.setSelected(selected);
        // Selected wins over clash, so a selected clashing slot is orange, not pink; text is white
        // when selected, light grey when occupied, else dark grey.
        itemView.setBackgroundColor(selected ? 0xFFFF9800 : clash ? 0xFFFFCDD2 : Color.WHITE);
        text.setTextColor(selected ? Color.WHITE : occupied ? Color.LTGRAY : Color.DKGRAY);
    }
}
