/*
 * A RelativeLayout cell that inflates fragment_find_hot_item into itself and is clickable as a
 * whole. A click enters the room of the held anchor through LiveUtil, or shows a toast when no
 * anchor is set. Only the two attribute-taking constructors exist, so code must pass an
 * AttributeSet.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

public class HotAnchorView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private ImageView headImage;

    private ImageView coverImage;

    private TextView nicknameText;

    private AnchorBean anchor;

    public HotAnchorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotAnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the item layout directly to this view.
        inflate(context, R.layout.fragment_find_hot_item, this);
        headImage = (ImageView) findViewById(R.id.iv_head);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null anchor leads only to a toast. Otherwise the anchor is passed on as a
        // BaseUserBean.
        if(anchor!=null){
            LiveUtil.enterRoom(context,(BaseUserBean) anchor);
        }else {
            AndroidUtils.showToast(context,"该位置暂无主播");
        }
    }
}
