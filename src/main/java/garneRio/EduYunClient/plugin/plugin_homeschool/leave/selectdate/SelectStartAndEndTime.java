/*
 * Confirm callback for a date-time picker that edits one text field, either a start time or an end
 * time. NUMBER selects which one: 1 means start and any other value means end. chooseTime opens a
 * new picker seeded with the value chosen before, or with now. comfirm stores the picked date and
 * updateData writes it to the text view at minute precision, refusing an end that is earlier than
 * or equal to the start.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class SelectStartAndEndTime implements SelectDateTime.OnComfirm {
    private SelectDateTime dateTime;
    private Date now;
    /**
     * The code tests NUMBER against the literal 1; START matches that value and END (0) is one of
     * the other values.
     */
    public  static  final  int START=1;
    public  static  final  int END=0;
    private int NUMBER;

    /**
     * Re-targets an existing instance the same way the constructor does, while any start or end
     * already chosen is kept.
     */
    public void setData(SelectDateTime dateTime, Date now, BaseTitleActivity context, TextView textView, int number) {
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = textView;
        NUMBER=number;
    }

    private BaseTitleActivity context;
    private TextView textView;
    /**
     * Minute precision, which is also the precision used for the equal-time check.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Both start and end belong to this instance; comfirm only sets the one chosen by NUMBER, so
     * the start/end checks compare only values held by this same object.
     */
    private Date start;
    private Date end;

    public SelectStartAndEndTime(SelectDateTime dateTime, Date now, BaseTitleActivity context, TextView textView, int number) {
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = textView;
        NUMBER=number;
    }

    @Override
    public void comfirm(Date now) {
         if (NUMBER==1){
            start=now;
        }else{
            end=now;
        }
        updateData(textView);
    }


    public void chooseTime(HostInterfaceImpl hostInterface) {
        // A new picker from the host replaces any dateTime passed to the constructor or setData on
        // every call.
        dateTime = hostInterface.getSelectDateTime(context);
       if (NUMBER==1){
           if (start==null){
               dateTime.SelectDataTime(context.getTitleBar(), now, this);
           }else {
               dateTime.SelectDataTime(context.getTitleBar(), start, this);
           }
          }else{
           if (end==null){
               dateTime.SelectDataTime(context.getTitleBar(), now, this);
           }else {
               dateTime.SelectDataTime(context.getTitleBar(), end, this);
           }
}
    }
    private  void  updateData(TextView textView){
        if(end!=null&&start!=null) {
            // An end before the start is reported, and the text is left unchanged even though the
            // new value is already stored.
            if(end.getTime()<start.getTime()){
                HostImpl.getHostInterface(context).showMessage("结束时间不可以小于开始时间哦~");
                return;
            }
            // Equality is checked on the formatted strings, so times that differ only in seconds
            // count as equal; for example 10:30:15 and 10:30:45 both format to 10:30 and are
            // refused.
            if (simpleDateFormat.format(start).equals(simpleDateFormat.format(end))){
                HostImpl.getHostInterface(context).showMessage("结束时间不可以等于开始时间哦~");
                return;
            }
            if (NUMBER==1){
                textView.setText(simpleDateFormat.format(start));
            }else{
                textView.setText(simpleDateFormat.format(end));
            }

        }else {
            // When only one value is set, it is shown; if both existed the earlier branch would
            // have handled them.
            if (start!=null){
                textView.setText(simpleDateFormat.format(start));
            }
            if (end!=null){
                textView.setText(simpleDateFormat.format(end));
            }
        }
    }
}
