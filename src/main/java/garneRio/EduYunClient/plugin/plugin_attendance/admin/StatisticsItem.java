/*
 * Binds one row of an attendance statistics list. It takes a StatisticsItemData and fills the
 * name, number and remark views according to which bean type the data wraps, then forwards row,
 * edit and phone taps to a listener. The bound data is kept in mData, so getters and tap callbacks
 * read whatever setData last stored; the getters return 0 or an empty string while nothing is
 * bound. Views found by id may be absent from a given item layout, so each optional view is
 * null-checked before use. Edit and phone taps reach the listener only when it implements the
 * extended interface.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class StatisticsItem extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * One formatter shared by every row; it turns a member's scan date into 24-hour
     * hours:minutes:seconds text.
     */
    private static final SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public TextView name;
    public TextView number;
    public TextView remark;
    public ImageView arrow;
    public ImageView edit;
    public ImageView phone;
    public View divider,dividertop;
    /**
     * Set through setOnClickItemListener; while it is null, every tap is ignored.
     */
    private onClickItemListener listener;
    /**
     * Read when a tap happens, not when the listener is attached, so callbacks report the data
     * bound at that moment.
     */
    public StatisticsItemData mData;

    public StatisticsItem(View itemView)
    {
        super(itemView);
        name=(TextView)itemView.findViewById(R.id.statistics_item_name);
        number=(TextView)itemView.findViewById(R.id.statistics_item_number);
        remark=(TextView)itemView.findViewById(R.id.statistics_item_remark);
        arrow = (ImageView) itemView.findViewById(R.id.statistics_item_arrow);
        edit = (ImageView) itemView.findViewById(R.id.statistics_item_edit);
        // The edit icon exists only in some item layouts, so the tap handler is attached only when
        // the view is found.
        if (edit != null)
        {
            edit.setOnClickListener(new UnDoubleClickListener()
            {
                @Override
                public void onUnDoubleClick(View v)
                {
                    // A plain onClickItemListener gets no edit taps. getLayoutPosition gives the
                    // row's position as currently laid out, and it is passed along with the row's
                    // data.
                    if (listener != null && listener instanceof onClickItemListenerEx)
                        ((onClickItemListenerEx) listener).onClickEdit(getLayoutPosition(),mData);
                }
            });
        }
        phone = (ImageView) itemView.findViewById(R.id.statistics_item_phone);
        if (phone != null)
        {
            phone.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Same rule as the edit tap, but only the data is passed, with no position.
                    if (listener != null && listener instanceof onClickItemListenerEx)
                        ((onClickItemListenerEx) listener).onClickPhone(mData);
                }
            });
        }
        divider = itemView.findViewById(R.id.statistics_item_divider);
        dividertop = itemView.findViewById(R.id.statistics_item_divider_top);
        // The whole row reports to onClick, which passes the holder itself so the listener can
        // read the row through the getters.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
            listener.onClickItem(this);
    }

    public void setNumber(int number)
    {
        this.number.setText(String.valueOf(number));
    }

    /**
     * Takes the count from the bound data: the count field for a grade or class bean, and 0 for
     * other types or when nothing is bound.
     */
    public void setNumber()
    {
        int number = mData == null?0:mData.getShowCount();
        this.number.setText(String.valueOf(number));
    }

    /**
     * Rebinds only when a different object is passed, so a bean changed in place is not redrawn
     * here. mData is replaced before the null-object check, so data wrapping no object still
     * becomes the row's data but leaves the old text on screen. Grade and class rows set only the
     * name, and their counts come from setNumber().
     */
    public void setData(StatisticsItemData data)
    {
        if (mData != data)
        {
            mData = data;
            if (mData.mObject == null)
                return;
            if (mData.mObject instanceof gradeBean)
            {
                name.setText(((gradeBean)mData.mObject).grade_name);
            }
            else if (mData.mObject instanceof classBean)
            {
                name.setText(((classBean)mData.mObject).class_name);
            }
            else if (mData.mObject instanceof AttendanceCountBean)
            {
                AttendanceCountBean attendance=(AttendanceCountBean)mData.mObject;
                name.setText(attendance.attendance_name);
                // An attendance row shows its student count in the number view.
                setNumber(attendance.stu_count);
            }
            else if (mData.mObject instanceof classMemberBean)
            {
                classMemberBean memberBean=(classMemberBean) mData.mObject;
                // A member with an empty or null real name is shown by the uid as text instead.
                if (TextUtils.isEmpty(memberBean.real_name))
                    name.setText(String.valueOf(memberBean.uid));
                else
                    name.setText(memberBean.real_name);

                // For member rows the number view is reused for the scan time rather than a count.
                // A missing scan_date leaves it blank, just as results 3 and 4 do.
                switch (memberBean.attendance_result)
                {
                    // these results show no scan time
                    case 3:
                    case 4:
                        number.setText("");
                        break;
                    default:
                        if (memberBean.scan_date == null)
                            number.setText("");
                        else
                            number.setText(simple.format(memberBean.scan_date));
                        break;
                }
                if (edit != null) {
                    // Any nonzero hasrole shows the edit icon; zero hides it with GONE, so it
                    // takes no space.
                    if (memberBean.hasrole != 0) {
                        edit.setVisibility(View.VISIBLE);
                    } else {
                        edit.setVisibility(View.GONE);
                    }
                }
                setRemark();
            }
        }
    }

    /**
     * Only member rows touch the remark view; for other types it keeps whatever it showed before.
     * An empty or null remark hides the view entirely.
     */
    public void setRemark()
    {
        if (remark == null)
            return;
        if (mData.mObject instanceof classMemberBean)
        {
            classMemberBean memberBean=(classMemberBean) mData.mObject;
            if (TextUtils.isEmpty(memberBean.remark))
            {
                remark.setVisibility(View.GONE);
            }
            else
            {
                remark.setVisibility(View.VISIBLE);
                remark.setText(memberBean.remark);
            }
        }
    }

    /**
     * Rotates the arrow 90 degrees when expanded and back to 0 when collapsed; a layout without an
     * arrow ignores the call.
     */
    public void updateArrow(boolean isExpand)
    {
        if (arrow == null)
            return;
        if (isExpand)
        {
            arrow.setRotation(90);
        }
        else
        {
            arrow.setRotation(0);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setDivider(boolean show)
    {
        if (divider != null)
        {
            divider.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public void setDividerTop(boolean show) {
        if (dividertop != null) {
            dividertop.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnClickItemListener(onClickItemListener listener)
    {
        this.listener = listener;
    }

    /**
     * This getter and the ones below delegate to mData and return 0 or an empty string while
     * nothing is bound.
     */
    public int getKey()
    {
        if (mData != null)
            return mData.getDataKey();
        return 0;
    }

    public int getParentId()
    {
        if (mData != null)
            return mData.getParentId();
        return 0;
    }

    public String getShowName()
    {
        if (mData != null)
            return mData.getShowName();
        return "";
    }

    public String getGroupName()
    {
        if (mData != null)
            return mData.getGroupName();
        return "";
    }

    public long getUID()
    {
        if (mData != null)
            return mData.getUID();
        return 0;
    }

    public String getCard()
    {
        if (mData != null)
            return mData.getCard();
        return "";
    }

    /**
     * A listener that implements onClickItemListenerEx instead also receives edit and phone taps.
     */
    public interface onClickItemListener
    {
        public void onClickItem(StatisticsItem item);
    }

    public interface onClickItemListenerEx extends onClickItemListener
    {
        public void onClickEdit(int index,StatisticsItemData edittingData);

        public void onClickPhone(StatisticsItemData phoneCallItem);
    }
}
