/*
 * Shows a major's description HTML from the "h5" argument, or a no-data text when that argument is
 * missing or empty.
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

/** 专业介绍: the major's description page ("h5"). */
public class MajorDetailsLeftFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments can be absent, and then h5 is treated the same as empty.
        String h5 = getArguments() == null ? null : getArguments().getString("h5");
        if (TextUtils.isEmpty(h5)) {
            TextView tv = new TextView(inflater.getContext());
            tv.setPadding(24, 24, 24, 24);
            tv.setText("暂无数据");
            return tv;
        }
        WebView webView = new WebView(inflater.getContext());
        // Loads the string as HTML with UTF-8 encoding and no base URL.
        webView.loadDataWithBaseURL(null, h5, "text/html", "utf-8", null);
        return webView;
    }
}
