/*
 * Gives RecyclerView grid items a right gap and a bottom gap of offset pixels, except in the last
 * column and the last row, so spacing appears only between cells. Column and row come from
 * position and item count, assuming rows fill left to right with spanCount items each.
 */
package garneRio.EduYunClient.support.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class GridDivider extends RecyclerView.ItemDecoration {

    private int offset = 0;
    private int spanCount = 0;

    public GridDivider(int offset, int spanCount) {
        this.offset = offset;
        this.spanCount = spanCount;
    }

    private boolean isLastColum(int postion) {
        return (postion + 1) % spanCount == 0;
    }

    /**
     * The last row holds size % spanCount items, or a full spanCount when that is zero. For
     * example, size 7 with spanCount 3 puts positions 6 onward in it, and size 6 puts positions 3
     * to 5.
     */
    private boolean isLastRaw(int postion, int size) {
        int m = size % spanCount;
        if(m == 0) {//整除
            if (postion >= size - spanCount)
                return true;
            else return false;
        }
        else {
            if(postion >= size - m)
                return true;
            else return false;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int size = parent.getAdapter().getItemCount();
        boolean bLastColum = isLastColum(itemPosition);
        boolean bLastRow = isLastRaw(itemPosition, size);
        if(bLastRow) {//最后一排
            if(bLastColum)//最后一行的右下角，什么都不处理
                outRect.set(0, 0, 0, 0);
            else
                outRect.set(0, 0, offset, 0);//不是最后一行的右下角，向右边留出空间
        }
        else {//非最后一排
            if(bLastColum)//非最后一排的最右边一个
                outRect.set(0, 0, 0, offset);//向下留出空间
            else //非最后一排的其他项
                outRect.set(0, 0, offset, offset);
        }
    }
}
