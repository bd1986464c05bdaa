/*
 * Pages through the list of fragments the caller passes in. getItem indexes that list directly by
 * position, and getCount follows its size.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CollegeDetailsPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public CollegeDetailsPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
