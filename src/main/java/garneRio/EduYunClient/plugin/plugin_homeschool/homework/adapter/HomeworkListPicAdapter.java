/*
 * Binds a list of image URLs to a row of small square thumbnails, one per entry. Each bound
 * ImageView is sized from the screen width captured at construction. It is then either handed to
 * FileCacheForImage for download, with the default image as fallback, or shown with that default
 * image when the entry is empty. Clicks on any item go to a single optional listener and carry no
 * position.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mabeijianxi.smallvideorecord2.Log;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomeworkListPicAdapter extends RecyclerView.Adapter<HomeworkListPicAdapter.ViewHolder> {

    /**
     * Default image, loaded once and shared by every row as the placeholder for empty entries and
     * as the download fallback.
     */
    private Drawable drawable;
    private Context context;
    private OnItemClickListener listener;
    private List<String> list;
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private int padding;

    public HomeworkListPicAdapter(Context context, List<String>list){
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        drawable = context.getResources().getDrawable(R.drawable.defaultimg);
        mScreenWidth = ScreenlUtil.getScreenWidth(context);
        // Horizontal margin on each side of a thumbnail; on a 1080-pixel-wide screen this is
        // 1080/150 = 7 after integer division.
        padding = mScreenWidth / 150;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_homework_list_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The square side is one eighth of the screen width, e.g. 1080/8 = 135 pixels, and it is
        // set again on every bind so recycled views keep the same size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth/8,mScreenWidth/8);
        params.setMargins(padding,0,padding,0);
        holder.item_homework_list_img.setLayoutParams(params);
        if(!StringFormatUtil.isStringEmpty(list.get(position))){//如果存在
            holder.item_homework_list_img.setTag(list.get(position));
            FileCacheForImage.DownloadImage(list.get(position),holder.item_homework_list_img,new FileCacheForImage.SimpleDownCaCheListener(drawable));
            Log.d(String.valueOf(getItemCount()),"thisisItemCount");
        }else{//另一种情况，为空，为了占位置
            // Clearing the tag stops a recycled view from carrying the URL of the row it showed
            // before.
            holder.item_homework_list_img.setTag(null);
            holder.item_homework_list_img.setImageDrawable(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void click();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_homework_list_img;
        public ViewHolder(View itemView) {
            super(itemView);
            item_homework_list_img = (ImageView) itemView.findViewById(R.id.item_homework_list_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after holders exist;
                    // while none is set, clicks are ignored.
                    if(listener != null)
                        listener.click();
                }
            });
        }
    }
}
