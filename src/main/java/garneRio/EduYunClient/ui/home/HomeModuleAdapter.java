/*
 * Fills a grid from a module list. Each tile is given a fixed height computed from the width
 * passed in, a name, an unread badge, and an icon selector from StateListDrawableUtil. Taps go
 * through UnDoubleClickListener either to SkipActivityUtil for a module or to the module search.
 * The search receives the full list set by the three-argument setData.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.module.SearchModuleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.StateListDrawableUtil;

/**
 * A grid of home modules: type 0 a page of the teacher/parent grid (five columns), 1 the student's
 * large grid (three columns), 2 the student's small grid (four columns). The tile with module_id 0
 * is "更多": it opens the module search over all modules.
 */
public class HomeModuleAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final int mItemHeight;
    private final List<ModuleEntity> mList = new ArrayList<>();
    private final ArrayList<ModuleEntity> mAllModules = new ArrayList<>();

    public HomeModuleAdapter(Activity activity, int width, int type) {
        mActivity = activity;
        // Integer division happens left to right. For width 1080: type 0 gives 1080*9/19/2 = 255,
        // type 1 gives 360, type 2 gives 270.
        mItemHeight = type == 0 ? width * 9 / 19 / 2 : width / (type == 1 ? 3 : 4);
    }

    /**
     * Copies the list into the adapter's own; null just clears the grid.
     */
    public void setData(List<ModuleEntity> list) {
        mList.clear();
        if (list != null)
            mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores the full module list for the "更多" tile, then sets the shown list.
     */
    public void setData(List<ModuleEntity> list, List<ModuleEntity> allModules, String moduleString) {
        mAllModules.clear();
        if (allModules != null)
            mAllModules.addAll(allModules);
        setData(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ModuleEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_education_home, parent, false);
            // The fixed height is set only when a view is first made; recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        final ModuleEntity entity = mList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_module);
        TextView unread = (TextView) convertView.findViewById(R.id.iv_module_unread);
        ((TextView) convertView.findViewById(R.id.tv_module)).setText(entity.module_id == 0 ? "更多" : entity.module_name);
        // INVISIBLE keeps the badge's space. A count above 99 shows "…": 150 gives "…", 7 gives
        // "7".
        unread.setVisibility(entity.isExistMsg > 0 ? View.VISIBLE : View.INVISIBLE);
        unread.setText(entity.isExistMsg > 99 ? "…" : String.valueOf(entity.isExistMsg));
        new StateListDrawableUtil().createSelector(mActivity, entity, icon, new StateListDrawableUtil.OnStateListAbleListener() {
            @Override
            public void setSelector(StateListDrawable stateListDrawable, View view) {
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
        });
        // The listener is set again on every bind, so a recycled view opens the entity it shows
        // now.
        convertView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (entity.module_id == 0) {
                    Intent intent = new Intent(mActivity, SearchModuleActivity.class);
                    // This is the list from the three-argument setData; it is empty if only the
                    // one-argument form was called.
                    intent.putExtra("IntentData", mAllModules);
                    mActivity.startActivity(intent);
                } else {
                    SkipActivityUtil.startModuleWithEntity(mActivity, entity);
                }
            }
        });
        return convertView;
    }
}
