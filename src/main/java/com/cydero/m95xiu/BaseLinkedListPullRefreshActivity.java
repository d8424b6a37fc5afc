/*
 * Base for pull-to-refresh list screens whose subclasses supply the refresh callbacks and their
 * own data. It only removes this activity from NetReceiver when destroyed.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;

public abstract class BaseLinkedListPullRefreshActivity<T> extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, RefreshCallback{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so no network callback reaches the activity during
        // teardown.
        NetReceiver.removeListener(this);
        super.onDestroy();
    }


}
