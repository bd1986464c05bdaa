/*
 * Fills photos from MediaStore once in onCreate and keeps the selection in selected as grid
 * positions written as strings. refresh derives each bean's isSelect flag, the preview button and
 * the title counter from selected. Taps open SendImageDetailActivity on the whole list or on a
 * preview of the picked ones. Its result replaces the selection and send type and may finish the
 * screen straight away. photoMax is static and set from maxCount on every onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 从本机图片中选择（最多maxCount张），可进入大图查看、预览已选；完成时以
 * input_picture_select_extra（PhotoBean列表）与input_picture_type_extra（发送类型）返回
 */
public class PictureSelectActivity extends BaseTitleActivity {
    /**
     * Static so other classes can read it through getPhotoMax; the most recently created
     * instance's maxCount sets it.
     */
    private static int photoMax = 9;
    private final ArrayList<PhotoBean> photos = new ArrayList<>();
    /**
     * Positions into photos as decimal strings in tap order; that order is the order of the
     * returned list.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Not changed here except from SendImageDetailActivity's result, then passed back to the
     * caller.
     */
    private int sendType = 0;
    private PictureAdapter adapter;
    private TextView preview;

    public static int getPhotoMax() {
        return photoMax;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, with 9 when the extra is missing.
        photoMax = getIntent().getIntExtra("maxCount", 9);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        loadPhotos();
        GridView grid = (GridView) findViewById(R.id.picture_select_grid);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        preview = (TextView) findViewById(R.id.picture_select_preview);
        preview.setOnClickListener(mUnDoubleClickListener);
        // Decided once, after loading; photos never changes afterwards.
        findViewById(R.id.picture_select_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        refresh();
    }

    /** 本机图片，新的在前；只收存在的文件 */
    private void loadPhotos() {
        String[] columns = {MediaStore.Images.Media.DATA};
        // Only the file path column is read, newest first. The cursor is closed by
        // try-with-resources, and a null cursor simply yields no photos.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists are skipped, so grid positions count only
                // existing files.
                if (path != null && new File(path).exists())
                    photos.add(new PhotoBean(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        for (int i = 0; i < photos.size(); i++)
            photos.get(i).setIsSelect(selected.contains(String.valueOf(i)) ? 1 : 0);
        adapter.notifyDataSetChanged();
        preview.setEnabled(!selected.isEmpty());
        // With 3 picked and a limit of 9, the preview reads "(3)" after its label and the title
        // button reads "(3/9)" after its label.
        preview.setText(getString(R.string.picture_select_preview) + (selected.isEmpty() ? "" : "(" + selected.size() + ")"));
        setTitleRight(getString(R.string.picture_select_done) + "(" + selected.size() + "/" + photoMax + ")");
    }

    private void toggle(int position) {
        String key = String.valueOf(position);
        // Unpicking is always allowed; picking beyond photoMax is refused with a message and
        // leaves selected unchanged.
        if (selected.contains(key)) {
            selected.remove(key);
        } else if (selected.size() >= photoMax) {
            showMessage("最多选择" + photoMax + "张");
        } else {
            selected.add(key);
        }
        refresh();
    }

    private void finishWithSelected() {
        ArrayList<PhotoBean> result = new ArrayList<>();
        // Positions are parsed back to indices, so the result follows tap order.
        for (String s : selected)
            result.add(photos.get(Integer.parseInt(s)));
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("input_picture_select_extra", result);
        intent.putExtra("input_picture_type_extra", sendType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the image detail screen with data is used; a cancel keeps the
        // current selection.
        if (requestCode != SendImageDetailActivity.FLAG_FROM_IMAGE_DETAIL || resultCode != RESULT_OK || data == null)
            return;
        ArrayList<String> back = data.getStringArrayListExtra("input_image_select_extra");
        // The detail screen's list replaces the selection wholesale. A missing list clears it, and
        // a missing type keeps the current sendType.
        selected.clear();
        if (back != null)
            selected.addAll(back);
        sendType = data.getIntExtra("input_picture_type_extra", sendType);
        refresh();
        // The detail screen can ask to send at once, which finishes here with the new selection.
        if (data.getBooleanExtra("input_image_is_send_flag", false))
            finishWithSelected();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The preview holds new beans for the picked photos only, marked selected, each
                // with previewPosition set to its grid index. It opens at index 0.
                if (v.getId() == R.id.picture_select_preview && !selected.isEmpty()) {
                    ArrayList<PhotoBean> previewList = new ArrayList<>();
                    for (String s : selected) {
                        PhotoBean bean = new PhotoBean(photos.get(Integer.parseInt(s)).getPath());
                        bean.setIsSelect(1);
                        bean.setPreviewPosition(Integer.parseInt(s));
                        previewList.add(bean);
                    }
                    SendImageDetailActivity.go(PictureSelectActivity.this, 0, new ArrayList<>(selected), sendType, false, true, previewList);
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.picture_select_title));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // Finishing requires at least one pick.
        if (selected.isEmpty())
            showMessage("请选择图片");
        else
            finishWithSelected();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public PhotoBean getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(PictureSelectActivity.this).inflate(R.layout.item_picture_select, parent, false);
            ImageView image = (ImageView) convertView.findViewById(R.id.picture_select_item_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.picture_select_item_check);
            FileCacheForImage.DisplayImage(getItem(position).getPath(), image, new FileCacheForImage.Options());
            check.setChecked(getItem(position).getIsSelect() == 1);
            // Listeners are replaced on every bind because recycled rows now stand for a different
            // position.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full photo list is shared through the OccasionInfoUtil instance, and the
                    // detail screen opens at the tapped position with a copy of the selection.
                    OccasionInfoUtil.getInstance().setPhotoList(photos);
                    SendImageDetailActivity.go(PictureSelectActivity.this, position, new ArrayList<>(selected), sendType, false, false, null);
                }
            });
            return convertView;
        }
    }
}
