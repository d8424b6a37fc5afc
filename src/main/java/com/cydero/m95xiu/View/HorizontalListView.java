/*
 * Lays out every adapter item view side by side in one horizontal LinearLayout inside the scroll
 * view, and rebuilds that row whenever the adapter reports a change. setAdapter moves the
 * registered observer from the old adapter to the new one and then calls fillItems, which clears
 * the row and asks the adapter for a fresh view at each position, wiring each view to the click
 * listener field that is read at click time.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's item views that scrolls sideways. Every item view is built at once (meant
 * for short lists) and rebuilt when the adapter's data changes. Item clicks go to the listener with
 * a null parent.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * The single child of the scroll view: HorizontalScrollView hosts only one direct child, so
	 * every item view goes in here.
	 */
	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Both a change and an invalidation rebuild the whole row; there is no partial update.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter first means its later changes no longer rebuild this
		// row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void fillItems() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so every item view is built new on each rebuild and
			// nothing is recycled.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The position is captured per item, while the listener and the item id
						// are read at click time, so a listener set after the items were built
						// still receives the clicks.
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			container.addView(item);
		}
	}
}
