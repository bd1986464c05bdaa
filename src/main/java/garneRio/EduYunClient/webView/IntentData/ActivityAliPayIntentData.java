package garneRio.EduYunClient.webView.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * The payment page to open (url), with the order it pays: its number in nextTitle or in the
 * orderno parameter of rightUrl.
 */
public class ActivityAliPayIntentData extends EduYunIntentData {
    public String url;
    public String nextTitle;
    public String rightUrl;
}
