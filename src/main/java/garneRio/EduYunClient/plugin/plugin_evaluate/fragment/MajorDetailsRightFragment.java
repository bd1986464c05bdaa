/*
 * Shows the page whose address arrives in the "request" argument, building the view in code: a
 * padded text view with a no-data message when the bundle or the address is missing or empty,
 * otherwise a WebView with JavaScript on that loads the address.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/** The page at the address "request" (the major's outlook page). */
public class MajorDetailsRightFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String request = getArguments() == null ? null : getArguments().getString("request");
        // TextUtils.isEmpty covers both a missing argument bundle, which leaves request null, and
        // a blank address.
        if (TextUtils.isEmpty(request)) {
            TextView tv = new TextView(inflater.getContext());
            tv.setPadding(24, 24, 24, 24);
            tv.setText("暂无数据");
            return tv;
        }
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(request);
        return webView;
    }
}
