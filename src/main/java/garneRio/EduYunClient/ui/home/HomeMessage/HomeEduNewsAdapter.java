/*
 * Binds a list of HomePageResult news items to list rows showing the title, read count, date and
 * first thumbnail. A ViewHolder kept in each row's tag lets recycled rows skip the view lookups.
 * setInfoList replaces the data and refreshes the list. A click raises the item's browse_count
 * locally, updates the row text and passes the item to SkipActivityUtil.startModuleEntity with a
 * fixed module code.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;

public class HomeEduNewsAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    /**
     * Null until setInfoList is called; getCount then reports 0 rows.
     */
    private List<HomePageResult> infoList;
    private Drawable drawable;
    public HomeEduNewsAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Placeholder handed to the download listener for every thumbnail.
        drawable = context.getResources().getDrawable(R.drawable.morenpicture);
    }
    public void setInfoList(List<HomePageResult> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {return infoList==null?0:infoList.size();}

    @Override
    public HomePageResult getItem(int position) {return infoList.get(position);}

    @Override
    public long getItemId(int position) {return position;}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_edunews, parent, false);
            holder = new ViewHolder();
            holder.edunewsimg= convertView.findViewById(R.id.home_edunews_img);
            holder.edunewstitle= convertView.findViewById(R.id.home_edunews_title);
            holder.edunewstime= convertView.findViewById(R.id.home_edunews_time);
            holder.edunewscomments= convertView.findViewById(R.id.home_edunews_comments);
            holder.edunewslayout = convertView.findViewById(R.id.home_edunews_layout);
            convertView.setTag(holder);
            // Set once, when a row is first inflated. The listener reads the entity through the
            // tag, so a recycled row opens whichever item is bound to it now, not the item it was
            // created for.
            convertView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    if (vh != null && vh.entity != null) {
                        // Counted only in memory. The entity is the same object held in infoList,
                        // so later bindings of the row show the raised count.
                        vh.entity.browse_count++;
                        vh.edunewscomments.setText(String.format(Locale.getDefault(),"%d人阅读",vh.entity.browse_count));
                        SkipActivityUtil.startModuleEntity(context, -249, vh.entity);
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomePageResult entity = getItem(position);
        // Updated on every bind so the click handler acts on the current item.
        holder.entity = entity;
        holder.edunewstitle.setText(entity.title);
        holder.edunewscomments.setText(String.format(Locale.getDefault(),"%d人阅读",entity.browse_count));
        // Clears the text so a recycled row does not keep the previous item's date.
        if(entity.send_time==null) holder.edunewstime.setText("");
        else holder.edunewstime.setText(DateUtil.getListDate(entity.send_time.getTime()));

        String img = null;
        if(entity.imgs!=null&&!entity.imgs.isEmpty()){
            img = entity.imgs.get(0).thumbnail_img;
        }
        if(TextUtils.isEmpty(img)){
            // Clearing the tag makes the equality check below force a download the next time this
            // view shows an image.
            holder. edunewsimg.setTag(null);
            holder.edunewsimg.setVisibility(View.GONE);
        }else {
            holder.edunewsimg.setVisibility(View.VISIBLE);
            // only reload when the recycled view shows a different image
            if(!img.equals(holder.edunewsimg.getTag())){
                holder.edunewsimg.setTag(img);
                FileCacheForImage.DownloadImage(img,holder.edunewsimg, new FileCacheForImage.SimpleDownCaCheListener(drawable));
            }
        }

        return convertView;
    }
    class ViewHolder{
        ImageView edunewsimg;
        TextView edunewstitle,edunewstime,edunewscomments;
        HomePageResult entity;
        LinearLayout  edunewslayout;
    }
}
