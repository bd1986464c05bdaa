package garneRio.EduYunClient.ui.common;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The lists' item animator: adds, removes and moves animate, but a changed item is redrawn in
 * place, so notifyItemChanged does not make it flash.
 */
public class MDefaultItemAnimator extends DefaultItemAnimator {
    public MDefaultItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
