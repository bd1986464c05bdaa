/*
 * Shows a title, a multiple-choice ListView over the items and a confirm button, all built in the
 * constructor and installed in onCreate. Confirming gathers the ticked items from the list's
 * checked positions. If any are ticked, it dismisses and passes them to the listener with type 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.ui.base.BaseDialog;

/** Ticks several items of a list; "确定" hands back the ticked ones (type 0). */
public class MultiSelectDialog<T> extends BaseDialog {
    private LinearLayout root;
    private final ListView list;
    private CallBackListTypeListener<T> listener;

    public MultiSelectDialog(Activity activity, final List<T> items, String title) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(activity);
        tv.setText(title);
        root.addView(tv);
        list = new ListView(activity);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, items));
        // Height 0 with weight 1 lets the list take whatever height the title and button leave, so
        // the button stays on screen for long lists.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        Button ok = new Button(activity);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks positions in order, so picked keeps the items' order; if checked is null,
                // nothing is picked.
                List<T> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < items.size(); i++)
                    if (checked != null && checked.get(i))
                        picked.add(items.get(i));
                // With nothing ticked, the button does nothing and the dialog stays open.
                if (picked.isEmpty())
                    return;
                dismiss();
                if (listener != null)
                    listener.callBack(picked, 0);
            }
        });
        root.addView(ok);
        this.root = root;
    }

    public void setCallBackListTypeListener(CallBackListTypeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
    }
}
