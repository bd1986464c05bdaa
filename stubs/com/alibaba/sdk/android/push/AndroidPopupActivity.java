// Stand-in for the Aliyun push SDK's AndroidPopupActivity: reads the opened notice from the intent (title, summary, other string extras as the extra map), hands it to onSysNoticeOpened, then finishes.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            Map<String, String> extraMap = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !EXTRA_TITLE.equals(key) && !EXTRA_SUMMARY.equals(key)) {
                    extraMap.put(key, (String) value);
                }
            }
            onSysNoticeOpened(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_SUMMARY), extraMap);
        }
        finish();
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
