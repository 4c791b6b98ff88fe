// Stands in for com.foound.widget.AmazingListView of the AmazingListView widget (no registry
// serves it): a ListView that draws a header view pinned over its top, filled by its
// AmazingAdapter for the section of the first visible row.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AmazingListView extends ListView {
	private View pinnedHeader;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeader != null && getAdapter() instanceof AmazingAdapter && getChildCount() > 0) {
			((AmazingAdapter) getAdapter()).configurePinnedHeader(pinnedHeader, getFirstVisiblePosition(), 255);
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}
}
