package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.StateListDrawableUtil;

/**
 * Grid adapter for home modules. Its list is final and changes only through setData, so the list
 * passed in is never held directly.
 */
public class EducationHomeAdapter extends RecyclerView.Adapter<EducationHomeAdapter.EducationViewHolder> {
    public static final int RECYCLER_SPAN_COUNT = 4;
    private final List<ModuleEntity> mList = new ArrayList<>();
    private Activity mActivity;

    EducationHomeAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<ModuleEntity> dataList) {
        // All data changes go through RecyclerUtil against the adapter's own list.
        RecyclerUtil.updateRecycler(EducationHomeAdapter.this, mList, dataList);
    }

    @Override
    public @NonNull
    EducationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EducationViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_education_home, parent, false), mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull EducationViewHolder holder, int position) {
        final ModuleEntity entity = mList.get(position);
        // Holders are reused, so the entity is stored on every bind to keep the click handler
        // pointing at the row now shown.
        holder.moduleEntity = entity;
        holder.mTv_module.setText(entity.module_name);
        // Counts above 99 show an ellipsis instead of the number; zero or negative hides the
        // badge.
        if (entity.isExistMsg > 0) {
            holder.mUnread.setVisibility(View.VISIBLE);
            if (entity.isExistMsg > 99) {
                holder.mUnread.setText("…");
            } else {
                holder.mUnread.setText(String.valueOf(entity.isExistMsg));
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            holder.mUnread.setVisibility(View.INVISIBLE);
        }

        //根据模块来获取图标
        StateListDrawableUtil stateListDrawableUtil = new StateListDrawableUtil();
        stateListDrawableUtil.createSelector(mActivity, entity, holder.iv_module, new StateListDrawableUtil.OnStateListAbleListener() {
            @Override
            public void setSelector(StateListDrawable stateListDrawable, View view) {
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class EducationViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_module;
        private TextView mTv_module;
        public ModuleEntity moduleEntity;
        private TextView mUnread;
        private Activity mActivity;

        EducationViewHolder(View itemView, final Activity activity) {
            super(itemView);
            mActivity = activity;
            iv_module = (ImageView) itemView.findViewById(R.id.iv_module);
            mTv_module = (TextView) itemView.findViewById(R.id.tv_module);
            mUnread = (TextView) itemView.findViewById(R.id.iv_module_unread);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // A click before the first bind has no entity and is ignored.
                    if (moduleEntity == null) return;
                    SkipActivityUtil.startModuleWithEntity(mActivity, moduleEntity);
                }
            });

        }

    }


}
