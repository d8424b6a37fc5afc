/*
 * LinearLayoutManager that forwards each scroll-state change to an optional listener after the
 * default handling; the int passed on is RecyclerView's scroll state (idle, dragging or settling),
 * not an adapter position.
 */
package com.cydero.m95xiu.live;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class ScrollingLayoutManager extends LinearLayoutManager {

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled(int position);
    }

    public ScrollingLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onScrollStateChanged(int position) {
        // The default handling runs before the listener is notified.
        super.onScrollStateChanged(position);
        if (scrollListener != null) {
            scrollListener.onScrolled(position);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
