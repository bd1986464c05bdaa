/*
 * Lists the school's classes from DBCache.schoolClassArray, labelled by class_name. Classes are
 * not persons, so a tap goes to onOpen, which packs the class id, name and school id into intent
 * data and starts SchoolParentsDetailActivity from the parent.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

//学校通讯录-家长: the school's classes; a class opens its parents
public class SchoolParentsFragment extends PersonListFragment {
    private SchoolContactsDetailActivity parent;
    private t_school school;

    /**
     * parent must be set before a class is tapped, as onOpen starts the next page from it.
     */
    public void setParentActivity(SchoolContactsDetailActivity activity) {
        parent = activity;
    }

    public void setData(t_school school) {
        this.school = school;
        refreshList();
    }

    public void updateSelectCheck() {
        // Redraws check marks from ContactsSelectedUtils without calling load again.
        notifyList();
    }

    @Override
    protected List<?> load() {
        List<t_class> list = new ArrayList<>();
        // Gives an empty list when no school is set yet or the cache holds none for school_id;
        // setData reloads once the school is known.
        SparseArray<t_class> classes = school == null || DBCache.schoolClassArray == null ? null : DBCache.schoolClassArray.get(school.school_id);
        if (classes != null)
            for (int i = 0; i < classes.size(); i++)
                list.add(classes.valueAt(i));
        return list;
    }

    @Override
    protected String label(Object item) {
        return item instanceof t_class ? ((t_class) item).class_name : super.label(item);
    }

    @Override
    protected void onOpen(Object item) {
        // The cast holds because load returns only t_class rows.
        t_class c = (t_class) item;
        ActivityParentsDetailIntentData data = new ActivityParentsDetailIntentData();
        data.class_id = c.class_id;
        data.class_name = c.getClassName();
        data.school_id = c.school_id;
        SchoolParentsDetailActivity.go(parent, data);
    }
}
