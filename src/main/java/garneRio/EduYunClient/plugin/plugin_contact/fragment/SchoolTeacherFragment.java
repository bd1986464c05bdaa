/*
 * Lists a school's teachers from DBCacheImpl as persons, reloaded by setTeacherData; check changes
 * go to the parent's updateSelectContacts.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

//学校通讯录-教职工
public class SchoolTeacherFragment extends PersonListFragment {
    private SchoolContactsDetailActivity parent;
    private t_school school;

    public void setParentActivity(SchoolContactsDetailActivity activity) {
        parent = activity;
    }

    public void setTeacherData(t_school school) {
        this.school = school;
        refreshList();
    }

    @Override
    protected List<?> load() {
        // With no school set the list is empty, so rows appear only after setTeacherData.
        return school == null ? new ArrayList<>() : DBCacheImpl.getSchoolTeachers(school.school_id);
    }

    /** Redraws the checks after the selection changed elsewhere (null) or here. */
    public void onItemChecked(Object item) {
        // The item is not used; the whole list is redrawn from the current selection.
        notifyList();
    }

    @Override
    protected void onChecked() {
        parent.updateSelectContacts();
    }
}
