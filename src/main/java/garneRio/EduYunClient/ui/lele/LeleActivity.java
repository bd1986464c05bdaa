/*
 * Screen with five buttons, each of which opens a different module through
 * SkipActivityUtil.startModule. onCreate inflates the layout, attaches the inherited
 * mUnDoubleClickListener to every button, and then loads the module map. The click handling itself
 * is supplied by getUnDoubleClickListener, which this class overrides.
 */
package garneRio.EduYunClient.ui.lele;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ModuleVersionUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;

/**
 * 乐教乐学模块
 */
public class LeleActivity extends BaseTitleActivity {
    /**
     * Holds the map returned by ModuleVersionUtil.getModuleMap(), which is loaded at the end of
     * onCreate.
     */
    private HashMap<Integer,ModuleEntity> moduleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lele);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        initView();
        moduleMap= ModuleVersionUtil.getModuleMap();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getString(R.string.home_studyonline));
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    private void initView(){
        findViewById(R.id.button_recentreducation).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_article).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_idiom).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_dictionary).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_practise).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on the clicked view's id. An id not listed here falls through and
                // does nothing.
                switch (v.getId()){
                    case R.id.button_recentreducation:{
                        // Each case passes this activity and a fixed module number to startModule,
                        // which does the actual navigation.
                        SkipActivityUtil.startModule(LeleActivity.this, 12);
                        break;
                    }
                    case R.id.button_article:{// 课文推荐
                        SkipActivityUtil.startModule(LeleActivity.this,20);
                        break;
                    }
                    case R.id.button_idiom:{
                        SkipActivityUtil.startModule(LeleActivity.this,21);
                        break;
                    }
                    case R.id.button_dictionary:{
                        SkipActivityUtil.startModule(LeleActivity.this,22);
                        break;
                    }
                    case R.id.button_practise:{
                        SkipActivityUtil.startModule(LeleActivity.this,9);
                        break;
                    }
                }
            }
        };
    }
}
