/*
 * Lists the cached members of one class as persons, reloaded by setParentData for the given
 * classId; a check change is passed to the parent activity's updateSelectContacts.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;

//学校通讯录-某班的家长
public class SchoolParentsDetailFragment extends PersonListFragment {
    private SchoolParentsDetailActivity parent;
    private int classId;

    public void setParentActivity(SchoolParentsDetailActivity activity) {
        parent = activity;
    }

    public void setParentData(int schoolId, int classId) {
        this.classId = classId;
        refreshList();
    }

    @Override
    protected List<?> load() {
        List<PersonData> list = new ArrayList<>();
        // Members without cached person data are skipped; until setParentData runs, classId is 0.
        for (t_member member : DBCacheImpl.getSchoolClassMembers(classId))
            if (member.getPersonData() != null)
                list.add(member.getPersonData());
        return list;
    }

    @Override
    protected void onChecked() {
        // parent must be set through setParentActivity before any row is checked.
        parent.updateSelectContacts();
    }
}
