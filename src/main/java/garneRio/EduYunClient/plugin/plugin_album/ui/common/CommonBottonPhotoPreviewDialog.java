/*
 * Builds a bottom sheet from the chosen operations. addItemView records each type once, init
 * inflates one row per recorded type plus an optional cancel row, and onCreate lays the sheet out
 * at the bottom at full width. Every row carries its type as its view tag, so a single onClick
 * serves them all: it dismisses the sheet and passes that tag to the OnClickLis. If the caller
 * skips init, onCreate runs it on the first show.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * Bottom sheet of the photo operations. The caller adds the items it allows with addItemView,
 * calls init, then shows; the listener gets the tapped item's type (CANCEL for the cancel row).
 */
public class CommonBottonPhotoPreviewDialog extends BaseDialog implements View.OnClickListener {

    public enum OperateItemType {
        EDIT, ALBUMCOVER, FAMILYCOVER, REPORT, DELETE, REPRINT, CANCEL
    }

    private final Activity activity;
    private final CharSequence title;
    private final boolean cancel;
    private final int albumType;
    private final List<OperateItemType> items = new ArrayList<>();
    private LinearLayout layout;
    private OnClickLis lis;

    public CommonBottonPhotoPreviewDialog(Activity activity, CharSequence title, boolean cancel, int albumType) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.cancel = cancel;
        this.albumType = albumType;
    }

    public void addItemView(OperateItemType type) {
        // Adding a type twice is ignored, so each row appears at most once. A type added after
        // init has built the rows appears only if init runs again before the first show.
        if (!items.contains(type))
            items.add(type);
    }

    public void setOnClickListener(OnClickLis lis) {
        this.lis = lis;
    }

    /**
     * Builds the rows of the added items, in the order they were added.
     */
    public void init() {
        layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_album_photo_operate, null);
        TextView titleView = (TextView) layout.findViewById(R.id.album_operate_title);
        // TextUtils.isEmpty treats null and "" alike, so a missing title hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        LinearLayout rows = (LinearLayout) layout.findViewById(R.id.album_operate_items);
        for (OperateItemType type : items) {
            // Inflating with rows as parent, without attaching, gives the row layout params suited
            // to the list; addView then attaches it.
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_album_photo_operate, rows, false);
            row.setText(getText(type));
            row.setTag(type);
            row.setOnClickListener(this);
            rows.addView(row);
        }
        View cancelView = layout.findViewById(R.id.album_operate_cancel);
        // The cancel row gets its CANCEL tag and listener even when hidden; the flag only decides
        // whether it is visible.
        cancelView.setVisibility(cancel ? View.VISIBLE : View.GONE);
        cancelView.setTag(OperateItemType.CANCEL);
        cancelView.setOnClickListener(this);
    }

    private String getText(OperateItemType type) {
        switch (type) {
            case EDIT:
                return "编辑描述";
            case ALBUMCOVER:
                // albumType 1 gets the class album wording; any other value gets the plain cover
                // text.
                return albumType == 1 ? "设为班级相册封面" : "设为相册封面";
            case FAMILYCOVER:
                return "设为家教展示图片";
            case REPORT:
                return "举报";
            case DELETE:
                return "删除";
            case REPRINT:
                return "转存到我的相册";
            // CANCEL falls through to this default.
            default:
                return "取消";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layout == null)
            init();
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet closes before the listener runs, on every row including cancel.
        dismiss();
        if (lis != null)
            lis.OnClick((OperateItemType) v.getTag());
    }

    public void show(Activity activity) {
        // A null activity still shows the sheet; a finishing activity is skipped, since adding a
        // dialog window to a finishing activity can fail.
        if (activity == null || !activity.isFinishing())
            show();
    }

    public interface OnClickLis {
        void OnClick(OperateItemType type);
    }
}
