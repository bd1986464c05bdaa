/*
 * Shows a given list of ready-made views as pages, adding each view to the pager's container and
 * removing it when the pager asks. getItemPosition returns POSITION_NONE, so after setPagers the
 * pager drops every page and rebuilds it from the new list.
 */
package garneRio.EduYunClient.ui.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home module grid, one view each.
 */
public class HomeModulePagerAdapter extends PagerAdapter {
    private final List<View> pagers = new ArrayList<>();

    public void setPagers(List<View> views) {
        pagers.clear();
        pagers.addAll(views);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object of each page is its view itself, as instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pagers.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
