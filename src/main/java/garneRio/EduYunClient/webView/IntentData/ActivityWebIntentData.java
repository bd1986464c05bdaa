package garneRio.EduYunClient.webView.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * The page WebViewActivity opens and how: its address, its title, landscape or not, whether it is
 * a leleketang page, whether the title bar or its left button is hidden, and the actions at the
 * right of the title bar.
 */
public class ActivityWebIntentData extends EduYunIntentData {
    public String url;
    public String title;
    public boolean isHorizontal;
    public boolean isLele;
    public boolean hide_title;
    public boolean hide_left;
    public List<RightOper> rights = new ArrayList<>();
}
