/*
 * Backs a RecyclerView of a class's MemberData with one extra trailing position, and reads and
 * writes the shared ContactsSelectedUtils selection for bulk checking. Outside mall mode, each
 * selection is keyed by uid, a child id and class_id. The child id comes from
 * DBCacheImpl.getOneClassParentChild for members with user_identity 3 and is 0 otherwise. In mall
 * mode (ContactsSelectedUtils.forMall()) the key is uid alone. Every bulk operation skips the
 * signed-in user, and the non-teacher variants also skip uid 111111.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public abstract class ClassBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Activity mMainActivity;
    protected ArrayList<MemberData> items = new ArrayList<>();
    public ClassBaseAdapter() {
        setHasStableIds(true);
    }

    public void add(MemberData item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, MemberData item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list and redraws every row; a null collection leaves the list as it was.
     */
    public void addAll(Collection<MemberData> collection) {
        if (collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void addAll(MemberData... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(MemberData item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public MemberData getItem(int position) {
        // Any position at or past the data size yields null instead of throwing.
        if(position == items.size())
            return null;
        if(position > items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The trailing slot gets id -1; every other row's id is its MemberData's hashCode.
        if (position == items.size()) {
            return -1;
        }

        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * True only if at least one eligible member is counted and each one is found in the selection
     * under the key the current mode uses. For example, outside mall mode a parent with identity 3
     * in class 7 counts as selected only if the entry (uid, child id, 7) is present.
     */
    public boolean isAllChecked() {
        if (items == null || items.size() == 0) return false;
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            MemberData data = items.get(i);
            long uid = items.get(i).uid;
            // uid 111111 is a special entry that is never selected
            if (uid == 111111L) continue;
            if (uid == BaseData.getInstance(mMainActivity).uid) continue;
            // for identity 3 the selection is also keyed by the child
            long parentChild = data.user_identity == 3
                    ? DBCacheImpl.getOneClassParentChild(data.class_id,data.uid):0;
            ++ selectedCount;
            // In mall mode only the uid is matched, so the child id computed above is not used.
            if (ContactsSelectedUtils.forMall()) {
                if (!ContactsSelectedUtils.contains(uid))
                    return false;
            } else {
                if (!ContactsSelectedUtils.contains(uid,parentChild,data.class_id))
                    return false;
            }
        }
        return selectedCount != 0;
    }

    /**
     * Always uses the three-part key, whatever the mall mode, and counts uid 111111 like any other
     * member.
     */
    public boolean isAllTeacherChecked() {
        if (items == null || items.size() == 0) return false;
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            MemberData data = items.get(i);
            long uid = items.get(i).uid;
            if (uid == BaseData.getInstance(mMainActivity).uid) continue;
            long parentChild = data.user_identity == 3
                    ? DBCacheImpl.getOneClassParentChild(data.class_id,data.uid):0;
            ++ selectedCount;

            if (!ContactsSelectedUtils.contains(uid,parentChild,data.class_id))
                return false;
        }
        return selectedCount != 0;
    }

    public void setAllCheck(boolean check){
        // Writes selections with the same key choice that isAllChecked reads, so checking all and
        // then calling isAllChecked gives true whenever some eligible member exists.
        for (int i = 0; items != null && i < items.size(); i++) {
            MemberData data = items.get(i);
            if (data.uid == 111111L) continue;
            // Members with no PersonData are skipped, because each selection entry stores that
            // PersonData.
            if(data.getPersonData() == null) continue;
            long parentChild = data.user_identity == 3
                    ? DBCacheImpl.getOneClassParentChild(data.class_id,data.uid):0;
            if (data.uid == BaseData.getInstance(mMainActivity).uid) continue;
            if (check) {
                if (ContactsSelectedUtils.forMall()) {
                    ContactsSelectedUtils.addSelected(data.uid, data.getPersonData());
                } else {
                    ContactsSelectedUtils.addSelected(data.uid, parentChild, data.class_id, data.getPersonData());
                }
            } else {
                if (ContactsSelectedUtils.forMall()) {
                    ContactsSelectedUtils.removeSelected(data.uid);
                } else {
                    ContactsSelectedUtils.removeSelected(data.uid, parentChild, data.class_id);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds and removes by uid alone, as setAllCheck does in mall mode.
     */
    public void setAllCheckForTeacher(boolean check) {
        for (int i = 0; items != null && i < items.size(); i++) {
            MemberData data = items.get(i);
            if (data.uid == 111111L) continue;
            if(data.getPersonData() == null) continue;
            if (data.uid == BaseData.getInstance(mMainActivity).uid) continue;
            if (check) {
                ContactsSelectedUtils.addSelected(data.uid, data.getPersonData());
            } else {
                ContactsSelectedUtils.removeSelected(data.uid);
            }
        }
        notifyDataSetChanged();
    }
}
