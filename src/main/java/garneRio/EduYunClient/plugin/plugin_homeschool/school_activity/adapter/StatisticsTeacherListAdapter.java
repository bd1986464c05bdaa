package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * One row per recipient, with a button whose text and action depend on status and cou.
 */
public class StatisticsTeacherListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StatisticsSingleNameBean> teacherInfoList;
    /**
     * Only the three-argument constructor sets this; otherwise it stays false and the child name
     * is hidden.
     */
    private boolean ShowChildName;
    public StatisticsTeacherListAdapter(Context context, ArrayList<StatisticsSingleNameBean> teacherInfoList){
        this.context=context;
        this.teacherInfoList=teacherInfoList;
    }

    public StatisticsTeacherListAdapter(Context context, ArrayList<StatisticsSingleNameBean> teacherInfoList, boolean ShowChildName){
        this.context=context;
        this.teacherInfoList=teacherInfoList;
        this.ShowChildName=ShowChildName;
    }

    @Override
    public int getCount() {
        return teacherInfoList==null?0:teacherInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the click handler below also works by position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_fragment_teach_list_layout, parent, false);

            holder.Name = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Name);
            holder.Btn = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            holder.childName=(TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_ChildName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps its old listener and background, so every branch below must reset
        // text, colour, background and listener.
        holder.Name.setText(teacherInfoList.get(position).getReal_name());
        if(ShowChildName){
            holder.childName.setVisibility(View.VISIBLE);
            holder.childName.setText(teacherInfoList.get(position).getChild_real_name());
        }else{
            holder.childName.setVisibility(View.GONE);
        }
                    if (teacherInfoList.get(position).getStatus() == 0) {//0 不显示已查看，1 显示已查看
                        // cou is the number of reminders already counted for this row. From 5 up
                        // the button turns plain and cannot be clicked.
                        if (teacherInfoList.get(position).getCou()>= 5) {
                            //未读，无点击操作
                            holder.Btn.setText("未读");
                            holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
                            // setBackground is used from API 21 up; older versions fall back to
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.Btn.setBackground(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                            } else {
                                holder.Btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                            }
                            holder.Btn.setOnClickListener(null);
                        } else {
                            //未读，提醒查看
                            holder.Btn.setText("提醒查看");
                            holder.Btn.setTextColor(context.getResources().getColor(R.color.white));

                            // A final copy of the holder lets the click handler pass this row's
                            // button to remindRequest.
                            final ViewHolder boundHolder=holder;
                            holder.Btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    StatisticsSingleNameBean bean = teacherInfoList.get(position);
                                    String ClassId;
                                    // A single class id is sent as it is; several ids send "0".
                                    // Example: "12" sends "12", and "12,15" sends "0".
                                    if(bean.getClass_ids().split(",").length==1){
                                        ClassId=bean.getClass_ids().split(",")[0];
                                    }else{
                                        ClassId="0";
                                    }
                                    remindRequest(context, boundHolder.Btn,bean.getUid_get(),bean.getGet_type(),bean.getUid_child(),ClassId, bean.getSchool_id(), bean.getMes_get_id(), bean.getMessage_type_id(),position);
                                }
                            });
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.Btn.setBackground(context.getResources().getDrawable(R.drawable.orange_btn_bg));
                            } else {
                                holder.Btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orange_btn_bg));
                            }
                        }
                    } else {
                        //已读，无点击操作
                        holder.Btn.setText("已查看");
                        holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.Btn.setBackground(null);
                        } else {
                            holder.Btn.setBackgroundDrawable(null);
                        }
                        holder.Btn.setOnClickListener(null);
                    }

        return convertView;
    }

    class ViewHolder{
        TextView Name;

        TextView Btn;

        TextView childName;
    }

    /**
     * Sends one reminder for the row at position and updates the given button when the reply
     * arrives.
     */
    public void remindRequest(final android.content.Context context, final TextView textView, long uid, int user_type, long uid_child, String class_id, int school_id, int mes_send_id, int message_type_id, final int position){
        JSONObject json = new JSONObject();

        // If a put fails, the request still goes out with the fields added before the failure.
        try {
            json.put("uid", uid);
            json.put("user_type", user_type);
            json.put("uid_child", uid_child);
            json.put("class_id", class_id);
            json.put("school_id", school_id);
            json.put("mes_send_id", mes_send_id);
            json.put("message_type_id", message_type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(context).startTcp(21, 10, json.toString(), new onTcpListener() {
            @Override
            public void onResult(android.content.Context context1, TcpResult result) {
                // The reply is handled on the main looper because it changes views and adapter
                // data.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        String content=result.getContent();
                        if(result.isSuccessed()){
                            try {
                                JSONObject jsonObject = new JSONObject(content);

                                // A body that is not valid JSON is only logged, and the row keeps
                                // its current state.
                                int res = jsonObject.optInt("res");//1 提醒成功,2 已经查看或者提醒次数达到上限,其他 提醒失败
                                int status = jsonObject.optInt("status");//0 不显示已查看，1 显示已查看
                                jsonObject.optInt("button_status");

                                switch (res){
                                    // Any res other than 1 or 2 shows the failure message and
                                    // redraws this button from the returned status, without
                                    // changing cou.
                                    default:
                                        showMessage("提醒失败");
                                        if(status==0){
                                            textView.setText("未读");
                                            textView.setTextColor(context.getResources().getColor(R.color.black));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                textView.setBackground(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                                            } else {
                                                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                                            }
                                            textView.setOnClickListener(null);
                                        }else{
                                            textView.setText("已查看");
                                            textView.setTextColor(context.getResources().getColor(R.color.black));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                textView.setBackground(null);
                                            } else {
                                                textView.setBackgroundDrawable(null);
                                            }
                                        }
                                        break;
                                    case 1:
                                        showMessage("提醒成功");
                                        // cou goes up by one and the list is redrawn, so getView
                                        // chooses the button again. Example: cou 4 becomes 5, and
                                        // the row shows the plain unread button.
                                        int j=teacherInfoList.get(position).getCou()+1;
                                        teacherInfoList.get(position).setCou(j);
                                        notifyDataSetChanged();
                                        break;
                                    case 2:
                                        showMessage("已经查看或提醒次数达到上限");
                                        // res 2 also counts as one reminder, so repeated
                                        // rejections still bring cou up to the 5 limit.
                                        int i=teacherInfoList.get(position).getCou()+1;
                                        teacherInfoList.get(position).setCou(i);
                                        notifyDataSetChanged();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // When the request fails, the returned content is shown to the user as
                            // the message.
                            showMessage(content);
                        }

                    }
                });
            }
        });
    }

    private void showMessage(String msg){
        HostImpl.getHostInterface(context).showMessage(msg);
    }
}
