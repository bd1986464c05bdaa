/*
 * Copies the three legacy extras onto the PictureActivity keys URLS, POSITION and SHOW_INDEX in
 * the same intent, then hands over to super.onCreate. The index defaults to 0 and the visibility
 * flag to false.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture;

import android.content.Intent;
import android.os.Bundle;

import garneRio.EduYunClient.ui.picture.PictureActivity;

/**
 * Full-size pictures started with extra_image_url_list, extra_image_index and
 * extra_position_visible; shown by the app's picture pager.
 */
public class ImageDetailActivity extends PictureActivity {
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without the URL list extra the intent goes through unchanged, so callers using the new
        // keys work directly.
        if (intent.hasExtra(EXTRA_IMAGE_URL_LIST)) {
            intent.putStringArrayListExtra(URLS, intent.getStringArrayListExtra(EXTRA_IMAGE_URL_LIST));
            intent.putExtra(POSITION, intent.getIntExtra(EXTRA_IMAGE_INDEX, 0));
            intent.putExtra(SHOW_INDEX, intent.getBooleanExtra(EXTRA_POSITION_VISIBLE, false));
        }
        super.onCreate(savedInstanceState);
    }
}
