/*
 * Shows a family ranking where row 0 is one NormalRankView holding the top three families and each
 * later row shows one family from fourth place on. getCount folds the first three entries into
 * that single row. getView maps row p (p > 0) to families.get(p + 2) and labels it rank p + 3.
 * Rows use a holder cached in the view tag, and tapping a row's container opens
 * FamilyDetailActivity with that family's id.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.View.NormalRankView;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

public class FamilyChartsAdapter extends BaseAdapter{
	
	private Context context;
	private List<FamilyBean> families;

	private FamilyChartsHolder viewHolder;
	
	public FamilyChartsAdapter(Context context, List<FamilyBean> families) {
		this.context=context;
		this.families=families;
	}
	
	@Override
	public int getCount() {
		// An empty list gives no rows at all, not even the top-three row.
		if(families.size()<1){
			return 0;
		}
		// With n >= 4 families there is one top-three row plus n - 3 single rows, so n - 2. For
		// example, 10 families give 8 rows (ranks 4 to 10 on rows 1 to 7). One to three families
		// need only the top-three row.
		if (families.size() >= 4) {
			return families.size() - 2;
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 0 always builds a new NormalRankView and ignores convertView, so the top-three view
		// is never recycled.
		if (position == 0) {
			NormalRankView topThreeView = new NormalRankView(context);
			convertView = topThreeView;

			FamilyBean first = null;
			FamilyBean second = null;
			FamilyBean third = null;
			// With fewer than three families the first missing index throws, which leaves that
			// slot and any later ones null. For example, with 2 families third stays null and
			// showRank gets null for place 2.
			try {
				first = families.get(0);
				second = families.get(1);
				third = families.get(2);
			} catch (IndexOutOfBoundsException e) {
			}
			topThreeView.showRank(first, 0);
			topThreeView.showRank(second, 1);
			topThreeView.showRank(third, 2);

		} else {
			// This adapter never tags the NormalRankView, so the tag check makes such an untagged
			// recycled view be replaced by a fresh inflate rather than cast to FamilyChartsHolder.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new FamilyChartsHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.family_charts_item, null);

				viewHolder.ivHead = (ImageView) convertView
						.findViewById(R.id.iv_head);
				viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
				viewHolder.markView = (FamilyMarkView) convertView.findViewById(R.id.view_mark);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvReputation = (TextView) convertView
						.findViewById(R.id.tv_reputation);
				viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_container);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FamilyChartsHolder) convertView.getTag();
			}

			FamilyBean family = null;
			try {
				// Row 1 reads index 3, the fourth family. An index past the end leaves family
				// null, and the row is then not rebound.
				family = families.get(position + 2);
			} catch (IndexOutOfBoundsException e) {
			}
			if (family != null) {
				ImageLoader.loadImage(context,family.getFamilyUrl(), viewHolder.ivHead, R.drawable.img_user_icon);
				viewHolder.markView.setMark(family.getFamilyLevel(), family.getBadgeName());
				viewHolder.tvName.setText(family.getFamilyName());
				// The rank shown is position + 3, e.g. row 1 shows "4".
				viewHolder.tvRank.setText((position + 3) + "");

				SpannableStringBuilder builder = new SpannableStringBuilder("声望：");
				// The reputation number is coloured with main_color and appended after the fixed
				// label.
				builder.append(SpanHelper.coloredText(context, family.getReputation()+"",
						com.cj.xinhai.show.pay.R.color.main_color));
				viewHolder.tvReputation.setText(builder, TextView.BufferType.SPANNABLE);
				
				// The click handler reads the family back from the view's tag, so a recycled row
				// opens the family it was bound to most recently.
				viewHolder.rlContainer.setTag(family);
				viewHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FamilyBean family = (FamilyBean) v.getTag();
						if (family != null) {
							Bundle bundle = new Bundle();
							// The family id is passed under the key "family_id".
							bundle.putString("family_id", family.getId());
							AndroidUtils.startActivityWithExtras(context,
									FamilyDetailActivity.class, bundle);
						}
					}
				});
			}
			
		}
		return convertView;
	}
	
	class FamilyChartsHolder {
		ImageView ivHead;
		TextView tvRank;
		FamilyMarkView markView;
		TextView tvName;
		TextView tvReputation;
		RelativeLayout rlContainer;
	}

}
