/*
 * Walks from the main screen's live hall into an anchor's room, then its box tab, then the
 * good-number page, with every step waited on through StandInServers. The first test browses both
 * number lists, searches for a number, buys one, and checks the sid and the account's coins. The
 * second checks the input rules that stop a search from being sent. Both tests reach the page
 * through the goodNumbers helper, after Shop.login has set up the account.
 */
package com.cydero.m95xiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.activity.goodnumber.GoodNumberActivity;
import com.cydero.m95xiu.activity.goodnumber.PrivilegeActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Good numbers, from the box tab of a live room entered from the live hall. */
@RunWith(RobolectricTestRunner.class)
public class GoodNumberTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Depth-first, pre-order search for a clickable view whose AnchorBean tag has the given
     * anr_nick_name. It returns the first match, or null if there is none. The instanceof test in
     * the loop condition makes leaf views end the recursion.
     */
    private static View cover(View view, String anchor) {
        if (view.getTag() instanceof AnchorBean && anchor.equals(((AnchorBean) view.getTag()).anr_nick_name)
                && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View v = cover(((android.view.ViewGroup) view).getChildAt(i), anchor);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The live hall, an anchor's room, its box tab, the good-number entry: the page it opens. */
    private static GoodNumberActivity goodNumbers() throws Exception {
        final MainActivity main = Shop.mainScreen();
        // Waits until the hall has listed the anchor 小鹿, then looks the cover up again to click
        // it.
        StandInServers.waitFor(() -> cover(main.getWindow().getDecorView(), "小鹿") != null);
        cover(main.getWindow().getDecorView(), "小鹿").performClick();
        final LiveRoomActivity room = Shop.open(main, LiveRoomActivity.class);
        Shop.waitShows(room.getWindow().getDecorView(), "宝盒");
        Shop.click(room.getWindow().getDecorView(), "宝盒");
        // The box grid exists only after its tab has been shown.
        StandInServers.waitFor(() -> room.findViewById(R.id.gv_live_box) != null);
        GridView box = (GridView) room.findViewById(R.id.gv_live_box);
        // Clicks every item whose menu resource is good_number. Position and id are both passed as
        // i, with no item view.
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (((NormalMenuBean) box.getAdapter().getItem(i)).getMenuResId() == R.drawable.good_number) {
                box.performItemClick(null, i, i);
            }
        }
        return Shop.open(room, GoodNumberActivity.class);
    }

    private static void search(GoodNumberActivity page, String number) {
        ((EditText) page.findViewById(R.id.et_search_number)).setText(number);
        page.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void numbersAreBrowsedSearchedAndOneIsBoughtAsMyId() throws Exception {
        // The account holds 300000 coins, and the buy below costs 200000.
        JSONObject account = Shop.login(servers, "liang01", 300000);
        final GoodNumberActivity page = goodNumbers();
        final View root = page.getWindow().getDecorView();
        Shop.waitShows(root, "500000秀币");
        assertTrue(Shop.find(page.findViewById(R.id.gv_good_number1), "66") != null);
        assertTrue(Shop.find(page.findViewById(R.id.gv_good_number2), "520") != null);
        // the next ones of each list
        page.findViewById(R.id.rl_swift1).performClick();
        StandInServers.waitFor(() -> Shop.find(page.findViewById(R.id.gv_good_number1), "99") != null);
        page.findViewById(R.id.rl_swift2).performClick();
        StandInServers.waitFor(() -> Shop.find(page.findViewById(R.id.gv_good_number2), "1314") != null);

        // a number not on sale, then one that is: bought
        search(page, "7");
        Shop.waitShows(root, "靓号7暂未开放");
        search(page, "66");
        // Buy is pressed only after search_tip4 has stopped showing, which means the search for 66
        // has answered.
        StandInServers.waitFor(() -> !page.findViewById(R.id.search_tip4).isShown());
        page.findViewById(R.id.bt_search_bug).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(Shop.find(buy.getWindow().getDecorView(), "200000秀币") != null);
        buy.findViewById(R.id.bt_submit_buy).performClick();
        // The badge 靓 66 appears once the buy has gone through.
        Shop.waitShows(root, "靓 66");
        assertEquals(66, AppPreferences.getInstance().getUser().getSid());
        // 300000 − 200000 = 100000. This is read from the server record that Shop.login returned,
        // so it reflects the server's charge, not the app's own balance.
        assertEquals(100000, account.getInt("gold"));
        // now taken
        search(page, "66");
        Shop.waitShows(root, "靓号66已被开通");

        // The banner leads to the privilege page, which shows item_title1.
        page.findViewById(R.id.iv_banner).performClick();
        PrivilegeActivity privileges = Shop.open(page, PrivilegeActivity.class);
        assertTrue(Shop.find(privileges.getWindow().getDecorView(), page.getString(R.string.item_title1)) != null);
    }

    @Test
    public void anEmptyOrTooLongSearchIsNotSent() throws Exception {
        // No coins are needed, because neither search gets as far as the servers.
        Shop.login(servers, "liang02", 0);
        GoodNumberActivity page = goodNumbers();
        // A single space counts as an empty search.
        search(page, " ");
        Shop.waitToast("请输入心仪靓号!");
        // Five digits are refused with the message that numbers longer than four digits are not on
        // sale yet.
        search(page, "12345");
        Shop.waitToast("还没有开放四位数以上的靓号~");
    }
}
