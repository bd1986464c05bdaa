package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;

import com.andview.refreshview.XRefreshViewFooter;

import garneRio.EduYunClient.R;

/**
 * The footer of the full-screen video list: white text on the dark page.
 */
public class ViewFooter extends XRefreshViewFooter {
    public ViewFooter(Context context) {
        super(context);
        setTextColor(context.getResources().getColor(R.color.show2_footer_text));
    }
}
