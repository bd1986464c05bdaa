/*
 * Records annotations drawn by touch and paints them over the view's children. Each gesture builds
 * one Note from the current type, colour and size. ACTION_DOWN starts it in current, MOVE extends
 * its end point and path, and UP commits it to notes. onDraw paints the committed notes, then the
 * one in progress. Text works differently: a tap places an EditText child at the touch point, and
 * the text only becomes a Note when closeCurEdit runs, which setType and a later tap trigger,
 * while clear and resetNote drop the open box instead. Colour and size changes apply to the open
 * box and to later notes, never to notes already made.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing layer over a handed-in homework. Types: 1 free line, 2 straight line, 3 rectangle,
 * 4 circle, 5 text (a tap opens an edit box there; closeCurEdit turns it into a note).
 */
public class NoteView extends FrameLayout {
    /**
     * Committed notes in drawing order; revoke removes from the end, so it undoes the newest.
     */
    private final List<Note> notes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as free line; resetNote returns to these same defaults.
     */
    private int type = 1;
    private int color = Color.RED;
    private int textSize = NoteSizeView.getSize(0);
    /**
     * The shape being dragged; null between gestures and never set in text mode.
     */
    private Note current;
    /**
     * The open text box, at most one at a time; null when none is open.
     */
    private EditText editText;

    public NoteView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, so without this the notes would never be painted.
        setWillNotDraw(false);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setType(int type) {
        // Switching tool first commits any open text, so a typed note is neither lost nor left
        // editable.
        closeCurEdit();
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
        if (editText != null)
            editText.setTextColor(color);
    }

    public void setTextSize(int size) {
        this.textSize = size;
        if (editText != null)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public boolean hasNote() {
        // Counts typed but uncommitted text too, so callers see a note before closeCurEdit has
        // run.
        return !notes.isEmpty() || (editText != null && editText.getText().length() > 0);
    }

    /** Takes back the last note. */
    public void revoke() {
        if (!notes.isEmpty()) {
            notes.remove(notes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        removeEdit();
        notes.clear();
        invalidate();
    }

    /** Ends a text being typed: its text becomes a note, an empty one is dropped. */
    public void closeCurEdit() {
        if (editText == null)
            return;
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Uses the current colour and size, which match the box because setColor and
            // setTextSize update the box as well.
            Note note = new Note(5, color, textSize);
            note.text = text;
            note.x1 = editText.getLeft();
            // drawText takes y as the baseline, so one text size is added to the box's top to
            // bring the first line near where it was shown. Example: a box top of 100 with size 40
            // gives a baseline of 140.
            note.y1 = editText.getTop() + textSize;
            notes.add(note);
        }
        removeEdit();
        invalidate();
    }

    /** Back to the start: no notes, free line, the first colour and size. */
    public void resetNote() {
        clear();
        type = 1;
        color = Color.RED;
        textSize = NoteSizeView.getSize(0);
    }

    private void removeEdit() {
        if (editText != null) {
            removeView(editText);
            editText = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In text mode a tap closes the previous box and opens a new one at the touch
                // point, and no shape gesture starts, so MOVE and UP do nothing.
                if (type == 5) {
                    closeCurEdit();
                    editText = new EditText(getContext());
                    editText.setTextColor(color);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    editText.setBackgroundColor(Color.TRANSPARENT);
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = (int) x;
                    lp.topMargin = (int) y;
                    addView(editText, lp);
                    editText.requestFocus();
                    return true;
                }
                current = new Note(type, color, textSize);
                // Both ends start at the touch point, so a tap without movement still commits a
                // zero-size shape.
                current.x1 = current.x2 = x;
                current.y1 = current.y2 = y;
                current.path.moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.x2 = x;
                    current.y2 = y;
                    // Every type records the path, but only the free line draws it; the other
                    // shapes use just the two end points.
                    current.path.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.x2 = x;
                    current.y2 = y;
                    current.path.lineTo(x, y);
                    notes.add(current);
                    current = null;
                    invalidate();
                }
                return true;
        }
        // Any other action, such as cancel, falls to the default handling and leaves current as it
        // is.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Note note : notes)
            draw(canvas, note);
        if (current != null)
            draw(canvas, current);
    }

    private void draw(Canvas canvas, Note note) {
        paint.setColor(note.color);
        paint.setStrokeWidth(4);
        // Text is filled; all shapes are stroked 4 pixels wide.
        paint.setStyle(note.type == 5 ? Paint.Style.FILL : Paint.Style.STROKE);
        switch (note.type) {
            case 1:
                canvas.drawPath(note.path, paint);
                break;
            case 2:
                canvas.drawLine(note.x1, note.y1, note.x2, note.y2, paint);
                break;
            case 3:
                // min and max order the corners so dragging up or left still draws. Example:
                // dragging from (200,50) to (100,150) gives the rectangle from 100,50 to 200,150.
                canvas.drawRect(Math.min(note.x1, note.x2), Math.min(note.y1, note.y2), Math.max(note.x1, note.x2), Math.max(note.y1, note.y2), paint);
                break;
            case 4:
                canvas.drawOval(new RectF(Math.min(note.x1, note.x2), Math.min(note.y1, note.y2), Math.max(note.x1, note.x2), Math.max(note.y1, note.y2)), paint);
                break;
            case 5:
                paint.setTextSize(note.size);
                // drawText does not break at newlines, so each typed line is drawn one font
                // spacing lower than the last.
                String[] lines = note.text.split("\n");
                for (int i = 0; i < lines.length; i++)
                    canvas.drawText(lines[i], note.x1, note.y1 + i * paint.getFontSpacing(), paint);
                break;
        }
    }

    private static class Note {
        final int type, color, size;
        final Path path = new Path();
        float x1, y1, x2, y2;
        String text;

        Note(int type, int color, int size) {
            this.type = type;
            this.color = color;
            this.size = size;
        }
    }
}
