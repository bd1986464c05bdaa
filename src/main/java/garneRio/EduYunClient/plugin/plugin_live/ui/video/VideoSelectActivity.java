/*
 * Shows local videos in a four-column grid and lets the user pick one of up to the length limit,
 * returning it to the caller. Each onResume asks VideoUtils.getVideoDirs to load the videos with
 * mHandler. The list that arrives replaces mPhotoList, clears the selection and rebuilds the
 * adapter. Tapping a thumbnail or its checkbox goes through setClick, which keeps mSelectPositions
 * at one entry, toggles the bean's selectFlag and unchecks the previous choice. Confirm returns
 * mSelectPositions under "videos" with RESULT_OK, while the right title button finishes without a
 * result.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 直播 试听视频
 */
public class VideoSelectActivity extends BaseTitleActivity {

    int mImagePadding;
    /**
     * A quarter of the screen width, used as both width and height of each cell so thumbnails are
     * square.
     */
    int mImageWidth;
    private GridView mVideoRecyclerView;// 视频recycleview
    private VideoRecAdapter mViedeoAdapter;
    private ArrayList<VideoBean> mPhotoList;// 所有视频集合
    private String mTopBarTitle;
    private TextView mSelectConform;// 确定
    /**
     * Static, so a value set through the "maxCount" extra stays in place for later instances in
     * the same process.
     */
    private static int video_max = 1;// 最大视频选择数量
    /**
     * 10 * 60 * 1000 = 600000, compared directly with VideoBean.getDuration in setClick; the
     * rejection message names ten minutes.
     */
    private static final long max_min = 10 * 60 * 1000;
    /**
     * Position of the last clicked cell; reset to 0 on each reload so it always indexes the
     * current list.
     */
    private int lastIndex;

    public static final void setPhotoMax(int max) {
        video_max = max;
    }

    public static final int getPhotoMax() {
        return video_max;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);

        getIntentData();

        // For example, a 1080-px-wide screen gives 270-px cells and a padding of 270 / 120 = 2 by
        // integer division.
        mImageWidth = ScreenlUtil.getScreenWidth(getApplicationContext()) / 4;
        mImagePadding = mImageWidth / (12 * 10);

        initView();
    }

    private void getIntentData() {
        // -1 means the extra was absent, so the previous static maximum is kept.
        int max = getIntent().getIntExtra("maxCount", -1);
        if (-1 != max) {
            VideoSelectActivity.setPhotoMax(max);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mVideoRecyclerView = (GridView) findViewById(R.id.picture_recyclerView);
        // Negative padding pulls the grid outward; with a padding of 2 that is 6 px left and right
        // and 2 px top and bottom.
        mVideoRecyclerView.setPadding(-mImagePadding * 3, -mImagePadding, -mImagePadding * 3, -mImagePadding);
        mVideoRecyclerView.setGravity(Gravity.CENTER);
        mVideoRecyclerView.setHorizontalSpacing(3);
        mVideoRecyclerView.setVerticalSpacing(3);
        mSelectConform = (TextView) findViewById(R.id.confirm);
        mSelectConform.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 加载数据
     */
    private void initPicData() {
        // The loading dialog is dismissed by mHandler once the list arrives.
        showLoad();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FILE_TYPE", 3);
        VideoUtils.getVideoDirs(VideoSelectActivity.this, bundle, mHandler);
    }

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its arg1, is treated as a finished load carrying the video
            // list in obj.
            switch (msg.arg1) {
                default:
                    // 关闭加载框
                    dismissLoad();
                    List<VideoBean> mVideoDirectorys = (List<VideoBean>) msg.obj;
                    updateList(mVideoDirectorys);
                    break;

            }
        }
    };

    private void updateList(List<VideoBean> mVideoDirectorys) {
        // Old beans are replaced, so any selection referring to them is dropped and confirm is
        // disabled until a new pick is made.
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<VideoBean>();
        } else {
            mPhotoList.clear();
        }
        if (!mSelectPositions.isEmpty()) {
            mSelectPositions.clear();
            mSelectConform.setEnabled(false);
        }
        lastIndex = 0;
        mPhotoList.addAll(mVideoDirectorys);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mViedeoAdapter = new VideoRecAdapter(VideoSelectActivity.this, mPhotoList);
        mVideoRecyclerView.setAdapter(mViedeoAdapter);
    }

    /**
     * Chosen videos; setClick clears it before adding, so it holds at most one bean, and as an
     * ArrayList it can be put straight into the result intent.
     */
    private ArrayList<VideoBean> mSelectPositions = new ArrayList<>();// 选中视频集合

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means coming back to this screen discards the current
        // selection.
        initPicData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        mTopBarTitle = getString(R.string.title_video_select);
        setTitleMiddle(mTopBarTitle);
        setDefaultBack();
        setTitleRight(getString(R.string.cancel));

    }

    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.confirm) {// 确定
                    VideoSelectActivity.this.sendVideo();
                }
            }
        };
    }

    private void sendVideo() {
        Intent mIntent = new Intent();
        // AuditionVideoActivity reads this list back from the "videos" extra.
        mIntent.putExtra("videos", mSelectPositions);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 视频选择adapter
     */
    public class VideoRecAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflate;
        private List<VideoBean> mVideoBeanList;
        private Drawable drawable;// 填充图
        /**
         * Checkbox of the last clicked cell, kept so setClick can uncheck it when another cell is
         * chosen.
         */
        private CheckBox lastCheckBox;

        public VideoRecAdapter(Context context, List<VideoBean> mVideoDirectoryBeanList) {
            mContext = context;
            mInflate = LayoutInflater.from(context);
            mVideoBeanList = mVideoDirectoryBeanList;
            drawable = context.getResources().getDrawable(R.drawable.picture_defaut);
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid.
            return mVideoBeanList == null ? 0 : mVideoBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_select_video, parent, false);
                mViewHolder = new ViewHolder();
                convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth));
                mViewHolder.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
                mViewHolder.select_picture_checkbox = (CheckBox) convertView.findViewById(R.id.select_picture_checkbox);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            //防止复用
            mViewHolder.img_picture.setImageResource(R.drawable.picture_defaut);

            final VideoBean videoBean = mVideoBeanList.get(position);
            setSelect(videoBean, mViewHolder.select_picture_checkbox);

            // A fresh view loads its thumbnail directly; a reused view first tries the
            // VIDEO_MAP_IMG cache keyed by path and loads only on a miss.
            if(mViewHolder.img_picture.getTag() == null) {
                mViewHolder.img_picture.setTag(videoBean.getPath());
                setContent(mContext, videoBean, mViewHolder.img_picture);
            } else {
                Bitmap bitmap = VideoUtil.VIDEO_MAP_IMG.get(videoBean.getPath());
                if (bitmap != null) {
                    mViewHolder.img_picture.setImageBitmap(bitmap);
                } else {
                    mViewHolder.img_picture.setTag(videoBean.getPath());
                    setContent(mContext, videoBean, mViewHolder.img_picture);
                }
            }

            final ViewHolder finalViewHolder = mViewHolder;
            // Both the image and the checkbox route to setClick with the position bound here, so
            // either one toggles selection.
            mViewHolder.img_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(position, videoBean, finalViewHolder.select_picture_checkbox);
                }
            });
            mViewHolder.select_picture_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(position, videoBean, finalViewHolder.select_picture_checkbox);
                }
            });
            return convertView;
        }

        public void setContent(Context context, VideoBean videoBean, ImageView img_picture) {
            // 获取视频缩略图
            VideoUtil.setVideoframe((Activity) context, videoBean.getPath(), img_picture);
        }

        public void setSelect(VideoBean videoBean, CheckBox select_picture_checkbox) {
            if (videoBean != null) {
                // Flag 1 checks the box and any other value unchecks it; a null bean leaves the
                // box as it was.
                if (videoBean.getSelectFlag() == 1) {
                    select_picture_checkbox.setChecked(true);
                } else {
                    select_picture_checkbox.setChecked(false);
                }
            }
        }

        public void setClick(int position, VideoBean videoBean, CheckBox select_picture_checkbox) {
            // Tapping the chosen video again removes it and disables confirm once nothing is left.
            if (mSelectPositions.contains(videoBean)) {
                mSelectPositions.remove(videoBean);
                if (mSelectPositions.size() == 0) {
                    mSelectConform.setEnabled(false);
                }
            } else { // 进行判断 只能POST 1个视频 ，并且时长在10分钟之内
                // A video over the limit is refused with a message and an unchecked box, returning
                // before its flag or lastIndex change.
                if (videoBean.getDuration() > max_min) {
                    showMessage("视频时间不能超过10分钟！");
                    select_picture_checkbox.setChecked(false);
                    return;
                } else {
                    // Clearing before adding replaces any earlier pick, keeping a single
                    // selection.
                    mSelectPositions.clear();
                    mSelectPositions.add(videoBean);
                    if (mSelectPositions.size() > 0) {
                        mSelectConform.setEnabled(true);
                    }
                }


            }

            // The flag mirrors the tap: 0 becomes 1 when picked and 1 becomes 0 when unpicked.
            if (videoBean.getSelectFlag() == 0) {
                videoBean.setSelectFlag(1);
            } else {
                videoBean.setSelectFlag(0);
            }

            // E.g. picking cell 2 after cell 5 (lastIndex 5, flag 1) clears cell 5's flag and its
            // stored checkbox, then lastIndex becomes 2; tapping the same cell again skips this
            // because lastIndex equals position.
            if(lastIndex != position && mVideoBeanList.get(lastIndex).getSelectFlag() == 1) {
                mVideoBeanList.get(lastIndex).setSelectFlag(0);
                if(lastCheckBox != null) {
                    lastCheckBox.setChecked(false);
                }
            }
            lastIndex = position;
            lastCheckBox = select_picture_checkbox;

            // Brings the tapped checkbox in line with the flag just toggled.
            setSelect(videoBean, select_picture_checkbox);
        }


        class ViewHolder {
            private ImageView img_picture;
            private CheckBox select_picture_checkbox;
        }

    }
}
