/*
 * Tests the on-air reminder. A broadcast with the check action must start BootService, which the
 * test then runs by hand, because Robolectric only records the start. The service asks the servers
 * which anchors are live and posts notification 1025. Its title and content intent depend on
 * whether a logged-in user follows a live anchor. Quiet hours and the anchor-living switch in
 * AppPreferences must suppress the notification. WelcomeActivity must schedule the check broadcast
 * every 20 seconds. Each test makes the preferences again first, since the singleton would
 * otherwise keep an earlier test's application.
 */
package com.cydero.m95xiu.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MyAttendActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.server.BootService;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;

/** The check broadcast starts BootService, which asks the stand-in who went on air and posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class OnAirReminderTest {

    private StandInServers servers;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Background.freshPreferences();
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Quiet hours as the reminder-time screen saves them: from `from` hours ahead of now, one hour long. */
    private static void quietHoursFromNow(int from) {
        // Worked example: at 23:xx with from 2, the quiet hours run from 1:00 to 2:00, since
        // (23+2)%24 = 1 and (23+3)%24 = 2. With from 0 they start at the current hour, so now
        // falls inside them.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppPreferences.getInstance().setStartTime((hour + from) % 24, 0);
        AppPreferences.getInstance().setEndTime((hour + from + 1) % 24, 0);
    }

    /** The check broadcast arrives; the service the receiver started runs. */
    private void checkBroadcastArrives() {
        // The intent is limited to the app's package. Idling the main looper lets the receiver
        // run, and the started service is then taken from the shadow's queue, created, and started
        // with start id 1.
        app.sendBroadcast(new Intent("com.android.luoko.check.receiver.action").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);
    }

    private Notification posted() throws Exception {
        // The notification follows a network round trip, so waitFor polls for id 1025.
        StandInServers.waitFor(() -> shadowOf(notifications).getNotification(1025) != null);
        return shadowOf(notifications).getNotification(1025);
    }

    @Test
    public void aFollowedAnchorOnAirIsNotifiedAndTheNotificationOpensTheRoom() throws Exception {
        // A new user registers and the reply is applied as a one-key log-in. It then follows
        // anchor 100002 and stores the returned follow_list. The user and the log-in flag are
        // saved before the check runs.
        JSONObject me = servers.post("/user/registerv4.php", "username", "fan59", "password", "secret1", "register_type", "1");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, me);
        int uid = AppPreferences.getInstance().getUser().getuId();
        JSONObject follow = servers.post("/user/edit_follow.php", "uid", String.valueOf(uid), "fid", "100002",
                "action", "add", "session_id", AppPreferences.getInstance().getUser().getuSessionId());
        AppPreferences.getInstance().getUser().setuAttnOthersIds(follow.getString("follow_list"));
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        quietHoursFromNow(2);

        checkBroadcastArrives();
        Notification n = posted();
        assertEquals("阿萌开播了", shadowOf(n).getContentTitle().toString());
        Intent room = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room intent carries the anchor as a JSON string in anchor_msg, plus a flag saying it
        // was opened from the notification.
        assertEquals(100002, new JSONObject(room.getStringExtra("anchor_msg")).getInt("uid"));
        assertTrue(room.getBooleanExtra("open_from_notification", false));
    }

    @Test
    public void loggedOutSeveralLiveAnchorsOpenTheFollowList() throws Exception {
        quietHoursFromNow(2);

        checkBroadcastArrives();
        Notification n = posted();
        // Logged out, the title names the first live anchor and the count of all of them, so the
        // expected text is built from the same anchor_remind reply.
        org.json.JSONArray live = servers.post("/user/anchor_remind.php").getJSONArray("user_info");
        assertEquals(live.getJSONObject(0).getString("nickname") + " 等" + live.length() + "个主播开播了",
                shadowOf(n).getContentTitle().toString());
        Intent list = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyAttendActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("follow_list", list.getStringExtra("type"));
    }

    @Test
    public void noReminderInTheQuietHoursOrWithTheSwitchOff() throws Exception {
        quietHoursFromNow(0);
        checkBroadcastArrives();
        // No notification is expected here, so there is no result to wait for. The test advances
        // the main looper two seconds, sleeps to let background work run, and idles again before
        // asserting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());

        quietHoursFromNow(2);
        // The switch set to 0 must suppress the notification even outside the quiet hours.
        AppPreferences.getInstance().getSettings().setSet_anchor_living_switch(0);
        AppPreferences.getInstance().saveSettings();
        checkBroadcastArrives();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theAppsStartSchedulesTheCheckEveryTwentySeconds() throws Exception {
        Robolectric.buildActivity(com.cydero.m95xiu.WelcomeActivity.class).setup();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        StandInServers.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm repeats every 20 * 1000 ms and fires a broadcast with the same check action
        // the receiver handles.
        assertEquals(20 * 1000, check.getIntervalMs());
        assertTrue(shadowOf(check.operation).isBroadcast());
        assertEquals("com.android.luoko.check.receiver.action", shadowOf(check.operation).getSavedIntent().getAction());
    }
}
