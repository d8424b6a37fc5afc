/*
 * Shows the live room's toolbox as a grid of menu tiles and sends each tap to the matching
 * feature. initMenu builds a list of NormalMenuBean entries and binds it to the GridView through
 * MenuGridAdapter. Game tiles are added only when LiveDataCache reports the matching game set as
 * present and on, and the personal account tile only when the host's guide helper allows
 * customization. MenuItemClickListener looks up the tapped entry by position and switches on its
 * drawable resource id, so each tile's icon id also serves as its action key. initMenu reads
 * rootView from onCreateView, so it runs from onActivityCreated.
 */
package com.cydero.m95xiu.live.audience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.SericeCenterActivity;
import com.cydero.m95xiu.SongActivity;
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.WatchPayDialogFragment;
import com.cydero.m95xiu.WeekGiftActivity;
import com.cydero.m95xiu.activity.goodnumber.GoodNumberActivity;
import com.cydero.m95xiu.adapter.MenuGridAdapter;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveBoxFragment extends BaseFragment {

    private GridView gridView;
    private MenuGridAdapter menuAdapter;
    private List<NormalMenuBean> menuItems;

    @Override
    public void onCreate(Bundle arg0) {
        // title is assigned before super.onCreate, so any use of it inside the base onCreate
        // already sees this value.
        title = "宝盒";
        super.onCreate(arg0);

        setChildFragment(true);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle arg2) {
        // Inflating with a null parent means the layout's root parameters are not resolved against
        // a container; the view is kept in rootView so initMenu can find the grid.
        rootView = layoutInflater.inflate(R.layout.f_live_box_v2, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // The menu is built here rather than in onCreate because it needs rootView and the host
        // activity, and both exist only after onCreateView has run.
        initMenu();
    }

    /**
     * The order of the add calls is the grid's display order. Ten tiles are always added and five
     * depend on runtime state, so the grid shows between 10 and 15 tiles; with no game set on and
     * customization off it shows exactly 10.
     */
    private void initMenu() {
        menuItems = new ArrayList<>();
        menuItems.add(new NormalMenuBean("充值", R.drawable.box_pay_normal));
        menuItems.add(new NormalMenuBean("开通骑士", R.drawable.box_open_knight));
        menuItems.add(new NormalMenuBean("靓号", R.drawable.good_number));
        // Each game tile needs both a non-null game set and isOnGGame returning true; a missing
        // set hides the tile instead of throwing.
        if (LiveDataCache.getInstance().getGameSetFifth() != null && LiveDataCache.getInstance().getGameSetFifth().isOnGGame()) {
            menuItems.add(new NormalMenuBean(getActivity().getResources().getString(R.string.m95_game_treasure_name),
                    R.drawable.find_one_buy));
        }
        if (LiveDataCache.getInstance().getGameSetThird() != null && LiveDataCache.getInstance().getGameSetThird().isOnGGame()) {
            menuItems.add(new NormalMenuBean("水果总动员", R.drawable.box_fruit_game));
        }
        menuItems.add(new NormalMenuBean("砸蛋游戏",R.drawable.box_hit_egg));
        if (LiveDataCache.getInstance().getGameSetSecond() != null && LiveDataCache.getInstance().getGameSetSecond().isOnGGame()) {
            menuItems.add(new NormalMenuBean("欢乐牛牛", R.drawable.find_niu_game));
        }
        if (LiveDataCache.getInstance().getGameSetFirst() != null && LiveDataCache.getInstance().getGameSetFirst().isOnGGame()) {
            menuItems.add(new NormalMenuBean("幸运猜蛋", R.drawable.find_guess_egg));
        }
        menuItems.add(new NormalMenuBean("商城", R.drawable.box_store_normal));
        menuItems.add(new NormalMenuBean("周星排名", R.drawable.box_gift_rank_normal));
        menuItems.add(new NormalMenuBean("点歌台", R.drawable.song_stage_normal));
        // activity is null-checked before the cast, and the cast requires the host to be a
        // LiveRoomActivity; a null guide helper leaves the tile out.
        if (activity != null && ((LiveRoomActivity) activity).getGuideDialogHelper() != null
                && ((LiveRoomActivity) activity).getGuideDialogHelper().isCustomizable()) {
            menuItems.add(new NormalMenuBean("个性化账号", R.drawable.box_persional_normal));
        }
        menuItems.add(new NormalMenuBean("修改昵称", R.drawable.replace_nike_normal));
        menuItems.add(new NormalMenuBean("放到桌面", R.drawable.move_to_main_normal));
        menuItems.add(new NormalMenuBean("客服中心", R.drawable.box_service_center_normal));
        gridView = (GridView) rootView.findViewById(R.id.gv_live_box);
        // The adapter gets menuItems, and grid positions follow that list, which is what lets the
        // click listener index menuItems by position.
        menuAdapter = new MenuGridAdapter(activity, menuItems, gridView);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Does nothing until initMenu has filled the list and created the adapter, so an early call is
     * harmless. It only redraws and never rebuilds the list, so a change in LiveDataCache's game
     * sets adds or removes no tiles.
     */
    public void refreshMenu() {
        if (menuItems != null && menuItems.size() > 0) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * arg2 is the tapped position in menuItems. The action is chosen by the entry's icon id, so
     * two entries sharing an icon would run the same action.
     */
    public class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            switch (menuItems.get(arg2).getMenuResId()) {
                case R.drawable.box_pay_normal:// 充值
                    // Actions that use the user's account first call checkLogin and do nothing
                    // more when it returns false.
                    if (((LiveRoomActivity) activity).checkLogin()) {
                        ((LiveRoomActivity) activity).showRecharge();
                    }
                    break;
                case R.drawable.box_open_knight:
                    // This case alone checks the host type with instanceof before casting; the
                    // dialog is shown with an empty tag.
                    if (activity instanceof LiveRoomActivity && ((LiveRoomActivity) activity).checkLogin()) {
                        final WatchPayDialogFragment dialog = new WatchPayDialogFragment();
                        dialog.show(getFragmentManager(), "");
                    }
                    break;
                case R.drawable.box_hit_egg:
                	// The egg game starts only when the user is logged in and the host has a red
                	// packet helper.
                	if(((LiveRoomActivity) activity).checkLogin() && ((LiveRoomActivity) activity).getRedPacketHelper() != null){
                		((LiveRoomActivity) activity).getRedPacketHelper().start(false);
                	}
                	break;
                case R.drawable.box_gift_rank_normal:// 周星排名
                    Bundle bundle = new Bundle();
                    // The week-star page is scoped to the anchor of the current room through the
                    // "anchor_id" extra.
                    bundle.putInt("anchor_id", ((LiveRoomActivity) activity).getAnchor().anchorId);
                    AndroidUtils.startActivityWithExtras(activity, WeekGiftActivity.class, bundle);
                    break;
                case R.drawable.good_number:// 靓号
                    if (((LiveRoomActivity) activity).checkLogin()) {
                        bundle = new Bundle();
                        AndroidUtils.startActivityWithExtras(activity, GoodNumberActivity.class, bundle);
                    }
                    break;
                case R.drawable.box_group_collect://帮会集结
                    // Checks run in order: logged in, family present, member type 1 or 2, then
                    // createStatus 2. Each failing check shows a toast, and break leaves the
                    // switch with no dialog.
                    if (activity != null && ((LiveRoomActivity) activity).checkLogin()) {
                        if (AppPreferences.getInstance().getUser().getUserFamily() != null) {
                            // only member types 1 and 2 may start a gathering
                            if (AppPreferences.getInstance().getUser().getUserFamily().getMemberType() != 1
                                    && AppPreferences.getInstance().getUser().getUserFamily().getMemberType() != 2) {
                                AndroidUtils.showToast(activity, "只有帮主或副帮主才能发起集结令");
                                break;
                            }
                            if (AppPreferences.getInstance().getUser().getUserFamily().getCreateStatus() != 2) {
                                AndroidUtils.showToast(activity, "请先创建帮会或加入帮会");
                                break;
                            }
                            // The balance is read when OK is pressed, not when the dialog opens.
                            // With uCoin at 999 the user gets a toast and the recharge view; at
                            // 1000 or more the request goes out through the socket client.
                            NormalDialog dialog = new NormalDialog(activity) {
                                @Override
                                public void onOkClick(View v) {
                                    super.onOkClick(v);

                                    if (AppPreferences.getInstance().getUser().getuCoin() < 1000) {
                                        AndroidUtils.showToast(activity, "秀币不足，请充值");
                                        ((LiveRoomActivity) activity).showRecharge();
                                    } else {
                                        ((LiveRoomActivity) activity).getSocketClient().sendGangMass();
                                    }
                                }
                            };
                            dialog.getTitleText().setText("帮会集结令");
                            dialog.getSubTitleText().setText("1000秀币/次");
                            dialog.getExplainText().setGravity(Gravity.LEFT);
                            dialog.getExplainText().setText("发动集结令，本帮会成员可在其他直播间接受并集结到当前房间");
                            dialog.getOkText().setText("发布");
                            dialog.show();
                            // This break skips the fallback toast below, so that toast appears
                            // only for a logged-in user whose family is null.
                            break;
                        }
                        AndroidUtils.showToast(activity, "请先创建帮会或加入帮会");
                    }
                    break;
                case R.drawable.find_one_buy:// 夺宝
                    LiveUtil.tryEnterOnePhoneWeb(getActivity());
                    break;
                case R.drawable.find_guess_egg:
                    // The host room is finished only when tryEnterLiveGG returns true, so a failed
                    // entry leaves the user in the room.
                    if (LiveUtil.tryEnterLiveGG(getActivity())) {
                        if (getActivity() instanceof LiveRoomActivity) {
                            ((LiveRoomActivity) getActivity()).finish();
                        }
                    }
                    break;
                case R.drawable.replace_nike_normal:// 修改昵称
                    if (((LiveRoomActivity) activity).checkLogin()) {
                        AppPreferences.checkNickname(activity, null);
                    }
                    break;
                case R.drawable.move_to_main_normal:
                    // Falls back to the bundled default user icon when the room has no anchor
                    // bitmap, so createShortcut always receives a bitmap.
                    Bitmap icon = ((LiveRoomActivity) activity).getAnchorBitmap();
                    if (icon == null) {
                        icon = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.img_user_icon);
                    }
                    AndroidUtils.createShortcut(getActivity(), icon, ((LiveRoomActivity) activity)
                            .getAnchor());
                    break;
                case R.drawable.box_service_center_normal:
                    // No extras are passed; the service center and market pages need no room
                    // context here.
                    AndroidUtils.startActivityWithExtras(activity, SericeCenterActivity.class, null);
                    break;
                case R.drawable.box_store_normal:
                    AndroidUtils.startActivityWithExtras(activity, MarketActivity.class, null);
                    break;
                case R.drawable.find_niu_game:
                    LiveUtil.tryEnterNiuWebView(activity);
                    break;
                case R.drawable.box_persional_normal:
                    // The host activity is registered as the dialog's update listener, so account
                    // changes are reported back to the room.
                    AccountDialog dialog = new AccountDialog(activity);
                    dialog.setUpdateListener(((LiveRoomActivity) activity));
                    dialog.show();
                    break;
                case R.drawable.box_fruit_game:
                    LiveUtil.tryEnterFruitGame(activity); // 水果机
                    break;
                case R.drawable.m95_ddz_game:
                    LiveUtil.tryEnterMiniGame(activity);// 斗地主
                    // After the entry attempt, the grid is redrawn only while the main activity's
                    // getDdzProcess reports isDownloading.
                    if (LokApp.getInstance().getMainActivity().getDdzProcess().isDownloading()) {
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.drawable.song_stage_normal:// 点歌台
                    if(((LiveRoomActivity)activity).checkLogin()){
                    	// The song page gets the current anchor id under the "anchord_id" key.
                    	Intent intent2 = new Intent(activity, SongActivity.class);
                    	Bundle bunde = new Bundle();
                    	bunde.putInt("anchord_id", ((LiveRoomActivity)activity).getAnchor().anchorId);
                    	intent2.putExtras(bunde);
                    	// Started through the activity with request code 300, so the result goes
                    	// to the host's onActivityResult, not to this fragment.
                    	activity.startActivityForResult(intent2, 300);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Only delegates to the base class; this fragment releases its grid, adapter and list
        // nowhere else.
        super.onDestroy();
    }
}
