/*
 * Reuses the shared bottom operate sheet with a single 删除 row. It remembers the comment it was
 * last shown for, so a tap on position 0 hands that comment to OnDelListener.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow;

import android.app.Activity;

import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

/**
 * Bottom sheet with one "删除" row for a comment; the listener gets the comment shown with.
 */
public class Album_popupWindow_commentDeletePanel extends CommonBottomOperateDialog {
    private final Activity activity;
    private Album_entity_photoDetailComment entity;

    public Album_popupWindow_commentDeletePanel(Activity activity, final OnDelListener listener) {
        super(activity, new CharSequence[]{"删除"});
        this.activity = activity;
        setOnClickListener(new OnOperateListener() {
            @Override
            public void OnClick(int position) {
                if (position == 0 && entity != null && listener != null)
                    listener.del(entity);
            }
        });
    }

    public void show(Album_entity_photoDetailComment entity) {
        // Stored before showing so the tap reads this comment. It is never cleared, so a later
        // show with null makes the tap do nothing.
        this.entity = entity;
        show(activity);
    }

    public interface OnDelListener {
        void del(Album_entity_photoDetailComment entity);
    }
}
