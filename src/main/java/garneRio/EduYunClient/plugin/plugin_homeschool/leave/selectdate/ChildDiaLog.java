/*
 * A centered dialog that lists children for the user to pick one. It keeps the list and an outer
 * listener; onCreate builds the RecyclerView and an adapter that reads this dialog's public list
 * and calls back into it. A click is forwarded from the adapter to whatever listener is set here,
 * and then the adapter dismisses the dialog. show sizes the window relative to the screen each
 * time it is called.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;

public class ChildDiaLog extends Dialog {
    /**
     * Read directly by the adapter. Change it in place and then call reFreshList so the rows
     * follow.
     */
    public List<ClassChildInfo> list;
    private RecyclerView recyclerView;
    public ChildDiaLogAdapter childDiaLogAdapter;
    private Context context;
    /**
     * Kept here rather than on the adapter, so it can be set before onCreate builds the adapter;
     * the forwarding code reads it at click time.
     */
    private ChildDiaLogAdapter.OnClickItemListener listener;

    public ChildDiaLog(@NonNull Context context, List<ClassChildInfo> list) {
        super(context, R.style.dialog_parent);
        this.list = list;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childinfo_dialog);
        recyclerView = findViewById(R.id.child_dialog_recycle);
        // The adapter exists only after onCreate has run, so reFreshList needs the dialog to have
        // been created first.
        childDiaLogAdapter = new ChildDiaLogAdapter(context, this);
        childDiaLogAdapter.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo child) {
                if (listener != null) {
                    listener.clickResult(child);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(childDiaLogAdapter);
    }

    @Override
    public void show() {
        // super.show comes first so the dialog is created and its window attributes exist before
        // they are changed.
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //使用下面这句代码,可以根据需求,在写代码的时候,自己调整dialog大小
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // For example, on a 1920×1080 screen this gives a height of 1152 and a width of 1026
        // pixels.
        p.height = (int) (dm.heightPixels * 0.60);//高度设置为屏幕高度的6/10
        p.width = (int) (dm.widthPixels * 0.95);//宽度设置为屏幕宽度0.95
        getWindow().setAttributes(p);
    }

    public void reFreshList() {
        // Rebinds every row and re-reads the item count, so insertions and removals are picked up.
        childDiaLogAdapter.notifyDataSetChanged();
    }

    public void setOnClickItemListener(ChildDiaLogAdapter.OnClickItemListener listener) {
        this.listener = listener;
    }

}
