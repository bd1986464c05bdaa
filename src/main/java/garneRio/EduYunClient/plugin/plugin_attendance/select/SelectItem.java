/*
 * A view holder shared by selection lists whose rows are a "select all" header, primary rows
 * (grades, attendance entries or dorms) and secondary cells (classes or rooms). The holder is
 * built with its type and finds its views by fixed ids, so optional views can be absent. It sends
 * taps to an onClickItemListener, split into "toggle" and "open" for primary rows. setData shows
 * the row's name and hides secondary cells whose id is 0. getKeyId and getParentId return the ids
 * of the bound object.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;

public class SelectItem extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * The bound model, set by setData and passed to every listener call. It may be null.
     */
    public Object object;

    public int type;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    public ImageView arrow;
    public TextView text;
    public ImageView select;
    public View divider;
    public View dividerB;
    public View dividerR;
    public View paddingview;

    private onClickItemListener itemListener;

    /**
     * Callback for row taps. onClickOpen is only sent for primary rows.
     */
    public interface onClickItemListener{
        /**
         * 点击条目
         * @param holder 条目持有类
         */
        void onClickItem(SelectItem holder, Object object);
        /**
         * 点击打开
         * @param holder 条目持有类
         */
        void onClickOpen(SelectItem holder, Object object);
    }

    /**
     * Base for listeners that only handle onClickItem. Open taps are ignored.
     */
    public static abstract class SimpleClickItemListener implements onClickItemListener {

        @Override
        public void onClickOpen(SelectItem holder, Object object) {

        }
    }

    public SelectItem(int type, View itemView) {
        super(itemView);
        // The tap target is the select_main view when the layout has one, otherwise the whole row.
        View selectView = itemView.findViewById(R.id.select_main);
        if (selectView == null) {
            itemView.setOnClickListener(this);
        } else {
            selectView.setOnClickListener(this);
        }
        this.type = type;
        select = itemView.findViewById(R.id.select_image);
        // Primary rows also listen on the check image, so onClick can tell a toggle tap from an
        // open tap by the view id.
        if (this.type == TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }
        text = itemView.findViewById(R.id.select_text);
        arrow = itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);
        dividerR = itemView.findViewById(R.id.select_divider_r);
        paddingview = itemView.findViewById(R.id.select_padding);
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // On a primary row, a tap on the check image toggles the selection. Any other tap
            // opens or closes the row.
            if (type == TYPE_PRIMARY) {
                if (v.getId() == R.id.select_image) {
                    itemListener.onClickItem(SelectItem.this, object);
                } else {
                    itemListener.onClickOpen(SelectItem.this, object);
                }
            } else {
                itemListener.onClickItem(SelectItem.this, object);
            }
        }
    }

    /**
     * 设置item监听器
     *
     * @param listener 监听器
     */
    public void setOnClickItemListener(onClickItemListener listener) {
        this.itemListener = listener;
    }

    public void setData(Object data) {
        // The object is stored before the null check, so a null bind also resets getKeyId and
        // getParentId to 0.
        this.object = data;
        if (object == null) {
            return;
        }
        switch (type) {
            case TYPE_PRIMARY:
                if (object instanceof t_grade) {
                    text.setText(((t_grade) object).grade_name);
                } else if (object instanceof AttendanceBean) {
                    text.setText(((AttendanceBean) object).name);
                } else if (object instanceof dormBean) {
                    text.setText(((dormBean) object).dorm_name);
                }
                break;
            case TYPE_SECONDARY:
                if (data instanceof t_class) {
                    t_class c = (t_class) object;
                    // Cells with id 0 are blank padding. Their text, check image and dividers are
                    // hidden.
                    boolean visible = c.class_id != 0;
                    showData(visible);
                    if (visible) {
                        text.setText(c.class_name);
                    }
                } else if (object instanceof roomBean) {
                    roomBean c = (roomBean) object;
                    boolean visible = c.room_id != 0;
                    showData(visible);
                    if (visible) {
                        text.setText(c.room_name);
                    }
                }
                break;
        }
    }

    /**
     * Switches the check image between selected and unselected.
     */
    public void updateSelected(boolean selected) {
        if (selected) {
            select.setImageResource(R.drawable.invite_selected);
        } else {
            select.setImageResource(R.drawable.invite_unselected);
        }
    }

    /**
     * 更新折叠形状
     */
    public void updateArrow(boolean isOpen) {
        if (arrow != null) {
            if (isOpen) {
                // The arrow is turned 90 degrees when the row is expanded and reset to 0 when
                // collapsed.
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean visible) {
        if (arrow != null) {
            arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDivider(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPaddingDivider(boolean visible) {
        if (paddingview != null) {
            paddingview.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides all visible parts of a secondary cell together. Only the optional dividers
     * are null-checked.
     */
    private void showData(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dividerR != null) {
            dividerR.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dividerB != null) {
            dividerB.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
        select.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Id of the bound object for any supported model. It is 0 when nothing is bound or the type is
     * not recognised.
     */
    public int getKeyId() {
        if (object != null) {
            if (object instanceof t_grade) {
                return ((t_grade) object).grade_id;
            } else if (object instanceof t_class) {
                return ((t_class) object).class_id;
            } else if (object instanceof AttendanceBean) {
                return ((AttendanceBean) object).id;
            } else if (object instanceof dormBean) {
                return ((dormBean) object).dorm_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).room_id;
            }
        }
        return 0;
    }

    /**
     * Parent id for secondary models: a class's grade id or a room's dorm id. Otherwise it is 0.
     */
    public int getParentId() {
        if (object != null) {
            if (object instanceof t_class) {
                return ((t_class) object).grade_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).dorm_id;
            }
        }
        return 0;
    }
}
