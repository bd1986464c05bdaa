/*
 * Shows the pictures passed under "img_str" one at a time, starting at index "showphoto". Each tap
 * moves to the next and wraps after the last; the title shows which one is displayed, out of how
 * many.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Shows one of the request's pictures (img_str, at showphoto); a tap shows the next.
 */
public class PhotoViewActivity extends BaseTitleActivity {
    private ArrayList<String> urls;
    private int position;
    private ImageView image;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        urls = getIntent().getStringArrayListExtra("img_str");
        // A missing index starts at the first picture.
        position = getIntent().getIntExtra("showphoto", 0);
        image = (ImageView) findViewById(R.id.photo_view_image);
        image.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Wraps through the modulo in show: with 3 pictures, a tap at index 2 gives 3 % 3
                // = 0, the first.
                show(position + 1);
            }
        });
        show(position);
    }

    private void show(int at) {
        // With no pictures nothing is shown and taps do nothing.
        if (urls == null || urls.isEmpty())
            return;
        position = at % urls.size();
        setTitleMiddle((position + 1) + "/" + urls.size());
        FileCacheForImage.DisplayImage(urls.get(position), image, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.album_6_8_picture)));
    }
}
