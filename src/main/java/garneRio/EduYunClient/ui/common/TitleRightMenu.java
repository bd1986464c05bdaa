/*
 * PopupWindow built once from a list of MenuItem: the constructor inflates one row per item into
 * the menu layout. show then places the menu at the top end of the window, under the title bar
 * when the activity is a BaseTitleActivity with an attached title bar. Being focusable and
 * outside-touchable, it closes on an outside tap or Back.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Drop-down menu under the right end of the title bar: one row (icon and text) per item. A tapped
 * row closes the menu and then runs the item's click.
 */
public class TitleRightMenu extends PopupWindow {

    public static class MenuItem {
        /**
         * 0 means the row has no icon; the icon view is then hidden.
         */
        public int mImageRes;
        public String mItemStr;
        /**
         * May be null; the row then only closes the menu.
         */
        public View.OnClickListener mClick;
    }

    private final Activity mActivity;

    public TitleRightMenu(Activity activity, List<MenuItem> items) {
        super(activity);
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.view_title_right_menu, null);
        for (final MenuItem item : items) {
            // Inflated against the list but not attached, so the row gets the LinearLayout's
            // params; addView below adds it.
            View row = inflater.inflate(R.layout.view_title_right_menu_item, list, false);
            ImageView icon = (ImageView) row.findViewById(R.id.title_right_menu_icon);
            if (item.mImageRes != 0) {
                icon.setImageResource(item.mImageRes);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.title_right_menu_text)).setText(item.mItemStr);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is gone before the item's action runs.
                    dismiss();
                    if (item.mClick != null)
                        item.mClick.onClick(v);
                }
            });
            list.addView(row);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches and Back to dismiss it on
        // older Android versions; a transparent one leaves the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Opens under the title bar of a BaseTitleActivity, otherwise at the top right of the window.
     */
    public void show() {
        // Nothing is shown for an activity that is finishing.
        if (mActivity.isFinishing())
            return;
        View anchor = mActivity instanceof BaseTitleActivity ? ((BaseTitleActivity) mActivity).getTitleBar() : null;
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        // A null window token means the title bar is not attached yet, so the decor view is used
        // as the parent instead.
        if (anchor != null && anchor.getWindowToken() != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // y is the bar's top in the window plus its height, just under it. For example a bar
            // at 72 with height 96 puts the menu at 168. margin is the x offset from the end edge.
            showAtLocation(anchor, Gravity.TOP | Gravity.END, margin, location[1] + anchor.getHeight());
        } else {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, margin, 0);
        }
    }
}
