/*
 * Builds a full-width popup from layout_pop_float that lists choices in a RecyclerView driven by
 * one BaseSubjectPopupWindowAdapter, made either from strings with the current choice or from
 * students. Both public constructors hand their adapter to the private one, which inflates the
 * view, wires the close button and sets size, focus and backdrop. Callers set a title and an item
 * listener, which the window wraps so each pick dismisses it before the listener hears of it.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcStudent;

/**
 * A dropped-down list of students (with avatars) or of plain choices; a pick is handed on and
 * closes the window.
 */
public class BaseSubjectPopupWindow extends PopupWindow {
    private final BaseSubjectPopupWindowAdapter adapter;
    private final TextView title;

    public BaseSubjectPopupWindow(Activity context, List<String> list, String current) {
        // A null current choice reaches the adapter as an empty string.
        this(context, new BaseSubjectPopupWindowAdapter(context, list, current == null ? "" : current));
    }

    public BaseSubjectPopupWindow(Activity context, List<AcStudent> students, boolean outsideTouchable) {
        this(context, new BaseSubjectPopupWindowAdapter(students, context));
        // Only the student list takes an outside-touch setting; the string list keeps the
        // PopupWindow default.
        setOutsideTouchable(outsideTouchable);
    }

    private BaseSubjectPopupWindow(Activity context, BaseSubjectPopupWindowAdapter adapter) {
        this.adapter = adapter;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_float, null);
        setContentView(view);
        title = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView rv = view.findViewById(R.id.lv_select);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        // Width matches the parent and height wraps the list; the translucent dark ColorDrawable
        // is the backdrop behind it.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnClickItemListener(final BaseSubjectPopupWindowAdapter.CallBackChildData callBack) {
        adapter.setCallBackChildData(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void ChildData(AcStudent student) {
                dismiss();
                callBack.ChildData(student);
            }

            @Override
            public void GetOtherData(String result) {
                dismiss();
                callBack.GetOtherData(result);
            }
        });
    }
}
