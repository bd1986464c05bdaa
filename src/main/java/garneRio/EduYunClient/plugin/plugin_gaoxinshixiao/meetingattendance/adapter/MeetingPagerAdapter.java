/*
 * Gives a ViewPager a fragment list that the caller builds. The adapter keeps that list, and each
 * page position is the fragment at the same index.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The meeting list's status pages, one fragment each, in the order of the tabs. */
public class MeetingPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MeetingPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions come from getCount, so they stay below the list's size and List.get never goes
        // out of range.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
