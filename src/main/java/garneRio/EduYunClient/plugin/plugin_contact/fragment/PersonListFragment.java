/*
 * Subclasses supply rows through load(); refreshList copies them into all, search narrows all into
 * shown using the stored filter, and notifyList rebuilds the adapter from shown. Taps are routed
 * by the row's type to onPerson or onOpen. label gives the text that is both shown and matched, so
 * overriding label changes filtering too.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * A contact list from the local cache: persons are checked into ContactsSelectedUtils by uid,
 * other rows (classes, teacher groups) open their own page. search() filters by shown name.
 */
public abstract class PersonListFragment extends Fragment {
    private final List<Object> all = new ArrayList<>();
    /**
     * Holds the rows of the current adapter in the same order, so a click position indexes
     * straight into this list.
     */
    private final List<Object> shown = new ArrayList<>();
    private ListView listView;
    /**
     * Kept between reloads so refreshList reapplies the last search; it is already trimmed and
     * lower-cased.
     */
    private String filter = "";

    protected abstract List<?> load();

    /** A row that is not a person was tapped. */
    protected void onOpen(Object item) {
    }

    /** A person was checked or unchecked. */
    protected void onChecked() {
    }

    /** A person row was tapped; by default this toggles the check. */
    protected void onPerson(PersonData person) {
        if (ContactsSelectedUtils.contains(person.uid))
            ContactsSelectedUtils.removeSelected(person.uid);
        else
            ContactsSelectedUtils.addSelected(person.uid, person);
        // Redraws before telling the subclass, so the check mark already matches
        // ContactsSelectedUtils when onChecked runs.
        notifyList();
        onChecked();
    }

    protected String label(Object item) {
        return item instanceof PersonData ? ((PersonData) item).getShowName() : String.valueOf(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = shown.get(position);
                if (item instanceof PersonData)
                    onPerson((PersonData) item);
                else
                    onOpen(item);
            }
        });
        refreshList();
        return listView;
    }

    public void refreshList() {
        all.clear();
        // Before onCreateView the lists still fill but notifyList draws nothing, and onCreateView
        // refreshes again.
        all.addAll(load());
        search(filter);
    }

    public void search(String key) {
        // Example: key " Li " becomes "li" and keeps rows whose lower-cased label contains it,
        // such as "Lily"; a null or blank key keeps every row.
        filter = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (Object item : all)
            if (filter.isEmpty() || String.valueOf(label(item)).toLowerCase(Locale.getDefault()).contains(filter))
                shown.add(item);
        notifyList();
    }

    public int size() {
        // Counts all loaded rows, not only those the filter shows.
        return all.size();
    }

    protected void notifyList() {
        if (listView == null || getContext() == null)
            return;
        List<String> labels = new ArrayList<>();
        for (Object item : shown)
            labels.add(label(item));
        // The first visible row and its pixel offset are saved because setAdapter scrolls back to
        // the top; setSelectionFromTop restores them.
        int first = listView.getFirstVisiblePosition();
        View top = listView.getChildAt(0);
        int offset = top == null ? 0 : top.getTop();
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                Object item = shown.get(position);
                // Only person rows can show a check, taken from ContactsSelectedUtils by uid;
                // other rows get no check mark drawable.
                view.setChecked(item instanceof PersonData && ContactsSelectedUtils.contains(((PersonData) item).uid));
                view.setCheckMarkDrawable(item instanceof PersonData ? android.R.drawable.checkbox_off_background : 0);
                if (view.isChecked())
                    view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                return view;
            }
        });
        listView.setSelectionFromTop(first, offset);
    }
}
