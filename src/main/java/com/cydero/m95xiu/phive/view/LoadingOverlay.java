/*
 * Shows a full-screen loading animation over the live room screen and removes it again when
 * loading ends or times out. LoadingOverlay owns one LoadingView and attaches it in one of two
 * ways: to the window's decor view with an exit button, or inside the first child of the content
 * view without one. Both attach paths send a keyboard-hide event to the room activity and then
 * call startIntro. startIntro arms a 5500 ms timeout and plays a rotating fish plus a pulsing cat
 * and eyes. markFinished cancels the timeout and sets a flag that the fish checks on each repeat
 * to run the outro, which ends by detaching the view from the parent recorded at attach time; a
 * timeout instead goes to the set listener or, lacking one, to a context implementing
 * LoadFailListener.
 */
package com.cydero.m95xiu.phive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.phive.VideoLayer;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.img.BitmapUtils;

public class LoadingOverlay {
	/**
	 * Receives the failure raised when loading has not been marked finished within 5500 ms of the
	 * last startIntro.
	 */
	public interface LoadFailListener {
		void onLoadFailed();
	}
	private LoadingView overlay;
	private ViewGroup decorView;
	/**
	 * Parent the overlay was last added to; removeFromParent uses it, and it is not cleared when
	 * the view is removed.
	 */
	private ViewGroup attachedParent;

	private Context context;

	public LoadingOverlay(Context context) {
		this.context = context;
		// The context field must already be set here, because LoadingView.initViews reads the
		// outer field rather than its own constructor argument.
		overlay = new LoadingView(context);

		// This cast requires an Activity at construction time, before either attach method's
		// instanceof check runs.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
	}

	public void markFinished() {
		overlay.markFinished();
	}

	public void removeFromParent() {
		if (attachedParent != null) {
			attachedParent.removeView(overlay);
		}
	}

	public void attachToActivity() {
		if (!(context instanceof Activity)) return;
		// Adding a view that already has a parent throws, so a second attach while attached is
		// ignored.
		if (overlay.getParent() != null) return;
		int statusHeight = AndroidUtils.getStatusBarHeight((Activity) context);
		int height = decorView.findViewById(android.R.id.content).getHeight();
		// From API 19 the overlay covers the whole decor view including the status bar, and only
		// the exit button is pushed down. With a 48 px status bar and 1800 px of content, API 19+
		// gives MATCH_PARENT height and an exit top margin of dp15 plus 48. Older versions give
		// height 1800 and topMargin 48.
		if (Build.VERSION.SDK_INT >= 19) {
			overlay.setPaddingTop(statusHeight);
			statusHeight = 0;
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.topMargin = statusHeight;
		((PhiveRoomActivity) context).onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT_KEYBOARD_HIDE);
		decorView.addView(overlay, params);
		attachedParent = decorView;
		// Re-adds the exit button if an earlier attachToContent removed it.
		overlay.showExitButton();
		overlay.startIntro();
	}

	public void attachToContent() {
		if (!(context instanceof Activity)) return;
		if (overlay.getParent() != null) return;
		int statusHeight = AndroidUtils.getStatusBarHeight((Activity) context);
		ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
		int height = content.getHeight();
		if (Build.VERSION.SDK_INT >= 19) {
			overlay.setPaddingTop(statusHeight);
			height = FrameLayout.LayoutParams.MATCH_PARENT;
			statusHeight = 0;
		}
		// Removing the exit button also gives the progress layer a 50 dp bottom margin, and the
		// null image hides the background view.
		overlay.hideExitButton();
		setBackgroundImage(null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.topMargin = statusHeight;
		((PhiveRoomActivity) context).onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT_KEYBOARD_HIDE);

		// Index 2 requires the content's first child to already hold at least two views; any views
		// at index 2 and above afterwards are drawn over the overlay.
		ViewGroup controlsView = (ViewGroup) content.getChildAt(0);
		controlsView.addView(overlay, 2, params);
		attachedParent = controlsView;
		overlay.startIntro();
	}

	public boolean isAttached() {
		return overlay.getParent() != null;
	}

	public void setBackgroundUrl(String url) {
		overlay.setBackground(url);
	}

	public void setBackgroundImage(Drawable drawable) {
		overlay.setBackgroundDrawable(drawable);
	}

	public void setLoadFailListener(VideoLayer videoLayer) {
		overlay.setLoadedFailListener(videoLayer);
	}

	/**
	 * Three layers are added in initViews: a clickable background image that absorbs touches, the
	 * inflated progress animation, and the exit button on top.
	 */
	public class LoadingView extends FrameLayout {
		private ViewGroup progressLayout;
		private ImageView exitButton;
		private ImageView backgroundView;
		private View fishView;
		private View catView;
		private ImageView rightEyeView;
		private ImageView leftEyeView;
		/**
		 * Base top margin for the exit button; setPaddingTop adds the status bar height to it.
		 */
		private final int exitMargin = (int) LokApp.getInstance().getResources().getDimension(R.dimen.dp15);
		/**
		 * Set by markFinished and acted on at the fish rotation's next repeat.
		 */
		private boolean hideRequested;
		/**
		 * Set when a pulse ends; until then, fish repeats do not start the eye rotations.
		 */
		private boolean introFinished;
		private LoadFailListener loadFailListener;
		// Reports a load failure when loading has not finished in time
		private Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				if (loadFailListener != null) {
					loadFailListener.onLoadFailed();
				} else if (getContext() instanceof LoadFailListener) {
					((LoadFailListener) getContext()).onLoadFailed();
				}
			}
		};

		public LoadingView(Context context) {
			super(context);

			initViews();
		}

		public void setPaddingTop(int statusHeight) {
			// Relies on the exit button already having FrameLayout params from showExitButton in
			// initViews.
			LayoutParams params = (LayoutParams) exitButton.getLayoutParams();
			params.topMargin = exitMargin + statusHeight;
			exitButton.setLayoutParams(params);
		}

		private void initViews() {
			// Uses the outer LoadingOverlay context field, which is why that field is assigned
			// before this view is built.
			backgroundView = new ImageView(context);
			addView(backgroundView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			backgroundView.setClickable(true);
			backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			progressLayout = (ViewGroup) LayoutInflater.from(getContext())
					.inflate(R.layout.loading_progress, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(progressLayout, params);
			fishView = progressLayout.findViewById(R.id.iv_fish);
			rightEyeView = ((ImageView) progressLayout.findViewById(R.id.iv_eyes_re));
			leftEyeView = ((ImageView) progressLayout.findViewById(R.id.iv_eyes_le));

			exitButton = new ImageView(context);
			exitButton.setImageResource(R.drawable.bt_exit_selector);
			showExitButton();
			exitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});

			catView = progressLayout.findViewById(R.id.iv_cat) ;
		}

		/**
		 * Sets the progress layer's bottom margin: 0 while the exit button is shown, 50 dp once it
		 * is hidden.
		 */
		private void setParentParam(int bottom) {
			ViewGroup.LayoutParams lp = progressLayout.getLayoutParams();
			((LayoutParams) lp).bottomMargin = bottom;
			progressLayout.setLayoutParams(lp);
		}

		private void showExitButton() {
			// The guard makes repeated calls harmless. The new params place the button at the top
			// right with dp15 side and bottom margins and a zero top margin.
			if (exitButton.getParent() == null) {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT;
				int margin = (int) getContext().getResources().getDimension(R.dimen.dp15);
				params.setMargins(margin, 0, margin, margin);
				addView(exitButton, params);
				setParentParam(0);
			}
		}

		private void hideExitButton() {
			if (exitButton.getParent() != null) {
				removeView(exitButton);
				setParentParam(AndroidUtils.dpToPx(50.0F));
			}
		}

		/**
		 * Restarts the loading sequence. A timeout still pending from an earlier run is dropped
		 * first, so it does not fire again. hideRequested is reset after the
		 * 200ms post is queued, which is still before that post can run.
		 */
		void startIntro() {
			setVisibility(VISIBLE);
			removeCallbacks(timeoutTask);
			fishView.clearAnimation();

			// The fish starts 200 ms later and turns without end, one counter-clockwise turn per
			// 1250 ms. Its repeat callback is where hideRequested is read, so the outro starts up
			// to 1250 ms after markFinished.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					RotateAnimation rotateAnimation = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(1250);
					rotateAnimation.setRepeatCount(-1);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					fishView.startAnimation(rotateAnimation);

					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							if (hideRequested) {
								playOutroAnimation();
							} else if (introFinished) {
								// Each repeat after the pulse starts one eye turn matching the
								// fish's cycle. The animators are kept in the view tags so
								// playOutroAnimation can end them.
								ObjectAnimator leftAnim = ObjectAnimator.ofFloat(leftEyeView, "rotation", 0, -359).setDuration(1250);
								ObjectAnimator rightAnim = ObjectAnimator.ofFloat(rightEyeView, "rotation", 0, -359).setDuration(1250);
								leftAnim.setInterpolator(new LinearInterpolator());
								rightAnim.setInterpolator(new LinearInterpolator());
								leftAnim.start();
								rightAnim.start();
								leftEyeView.setTag(leftAnim);
								rightEyeView.setTag(rightAnim);
							}
						}
					});
				}
			}, 200);

			hideRequested = false;
			progressLayout.setVisibility(View.VISIBLE);
			progressLayout.setAlpha(1f);
			progressLayout.setScaleX(1f);
			progressLayout.setScaleY(1f);
			progressLayout.setTranslationY(0f);
			// The cat starts invisible. The pulse fades the cat and the eyes in from alpha 0,
			// which also restores the eye alpha that an earlier outro set to 0.
			catView.setAlpha(0f);
			catView.setScaleX(1f);
			catView.setScaleY(1f);
			catView.setTranslationY(0f);
			rightEyeView.setTranslationY(0f);
			leftEyeView.setTranslationY(0f);

			postDelayed(new Runnable() {
				@Override
				public void run() {
					playPulse(catView);
					playPulse(rightEyeView);
					playPulse(leftEyeView);
				}
			}, 500);

			// The timeout counts from this call, so loading must be marked finished within 5.5 s
			// to avoid a failure report.
			postDelayed(timeoutTask, 5500);
		}

		public void setLoadedFailListener(LoadFailListener loadFailListener) {
			this.loadFailListener = loadFailListener;
		}

		/**
		 * Nothing is hidden here; the outro waits for the fish's next repeat.
		 */
		public void markFinished() {
			hideRequested = true;
			removeCallbacks(timeoutTask);
		}

		/**
		 * Starts the outro at once instead of waiting for a repeat. hideRequested is not set, and
		 * the timeout stays pending until hideAndDetach drops it.
		 */
		public void finishAnimation() {
			playOutroAnimation();
		}

		/**
		 * Drops the pending timeout on this view before detaching.
		 */
		private void hideAndDetach() {
			removeCallbacks(timeoutTask);
			if (fishView.getAnimation() != null) {
				// Repeat count 0 lets the fish finish its current turn and then stop.
				fishView.getAnimation().setRepeatCount(0);
			}
			// Calls the outer LoadingOverlay.removeFromParent, which removes this view from the
			// recorded parent.
			removeFromParent();
			setVisibility(GONE);
		}

		/**
		 * Timeline: at 0 ms the eye rotations jump to their end and the cat and eyes fade over 250
		 * ms. At 750 ms the fish's parent shrinks and fades. At 1250 ms the view detaches.
		 */
		private void playOutroAnimation() {
			fishView.getAnimation().setRepeatCount(0);
			if (leftEyeView.getTag() != null) {
				((ObjectAnimator) leftEyeView.getTag()).end();
			}
			if (rightEyeView.getTag() != null) {
				((ObjectAnimator) rightEyeView.getTag()).end();
			}
			// translationY 0 undoes the rise the pulse left; the second setDuration repeats the
			// same 250 ms.
			catView.animate()
					.alpha(0f)
					.setDuration(250)
					.translationY(0f)
					.setDuration(250);
			rightEyeView.animate()
					.alpha(0f)
					.setDuration(250)
					.translationY(0f)
					.setDuration(250);
			leftEyeView.animate()
					.alpha(0f)
					.setDuration(250)
					.translationY(0f)
					.setDuration(250);

			postDelayed(new Runnable() {
				@Override
				public void run() {
					((View) fishView.getParent()).animate()
							.setDuration(250)
							.alpha(0f)
							.scaleX(0f)
							.scaleY(0f);

					postDelayed(new Runnable() {
						@Override
						public void run() {
							hideAndDetach();
						}
					}, 500);
				}
			}, 750);
		}

		/**
		 * All three views rise by amounts taken from the cat's height, so the eyes move with the
		 * cat. With a 180 px cat, translationY goes 0, -100, about -64.3, -100 over 900 ms in
		 * three linear 300 ms steps. Meanwhile scale goes 1, 1.2, 0.9, 1 and alpha goes from 0 to
		 * 1 in the first step. A cat not yet laid out has height 0 and does not rise.
		 */
		private void playPulse(final View view) {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator imageBgAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 0.9f, 1f),
					PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 0.9f, 1f)).setDuration(900);
			imageBgAnimator.setInterpolator(new LinearInterpolator());
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofFloat("translationY", 0, -catView.getHeight() / 1.8f, -catView.getHeight() / 2.8f, -catView.getHeight() / 1.8f),
					PropertyValuesHolder.ofFloat("alpha", 0, 1, 1, 1)
			).setDuration(900);
			objectAnimator.setInterpolator(new LinearInterpolator());
			animatorSet.play(imageBgAnimator).with(objectAnimator);
			animatorSet.start();
			// The listener is added after start but still receives the end 900 ms later.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					introFinished = true;
				}
			});
		}

		@Override
		public void setBackgroundDrawable(Drawable background) {
			backgroundView.setImageDrawable(background);
			if (background == null) {
				backgroundView.setVisibility(GONE);
			}
		}

		/**
		 * Shows a fixed ending image at once, then replaces it with the loaded bitmap after
		 * resizing it with BitmapUtils.resize(..., 50, false). A null bitmap leaves the fallback in
		 * place.
		 */
		public void setBackground(String url) {
			setBackgroundResource(R.drawable.icon_play_ending);
			ImageLoader.loadImageWithListener(getContext(), url,  new ImageLoader.ImageLoadListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage != null){
						Bitmap resizeBmp = BitmapUtils.resize(loadedImage, 50,false);
						backgroundView.setImageBitmap(resizeBmp);
					}
				}

			});
		}
	}

}
