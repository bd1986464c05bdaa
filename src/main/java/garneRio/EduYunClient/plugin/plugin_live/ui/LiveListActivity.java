/*
 * Provides the base screen shared by the live list activities. It inflates one layout, binds the
 * header, the list and two buttons, and forwards list taps to onRowClick. Subclasses call setRows
 * to replace every row at once and setButton to show a button with its text and click handler.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A live screen made of a header text, rows of text (a tap gives the row's index) and up to two
 * buttons at the bottom.
 */
public abstract class LiveListActivity extends BaseTitleActivity {
    protected TextView mHeader;
    protected ListView mList;
    protected Button mButton, mButton2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls. Subclasses that call super.onCreate first
        // can then use every field.
        setContentView(R.layout.live_simple_list);
        mHeader = (TextView) findViewById(R.id.live_list_header);
        mList = (ListView) findViewById(R.id.live_list);
        mButton = (Button) findViewById(R.id.live_list_button);
        mButton2 = (Button) findViewById(R.id.live_list_button2);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
    }

    /**
     * Ignores taps by default; subclasses that show rows override it.
     */
    protected void onRowClick(int position) {
    }

    protected void setRows(List<String> rows) {
        // Each call installs a new adapter over the given list, so earlier rows are replaced
        // rather than merged.
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty view shows only when rows is empty, for example after a search that finds
        // nothing.
        findViewById(R.id.live_list_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void setButton(Button button, String text, View.OnClickListener l) {
        // A button keeps the visibility the layout gives it until this method is called for it.
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(l);
    }
}
