/*
 * Lays out several images as a grid of square cells of mSingleSize pixels, separated by mSpace
 * pixels. The grid is 2x2 for exactly four images and otherwise rows of three. A lone image is
 * instead sized from its own bitmap, scaled down to fit the width of three cells. setImageSize
 * drives measuring, cell rectangles and drawing. setRect and translateDraw compute the same cell
 * offsets and must stay in agreement.
 */
package garneRio.EduYunClient.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ImageView9 extends ImageViewMult{
	int mSpace = 0;	//图片间的间距大小
	/**
	 * Side length of one square cell in pixels. It also sets the maximum width for a lone image.
	 */
	int mSingleSize = 0;
	
	final Matrix mDefaultMatrix = new Matrix();
	final Matrix mSingleMatrix = new Matrix();
	
	public ImageView9(Context context) {
		super(context);
	}
	public ImageView9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImageView9(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@TargetApi(21)
	public ImageView9(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	protected void setRect(int index) {
		final int size = getImageSize();
		// An out-of-range index yields an empty rect, which invalidate_index treats as a reason to
		// redraw the whole view.
		if(index < 0 || index >= size){
			mRect.setEmpty();
			return;
		}
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		// A lone image has no fixed cell, so its rect is the whole area inside the padding.
		if(size == 1){
			mRect.set(paddingLeft, paddingTop, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			return;
		}
		int left = paddingLeft, top = paddingTop;	//默认index为0是左上角
		if(index > 0){
			if(size == 4){
				//4个图片是特例
				switch(index){
					case 1:
						left += mSingleSize + mSpace;
						break;
					case 2:
						top += mSingleSize + mSpace;
						break;
					case 3:
						top += mSingleSize + mSpace;
						left += mSingleSize + mSpace;
						break;
				}
			}else{
				// Three columns per row. For example, index 5 with cell 100 and space 10 gives
				// column 2 and row 1, so left is padding plus 220 and top is padding plus 110.
				left += (mSingleSize + mSpace) * (index % 3);
				top += (mSingleSize + mSpace) * (index / 3);
			}
		}
		//计算锁矩形中绘制图片大小
		mRect.set(left, top, left + mSingleSize, top + mSingleSize);
	}
	@Override
	protected int getImageWidth(int index) {
		return mSingleSize;
	}
	@Override
	protected int getImageHeight(int index) {
		return mSingleSize;
	}
	@Override
	protected void invalidate_this() {
		requestLayout();
	}
	@Override
	protected void invalidate_index(int index) {
		// A lone image's measured size depends on its drawable, so a change needs a new layout,
		// not just a redraw.
		if(getImageSize() == 1){
			requestLayout();
			return;
		}
		setRect(index);	//在这里重新计算绘制区域
		if(mRect.isEmpty()){
			invalidate();
		}else{
			invalidate(mRect);
			return;
		}
	}
	public void setImageSize(int single, int space){
		if(single < 0 || space < 0){
			return;
		}
		if(mSingleSize != single || mSpace != space){
			mSingleSize = single;
			mSpace = space;
			// Bounds are reconfigured before layout is requested because both measuring and
			// drawing read the new cell size.
			configureAllBounds();
			configureDefauleDrawableBounds();
			requestLayout();
		}
	}
	@Override
	protected void configureDefauleDrawableBounds() {
		if(mDefaultDrawable != null){
			int w = mDefaultDrawable.getIntrinsicWidth();
			int h = mDefaultDrawable.getIntrinsicHeight();
			// A drawable without an intrinsic size is stretched to fill one cell.
			if(w <= 0 || h <= 0 || (w == mSingleSize && h == mSingleSize)){
				w = h = mSingleSize;
				mDefaultDrawable.setBounds(0, 0, w, h);
			}else{
				mDefaultDrawable.setBounds(0, 0, w, h);
			}
			getMatrix(mDefaultDrawable, mDefaultMatrix, mSingleSize, mSingleSize);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = 0, h = 0;
		final int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight();
		final int paddingTop = getPaddingTop(), paddingBottom = getPaddingBottom();
		final int size = getImageSize();
		switch(size){
			case 0:
				break;
			case 1:
				Param param = getParam(0);
				// Without a loaded drawable, a lone image falls back to a single cell.
				if(param != null && !TextUtils.isEmpty(param.param) && param.drawable != null){
					Drawable drawable = param.drawable;
					int widthT = drawable.getIntrinsicWidth();
					int heightT = drawable.getIntrinsicHeight();
					// For example, cell 100 and space 10 give 320. A 640x480 image gets scale 0.5
					// and measures 320x240.
					int maxNine = mSingleSize * 3 + mSpace * 2;	//九宫格内的最大尺寸
					if(widthT > maxNine){
						//超过3块图片的格子
						float s = (float)maxNine / widthT;
						w = maxNine;
						h = (int)(heightT * s + 0.5f);
						mSingleMatrix.setScale(s, s);
					}else{
						w = widthT;
						h = heightT;
						//不超过3块图片的格子，不缩放
						mSingleMatrix.setScale(1.0f, 1.0f);
					}
				}else{
					w = h = mSingleSize;
				}
				break;
			case 2:
			case 3:
				// Two or three images sit on one row. Three cells of 100 with space 10 measure
				// 320x100.
				w = mSingleSize * size + mSpace * (size -1);
				h = mSingleSize;
				break;
			case 4:
				w = mSingleSize * 2 + mSpace;
				h = mSingleSize * 2 + mSpace;
				break;
			default:
				// For example, 5 images give 2 rows, so the height is 2*100+10 = 210.
				int rows = getRows();
				w = mSingleSize * 3 + mSpace * 2;
				h = mSingleSize * rows + mSpace * (rows - 1);
				break;
		}
		// Padding is added outside the content size computed above.
		setMeasuredDimension(w + paddingLeft + paddingRight, h + paddingTop + paddingBottom);
	}
	@Override
	protected void DrawDrawable(Canvas canvas, int index) {
		Param param = getParam(index);
		if(param == null){
			return;
		}
		Drawable drawable = param.drawable;
		if(drawable == null){
			drawable = mDefaultDrawable;
		}
		if(drawable == null){
			return;
		}
		// The save count is recorded so that restoreToCount undoes the translate, clip and matrix
		// concat, whatever they pushed.
		int count = canvas.getSaveCount();//保存canvas的画布
		canvas.save();
		translateDraw(canvas, index);
		// The placeholder image is clipped to its cell and drawn with the matrix prepared in
		// configureDefauleDrawableBounds.
		if(mDefaultDrawable != null && mDefaultDrawable == drawable){
			canvas.clipRect(0, 0, mSingleSize, mSingleSize);	//默认的图片走掉这里
			canvas.concat(mDefaultMatrix);
		}else{
			// A lone image is not clipped and uses the scale chosen in onMeasure, so it can extend
			// beyond one cell.
			if(getImageSize() == 1){
				canvas.concat(mSingleMatrix);	//1张图的特例
			}else{
				canvas.clipRect(0, 0, mSingleSize, mSingleSize);
				if(param.matrix != null){
					canvas.concat(param.matrix);
				}
			}
		}
		drawable.draw(canvas);	//绘制
		canvas.restoreToCount(count);//恢复canvas的画布
	}
	//画位移
	private void translateDraw(Canvas canvas, int index){
		final int size = getImageSize();
		// Index 0 and a lone image both draw at the padding-free origin, so no shift is needed.
		if(size <= 1 || index == 0){
			return;
		}
		if(size == 4){
			if(index == 1){
				canvas.translate(mSingleSize + mSpace, 0);
			}else if(index == 2){
				canvas.translate(0, mSingleSize + mSpace);
			}else if(index == 3){
				canvas.translate(mSingleSize + mSpace, mSingleSize + mSpace);
			}
			return;
		}
		int x = index % 3;
		int y = index / 3;
		canvas.translate((mSingleSize + mSpace) * x, (mSingleSize + mSpace) * y);
	}
	private int getRows(){
		int size = getImageSize();
		if(size == 0){
			return 0;
		}
		// Rounds up, so 7 images give 3 rows.
		int row = size / 3;
		if(size % 3 != 0){
			row++;
		}
		return row;
	}
	@Override
	protected int getMultSize() {
		return 9;
	}
}
