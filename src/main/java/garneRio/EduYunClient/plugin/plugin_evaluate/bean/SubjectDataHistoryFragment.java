/*
 * Shows one analysis page in a WebView that has JavaScript enabled, loading the url passed to
 * newInstance.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An analysis page (its url) of the knowledge-mastery screen.
 */
public class SubjectDataHistoryFragment extends Fragment {

    /**
     * The url goes into the fragment arguments, so it is available again when the framework
     * recreates the fragment.
     */
    public static SubjectDataHistoryFragment newInstance(String url) {
        SubjectDataHistoryFragment fragment = new SubjectDataHistoryFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(inflater.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView instead of in an outside
        // browser.
        web.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString("url");
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) web.loadUrl(url);
        return web;
    }
}
