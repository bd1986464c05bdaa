/*
 * Lists one school's teacher groups from DBCache.schoolGroupArray, labelled by name; a tapped
 * group starts SchoolTeacherGroupDetailActivity with the school id and its teacher_group_id.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

//学校的教师分组; a group opens its teachers
public class SchoolTeacherGroupFragment extends PersonListFragment {
    private SchoolTeacherGroupActivity parent;
    /**
     * Stays 0 until setTeacherGroup runs, which also reloads the list for the new school.
     */
    private int schoolId;

    public void setParentActivity(SchoolTeacherGroupActivity activity) {
        parent = activity;
    }

    public void setTeacherGroup(int schoolId) {
        this.schoolId = schoolId;
        refreshList();
    }

    @Override
    protected List<?> load() {
        List<t_tgroup> list = new ArrayList<>();
        // Groups are copied in the SparseArray's key order; a missing cache or school gives an
        // empty list.
        SparseArray<t_tgroup> groups = DBCache.schoolGroupArray == null ? null : DBCache.schoolGroupArray.get(schoolId);
        if (groups != null)
            for (int i = 0; i < groups.size(); i++)
                list.add(groups.valueAt(i));
        return list;
    }

    @Override
    protected String label(Object item) {
        return item instanceof t_tgroup ? ((t_tgroup) item).name : super.label(item);
    }

    @Override
    protected void onOpen(Object item) {
        // The cast holds because load returns only t_tgroup rows, and a group is never a
        // PersonData, so taps land here.
        SchoolTeacherGroupDetailActivity.go(parent, schoolId, ((t_tgroup) item).teacher_group_id);
    }
}
