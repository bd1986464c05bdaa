/*
 * Shows one album's photos in a four-column grid. It reloads them with request 23/164 each time
 * the screen resumes, and passes each received photo to
 * AlbumDBDataCenter.insertOrUpdatePhotoEntities. The photos list is shared by the adapter, the tap
 * handler and the load callback. A tap opens the preview at the tapped index with the whole list.
 * The upload button appears only when the intent data grants the upload right. Picked picture
 * paths go to the upload controller with the album id, class id and album type, plus a callback
 * that reloads the grid.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One album's photos (23,164 {uid, album_id}); a tap swipes through them from there. With the
 * upload right, "上传" picks pictures and queues them for the album.
 */
public class Album_activity_photoBrowse extends BaseTitleActivity {
    /**
     * Request code that matches the picture picker's result in onActivityResult.
     */
    private static final int PICK_PICTURES = 1;
    private IntentData_album_photoBrowseActivity intentData;
    /**
     * Backing list of the grid; load empties and refills it, and the tap handler passes it to the
     * preview.
     */
    private final ArrayList<Album_entity_PhotoInfo> photos = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (IntentData_album_photoBrowseActivity) getIntent().getSerializableExtra("IntentData");
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        adapter = new BaseAdapter() {
            public int getCount() { return photos.size(); }
            public Object getItem(int p) { return photos.get(p); }
            public long getItemId(int p) { return p; }
            public View getView(int p, View v, ViewGroup parent) {
                // A recycled cell is reused when it is already an ImageView; otherwise a new one
                // is made.
                ImageView iv = v instanceof ImageView ? (ImageView) v : new ImageView(Album_activity_photoBrowse.this);
                // Each cell is a square a quarter of the grid's width; for example, a 720 px wide
                // grid gives 180 px cells.
                int size = parent.getWidth() / 4;
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FileCacheForImage.DisplayImage(photos.get(p).url, iv, new FileCacheForImage.Options(null, null));
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Album_activity_photoBrowse.this, Album_activity_photoPreview.class);
                // The preview gets the whole current list and the tapped position, so it can swipe
                // from that photo in both directions.
                intent.putExtra(Album_activity_photoPreview.EXTRA_IMAGE_URL_LIST, photos);
                intent.putExtra(Album_activity_photoPreview.EXTRA_IMAGE_INDEX, position);
                intent.putExtra(Album_activity_photoPreview.EXTRA_POSITION_VISIBLE, true);
                // The same intent data goes on to the preview, so it sees the same album and
                // rights.
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
            }
        });
        setContentView(grid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume means coming back from the preview or the picker shows the
        // server's current list.
        load();
    }

    private void load() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            // With no intent data, reading albumId throws here, the catch below swallows it, and
            // no request is sent.
            json.put("album_id", intentData.albumId);
            mHostInterface.startTcp(this, 23, 164, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        // The list is emptied only once the reply parses as an array, so a failed
                        // request or a reply that is not an array leaves the previous photos on
                        // screen.
                        photos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Album_entity_PhotoInfo p = new Album_entity_PhotoInfo();
                            p.id = o.optInt("album_photo_id");
                            p.albumId = o.optInt("album_id");
                            p.url = o.optString("photo_url");
                            p.photoDescription = o.optString("album_photo_remark");
                            p.uploaderId = o.optLong("create_uid");
                            p.uploadTime = o.optString("create_time");
                            // photo_status 0 marks the photo as illegal (isIllegal 1); any other
                            // value, or a missing key (default 1), gives 0. For example,
                            // photo_status 0 gives isIllegal 1.
                            p.isIllegal = o.optInt("photo_status", 1) == 0 ? 1 : 0;
                            photos.add(p);
                            AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_photoBrowse.this, p);
                        }
                        // One notify after the whole loop redraws the grid once per reply.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        showMessage("数据异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title falls back to "相册" when there is no intent data or no class name.
        setTitleMiddle(intentData != null && intentData.classname != null ? intentData.classname : "相册");
        if (intentData != null && intentData.canUploadPicture)
            setTitleRight("上传");
    }

    @Override
    public void onClickRight() {
        // The right is checked again here because the click handler runs whether or not the button
        // text was set.
        if (intentData != null && intentData.canUploadPicture)
            startActivityForResult(new Intent(this, PictureSelectActivity.class), PICK_PICTURES);
    }

    /** The picked pictures go into the upload queue; the list reloads as each one ends. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and an empty result are ignored.
        if (requestCode != PICK_PICTURES || resultCode != RESULT_OK || data == null)
            return;
        // The picker returns its choice as PhotoBean parcelables under this key; only their paths
        // are passed on.
        ArrayList<PhotoBean> picked = data.getParcelableArrayListExtra("input_picture_select_extra");
        if (picked == null || picked.isEmpty())
            return;
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoBean b : picked)
            paths.add(b.getPath());
        Album_task_photoUploadController.uploadPhotos(this, intentData.albumId, intentData.classId, intentData.albumType, paths, new Runnable() {
            @Override
            public void run() {
                // The finishing check keeps a late upload callback from starting a request for a
                // screen that is already closing.
                if (!isFinishing())
                    load();
            }
        });
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
