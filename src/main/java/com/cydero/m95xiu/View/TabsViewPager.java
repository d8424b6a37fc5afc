/*
 * ViewPager whose swiping can be switched off: with canScroll false it neither intercepts nor
 * handles touch events, while page changes made in code still work.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 */
public class TabsViewPager extends ViewPager{
    
    public TabsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TabsViewPager(Context context) {
        super(context);
    }
    
    
    /**
     * Defaults to true, so it behaves as a plain ViewPager until setCanScroll(false).
     */
    private boolean canScroll = true;   //是否可滚动，false:不可滚动
    
    /**
     * 设置是否可以滑动
     * @param scroll:false:不可以滑动
     */
    public void setCanScroll(boolean scroll){
        this.canScroll = scroll;
    }
    
    
    /**
     * Only delegates to ViewPager.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    
    /*
     * 当canScroll为false时，不消耗滑动事件
     * 
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!canScroll)
        {
            // Not consuming the gesture lets it go back to the parent.
            return false;
        }
        return super.onTouchEvent(ev);
    }
    
    
    /*
     * 是否拦截触摸事件
     * 
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!canScroll)
        {
            // Not intercepting leaves child views the touches that would otherwise become a page
            // swipe.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
}
