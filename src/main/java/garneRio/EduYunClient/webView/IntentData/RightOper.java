package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;

/**
 * One action at the right of a web page's title bar. rightOperType 1 opens the asset page
 * rightUrl (a path under file:///android_asset) titled nextTitle; 2 runs rightUrl as a script of
 * the page shown (e.g. "viewMes()"); 3 opens the full address rightUrl titled nextTitle. A
 * disabled action shows greyed and does nothing. titleType is the page's own kind of title (0
 * plain text), kept as the server sends it.
 */
public class RightOper implements Serializable {
    public static final int TYPE_ASSET_PAGE = 1;
    public static final int TYPE_SCRIPT = 2;
    public static final int TYPE_URL = 3;

    public String rightTitle;
    public String nextTitle;
    public String rightUrl;
    public int rightOperType;
    public int titleType;
    public boolean disable;
}
