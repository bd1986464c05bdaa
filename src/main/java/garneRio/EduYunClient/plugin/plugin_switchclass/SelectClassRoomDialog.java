/*
 * Shows classroom names in a dialog, colouring the name equal to current orange and the rest
 * black. On a tap, the dialog closes and the tapped name goes to the listener if one is set.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;

/**
 * Picks one classroom by name; the current one is marked.
 */
public class SelectClassRoomDialog extends Dialog {
    /**
     * Held as given, not copied. A caller that changes it should call refreshList so the adapter
     * redraws.
     */
    private final List<String> rooms;
    private final String current;
    private final ArrayAdapter<String> adapter;
    private onClassRoomClickListener listener;

    public interface onClassRoomClickListener {
        void setClassRoomData(String name);
    }

    public SelectClassRoomDialog(Activity activity, List<String> rooms, String current) {
        super(activity);
        this.rooms = rooms;
        this.current = current;
        setContentView(R.layout.dialog_select_classroom);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rooms) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Matches names by equals, so a null current marks no entry. Rows are coloured on
                // every getView call because recycled rows keep their old colour.
                tv.setTextColor(rooms.get(position).equals(SelectClassRoomDialog.this.current) ? 0xFFFF8000 : Color.BLACK);
                return tv;
            }
        };
        ListView list = findViewById(R.id.classroom_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first. With no listener set, a tap only closes the dialog.
                dismiss();
                if (listener != null)
                    listener.setClassRoomData(SelectClassRoomDialog.this.rooms.get(position));
            }
        });
    }

    public void setOnClassRoomClickListener(onClassRoomClickListener listener) {
        this.listener = listener;
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Overridden to write into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.classroom_title)).setText(title);
    }
}
