package dalvenor.kamap.spolecznosciowe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines of the gallery grid: one below and one right of every cell, drawn with the
 * theme's list divider.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
	private Drawable divider;
	private int grubosc;

	public GridDividerDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
		grubosc = divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, grubosc, grubosc);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) return;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// below the cell, reaching under the right-hand line
			divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + grubosc, child.getBottom() + grubosc);
			divider.draw(c);
			// right of the cell
			divider.setBounds(child.getRight(), child.getTop(), child.getRight() + grubosc, child.getBottom());
			divider.draw(c);
		}
	}
}
