/*
 * Binds a list of people and institutions to rows and wires each row to a detail web page and to
 * Baidu Map navigation. setList stores the items together with a centre point and refreshes.
 * getView recycles rows through a ViewHolder and rewrites every field, including medal icons, a
 * distance label and a head image downloaded by URL. The centre point is used both in the detail
 * URL and as the navigation start, so it must be set with the list. The context is cast to
 * Activity and to NbEdufilterActivity, so it must be that activity.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NbEduListAdapter extends BaseAdapter{
    /**
     * Point handed in with the list. Distances in the labels are not computed from it here; they
     * come with each item.
     */
    private LatLng centerPoint;
    private List<NbEduListData.EduInfo> mList;
    private Context context;
    public NbEduListAdapter (Context context){
        this.context=context;
    }
    public void setList(List<NbEduListData.EduInfo> mList,LatLng centerPoint){
        this.mList = mList;
        this.centerPoint=centerPoint;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder{
        TextView age;
        ImageView[] medals;
        TextView name;
        TextView subject;
        TextView price;
        TextView distance;
        TextView navi;
        ImageView head;
        LinearLayout bg;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A new row looks up its views once and keeps them in the tag. Recycled rows reuse them,
        // so every field below must be set on each call.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nbedu_list, parent, false);
            holder=new ViewHolder();
            holder.age = convertView.findViewById(R.id.item_nbedu_age);
            holder.bg=convertView.findViewById(R.id.item_nbedu_panel);
            holder.distance=convertView.findViewById(R.id.item_nbedu_distance);
            holder.subject=convertView.findViewById(R.id.item_nbedu_Subject);
            holder.name = convertView.findViewById(R.id.item_nbedu_name);
            holder.price = convertView.findViewById(R.id.item_nbedu_price);
            holder.navi=convertView.findViewById(R.id.item_nbedu_navi);
            holder.head = convertView.findViewById(R.id.item_nbedu_head);
            holder.medals=new ImageView[3];
            holder.medals[0]=convertView.findViewById(R.id.item_nbedu_medal_1);
            holder.medals[1]=convertView.findViewById(R.id.item_nbedu_medal_2);
            holder.medals[2]=convertView.findViewById(R.id.item_nbedu_medal_3);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        final NbEduListData.EduInfo data = (NbEduListData.EduInfo) getItem(position);
        holder.name.setText(data.name);
        // Type 0 is a person and gets years of experience plus a gender icon (sex 0 gets boy,
        // other values get girl). Any other type is an institution, and its icon is removed so a
        // recycled person row does not keep one.
        if(data.type==0) {   //人
            holder.bg.setBackgroundResource(R.drawable.peison);
            holder.age.setText(data.year + "年教龄");
            if(data.sex==0){
                Drawable boy=context.getResources().getDrawable(R.drawable.boy);
                holder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,boy,null);
            }else {
                Drawable girl=context.getResources().getDrawable(R.drawable.girl);
                holder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,girl,null);
            }
        }else {     //机构
            holder.age.setText(data.teacher_count);
            holder.bg.setBackgroundResource(R.drawable.goverment);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        boolean isgray;
        // The slots are emptied first so that a recycled row drops medals the new item lacks.
        for (ImageView medal : holder.medals) {
            medal.setImageDrawable(null);
        }
        for (int i=0;i<data.medals.size();i++) {
            // Medal types share three slots: type 0 goes to slot 0, types 1 and 3 to slot 1, and
            // types 2 and 4 to slot 2. A later medal for the same slot overwrites an earlier one,
            // other types are ignored, and is_gray 1 picks the gray icon.
            switch (data.medals.get(i).type) {
                case 0:{
                    isgray = data.medals.get(i).is_gray == 1;
                    if (isgray)
                        holder.medals[0].setImageResource(R.drawable.good_gray);
                    else holder.medals[0].setImageResource(R.drawable.good);
                    break;
                }
                case 1:{
                    isgray = data.medals.get(i).is_gray == 1;
                    if (isgray)
                        holder.medals[1].setImageResource(R.drawable.activehands_gray);
                    else holder.medals[1].setImageResource(R.drawable.activehands);
                    break;
                }
                case 2:{
                    isgray = data.medals.get(i).is_gray == 1;
                    if (isgray)
                        holder.medals[2].setImageResource(R.drawable.zan_gray);
                    else holder.medals[2].setImageResource(R.drawable.zan);
                    break;
                }
                case 3:{
                    isgray = data.medals.get(i).is_gray == 1;
                    if (isgray)
                        holder.medals[1].setImageResource(R.drawable.studyhard_gray);
                    else holder.medals[1].setImageResource(R.drawable.studyhard);
                    break;
                }
                case 4:{
                    isgray = data.medals.get(i).is_gray == 1;
                    if (isgray)
                        holder.medals[2].setImageResource(R.drawable.zhishiyuanbo_gray);
                    else holder.medals[2].setImageResource(R.drawable.zhishiyuanbo);
                    break;
                }
            }
        }
        holder.subject.setText(data.education_radius);
        holder.price.setText(data.cost_info);
        // Distance is shown in buckets before the address. For example, 1500 fails the <500 and
        // <1000 tests and lands in <2km, while exactly 5000 falls through to 5km以上.
        if(data.distence<500)
            holder.distance.setText("[距<500m]"+data.education_address);
        else
        if(data.distence<1000)
            holder.distance.setText("[距<1km]"+data.education_address);
        else
            if(data.distence<2000)
                holder.distance.setText("[距<2km]"+data.education_address);
            else
                if(data.distence<3000)
                    holder.distance.setText("[距<3km]"+data.education_address);
                else
                    if(data.distence<5000)
                        holder.distance.setText("[距<5km]"+data.education_address);
                    else
                        holder.distance.setText("[距5km以上]"+data.education_address);

        // Listeners are set on every bind because data is captured per call, so a recycled row
        // opens the item it now shows.
        convertView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                // The detail page gets the user's uid, the item id and the centre point as query
                // parameters.
                activityWebIntentData.url="file:///android_asset/training/trainingcenterdetail.html?uid="+BaseData.getInstance(context).uid+"&training_center_id="+data.id
                        +"&longitude="+centerPoint.longitude+"&latitude="+centerPoint.latitude+"&type=0";
                if(data.type == 0){
                    activityWebIntentData.title = "个人详情";
                }else{
                    activityWebIntentData.title = "机构详情";
                }
                WebViewActivity.webActivity((Activity)context,activityWebIntentData);
            }
        });
        holder.navi.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Navigation runs from the centre point, labelled as the own position, to the
                // item's coordinates. A missing or outdated Baidu Map app shows a message through
                // NbEdufilterActivity; other exceptions are only printed.
                try {
                    LatLng MyPoint= centerPoint;//我的位置
                    LatLng taget=new LatLng(data.lat,data.lng);
                    NaviParaOption para=new NaviParaOption();
                    para.startPoint(MyPoint);
                    para.startName("我的位置");
                    para.endPoint(taget);
                    para.endName("目标位置");
                    BaiduMapNavigation.openBaiduMapNavi(para,context);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    ((NbEdufilterActivity)context).showMessage("您尚未安装百度地图app或app版本过低");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The tag holds the image URL last requested for this view. With no thumbnail the tag is
        // cleared, so a later row with a URL downloads again, and the default for the type is
        // shown.
        if (TextUtils.isEmpty(data.thumbnail_img)) {//头像
            holder.head.setTag(null);
            if(data.type ==0)
                holder.head.setImageResource(R.drawable.growth_default_head);
            else
                holder.head.setImageResource(R.drawable.institutions);

        } else {
            String urlTag = (String) holder.head.getTag();
            // The download is skipped when the view already asked for this URL, so rebinding the
            // same row does not fetch it again. The type default serves as both the placeholder
            // and the failure image.
            if (TextUtils.isEmpty(urlTag) || !urlTag.equals(data.thumbnail_img)) {
                holder.head.setTag(data.thumbnail_img);
                if(data.type == 0)
                    FileCacheForImage.DownloadImage(data.thumbnail_img, holder.head, new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.growth_default_head),context.getResources().getDrawable(R.drawable.growth_default_head)));
                else
                    FileCacheForImage.DownloadImage(data.thumbnail_img, holder.head, new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.institutions),context.getResources().getDrawable(R.drawable.institutions)));
            }
        }
        return convertView;
    }
}
