/*
 * Puts one image button for the cached phone pop activity into the entrance layout at
 * construction, and slides that layout in from the right or out to the right when visibility
 * changes. Tapping the image sends LAE_OPEN_ACTIVITE and flips isOpened. With no cached activity
 * bean, the layout gets no child and every visibility change returns at once.
 */
package com.cydero.m95xiu.phive;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.bean.PhonePopActivityBean;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveDataCache;

public class EntrancePresenter extends PhiveOverlayPanel {

	public LinearLayout entranceLayout;

	/**
	 * Starts false and flips on every tap of the entrance. Hiding the layout never resets it.
	 */
	private boolean isOpened = false;

	public EntrancePresenter(PhiveBaseActivity activity) {
		super(activity, null);

		addEntranceButton();
	}

	public boolean isOpened() {
		return isOpened;
	}

	/** 添加活动入口按钮 */
	private void addEntranceButton() {
		entranceLayout = (LinearLayout) activity.findViewById(R.id.linear_activite);
		PhonePopActivityBean phonePopActivityBean = LiveDataCache.getInstance().getPhonePopActivity();
		if (phonePopActivityBean != null) {
			// Clearing first means the layout always ends up with exactly one entrance child.
			entranceLayout.removeAllViews();
			// A 58 dp square with a 10 dp bottom margin, converted to pixels.
			LinearLayout.LayoutParams bottomLayoutParam = new LinearLayout.LayoutParams(AndroidUtils.dpToPx(58.0f), AndroidUtils.dpToPx(58.0f));
			bottomLayoutParam.bottomMargin = AndroidUtils.dpToPx(10.0f);
			ImageView activiteEntrance = new ImageView(activity);
			activiteEntrance.setId(Integer.parseInt("10"));
			ImageLoader.loadImage(activity, phonePopActivityBean.getEntranceImageUrl(), activiteEntrance, R.drawable.transparent);
			activiteEntrance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.onLiveEvent(PhiveEventType.LAE_OPEN_ACTIVITE);
					isOpened = !isOpened;
				}
			});
			activiteEntrance.setLayoutParams(bottomLayoutParam);
			entranceLayout.addView(activiteEntrance);

		}
	}

	@Override
	public boolean isShown() {
		// Reports hidden when the layout has not been looked up yet.
		return entranceLayout == null ? false : entranceLayout.isShown();
	}

	@Override
	public void onVisibilityChanged2(ViewVisibilityState visibility, PhiveEventType eventType, long delay) {
		// An empty layout has nothing to slide. A layout already in the requested state is left
		// alone.
		if (entranceLayout.getChildCount() <= 0
				|| (visibility == ViewVisibilityState.AE_VISIABLE && isShown())
				|| (visibility == ViewVisibilityState.AE_IN_VISIABLE && !isShown())) {
			return;
		}

		// Nothing is animated until the base panel has a container.
		if (container == null) {
			return;
		}

		TranslateAnimation animation;
		switch (visibility) {
		case AE_VISIABLE:
			entranceLayout.clearAnimation();
			// Slides in from 1.2 own widths to the right, starting after the given delay, over 400
			// ms.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(400);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setStartOffset(delay);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
					if (!isShown()) {
						entranceLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					entranceLayout.clearAnimation();
				}
			});

			entranceLayout.setAnimation(animation);
			animation.start();

			break;
		case AE_IN_VISIABLE:
			entranceLayout.clearAnimation();
			// Slides out to 1.2 own widths right. The end listener then sets the layout to
			// INVISIBLE, so it keeps its layout space.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(400);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setStartOffset(delay);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
					if (!isShown()) {
						entranceLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					entranceLayout.clearAnimation();
					if (isShown()) {
						entranceLayout.setVisibility(View.INVISIBLE);
					}
				}
			});

			entranceLayout.setAnimation(animation);
			animation.start();
			break;

		}
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
	}

}
