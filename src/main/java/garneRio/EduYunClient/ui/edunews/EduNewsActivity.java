/*
 * Shows news categories for one module as tabs over a pager, with one NewsFragment per category
 * label. On creation it restores the label list last saved in preferences for the module id, so
 * tabs can appear before any reply arrives, and then it asks the server for the current list. When
 * the reply differs from what is shown, it saves the new list, swaps the contents of labelBeans in
 * place and calls resetLabels, which makes the adapter rebuild every page. The same reply sets the
 * publish page path and whether the title bar offers a publish action that opens that page in a
 * web view.
 */
package garneRio.EduYunClient.ui.edunews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.fragment.NewsFragment;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class EduNewsActivity extends BaseTitleActivity {
    /**
     * Preferences file name. The key inside it is the module id as text, so each module keeps its
     * own cached label list.
     */
    private static final String LABEL_BEAN_SP = "edu_news_label_bean_sp";
    private int moduleId;
    /**
     * Index of the tab to open first, taken from the launch intent. It is only used on the first
     * fill of labels.
     */
    private int intentTypeOrder;
    private XTabLayout mTablayout;
    private ViewPager mainPager;
    private EduNewsFragmentPagerAdapter mPagerAdapter;
    /**
     * Backing list for the pager adapter. It is changed in place (clear, then addAll) rather than
     * replaced, because the adapter reads this field directly.
     */
    private final List<EduNewsLabelBean> labelBeans = new ArrayList<>();
    /**
     * Relative asset path from the server reply, appended to the local asset root when the publish
     * action is tapped. It stays empty until a reply carries publish_request.
     */
    private String publishUrl = "";

    /**
     * Uses module id 15, which is the same default onCreate falls back to when the extra is
     * missing.
     */
    public static void goEduNewsActivity(Activity activity, int typeOrder) {
        goEduNewsActivity(activity, 15, typeOrder);
    }

    public static void goEduNewsActivity(Activity activity, int moduleId, int typeOrder) {
        Intent intent = new Intent(activity, EduNewsActivity.class);
        intent.putExtra("IntentData", moduleId);
        intent.putExtra("typeOrder", typeOrder);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_news);
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("IntentData", 15);
        intentTypeOrder = intent.getIntExtra("typeOrder", 0);
        // Cached list written by saveObjectToSp in getNewsLabelRequest. It is null or empty on the
        // first visit for this module.
        List<EduNewsLabelBean> tmp = (List<EduNewsLabelBean>) FrameSharePreferenceUtil.getObjectSpParams(this, LABEL_BEAN_SP, String.valueOf(moduleId));
        if (tmp != null && tmp.size() > 0) {
            labelBeans.addAll(tmp);
        }
        initView();
        int size = labelBeans.size();
        // With nothing cached, the loading indicator stays up until the request callback calls
        // dismissLoad.
        if (size == 0) {
            showLoad();
        } else {
            if (size <= 1) {
                mTablayout.setVisibility(View.GONE);
            } else {
                mTablayout.setVisibility(View.VISIBLE);
            }
            // An out-of-range order, such as 5 with three labels, leaves the pager on its first
            // tab.
            if (intentTypeOrder >= 0 && intentTypeOrder < labelBeans.size()) {
                mTablayout.getTabAt(intentTypeOrder).select();
            }
        }
        // Runs even when cached labels were shown, so the cache is refreshed each time the screen
        // opens.
        getNewsLabelRequest();
        // Module 53 gets a fixed title literal instead of the string resource.
        if (moduleId != 53) {
            setTitleMiddle(getString(R.string.edunews_title));
        } else {
            setTitleMiddle("党建");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static pool reference kept on NewsFragment when this screen is destroyed.
        NewsFragment.recyclerPool = null;
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Opens the publish page from the app's bundled assets in a web view. The page gets one
        // extra right-hand title action whose action string is viewMes().
        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
        webIntentData.title = "发布";
        webIntentData.url = "file://" + "/android_asset" + publishUrl;
        RightOper viewMes = new RightOper();
        viewMes.rightOperType = 2;
        viewMes.rightTitle = "预览";
        viewMes.nextTitle = viewMes.rightTitle;
        viewMes.rightUrl = "viewMes()";
        viewMes.titleType = 0;
        viewMes.disable = false;
        webIntentData.rights.add(viewMes);
        WebViewActivity.webActivity(this, webIntentData);
    }

    private void initView() {
        mTablayout = (XTabLayout) findViewById(R.id.eduNewsAct_tab);
        mainPager = (ViewPager) findViewById(R.id.eduNewsAct_mainPager);
        mPagerAdapter = new EduNewsFragmentPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(mPagerAdapter);
        mTablayout.setupWithViewPager(mainPager);
        int size = labelBeans.size();
        // Keeps every category page alive once created. With no labels yet, the limit is left at
        // the pager default.
        if (size > 0) mainPager.setOffscreenPageLimit(size);
    }

    /**
     * Called after labelBeans has been replaced. On the first fill it jumps to the intent's tab
     * order; otherwise it tries to stay on the page index the user was viewing, which may now hold
     * a different category.
     */
    private void resetLabels(boolean isFirstLoad) {
        int current;
        if (isFirstLoad) {
            current = intentTypeOrder;
        } else {
            current = mainPager.getCurrentItem();
        }
        int size = labelBeans.size();
        // Together with getItemPosition returning POSITION_NONE, this discards the existing
        // fragments and rebuilds them from the new list.
        mPagerAdapter.notifyDataSetChanged();
        mainPager.setOffscreenPageLimit(size);
        if (size <= 1) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
        }
        // Falls back to the first tab when the wanted index no longer exists, for example index 4
        // after the list shrinks to 3 items.
        if (current < 0 || current >= mPagerAdapter.getCount()) current = 0;
        if (size > 0) mTablayout.getTabAt(current).select();
    }

    private class EduNewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        EduNewsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reports every page as gone, so notifyDataSetChanged recreates the fragments instead of
         * keeping ones bound to old labels.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return NewsFragment.newInstance(labelBeans.get(position), moduleId);
        }

        @Override
        public int getCount() {
            return labelBeans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labelBeans.get(position).name;
        }
    }

    /**
     * Sends uid and a transformed module id, then handles the reply in the listener. The reply
     * must contain a list array of label objects, with optional publish_request and can_publish
     * fields.
     */
    private void getNewsLabelRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpClient client = new TcpClient(this, 21, 6, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                // Hides the loader on every outcome, success or failure.
                dismissLoad();
                if (tcpResult.isSuccessed()) {
                    String json = tcpResult.getContent();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (!jsonObject.isNull("publish_request")) {
                            publishUrl = jsonObject.optString("publish_request");
                        }
                        JSONArray array = jsonObject.getJSONArray("list");
                        ArrayList<EduNewsLabelBean> beans = new ArrayList<>();
                        int length = array.length();
                        JSONObject object;
                        for (int i = 0; i < length; i++) {
                            object = array.getJSONObject(i);
                            beans.add(new EduNewsLabelBean(object));
                        }
                        // This comparison uses order, id and name. An identical list leaves the
                        // pages untouched, so cached labels that still match cause no rebuild.
                        if (!EduNewsLabelBean.isListEquals(beans, labelBeans)) {
                            FrameSharePreferenceUtil.saveObjectToSp(EduNewsActivity.this, LABEL_BEAN_SP, String.valueOf(moduleId), beans);
                            boolean isFirstLoad = true;
                            // An empty labelBeans here means nothing came from the cache, so
                            // resetLabels should use the intent's tab order.
                            if (labelBeans.size() != 0) isFirstLoad = false;
                            labelBeans.clear();
                            labelBeans.addAll(beans);
                            resetLabels(isFirstLoad);
                        }
                        // The publish action is shown only when can_publish is exactly 1. A
                        // missing field reads as 0 and removes the action.
                        if (jsonObject.optInt("can_publish") == 1) {
                            setTitleRight(getString(R.string.edunews_publish));
                        } else {
                            removeRight();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported only when there are no cached labels to fall
                        // back on; otherwise the cached tabs stay as they are.
                        if (labelBeans.size() == 0) showMessage("加载失败");
                    }
                } else {
                    showMessage(tcpResult.getContent());
                }
            }
        });
        client.start();
    }
}
