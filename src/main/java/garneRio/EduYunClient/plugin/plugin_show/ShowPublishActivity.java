/*
 * Lets the user compose a post of text plus either pictures (up to nine) or one recorded video,
 * choose publishing types, school phases and an optional address, and then hands the assembled
 * record to ShowDBImpl. Picture paths are kept in pictureLists, and their rotations are kept in
 * pathRotate, keyed by UUID. showpicType switches the grid between picture mode and video mode,
 * and checkRight re-enables the upload button after each change. Type and phase lists arrive
 * through onGetFilters, while the user's choices are held as id sets that survive list refreshes.
 * Results from the camera, picker, recorder, video preview and address editor all return through
 * onActivityResult, keyed by the CODE_ constants.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.video.VideoView;

public class ShowPublishActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener{
    private EditText publishEdit;//编辑框
    private VideoView videoview;//视频显示
    private PicAdapter picAdapter;
    private GridView typeGrid;//类型的表格显示
    private LinearLayout typeLayout;//类型布局
    private LinearLayout phaseLayout;//学段布局
    private GridView phaseGrid;//学段表格
    private PicturePanel mPanel;//预览图片
    private TextView mapText;//地址
    private TextView mapTextHide;//隐藏的地址

    /**
     * Caps the total picture count: the picker is asked only for the remaining slots, so with 4
     * pictures already chosen it is launched with maxCount 9 - 4 = 5.
     */
    private final int MAX_PHOTOS = 9;//最大照片
    private final int VIDEO_LONG_TIME = 60;//60s
    /**
     * Request codes must stay distinct, because onActivityResult picks its branch by matching
     * them.
     */
    private final int CODE_SELECT_PICS = 10;//选择图片
    private final int CODE_PUBLISH_PHOTE = 2;
    private final int CODE_SELECT_VIDEO = 3;
    private final int CODE_PREVIEW_VIDEO = 4;
    private final int CODE_SELECT_ADDR = 5;

    /**
     * Pixel width and height of each picture cell, computed once in init.
     */
    private int picSize = 0;//相片尺寸
    /**
     * Placeholder drawable, shown while a picture decodes and in cells with no picture.
     */
    private Drawable imageD;
    private TypeAdapter typeAdapter;//类型显示布局不同于其他adapter
    private FilterAdapter phaseAdapter;

    private OperateDialog operateMenu;
    /**
     * Shared path: camera() stores the target photo file here before launching, and the recorder
     * result later replaces it with the video path that publish reads in video mode.
     */
    private String cameraPath;
    /**
     * Kept even after the user hides the location, so the address editor can be reopened prefilled
     * with it.
     */
    private String addrString;//地址
    /**
     * Taken from the latest picker result and applied at publish to every picture, camera shots
     * included.
     */
    private int compressType = 0;
    private final List<ImageBean> pictureLists = new ArrayList<>();
    /**
     * Shared with the picture preview panel; keying by UUID lets the same path appear twice with
     * different rotations, and a missing entry counts as 0.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * In video mode the picture grid shows no cells, and the upload button is enabled without any
     * pictures.
     */
    private int showpicType = 0;// 0 图片， 1视频
    /**
     * Only when this is true is addrString attached to the published data.
     */
    private boolean mapselect = false;//是否选择地址
    private final List<TypeID> typeIDs = new ArrayList<>();//类型
    private final List<PhaseID> phaseIDs = new ArrayList<>();//学段

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before checkRight and updateTypeLayout, because both read adapters that
        // init creates; the type and phase sections start hidden until filter lists arrive.
        setContentView(R.layout.activity_show_publish);
        imageD = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        init();
        checkRight();
        updateTypeLayout();
        // Passes this activity as the listener, so the lists come back through onGetFilters.
        ShowUtil.getFilterList(this, this, true);
    }

    /**
     * Guards the default selection so it is seeded only once: from the first successful result,
     * preselecting entries whose flag_publish is 1, which publish writes back. Later results keep
     * whatever the user has toggled since.
     */
    private boolean selectSetInit = false;
    @Override
    public void onGetFilters(List<TypeID> typeIDs, List<PhaseID> phaseIDs, String errmsg) {
        if(TextUtils.isEmpty(errmsg)){
            if(!selectSetInit) {
                selectSetInit = true;
                typeSet.clear();
                phaseSet.clear();
                if (typeIDs != null)
                for (TypeID id : typeIDs) {
                    if (id.flag_publish == 1)
                        typeSet.add(id.type_id);
                }
                if (phaseIDs != null)
                for (PhaseID id : phaseIDs) {
                    if (id.flag_publish == 1)
                        phaseSet.add(id.phase_id);
                }
            }
            // Lists are replaced wholesale, but because selection lives in id sets, choices
            // survive a refresh as long as the ids reappear.
            this.typeIDs.clear();
            if(typeIDs != null)
                this.typeIDs.addAll(typeIDs);
            this.phaseIDs.clear();
            if(phaseIDs != null)
                this.phaseIDs.addAll(phaseIDs);
            updateTypeLayout();
        }else{
            // On error both the lists and the selections are left as they were.
            showMessage(errmsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video view is only visible in video mode, so playback calls are skipped otherwise.
        if(videoview.getVisibility() == View.VISIBLE){
            videoview.resume();
        }
    }

    @Override
    public void onPause() {
        if(videoview.getVisibility() == View.VISIBLE){
            videoview.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(videoview.getVisibility() == View.VISIBLE){
            videoview.stop();
        }
        super.onDestroy();
    }

    private void init(){
        publishEdit = (EditText)findViewById(R.id.growth_publish_content_edit);
        MTextUtil.wipe_Emoji(publishEdit);
        final ResourcesUtil resUtil = ResourcesUtil.getInstance(this);
        // Screen width minus a 60dp margin, split into five columns; for example a 1080px screen
        // with 60dp equal to 180px gives (1080 - 180) / 5 = 180px per cell.
        picSize = (ScreenlUtil.getScreenWidth(this)-resUtil.get_dimen_dp_int(60))/5;
        videoview = (VideoView) findViewById(R.id.show_publish_videoview);
        videoview.setOnClickListener(mUnDoubleClickListener);
        ((NoScrollGridView)findViewById(R.id.show_publish_pictrue_gridview)).setAdapter(picAdapter=new PicAdapter());

        ((NoScrollGridView)findViewById(R.id.show_publish_pictrue_gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The last cell is the add button whenever there are fewer pictures than cells.
                // With 3 pictures the count is 4 and position 3 opens the menu; with 9 pictures
                // the count is min(10, 9) = 9, so every cell opens the preview.
                if((position == picAdapter.getCount()-1)&&(picAdapter.getPicCount()<picAdapter.getCount())){
                    getPublishPhoto();
                }
                else{
                    // The panel is built lazily and reused; it works on the same list and rotation
                    // map, and its change callback refreshes the upload button and the grid.
                    if(mPanel == null){
                        mPanel = mHostInterface.getPicturePanel(ShowPublishActivity.this, pictureLists,pathRotate);
                        mPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                checkRight();
                                picAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    mPanel.show(getTitleBar(), position);
                }
            }

        });
        mapText = (TextView) findViewById(R.id.growth_map_text);
        mapTextHide = (TextView)findViewById(R.id.growth_map_text_hide);
        findViewById(R.id.growth_map_text_layout).setOnClickListener(mUnDoubleClickListener);
        typeLayout = (LinearLayout)findViewById(R.id.show_type_layout);
        typeGrid = (GridView) findViewById(R.id.show_type_gridview);
        typeGrid.setAdapter(typeAdapter=new TypeAdapter());
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Despite its name this is a TypeID, looked up from typeIDs.
                TypeID phase = typeAdapter.getItem(position);
                boolean select = typeSet.contains(phase.type_id);
                if(select){
                    typeSet.remove(phase.type_id);
                }else{
                    typeSet.add(phase.type_id);
                }
            // 刷新
                final Object tag = view.getTag();
                if(tag != null&&tag instanceof TextView)
                    ((TextView)tag).setSelected(!select);
            }
        });
        phaseLayout = (LinearLayout)findViewById(R.id.show_phase_layout);
        phaseGrid = (GridView)findViewById(R.id.show_phase_gridview);
        // The adapter reads phaseIDs directly, and its checked state comes from phaseSet, so
        // toggling here changes the selection that publish reads.
        phaseGrid.setAdapter(phaseAdapter = new FilterAdapter<PhaseID>(this, phaseIDs) {
            @Override
            public boolean isChecked(PhaseID value) {
                return phaseSet.contains(value.phase_id);
            }

            @Override
            public void onClickItem(PhaseID value) {
                if(phaseSet.contains(value.phase_id)){
                    phaseSet.remove(value.phase_id);
                }else{
                    phaseSet.add(value.phase_id);
                }
            }
        });
    }

    //更新类型布局
    private void updateTypeLayout(){
        // Each section is hidden while its list is empty, as before the first filter result
        // arrives.
        if(typeAdapter.getCount() == 0)
            typeLayout.setVisibility(View.GONE);
        else
            typeLayout.setVisibility(View.VISIBLE);
        typeAdapter.notifyDataSetChanged();
        if(phaseAdapter.getCount() == 0)
            phaseLayout.setVisibility(View.GONE);
        else
            phaseLayout.setVisibility(View.VISIBLE);
        phaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.show_name));
        setDefaultBack();
        setTitleRight("上传");
    }

    @Override
    public void onClickLeft() {
        // Asks for confirmation only when something would be lost: video mode, non-blank text, or
        // at least one picture.
        if(showpicType == 1 ||!TextUtils.isEmpty(publishEdit.getText().toString().trim())||picAdapter.getPicCount() > 0){
            CommonDialog.Build(this).
                    setMessage("您当前正处于编辑界面，确定返回吗？").
                    setConfirm(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            back();
                        }
                    }).
                    showconfirm();
        }else{
            back();//退出
        }
    }

    private void back(){
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    /**
     * Validation runs in order: content (only when upload is true), then at least one type, then
     * at least one phase. Each failure shows a message and returns before anything is saved; blank
     * text alone is allowed.
     */
    private void publish(boolean upload){
        String text = publishEdit.getText().toString().trim();
        if(upload){
            if(showpicType != 1&&picAdapter.getPicCount() == 0) {
                showMessage("内容不能为空！");
                return;
            }
        }
        //检查类型筛选
        final List<TypeID> typeIDs = getTypeIDs();
        if(typeIDs == null || typeIDs.size() == 0){
            showMessage("请至少选择一个展示类型！");
            return;
        }
        //检查学段筛选
        final List<PhaseID> phaseIDs = getPhaseIDs();
        if(phaseIDs == null || phaseIDs.size() == 0){
            showMessage("请至少选择一个学段！");
            return;
        }

        ShowPublishData data = new ShowPublishData();
        // A fresh random key identifies each published record.
        data.key = UUID.randomUUID().toString();
        // The address is attached only while the location is switched on and not empty.
        if(mapselect && !TextUtils.isEmpty(addrString))
            data.addr = addrString;
        data.pic_type = showpicType;
        data.type_ids = TypeID.getTypeIDs(typeIDs);
        data.phase_ids = PhaseID.getPhaseIDs(phaseIDs);
        data.show_title = text;
        data.create_time = new Date().getTime();
        List<ShowPicP> list = new ArrayList<>();
        // In picture mode there is one entry per picture, carrying the shared compressType and
        // that picture's rotation (0 when absent); in video mode there is one entry holding the
        // video path.
        switch (showpicType){
            case 0:
                for(ImageBean imageBean: pictureLists) {
                    ShowPicP pic = new ShowPicP();
                    pic.img_path = imageBean.mPath;
                    pic.compressType = compressType;
                    Integer rotate = pathRotate.get(imageBean.mUUID);
                    pic.rotate = rotate == null?0:rotate;
                    list.add(pic);
                }
                break;
            case 1:
                ShowPicP pic = new ShowPicP();
                pic.img_path = cameraPath;
                //视频不用设置压缩和旋转角度
                list.add(pic);
                break;
        }
        // The entries are stored as one serialized string in the record.
        data.list = ShowPicP.getArrayStr(list);
        // The record is handed off and the activity finishes; the remaining steps only persist the
        // selection for next time.
        ShowDBImpl.PublishShow(this,data);
        finish();
        // Writing the current selection into flag_publish lets the next screen preselect the same
        // types and phases through the first-load seeding in onGetFilters.
        for(TypeID id:this.typeIDs){
            if(typeSet.contains(id.type_id))
                id.flag_publish = 1;
            else
                id.flag_publish = 0;
        }
        for(PhaseID id:this.phaseIDs){
            if(phaseSet.contains(id.phase_id))
                id.flag_publish = 1;
            else
                id.flag_publish = 0;
        }
        // 在后台线程中更新
        final Context context = getApplicationContext();
        // Only the flag_publish column is updated, on ShowDBImpl's database executor rather than
        // the UI thread.
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new TypeDBImpl(context).update(ShowPublishActivity.this.typeIDs,new String[]{"flag_publish"});
                new PhaseDBImpl(context).update(ShowPublishActivity.this.phaseIDs,new String[]{"flag_publish"});
            }
        });
    }

    /**
     * Ids of the selected types; phaseSet below does the same for phases.
     */
    private final Set<Integer> typeSet = new HashSet<>();
    /**
     * Returns selected types in list order; ids in typeSet that are not in the current list are
     * dropped, so publish can fail validation even when the set is non-empty.
     */
    public List<TypeID> getTypeIDs(){
        final List<TypeID> typeIDs = new ArrayList<>();
        for(TypeID id: this.typeIDs) {
            if(typeSet.contains(id.type_id))
                typeIDs.add(id);
        }
        return typeIDs;
    }
    private final Set<Integer> phaseSet = new HashSet<>();
    public List<PhaseID> getPhaseIDs(){
        final List<PhaseID> phaseIDs = new ArrayList<>();
        for(PhaseID id: this.phaseIDs) {
            if(phaseSet.contains(id.phase_id))
                phaseIDs.add(id);
        }
        return phaseIDs;
    }

    @Override
    public void onClickRight() {
        publish(true);
    }


    private void checkRight(){
        // Upload is allowed in video mode or with at least one picture, matching the content check
        // in publish.
        this.setRightEnabled(showpicType == 1||picAdapter.getPicCount()>0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so backing out of any child screen leaves the
        // state unchanged.
        if(Activity.RESULT_OK == resultCode){
            switch (requestCode){
                case CODE_SELECT_PICS:
                    if(intent!=null){
                        ArrayList<PhotoBean> pictures = intent.getParcelableArrayListExtra("input_picture_select_extra");
                        // Overwritten by every pick, so the last pick's compression applies to all
                        // pictures.
                        compressType = intent.getIntExtra("input_picture_type_extra", 0);
                        if (pictures != null && !pictures.isEmpty()) {
                            for(PhotoBean b: pictures){
                                pictureLists.add(new ImageBean( b.getPath()));
                            }
                            picAdapter.notifyDataSetChanged();
                            checkRight();
                        }
                    }
                    break;
                // No path comes back with the camera result; the file path saved in camera() is
                // appended as the new picture.
                case CODE_PUBLISH_PHOTE:
                    pictureLists.add(new ImageBean( cameraPath));
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_VIDEO:
                    if(intent!=null) {
                        // Video mode is entered only if the returned file exists, and redrawing
                        // the grid then removes all picture cells.
                        cameraPath = intent.getStringExtra("videoPath");
                        File videoFile = new File(cameraPath);
                        if (videoFile.exists()) {
                            videoview.setVisibility(View.VISIBLE);
                            videoview.setVideoPath(cameraPath);
                            showpicType = 1;
                            picAdapter.notifyDataSetChanged();
                            videoview.start();
                            checkRight();
                        } else {
                            this.showMessage("文件不存在");
                        }
                    }
                    break;
                // Any OK result from the preview leaves video mode and restores the picture grid;
                // pictureLists itself is untouched.
                case CODE_PREVIEW_VIDEO:
                    videoview.stop();
                    videoview.setVisibility(View.GONE);
                    showpicType = 0;
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_ADDR:
                    // A missing intent or an empty address puts the location into its failed,
                    // unselected state.
                    if(intent == null)
                        addrString = null;
                    else
                        addrString = intent.getStringExtra("address");
                    if(!TextUtils.isEmpty(addrString)){
                        mapselect = true;
                        mapText.setText(addrString);
                        mapTextHide.setVisibility(View.VISIBLE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantion,0,0,0);
                    }else{
                        mapselect = false;
                        mapText.setText("获取地址失败!");
                        mapTextHide.setVisibility(View.GONE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.growth_map_text_layout) {
                        // A tap while an address is shown switches it off but keeps addrString;
                        // otherwise the editor opens prefilled with the last address.
                        if(mapselect){
                            mapText.setText("显示所在位置");
                            mapTextHide.setVisibility(View.GONE);
                            mapselect = false;
                            mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray,0,0,0);
                        }else{
                            final IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                            intentData.address = addrString;
                            Intent intent = new Intent(ShowPublishActivity.this, NbEduAddressEditActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivityForResult(intent, CODE_SELECT_ADDR);
                        }
                } else if (id == R.id.show_publish_videoview) {
                        // The preview returns with CODE_PREVIEW_VIDEO, which onActivityResult
                        // treats as leaving video mode.
                        ShowVideoActivity.priview(ShowPublishActivity.this,cameraPath,CODE_PREVIEW_VIDEO);
                }
            }
        };
    }

    public void getPublishPhoto(){
        // The menu is built once and reused; the span range 0 to 3 covers the three characters of
        // the title.
        if(operateMenu == null) {
            final SpannableString title = new SpannableString("请选择");
            final ResourcesUtil res = ResourcesUtil.getInstance(this);
            title.setSpan(new AbsoluteSizeSpan((int)(res.get_dimen_size("smaller_textsize") + 0.5f)),0,3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(res.getColor("common_text_grey_color")),0,3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            operateMenu = mHostInterface.getBottomOperateDialog(this, title, new String[]{
                    "小视频","拍照","从相册选择"
            }, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    // Indexes follow the option array: 0 records a video, 1 takes a photo, 2 opens
                    // the album.
                    switch (which) {
                        case 0:
                            // A device with no camera gets a message instead of the recorder.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                            } else {
                                Intent recordIntent = new Intent(ShowPublishActivity.this, MediaRecorderActivity.class);
                                recordIntent.putExtra("max_time", VIDEO_LONG_TIME);
                                startActivityForResult(recordIntent, CODE_SELECT_VIDEO);
                            }
                            break;
                        case 1:
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                            } else {
                                camera();
                            }
                            break;
                        case 2:
                            Intent intent = new Intent(ShowPublishActivity.this, PictureSelectActivity.class);
                            intent.putExtra("maxCount", MAX_PHOTOS - picAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
        // The video option is shown only when no pictures exist, so a post never mixes pictures
        // with a video.
        operateMenu.setVisibility(0, picAdapter.getPicCount()==0?View.VISIBLE:View.GONE);
    }
    //拍照
    private void camera(){
        // Without the camera permission this call only requests it and returns; the photo is taken
        // on a later tap once it is granted.
        if(!PermissionUtils.checkPermission(this,Manifest.permission.CAMERA)){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},65450);
            return;
        }
        // The path is stored in the field because onActivityResult for CODE_PUBLISH_PHOTE reads it
        // from there.
        cameraPath = FilePathUtil.getCameraPath();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file URI instead of returning a thumbnail.
        Uri uri = Uri.fromFile(new File(cameraPath));
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(camera, CODE_PUBLISH_PHOTE);
    }

    private class PicAdapter extends BaseAdapter {
        int getPicCount(){
            return pictureLists.size();
        }
        @Override
        public int getCount() {
            // Video mode shows no picture cells at all.
            if(showpicType==1)//如果视频存在显示不出照片
                return 0;
            else
                return Math.min(getPicCount()+1, 9);
        }


        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img;
            if (convertView == null) {
                img = new ImageView(ShowPublishActivity.this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(picSize,
                        picSize);
                convertView = img;
                convertView.setLayoutParams(params);
            }
            else
                img = (ImageView)convertView;
            // Same add-cell test as the click listener, so the two always agree on which cell is
            // the button.
            if((position == getCount()-1)&&(getPicCount()<getCount())){
                img.setTag(null);
                img.setImageResource(R.drawable.addpicture);
            }else if(position < pictureLists.size()){
                String path = pictureLists.get(position).mPath;
                UUID mUUID = pictureLists.get(position).mUUID;
                Integer rotate = pathRotate.get(mUUID);
                // The tag combines UUID and rotation, so a recycled cell or a changed rotation
                // triggers a new decode while an unchanged cell keeps its bitmap; clearing the
                // drawable first stops a stale image from showing.
                ImageTag target = new ImageTag(mUUID,rotate== null?0:rotate);
                if(!target.equals(img.getTag())){
                    img.setTag(target);
                    img.setImageDrawable(null);
                    FileCacheForImage.DecodeBitmap(img, path, new ImageTag.ImageListener(imageD,target));
                }
            }else{
                // Any position past the list falls back to the placeholder.
                img.setTag(null);
                img.setImageDrawable(imageD);
            }
            return convertView;
        }
    }

    /**
     * Reads typeIDs directly, so notifyDataSetChanged after onGetFilters is enough to show new
     * types.
     */
    private class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeIDs.size();
        }

        @Override
        public TypeID getItem(int position) {
            return typeIDs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShowPublishActivity.this).inflate(R.layout.view_type_item,parent,false);
                textView = (TextView)convertView.findViewById(R.id.item_name);
                // The TextView is stored as the tag, which both view recycling and the type grid's
                // click listener rely on.
                convertView.setTag(textView);
            }else{
                textView = (TextView)convertView.getTag();
            }
            final TypeID item = getItem(position);
            textView.setText(item.type_name);
            // Highlight reflects membership in typeSet, so redraws keep the user's toggles.
            textView.setSelected(typeSet.contains(item.type_id));
            return convertView;
        }
    }

}
