/*
 * Base fragment that keeps the host activity and tells MobclickAgent when a page starts and ends.
 * For a plain fragment the page follows onResume and onPause. For a child fragment it also follows
 * the visibility hint, so each onPageStart is matched by one onPageEnd.
 */
package com.cydero.m95xiu.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * fragment基类: keeps the host activity and the inflated root view, and reports the page
 * (title) to Umeng while it is shown. A child fragment (a tab of a pager) is shown only while it
 * is the tab the user sees, so its page follows setUserVisibleHint as well as resume/pause.
 */
public abstract class BaseFragment extends Fragment {

	/** The view subclasses inflate in onCreateView */
	protected View rootView;
	/** The host activity, set on attach */
	protected FragmentActivity activity;
	/** Page name reported to analytics; subclasses set it in onCreate or onCreateView */
	protected String title = "default";
	/**
	 * Must be set by the owner before the fragment resumes; false means visibility hints are
	 * ignored.
	 */
	private boolean childFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity, or attaching throws
		// ClassCastException.
		this.activity = (FragmentActivity) activity;
	}

	public void setChildFragment(boolean childFragment) {
		this.childFragment = childFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A child tab that is resumed but not the one shown is skipped; setUserVisibleHint starts
		// its page once it is shown.
		if (!childFragment || getUserVisibleHint()) {
			MobclickAgent.onPageStart(title);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!childFragment || getUserVisibleHint()) {
			MobclickAgent.onPageEnd(title);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Read before super runs, because super replaces the hint.
		boolean wasVisible = getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		// A fragment that is not resumed is skipped: onResume starts its page later, and a start
		// here would be counted twice. Repeated calls with the same value are ignored too.
		if (childFragment && isResumed() && wasVisible != isVisibleToUser) {
			if (isVisibleToUser) {
				MobclickAgent.onPageStart(title);
			} else {
				MobclickAgent.onPageEnd(title);
			}
		}
	}
}
