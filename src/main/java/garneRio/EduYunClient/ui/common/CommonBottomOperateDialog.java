/*
 * Builds a bottom action-sheet dialog entirely in code: an optional title, one row per operate
 * label, each row preceded by a 1px divider inside a rounded container, plus a separate cancel
 * row. Each clickable row carries a viewHoldler tag holding its index (-1 for cancel) and the
 * divider above it. A click dismisses the dialog and passes that index to the listener. The show
 * and visibility methods toggle rows with their dividers and then re-run checkDivider or
 * checkFirstDivider, so that the top visible row shows its divider only when a visible title sits
 * above it. Rows exist only after onCreate, so setButtonHeight must come before it and the row
 * methods only act after it.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CommonBottomOperateDialog extends OperateDialog implements View.OnClickListener{

	/**
	 * Holds the operate rows in the same order as operates, so a list index equals the index
	 * reported on click; it stays empty until onCreate runs.
	 */
	final List<TextView> views = new ArrayList<TextView>();
	private CharSequence title;
	private CharSequence[] operates;
	private TextView titleView,cancelView;
	private boolean cancel;
	private LinearLayout layout;
	private OnOperateListener lis;
	/**
	 * Zero means onCreate falls back to common_dp_40; the same height is used for the title, the
	 * operate rows and the cancel row.
	 */
	int buttonHeight=0;
	
	/**
	 * The cancel flag is only consulted when operates is non-empty.
	 */
	public CommonBottomOperateDialog(Activity activity, CharSequence title, CharSequence[] operates,boolean cancel) {
		super(activity);
		this.title = title;
		this.operates = operates;
		this.cancel = cancel;
	}

	public void setButtonHeight(int height){
		this.buttonHeight = height;
	}
	
	/**
	 * Shorthand for a dialog with no title and a cancel row.
	 */
	public CommonBottomOperateDialog(Activity activity, CharSequence[] operates) {
		this(activity,null, operates, true);
	}
	
	@Override
	public void setOnClickListener(OnOperateListener lis){
		this.lis = lis;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built with the application context, and resources are read from it.
        Context context = getContext().getApplicationContext();
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.common_dp_10);
        int textcolor = res.getColor(R.color.common_text_black_color);
        int textSize = res.getDimensionPixelSize(R.dimen.small_textsize);
        if(buttonHeight==0)buttonHeight = res.getDimensionPixelSize(R.dimen.common_dp_40);
        int line = res.getColor(R.color.stroke_light);
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setPadding(padding, padding, padding, padding);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if(!TextUtils.isEmpty(title)){
        	titleView= getView(context,textcolor,buttonHeight,textSize);
        	titleView.setBackgroundColor(Color.WHITE);
        	titleView.setText(title);
        	layout.addView(titleView);
        }
        // Every row gets a divider above it, including the first; checkFirstDivider later decides
        // whether that first one shows.
        if(operates!=null&&operates.length>0){
        	int length = operates.length;
        	View divider;
        	TextView operateView;
        	for(int i=0;i<length;i++){
        		divider = getDividerView(context,line);
        		layout.addView(divider);
        		operateView = getView(context,textcolor,buttonHeight,textSize);
        		operateView.setBackgroundResource(R.drawable.selector_white_button_mid);
        		operateView.setText(operates[i]);
        		operateView.setOnClickListener(this);
        		views.add(operateView);
        		// The tag lets onClick recover the index and lets the visibility methods find the
        		// divider that belongs to this row.
        		operateView.setTag(new viewHoldler(divider, i));
				layout.addView(operateView);
        	}
        	// The title and the rows are wrapped together in a container with a round radius of
        	// common_dp_5, while the cancel row sits outside it.
        	RoundFrameLayout lineLayout = new RoundFrameLayout(context);
    		lineLayout.setRoundRadius(res.getDimension(R.dimen.common_dp_5));
    		lineLayout.addView(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		parentLayout.addView(lineLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		if(cancel){
        		cancelView= getView(context,textcolor,buttonHeight,textSize);
        		cancelView.setBackgroundResource(R.drawable.selector_white_button_corners);
        		cancelView.setText("取消");
        		((LinearLayout.LayoutParams)cancelView.getLayoutParams()).topMargin = padding;
        		// Index -1 is what the listener receives when cancel is clicked, and its null
        		// divider is never touched because the cancel row is not in views.
        		cancelView.setTag(new viewHoldler(null, -1));
        		cancelView.setOnClickListener(this);
        		parentLayout.addView(cancelView);
    		}
        }else{
    		// With null or empty operates, a cancel row is added regardless of the cancel flag.
    		cancelView= getView(context,textcolor,buttonHeight,textSize);
    		cancelView.setBackgroundResource(R.drawable.selector_white_button_corners);
    		cancelView.setText("取消");
    		cancelView.setTag(new viewHoldler(null, -1));
    		cancelView.setOnClickListener(this);
    		parentLayout.addView(cancelView);
		}
        // For example, with operates {A, B} and no title, the divider above A is hidden and the
        // divider above B stays visible.
        checkFirstDivider();
		setContentView(parentLayout);
    }
	
	/**
	 * 动态修改标题
	 */
	@Override
	public void setTitle(CharSequence title){
		// Before onCreate, layout is null, so the title is only stored and applied when the dialog
		// is built.
		this.title = title;
		if(layout!=null){
			if(TextUtils.isEmpty(title)){
				if(titleView!=null){
					titleView.setText(this.title);
					if(titleView.getVisibility()!=View.GONE){
						titleView.setVisibility(View.GONE);
						checkFirstDivider();
					}
				}
			}else{
				// A title that is set for the first time is inserted at position 0, above the
				// first row's divider, which then has to become visible.
				if(titleView==null){
					Resources res = getContext().getApplicationContext().getResources();
			        int textcolor = res.getColor(R.color.common_text_black_color);
			        int textSize = res.getDimensionPixelSize(R.dimen.small_textsize);
					titleView = getView(getContext(), textcolor, buttonHeight, textSize);
					titleView.setBackgroundColor(Color.WHITE);
					titleView.setText(title);
					layout.addView(titleView,0);
					checkFirstDivider();
				}else{
					titleView.setText(this.title);
					if(titleView.getVisibility()!=View.VISIBLE){
						titleView.setVisibility(View.VISIBLE);
						checkFirstDivider();
					}
				}
			}
		}
	}
	
	private TextView getView(Context context,int textcolor,int buttonHeight,int textSize){
		TextView textView = new TextView(context);
		textView.setTextColor(textcolor);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		// The size is applied as raw pixels because the value already comes from
		// getDimensionPixelSize.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight));
		return textView;
	}
	
	private View getDividerView(Context context,int line){
		View divider = new View(context);
		divider.setBackgroundColor(line);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
		return divider;
	}
	
	@Override
	public void setText(int index,CharSequence text){
		// Indexes that are out of range are ignored silently.
		if(index>=0&&index<views.size()){
			views.get(index).setText(text);
		}
	}
	
	@Override
	public void showOperate(){
		if(views.size()>0){
			for(TextView view:views){
				view.setVisibility(View.VISIBLE);
				Object tag = view.getTag();
				if(tag!=null&&tag instanceof viewHoldler){
					((viewHoldler)tag).divider.setVisibility(View.VISIBLE);
				}
			}
			// After all rows are shown, only the first row's divider depends on whether the title
			// is visible.
			Object tag = views.get(0).getTag();
			if(tag!=null&&tag instanceof viewHoldler){
				if(titleView==null||titleView.getVisibility()!=View.VISIBLE)
					((viewHoldler)tag).divider.setVisibility(View.GONE);
				else
					((viewHoldler)tag).divider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void showOperate(int index){
		showOperate(new int[]{index});
	}
	
	@Override
	public void showOperate(int[] indexes) {
		// Invalid indexes are dropped; if none are left, nothing changes. For example, {5} on a
		// dialog with three rows is a no-op.
		if(indexes==null||indexes.length==0||views.isEmpty())return;
		Set<Integer> indexset = new HashSet<Integer>();
		for(int i:indexes){
			if(i>=0&&i<views.size())indexset.add(i);
		}
		if(indexset.size()==0)return;
		// Rows that are not in the set are hidden together with their dividers, so the result is
		// exactly the requested subset.
		for(int i=0;i<views.size();i++){
			TextView  view = views.get(i);
			if(indexset.contains(i)){
				view.setVisibility(View.VISIBLE);
				Object tag = view.getTag();
				if(tag!=null&&tag instanceof viewHoldler)
					((viewHoldler)tag).divider.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
				Object tag = view.getTag();
				if(tag!=null&&tag instanceof viewHoldler){
					((viewHoldler)tag).divider.setVisibility(View.GONE);
				}
			}
		}
		checkFirstDivider();
	}
	
	@Override
	public void setVisibility(int index,int visibility){
		if(index>=0&&index<views.size()){
			switch(visibility){
				case View.GONE:
					TextView view2 = views.get(index);
					// canGone refuses to hide the only remaining visible item, so the sheet never
					// ends up empty.
					if(view2.getVisibility()!=View.GONE&&canGone(index)){
						view2.setVisibility(View.GONE);
						((viewHoldler)view2.getTag()).divider.setVisibility(View.GONE);
						checkDivider();
					}
					break;
				// Showing a row does not touch its divider directly; checkDivider recomputes every
				// visible divider. Visibility values other than GONE and VISIBLE are ignored.
				case View.VISIBLE:
					TextView view = views.get(index);
					if(view.getVisibility()!=View.VISIBLE){
						view.setVisibility(View.VISIBLE);
						checkDivider();
					}
					break;
			}
		}
	}
	
	/**
	 * 返回所有显示上面是否有一个以上的显示
	 */
	private boolean canGone(int index){
		// Hiding is allowed if the title is visible or any other row is still visible.
		if(titleView!=null&&titleView.getVisibility()==View.VISIBLE) return true;
		for(int i=0;i<views.size();i++){
			if(i==index)continue;
			if(views.get(i).getVisibility()==View.VISIBLE) return true;
		}
		return false;
	}
	
	/**
	 * 重新绘制分割线
	 */
	private void checkDivider(){
		// The flag marks that the first visible row has been seen. That row's divider follows the
		// title's visibility, and each later visible row shows its divider; the dividers of hidden
		// rows are left as they are.
		boolean has = false;
		Object tag;
		viewHoldler holder;
		for(TextView view:views){
			if(view.getVisibility()==View.VISIBLE){
				tag = view.getTag();
				if(tag!=null&&tag instanceof viewHoldler){
					holder = (viewHoldler)tag;
					if(has){
						holder.divider.setVisibility(View.VISIBLE);
					}else{
						if(titleView==null||titleView.getVisibility()!=View.VISIBLE)
							holder.divider.setVisibility(View.GONE);
						else
							holder.divider.setVisibility(View.VISIBLE);
						has = true;
					}
				}
			}
		}
	}
	
	/**
	 * Only the divider of the first visible row is adjusted; the others keep their current state.
	 */
	private void checkFirstDivider(){
		TextView first = null;
		for(TextView view:views){
			if(view.getVisibility()==View.VISIBLE){
				first = view;
				break;
			}
		}
		Object tag;
		viewHoldler holder;
		if(first!=null){
			tag = first.getTag();
			if(tag!=null&&tag instanceof viewHoldler){
				holder = (viewHoldler)tag;
				if(titleView==null||titleView.getVisibility()!=View.VISIBLE)
					holder.divider.setVisibility(View.GONE);
				else
					holder.divider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, and when no listener is set the click
		// only dismisses.
		dismiss();
		if(lis!=null){
			Object tag = v.getTag();
			if(tag!=null&&tag instanceof viewHoldler)
				lis.OnClick(((viewHoldler)tag).index);
		}
	}
	
	/**
	 * Per-row tag that pairs the reported index with the divider above the row; cancel uses index
	 * -1 and a null divider.
	 */
	private static final class viewHoldler{
		viewHoldler(View divider,int index){
			this.divider = divider;
			this.index = index;
		}
		int index;
		View divider;
	}
}
