/*
 * Shows a swipeable full-screen pager of photos where the user can mark or unmark each one, pick a
 * send mode, and hand the selection back to the launching screen through setResult. In preview
 * mode the list comes from the launching intent; otherwise it comes from the shared
 * OccasionInfoUtil holder. Selections are kept as strings: the pager index normally, or the bean's
 * preview position in preview mode. Each bean's isSelect flag is kept in step with that list.
 * Confirm returns with the send flag true, while back, the title's left button or tapping a photo
 * return it false.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class SendImageDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    public static final String EXTRA_IMG_DETAIL_POSITION = "extra_img_detail_position";
    public static final int FLAG_FROM_IMAGE_DETAIL = 1;
    /**
     * Entries are compared as strings, so an index added as "3" is only removed by the same string
     * built the same way.
     */
    private ArrayList<String> mSelectPositions;//已选图片的位置
    private ArrayList<PhotoBean> mPhotoList;
    /**
     * Set in onCreate so the static page fragments can call saveSelect on the activity that hosts
     * them.
     */
    private static SendImageDetailActivity mParentActivity;
    private ImageDetailAdapter mImageDetailAdapter;
    private PhotoViewPager mImageDetailPager;
    private CheckBox mIsSelectCheckBox;
    private TextView mStandardText, mOriginalText, mSaveText, mCountText;
    /**
     * Read by changeTypeStatus to pick which of the three buttons shows the selected drawable.
     */
    private int mSendType = 0; //标准、原图、保存
    private Drawable mSelectDrawble, mNoSelectDrawble;
    /**
     * When true, onClickRight lets the selection grow past the maximum; also echoed back by
     * saveSelect.
     */
    private boolean isAlbum = false;//记录从哪个入口进入

    /**
     * Decides both where mPhotoList comes from and whether selections are keyed by pager index or
     * by preview position.
     */
    private boolean mIsPreview = false;

    /**
     * @param nImageIndex        图片详情在数组的位置
     * @param selectImageIndexes 已选图片在数组中的位置
     * @param sendType           图片发送类型
     */
    public static void go(Activity activity, int nImageIndex, ArrayList<String> selectImageIndexes, int sendType, boolean isAlbum, boolean isPreview, ArrayList<PhotoBean> previewList) {
        // The extra keys written here must match the ones read in onCreate; previewList is only
        // read there when isPreview is true, and the result comes back to the caller with request
        // code FLAG_FROM_IMAGE_DETAIL.
        Intent intent = new Intent(activity, SendImageDetailActivity.class);
        intent.putExtra(EXTRA_IMG_DETAIL_POSITION, nImageIndex);
        intent.putExtra("input_picture_type_extra", sendType);
        intent.putStringArrayListExtra("input_image_select_extra", selectImageIndexes);
        intent.putExtra("isAlbum", isAlbum);
        intent.putExtra("is_preview", isPreview);
        intent.putParcelableArrayListExtra("list_preview", previewList);
        activity.startActivityForResult(intent, FLAG_FROM_IMAGE_DETAIL);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image_detail);
        mParentActivity = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        isAlbum = intent.getBooleanExtra("isAlbum", false);
        mIsPreview = intent.getBooleanExtra("is_preview", false);
        if (mIsPreview)
            mPhotoList = intent.getParcelableArrayListExtra("list_preview");
        else
            mPhotoList = OccasionInfoUtil.getInstance().getPhotoList();
        int nImageIndex = intent.getIntExtra(EXTRA_IMG_DETAIL_POSITION, 0);
        mSelectPositions = intent.getStringArrayListExtra("input_image_select_extra");
        mSendType = intent.getIntExtra("input_picture_type_extra", 0);
        // Relies on the caller always passing the selection list, since size() is called on it
        // without a null check.
        setTitleMiddle("已选(" + mSelectPositions.size() + ")");
        mImageDetailAdapter = new ImageDetailAdapter(getSupportFragmentManager());
        mImageDetailPager = (PhotoViewPager) findViewById(R.id.pager);
        mImageDetailPager.setAdapter(mImageDetailAdapter);
        mImageDetailPager.setCurrentItem(nImageIndex);
        // mIsSelectCheckBox is assigned in initTitle, so that must already have run here; the box
        // starts checked only when the current bean's isSelect is 1.
        if (mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect() == 1) {
            mIsSelectCheckBox.setChecked(true);
        } else {
            mIsSelectCheckBox.setChecked(false);
        }
        mStandardText = (TextView) findViewById(R.id.btn_standard);
        mStandardText.setOnClickListener(this);
        mOriginalText = (TextView) findViewById(R.id.btn_original);
        mOriginalText.setOnClickListener(this);
        mSaveText = (TextView) findViewById(R.id.btn_save);
        mSaveText.setOnClickListener(this);
        mSelectDrawble = getResources().getDrawable(R.drawable.green_down);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // to its minimum size or nothing shows.
        mSelectDrawble.setBounds(0, 0, mSelectDrawble.getMinimumWidth(), mSelectDrawble.getMinimumHeight());
        mNoSelectDrawble = getResources().getDrawable(R.drawable.gray_nodown);
        mNoSelectDrawble.setBounds(0, 0, mNoSelectDrawble.getMinimumWidth(), mNoSelectDrawble.getMinimumHeight());
        mCountText = (TextView) findViewById(R.id.select_count);
        // The count badge is only made visible when something is already selected; otherwise it
        // keeps its layout visibility.
        if (mSelectPositions.size() > 0) {
            mCountText.setVisibility(View.VISIBLE);
            mCountText.setText(mSelectPositions.size() + "");
        }
        // Must come after both drawables and all three text views are assigned, because
        // changeTypeStatus dereferences them.
        changeTypeStatus();
        findViewById(R.id.confirm).setOnClickListener(this);

        mImageDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // One checkbox serves every page, so it is reset from the new page's bean flag on
                // each page change.
                if (mPhotoList.get(position).getIsSelect() == 1) {
                    mIsSelectCheckBox.setChecked(true);
                } else {
                    mIsSelectCheckBox.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("input_image_is_send_flag", true);
            // Confirming with nothing selected adds the image on screen, so the result always
            // carries at least one entry; e.g. on page 3 in normal mode it returns ["3"].
            if (mSelectPositions.size() == 0) {
                if (mIsPreview) {
                    mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                } else {
                    mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                }
                mIsSelectCheckBox.setChecked(true);
            }
            // The send mode and selection are written only here and in saveSelect, and those two
            // are the only places that set a result.
            resultIntent.putExtra("input_picture_type_extra", mSendType);
            resultIntent.putStringArrayListExtra("input_image_select_extra", mSelectPositions);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else if (id == R.id.btn_standard) {
            // Each mode button only changes mSendType and redraws; nothing is sent until confirm.
            mSendType = 0;
            changeTypeStatus();
        } else if (id == R.id.btn_original) {
            mSendType = 1;
            changeTypeStatus();
        } else if (id == R.id.btn_save) {
            mSendType = 2;
            changeTypeStatus();
        }
    }

    private void changeTypeStatus() {
        // Exactly one button gets the green drawable for values 0 to 2; any other value leaves the
        // drawables as they were.
        switch (mSendType) {
            case 0:
                mStandardText.setCompoundDrawables(mSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                break;
            case 1:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                break;
            case 2:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mSelectDrawble, null, null, null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls saveSelect and finishes instead of calling super, so going back still returns the
        // current selection, with the send flag false.
        saveSelect();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen starts no activity of its own for result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One pager page that shows a single image path; the path lives in the arguments bundle so the
     * state pager adapter can recreate the page later.
     */
    public static class SendImageDetailFragment extends Fragment {
        private String mPhotoPath;
        private PhotoView mPhotoView;
        private static final String PHOTO_PARCELABLE_DATA_EXTRA = "image_data_extra";

        public static SendImageDetailFragment newInstance(String path) {
            final SendImageDetailFragment f = new SendImageDetailFragment();
            final Bundle args = new Bundle();
            args.putString(PHOTO_PARCELABLE_DATA_EXTRA, path);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The path stays null when no arguments were set.
            mPhotoPath = getArguments() != null ? getArguments().getString(PHOTO_PARCELABLE_DATA_EXTRA) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.send_image_detail_fragment, container, false);
            mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image behaves like back: it saves the selection as a result and
                    // closes the host activity.
                    mParentActivity.saveSelect();
                    getActivity().finish();
                }
            });
            return v;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading waits until the activity exists, after onCreateView has assigned mPhotoView.
            FileCacheForImage.DisplayImage(mPhotoPath, mPhotoView, new FileCacheForImage.Options());
        }
    }

    @Override
    public void initTitle() {
        // Builds the checkbox that acts as the title's right view; onCreate reads this field
        // later.
        setDefaultBack();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rightView = inflater.inflate(R.layout.base_generic_right_checkbox, null);
        mIsSelectCheckBox = (CheckBox) rightView.findViewById(R.id.select_picture_checkbox);
        setTitleRight(rightView);
    }

    @Override
    public void onClickLeft() {
        saveSelect();
        finish();
    }

    public void saveSelect() {
        // Only sets the result; each caller finishes the activity itself afterwards.
        Intent intent = new Intent();
        intent.putExtra("input_image_is_send_flag", false);
        intent.putExtra("input_picture_type_extra", mSendType);
        intent.putStringArrayListExtra("input_image_select_extra", mSelectPositions);
        intent.putExtra("isAlbum", isAlbum);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClickRight() {
        // The checkbox state decides the direction: checked means remove the current image,
        // unchecked means try to add it.
        if (mIsSelectCheckBox.isChecked()) {
            if (mIsPreview) {
                // The key must be built exactly as it was when added, or remove finds nothing and
                // the list keeps a stale entry.
                mSelectPositions.remove(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
            } else {
                mSelectPositions.remove(mImageDetailPager.getCurrentItem() + "");
            }
            mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(0);
            mIsSelectCheckBox.setChecked(false);
        } else {
            // Example with a maximum of 9: with 8 selected the image is added and the count
            // becomes 9; with 9 selected it goes to the branch below.
            if (mSelectPositions.size() < PictureSelectActivity.getPhotoMax()) {
                if (mIsPreview) {
                    mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                } else {
                    mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                }
                mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
            } else {
                // From the album entry the limit is not enforced, so a tenth image is still added;
                // from elsewhere a message is shown and the flag stays 0.
                if (isAlbum) {
                    if (mIsPreview) {
                        mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                    } else {
                        mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                    }
                    mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
                    setTitleMiddle("已选(" + mSelectPositions.size() + ")");
                    mCountText.setVisibility(View.VISIBLE);
                    mCountText.setText(mSelectPositions.size() + "");
                } else {
                    showMessage("最多选择" + PictureSelectActivity.getPhotoMax() + "张");
                }
                mIsSelectCheckBox.setChecked(false);
            }
            // Resets the box from the bean flag so it ends up checked only if the image was really
            // added.
            mIsSelectCheckBox.setChecked(mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect() == 1);
        }
        // Title count and badge are refreshed after every toggle, and the badge is hidden once the
        // selection is empty.
        setTitleMiddle("已选(" + mSelectPositions.size() + ")");
        mCountText.setText(mSelectPositions.size() + "");
        if (mSelectPositions.size() > 0) {
            mCountText.setVisibility(View.VISIBLE);
        } else {
            mCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a page fragment for an index on demand; the page count is the size of mPhotoList, so
     * the list must be set before the adapter is attached.
     */
    private class ImageDetailAdapter extends FragmentStatePagerAdapter {

        public ImageDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return SendImageDetailFragment.newInstance(mPhotoList.get(i).getPath());
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }
    }

}
