/*
 * Launches WebViewActivity the way callers do, through webActivity on a plain caller activity,
 * then builds it from the started intent. It checks what the page loads and how the title bar's
 * right operations act. A single right is shown as the right view, and clicking it starts another
 * WebViewActivity. Several rights open a PopupWindow menu whose rows run their operation, and
 * hide_title hides the bar. Loaded URLs are read from Robolectric's WebView shadow.
 */
package garneRio.EduYunClient.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Only starts pages; its next started intent is the one each page is built from.
     */
    private Activity caller;

    @Before
    public void setUp() {
        TestBackend.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the page as the module launcher does (WebViewActivity.webActivity) and returns it.
     */
    private WebViewActivity open(ActivityWebIntentData data) {
        WebViewActivity.webActivity(caller, data);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * nextTitle equals the button title, so the page a right opens gets that title, e.g. "商城".
     */
    private static RightOper oper(int type, String title, String url) {
        RightOper oper = new RightOper();
        oper.rightOperType = type;
        oper.rightTitle = title;
        oper.nextTitle = title;
        oper.rightUrl = url;
        return oper;
    }

    @Test
    public void opensThePageWithItsTitle() {
        ActivityWebIntentData data = new ActivityWebIntentData();
        data.url = "file:///android_asset/customer/myscore.html?uid=10003&type=0";
        data.title = "我的积分";
        WebViewActivity page = open(data);
        assertEquals(data.url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("我的积分", ((TextView) page.getTitleBar().getMidView()).getText().toString());
        assertEquals(View.VISIBLE, page.getTitleBar().getVisibility());
    }

    @Test
    public void theRightButtonOpensItsAssetPage() {
        ActivityWebIntentData data = new ActivityWebIntentData();
        data.url = "file:///android_asset/customer/mygift.html?uid=10003&type=0";
        data.title = "我的礼物";
        data.rights.add(oper(RightOper.TYPE_ASSET_PAGE, "商城", "/mall/productlist.html?uid=10003&type=0"));
        WebViewActivity page = open(data);
        View right = page.getTitleBar().getRightView();
        // The right view is a TextView whose parent carries the click listener, so the test clicks
        // the parent.
        assertEquals("商城", ((TextView) right).getText().toString());
        ((View) right.getParent()).performClick();
        // The next page's data travels as a serializable extra under BaseActivity.INTENT_DATA.
        ActivityWebIntentData next = (ActivityWebIntentData) shadowOf(page).getNextStartedActivity()
                .getSerializableExtra(BaseActivity.INTENT_DATA);
        assertEquals("file:///android_asset/mall/productlist.html?uid=10003&type=0", next.url);
        assertEquals("商城", next.title);
    }

    @Test
    public void severalRightsGoInAMenuAndAScriptRunsInThePage() {
        ActivityWebIntentData data = new ActivityWebIntentData();
        data.url = "file:///android_asset/news/publish.html";
        data.title = "发布";
        RightOper disabled = oper(RightOper.TYPE_URL, "禁用", "http://127.0.0.1/x");
        // A disabled right is left out of the menu, which is why only one row remains of two
        // rights.
        disabled.disable = true;
        data.rights.add(disabled);
        data.rights.add(oper(RightOper.TYPE_SCRIPT, "预览", "viewMes()"));
        WebViewActivity page = open(data);
        ((View) page.getTitleBar().getRightView().getParent()).performClick();
        PopupWindow menu = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        LinearLayout rows = (LinearLayout) menu.getContentView();
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertFalse(menu.isShowing());
        // A TYPE_SCRIPT right loads "javascript:" + its url, so "viewMes()" becomes
        // "javascript:viewMes()"; clicking the row also dismisses the menu.
        assertEquals("javascript:viewMes()", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void hideTitleHidesTheTitleBar() {
        ActivityWebIntentData data = new ActivityWebIntentData();
        data.url = "http://a.leleketang.com/zidian/";
        data.title = "在线字典";
        // An external URL with isLele set is still loaded unchanged.
        data.isLele = true;
        data.hide_title = true;
        WebViewActivity page = open(data);
        assertEquals(View.GONE, page.getTitleBar().getVisibility());
        assertEquals(data.url, shadowOf(page.webView).getLastLoadedUrl());
    }
}
