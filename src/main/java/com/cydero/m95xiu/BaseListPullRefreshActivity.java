/*
 * Base activity for pull-to-refresh list screens that holds the items list, the list view and an
 * optional loading helper. Unlike the grid base, onCreate does not build anything: subclasses must
 * call initList themselves, which registers with NetReceiver, creates the list, and runs initViews
 * then loadData. Pull-down and network refresh call loadData, and pull-up calls loadMore.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListPullRefreshActivity<T> extends BaseActivity
		implements OnRefreshListener2<ListView>, RefreshCallback{
	protected List<T> items;
	protected PullToRefreshListView listView;
	protected LoadingGuideHelper loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Subclasses can read intent data and finish early before calling initList, as nothing is
		// set up here.
		super.onCreate(savedInstanceState);
	}

	/**
	 * items must exist before initViews and loadData, which both use it; calling this twice
	 * registers again and replaces the list.
	 */
	protected void initList() {
		NetReceiver.addListener(this);
		items = new ArrayList<T>();
		initViews();
		loadData();
	}

	@Override
	public void onDestroy() {
		NetReceiver.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	/**
	 * Does nothing when loadingView is null. A list with at least one item calls setLoaded(false),
	 * and a null or empty list calls setLoaded(true).
	 */
	protected void showEmptyState(List<T> items) {
		if(loadingView != null) {
			if (items != null && items.size() > 0) {
				loadingView.setLoaded(false);
			} else {
				loadingView.setLoaded(true);
			}
		}
	}

	protected abstract void loadData();

	protected abstract void loadMore();

	protected abstract void initViews();
}
