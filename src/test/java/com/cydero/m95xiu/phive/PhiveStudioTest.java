/*
 * Drives the anchor's side of a live show under Robolectric, against a new StandInServers instance
 * for each test. setUp signs up an account and stores its login in AppPreferences. Each test then
 * builds the deploy screen and follows the intent it starts into PhiveStudioActivity. It checks
 * the UI, the account records held by the servers, and VideoPublisher's publishing flag. tearDown
 * stops the servers, so no state carries over into the next test.
 */
package com.cydero.m95xiu.phive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brimetra.video.VideoPublisher;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveStudioActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.phive.studio.PhiveStudioDeployActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The anchor's studio, started by its host: configure, go live, see the audience and chat, end the show. */
@RunWith(RobolectricTestRunner.class)
public class PhiveStudioTest {

    private StandInServers servers;
    private int uid;

    @Before
    public void setUp() throws Exception {
        // Sends Robolectric's log output to stdout, so the app's own logging shows up in the test
        // run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        servers = new StandInServers();
        // The reply is applied, saved and marked as logged in, in that order, as the one-key
        // sign-up does. Every later request in the test runs under this stored session.
        JSONObject reply = servers.post("/user/registerv4.php", "username", "anchor01", "password", "secret1",
                "register_type", "1");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        // Kept so the tests can read this account's record on the servers and build the room name
        // "p" + uid.
        uid = AppPreferences.getInstance().getUser().getuId();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void configureGoLiveChatAndEnd() throws Exception {
        final PhiveStudioDeployActivity deploy = Robolectric.buildActivity(PhiveStudioDeployActivity.class).setup().get();
        // Focus is delivered by hand, because a Robolectric activity does not receive it on its
        // own.
        deploy.onWindowFocusChanged(true);
        ((TextView) deploy.findViewById(R.id.et_chat)).setText("今晚唱歌");
        // A one-element array lets the lambda hand back the intent it found, since a lambda may
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        // The click is repeated inside the wait because the start can be refused until the anchor
        // lookup has answered. The second test shows that refusal.
        StandInServers.waitFor(() -> {
            deploy.findViewById(R.id.tv_cfg_start).performClick();
            return (next[0] = shadowOf(deploy).getNextStartedActivity()) != null;
        });
        assertEquals(PhiveStudioActivity.class.getName(), next[0].getComponent().getClassName());
        final PhiveStudioActivity studio = Robolectric.buildActivity(PhiveStudioActivity.class, next[0]).setup().get();
        studio.onWindowFocusChanged(true);
        // The text typed into et_chat must end up in the account record as whisper_announ.
        StandInServers.waitFor(() -> "今晚唱歌".equals(servers.account(uid).optString("whisper_announ")));
        StandInServers.waitFor(() -> studio.getPlayer() != null && studio.getPlayer().isConnected());
        assertTrue(VideoPublisher.isPublishing());

        // a viewer enters the show and says something: the studio's chat list shows both
        JSONObject other = servers.post("/user/registerv4.php", "username", "viewer01", "password", "secret1",
                "register_type", "1");
        // The second account joins room "p" + uid with its own session_id and id, both taken from
        // the sign-up reply.
        ChatHandler viewer = new ChatHandler("", 0, other.optJSONObject("msg").optString("session_id"),
                "" + other.optJSONObject("msg").optInt("id"), "p" + uid);
        // The viewer's entry is waited for before it speaks, so the name and the message are
        // checked as separate list entries.
        StandInServers.waitFor(() -> PhiveRoomTest.listed(studio, "viewer01"));
        viewer.sendMessage("主播好", "0", "*");
        StandInServers.waitFor(() -> PhiveRoomTest.listed(studio, "主播好"));
        // the socket's notices of its own requests (their routes) are neither listed nor toasted
        assertFalse(PhiveRoomTest.listed(studio, "chat.mobileHandler"));
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("chat."));
        // Closes the viewer's connection before the show ends.
        viewer.release();

        // end the show: the studio closes and the stream stops
        TextView end = (TextView) StandInServers.find(studio.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && "结束直播".equals(((TextView) v).getText().toString()));
        // The click is handled synchronously, so finishing and the stopped stream are asserted at
        // once, without a wait.
        end.performClick();
        assertTrue(studio.isFinishing());
        assertFalse(VideoPublisher.isPublishing());
    }

    @Test
    public void withoutTheAnchorsRecordTheShowDoesNotStart() throws Exception {
        // an account the server does not know: the anchor lookup fails and start is refused
        AppPreferences.getInstance().getUser().setuId(999999);
        final PhiveStudioDeployActivity deploy = Robolectric.buildActivity(PhiveStudioDeployActivity.class).setup().get();
        // Waiting for this toast makes sure the failed lookup has finished before start is
        // pressed.
        StandInServers.waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        deploy.onWindowFocusChanged(true);
        deploy.findViewById(R.id.tv_cfg_start).performClick();
        assertEquals("网络错误，请稍候再试", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the studio never opened.
        assertNull(shadowOf(deploy).getNextStartedActivity());
    }
}
