/*
 * Both grids show this activity's own lists, which onGetFilters fills once ShowUtil delivers the
 * type and phase lists. A tap flips a value's flag_select between 0 and 1 in memory only. The
 * right title button saves just the flag_select column of both lists through their DB helpers.
 * Leaving any other way skips that write.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Chooses the types and phases the show lists are limited to (none chosen: all). "确定" keeps the
 * choice (flag_select) and answers RESULT_OK so that ShowActivity loads its lists again.
 */
public class ShowFilterActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener {
    /**
     * Handed to the adapters as they are, so these lists are refilled in place with clear and
     * addAll, never replaced.
     */
    private final List<TypeID> typeIDs = new ArrayList<>();
    private final List<PhaseID> phaseIDs = new ArrayList<>();
    private FilterAdapter<TypeID> typeAdapter;
    private FilterAdapter<PhaseID> phaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_filter);
        ((GridView) findViewById(R.id.show_filter_type_grid)).setAdapter(typeAdapter = new FilterAdapter<TypeID>(this, typeIDs) {
            @Override
            public boolean isChecked(TypeID value) {
                return value.flag_select == 1;
            }

            @Override
            public void onClickItem(TypeID value) {
                // Any value other than 1 counts as unchecked and becomes 1.
                value.flag_select = value.flag_select == 1 ? 0 : 1;
            }
        });
        ((GridView) findViewById(R.id.show_filter_phase_grid)).setAdapter(phaseAdapter = new FilterAdapter<PhaseID>(this, phaseIDs) {
            @Override
            public boolean isChecked(PhaseID value) {
                return value.flag_select == 1;
            }

            @Override
            public void onClickItem(PhaseID value) {
                value.flag_select = value.flag_select == 1 ? 0 : 1;
            }
        });
        // This activity is the listener, so the lists arrive through onGetFilters.
        ShowUtil.getFilterList(this, this, true);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("筛选");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onGetFilters(List<TypeID> typeIDs, List<PhaseID> phaseIDs, String errmsg) {
        // On an error the grids keep whatever they already showed.
        if (!TextUtils.isEmpty(errmsg)) {
            showMessage(errmsg);
            return;
        }
        this.typeIDs.clear();
        if (typeIDs != null)
            this.typeIDs.addAll(typeIDs);
        this.phaseIDs.clear();
        if (phaseIDs != null)
            this.phaseIDs.addAll(phaseIDs);
        typeAdapter.notifyDataSetChanged();
        phaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickRight() {
        // Only the flag_select column is written for each row.
        new TypeDBImpl(this).update(typeIDs, new String[]{"flag_select"});
        new PhaseDBImpl(this).update(phaseIDs, new String[]{"flag_select"});
        // RESULT_OK is set only here, so the caller reloads only after a confirmed choice.
        setResult(RESULT_OK);
        finish();
    }
}
