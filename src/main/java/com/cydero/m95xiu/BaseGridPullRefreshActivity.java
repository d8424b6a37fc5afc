/*
 * Base activity for pull-to-refresh grid screens that keeps a typed items list and routes refresh
 * triggers to subclass hooks. onCreate calls initList, which registers with NetReceiver, creates
 * the list, runs initViews and then loadData. Pull-down and network refresh both call loadData,
 * and pull-up calls loadMore.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridPullRefreshActivity<T> extends BaseActivity
		implements OnRefreshListener2<GridView>, RefreshCallback{
	protected List<T> items;
	protected LoadingGuideHelper loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initList runs inside this onCreate, so subclass fields assigned after super.onCreate are
		// not yet set when initViews and loadData first run.
		initList();
	}

	/**
	 * The list is created before initViews so that adapters built there can hold it.
	 */
	protected void initList() {
		NetReceiver.addListener(this);
		items = new ArrayList<T>();
		initViews();
		loadData();
	}

	@Override
	public void onDestroy() {
		// Removing the listener before teardown stops network callbacks from reaching a destroyed
		// activity.
		NetReceiver.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadMore();
	}

	protected abstract void loadData();

	protected abstract void loadMore();

	protected abstract void initViews();
}
