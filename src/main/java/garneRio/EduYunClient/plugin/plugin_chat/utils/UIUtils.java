/*
 * Turns a view into a fixed image by measuring it, laying it out and drawing it onto a bitmap.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class UIUtils {

    /** The view measured, laid out and drawn into a BitmapDrawable of its own size. */
    public static Drawable convertViewToDrawable(View view) {
        // An UNSPECIFIED spec with size 0 sets no limit on either side, so the view is measured at
        // the size its content asks for.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a width or height of 0, so an empty view still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
