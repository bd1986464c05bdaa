/*
 * Shows a two-tab screen of lesson-change request lists and three buttons that each start a new
 * request. Opening the screen or tapping a tab calls show, which marks that tab selected and swaps
 * in a CheckFragment whose list_type is the tab's index. Each request button opens
 * RuleAndWalkingClassActivity with request_type 1, 2 or 3 by its position.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 调课: my requests and those I review (school admins), and the three kinds of request to make.
 */
public class SwitchClassHomeActivity extends BaseTitleActivity {
    private final int[] tabs = {R.id.switch_tab_mine, R.id.switch_tab_check};
    private final int[] applies = {R.id.switch_apply_1, R.id.switch_apply_2, R.id.switch_apply_3};

    @Override
    public void initTitle() {
        setTitleMiddle("调课");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_home);
        for (int i = 0; i < tabs.length; i++) {
            // The index is copied into a final local so each listener keeps its own tab; tab 0 and
            // tab 1 map straight to list_type 0 and 1.
            final int type = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(type);
                }
            });
        }
        for (int i = 0; i < applies.length; i++) {
            // Buttons are numbered from 1, so the first button sends request_type 1 and the third
            // sends 3.
            final int type = i + 1;
            findViewById(applies[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SwitchClassHomeActivity.this, RuleAndWalkingClassActivity.class).putExtra("request_type", type));
                }
            });
        }
        // An identity with user_type 4 opens on tab 1; every other type opens on tab 0.
        show(BaseData.getInstance(this).getIdentity().user_type == 4 ? 1 : 0);
    }

    private void show(int type) {
        // Selection is set on every tab so exactly one stays highlighted; commitNow applies the
        // fragment swap synchronously instead of queueing it.
        for (int i = 0; i < tabs.length; i++) findViewById(tabs[i]).setSelected(i == type);
        getSupportFragmentManager().beginTransaction().replace(R.id.switch_container, CheckFragment.newInstance(type)).commitNow();
    }
}
