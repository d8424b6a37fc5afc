/*
 * Shows the pop activity page in a WebView inside a panel that is inflated from the vs_activite
 * stub on the first getActivityView call. Inflation sets the base container to the inflated pop
 * window and looks up the views, so those fields stay null until the first visibility change.
 * Showing runs the collapse animation, then loads the page, adding login parameters when logged
 * in. Hiding runs the expand animation, hides the panel and loads an empty URL into the WebView.
 */
package com.cydero.m95xiu.phive;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.bean.PhonePopActivityBean;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

public class PopActivityPresenter extends PhiveOverlayPanel {

	private View activityView;
	private RelativeLayout inflatedPopWindow;
	private RelativeLayout popWindow;
	private ProgressBar progressBar;
	private WebView webView;
	private TextView titleText;
	private ImageView quitButton;
	/**
	 * Set true after a hide animation ends and false after a show animation ends.
	 */
	private boolean isHidden;

	public PopActivityPresenter(PhiveBaseActivity activity) {
		super(activity, null);
		this.layerType = 1;
	}

	private void initViews() {
		popWindow = (RelativeLayout) activity.findViewById(R.id.rl_pop_window);
		// The WebView ID comes from the com.viewpagerindicator R class, not the app's own R.
		webView = (WebView) activity.findViewById(com.viewpagerindicator.R.id.webview);
		titleText = (TextView) activity.findViewById(R.id.tv_activite_title);
		quitButton = (ImageView) activity.findViewById(R.id.iv_quit);
		progressBar = (ProgressBar) activity.findViewById(R.id.live_webProgres);
		// The quit button sends PAE_VIDEO to the activity, which decides what closes.
		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onLiveEvent(PhiveEventType.PAE_VIDEO);
			}
		});
	}

	@Override
	public void onVisibilityChanged2(ViewVisibilityState visibility, PhiveEventType eventType, long delay) {
		// Skips requests for the state the panel is already in.
		if ((visibility == ViewVisibilityState.AE_VISIABLE && isShown()) || (visibility == ViewVisibilityState.AE_IN_VISIABLE && !isShown())) {
			return;
		}

		super.onVisibilityChanged2(visibility, eventType, delay);
		switch (visibility) {
		case AE_IN_VISIABLE:
			// The first call here inflates the panel. On end, the panel is set to GONE and the
			// WebView is given an empty URL.
			LiveUtil.startExpandAnimation(getActivityView(), new AnimationClearListener(getActivityView()) {

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					if (isShown()) {
						getActivityView().setVisibility(View.GONE);
					}
					webView.loadUrl("");
					isHidden = true;
				}
			});

			break;
		case AE_VISIABLE:
			// INVISIBLE keeps the panel laid out but undrawn during the collapse animation. The
			// page loads and the panel turns VISIBLE only when it ends.
			getActivityView().setVisibility(View.INVISIBLE);
			LiveUtil.startCollapseAnimation(getActivityView(), new AnimationClearListener(getActivityView()) {

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					loadPopActivity();
					if (!isShown()) {
						getActivityView().setVisibility(View.VISIBLE);
					}
					isHidden = false;
				}
			});
			break;
		}
	}

	/**
	 * Does nothing when no pop activity is cached.
	 */
	private void loadPopActivity() {
		PhonePopActivityBean phonePopActivityBean = LiveDataCache.getInstance().getPhonePopActivity();
		if (phonePopActivityBean != null) {
			titleText.setText(phonePopActivityBean.getEntranceDecription());
			popWindow.setVisibility(View.VISIBLE);
			
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);

			// Keeps every link inside this WebView and hides the indeterminate progress bar once a
			// page finishes.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 重载
					view.loadUrl(url);
					// Returning true after loadUrl stops the WebView's default handling of the
					// same URL.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
				}
			});
			
			String url = phonePopActivityBean.getPopActivityUrl();
			// The parameters begin with "?", so the cached URL must have no query of its own. For
			// example, uid 7, session s and anchor 9 add "?uid=7&session_id=s&anchor_id=9".
			if (AppPreferences.getInstance().isLogin()) {
				url += "?uid=" + AppPreferences.getInstance().getUser().getuId();
				url += "&session_id=" + AppPreferences.getInstance().getUser().getuSessionId();
				url += "&anchor_id=" + activity.getAnchorInfo().anchorId;
			}
			// Logs only the base URL, without the user parameters.
			Log.i("web_url", "--------url--" + phonePopActivityBean.getPopActivityUrl());
			webView.loadUrl(url);

		}
	}

	private void onViewInflated() {

	}

	private View getActivityView() {
		if (activityView == null) {
			inflateActivityView();
		}

		return activityView;
	}

	private void inflateActivityView() {
		if (activityView == null) {
			View viewStub = activity.findViewById(R.id.vs_activite);
			// After a stub inflates, it leaves the view tree, so findViewById returns null. In
			// that case activityView stays null and getActivityView returns null.
			if (viewStub != null) {
				ViewStub vstub = (ViewStub) viewStub;
				vstub.setLayoutResource(R.layout.phive_activite_layout);
				activityView = vstub.inflate();
				inflatedPopWindow = (RelativeLayout) activityView.findViewById(R.id.rl_pop_window);
				if (inflatedPopWindow != null) {
					// The container changes only when the inflated layout has rl_pop_window.
					this.setContainer(inflatedPopWindow);
				}

				// Must follow inflate, because the views it looks up live in the inflated layout.
				initViews();

				onViewInflated();
			}
		}
	}

	@Override
	public void unbindListeners() {
		// The WebView is null until the panel is inflated.
		if (webView != null) {
			webView.loadUrl("");
		}
	}

}
