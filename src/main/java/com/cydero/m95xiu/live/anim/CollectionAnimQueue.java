package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.CollectionAnimaBean;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.util.AppConfig;

/**
 * Shows a "gathering succeeded" banner for each queued CollectionAnimaBean, one at a time. One
 * layout, inflated in the constructor, is reused for every item. showAnim adds it to the
 * container, starts its two frame animations, writes the family name in white followed by a fixed
 * suffix, and scales the banner up from its centre. Five seconds later the container is cleared
 * and playNext moves on.
 */
public class CollectionAnimQueue extends BaseAnimQueue<CollectionAnimaBean> {

	private ImageView successIcon;
	private ImageView starIcon;
	private TextView nameText;
	private View layout;

	public CollectionAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener){
		super(ac, conId, tag, listener);
		layout = LayoutInflater.from(ac).inflate(R.layout.anima_collection, null);
		successIcon = (ImageView)layout.findViewById(R.id.iv_collection_success);
		starIcon = (ImageView)layout.findViewById(R.id.iv_star);
		nameText = (TextView)layout.findViewById(R.id.tv_collection_name);
	}

	@Override
	protected void showAnim(Activity activity, CollectionAnimaBean animaBean, ViewGroup container)
	{
		// Adding the same layout again works because playGift empties the container first; a view
		// that still has a parent cannot be added a second time. Both icons' drawables are cast to
		// AnimationDrawable.
		this.container.addView(layout);
		((AnimationDrawable)starIcon.getDrawable()).start();
		((AnimationDrawable)successIcon.getDrawable()).start();
		// Names longer than seven characters are cut to six plus an ellipsis. An eight-character
		// name becomes six characters and "...", while a seven-character name stays whole.
		String name = animaBean.getFamilyName();
		if(animaBean.getFamilyName().length() > 7){
			name = animaBean.getFamilyName().substring(0,6) + "...";
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
		spannableStringBuilder.setSpan(foregroundColorSpan,0,spannableStringBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append(" 集结成功");
		nameText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
		// Scales from zero to full size about the view's centre in 200 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(200);
		layout.startAnimation(scaleAnimation);
		if(handler != null){
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					CollectionAnimQueue.this.container.removeAllViews();
					playNext();
				}
			},5 * 1000);
		}


	}

	@Override
	public void playItem(CollectionAnimaBean t) {
		// Items are dropped after release, while paused, or on low-end devices. Each accepted item
		// triggers onShow.
		if(queue == null || paused || AppConfig.isLowEndDevice()){
			return;
		}
		if(queueListener != null){
			queueListener.onShow();
		}
		if(queue.isEmpty()){
			queue.offer(t);
			if(handler != null && ready){
				handler.sendEmptyMessage(2);
			}
		}else{
			queue.offer(t);
		}
	}
}
