package garneRio.EduYunClient.webView.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * The page WebViewActivity opens and how: its address, its title, landscape or not, and whether
 * the title bar is hidden.
 */
public class ActivityWebIntentData extends EduYunIntentData {
    public String url;
    public String title;
    public boolean isHorizontal;
    public boolean isLele;
    public boolean hide_title;
}
