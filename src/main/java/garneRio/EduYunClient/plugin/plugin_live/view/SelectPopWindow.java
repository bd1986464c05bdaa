/*
 * Builds a dropdown PopupWindow around a ListView of strings and colours the row equal to the
 * current choice. A tapped string goes to the callback set by setCallBackStr. showDownPopupWindow
 * anchors the window below a view.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;

/**
 * 筛选下拉框：一列文字，当前选中的一项高亮，点一项把它交给 CallBackStr
 */
public class SelectPopWindow extends PopupWindow {
    private CallBackStr callBackStr;

    public SelectPopWindow(Context context, final List<String> items, final String selected) {
        super(context);
        // Resolved once and captured by the adapter for every row.
        final int orange = context.getResources().getColor(R.color.orange_button_normal);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Rows are matched by equals, so every row equal to selected turns orange, and a
                // null selected leaves all rows dark grey.
                view.setTextColor(items.get(position).equals(selected) ? orange : Color.DKGRAY);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window isn't closed here, so a callback that wants it gone must dismiss it;
                // with no callback set, a tap changes nothing.
                if (callBackStr != null)
                    callBackStr.callBack(items.get(position));
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a non-null background together let a touch outside the list, or
        // the back key, close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent black (alpha 0x80) fills the window behind the list rows.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setCallBackStr(CallBackStr callBackStr) {
        this.callBackStr = callBackStr;
    }

    public void showDownPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
