/*
 * Reads the city list with CityDataDBImpl on its DB_THREAD executor, then fills the list on the UI
 * thread. A tap finishes with RESULT_OK and the tapped CityData. The incoming "city" string extra
 * only sets the title.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityDataDBImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** Picks a city from the bundled area list; returns it as the Parcelable extra "city". */
public class ChangeCityActivity extends BaseTitleActivity {
    /**
     * Kept in the same order as the adapter's names, so a tapped position indexes the matching
     * CityData.
     */
    private final List<CityData> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("city", cities.get(position)));
                finish();
            }
        });
        setContentView(list);
        // The loading indicator stays up until the rows that were read arrive on the UI thread.
        showLoad();
        CityDataDBImpl.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<CityData> read = new CityDataDBImpl(ChangeCityActivity.this).getCity();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoad();
                        // cities and the adapter change together here on the UI thread, which
                        // keeps their positions aligned; the list has no rows to tap until this
                        // runs.
                        cities.addAll(read);
                        for (CityData c : read) adapter.add(c.name);
                    }
                });
            }
        });
    }

    @Override
    public void initTitle() {
        String now = getIntent().getStringExtra("city");
        // With no "city" extra the title reads 切换城市; otherwise it shows the given name after 当前：.
        setTitleMiddle(now == null ? "切换城市" : "当前：" + now);
        setDefaultBack();
    }
}
