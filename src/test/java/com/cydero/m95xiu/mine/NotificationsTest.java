/*
 * Drives the notification screens reached from the mine tab under Robolectric, against a
 * StandInServers instance that is created before each test and stopped after it. Each test logs in
 * its own account through Mine.login. It then reaches a screen either by clicking on the previous
 * activity and passing it to Mine.open, or by building the activity directly. It waits for text
 * the server supplies before asserting. Unread counts are read from the logged-in user held by
 * AppPreferences, so the assertions see what the screens wrote back into that shared object.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.NotificationActivity;
import com.cydero.m95xiu.PartyNotificationActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.SystemNotificationActivity;
import com.cydero.m95xiu.SystemNotificationDetailActivity;
import com.cydero.m95xiu.util.AppPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Messages from the mine tab: the two kinds with unread counts, system messages (view, delete), activity notices. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Created before and stopped after every test, so each test talks to a server of its own.
     */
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
     * All three notification screens share the prt_notification pull-to-refresh layout. Returning
     * its inner ListView lets the tests click rows by position, the way a tap reaches the adapter.
     */
    private static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.prt_notification)).getRefreshableView();
    }

    @Test
    public void systemMessagesAreReadAndOneIsDeleted() throws Exception {
        Mine.login(servers, "news01");
        MainActivity main = Mine.mineTab();
        main.findViewById(R.id.iv_notification).performClick();
        final NotificationActivity kinds = Mine.open(main, NotificationActivity.class);
        Mine.waitShows(kinds, "系统消息");
        assertTrue(Mine.shows(kinds, "活动消息"));
        // The total covers both kinds. The system kind accounts for two of the three, so opening
        // it should leave 3 − 2 = 1.
        assertEquals(3, AppPreferences.getInstance().getUser().getuUnreadNewsCount());

        // Position 1 is the system kind. The count is asserted straight after the click with no
        // wait, so the drop must happen while the click is handled, before the system screen is
        // built.
        list(kinds).performItemClick(null, 1, 0);
        // the system kind's two are read: one unread message is left
        assertEquals(1, AppPreferences.getInstance().getUser().getuUnreadNewsCount());
        // Mine.open yields the activity that the kinds screen started.
        final SystemNotificationActivity system = Mine.open(kinds, SystemNotificationActivity.class);
        Mine.waitShows(system, "系统维护通知");
        assertTrue(Mine.shows(system, "欢迎来到直播间"));

        // Position 2 is the second message. Its body text is checked at once on the detail screen,
        // without waiting.
        list(system).performItemClick(null, 2, 0);
        SystemNotificationDetailActivity detail = Mine.open(system, SystemNotificationDetailActivity.class);
        assertTrue(Mine.shows(detail, "祝您玩得开心"));

        // The long-click listener is called directly with position 1, the maintenance notice. That
        // raises a confirm dialog, which is then taken as the latest dialog and confirmed through
        // tv_ok.
        list(system).getOnItemLongClickListener().onItemLongClick(list(system), null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        Mine.waitToast("删除成功！");
        // The toast alone does not show the list changed, so the row's disappearance is polled for
        // as well.
        StandInServers.waitFor(() -> !Mine.shows(system, "系统维护通知"));

        // what the server kept: the deleted one stays gone, the system kind has nothing unread
        SystemNotificationActivity again = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
        // A newly built screen loads its list from the server again, so the absent row shows the
        // deletion was stored and not only dropped from the first screen's adapter.
        Mine.waitShows(again, "欢迎来到直播间");
        assertFalse(Mine.shows(again, "系统维护通知"));
        // onRefresh is called directly to reload the kinds. The reload answers asynchronously, so
        // the count is polled. It must settle at 1, unchanged by the deletion.
        kinds.onRefresh();
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuUnreadNewsCount() == 1);
    }

    @Test
    public void anActivityNoticeWithAnAnchorOpensTheAnchorsRoom() throws Exception {
        Mine.login(servers, "news02");
        // Built directly rather than reached by clicks; setup runs it through to resumed, which
        // starts its load.
        PartyNotificationActivity party = Robolectric.buildActivity(PartyNotificationActivity.class).setup().get();
        Mine.waitShows(party, "小鹿生日会");
        // The first notice carries an anchor, so the click starts LiveRoomActivity. Only the
        // started intent's class is checked; the room itself is never built.
        list(party).performItemClick(null, 1, 0);
        assertEquals(LiveRoomActivity.class.getName(),
                shadowOf(party).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerRefusesShowsItsMessage() throws Exception {
        Mine.login(servers, "news03");
        // The cached session is replaced after login, so the next request carries a session the
        // server does not know. The server's refusal text is what appears as the toast.
        AppPreferences.getInstance().getUser().setuSessionId("not-a-session");
        Robolectric.buildActivity(NotificationActivity.class).setup();
        Mine.waitToast("请先登录");
    }
}
