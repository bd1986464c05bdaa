/*
 * Base for a WheelView's items: a subclass supplies the count and the text at an index, and the
 * public setters tune the look. WheelView reads the package-private getters whenever it measures
 * or draws, so a change shows on its next layout or redraw.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

/**
 * The items a WheelView shows, as texts, and how they look: the centre (chosen) item's colour,
 * the others' colour, alignment, boldness, text size and row height in pixels.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private int textColorCenter = Color.BLACK;
    private int textColor = Color.GRAY;
    private int gravity = Gravity.CENTER;
    private boolean bold;
    private int textSize;
    private int height;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        // The defaults follow screen density: at density 2 the text is 32 px and a row is 80 px.
        float density = context.getResources().getDisplayMetrics().density;
        textSize = (int) (16 * density);
        height = (int) (40 * density);
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIfBold(boolean bold) {
        this.bold = bold;
    }

    public void setTextSize(int px) {
        textSize = px;
    }

    public void setHeight(int px) {
        // Row height in pixels; WheelView's measured height is five times this plus padding.
        height = px;
    }

    /**
     * The entry point the wheel draws through; WheelView passes an index in 0 to
     * getItemsCount()-1.
     */
    CharSequence text(int index) {
        return getItemText(index);
    }

    int textColorCenter() {
        return textColorCenter;
    }

    int textColor() {
        return textColor;
    }

    int gravity() {
        return gravity;
    }

    boolean bold() {
        return bold;
    }

    int textSize() {
        return textSize;
    }

    int height() {
        return height;
    }
}
