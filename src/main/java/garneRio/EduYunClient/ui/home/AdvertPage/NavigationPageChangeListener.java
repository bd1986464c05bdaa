/*
 * Highlights one indicator dot for the selected ViewPager page. onPageSelected records the
 * position and paints the dot at position modulo count with the current drawable and all the
 * others with the normal drawable. setData must supply the dot count and views first; until then,
 * selections only record the position.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

public class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

    private int drawableId_curr, drawableId_normal, position, count;
    private ImageView[] imageViews;

    public NavigationPageChangeListener(int drawableId_normal, int drawableId_curr) {
        this.drawableId_curr = drawableId_curr;
        this.drawableId_normal = drawableId_normal;
    }

    public void setData(int count, ImageView[] imageViews) {
        this.count = count;
        this.imageViews = imageViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        setPointStatus(position);
    }

    /**
     * Last position passed to onPageSelected; it is 0 before the first selection.
     */
    public int getPosition() {
        return position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private void setPointStatus(int position){
        if(count<=0||imageViews==null||imageViews.length<=0)return;
        // Folds the endless pager position onto the dots. For example, count 3 and position 7
        // light dot 1.
        int loop = position%count;
        for (int i = 0; i < imageViews.length; i++) {
            if(loop!=i){
                imageViews[i].setBackgroundResource(drawableId_normal);
            }else {
                imageViews[i].setBackgroundResource(drawableId_curr);
            }
        }
    }
}
