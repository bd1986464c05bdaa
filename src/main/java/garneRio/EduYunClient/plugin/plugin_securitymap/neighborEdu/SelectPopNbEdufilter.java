/*
 * Builds one popup in the constructor and reuses it. Each selectorPopOption call replaces the
 * popup's title, list adapter, checked row and click listener, then shows it at the bottom of the
 * activity's window. A tap closes the popup before reporting the row's index and text.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A popup at the bottom of the screen listing one filter row's choices; a tap picks one and closes it. */
public class SelectPopNbEdufilter {
    public interface OnSelectionComfirmListener {
        void onComfirm(int position, String content);
    }

    private final Activity activity;
    private final PopupWindow pop;
    private final TextView title;
    private final ListView list;

    public SelectPopNbEdufilter(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        title = new TextView(activity);
        title.setPadding(30, 24, 30, 24);
        list = new ListView(activity);
        root.addView(title);
        root.addView(list);
        // The final true makes the popup focusable, so it takes touches and key presses while
        // open.
        pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set and outside touches enabled, a touch outside the popup
        // closes it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        pop.setOutsideTouchable(true);
    }

    public void setAnimeStyle(int style) {
        pop.setAnimationStyle(style);
    }

    public PopupWindow getPopupWindow() {
        return pop;
    }

    /**
     * A null options list shows an empty list. current is matched with equals through indexOf;
     * when it is absent or null, no row is checked. Each call replaces the previous listener.
     */
    public void selectorPopOption(String name, List<String> options, String current, final OnSelectionComfirmListener lis) {
        title.setText(name);
        final List<String> items = options == null ? new ArrayList<String>() : options;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int at = items.indexOf(current);
        if (at >= 0) {
            list.setItemChecked(at, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the listener runs; items is the same list the adapter
                // shows, so position maps straight to its text.
                pop.dismiss();
                if (lis != null) {
                    lis.onComfirm(position, items.get(position));
                }
            }
        });
        // Anchored on the activity's decor view, so the activity's window must already exist when
        // this is called.
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
