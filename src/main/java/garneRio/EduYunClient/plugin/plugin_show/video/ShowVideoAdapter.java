/*
 * Adapter for the full-screen video list. It renders each ShowDataReference either as a
 * VideoItemView (pic_type 1) or as a zero-height placeholder, so only videos are visible. It reads
 * the caller's list directly, so the activity refreshes it through notifyDataSetChanged when the
 * shared data changes. getVideoCount lets the activity tell when no video rows remain.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.util.ResourcesUtil;

public class ShowVideoAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference rather than a copy, so changes made elsewhere appear on
     * the next notifyDataSetChanged.
     */
    private final List<ShowDataReference> showDatas;
    private Activity mActivity;
    private int func_id;
    private Drawable mDrawable = null;
    private ShowVideoListActivity showVideoListActivity;
    ShowVideoAdapter(ShowVideoListActivity showVideoListActivity,int func_id,List<ShowDataReference> showDatas) {
        this.showVideoListActivity = showVideoListActivity;
        this.mActivity = showVideoListActivity;
        this.func_id = func_id;
        this.showDatas = showDatas;

        // Fetched once and handed to every VideoItemView this adapter creates.
        mDrawable = ResourcesUtil.getInstance(mActivity).getDefaultHeadDrawable();
    }

    @Override
    public int getItemViewType(int position) {
        // pic_type 1 maps to view type 1; any other value, or missing data, maps to 0
        // to fit getViewTypeCount().
        ShowData data = getItem(position).getShowData();
        if (data!=null){
            return data.pic_type == 1 ? 1 : 0;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return showDatas == null ? 0 : showDatas.size();
    }

    /**
     * Counts only rows whose data is present with pic_type 1. For example, types [1, 0, 1] and one
     * null data give 2.
     */
    public int getVideoCount(){
        if (showDatas==null){
            return 0;
        }
        int count = 0;
        for (ShowDataReference reference:showDatas){
            ShowData data = reference.getShowData();
            if (data!=null){
                if (data.pic_type==1){
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public ShowDataReference getItem(int position) {
        // No bounds or null check is needed here, because getCount returns 0 for a null list.
        return showDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView of the same view type, so the cast in the video
        // case matches what was built before.
        switch (getItemViewType(position)){
            case 1: {
                VideoItemView view = null;
                if (convertView == null) {
                    view = new VideoItemView(mActivity);
                    view.setShowVideoListActivity(showVideoListActivity);
                    view.setHeadDrawable(mDrawable);
                    convertView = view;
                } else {
                    view = (VideoItemView) convertView;
                }
                view.setData(getItem(position));
            }
            break;
            default:
                if (convertView==null){
                    // A plain View with height 0 keeps non-video rows in the list without taking
                    // any screen space.
                    convertView = new View(mActivity);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                }
                break;
        }

        return convertView;
    }
}
