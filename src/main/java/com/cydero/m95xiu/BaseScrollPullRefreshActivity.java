/*
 * Base for pull-to-refresh scroll screens whose subclasses supply the refresh callbacks. It only
 * removes this activity from NetReceiver when destroyed.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;

public abstract class BaseScrollPullRefreshActivity<T> extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ScrollView>, RefreshCallback{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so network callbacks stop before teardown.
        NetReceiver.removeListener(this);
        super.onDestroy();
    }
}
