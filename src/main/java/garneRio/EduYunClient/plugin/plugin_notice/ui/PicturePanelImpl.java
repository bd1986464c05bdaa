/*
 * Shows one picture at a time from the caller's list in a full-screen dialog, with previous and
 * next stepping and, when editable, rotate and delete buttons. show stores the wanted position and
 * shows the dialog before calling showPicture, because image and index are only looked up in
 * onCreate. showPicture clamps the position, applies the stored angle and loads the picture.
 * Rotations and removals change the list and map the caller passed in, so the caller sees them,
 * and each one is reported to the data-change listener. Once the list is empty the dialog
 * dismisses itself.
 */
package garneRio.EduYunClient.plugin.plugin_notice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseDialog;

/**
 * Full-screen viewer over a publish screen's pictures: previous/next, and when editable a rotation by
 * 90 degrees (kept in rotates by the picture's UUID) and removal from the list.
 */
public class PicturePanelImpl extends BaseDialog implements PicturePanel, View.OnClickListener {
    private final List<ImageBean> pictures;
    /**
     * Angle in degrees per picture UUID, shared with the caller. A missing entry counts as 0, and
     * rotating only ever stores 0, 90, 180 or 270.
     */
    private final Map<UUID, Integer> rotates;
    private final boolean editable;
    private onDataChangeListener listener;
    private ImageView image;
    private TextView index;
    /**
     * May leave the valid range after prev, next or delete. showPicture clamps it before any use.
     */
    private int position;

    public PicturePanelImpl(Activity activity, List<ImageBean> pictures, Map<UUID, Integer> rotates, boolean editable) {
        super(activity, R.style.dialog_fullscreen);
        this.pictures = pictures;
        this.rotates = rotates;
        this.editable = editable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notice_picture_panel);
        image = findViewById(R.id.notice_picture_image);
        index = findViewById(R.id.notice_picture_index);
        for (int id : new int[]{R.id.notice_picture_prev, R.id.notice_picture_next, R.id.notice_picture_rotate, R.id.notice_picture_delete})
            findViewById(id).setOnClickListener(this);
        // When not editable these buttons are gone. Their click listeners are still set, but they
        // cannot be tapped.
        findViewById(R.id.notice_picture_rotate).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.notice_picture_delete).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show(View anchor, int position) {
        this.position = position;
        show();
        showPicture();
    }

    @Override
    public void setOnDataChangeListener(onDataChangeListener listener) {
        this.listener = listener;
    }

    private void showPicture() {
        if (pictures.isEmpty()) {
            dismiss();
            return;
        }
        // Clamps instead of wrapping. With 3 pictures, next on index 2 gives 3, which is brought
        // back to 2. Prev on index 0 gives -1, which becomes 0.
        position = Math.max(0, Math.min(position, pictures.size() - 1));
        ImageBean bean = pictures.get(position);
        Integer degree = rotates.get(bean.mUUID);
        // The same tag, holding the UUID and angle, is set on the view and given to the loader's
        // listener, so both refer to this picture.
        ImageTag tag = new ImageTag(bean.mUUID, degree == null ? 0 : degree);
        image.setTag(tag);
        image.setRotation(tag.rotate);
        // Published pictures are loaded from mPath through DownloadImage, and the rest are decoded
        // from mPath through DecodeBitmap.
        if (bean.isPublished)
            FileCacheForImage.DownloadImage(bean.mPath, image, new ImageTag.ImageListener(null, tag));
        else
            FileCacheForImage.DecodeBitmap(image, bean.mPath, new ImageTag.ImageListener(null, tag));
        // The counter is 1-based, so position 1 of 5 shows "2/5".
        index.setText(String.format("%d/%d", position + 1, pictures.size()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notice_picture_prev || id == R.id.notice_picture_next) {
            position += id == R.id.notice_picture_next ? 1 : -1;
        } else if (id == R.id.notice_picture_rotate) {
            UUID uuid = pictures.get(position).mUUID;
            Integer degree = rotates.get(uuid);
            // Each tap adds 90 and wraps. For example, 270 becomes (270 + 90) % 360 = 0.
            rotates.put(uuid, ((degree == null ? 0 : degree) + 90) % 360);
            changed();
        } else if (id == R.id.notice_picture_delete) {
            // Drops the picture and its angle together. position then points at the following
            // picture, or past the end, where showPicture clamps it to the new last one. If the
            // list is now empty, the dialog is dismissed.
            rotates.remove(pictures.remove(position).mUUID);
            changed();
        }
        // Runs after every click so the image and counter follow the new position and list.
        showPicture();
    }

    private void changed() {
        if (listener != null)
            listener.onChange();
    }
}
