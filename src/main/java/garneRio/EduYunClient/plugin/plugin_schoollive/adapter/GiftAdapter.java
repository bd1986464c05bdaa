/*
 * Splits the gift list into ViewPager pages of eight, each built in code as two rows of four
 * inflated gift cells. getCount rounds the page count up. instantiateItem maps each cell to a list
 * index, binds the gifts that exist and hides the spare cells. destroyItem removes the page view
 * that instantiateItem added and returned. Taps on a bound cell go to the item click listener
 * along with the tapped view.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * The gift pages: 8 gifts a page, in two rows of four.
 */
public class GiftAdapter extends PagerAdapter {
    public static final int PAGE_SIZE = 8;
    private final Context context;
    private final List<GiftEntity.Gift> list;
    /**
     * May be null, in which case taps do nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(GiftEntity.Gift gift, View v);
    }

    public GiftAdapter(Context context, List<GiftEntity.Gift> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up. For example, 17 gifts give (17 + 7) / 8 = 3 pages, and an empty or null list
        // gives 0.
        return list == null ? 0 : (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object handed to the pager is the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 4; col++) {
                // On page 1, row 1, column 2, the index is 1*8 + 1*4 + 2 = 14.
                int index = position * PAGE_SIZE + row * 4 + col;
                View item = inflater.inflate(R.layout.item_live_gift, line, false);
                // With 10 gifts, page 1 covers indexes 8 to 15. Cells 8 and 9 are bound, and 10 to
                // 15 are made INVISIBLE. Invisible cells still take their space, so the shown
                // cells keep their column widths.
                if (index < list.size())
                    bind(item, list.get(index));
                else
                    item.setVisibility(View.INVISIBLE);
                // Zero width with weight 1 splits each row into four equal columns.
                line.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            page.addView(line);
        }
        container.addView(page);
        return page;
    }

    private void bind(View item, final GiftEntity.Gift gift) {
        ((TextView) item.findViewById(R.id.gift_name)).setText(gift.name);
        ((TextView) item.findViewById(R.id.gift_score)).setText(context.getString(R.string.schoollive_gift_score, gift.score));
        FileCacheForImage.DisplayImage(gift.pic, (ImageView) item.findViewById(R.id.gift_pic),
                new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.defaultimg)));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(gift, v);
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
