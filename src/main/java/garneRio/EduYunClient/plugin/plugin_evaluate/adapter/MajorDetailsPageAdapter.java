/*
 * Supplies the pages of a major's details pager. Position 0 gets the h5 string, position 1 gets
 * the three ids from the MajorRequest, and position 2 gets the request string, each as fragment
 * arguments. Each fragment is created on the first request for its position and cached in a map,
 * so later getItem calls return the same instance. The page count is the num passed in.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsLeftFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsMiddleFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsRightFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;

public class MajorDetailsPageAdapter extends FragmentPagerAdapter {
    private final String h5;
    /**
     * Pages cached by position. An entry is added the first time its position is requested and is
     * reused after that.
     */
    private HashMap<Integer, Fragment> mFragmentHashMap = new HashMap<>();
    private MajorRequest majorRequest = new MajorRequest();
    private String request;
    private int num;

    public MajorDetailsPageAdapter(FragmentManager fm, int num, MajorRequest majorRequest, String h5, String request) {
        super(fm);
        this.num = num;
        this.h5 = h5;
        // This replaces the default instance from the field initializer. Page 1 copies its ids
        // from it when that page is first created.
        this.majorRequest = majorRequest;
        this.request = request;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    private Fragment createFragment(int position) {
        Fragment fragment = mFragmentHashMap.get(position);
        if (fragment == null) {
            // Only positions 0 to 2 build a fragment. For any other position the fragment stays
            // null, and that null is what gets stored and returned.
            switch (position) {
                case 0:
                    fragment = new MajorDetailsLeftFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("h5", h5);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new MajorDetailsMiddleFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("major_p_id", majorRequest.major_p_id);
                    bundle1.putInt("major_s_id", majorRequest.major_s_id);
                    bundle1.putInt("major_id", majorRequest.major_id);
                    fragment.setArguments(bundle1);
                    break;
                case 2:
                    fragment = new MajorDetailsRightFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("request", request);
                    fragment.setArguments(bundle2);
                    break;
            }
            mFragmentHashMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes straight from the caller and does not depend on the three cases that
        // createFragment handles.
        return num;
    }

}
