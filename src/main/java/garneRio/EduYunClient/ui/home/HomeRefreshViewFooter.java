/*
 * Extends XRefreshViewFooter unchanged, passing the context straight to the library footer.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;

import com.andview.refreshview.XRefreshViewFooter;

/**
 * The home page's load-more footer.
 */
public class HomeRefreshViewFooter extends XRefreshViewFooter {

    public HomeRefreshViewFooter(Context context) {
        super(context);
    }
}
