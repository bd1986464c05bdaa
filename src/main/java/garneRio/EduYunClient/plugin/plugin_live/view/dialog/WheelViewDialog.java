/*
 * Puts the items' string forms on a NumberPicker wheel that starts at the given position. On
 * confirm it dismisses and hands the listener the chosen item with its index. The layout is built
 * in the constructor and installed in onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.ui.base.BaseDialog;

/** Picks one item of a list on a wheel; the items show their toString(). */
public class WheelViewDialog<T> extends BaseDialog {
    private LinearLayout root;
    private final List<T> items;
    private final NumberPicker picker;
    private CallBackObjectTypeListener<T> listener;

    public WheelViewDialog(Activity activity, List<T> items, String title, int position) {
        super(activity);
        this.items = items;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(activity);
        tv.setText(title);
        root.addView(tv);
        picker = new NumberPicker(activity);
        picker.setId(android.R.id.custom);
        // An empty list leaves the picker unconfigured; the confirm button then only closes the
        // dialog.
        if (!items.isEmpty()) {
            String[] names = new String[items.size()];
            // Uses String.valueOf, so a null item shows as "null".
            for (int i = 0; i < names.length; i++)
                names[i] = String.valueOf(items.get(i));
            picker.setMinValue(0);
            picker.setMaxValue(names.length - 1);
            picker.setDisplayedValues(names);
            // Clamped from above only: with three items, a position of 7 selects index 2.
            picker.setValue(Math.min(position, names.length - 1));
        }
        root.addView(picker);
        Button ok = new Button(activity);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The picker's value is the list index, since its range runs from 0 to size-1.
                if (listener != null && !WheelViewDialog.this.items.isEmpty())
                    listener.callBack(WheelViewDialog.this.items.get(picker.getValue()), picker.getValue());
            }
        });
        root.addView(ok);
        this.root = root;
    }

    public void setOnCallBackListener(CallBackObjectTypeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
    }
}
