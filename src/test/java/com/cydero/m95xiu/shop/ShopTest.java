/*
 * Covers the shop reached from the mine tab: buying a VIP tier, a car and a tool, sending to
 * recharge when the balance is too low, a refusal from the server, and the gift pack's login
 * prompt. Each test signs up through Shop.login with a set number of coins. It then checks both
 * the app's local balance in AppPreferences and the account record on StandInServers. The shop
 * helper makes the mine tab's account refresh land before anything is bought, so a late reply
 * cannot overwrite the balance after a purchase.
 */
package com.cydero.m95xiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.View.ReplaceNickDialog;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shop's VIP, car and tool tabs, from the mine tab; the live hall's gift pack. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The main screen, the mine tab, its shop entry: the shop it opens. */
    private static MarketActivity shop(final MainActivity main) throws Exception {
        // the mine tab refreshes the account; its reply, read before a buy, must not land after it
        AppPreferences.getInstance().getUser().setuCoin(-1);
        main.findViewById(R.id.rl_mine).performClick();
        StandInServers.waitFor(() -> main.findViewById(R.id.rl_shop) != null
                && AppPreferences.getInstance().getUser().getuCoin() >= 0);
        main.findViewById(R.id.rl_shop).performClick();
        final MarketActivity shop = Shop.open(main, MarketActivity.class);
        // market_svip appears only once the shop page has loaded.
        StandInServers.waitFor(() -> shop.findViewById(R.id.market_svip) != null);
        return shop;
    }

    /**
     * Returns the grid's child view at that position, waiting until that many children exist. This
     * is a laid-out child, not an adapter item.
     */
    private static View row(MarketActivity shop, int id, int position) throws Exception {
        final GridView grid = (GridView) shop.findViewById(id);
        StandInServers.waitFor(() -> grid.getChildCount() > position);
        return grid.getChildAt(position);
    }

    @Test
    public void aVipACarAndAToolAreBoughtWithCoinsAndKeptOnTheAccount() throws Exception {
        // 20000 coins cover the VIP (10000), the car (1000) and the card (1000), which leaves
        // 8000.
        JSONObject account = Shop.login(servers, "shop01", 20000);
        MarketActivity shop = shop(Shop.mainScreen());
        View root = shop.getWindow().getDecorView();

        // VIP: the 尊贵VIP tier's prices, the first one bought
        shop.findViewById(R.id.market_svip).performClick();
        Shop.waitShows(root, "10000秀币");
        row(shop, R.id.gv_vip, 0).findViewById(R.id.rl_buy).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(Shop.find(buy.getWindow().getDecorView(), "尊贵VIP") != null);
        buy.findViewById(R.id.bt_submit_buy).performClick();
        Shop.waitShows(root, "您是尊贵VIP，剩余30天");
        // 20000 − 10000 = 10000 is the app's local balance after the first tier price.
        assertEquals(10000, AppPreferences.getInstance().getUser().getuCoin());
        // The account's first VIP entry now has vip 2.
        assertEquals(2, account.getJSONArray("myvip_list").getJSONObject(0).getInt("vip"));

        // car: the one for every level is bought and can then be renewed
        Shop.click(root, "车市");
        // Switching to the car tab shows prices per month.
        Shop.waitShows(root, "1000秀币/月");
        row(shop, R.id.gv_car, 0).findViewById(R.id.tv_buy_car).performClick();
        buy = ShadowDialog.getLatestDialog();
        assertTrue(Shop.find(buy.getWindow().getDecorView(), "单车") != null);
        buy.findViewById(R.id.tv_submit_buy).performClick();
        // The row's button turns into 续费 once the car is owned.
        StandInServers.waitFor(() -> "续费".equals(((android.widget.TextView) row(shop, R.id.gv_car, 0)
                .findViewById(R.id.tv_buy_car)).getText().toString()));
        // The server records car 1 with 30 days, and the local balance drops from 10000 to 9000.
        assertEquals("1", account.getString("allcar"));
        assertEquals("30", account.getString("allcar_time"));
        assertEquals(9000, AppPreferences.getInstance().getUser().getuCoin());
        // its preview plays the car's animation (none on a low-end device, as the test machine may count)
        StandInServers.tap(row(shop, R.id.gv_car, 0).findViewById(R.id.tv_preview));
        // On a device counted as low-end the preview adds no animation, so the wait is skipped
        // there.
        if (!com.cydero.m95xiu.util.AppConfig.isLowEndDevice()) {
            StandInServers.waitFor(() -> ((android.view.ViewGroup) shop.findViewById(R.id.fl_preview_animate)).getChildCount() > 0);
        }

        // tool: a nickname card, which the nickname change then offers once the free change is used
        Shop.click(root, "道具");
        Shop.waitShows(root, "1000秀币/个");
        final ListView tools = (ListView) shop.findViewById(R.id.lv_tools);
        // The second row of the tools list is the nickname card.
        tools.getChildAt(1).findViewById(R.id.bt_submit_buy).performClick();

        // 9000 − 1000 = 8000. The wait is on the local balance, and the card count and the
        // server's gold are checked after it.
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 8000);
        assertEquals(1, account.getJSONObject("tools").getInt("102"));
        assertEquals(8000, account.getInt("gold"));
        // Marks the free nickname change as used, so the change dialog offers the card and shows
        // that one is owned.
        account.put("nickname_edits", 1);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_modify_nick_name).performClick();
        StandInServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReplaceNickDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修改花费1张改名卡，现有1张", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_modify_state)).getText().toString());

        // the next start (a new process, which holds no days until the server tells them), its mine tab
        // refreshed, knows the VIP's days
        AppPreferences.getInstance().getUser().setVipExpires(0);
        shop(Shop.mainScreen());
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getVipExpires() == 30);
    }

    @Test
    public void aBuyTheBalanceDoesNotCoverGoesToRechargeAndAPlanNeedsATier() throws Exception {
        // 5000 coins are short of the 30000 the chosen tier costs.
        Shop.login(servers, "shop02", 5000);
        MainActivity main = Shop.mainScreen();
        MarketActivity shop = shop(main);
        // before a tier is chosen the rows are not for sale
        row(shop, R.id.gv_vip, 0).findViewById(R.id.rl_buy).performClick();
        Shop.waitToast(shop.getString(R.string.vip_firendly_tip_text));

        shop.findViewById(R.id.market_dvip).performClick();
        Shop.waitShows(shop.getWindow().getDecorView(), "30000秀币");
        row(shop, R.id.gv_vip, 0).findViewById(R.id.rl_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_buy).performClick();
        assertEquals(PayCoreActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        // The recharge screen opens, and the server's gold stays at 5000, so nothing was charged.
        assertEquals(5000, servers.account(AppPreferences.getInstance().getUser().getuId()).getInt("gold"));
    }

    @Test
    public void theServerRefusesABuyItsBalanceDoesNotCover() throws Exception {
        // 2000 coins locally are enough for the 1000 car.
        JSONObject account = Shop.login(servers, "shop03", 2000);
        MarketActivity shop = shop(Shop.mainScreen());
        View root = shop.getWindow().getDecorView();
        Shop.click(root, "车市");
        Shop.waitShows(root, "1000秀币/月");
        // The server's balance is lowered behind the app's back, so only the server can refuse the
        // buy.
        account.put("gold", 500); // spent elsewhere since the app last heard
        row(shop, R.id.gv_car, 0).findViewById(R.id.tv_buy_car).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit_buy).performClick();
        Shop.waitToast("秀币不足");
        // The refusal leaves allcar unset on the account.
        assertEquals("", account.optString("allcar"));
    }

    @Test
    public void theGiftPackAsksALoggedOutUserToLogIn() throws Exception {
        // No login first, so the main screen runs logged out.
        MainActivity main = Shop.mainScreen();
        View pack = main.findViewById(R.id.iv_pack_new);
        assertTrue(pack.isShown());
        pack.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Closing dismisses the pack dialog.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(!dialog.isShowing());
    }
}
