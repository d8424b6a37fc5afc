/*
 * Holds three rank entries from the normal_rank_view layout and fills them one at a time. showRank
 * makes the entry at the given position visible and passes it the family and the position.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.FamilyBean;

public class NormalRankView extends FrameLayout {

    private NormalRankViewItem[] items;
    private Context context;

    public NormalRankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public NormalRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NormalRankView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = inflate(this.context, R.layout.normal_rank_view, this);
        // Indices 0, 1 and 2 map to the first, second and third entries.
        items = new NormalRankViewItem[3];
        items[0] = (NormalRankViewItem) view.findViewById(R.id.rank_first);
        items[1] = (NormalRankViewItem) view.findViewById(R.id.rank_second);
        items[2] = (NormalRankViewItem) view.findViewById(R.id.rank_third);
    }


    public void showRank(FamilyBean familyBean, int position) {
        // A position outside 0 to 2, or any exception from the entry, is caught and printed, and
        // the other entries stay as they were.
        try {
            items[position].setVisibility(View.VISIBLE);
            items[position].setRankFamily(familyBean, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
