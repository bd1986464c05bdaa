/*
 * Shows the announcement text passed in classNews, with a placeholder when it is missing or empty,
 * and picks a group or class title from pageIdentify.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The announcement of a class or group, read only (extras classID, classNews, identityType,
 * pageIdentify 2 for a group).
 */
public class ClassSettingNewsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_news);
        String news = getIntent().getStringExtra("classNews");
        ((TextView) findViewById(R.id.class_setting_news_content)).setText(TextUtils.isEmpty(news) ? "暂无公告" : news);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Only pageIdentify 2 gives the group title; a missing extra defaults to 1, which gives
        // the class title.
        setTitleMiddle(getIntent().getIntExtra("pageIdentify", 1) == 2 ? "群公告" : "班级公告");
    }
}
