/*
 * Backs a RecyclerView of PersonData contacts with one extra position after the data, and applies
 * bulk check and uncheck to the selection shared through static ContactsSelectedUtils calls. The
 * add, remove and clear methods change the items list and then notify the adapter. getItem and
 * getItemId return null and -1 for the extra position. The check methods walk the list and skip
 * the signed-in user, whose uid comes from BaseData.getInstance(mMainActivity); mMainActivity is
 * never assigned in this class.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Activity mMainActivity;
    protected ArrayList<PersonData> items = new ArrayList<>();
    public BaseAdapter() {
        // Stable ids come from getItemId: each item's hashCode, or -1 for the trailing slot.
        setHasStableIds(true);
    }

    public void add(PersonData item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, PersonData item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<PersonData> collection) {
        if (collection != null) {
            // The old count is taken before clearing so RecyclerUtil receives both the previous
            // and the new item counts, each including the trailing slot; replacing 3 items with 5
            // passes 4 and 6.
            int count = getItemCount();
            items.clear();
            items.addAll(collection);
            RecyclerUtil.notifyItemChanged(this,count,getItemCount());
        }
    }

    public void addAll(PersonData... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(RelationData item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public PersonData getItem(int position) {
        // A position equal to the data size is the trailing slot and yields null; a larger or
        // negative position throws from ArrayList.get.
        if(position == items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position == items.size()) {
            return -1;
        }

        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // One more than the data size, to leave room for the trailing slot; getDataCount gives the
        // real number of entries.
        return items.size() + 1;
    }

    public int getDataCount(){
        return items.size();
    }

    /**
     * True only when at least one eligible entry exists and every eligible uid is in the shared
     * selection. For uids [111111, own uid, 42] with 42 selected, only 42 is counted and the
     * result is true; for [111111, own uid] nothing is counted and the result is false.
     */
    public boolean isAllChecked() {
        if (items == null || items.size() == 0) return false;
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            long uid = items.get(i).uid;
            // uid 111111 is a special entry that is never selected
            if (uid == 111111L) continue;
            if (uid == BaseData.getInstance(mMainActivity).uid) continue;
            ++ selectedCount;
            if (!ContactsSelectedUtils.contains(uid))
                return false;
        }
        return selectedCount != 0;
    }

    /**
     * Same rule as isAllChecked, except that uid 111111 is counted like any other entry.
     */
    public boolean isAllTeacherChecked() {
        if (items == null || items.size() == 0) return false;
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            long uid = items.get(i).uid;
            if (uid == BaseData.getInstance(mMainActivity).uid) continue;
            ++ selectedCount;
            if (!ContactsSelectedUtils.contains(uid))
                return false;
        }
        return selectedCount != 0;
    }

    /**
     * Adds or removes each entry in the shared selection by uid, skipping uid 111111 and the
     * signed-in user, then redraws every row.
     */
    public void setAllCheck(boolean check){
        for (int i = 0; items != null && i < items.size(); i++) {
            PersonData data = items.get(i);
            if (data.uid == 111111L) continue;
            if (data.uid == BaseData.getInstance(mMainActivity).uid) continue;
            if (check) {
                ContactsSelectedUtils.addSelected(data.uid, data);
            } else {
                ContactsSelectedUtils.removeSelected(data.uid);
            }
        }
        notifyDataSetChanged();
    }

    public void setAllCheckForTeacher(boolean check) {
        for (int i = 0; items != null && i < items.size(); i++) {
            PersonData data = items.get(i);
            if (data.uid == BaseData.getInstance(mMainActivity).uid) continue;
            if (check) {
                ContactsSelectedUtils.addSelected(data.uid, data);
            } else {
                ContactsSelectedUtils.removeSelected(data.uid);
            }
        }
        notifyDataSetChanged();
    }
}
