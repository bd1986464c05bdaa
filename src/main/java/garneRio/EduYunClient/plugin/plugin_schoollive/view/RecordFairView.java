/*
 * Shows a full-screen popup that adjusts live capture effects on the lsMediaCapture passed in. A
 * smoothing seek bar sends its progress to setBeautyLevel, and a horizontal list of four filter
 * tiles sets the filter type. Two tab labels switch between the beauty and filter sub-layouts, and
 * mCurrentFairFlag records which one is showing. The constructor inflates the layout and wires
 * every listener once. The selected tile index is shared between the tile click handler and
 * binding, so notifyDataSetChanged moves the highlight after each tap.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import garneRio.EduYunClient.R;

/**
 * 美颜参数配置面板
 */
public class RecordFairView extends PopupWindow implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
    /**
     * Names the sub-panel that is showing; onClick restyles the tabs only when the tapped tab
     * differs from this value.
     */
    public enum FairFlag{
        PANEL_BEAUTY,      //美颜面板
        PANEL_FAIR,        //滤镜面板
    }


    /**
     * Root of the inflated layout, used as the popup content and to find both sub-panel layouts
     * when switching tabs.
     */
    private View mainview;
    /**
     * Receives every beauty and filter change; it is supplied by the caller, not created here.
     */
    private lsMediaCapture mMediaCapture;
    private TextView mBeautyText;//美颜选项
    private TextView mFairText;  //滤镜选项
    private FairFlag mCurrentFairFlag; //当前选中的面板

    private RecyclerView mFilterRecyclerView;
    private FilterAdapter mAdapter;
    /**
     * Index of the highlighted filter tile, in the range 0 to 3. It starts at 0, so the first tile
     * shows as selected before any tap. The click handler writes it and setContent reads it.
     */
    private int mFilterSelectPosition = 0;

    private SeekBar mExposureView;
    private SeekBar mSmoothView;

    private Activity mParentActivity;

    /**
     * Builds the whole panel at once; the activity is kept for inflating views, reading resources
     * and reaching the input method service.
     */
    public RecordFairView(Activity context, lsMediaCapture MediaCapture)
    {
        super(context);
        mParentActivity = context;
        mMediaCapture = MediaCapture;
        initView();
    }

    /***
     * seekbar滚动回调函数
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // One listener serves both seek bars, so it branches on view id. Smoothing progress goes
        // to setBeautyLevel unscaled, so the bar's maximum in the layout sets the range of levels.
        // Exposure changes fall through with no effect.
        switch (seekBar.getId()){
            case R.id.seek_bar_smooth:
                mMediaCapture.setBeautyLevel(progress);
                break;
            case R.id.seek_bar_exposure:
                break;
            default:
                break;
        }

    }

    /***
     * seekbar开始拖动回调函数
     * @param seekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar){

    }

    /**
     * seekbar停止滚动回调函数
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar){

    }

    /**
     * 初始化控件
     */
    private void initView(){
        // Inflated with a null parent, so the root's layout params are dropped; the popup size
        // comes from setWidth and setHeight below.
        mainview = LayoutInflater.from(mParentActivity).inflate(R.layout.layout_fair_view,null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景可以响应back键并使pop消失
        this.setContentView(mainview);
        // Lets the popup take key events, so the back key reaches it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);
        // peekDecorView returns null if the window has no decor yet, and the token check skips the
        // call when the window is not attached. When both exist, any open soft keyboard is hidden
        // so it does not cover the panel.
        View decorView = mParentActivity.getWindow().peekDecorView();
        if ((decorView != null) && (decorView.getWindowToken() != null))
            ((InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(decorView.getWindowToken(), 0);

        //初始化美颜/滤镜选项
        mBeautyText = (TextView) mainview.findViewById(R.id.text_fair_panel_beauty);
        mBeautyText.setOnClickListener(this);
        mFairText = (TextView) mainview.findViewById(R.id.text_fair_panel_filter);
        mFairText.setOnClickListener(this);
        // A tap on the root area dismisses the panel; taps on the tab labels go to their own
        // listener and do not dismiss it.
        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //初始化默认选中项为美颜
        mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
        // The beauty tab starts styled as selected to match PANEL_BEAUTY, because onClick restyles
        // only when the state changes.
        mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
        mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
        mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select),null,null);

        //初始化筛选列表
        initFilterView();

        // Both bars share this listener; onProgressChanged tells them apart by id.
        mExposureView = (SeekBar)mainview.findViewById(R.id.seek_bar_exposure);
        mExposureView.setOnSeekBarChangeListener(this);
        mSmoothView = (SeekBar)mainview.findViewById(R.id.seek_bar_smooth);
        mSmoothView.setOnSeekBarChangeListener(this);
    }

    /**
     * 筛选列表数据适配
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder>{
        /**
         * Creates each tile from its own layout, attached to the list only when the RecyclerView
         * adds it.
         */
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fair_view_filter, parent, false);
            return  new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder viewholder, int position)
        {
            // A tile's content depends only on its position; there is no backing data list.
            viewholder.setContent(position);
        }

        @Override
        public int getItemCount()
        {
            // Fixed at four, matching the positions 0 to 3 handled by setContent and by the click
            // switch.
            return 4;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private View          mItemView;
        private TextView        mNameText;
        private ImageView       mFilterImage;
        private ImageView       mSelectImage;
        public FilterViewHolder(final View itemView)
        {
            super(itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the holder's position at click time before applying the filter, so
                    // the rebind below highlights the new tile.
                    mFilterSelectPosition = getPosition();
                    switch (mFilterSelectPosition) {
                        case 0:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.none);
                            break;
                        case 1:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.clean);
                            break;
                        case 2:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.nature);
                            break;
                        case 3:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.calm);
                            break;
                    }

                    // Rebinds all four tiles, which clears the old highlight and draws the new
                    // one.
                    mAdapter.notifyDataSetChanged();
                }
            });
            mNameText = (TextView)itemView.findViewById(R.id.text_filter_name);
            mFilterImage = (ImageView) itemView.findViewById(R.id.image_filter);
            mSelectImage = (ImageView) itemView.findViewById(R.id.image_filter_select);
        }

        public void setContent(int position)
        {
            // A position outside 0 to 3 leaves the name and image unchanged.
            switch (position) {
                case 0:
                    mNameText.setText("无滤镜");
                    mFilterImage.setImageResource(R.drawable.icon_filter_none);
                    break;
                case 1:
                    mNameText.setText("自然");
                    mFilterImage.setImageResource(R.drawable.icon_filter_nature);
                    break;
                case 2:
                    mNameText.setText("粉嫩");
                    mFilterImage.setImageResource(R.drawable.icon_filter_fresh);
                    break;
                case 3:
                    mNameText.setText("怀旧");
                    mFilterImage.setImageResource(R.drawable.icon_filter_base);
                    break;
                default:
                    break;
            }

            // Both branches set the styling because holders are recycled and would otherwise keep
            // another tile's state. For example, after tapping tile 2, only position 2 gets the
            // visible mark and white text; the others get grey text.
            if(position == mFilterSelectPosition)
            {
                mSelectImage.setVisibility(View.VISIBLE);
                mNameText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
            }else
            {
                mSelectImage.setVisibility(View.INVISIBLE);
                mNameText.setTextColor(mParentActivity.getResources().getColor(R.color.text_grey_color));
            }
        }
    }

    /**
     * 筛选列表初始化
     */
    private void initFilterView(){
        mFilterRecyclerView = (RecyclerView)mainview.findViewById(R.id.recycler_fair_view_filter);
        // Horizontal and not reversed, so tile 0 is leftmost.
        LinearLayoutManager manager = new LinearLayoutManager(mParentActivity,LinearLayoutManager.HORIZONTAL,false);
        mFilterRecyclerView.setLayoutManager(manager);
        mAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Each tab restyles both labels and swaps the two layouts; tapping the tab that is already
        // active does nothing.
        switch (v.getId()){
            case R.id.text_fair_panel_beauty: //选中美颜
                // For example, with the filter tab active, tapping beauty makes its label orange
                // with the selected icon and the filter label white with the plain icon. It then
                // shows the beauty layout, hides the filter layout and sets the flag to
                // PANEL_BEAUTY.
                if(mCurrentFairFlag == FairFlag.PANEL_FAIR){
                    mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select),null,null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mFairText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter),null,null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the hidden layout's space, so switching tabs does not shift
                    // the rest of the panel.
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.INVISIBLE);
                    mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
                }
                break;
            case R.id.text_fair_panel_filter://选中滤镜
                // Mirrors the beauty branch: the filter label is highlighted, the filter layout is
                // shown, and the flag becomes PANEL_FAIR.
                if(mCurrentFairFlag == FairFlag.PANEL_BEAUTY){
                    mFairText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter_select),null,null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty),null,null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.INVISIBLE);
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.VISIBLE);
                    mCurrentFairFlag = FairFlag.PANEL_FAIR;
                }
        }
    }
}
