/*
 * Exercises another user's profile as LiveUtil.openUserProfile starts it, and the report screen
 * that LiveUtil.openReportActivity starts, each against a fresh StandInServers. Each test logs in
 * with Mine.login and builds the main screen on the mine tab. It then turns each started screen
 * into a built activity with Mine.open and waits for texts or toasts. Assertions compare what the
 * screens show with what the server's account records and the cached AppPreferences user hold
 * afterwards. Some tests first edit the server's records directly, so the profile has the cars,
 * badges, family and posts the asserts look for.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.InformActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.UserCarActivity;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.login.UserActivityV2;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile as LiveUtil.openUserProfile opens it, and reporting a user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndReportTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void anAnchorsProfileIsFollowedAndOpensTheirRoom() throws Exception {
        Mine.login(servers, "prof01");
        MainActivity main = Mine.mineTab();
        // This test does not create 100001, so the profile text and the live badge checked below
        // come from data the server already holds.
        LiveUtil.openUserProfile(main, 100001);
        UserActivityV2 profile = Mine.open(main, UserActivityV2.class);
        Mine.waitShows(profile, "小鹿");
        assertTrue(Mine.shows(profile, "每晚八点见"));
        assertTrue(Mine.shows(profile, "直播中"));

        // Following changes both the button's text and the cached user's attention list. That list
        // holds ids as strings, hence contains("100001") rather than the number.
        profile.findViewById(R.id.tv_attend).performClick();
        Mine.waitToast("关注成功");
        assertTrue(Mine.shows(profile, "已关注"));
        assertTrue(AppPreferences.getInstance().getUser().getAttentionIDS().contains("100001"));

        // The room may start only after a server round trip. The started intent is therefore
        // polled, and the lambda keeps what it finds in a one-element array.
        profile.findViewById(R.id.tv_living).performClick();
        final Intent[] next = new Intent[1];
        StandInServers.waitFor(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(LiveRoomActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aUsersProfileShowsTheirCarsAndBadges() throws Exception {
        Mine.login(servers, "prof02");
        // Mine.other yields another account's uid and session as strings. The uid is parsed for
        // the server record, and both are used to post as that account.
        String[] other = Mine.other(servers, "car_owner");
        int uid = Integer.parseInt(other[0]);
        // These server-side fields drive the texts asserted below. For example, allcar_time 9
        // appears as 有效期剩9天, and family_id "1" is passed on by the family row.
        servers.account(uid).put("allcar", "1").put("allcar_time", "9").put("badge", "2").put("family_id", "1").put("user_type", 1);
        // Two posts, so the profile's post header reads （2）.
        for (String text : new String[] {"早安", "晚安"}) {
            servers.post("/circle/add_weibo.php", "uid", other[0], "session_id", other[1], "from", "1", "content", text);
        }
        MainActivity main = Mine.mineTab();
        // CarManager's car map is filled once the main screen starts. Waiting for car 1 keeps the
        // car text on the profile from depending on which load finishes first.
        StandInServers.waitFor(() -> com.cydero.m95xiu.live.gift2.CarManager.getInstance().getCarMap().containsKey(1));

        // The uid was parsed to int because openUserProfile takes the numeric id.
        LiveUtil.openUserProfile(main, uid);
        UserActivityV2 profile = Mine.open(main, UserActivityV2.class);
        Mine.waitShows(profile, "car_owner");
        assertTrue(Mine.shows(profile, "有效期剩9天"));
        assertFalse(Mine.shows(profile, "直播中"));
        assertTrue(Mine.shows(profile, "星光帮"));
        assertTrue(Mine.shows(profile, "Ta的动态（2）"));

        // The more-cars and more-badges links are clicked on the same profile. Each one starts its
        // own screen, which Mine.open picks up in turn.
        profile.findViewById(R.id.tv_more_car).performClick();
        UserCarActivity cars = Mine.open(profile, UserCarActivity.class);
        Mine.waitShows(cars, "Ta的座驾");
        Mine.waitShows(cars, "有效期剩9天");

        profile.findViewById(R.id.tv_more_badge).performClick();
        BadgeActivity badges = Mine.open(profile, BadgeActivity.class);
        assertTrue(Mine.shows(badges, "Ta的徽章"));
        Mine.waitShows(badges, "守护之心");

        // The family row starts FamilyDetailActivity with the family_id set on the server record
        // above, passed as the string "1".
        profile.findViewById(R.id.rl_family_bqt).performClick();
        Intent family = shadowOf(profile).getNextStartedActivity();
        assertEquals(FamilyDetailActivity.class.getName(), family.getComponent().getClassName());
        assertEquals("1", family.getStringExtra("family_id"));
    }

    @Test
    public void anUnknownUserOrMyselfOpensNoProfile() throws Exception {
        int me = Mine.login(servers, "prof03");
        MainActivity main = Mine.mineTab();
        // Opening one's own uid ends in a toast, and no profile screen is waited for.
        LiveUtil.openUserProfile(main, me);
        Mine.waitToast("这是您自己哦！");

        // 999 is no account. The profile screen still starts, shows the server's error as a toast,
        // and then finishes itself.
        LiveUtil.openUserProfile(main, 999);
        UserActivityV2 profile = Mine.open(main, UserActivityV2.class);
        Mine.waitToast("未知错误");
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aReportIsSentWithItsReasonsAndAnEmptyOneIsRefused() throws Exception {
        int me = Mine.login(servers, "report01");
        MainActivity main = Mine.mineTab();
        UserInfo2 self = new UserInfo2();
        self.setUserId(me);
        // Reporting oneself is refused with a toast. The report screen is only opened for the
        // other user below.
        LiveUtil.openReportActivity(main, self);
        Mine.waitToast("不能举报自己");

        UserInfo2 anchor = new UserInfo2();
        anchor.setUserId(100002);
        anchor.setNickName("阿萌");
        LiveUtil.openReportActivity(main, anchor);
        InformActivity report = Mine.open(main, InformActivity.class);
        assertTrue(Mine.shows(report, "阿萌"));

        // Sending with no reason chosen gives a failure toast and leaves the screen open.
        report.findViewById(R.id.tv_send_inform_info).performClick();
        Mine.waitToast("提交失败");
        assertFalse(report.isFinishing());

        // A category plus a free-text reason. A successful send closes the screen, which
        // isFinishing shows.
        report.findViewById(R.id.iv_inform_porn).performClick();
        ((EditText) report.findViewById(R.id.et_other_reason)).setText("刷屏");
        report.findViewById(R.id.tv_send_inform_info).performClick();
        Mine.waitToast("提交成功");
        assertTrue(report.isFinishing());
    }
}
