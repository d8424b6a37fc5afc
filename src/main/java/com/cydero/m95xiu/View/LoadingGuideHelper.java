/*
 * Switches a screen region between a loading indicator and a guide area (a guide layout with an
 * image block and text) by toggling the visibility of views found by fixed ids. Each constructor
 * looks the views up in a root view or an activity and starts in the loading state: image hidden,
 * indicator shown. Callers then call setLoaded when loading ends, or setLoading to show the
 * indicator again.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 普通加载辅助类
 */
public class LoadingGuideHelper {
	private RelativeLayout guideLayout, loadingLayout;
	private LinearLayout imageLayout;
	private TextView guideText,guideText2;
	

	public LoadingGuideHelper(View rootView) {
		guideLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_loading_guide);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_img);
		guideText = (TextView) rootView.findViewById(R.id.tv_loading_guide);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.pg_loading);
		imageLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Same as the single-view constructor, but it also finds the second guide text; the boolean
	 * itself is never read.
	 */
	public LoadingGuideHelper(View rootView,boolean multiGuide) {
		guideLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_loading_guide);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_img);
		guideText = (TextView) rootView.findViewById(R.id.tv_loading_guide);
		guideText2 = (TextView) rootView.findViewById(R.id.tv_loading_guide2);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.pg_loading);
		imageLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	

	/**
	 * Searches the activity's content, so the activity's layout must already be set; the views are
	 * shown or hidden right away.
	 */
	public LoadingGuideHelper(Activity activity) {
		guideLayout = (RelativeLayout) activity
				.findViewById(R.id.rl_loading_guide);
		imageLayout = (LinearLayout) activity.findViewById(R.id.ll_show_img);
		guideText = (TextView) activity.findViewById(R.id.tv_loading_guide);
		loadingLayout = (RelativeLayout) activity.findViewById(R.id.pg_loading);
		imageLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public TextView getGuideText() {
		return guideText;
	}

	/**
	 * Always hides the indicator; with hasGuide true the guide layout and image show, with false
	 * the whole guide area is hidden.
	 */
	public void setLoaded(boolean hasGuide) {
		loadingLayout.setVisibility(View.GONE);
		if (hasGuide) {
			guideLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			guideLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Always shows the guide layout and hides the image; hasGuide true also shows the indicator,
	 * false leaves the guide layout visible with neither image nor indicator.
	 */
	public void setLoading(boolean hasGuide) {
		guideLayout.setVisibility(View.VISIBLE);
		if (hasGuide) {
			imageLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			imageLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
