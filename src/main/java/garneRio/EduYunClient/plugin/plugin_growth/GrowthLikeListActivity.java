/*
 * Shows the AmazingData list passed in the "amaze" extra in a ListView built in code, with a name
 * and an avatar per row. Tapping a row opens that person's page through the host interface. A
 * missing extra gives an empty list.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Everyone who liked a growth record or an album photo (extra "amaze"); a tap opens their page.
 */
public class GrowthLikeListActivity extends BaseTitleActivity {
    private ArrayList<AmazingData> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = getIntent().getParcelableArrayListExtra("amaze");
        if (list == null) list = new ArrayList<>();
        ListView listView = new ListView(this);
        listView.setAdapter(new BaseAdapter() {
            public int getCount() { return list.size(); }
            public Object getItem(int p) { return list.get(p); }
            public long getItemId(int p) { return p; }
            // A row is inflated only when there is no view to reuse. The name prefers real_name
            // over nick_name.
            public View getView(int p, View v, ViewGroup parent) {
                if (v == null) v = LayoutInflater.from(GrowthLikeListActivity.this).inflate(R.layout.item_growth_like, parent, false);
                AmazingData a = list.get(p);
                ((TextView) v.findViewById(R.id.growth_like_name)).setText(TextUtils.isEmpty(a.real_name) ? a.nick_name : a.real_name);
                ImageView avatar = (ImageView) v.findViewById(R.id.growth_like_avatar);
                // The avatar is cleared first, so a reused row does not keep the previous person's
                // picture when this person has no thumbnail.
                avatar.setImageDrawable(null);
                if (!TextUtils.isEmpty(a.img_thumbnail))
                    FileCacheForImage.DisplayImage(a.img_thumbnail, avatar, new FileCacheForImage.Options(null, null));
                return v;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The uid comes from the tapped row. list cannot be null here, because onCreate
                // replaced a missing extra with an empty list.
                mHostInterface.goUserCenterActivity(GrowthLikeListActivity.this, list.get(position).uid);
            }
        });
        setContentView(listView);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("赞过的人");
    }

    @Override
    public void onClickLeft() {
        // The left title button closes the screen.
        finish();
    }
}
