/*
 * Fills one page of the gift panel grid with GiftBean cells and tracks the selection through
 * static fields of GiftPanelController that every page shares. On the backpack gift page (giftType
 * 10001) a click turns multiReceiverMode on and stores the id in allReceiverId; on other pages it
 * turns the mode off and stores the id in currentGiftId. A cell is highlighted only when its id
 * matches the field of the current mode and sendMode equals this page's giftType, and binding that
 * cell also tells the GiftPageView which title to show, based on which GiftManager gift group
 * holds the id. A click updates those fields, redraws this adapter and fires the static listener.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ActiveGiftBean;
import com.cydero.m95xiu.callback.SimpleCallback;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.GiftPanelController;
import com.cydero.m95xiu.live.gift.GiftPageView;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.gift2.ResourcePathManager;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private List<GiftBean> gifts;

    private Context context;
    /**
     * Holds only the holder from the latest getView call; the click listener reads the gift from
     * the clicked view's tag, not from this field.
     */
    private GiftViewHolder viewHolder;
    /**
     * Read once, when the class is initialised, from ResourcePathManager's gift thumbnail
     * directory.
     */
    public static String roomKey = ResourcePathManager.getInstance().getGiftThumbDir();

    /**
     * Compared with GiftPanelController.sendMode, so only the page whose type was clicked last
     * shows a highlight, even when another page lists a gift with the same id.
     */
    private int giftType;

    /**
     * Static, so one listener serves every instance; setting it again replaces the previous one
     * for all grids.
     */
    private static SimpleCallback listener;

    public static void setListener(SimpleCallback listener) {
        GiftGridAdapter.listener = listener;
    }

    /**
     * The page view this grid belongs to; it receives showTitle calls whenever the selected cell
     * is bound or any cell is clicked.
     */
    private GiftPageView selector;

    public GiftGridAdapter(Context context, GiftPageView view, int giftType, List<GiftBean> gift) {
        this.context = context;
        this.gifts = gift;
        this.giftType = giftType;
        this.selector = view;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // 如果没有缓存convertView,那么需要初始化成手动生成的View的样式
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_gift_grid_item, null);
            viewHolder = new GiftViewHolder();
            viewHolder.parentView = convertView.findViewById(R.id.fl_gift_parent);
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_gift_selected);
            viewHolder.weekIcon = (ImageView) convertView.findViewById(R.id.iv_week_icon);
            viewHolder.itemLayout = convertView.findViewById(R.id.ll_gift_parent);
            viewHolder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_gift_money);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_bkpkg_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftViewHolder) convertView.getTag();
        }
        // Cleared first because a recycled cell may still carry the highlight of another gift.
        viewHolder.selectedIcon.setBackgroundResource(android.R.color.transparent);

        // Both branches run the same test and title lookup; the multi-receiver branch reads
        // allReceiverId, the other reads currentGiftId.
        if (GiftPanelController.multiReceiverMode) {
            if (GiftPanelController.allReceiverId == gifts.get(position)
                    .getGiftId() && GiftPanelController.sendMode == giftType) {

                viewHolder.selectedIcon
                        .setBackgroundResource(R.drawable.live_gift_select_icon);
                // The groups are tested in a fixed order and the first match picks the showTitle
                // argument: getLuckGifts 1, getChargeGifts 3, getFreeGifts 5, getRedpacketGifts 6,
                // getAllPlayGifts 2, getQsGifts 7, getBmGifts 8, no match 0; an id held by two
                // groups gets the earlier value.
                if (GiftManager.getInstance().getLuckGifts()
                        .containsKey(GiftPanelController.allReceiverId)) {
                    // Because showTitle is called during binding, the title follows the
                    // highlighted cell each time the grid redraws.
                    selector.showTitle(1);
                } else if (GiftManager.getInstance().getChargeGifts()
                        .containsKey(GiftPanelController.allReceiverId)) {
                    selector.showTitle(3);
                } else if (GiftManager.getInstance().getFreeGifts()
                        .containsKey(GiftPanelController.allReceiverId)) {
                    selector.showTitle(5);
                } else if (GiftManager.getInstance().getRedpacketGifts()
                        .containsKey(GiftPanelController.allReceiverId)) {
                    selector.showTitle(6);
                } else if (GiftManager.getInstance().getAllPlayGifts()
                        .containsKey(GiftPanelController.allReceiverId)) {
                    selector.showTitle(2);
                } else if (GiftManager.getInstance().getQsGifts()
                        .contains(GiftPanelController.allReceiverId)) {
                    selector.showTitle(7);
                } else if (GiftManager.getInstance().getBmGifts()
                        .contains(GiftPanelController.allReceiverId)) {
                    selector.showTitle(8);
                } else {
                    selector.showTitle(0);
                }
            }
        } else {

            // Same test as above for single mode; a cell that doesn't match leaves the title as it
            // was.
            if (GiftPanelController.currentGiftId == gifts.get(position).getGiftId()
                    && GiftPanelController.sendMode == giftType) {
                viewHolder.selectedIcon
                        .setBackgroundResource(R.drawable.live_gift_select_icon);
                if (GiftManager.getInstance().getLuckGifts()
                        .containsKey(GiftPanelController.currentGiftId)) {
                    selector.showTitle(1);
                } else if (GiftManager.getInstance().getChargeGifts()
                        .containsKey(GiftPanelController.currentGiftId)) {
                    selector.showTitle(3);
                } else if (GiftManager.getInstance().getFreeGifts()
                        .containsKey(GiftPanelController.currentGiftId)) {
                    selector.showTitle(5);
                } else if (GiftManager.getInstance().getRedpacketGifts()
                        .containsKey(GiftPanelController.currentGiftId)) {
                    selector.showTitle(6);
                } else if (GiftManager.getInstance().getAllPlayGifts()
                        .containsKey(GiftPanelController.currentGiftId)) {
                    selector.showTitle(2);
                } else if (GiftManager.getInstance().getQsGifts()
                        .contains(GiftPanelController.currentGiftId)) {
                    selector.showTitle(7);
                } else if (GiftManager.getInstance().getBmGifts()
                        .contains(GiftPanelController.currentGiftId)) {
                    selector.showTitle(8);
                } else {
                    selector.showTitle(0);
                }
            }
        }
        // Hidden by default; only backpack cells that have a stored entry show it again.
        viewHolder.countView.setVisibility(View.GONE);
        // Default price text; a backpack cell with a stored entry replaces it with an empty
        // string.
        String moneyText = "秀币:" + gifts.get(position).getPrice();
        // 背包礼物页
        if (giftType == 10001) {
            GiftManager.LiveRoomEvent bkg = AppPreferences.getInstance().getUser().getBackPkgGiftBean(gifts.get(position).getGiftId());
            if (bkg != null) {
                int count = bkg.getCount();
                String countText = "0";
                // Counts above 999 show "999+", counts from 0 to 999 show the number, and a
                // negative count keeps "0"; e.g. 1200 shows "999+" and 42 shows "42".
                if (count > 999) {
                    countText = "999+";

                } else if (count >= 0 && count <= 999) {
                    countText = count+"";
                }
                viewHolder.countView.setText(countText);
                viewHolder.countView.setVisibility(View.VISIBLE);
                // parentView is set only on the backpack page, visible when the user holds an
                // entry for the gift and gone when not.
                viewHolder.parentView.setVisibility(View.VISIBLE);
                moneyText = "";
            } else {
                viewHolder.parentView.setVisibility(View.GONE);
            }

        }
        // A gift in the active-gift map shows its tag icon; if the mapped entry is null, an empty
        // URL is passed with the transparent default drawable.
        if (GiftManager.getInstance().getActiveGifts().containsKey(gifts.get(position).getGiftId())) {
            viewHolder.weekIcon.setVisibility(View.VISIBLE);
            ActiveGiftBean tag = GiftManager.getInstance().getActiveGifts().get(gifts.get(position).getGiftId());
            ImageLoader.loadImage(context, tag == null ? "" : tag.getActiveTagUrl(), viewHolder.weekIcon, R.drawable.default_alpha_drawable);
        } else {
            viewHolder.weekIcon.setVisibility(View.GONE);
        }

        // The gift is stored on the clickable layout so the listener reads it from the clicked
        // view rather than from the position captured at bind time.
        viewHolder.itemLayout.setTag(gifts.get(position));
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set first so that, after the redraw below, this page is the one whose cells can
                // be highlighted.
                GiftPanelController.sendMode = giftType;
                if (giftType == 10001) {
                    // The backpack page always turns multi-receiver mode on and other pages always
                    // turn it off, which decides the id field the bind code compares.
                    GiftPanelController.multiReceiverMode = true;
                    GiftPanelController.allReceiverId = ((GiftBean)v.getTag()).getGiftId();
                    if (GiftManager.getInstance().getLuckGifts()
                            .containsKey((GiftPanelController.allReceiverId))) {
                        // Same group order and showTitle values as in getView, so the title
                        // updates at once without waiting for the redraw.
                        selector.showTitle(1);
                    } else if (GiftManager.getInstance().getChargeGifts()
                            .containsKey(GiftPanelController.allReceiverId)) {
                        selector.showTitle(3);
                    } else if (GiftManager.getInstance().getFreeGifts().containsKey(GiftPanelController.allReceiverId)) {
                        selector.showTitle(5);
                    } else if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                        selector.showTitle(6);
                    } else if (GiftManager.getInstance().getAllPlayGifts()
                            .containsKey(GiftPanelController.allReceiverId)) {
                        selector.showTitle(2);
                    } else if (GiftManager.getInstance().getQsGifts()
                            .contains(GiftPanelController.allReceiverId)) {
                        selector.showTitle(7);
                    } else if (GiftManager.getInstance().getBmGifts()
                            .contains(GiftPanelController.allReceiverId)) {
                        selector.showTitle(8);
                    } else {
                        selector.showTitle(0);
                    }
                } else {
                    GiftPanelController.multiReceiverMode = false;
                    GiftPanelController.currentGiftId = ((GiftBean)v.getTag()).getGiftId();
                    if (GiftManager.getInstance().getLuckGifts()
                            .containsKey((GiftPanelController.currentGiftId))) {
                        selector.showTitle(1);
                    } else if (GiftManager.getInstance().getChargeGifts()
                            .containsKey(GiftPanelController.currentGiftId)) {
                        selector.showTitle(3);
                    } else if (GiftManager.getInstance().getFreeGifts().containsKey(GiftPanelController.currentGiftId)) {
                        selector.showTitle(5);
                    } else if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                        selector.showTitle(6);
                    } else if (GiftManager.getInstance().getAllPlayGifts()
                            .containsKey(GiftPanelController.currentGiftId)) {
                        selector.showTitle(2);
                    } else if (GiftManager.getInstance().getQsGifts()
                            .contains(GiftPanelController.currentGiftId)) {
                        selector.showTitle(7);
                    } else if (GiftManager.getInstance().getBmGifts()
                            .contains(GiftPanelController.currentGiftId)) {
                        selector.showTitle(8);
                    } else {
                        selector.showTitle(0);
                    }
                }
                // Redraws only this adapter; other pages that share the static fields update their
                // highlight when they are next bound.
                notifyDataSetChanged();
                // The static listener may be unset; when present, it runs after the selection
                // fields change and this grid redraws.
                if (null != listener) {
                    listener.onSimpleAction();
                }
            }
        });
        String iconPath = gifts.get(position).getGiftImage();
        // The thumbnail default drawable is passed as the placeholder for the gift image.
        ImageLoader.loadImage(context, iconPath, viewHolder.giftIcon, R.drawable.live_gift_thumb_default);
        viewHolder.nameView.setText(gifts.get(position)
                .getGiftName());
        viewHolder.moneyView.setText(moneyText);
        return convertView;
    }

    public class GiftViewHolder {
        public ImageView weekIcon;
        public ImageView selectedIcon;
        public View parentView;
        public View itemLayout;
        public ImageView giftIcon;
        public TextView nameView;
        public TextView moneyView;
        public TextView countView;
    }
}
