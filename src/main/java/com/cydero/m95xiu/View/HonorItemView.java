/*
 * Inflates a fixed layout with three rank rows and fills one row at a time by its position. Every
 * constructor runs initViews, which looks up the three NormalRankView children once. setRankData
 * then shows the row at the given index and passes the RankInfo, number and table flag on to it.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.RankInfo;

public class HonorItemView extends FrameLayout {

	private Context context;
	private NormalRankView rankViews[];

	public HonorItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public HonorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HonorItemView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		View itemHonor = inflate(this.context, R.layout.item_honor, this);
		// Slot 0 is the first row, 1 the second and 2 the third, matching the index used by
		// setRankData.
		rankViews = new NormalRankView[3];
		rankViews[0] = (NormalRankView) itemHonor.findViewById(R.id.rank_first);
		rankViews[1] = (NormalRankView) itemHonor.findViewById(R.id.rank_second);
		rankViews[2] = (NormalRankView) itemHonor.findViewById(R.id.rank_third);
	}
	
	/**
	 * The index must be 0, 1 or 2. Any other value, or a child missing from the layout, throws
	 * inside the try, is only printed, and leaves the row unchanged.
	 */
	public void setRankData(RankInfo user, int index, int num, boolean isTable) {
		try {
			rankViews[index].setVisibility(VISIBLE);
			rankViews[index].setData(user, num, isTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
