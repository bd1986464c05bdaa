/*
 * Shows the teachers of one teacher group. go puts the school and group ids in the intent;
 * onCreate reads them and adds a TeacherFragment with the group id as its argument; initTitle
 * looks the group up in DBCache.schoolGroupArray for its name. The fragment loads its rows through
 * DBCacheImpl.getSchoolGroupTeachers.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.PersonListFragment;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//学校某教师分组的老师; a teacher opens the user centre
public class SchoolTeacherGroupDetailActivity extends BaseTitleActivity {
    private int schoolId, groupId;

    public static void go(Activity activity, int schoolId, int groupId) {
        activity.startActivity(new Intent(activity, SchoolTeacherGroupDetailActivity.class)
                .putExtra("school_id", schoolId).putExtra("group_id", groupId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fields already hold the extras whenever initTitle reads
        // them.
        schoolId = getIntent().getIntExtra("school_id", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.contact_container);
        setContentView(container);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second list.
        if (savedInstanceState == null) {
            TeacherFragment fragment = new TeacherFragment();
            Bundle args = new Bundle();
            // Passed as an argument so the group id survives when the fragment is recreated from
            // saved state.
            args.putInt("group_id", groupId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.contact_container, fragment).commitNow();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        SparseArray<t_tgroup> groups = DBCache.schoolGroupArray == null ? null : DBCache.schoolGroupArray.get(schoolId);
        t_tgroup group = groups == null ? null : groups.get(groupId);
        // The title is empty when the cache, the school or the group is absent.
        setTitleMiddle(group == null ? "" : group.name);
    }

    public static class TeacherFragment extends PersonListFragment {
        @Override
        protected List<?> load() {
            return DBCacheImpl.getSchoolGroupTeachers(getArguments().getInt("group_id"));
        }

        @Override
        protected void onPerson(PersonData person) {
            // Replaces the check toggle, so a tap here never checks a row.
            HostImpl.getHostInterface(getActivity()).goUserCenterActivity(getActivity(), person.uid);
        }
    }
}
