/*
 * Shows the daily attendance types from dailyTypeslist as rows, each with a tick icon, and keeps
 * the selection in the id and name sets the caller passes in. The adapter stores those set
 * references, so the caller sees every change. A row click adds or removes its type in both sets,
 * redraws only that row's icon and then tells the listener. selectedAll and cancelAll change the
 * sets and ask for partial rebinds with a Boolean payload. When selectSet is null, selection is
 * off: icons are hidden, rows get no click handler and the select-all calls do nothing.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;

public class SelectDailyTimeAdapter extends RecyclerView.Adapter<SelectDailyTimeAdapter.SelectDailyTimeHolder> {

    private Activity mActivity;
    private onDailyTimeClickListener clickListener;
    /**
     * Ids of the selected types, changed in step with selectSet_name. Null puts the adapter in
     * display-only mode.
     */
    private final Set<Integer> selectSet;
    private final Set<String> selectSet_name;
    private int option_type;
    private List<String> selectList;
    private List<String> selectContentList;
    /**
     * Set after the preset ids are merged, so a later deselection is not undone when rows are
     * rebound.
     */
    private boolean presetApplied;

    public SelectDailyTimeAdapter(Activity mActivity, onDailyTimeClickListener clickListener, Set<Integer> selectSet,Set<String> selectSet_name,int option_type,List<String> selectList,List<String> selectContentList){
        this.mActivity = mActivity;
        this.clickListener = clickListener;
        this.selectSet = selectSet;
        this.selectSet_name = selectSet_name;
        this.option_type = option_type;
        this.selectList = selectList;
        this.selectContentList =selectContentList;
    }

    @Override
    public SelectDailyTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mActivity).inflate(R.layout.activity_select_attmovedaily_time_item,parent,false);
        return new SelectDailyTimeHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectDailyTimeHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. A Boolean payload from selectedAll or cancelAll
        // only redraws the icon, and any other payload type is ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o : payloads) {
                if (o instanceof Boolean) {
                    updateSelected(holder, (Boolean) o);
                }
            }
        }
    }

    private void updateSelected(SelectDailyTimeHolder holder,boolean selected){
        holder.select_icon.setImageResource(selected ? R.drawable.choice :  R.drawable.no_choice);
    }

    public void selectedAll(){
        if (selectSet != null){
            for (AttMoveTeaDailyEntity.AttMoveTeaDailyType courseDetail : dailyTypeslist) {
                selectSet.add(courseDetail.id);
                selectSet_name.add(courseDetail.name);
            }
            // The payload true sends each changed row down the partial path, which shows the
            // chosen icon without rebinding the text.
            notifyItemRangeChanged(0, getItemCount(), true  );
        }
    }

    public void cancelAll(){
        if (selectSet != null){
            selectSet.clear();
            selectSet_name.clear();
            notifyItemRangeChanged(0, getItemCount(), false);
        }
    }

    /**
     * Shared across binds. option_type picks which of the two static entity lists supplies the
     * row's type.
     */
    AttMoveTeaDailyEntity.AttMoveTeaDailyType teaDailyType;

    @Override
    public void onBindViewHolder(SelectDailyTimeHolder holder, int position) {
        if (option_type == SelectAttMoveDailyIntentData.ATT_LIST) {
            teaDailyType = AttMoveTeaDailyEntity.att_list.get(position);
        } else if (option_type == SelectAttMoveDailyIntentData.GROUP_LIST) {
            teaDailyType = AttMoveTeaDailyEntity.teacher_group_list.get(position);
        }
        // Stored on the holder so the click handler can toggle this type's id and name.
        holder.dailyType=teaDailyType;
        holder.tv_attdaily_time_item.setText(dailyTypeslist.get(position).name);
        // selectList holds ids as strings, and selectContentList holds names at matching indices.
        // The icon follows selectSet.
        // Empty id strings are skipped, and a non-numeric one makes parseInt throw. The preset
        // entries are added only on the first bind.
        if (selectList != null && !presetApplied) {
            for (int i = 0; i < selectList.size(); i++) {
                if (!TextUtils.isEmpty(selectList.get(i))) {
                    selectSet.add(Integer.parseInt(selectList.get(i)));
                    selectSet_name.add(selectContentList.get(i));
                }
            }
            presetApplied = true;
        }
        // The icon reflects whether the row's id is in the set. For example, id 5 in the set shows
        // the choice drawable.
        if (selectSet != null) {
            updateSelected(holder, selectSet.contains(teaDailyType.id));
        }
    }


    /**
     * Filled by the caller. It sets the row count and the row labels, and selectedAll walks it to
     * select every type.
     */
    public final List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> dailyTypeslist= new ArrayList<>();

    @Override
    public int getItemCount() {
        return dailyTypeslist.size();
    }

    class SelectDailyTimeHolder extends RecyclerView.ViewHolder {
        public AttMoveTeaDailyEntity.AttMoveTeaDailyType dailyType;
        ImageView select_icon;
        TextView tv_attdaily_time_item;

        SelectDailyTimeHolder(View view){
            super(view);
            if (selectSet != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the type. If its id is present, both the id and the name are
                        // removed; otherwise both are added. The icon changes directly, without a
                        // rebind.
                        if (dailyType != null) {
                            if (selectSet.contains(dailyType.id) ) {
                                selectSet.remove(dailyType.id);
                                selectSet_name.remove(dailyType.name);
                                updateSelected(SelectDailyTimeHolder.this, false);
                            } else {
                                selectSet.add(dailyType.id);
                                selectSet_name.add(dailyType.name);
                                updateSelected(SelectDailyTimeHolder.this, true);
                            }
                            // The listener runs after the sets have changed and receives the row's
                            // current layout position.
                            if (dailyType != null && clickListener != null)
                                clickListener.onDailyTimeClick(getLayoutPosition(), dailyType);
                        }
                    }
                });
            }
            select_icon = (ImageView)view.findViewById(R.id.iv_attdaily_time_item);

            // The icon shows only when selection is enabled.
            select_icon.setVisibility(selectSet == null ? View.GONE : View.VISIBLE);
            tv_attdaily_time_item = (TextView) view.findViewById(R.id.tv_attdaily_time_item);
        }
    }

    /**
     * Called after each toggle with the row position and the type that was toggled.
     */
    public interface onDailyTimeClickListener{
        void onDailyTimeClick(int adapterposition,AttMoveTeaDailyEntity.AttMoveTeaDailyType courseDetailEntity);
    }
}
