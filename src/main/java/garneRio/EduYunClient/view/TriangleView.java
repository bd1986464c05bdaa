/*
 * Draws a filled triangle that spans the whole canvas, with one full edge of the view as its base
 * and the apex on the opposite edge. The base edge, apex position and fill color come from XML
 * attributes or the setters. Each setter redraws only when the value actually changes.
 */
package garneRio.EduYunClient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

/**
 * 三角形view
 */
public class TriangleView extends View {
	private static final int DEFAULT_COLOR = 0xFF000000;
	private static final int DEFAULT_VERTEX = 50;
	//三角形基边位置
	public enum BaseType{
		LEFT,TOP,RIGHT,BOTTOM;
	}
	/**
	 * Maps the integer attribute value 0 to 3 onto a base edge by array index, so the order here
	 * must match the attribute's values.
	 */
	private static final BaseType[] sBaseTypeArray = new BaseType[]{
			BaseType.LEFT,	//0是左边
			BaseType.TOP,	//1是上边
			BaseType.RIGHT,	//2是右边
			BaseType.BOTTOM	//3是下边
	};
	private BaseType mBaseType;	//基边位置
	private int mColor;	//颜色
	private float mVertex;	//垂足比例
	private final Paint mPaint = new Paint();
	private final Path mPath = new Path();
	/**
	 * init() runs here without initAttr, so the color stays at its field default; the base edge is BOTTOM.
	 */
	public TriangleView(Context context) {
		super(context);
		mBaseType = BaseType.BOTTOM;
		init();
	}
	public TriangleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttr(context, attrs, defStyle, 0);
		init();
	}
	@TargetApi(21)
	public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttr(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	private void init(){
		mPaint.setAntiAlias(true);
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.FILL);
	}
	private void initAttr(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleView,defStyle, defStyleRes);
		// Attribute index 1 is the base edge, defaulting to 3, which is BOTTOM.
		mBaseType = sBaseTypeArray[a.getInt(1, 3)];
		// Attribute index 2 is the apex position as a percentage. For example, 30 becomes 0.3, and
		// a value outside 0 to 100 falls back to the middle, 0.5.
		int vertex = a.getInt(2, DEFAULT_VERTEX);
		if(vertex >= 0 && vertex <= 100){
			mVertex = (float)vertex / 100;
		}else{
			mVertex = 0.5f;
		}
		// The color is read last but only takes effect because init() runs after initAttr and
		// copies mColor into the paint.
		mColor = a.getColor(0, DEFAULT_COLOR);
		a.recycle();
	}
	public void setBaseType(BaseType baseType){
		if(baseType == null){
			return;
		}
		if(mBaseType != baseType){
			mBaseType = baseType;
			invalidate();
		}
	}
	/**
	 * 参数vertex为垂足位置相对基边端点为100时的比例值，取值范围0～100
	 */
	public void setmVertex(int vertex){
		if(vertex < 0 || vertex > 100){
			return;
		}
		// Compares against the stored fraction converted back to a truncated percentage, so an
		// equal value triggers no redraw.
		if((int)(mVertex * 100) != vertex){
			mVertex = (float)vertex / 100;
			invalidate();
		}
	}
	public void setColor(int color){
		if(mColor != color){
			mColor = color;
			// The paint got its color once in init(), so it must be updated here or the new color
			// would never be drawn.
			mPaint.setColor(color);
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		// Reset clears the previous frame's points, and it leaves the current point at the origin.
		mPath.reset();
		//按逆时针顺序开始画
		switch(mBaseType){
			// No moveTo here, so the path starts at the top-left corner (0,0). The triangle is
			// (0,0), (0,h) and (w, h*mVertex).
			case LEFT:
				mPath.lineTo(0, height);//左边竖边
				mPath.lineTo(width, height * mVertex);//斜边
				break;
			case TOP:
				mPath.lineTo(width, 0);//上边横边
				mPath.lineTo(width * mVertex, height);//斜边 **mVertex 宽度比例
				break;
			case RIGHT:
				mPath.moveTo(width, height);//从右下角开始画起
				mPath.lineTo(width, 0);//右边竖边
				mPath.lineTo(0, height * mVertex);//斜边 **mVertex 高度比例
				break;
			case BOTTOM:
				mPath.moveTo(width, height);//从右下角开始画起
				mPath.lineTo(0, height);//下边横边
				mPath.lineTo(width * mVertex, 0);//斜边 **mVertex 宽度比例
				break;
			default:
				return;
		}
		// Closing joins the last point back to the start, forming the third edge.
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}

}
