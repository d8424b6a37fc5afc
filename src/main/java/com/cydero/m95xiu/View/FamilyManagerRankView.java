/*
 * Shows the top three entries of a family member ranking, using three FamilyManagerViewItem
 * children inflated from one layout. Callers fill each slot by index through bindRankItem, which
 * also makes the slot visible and attaches a long-click listener.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyManagerViewItem.ItemLongClickListener;
import com.cydero.m95xiu.bean.FamilyMemberBean;

public class FamilyManagerRankView extends FrameLayout {

    private Context context;
    private FamilyManagerViewItem[] rankItems;

    public FamilyManagerRankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    public FamilyManagerRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FamilyManagerRankView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View itemView = inflate(this.context, R.layout.item_family_leader, this);
        // Fixed size of three. Indexes 0, 1 and 2 map to the first, second and third rank views in
        // the layout.
        rankItems = new FamilyManagerViewItem[3];
        rankItems[0] = (FamilyManagerViewItem) itemView.findViewById(R.id.rank_first);
        rankItems[1] = (FamilyManagerViewItem) itemView.findViewById(R.id.rank_second);
        rankItems[2] = (FamilyManagerViewItem) itemView.findViewById(R.id.rank_third);
    }

    /**
     * 绑定排行数据
     * @param number
     * @param offset
     * @param listener
     */
    public void bindRankItem(FamilyMemberBean number, int offset, ItemLongClickListener listener) {
        // offset must be 0 to 2. Any other value, such as 3, throws an out-of-bounds exception,
        // which is caught and printed, so nothing is bound or shown.
        try {
            rankItems[offset].setVisibility(View.VISIBLE);
            rankItems[offset].bind(number, offset);
            rankItems[offset].setItemLongClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
