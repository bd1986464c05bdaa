/*
 * Recycler view holder for one row of a manual attendance filter list; it reports taps to a
 * listener together with the row's bound object. TYPE_PRIMARY rows show the name of a parent
 * struct, an attendance type or a grade. TYPE_SECONDARY rows show a child struct or classroom
 * name, and hide the text and dividers when that item's id is 0. setData stores the object, and
 * the click listener, getKeyId and getParentId all read it later. The arrow, the dividers and
 * select_main are null-checked, so a layout may leave them out.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * 考勤筛选
 * */
public class ManualSelectItem extends RecyclerView.ViewHolder {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public int type;
    /**
     * Set after construction; taps that come before it is set are ignored.
     */
    private onClickItemListener itemListener;
    public TextView text;
    public ImageView arrow;
    public View divider;
    public View dividerB;
    public View dividerR;
    /**
     * Last object passed to setData, possibly null; clicks and the id getters read it.
     */
    public Object object;

    public interface onClickItemListener{
        void onClickItem(ManualSelectItem holder, Object object);
    }

    public void setOnClickItemListener(onClickItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Rows built this way are TYPE_PRIMARY.
     */
    public ManualSelectItem(View itemView) {
        this(TYPE_PRIMARY,itemView);
    }

    public ManualSelectItem(int type,View itemView) {
        super(itemView);
        View main = itemView.findViewById(R.id.select_main);
        UnDoubleClickListener listener = new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (itemListener != null){
                    itemListener.onClickItem(ManualSelectItem.this,object);
                }
            }
        };
        // The tap target is select_main when the layout has it; otherwise it is the whole row.
        if (main == null){
            itemView.setOnClickListener(listener);
        }else{
            main.setOnClickListener(listener);
        }
        this.type = type;
        text = (TextView)itemView.findViewById(R.id.select_text);
        arrow = (ImageView)itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);
        dividerR = itemView.findViewById(R.id.select_divider_r);
    }

    /**
     * The object is stored even when it is null. A null object, or a class not handled for this
     * row type, leaves the text from the previous binding in place.
     */
    public void setData(Object object){
        this.object = object;
        if (object == null){
            return;
        }
        switch (type){
            case TYPE_PRIMARY:
                if (object instanceof AttendanceManualStructParentBean){
                    AttendanceManualStructParentBean parent = (AttendanceManualStructParentBean)object;
                    text.setText(parent.name);
                }else if (object instanceof AttendanceManualBean){
                    AttendanceManualBean bean = (AttendanceManualBean)object;
                    text.setText(bean.name);
                }else if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade){
                    ClassCheckFilterEntity.ClassCheckClassroomGrade grade = (ClassCheckFilterEntity.ClassCheckClassroomGrade) object;
                    text.setText(grade.grade_name);
                }
                break;
            case TYPE_SECONDARY:
                if (object instanceof AttendanceManualStructChildBean){
                    AttendanceManualStructChildBean child = (AttendanceManualStructChildBean)object;
                    // An s_id of 0 marks an empty cell, which hides the text and all dividers. For
                    // example, s_id 5 shows the child's name with its dividers.
                    boolean isData = child.s_id != 0;
                    showData(isData);
                    if (isData) {
                        text.setText(child.name);
                    }
                }
                // Checked on its own rather than with else-if; an object that matches neither
                // class leaves the row as it was.
                if (object instanceof ClassCheckFilterEntity.ClassCheckClassroom){
                    boolean isData = ((ClassCheckFilterEntity.ClassCheckClassroom) object).classroom_id != 0;
                    showData(isData);
                    if (isData) {
                        text.setText(((ClassCheckFilterEntity.ClassCheckClassroom) object).classroom_name);
                    }
                }
                break;
        }
    }

    /**
     * Rotates the arrow 90 degrees when open and back to 0 when closed; does nothing if the layout
     * has no arrow.
     */
    public void updateArrow(boolean open){
        if (arrow != null) {
            if (open) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean visible){
        if (arrow != null){
            arrow.setVisibility(visible? View.VISIBLE:View.GONE);
        }
    }

    public void setDivider(boolean show){
        if (divider != null){
            divider.setVisibility(show? View.VISIBLE:View.GONE);
        }
    }

    /**
     * One flag drives the three dividers and the text together; only TYPE_SECONDARY rows call it.
     */
    private void showData(boolean isData) {
        if (divider != null){
            divider.setVisibility(isData? View.VISIBLE:View.GONE);
        }
        if (dividerR != null){
            dividerR.setVisibility(isData? View.VISIBLE:View.GONE);
        }
        if (dividerB != null){
            dividerB.setVisibility(isData? View.VISIBLE:View.GONE);
        }
        text.setVisibility(isData? View.VISIBLE:View.GONE);
    }

    /**
     * Returns p_id, s_id, id or grade_id, depending on the bound object's class. A null object or
     * any other class, a ClassCheckClassroom included, gives 0.
     */
    public int getKeyId(){
        if (object != null){
            if (object instanceof AttendanceManualStructParentBean){
                AttendanceManualStructParentBean bean = (AttendanceManualStructParentBean) object;
                return bean.p_id;
            }else if (object instanceof AttendanceManualStructChildBean){
                AttendanceManualStructChildBean bean = (AttendanceManualStructChildBean) object;
                return bean.s_id;
            }else if (object instanceof AttendanceManualBean){
                AttendanceManualBean bean = (AttendanceManualBean) object;
                return bean.id;
            }else if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade){
                ClassCheckFilterEntity.ClassCheckClassroomGrade bean = (ClassCheckFilterEntity.ClassCheckClassroomGrade) object;
                return bean.grade_id;
            }
        }
        return 0;
    }

    /**
     * Only child struct beans have a parent id, read from their parent's p_id; every other object
     * gives 0.
     */
    public int getParentId() {
        if (object != null){
            if (object instanceof AttendanceManualStructChildBean){
                AttendanceManualStructChildBean bean = (AttendanceManualStructChildBean) object;
                return bean.parent.p_id;
            }
        }
        return 0;
    }
}
