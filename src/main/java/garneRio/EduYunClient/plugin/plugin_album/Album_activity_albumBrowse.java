/*
 * Shows the album grid for a personal, class or type-2 owner described by the intent data, and
 * doubles as a target picker when photos are being reproduced into another album. At creation the
 * grid is filled from albums cached in AlbumDBDataCenter. onResume and pull-to-refresh then send
 * TCP requests whose replies all arrive at get_album_listener, which dispatches on the subcommand
 * to parse the album list, report a reproduction, finish a delete or fill the unread-message
 * banner. getList rebuilds the shared list field and, outside reproduce mode, writes it back to
 * the cache; refreshUI then shows either the empty layout or a new adapter over list. When the
 * user may manage albums, makePhotoList puts an id-0 placeholder first, and the grid click treats
 * it as a create-album tile.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_browse;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_noReadCount;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.XCRoundRectImageView;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.NoScrollGridView;

//相册浏览界面
public class Album_activity_albumBrowse extends BaseTitleActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Button add_album;
    private LinearLayout reprintedAlbum, layout_album, layout_noAlbum, layout_noAlbum_add;
    private NoScrollGridView gv_photoalbum;
    private Album_adapter_browse albumBrowseAdapter;
    private RelativeLayout btn_unread, btn_upload, btn_delete_noreadCount, btn_delete_upload;
    private XCRoundRectImageView iv_img;
    private TextView noalbum_text, tv_noreadCount;
    private ImageView noalbum_icon;
    /**
     * Set once by getIntentData before any other setup; albumType, targetUid, classId, identity
     * and isReproduce decide titles, permissions, request fields and navigation in nearly every
     * method below.
     */
    private IntentData_album_albumBrowseActivity intentData;
    private XRefreshView xRefreshView;

    /**
     * Extra key read from the create-album result in onActivityResult, with 0 as the default when
     * it is absent.
     */
    public static final String INTEN_DATA_ALBUM_ID = "intent_data_album_id";

    /**
     * Albums backing the grid; when canCreatePhotoAlbum holds it may start with an id-0
     * placeholder entity, so grid positions and mDeletePosition index into the list including that
     * entry.
     */
    private List<PhotoAlbumEntity> list = new ArrayList<>();
    String class_name;

    /**
     * Replaced with an empty list on every onResume and filled by the class-list reply in
     * selectUserClassListEntity before it is handed to the next screen.
     */
    List<SelectClassInfo> classInfosList;

    //待删除相册的位置
    int mDeletePosition = 0;
    /**
     * Request code used by both the placeholder tile and add_album when starting
     * Album_activity_new; onActivityResult matches on it.
     */
    public static final int PAGE_BY_VALUE = 200;//新建相册的请求码

    /**
     * Throws an Error when the extra is missing or is another EduYunIntentData subtype, so the
     * screen cannot run without the album-browse payload.
     */
    public void getIntentData() {
        EduYunIntentData data = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (data instanceof IntentData_album_albumBrowseActivity) {
            intentData = (IntentData_album_albumBrowseActivity) data;
        } else {
            throw new Error("未传入指定数据！");
        }
    }

    /**
     * Intent data must be read before initUI and initLocalData, which both dereference intentData;
     * the change listener is registered before the cache read so later cache changes also reach
     * initLocalData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_photo_album_browse);
        initView();
        AlbumDBDataCenter.addDataChangeListener(onLocalDataChangeListenr);
        initUI();
        initLocalData();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreate, matching the same field instance.
        AlbumDBDataCenter.removeDataChangeListener(onLocalDataChangeListenr);
        super.onDestroy();
    }

    /**
     * Shows cached albums right away, before the network list arrives; it does nothing when list
     * already holds entries, so a cache change never overwrites a list that getList has filled.
     */
    private void initLocalData() {
        if (list != null && !list.isEmpty())
            return;
        // Type 0 reads the cache by targetUid; every other type reads it by classId.
        if (intentData.albumType == 0)
            list = AlbumDBDataCenter.getUserPhotoAlbumEntities(intentData.targetUid);
        else
            list = AlbumDBDataCenter.getClassPhotoAlbumEntities(intentData.classId);
        // Only a non-empty cache result triggers refreshUI, so an empty cache leaves the layout
        // untouched until the network reply.
        if (list == null)
            list = new ArrayList<>();
        if (!list.isEmpty()) {
            refreshUI();
        }
    }

    /**
     * Shows btn_upload only if at least one local photo with status 2 belongs to an album in the
     * cached album list that matches this screen's type and, for non-personal types, its class.
     */
    private void checkLocalData() {
        boolean haveFailed = false;
        for (LocalPhotoEntity entity : AlbumDBDataCenter.localPhotoEntities) {//有上传失败的图片，显示上传按钮
            if (entity.status == 2) {
                boolean exists = false;
                for (PhotoAlbumEntity album : AlbumDBDataCenter.albumList) {
                    // For example, a status-2 photo in album 9, where the cache holds album 9 as
                    // type 1 with classId 3, shows the button on the class-3 screen but not on the
                    // class-4 screen or on a personal screen.
                    if (album.id == entity.albumId && intentData.albumType == album.albumType
                            && (intentData.albumType == 0 || album.classId == intentData.classId)) {//个人相册不比较班级ID
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    haveFailed = true;
                    break;
                }
            }
        }
        if (haveFailed) {
            btn_upload.setVisibility(View.VISIBLE);
        } else {
            btn_upload.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to change type 1 by rerunning initLocalData; any other change type is ignored.
     */
    private Interface.OnLocalDataChangedListener onLocalDataChangeListenr = new Interface.OnLocalDataChangedListener() {

        @Override
        public void onLocalDataChanged(int change_type) {
            switch (change_type) {
                case 1:
                    initLocalData();
                    break;
            }

        }
    };

    /**
     * Runs on first show and again each time the user returns from a launched screen, so the list
     * and the banners are refetched after creating, deleting or uploading elsewhere.
     */
    @Override
    public void onResume() {
        // Clears the tap guard set in onItemClick, so the grid responds again after coming back.
        ifclick = false;
        classInfosList = new ArrayList<>();
        getAlbumList();
        // The failed-upload check and the unread-count request run only for users who may manage
        // these albums.
        if (canCreatePhotoAlbum()) {
            checkLocalData();
            getAlbumNoReadCountEntity();
        }
        super.onResume();

    }

    private void initView() {
        add_album = (Button) findViewById(R.id.add_album);
        btn_delete_noreadCount = (RelativeLayout) findViewById(R.id.btn_delete_noreadCount);
        btn_delete_upload = (RelativeLayout) findViewById(R.id.btn_delete_upload);
        noalbum_text = (TextView) findViewById(R.id.noalbum_text);
        tv_noreadCount = (TextView) findViewById(R.id.tv_noreadCount);
        layout_album = (LinearLayout) findViewById(R.id.layout_album);
        layout_noAlbum = (LinearLayout) findViewById(R.id.layout_noAlbum);
        layout_noAlbum_add = (LinearLayout) findViewById(R.id.layout_noAlbum_add);
        noalbum_icon = (ImageView) findViewById(R.id.noalbum_icon);
        iv_img = (XCRoundRectImageView) findViewById(R.id.iv_img);
        btn_upload = (RelativeLayout) findViewById(R.id.btn_upload);
        btn_unread = (RelativeLayout) findViewById(R.id.btn_unread);
        reprintedAlbum = (LinearLayout) findViewById(R.id.reprintedAlbum);
        gv_photoalbum = (NoScrollGridView) findViewById(R.id.gv_photoalbum);
    }

    /**
     * Sets titles and button visibility from the album type and the viewer, then wires clicks and
     * pull-to-refresh.
     */
    private void initUI() {
        reprintedAlbum.setVisibility(View.GONE);
        btn_upload.setOnClickListener(this);
        // Type 0 viewed by its owner gets the right title "班级相册"; a viewer who is not the owner
        // gets "我的相册" and loses the upload button.
        if (intentData.albumType == 0) {
            if (intentData.targetUid == BaseData.getInstance(this).uid) {
                setTitleMiddle("我的相册");
                setTitleRight("班级相册");
            } else {
                setTitleMiddle(intentData.targetName + "的相册");
                setTitleRight("我的相册");
                btn_upload.setVisibility(View.GONE);
            }
        } else if (intentData.albumType == 2) {
            if (intentData.targetUid == BaseData.getInstance(this).uid) {
                setTitleMiddle("相册");
            } else {
                setTitleMiddle(intentData.targetName + "的相册");
                setTitleRight("我的相册");
            }
        } else {
            // Any type other than 0 and 2 lands here and is titled by classId; a base class with
            // class_type 2 is shown by its group name, any other by its class name.
            if (DBCacheImpl.getBaseClass(intentData.classId).class_type == 2) {
                setTitleMiddle(DBCacheImpl.getGroupName(intentData.classId));
            } else {
                setTitleMiddle(DBCacheImpl.getClassName(intentData.classId));
            }
            setTitleRight("我的相册");
        }
        if (intentData.isReproduce) {
            reprintedAlbum.setVisibility(View.VISIBLE);
        }
        // Reproduce mode and users without management rights never see the unread or failed-upload
        // banners.
        if (intentData.isReproduce || !canCreatePhotoAlbum()) {
            btn_unread.setVisibility(View.GONE);
            btn_upload.setVisibility(View.GONE);
        }
        if (!ifclick) {
            gv_photoalbum.setOnItemClickListener(this);
        }
        btn_upload.setOnClickListener(this);
        btn_unread.setOnClickListener(this);
        add_album.setOnClickListener(this);
        btn_delete_noreadCount.setOnClickListener(this);
        btn_delete_upload.setOnClickListener(this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.album_scrollview);
        scrollView.setVerticalScrollBarEnabled(false);

        xRefreshView = (XRefreshView) findViewById(R.id.album_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Pull-to-refresh repeats the same requests as onResume; the header is stopped in
        // refreshUI and in get_album_listener.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlbumList();
                if (canCreatePhotoAlbum()) {
                    checkLocalData();
                    getAlbumNoReadCountEntity();
                }
            }
        });
    }

    /**
     * True until the first refreshUI, so a failed first list request can still draw the empty
     * layout.
     */
    private boolean isFirst=true;
    /**
     * Rebuilds the grid with a new adapter over list on every call rather than notifying the old
     * adapter.
     */
    private void refreshUI() {
        xRefreshView.stopRefresh();
        isFirst=false;
        // In reproduce mode the placeholder is added before the size check, so a user who may
        // create albums sees the create tile instead of the empty layout even with no albums.
        if (intentData.isReproduce) {
            makePhotoList();
        }
        // Outside reproduce mode an empty list has no placeholder yet, so this branch shows the
        // empty layout.
        if (list.size() == 0) {
            if (intentData.albumType == 1) {
                if (DBCacheImpl.getBaseClass(intentData.classId).class_type == 2) {
                    noalbum_text.setText("该群组还没有相册哟~");
                } else {
                    noalbum_text.setText("该班级还没有相册哟~");
                }
                // Class members with identity up to 2 get the add button; others see the alternate
                // icon and no add_album.
                if (intentData.identity <= 2) {
                    layout_album.setVisibility(View.GONE);
                    layout_noAlbum.setVisibility(View.VISIBLE);
                    layout_noAlbum_add.setVisibility(View.VISIBLE);
                } else {
                    layout_noAlbum.setVisibility(View.VISIBLE);
                    layout_noAlbum_add.setVisibility(View.VISIBLE);
                    noalbum_icon.setImageResource(R.drawable.lionfive);
                    add_album.setVisibility(View.GONE);
                }
            } else {
                // On someone else's personal album the add button is hidden and the text reads
                // "TA还没有相册哟~"; the owner keeps add_album and gets "您还没有相册哟~".
                if (intentData.targetUid != BaseData.getInstance(this).uid) {
                    add_album.setVisibility(View.GONE);
                    layout_noAlbum.setVisibility(View.VISIBLE);
                    layout_noAlbum_add.setVisibility(View.VISIBLE);
                    noalbum_icon.setImageResource(R.drawable.lionfive);
                    noalbum_text.setText("TA还没有相册哟~");
                } else {
                    noalbum_text.setText("您还没有相册哟~");
                    layout_album.setVisibility(View.GONE);
                    layout_noAlbum.setVisibility(View.VISIBLE);
                    layout_noAlbum_add.setVisibility(View.VISIBLE);
                }
            }

            // An adapter is still set over the empty list so the grid no longer shows albums from
            // before.
            albumBrowseAdapter = new Album_adapter_browse(this, this, intentData, list, listener);
            gv_photoalbum.setAdapter(albumBrowseAdapter);
        } else {
            layout_album.setVisibility(View.VISIBLE);
            layout_noAlbum.setVisibility(View.GONE);
            layout_noAlbum_add.setVisibility(View.GONE);
            // makePhotoList strips any earlier placeholder before adding one, so calling it again
            // after the reproduce-mode call above never yields two create tiles.
            makePhotoList();
            albumBrowseAdapter = new Album_adapter_browse(this, this, intentData, list, listener);
            gv_photoalbum.setAdapter(albumBrowseAdapter);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * The right title opens class albums for the user's own albums and the user's own personal
     * album otherwise; selectUserClassListEntity decides this once the class list arrives.
     */
    @Override
    public void onClickRight() {
        selectUserClassListEntity();
        super.onClickRight();
    }

    /**
     * A tap on the id-0 placeholder starts album creation; in reproduce mode any other tap sends
     * the photos into that album; otherwise it opens the photo browser for the album.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (!ifclick) {
                // The id check alone is not enough, since only users passing canCreatePhotoAlbum
                // get a placeholder at position 0.
                if (canCreatePhotoAlbum() && list.get(position).id == 0) {
                    IntentData_album_editalbum intentData2 = new IntentData_album_editalbum();
                    intentData2.edit_type = 0;
                    // The create screen receives classId in its album_id field together with the
                    // album type, the same as add_album does.
                    intentData2.album_id = intentData.classId;
                    intentData2.album_type = intentData.albumType;
                    Intent intent1 = new Intent(this, Album_activity_new.class);
                    intent1.putExtra("IntentData_EditAlbum", intentData2);
                    startActivityForResult(intent1, PAGE_BY_VALUE);
                } else {
                    if (intentData.isReproduce) {//转载模式下直接转载到所选相册
                        // Returning here skips setting ifclick, so reproduce taps stay enabled and
                        // the user can choose another album if the request fails.
                        requestReproduce(list.get(position).id);
                        return;
                    } else {
                        IntentData_album_photoBrowseActivity intentData2 = new IntentData_album_photoBrowseActivity();
                        intentData2.albumId = list.get(position).id;
                        intentData2.albumType = intentData.albumType;
                        intentData2.identity = intentData.identity;
                        intentData2.classId = intentData.classId;
                        intentData2.classname = intentData.className;
                        // Reproducing and uploading are each allowed in the next screen only when
                        // the album's flag equals 1.
                        intentData2.canProducePicture = list.get(position).reprintAuthority == 1;
                        intentData2.targetUid = intentData.targetUid;
                        intentData2.canUploadPicture = list.get(position).uploadAuthority == 1;
                        Intent intent1 = new Intent(this, Album_activity_photoBrowse.class);
                        intent1.putExtra("IntentData", intentData2);
                        startActivity(intent1);
                    }
                }
            }
            // After one non-reproduce tap further taps do nothing until onResume clears the flag,
            // which avoids opening two screens from quick taps.
            ifclick = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case is tied to one view id; the two delete buttons only hide their banners on this
     * screen and send no request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                // The failed-upload screen receives the album type, class id and class name as
                // plain extras instead of an intent-data object.
                Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_uploadFailed.class);
                intent.putExtra("albumType", intentData.albumType);
                intent.putExtra("classId", intentData.classId);
                intent.putExtra("className", intentData.className);
                startActivity(intent);
                break;
            case R.id.btn_unread:
                IntentData_album_editalbum intentData2 = new IntentData_album_editalbum();
                intentData2.album_id = intentData.classId;
                intentData2.album_type = intentData.albumType;
                Intent intent1 = new Intent(Album_activity_albumBrowse.this, AlbumMessageActivity.class);
                intent1.putExtra("IntentData", intentData2);
                startActivity(intent1);
                break;
            case R.id.add_album:
                IntentData_album_editalbum intentData5 = new IntentData_album_editalbum();
                intentData5.edit_type = 0;
                intentData5.album_id = intentData.classId;
                intentData5.album_type = intentData.albumType;
                Intent intent2 = new Intent(Album_activity_albumBrowse.this, Album_activity_new.class);
                intent2.putExtra("IntentData_EditAlbum", intentData5);
                startActivityForResult(intent2, PAGE_BY_VALUE);
                break;
            case R.id.btn_delete_noreadCount:
                btn_unread.setVisibility(View.GONE);
                break;
            case R.id.btn_delete_upload:
                btn_upload.setVisibility(View.GONE);
                break;
        }
    }

    //是否是自己的相册
    public boolean isAlbumMine() {
        // Same as the first two clauses of canCreatePhotoAlbum: true only for types 0 and 2 owned
        // by the current user.
        return intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid || intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid;
    }

    //相册增删改权限
    public boolean canCreatePhotoAlbum() {
        // For example, a class album (type 1) with identity 2 passes and one with identity 3 does
        // not; a type-0 or type-2 album passes only when targetUid is the current user.
        return intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid//自己的相册
                || intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid//自己的类型2相册
                || intentData.albumType == 1 && intentData.identity <= 2;//班级相册需身份值不大于2
    }

    //获取相册列表
    private void getAlbumList() {
        // Sends subcommand 4 with the owner reference; the reply is parsed by getList through
        // get_album_listener.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("type", intentData.albumType);
            // Types 0 and 2 use targetUid as ref_id and type 1 uses classId; any other type is
            // sent without ref_id.
            if (intentData.albumType == 0 || intentData.albumType == 2)
                jObject.put("ref_id", intentData.targetUid);
            else if (intentData.albumType == 1)
                jObject.put("ref_id", intentData.classId);
            jObject.put("uid", BaseData.getInstance(this).uid);
            // Reproduce mode asks with is_all 0 and normal browsing with is_all 1.
            if (intentData.isReproduce)
                jObject.put("is_all", 0);
            else
                jObject.put("is_all", 1);
            HostImpl.getHostInterface(this).startTcp(this, 23, 4, jObject.toString(), get_album_listener);
            // The loading dialog appears only when the grid has nothing yet, so a refresh over
            // shown albums relies on the pull header alone.
            if (list == null || list.isEmpty()) {
                this.showLoad();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //转载
    private void requestReproduce(int albumId) {
        // Asks the server to copy the selected photos into albumId; the reply is handled under
        // subcommand 10 in get_album_listener.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("to_album_id", albumId);
            jObject.put("uid", BaseData.getInstance(this).uid);
            String ids = "";
            // Joins the ids with commas and no trailing separator, for example ids 11, 12 and 15
            // become "11,12,15".
            for (int i = 0; i < intentData.reproduceIds.size(); i++) {
                ids += (i == 0 ? "" : ",") + intentData.reproduceIds.get(i);
            }
            jObject.put("album_photo_ids", ids);
            HostImpl.getHostInterface(Album_activity_albumBrowse.this).startTcp(Album_activity_albumBrowse.this, 23, 10, jObject.toString(), Integer.valueOf(albumId), get_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除相册
    private void deleteAlbum() {
        // Deletes the album at mDeletePosition, which the adapter listener sets just before the
        // confirmation dialog.
        try {
            PhotoAlbumEntity photoAlbum = list.get(mDeletePosition);
            JSONObject jObject = new JSONObject();
            jObject.put("uid", BaseData.getInstance(this).uid);
            jObject.put("album_id", photoAlbum.id);
            showLoad();
            // The entity travels as the result's extend value so subcommand 2 can clear the local
            // photos and cache entries for this album.
            HostImpl.getHostInterface(this).startTcp(this, 23, 2, jObject.toString(), photoAlbum, get_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取新相册图片最后一张图片信息和未读消息数目
    private void getAlbumNoReadCountEntity() {
        // Subcommand 18 returns the unread count and an image used in the btn_unread banner.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("class_id", intentData.classId);//班级相册需要班级ID
            jObject.put("uid", BaseData.getInstance(this).uid);
            jObject.put("album_type", intentData.albumType);
            HostImpl.getHostInterface(this).startTcp(this, 23, 18, jObject.toString(), get_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //选择班级列表
    private void selectUserClassListEntity() {
        // Fetches the user's classes with subcommand 5 and navigates from the reply; each parsed
        // class is appended to classInfosList.
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("uid", BaseData.getInstance(this).uid);
            // Reproduce mode asks with type 1, normal browsing with type 0.
            jObject.put("type", intentData.isReproduce ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(Album_activity_albumBrowse.this, 23, 5, jObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Every field is read with a required getter, so one missing key throws and
                    // the catch below skips navigation entirely.
                    if (result.isSuccessed()) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            for (int j = 0; j < array.length(); j++) {
                                SelectClassInfo classInfo = new SelectClassInfo();
                                JSONObject jsonObject = array.getJSONObject(j);
                                classInfo.class_id = jsonObject.getInt("class_id");
                                classInfo.name = jsonObject.getString("name");
                                classInfo.creator = jsonObject.getLong("creator");
                                classInfo.creator_name = jsonObject.getString("creator_name");
                                classInfo.creator_tel = jsonObject.getString("creator_tel");
                                classInfo.create_date = jsonObject.getString("create_date");
                                classInfo.qr_code = jsonObject.getString("qr_code");
                                classInfo.news = jsonObject.getString("news");
                                classInfo.chatroom_user_count = jsonObject.getInt("chatroom_user_count");
                                classInfo.user_identity = jsonObject.getInt("user_identity");
                                classInfo.vali_status = jsonObject.getInt("vali_status");
                                classInfo.service_type = jsonObject.getString("service_type");
                                classInfo.school_id = jsonObject.getInt("school_id");
                                classInfo.school_name = jsonObject.getString("school_name");
                                classInfo.imgs = jsonObject.getString("imgs");
                                classInfo.mode_type = jsonObject.getInt("mode_type");
                                classInfo.class_addr = jsonObject.getString("class_addr");
                                classInfo.version = jsonObject.getString("version");
                                classInfo.class_remark = jsonObject.getString("class_remark");
                                classInfo.is_solid_school = jsonObject.getInt("is_solid_school");
                                classInfo.last_upload_message = jsonObject.getString("last_upload_message");
                                classInfosList.add(classInfo);
                            }

                            // Own albums lead to class albums; any other album leads to the
                            // viewer's own personal album (type 0) without reproduce data.
                            if (isAlbumMine()) {
                                // With exactly one class the class album screen opens directly,
                                // passing on the reproduce state and the user's identity in that
                                // class.
                                if (classInfosList.size() == 1) {
                                    IntentData_album_albumBrowseActivity albumBrowseActivity = new IntentData_album_albumBrowseActivity();
                                    albumBrowseActivity.albumType = 1;
                                    albumBrowseActivity.identity = classInfosList.get(0).user_identity;
                                    albumBrowseActivity.classId = classInfosList.get(0).class_id;
                                    // Both name and remark non-empty give "name(remark)", for
                                    // example "Class 3(Art)"; otherwise the name is used if
                                    // non-empty, else the remark.
                                    albumBrowseActivity.className = !StringFormatUtil.isStringEmpty(classInfosList.get(0).class_remark) && !StringFormatUtil.isStringEmpty(classInfosList.get(0).name) ? (classInfosList.get(0).name + "(" + classInfosList.get(0).class_remark + ")") : (!StringFormatUtil.isStringEmpty(classInfosList.get(0).name) ? ("" + classInfosList.get(0).name) : ("" + classInfosList.get(0).class_remark));
                                    albumBrowseActivity.isReproduce = intentData.isReproduce;
                                    albumBrowseActivity.reproduceIds = intentData.reproduceIds;
                                    Intent intent1 = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                    intent1.putExtra("IntentData", albumBrowseActivity);
                                    startActivity(intent1);
                                } else {
                                    // Any other number of classes, including none, goes to the
                                    // class picker with the whole list and the reproduce state.
                                    IntentData_album_selectClassActivity selectClassActivity = new IntentData_album_selectClassActivity();
                                    selectClassActivity.isReproduce = intentData.isReproduce;
                                    selectClassActivity.reproduceIds = intentData.reproduceIds;
                                    selectClassActivity.resourceAlbumId = intentData.resourseAlbumId;
                                    selectClassActivity.classInfosList = classInfosList;
                                    Intent intent1 = new Intent(Album_activity_albumBrowse.this, Album_activity_selectClass.class);
                                    intent1.putExtra("IntentData", selectClassActivity);
                                    startActivity(intent1);
                                }
                            } else {
                                IntentData_album_albumBrowseActivity albumBrowseActivity = new IntentData_album_albumBrowseActivity();
                                albumBrowseActivity.albumType = 0;
                                albumBrowseActivity.targetUid = BaseData.getInstance(Album_activity_albumBrowse.this).uid;
                                Intent intent1 = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                intent1.putExtra("IntentData", albumBrowseActivity);
                                startActivity(intent1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces list with the albums parsed from the reply, saves them outside reproduce mode and
     * redraws; a JSONException ends the method and skips both the save and the redraw.
     */
    private void getList(String json) {
        try {
            // Clearing first also drops the placeholder; refreshUI adds it again through
            // makePhotoList.
            list.clear();
            JSONObject response_object = new JSONObject(json);
            class_name = response_object.optString("class_name");
            JSONArray jArray = response_object.getJSONArray("alnums");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                PhotoAlbumEntity photoAlbum = new PhotoAlbumEntity();
                photoAlbum.albumType = jObject.optInt("type");
                photoAlbum.id = jObject.optInt("album_id");
                // The album the photos come from is left out, so it cannot be picked as a
                // reproduce target.
                if (photoAlbum.id == intentData.resourseAlbumId)
                    continue;//不显示源相册
                photoAlbum.albumName = jObject.optString("album_name");
                photoAlbum.describe = jObject.optString("album_remark");
                photoAlbum.photoSum = jObject.optInt("photo_count");
                photoAlbum.optSum = jObject.optInt("amaze_count");
                photoAlbum.giftSum = jObject.optInt("gift_count");
                photoAlbum.visualRange = jObject.optInt("visible_type");
                photoAlbum.endOperator = jObject.optString("last_upload_name");
                photoAlbum.coverUrl = jObject.optString("cover_photo_url");
                photoAlbum.creatorId = jObject.optLong("create_uid");
                photoAlbum.reprintAuthority = jObject.optInt("allow_all_republish");
                photoAlbum.uploadAuthority = jObject.optInt("allow_all_upload");
                photoAlbum.createTime = jObject.optString("create_time");
                photoAlbum.classId = jObject.optInt("class_id");
                photoAlbum.isIllegal = jObject.optInt("album_status");
                photoAlbum.illegalDescription = jObject.optString("audit_remark");
                photoAlbum.isCoverIllegal = jObject.optInt("cover_status");
                photoAlbum.coverUploaderId = jObject.optLong("cover_photo_create_uid");
                list.add(photoAlbum);
            }
            //全量更新save本地
            if (!intentData.isReproduce) {
                // Old cache entries for this owner are removed before the fresh list is inserted,
                // so albums missing from the reply disappear locally as well; type 0 is keyed by
                // targetUid, any other type by classId.
                if (intentData.albumType == 0)
                    AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.targetUid);
                else
                    AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.classId);
                AlbumDBDataCenter.insertOrUpdateAlbumEntities(this, list);
            }
            // Runs for an empty reply too, which shows the empty layout.
            refreshUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //制作相册列表
    public void makePhotoList() {
        // Puts exactly one placeholder at the head when the user may create albums, and none
        // otherwise, whatever the list held before.
        if (list == null) {
            list = new ArrayList<PhotoAlbumEntity>();
        }
        // Stepping i back after a removal keeps the next entry from being skipped; for example ids
        // [0, 0, 5] become [0, 5] and then [5].
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).id == 0) {
                list.remove(i);
                // 移除新建相册的占位项
                i--;
            }
        }
        if (canCreatePhotoAlbum()) {
            list.add(0, new PhotoAlbumEntity());
        }
    }

    //删除相册
    protected Album_adapter_browse.AlbumOnListener listener = new Album_adapter_browse.AlbumOnListener() {

        @Override
        public void onListenrt(int position, ImageView view) {
            // Users without management rights get no dialog, so the delete gesture does nothing
            // for them.
            if (canCreatePhotoAlbum()) {
                mDeletePosition = position;
                CommonDialog.Build(Album_activity_albumBrowse.this).setTitle("确定删除相册？").setMessage("照片所收打赏，已保存至“我的礼物”").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network check runs at confirmation time, so no request is sent while
                        // offline.
                        if (Utility.isNetworkAvailable(Album_activity_albumBrowse.this)) {
                            deleteAlbum();
                        } else {
                            showMessage("您当前的网络不稳定，请检查网络或稍候再试！");
                        }

                    }
                }).showconfirm();
            }
        }
    };

    /**
     * Tap guard for the grid; set by onItemClick and cleared in onResume.
     */
    private boolean ifclick = false;

    /**
     * Handles the replies to subcommands 4, 10, 2, 18 and 19 in one place, dispatching on
     * result.getSubcommond().
     */
    final onTcpListener get_album_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Every reply closes the loading dialog and the pull header, whichever request it
            // answers.
            Album_activity_albumBrowse.this.dismissLoad();
            xRefreshView.stopRefresh();
            switch (result.getSubcommond()) {
                // On failure the empty layout is drawn only before the first redraw; after that
                // the albums already shown stay.
                case 4:
                    if (result.isSuccessed()) {
                        getList(result.getContent());
                    } else {
                        showMessage(result.getContent());
                        if (isFirst)
                            refreshUI();
                    }
                    break;
                case 10: {
                    if (result.isSuccessed()) {
                        // The content is an integer code: above 0 is success, 0 a plain failure,
                        // -2 no upload right and -3 no reproduce right; any other negative value
                        // shows no message.
                        int resultnumber = Integer.valueOf(result.getContent());
                        if (resultnumber > 0) {
                            showMessage("转载成功");
                            // After success the user goes back to the photo preview screen when
                            // one is open, otherwise to the photo browser.
                            if (ActivityListUtil.isActivityExists(Album_activity_albumBrowse.this, Album_activity_photoPreview.class)) {
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this, Album_activity_photoPreview.class);
                            } else {
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this, Album_activity_photoBrowse.class);
                            }
                        } else if (resultnumber == 0) {
                            showMessage("转载失败");
                        } else if (resultnumber == -2) {
                            showMessage("转载失败，没有上传权限");
                        } else if (resultnumber == -3) {
                            showMessage("转载失败，没有转载权限");
                        }
                        // Reset after any successful reply, whatever the code.
                        Utility.PAGE = false;
                    } else {
                        showMessage(result.getContent());
                    }
                }
                break;
                // Only content "1" counts as deleted and "0" as a failure; any other content shows
                // nothing.
                case 2:
                    if (result.isSuccessed()) {
                        switch (result.getContent()) {
                            case "1":
                                showMessage("删除成功!");
                                // Local cleanup cancels pending uploads for the album first, then
                                // removes the album and its photo entries from the cache.
                                PhotoAlbumEntity entity = (PhotoAlbumEntity) result.getExtend();
                                if (entity != null) {//本地删除照片
                                    Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_albumBrowse.this, AlbumDBDataCenter.getAlbumLocalPhotoEntities(entity.id));
                                    AlbumDBDataCenter.removePhotoAlbumEntities(Album_activity_albumBrowse.this, entity);
                                    AlbumDBDataCenter.removeAllPhotoEntitiesByAlbumId(Album_activity_albumBrowse.this, entity.id);
                                }
                                // A new empty list makes getAlbumList show the loading dialog
                                // while the reloaded list arrives.
                                list = new ArrayList<>();
                                getAlbumList();
                                break;
                            case "0":
                                showMessage("删除失败");
                                break;
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    break;
                // Both keys are required; a missing one throws and leaves the banner as it was.
                case 18:
                    if (result.isSuccessed()) {//未读消息获取成功
                        try {
                            noReadCount = new Album_entity_noReadCount();
                            JSONObject jsn = new JSONObject(result.getContent());
                            noReadCount.no_read_count = jsn.getInt("no_read_count");
                            noReadCount.img = jsn.getString("img");
                            // A zero count hides the banner; otherwise it is shown outside
                            // reproduce mode, and the image and the "有N条未读消息" text are filled in.
                            if (noReadCount.no_read_count == 0) {
                                btn_unread.setVisibility(View.GONE);
                            } else {
                                if (!intentData.isReproduce) {
                                    btn_unread.setVisibility(View.VISIBLE);
                                } else btn_unread.setVisibility(View.GONE);
                                FileCacheForImage.DisplayImage(noReadCount.img, iv_img, new FileCacheForImage.Options(null, null));
                                tv_noreadCount.setText("有" + noReadCount.no_read_count + "条未读消息");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    break;
                // A code of 1 hides the unread banner and 0 shows a failure message; other codes
                // change nothing.
                case 19:
                    if (result.isSuccessed()) {
                        int resultCode = Integer.valueOf(result.getContent());
                        if (resultCode == 0) {
                            showMessage("清空消息失败");
                        } else if (resultCode == 1) {
                            btn_unread.setVisibility(View.GONE);
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    break;

            }
        }
    };
    /**
     * Filled from each successful subcommand 18 reply.
     */
    private Album_entity_noReadCount noReadCount;

    /**
     * The grid placeholder and add_album both start Album_activity_new with PAGE_BY_VALUE. In
     * reproduce mode a RESULT_OK sends the photos to the new album.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case PAGE_BY_VALUE:
                    // A missing extra gives album id 0; outside reproduce mode nothing happens
                    // here, since onResume reloads the list after returning.
                    int album_id = data.getIntExtra(INTEN_DATA_ALBUM_ID, 0);
                    if (intentData.isReproduce) requestReproduce(album_id);
                    break;
            }
        }
    }
}
