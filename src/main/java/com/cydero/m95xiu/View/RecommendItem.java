/*
 * Shows one recommended anchor slot with head, nickname and audience count, or a no-data text when
 * the slot is empty. The whole item is the click target, and a tap enters that anchor's live room.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

/*
 * 推荐主播的单个item
 * 
 */
public class RecommendItem extends FrameLayout implements View.OnClickListener{
	
	private RelativeLayout contentLayout;
	private ImageView headView;
	private TextView noDataView;
	private Context context;
	private BaseUserBean user;
	private TextView nicknameView;
	private TextView valueView;
	public RecommendItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public RecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public RecommendItem(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		inflate(context, R.layout.item_recommend, this);
		contentLayout = (RelativeLayout) findViewById(com.cj.xinhai.show.pay.R.id.rl_content);
		noDataView = (TextView)findViewById(R.id.tv_no_data);
		headView = (ImageView)findViewById(R.id.iv_rank_head);
		nicknameView = (TextView)findViewById(R.id.tv_nickname);
		valueView = (TextView)findViewById(R.id.tv_value);
		setOnClickListener(this);
	}

	public void setRecommendAnchor(AnchorBean bean) {
		if (bean != null) {
			user = bean;
			contentLayout.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			// A circular default picture is set first, so the head is not blank while the remote
			// circular image loads.
			CircleDrawable circle = new CircleDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default));
			headView.setImageDrawable(circle);
			ImageLoader.loadCircleImage(context, user.anr_imageUrl, headView, R.drawable.img_user_icon);
			nicknameView.setText(user.anr_nick_name);
			valueView.setText(bean.anr_audience_count + "");
		} else {
			// INVISIBLE rather than GONE keeps the content's space in the layout. user is not
			// cleared here, so only a non-null bean replaces the anchor that a tap will use.
			contentLayout.setVisibility(View.INVISIBLE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// user_type is set to 1 on the stored bean object itself before entering the room, so the
		// AnchorBean the caller passed in also carries the change.
		if(user!=null){
			user.user_type = 1;
		LiveUtil.enterRoom(context, user);
		}else{
			AndroidUtils.showToast(context, "该位置暂无推荐主播");
		}
	}
	
	
}
