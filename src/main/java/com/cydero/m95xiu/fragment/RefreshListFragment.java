/*
 * Serves as the base for pull-to-refresh list screens, where subclasses supply setupAdapter,
 * loadData and loadMore. In onActivityCreated it registers with NetReceiver, builds the adapter
 * and runs the first load. Pulling down or an onRefresh callback reloads the data, and pulling up
 * loads more. The listener is removed in onDestroy.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表刷新
 */

public abstract class RefreshListFragment<T> extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, RefreshCallback {

	protected List<T> dataList;
	protected LoadingGuideHelper emptyView;
	protected PullToRefreshListView refreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dataList exists from onCreate, before setupAdapter runs in onActivityCreated.
		dataList = new ArrayList<>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NetReceiver.addListener(this);
		setupAdapter();
		loadData();
	}

	protected abstract void setupAdapter();

	@Override
	public void onDestroy() {
		NetReceiver.removeListener(this);
		super.onDestroy();
	}

	protected abstract void loadData();

	protected abstract void loadMore();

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
	 * A null or empty list calls setLoaded(true) on the empty view, and any other list calls
	 * setLoaded(false). The call does nothing while emptyView or rootView is null.
	 */
	protected void updateEmptyView(List<T> list) {
		if (emptyView != null && rootView != null) {
			if (list != null && list.size() > 0) {
				emptyView.setLoaded(false);
			} else {
				emptyView.setLoaded(true);
			}
		}
	}
}
