/*
 * Lists the account's identities held in BaseData. Tapping one makes it current by its list
 * position and closes the screen.
 */
package garneRio.EduYunClient.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Lists the account's identities (school, class, child) and switches to the one picked.
 */
public class UserSwitchIdentityActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_switch_identity);
        final BaseData data = BaseData.getInstance(this);
        List<String> names = new ArrayList<>();
        // The label is the identity's show name, plus a space and the class name when that is
        // non-empty. Rows are added in getIdentityList order, so a clicked position is the same
        // index in that list.
        for (IdentityBean bean : data.getIdentityList())
            names.add(bean.getShowName() + (bean.class_name == null || bean.class_name.isEmpty() ? "" : " " + bean.class_name));
        ListView list = (ListView) findViewById(R.id.switch_identity_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into the identity list, so it is only correct
                // while that list is unchanged since onCreate.
                data.setIdentity(position);
                finish();
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("切换身份");
        setDefaultBack();
    }
}
