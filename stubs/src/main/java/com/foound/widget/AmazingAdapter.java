// Stands in for com.foound.widget.AmazingAdapter of the AmazingListView widget (no registry
// serves it): a sectioned list adapter whose rows show their section header when they start a
// section, and which fills the header AmazingListView pins above the list.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/** Shows or hides the header inside a row; showSection is true on a section's first row. */
	protected abstract void bindSectionHeader(View view, int position, boolean showSection);

	/** Fills the pinned header for the section of the row at position; alpha runs 0 to 255. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/** Asks a paged adapter for its next page. */
	protected abstract void onNextPageRequested(int page);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}
}
