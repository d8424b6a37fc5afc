/*
 * Shows a paged grid of gifts, eight per page in four columns, with a tip line above, page dots
 * below and an empty-list message when there is nothing to show. GiftPagerAdapter builds one
 * LineGridView per page, each backed by its own GiftGridAdapter. Click handling, page changes and
 * view binding all update the pager adapter's shared selectedItem. Each selection change posts its
 * GiftBean to a main-thread Handler whose callback refreshes the tip text. Combo hits are queued
 * per gift id by enqueueHit and drained by a 300 ms poll loop that replays them on the visible
 * page's items; the loop starts at construction and keeps rescheduling itself until release is
 * called.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LineGridView;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.phive.GiftPanel;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class GiftPanelView extends LinearLayout implements Handler.Callback, AdapterView.OnItemClickListener {
    private GiftHitPollThread messageThread;
    private ViewPager pager;

    private ArrayList<ImageView> dots;
    /**
     * Index of the highlighted dot; starts at 0 and is kept when the dots are rebuilt.
     */
    private int selectedPage;
    private TextView tipText;

    private GiftPanel.GiftRequest hostInfo;
    /**
     * Pending hit messages keyed by gift id, filled by enqueueHit and drained by
     * GiftHitPollThread.
     */
    private SparseArray<ArrayBlockingQueue<GiftMessage>> hitQueues;
    private LinearLayout dotsContainer;
    private GiftPagerAdapter pagerAdapter;
    private GiftCheckedListener itemListener;
    private TextView emptyText;

    public GiftPanelView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        hitQueues = new SparseArray<>();
        setOrientation(VERTICAL);
        tipText = new TextView(getContext());
        tipText.setEnabled(false);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x20));
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.x60));
        // The tip is added first, so it sits above the pager and the dots.
        addView(tipText, params);

        pager = new ViewPager(getContext());
        // The Handler runs on the main looper with this panel as its callback, so messages posted
        // by notifySelected reach handleMessage below on the UI thread.
        pagerAdapter = new GiftPagerAdapter(getContext(), this, new Handler(
                getContext().getMainLooper(), this));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Clears the old dot, if its index is still within the dots, before moving the
                // highlight; a position beyond the dots keeps the old index, so the next page
                // change clears that same dot again.
                if (dots != null && dots.size() > 0) {
                    if (selectedPage < dots.size()) {
                        dots.get(selectedPage).setImageResource(R.drawable.shape_gift_dot_unselected);
                    }
                    if (position < dots.size()) {
                        selectedPage = position;
                        dots.get(selectedPage).setImageResource(R.drawable.shape_gift_dot_selected);
                    }
                }
                // Reapplies the selected state to the current selection after a page swipe.
                if (pagerAdapter.selectedItem != null) {
                    pagerAdapter.selectedItem.select(true);
                }
            }
        });
        // Zero height with weight 1 lets the pager take whatever height is left after the tip and
        // the dots.
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params1.weight = 1.0F;
        addView(pager, params1);

        // The thread starts in its constructor, so the hit poll loop begins here; release stops
        // it.
        messageThread = new GiftHitPollThread();
    }

    public void setTo(GiftPanel.GiftRequest info) {
        // The tip text depends on hostInfo, so it is recomputed for the current selection whenever
        // the host changes.
        this.hostInfo = info;
        if (pagerAdapter.selectedItem != null) {
            GiftBean gift = pagerAdapter.selectedItem.getBean();
            if (gift != null) {
                updateTip(gift.isCombo(), gift.getGiftType());
            }
        }
    }

    private void buildDots(int size) {
        // The container is created once and appended after the pager, so it sits below it; later
        // calls only refill it.
        if (dotsContainer == null) {
            dotsContainer = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.dp10));
            addView(dotsContainer, params);
            dotsContainer.setOrientation(HORIZONTAL);
            dotsContainer.setClickable(true);
        }
        dotsContainer.removeAllViews();
        dotsContainer.setGravity(Gravity.CENTER);

        // A fresh list is made on each call. With 20 gifts getCount gives ceil(20 / 8) = 3, so
        // three dots are built; selectedPage is not reset here, so if it is 3 or more no dot
        // starts highlighted.
        dots = new ArrayList<>();
        // This one params object is shared by every dot.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A single page gets no indicator dots
        for (int index = 0; index < size && size > 1; ++index) {
            // Five dp of padding on each side spaces the dots apart.
            int wh = AndroidUtils.dpToPx(5.0F);
            ImageView dot = new ImageView(getContext());
            if (index == selectedPage) {
                dot.setImageResource(R.drawable.shape_gift_dot_selected);
            } else {
                dot.setImageResource(R.drawable.shape_gift_dot_unselected);
            }
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dot.setLayoutParams(params);
            dot.setPadding(wh, 0, wh, 0);
            dots.add(dot);
            dotsContainer.addView(dot);
        }
    }

    public void setGifts(List<GiftBean> data, boolean bag) {
        if (tipText != null) {
            tipText.setText("");
        }
        // The adapter also clears its selection here, so GiftGridAdapter.getView may choose a
        // default selection again.
        pagerAdapter.setGifts(data);
        if (data != null && !data.isEmpty()) {
            pager.setVisibility(VISIBLE);
            buildDots(pagerAdapter.getCount());
            dotsContainer.setVisibility(VISIBLE);
            if (emptyText != null) {
                emptyText.setVisibility(GONE);
            }
        } else {
            pager.setVisibility(GONE);
            if (dotsContainer != null) {
                dotsContainer.setVisibility(GONE);
            }
            // The empty text is chosen only when the view is first created; later calls just show
            // it again.
            showEmptyTip(bag);
        }
    }

    public void onLiveEvent(GiftManager.LiveRoomEvent event) {
        // Events are applied only when the list's first entry is a LiveRoomEvent, and the lookup
        // covers only item views of grids already built.
        if (pagerAdapter.firstGift() instanceof GiftManager.LiveRoomEvent) {
            GiftItemView itemView = pagerAdapter.findItemById(event.getGiftId());
            if (itemView != null) {
                // A count of 0 removes the gift from the list, and notifyDataSetChanged then
                // rebuilds the pages.
                if (event.getCount() == 0) {
                    pagerAdapter.removeGift(itemView.getBean());
                } else {
                    itemView.setCount(event.getCount());
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            removeCallbacks(null);
            if (pagerAdapter.selectedItem != null) {
            }
        }
    }

    public void setCallBack(GiftCheckedListener listener) {
        this.itemListener = listener;
    }

    private void showEmptyTip(boolean bag) {
        if (emptyText == null) {
            emptyText = new TextView(getContext());
            if (bag) {
                emptyText.setText("( ⊙ o ⊙ )啊！背包里什么都没有~");
            } else {
                emptyText.setText("( ⊙ o ⊙ )啊！列表里什么都没有~");
            }
            emptyText.setTextColor(getResources().getColor(R.color.gift_no_data_tip_text_color));
            emptyText.setGravity(Gravity.CENTER);
            // Added once at the end of the layout, with both sizes -1, the value of MATCH_PARENT.
            addView(emptyText, -1, -1);
        }
        emptyText.setVisibility(VISIBLE);
    }

    public GiftBean getCheckedGift() {
        if (pagerAdapter.selectedItem != null) {
            GiftBean gift = pagerAdapter.selectedItem.getBean();
            if (gift != null) {
                return gift;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A click on the item that is already selected and still reports itself selected is
        // ignored; any other click tries to select the tapped view.
        if (pagerAdapter.selectedItem == null || v != pagerAdapter.selectedItem
                || !pagerAdapter.selectedItem.isGiftSelected()) {
            GiftItemView itemView = ((GiftItemView) v);
            // Only when select(true) returns true is the previous item cleared and the selection
            // moved; otherwise the old selection stays.
            if (itemView.select(true)) {
                if (pagerAdapter.selectedItem != null) {
                    pagerAdapter.selectedItem.select(false);
                }
                pagerAdapter.selectedItem = (GiftItemView) v;
            }
            if (pagerAdapter.selectedItem != null) {
                GiftBean gift = pagerAdapter.selectedItem.getBean();
                // A selection without a bean shows an error tip and returns before the listener is
                // told.
                if (gift == null) {
                    tipText.setText("数据异常");
                    return;
                }
                updateTip(gift.isCombo(), gift.getGiftType());
            } else {
                tipText.setText("");
            }
            if (itemListener != null) {
                itemListener.onGiftChecked(pagerAdapter.selectedItem.getBean());
            }
        }
    }

    public void enqueueHit(GiftMessage msg) {
        // Messages with zero or negative hits are never queued.
        if (msg.getHits() > 0) {
            ArrayBlockingQueue<GiftMessage> queue = hitQueues.get(msg.getGiftId());
            if (queue == null) {
                // Each gift id gets a queue bounded at 100; a hit arriving when it is full is dropped.
                queue = new ArrayBlockingQueue<>(100);
                hitQueues.put(msg.getGiftId(), queue);
            }
            queue.offer(msg);
        }
    }

    public void release() {
        // Stops the poll loop; GiftHitPollThread.quit also removes its pending poll messages.
        messageThread.quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is the GiftBean posted by GiftPagerAdapter.notifySelected. Returning false lets
        // the Handler's own handleMessage run too, which a plain Handler leaves empty.
        GiftBean gift = (GiftBean) msg.obj;
        if (gift != null) {
            updateTip(gift.isCombo(), gift.getGiftType());
        }
        return false;
    }

    /**
     * The tip is cleared first, so with no hostInfo it stays empty. Effect type 1 shows the
     * combo-effect line for a flagged host or the line naming an unflagged host; type 2 shows the
     * animation line. Gift type 10 or 5 then overwrites either line, because those checks run
     * after the switch.
     */
    private void updateTip(int effectType, int giftType) {
        tipText.setText("");
        if (hostInfo != null) {
            switch (effectType) {
                case 1:
                    // This break skips the line that names the host.
                    if (hostInfo.isFlagged()) {
                        tipText.setText("赠送此礼物给主播可触发连击特效");
                        break;
                    }
                    tipText.setText("送给：【" + hostInfo.getName()
                            + "】       礼物不赠送给主播无特效");
                    break;
                case 2:
                    tipText.setText("赠送此礼物给主播将播放炫酷动画");
                    break;
                default:
                    break;
            }
            if (giftType == 10) {
                tipText.setText("这些礼物是骑士专属的哟~");
            } else if (giftType == 5) {
                tipText.setText("送出幸运礼物有机会获得1000倍的返点");
            }
        }
    }

    /**
     * Receives the selected bean after each click that is not ignored.
     */
    public interface GiftCheckedListener {
        void onGiftChecked(GiftBean data);
    }

    // Every 300 ms plays one queued hit per visible combo gift and drops one hit from every other queue
    private class GiftHitPollThread extends HandlerThread implements Handler.Callback {
        /**
         * Bound to the main looper rather than this thread's, so every poll runs on the UI thread;
         * this thread only creates it.
         */
        private Handler handler;

        public GiftHitPollThread() {
            // Calling start here makes onLooperPrepared run on the new thread shortly after
            // construction.
            super("MessageCenter");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(GiftPanelView.this.getContext().getMainLooper(), this);
            // The first poll is sent at once; each poll then schedules the next.
            handler.sendEmptyMessage(0);
        }

        @Override
        public boolean quit() {
            // removeCallbacks(null) removes nothing; the pending poll messages are removed here.
            GiftPanelView.this.removeCallbacks(null);
            if (handler != null) {
                handler.removeMessages(0);
            }
            return super.quit();
        }

        /**
         * Runs on the main thread, where the grid and the hit queues are read.
         */
        @Override
        public boolean handleMessage(Message msg) {
            List<Integer> cache = new ArrayList<>();
            // Only the page currently shown is scanned, looked up by pager position.
            LineGridView gridview = pagerAdapter.getGridAt(pager.getCurrentItem());
            if (gridview != null) {
                for (int i = 0; i < gridview.getChildCount(); i++) {
                    GiftItemView child = (GiftItemView) gridview.getChildAt(i);
                    // The tag is the gift id, which GiftGridAdapter sets only for combo gifts, so
                    // other items are skipped.
                    Integer cachedKey = (Integer) child.getTag();
                    if (cachedKey != null) {
                        GiftBean gift = child.getBean();
                        if (gift == null) {
                            continue;
                        }

                        Queue<GiftMessage> queue = hitQueues.get(cachedKey);
                        if (queue != null && !queue.isEmpty()) {
                            // At most one hit per gift is taken each tick. A backpack message
                            // plays only on an enabled gift and uses up one of its count; any
                            // other message plays only on a gift that is not enabled. A message
                            // matching neither case is still removed from the queue.
                            GiftMessage message = queue.poll();
                            if (message instanceof WSBackPkgGiftBean && gift.isEnabled()) {
                                child.playHit(message.getHits());
                                gift.consumeOne();
                            } else if (!(message instanceof WSBackPkgGiftBean) && !gift.isEnabled()) {
                                child.playHit(message.getHits());
                            }
                            // Recorded so the step below does not poll this queue a second time.
                            cache.add(cachedKey);
                        }
                    }
                }
            }
            // Example: queues exist for ids 3 and 7, and only 3 is visible and non-empty. Queue 3
            // was polled above, so only 7 loses its oldest hit here; off-page hits drain at one
            // per tick without playing.
            List<Integer> cachedKeys = new ArrayList<>();
            for (int i = 0; i < hitQueues.size(); i++) {
                cachedKeys.add(hitQueues.keyAt(i));
            }
            cachedKeys.removeAll(cache);
            for (int i = 0; i < cachedKeys.size(); i++) {
                hitQueues.get(cachedKeys.get(i)).poll();
            }
            // Schedules the next tick; release removes it.
            handler.sendEmptyMessageDelayed(0, 300);
            return false;
        }
    }

    /**
     * Binds one page's gifts, at most eight, to GiftItemView cells, reusing recycled views, and
     * keeps the pager adapter's selection pointing at the view that currently shows the selected
     * bean.
     */
    private static class GiftGridAdapter extends BaseAdapter {
        private ArrayList<GiftBean> items;
        private Context context;
        private GiftPagerAdapter pagerAdapter;
        private LineGridView gridView;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public GiftGridAdapter(Context context, GiftPagerAdapter pagerAdapter, LineGridView grid) {
            items = new ArrayList<>();
            this.context = context;
            this.pagerAdapter = pagerAdapter;
            this.gridView = grid;
        }

        public void setItems(List<GiftBean> items) {
            // The incoming list is copied into the adapter's own list; null leaves the page empty.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public GiftBean getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new GiftItemView(context);
            }

            GiftItemView gift_view = (GiftItemView) convertView;
            GiftBean giftBean = items.get(position);
            gift_view.setBean(giftBean);
            // Only combo gifts get their id as tag; the poll loop reads it to find the matching
            // hit queue.
            if (giftBean.isCombo() == 1) {
                gift_view.setTag(giftBean.getGiftId());
            } else {
                gift_view.setTag((Object) null);
            }

            // Enabled gifts get showSpecial when their live type is 1, otherwise showNormal; gifts
            // that are not enabled get neither call.
            if (giftBean.isEnabled() && giftBean.getLiveType() == 1) {
                gift_view.showSpecial();
            } else if (giftBean.isEnabled()) {
                gift_view.showNormal();
            }

            // Keeps the selection on the recycled view; otherwise selects the rose by default
            if (pagerAdapter.selectedItem != null
                    && pagerAdapter.selectedItem != gridView.getChildAt(position)) {
                // Matching is by bean identity. When this view shows the selected bean, the
                // selection moves to it and notifySelected reposts it, so the tip is refreshed;
                // all other views are drawn unselected.
                if (pagerAdapter.selectedItem.getBean() == gift_view.getBean()) {
                    pagerAdapter.selectedItem = gift_view;
                    pagerAdapter.notifySelected();
                } else {
                    gift_view.select(false);
                }
            } else if (pagerAdapter.selectedItem == null && (giftBean
                    .getGiftName().equals("玫瑰花") && !giftBean.isEnabled())) {
                pagerAdapter.selectedItem = gift_view;
                // pendingItem records this default pick until the next page is instantiated.
                pagerAdapter.pendingItem = pagerAdapter.selectedItem;
                pagerAdapter.notifySelected();
            }
            return convertView;
        }
    }

    /**
     * Pages the full gift list eight at a time. Each page is a new LineGridView stored in
     * pageGrids under its position. selectedItem and pendingItem are shared with the grid adapters
     * and the panel.
     */
    private static class GiftPagerAdapter extends PagerAdapter {
        private ArrayList<GiftBean> gifts;
        private SparseArray<LineGridView> pageGrids;
        GiftItemView selectedItem;
        GiftItemView pendingItem;
        /**
         * A color of 0 is transparent, so the grid draws no highlight of its own on press.
         */
        Drawable transparentSelector = new ColorDrawable(0);
        private Handler handler;

        private Context context;
        private AdapterView.OnItemClickListener clickListener;

        public GiftPagerAdapter(Context context, AdapterView.OnItemClickListener listener, Handler handler) {
            this.context = context;
            this.gifts = new ArrayList<>();
            this.pageGrids = new SparseArray<>();
            this.clickListener = listener;
            this.handler = handler;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so setGifts and removeGift rebuild the grids.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Rounds up: 17 gifts give ceil(2.125) = 3 pages, and an empty list gives 0.
            return (int) Math.ceil(gifts.size() / 8.0);
        }

        public GiftBean firstGift() {
            return gifts != null && !gifts.isEmpty() ? gifts.get(0) : null;
        }

        public void removeGift(GiftBean bean) {
            gifts.remove(bean);
            notifyDataSetChanged();
        }

        public GiftItemView findItemById(int id) {
            // Only child views of grids already built are searched, so a gift on a page that has
            // not been instantiated is not found and null is returned.
            for (int i = 0; i < pageGrids.size(); i++) {
                LineGridView grid = pageGrids.get(i);
                if (grid != null) {
                    for (int j = 0; j < grid.getChildCount(); j++) {
                        GiftItemView itemView = (GiftItemView) grid.getChildAt(j);
                        GiftBean bean = itemView.getBean();
                        if (bean.getGiftId() == id) {
                            return itemView;
                        }
                    }
                }
            }
            return null;
        }

        public LineGridView getGridAt(int pos) {
            // Returns null when pos is not below the number of stored grids.
            return pos < pageGrids.size() ? pageGrids.get(pos) : null;
        }

        public void notifySelected() {
            // Needs a non-null selectedItem; the bean is posted to the panel's handleMessage on
            // the main thread.
            selectedItem.select(true);
            Message msg = handler.obtainMessage();
            msg.obj = selectedItem.getBean();
            msg.sendToTarget();
        }

        public void setGifts(List<GiftBean> gifts) {
            this.gifts.clear();
            if (gifts != null) {
                this.gifts.addAll(gifts);
            }
            selectedItem = null;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Cleared for each new page, so it only marks a default pick made while binding the
            // latest page.
            pendingItem = null;
            LineGridView gridView = new LineGridView(context);
            gridView.setNumColumns(4);
            gridView.setDescendantFocusability(262144);
            gridView.setSelector(transparentSelector);
            gridView.setOnItemClickListener(clickListener);
            container.addView(gridView);
            pageGrids.put(position, gridView);
            // Each page gets its own grid adapter, which reads the selection back from this pager
            // adapter.
            gridView.setAdapter(new GiftGridAdapter(context, this, gridView));
            GiftGridAdapter adapter = ((GiftGridAdapter) gridView.getAdapter());
            List<GiftBean> beans = this.pageGifts(position);
            adapter.setItems(beans);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key.
            return view == object;
        }

        public List<GiftBean> pageGifts(int position) {
            ArrayList<GiftBean> beans = new ArrayList<>();
            // Page 2 starts at index 16 and runs up to index 23; with 17 gifts it holds only the
            // gift at index 16.
            int top = position * 8;

            for (int i = top; i < gifts.size() && i < top + 8; i++) {
                beans.add(gifts.get(i));
            }
            return beans;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
