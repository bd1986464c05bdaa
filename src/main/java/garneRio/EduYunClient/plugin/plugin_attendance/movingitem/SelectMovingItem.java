/*
 * Holds one row of a selectable, collapsible list whose rows carry AttMoveGetEnum, AttMoveGetType,
 * t_class or roomBean data. Clicks are routed to one onClickItemListener with the holder and its
 * bound object. setData fills the label for primary rows, and updateSelected, updateArrow and the
 * visibility setters change the row in place. getKeyId, getParentId and getCanclik read ids and
 * the choosable flag back from the bound object, and return defaults when it is null or of another
 * type.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.movingitem;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

public class SelectMovingItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Row kinds passed to the constructor; TYPE_PRIMARY rows show a label and also react to taps
     * on the select image.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRIMARY = 1;
    public int type;
    public ImageView select;
    public ImageView arrow;
    public TextView text;
    public View divider;
    public View dividerR;
    public View dividerB;
    public View paddingview;
    public View teacher_view;
    public Object object;
    /**
     * 0 until updateSelected is first called, then 1 for selected and -1 for cleared.
     */
    public int choose_id = 0;

    public SelectMovingItem(int t, View itemView) {
        super(itemView);
        // Taps go to the select_main view when the layout has one, otherwise to the whole row.
        View temp = itemView.findViewById(R.id.select_main);
        if (temp == null) {
            itemView.setOnClickListener(this);
        } else {
            temp.setOnClickListener(this);
        }
        type = t;
        select = (ImageView) itemView.findViewById(R.id.select_image);
        if (type == TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }
        text = (TextView) itemView.findViewById(R.id.select_text);
        arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);
        dividerR = itemView.findViewById(R.id.select_divider_r);
        paddingview = itemView.findViewById(R.id.select_padding);
        teacher_view = itemView.findViewById(R.id.teacher_view);

    }

    @Override
    public void onClick(View v) {
        // For primary rows only the select image and select_main views are forwarded, both as the
        // same onClickItem call; other rows forward any click.
        if (itemListener == null) return;
        if (type == TYPE_PRIMARY) {
            if (v.getId() == R.id.select_image) {
                itemListener.onClickItem(this, object);
            }
            if (v.getId() == R.id.select_main) {
                itemListener.onClickItem(this, object);
            }
        } else {
            itemListener.onClickItem(this, object);
        }
    }

    private onClickItemListener itemListener;

    public void setOnClickItemListener(onClickItemListener l) {
        itemListener = l;
    }

    public void setData(Object data) {
        // The object is stored before the null check, so a null clears the bound data while the
        // label keeps its old text.
        object = data;
        if (data == null) return;
        if (type == TYPE_PRIMARY) {
            if (object instanceof AttMoveGetEnum) {
                AttMoveGetEnum temp = (AttMoveGetEnum) object;
                // Long names are cut to four characters plus an ellipsis, so a six-character name
                // ABCDEF shows as ABCD...
                if (temp.name.length() > 4) {
                    text.setText(temp.name.substring(0, 4) + "...");
                } else {
                    text.setText(temp.name);
                }
            } else if (object instanceof AttMoveGetType) {
                text.setText(((AttMoveGetType) object).name);
            }
        }
    }

    public void updateSelected(boolean selected) {
        if (selected) {
            select.setImageResource(R.drawable.invite_selected);
            choose_id = 1;//选中
        } else {
            select.setImageResource(R.drawable.invite_unselected);
            choose_id = -1;//取消
        }
    }

    /**
     * Turns the arrow 90 degrees when the group is open and back to 0 when it is closed; layouts
     * without an arrow are skipped.
     */
    public void updateArrow(boolean isOpen) {
        if (arrow != null) {
            if (isOpen) {// 展开
                arrow.setRotation(90);
            } else {// 折叠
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

    public interface onClickItemListener {
        void onClickItem(SelectMovingItem item, Object obj);
    }

    /**
     * 返回key_id
     *
     * @return
     */
    public int getKeyId() {
        // Only AttMoveGetType and AttMoveGetEnum carry a key id; every other type, and null, gives
        // 0.
        if (object == null) return 0;
        if (object instanceof AttMoveGetType) {
            return ((AttMoveGetType) object).id;
        } else if (object instanceof AttMoveGetEnum) {
            return ((AttMoveGetEnum) object).id;
        }
        return 0;
    }

    /**
     * 返回父类id
     *
     * @return
     */
    public int getParentId() {
        // Classes report their grade and rooms report their dorm as parent; other types give 0.
        if (object == null) return 0;
        if (object instanceof t_class) {
            return ((t_class) object).grade_id;
        } else if (object instanceof roomBean) {
            return ((roomBean) object).dorm_id;
        }
        return 0;
    }

    public void CanClick(AttMoveGetEnum temp) {
        // A can_chose of 0 disables the select image and paints the label in a pale colour; any
        // other value enables the image and restores black text.
        if (temp.can_chose == 0) {
            select.setEnabled(false);
            text.setTextColor(Color.rgb(240, 240, 244));
        } else {
            select.setEnabled(true);
            text.setTextColor(Color.BLACK);
        }
    }

    public int getCanclik() {
        // Anything other than an AttMoveGetEnum counts as choosable, so the default is 1.
        if (object == null) return 1;
        if (object instanceof AttMoveGetEnum) return ((AttMoveGetEnum) object).can_chose;
        return 1;
    }

}
