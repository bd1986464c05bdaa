package garneRio.EduYunClient.support.dialog;

import android.view.View;

/**
 * A full-screen viewer over a screen's picture list, opened at one position. Panels that can
 * delete or rotate pictures report each change through onDataChangeListener.
 */
public interface PicturePanel {

    interface onDataChangeListener {
        void onChange();
    }

    void show(View anchor, int position);

    void setOnDataChangeListener(onDataChangeListener listener);
}
