/*
 * Lets the user check one or several choices and returns them as a list. A subclass says whether
 * several may be chosen and fetches the choices in load(), which must hand them to showItems. The
 * checked ids are kept apart from the list, so choices made before the load stay checked once it
 * arrives. On "确定" the result is built from the list's checked positions, not from those ids.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Picks one or several of a list of choices (classes, subjects, teachers) for an OA form field;
 * "确定" hands the chosen ones back as an ArrayList of SDEnum under "IntentData".
 */
public abstract class OASelectListActivity extends BaseTitleActivity {
    /**
     * Choices in screen order; index i matches row i of the list and names.get(i).
     */
    protected final List<SDEnum> items = new ArrayList<>();
    /**
     * Backs the adapter, so it is changed in place and the adapter notified, never replaced.
     */
    private final List<String> names = new ArrayList<>();
    /**
     * Ids of the checked choices, filled by the subclass with earlier picks before load and
     * updated on every tap.
     */
    protected final HashSet<Long> checked = new HashSet<>();
    protected ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office2_oa_select_list);
        listView = (ListView) findViewById(R.id.office2_oa_select_list);
        // The choice mode and the row layout must agree, or the check marks would not follow the
        // list's own checked state.
        listView.setChoiceMode(isMulti() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, isMulti() ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // In single mode a tap replaces the choice, so the old id is dropped before the
                // new one is added.
                if (!isMulti())
                    checked.clear();
                if (listView.isItemChecked(position))
                    checked.add(items.get(position).id);
                else
                    checked.remove(items.get(position).id);
            }
        });
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("确定");
    }

    protected abstract boolean isMulti();

    protected abstract void load();

    /** Shows the choices, keeping those chosen before checked. */
    protected void showItems(List<? extends SDEnum> list, List<String> texts) {
        items.clear();
        items.addAll(list);
        names.clear();
        names.addAll(texts);
        adapter.notifyDataSetChanged();
        // Clears stale marks, since positions from an earlier list may now hold other choices.
        listView.clearChoices();
        for (int i = 0; i < items.size(); i++)
            listView.setItemChecked(i, checked.contains(items.get(i).id));
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        ArrayList<SDEnum> result = new ArrayList<>();
        // Can be null, hence the check below; a position absent from the array reads as false.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++)
            if (positions != null && positions.get(i))
                result.add(new SDEnum(items.get(i).id, items.get(i).name));
        // Nothing checked keeps the screen open with a prompt rather than returning an empty list.
        if (result.isEmpty()) {
            showMessage("请选择");
            return;
        }
        // Fresh SDEnum copies with id and name only are handed back, to be read through
        // getSerializableExtra("IntentData").
        setResult(RESULT_OK, new Intent().putExtra("IntentData", result));
        finish();
    }
}
