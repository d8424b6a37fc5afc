/*
 * Runs the app's launch path end to end under Robolectric, with local API and chat servers behind
 * it. A test writes a saved session through AppPreferences, builds WelcomeActivity, takes the
 * intent it starts and uses that intent to build MainActivity, so what the launcher decided is
 * what the main screen receives. Each test gets new servers and cleared app singletons in setUp
 * and closes them in tearDown. StandInServers.waitFor drives every step that depends on a reply,
 * because replies arrive on other threads and only show up once the main looper runs. The cases
 * cover an accepted session, a refused session, no network, an update download and a screen
 * recreated on its own.
 */
package com.cydero.m95xiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ExitDialog;
import com.cydero.m95xiu.util.AppConstants;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Created anew for each test; its constructor clears the app's singletons and points the HTTP
     * client at the local servers, so it must exist before any activity is built.
     */
    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // This also clears the server address and closes any windows still open, so late posts
        // from this test's clients cannot break the next one.
        servers.stop();
    }

    /** An account signed up earlier, its session saved the way the sign-up screen saves it. */
    private void saveSession(String account) throws Exception {
        // A registration with register_type 1 on the local API; result 1 is the success code the
        // assertion requires before the reply is used.
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        // All three steps run before the launcher is built: the reply fills the user, saveUser
        // persists it, and setLogin marks the session live.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
    }

    private Intent startedActivity() throws Exception {
        // A one-element array lets the lambda hand out the intent; getNextStartedActivity removes
        // what it returns, so the intent has to be kept here rather than fetched a second time.
        final Intent[] next = new Intent[1];
        StandInServers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean shows(View view, String text) {
        // A matching TextView counts only if it and all its ancestors are visible; a hidden match
        // returns false right away, which costs nothing because a TextView has no children to
        // search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        // Depth-first over the children, stopping at the first branch that shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launcherLogsInWithTheSavedSessionAndTheLiveHallShowsTheAnchors() throws Exception {
        saveSession("viewer01");
        // The uid is read before launch so the test can check that logging in again kept the same
        // user.
        int uid = AppPreferences.getInstance().getUser().getuId();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = startedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The value 1 is expected when the saved session was accepted; the refused-session case
        // below expects 2.
        assertEquals(1, next.getIntExtra("login_type", -1));
        assertTrue(AppPreferences.getInstance().isLogin());
        assertEquals(uid, AppPreferences.getInstance().getUser().getuId());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View live = main.findViewById(R.id.iv_live);
        // The live tab starts selected; the wait below then needs the hall list, which depends on
        // a server reply.
        assertTrue(live.isSelected());
        StandInServers.waitFor(() -> shows(main.getWindow().getDecorView(), "小鹿"));

        // Back asks before leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back opens ExitDialog and the activity keeps running, as the isFinishing check confirms.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSessionTheServerRefusesLogsOutAndStillOpensTheMainScreen() throws Exception {
        saveSession("viewer02");
        // saveUser is called again so the launcher reads the altered session id and not the one
        // from registration.
        AppPreferences.getInstance().getUser().setuSessionId("not-a-session");
        AppPreferences.getInstance().saveUser();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = startedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", -1));
        // The server's refusal clears the login flag, yet the launcher still hands over to
        // MainActivity.
        assertFalse(AppPreferences.getInstance().isLogin());
    }

    @Test
    public void withoutNetworkTheLauncherOffersTheSettingsInsteadOfLoggingIn() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Setting a null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandInServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads to the system settings; peekNextStartedActivity waits without
        // consuming the intent, so getNextStartedActivity can still read it afterwards.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServers.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void anUpdateDownloadsToAFreshDeviceShowsItsProgressAndOffersTheInstall() throws Exception {
        saveSession("viewer04");
        File dir = new File(AppConstants.GAME_DIR_PATH);
        // The game folder's files and then the folder itself are deleted, so the app has to create
        // it; when the folder is missing, the loop runs over an empty array.
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }
        dir.delete();
        // the new version's file, from a host that holds its body back until the test lets it go
        final byte[] apk = "new version".getBytes("UTF-8");
        // Holds the response body back so the test can see the download stuck at 0% before any
        // bytes arrive.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Port 0 lets the system pick a free port; the URL below reads the chosen one back from
        // getAddress.
        com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/new.apk", ex -> {
            // The length is sent and flushed ahead of the body, so the client learns the size but
            // receives no bytes until the latch opens.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                return;
            }
            ex.getResponseBody().write(apk);
            ex.close();
        });
        host.start();
        // The API server's seed JSON is edited through reflection so that it reports an update at
        // version 9999 whose file comes from the local host above.
        java.lang.reflect.Field seed = localserver.ApiServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JSONObject) seed.get(servers.api)).getJSONObject("update").put("version", "9999")
                .put("data", "http://127.0.0.1:" + host.getAddress().getPort() + "/new.apk");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network and, just below, mounted external storage are both set before
        // launch, so the update path sees them.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, startedActivity()).setup().get();
            final android.support.v4.app.DialogFragment[] update = new android.support.v4.app.DialogFragment[1];
            // The wait ends only when the fragment is attached and its dialog has been created,
            // since the click below needs the dialog's views.
            StandInServers.waitFor(() -> (update[0] = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("UpdateDialogFragment")) != null && update[0].getDialog() != null);
            update[0].getDialog().findViewById(R.id.btn_update).performClick();
            final Intent[] start = new Intent[1];
            // Clicking update only records a service start; the test captures that intent and runs
            // DownloadService itself with flags 0 and start id 1.
            StandInServers.waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);
            Robolectric.buildService(com.cydero.m95xiu.server.DownloadService.class, start[0]).create().startCommand(0, 1);

            // while it downloads, its notification shows the progress
            android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Notification id 0 reads "0%" because the host has sent headers but no body yet.
            StandInServers.waitFor(() -> shadowOf(notifications).getNotification(0) != null
                    && "0%".equals(shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString()));
            // A maximum of 100 means progress is reported in percent.
            assertEquals(100, shadowOf(shadowOf(notifications).getNotification(0)).getMax());

            // once it is in, the install is offered with the file saved in the game folder
            release.countDown();
            Intent install = startedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File saved = new File(install.getData().getPath());
            // Canonical paths are compared so that relative or linked forms of the same folder
            // still count as equal.
            assertEquals(dir.getCanonicalPath(), saved.getParentFile().getCanonicalPath());
            assertEquals("new version", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
        } finally {
            // Counting down again in finally frees the handler thread even when an assertion fails
            // first; counting down a latch already at zero changes nothing.
            release.countDown();
            host.stop(0);
        }
    }

    @Test
    public void aScreenTheSystemBringsBackWithoutTheMainScreenRestartsFromTheSplash() throws Exception {
        saveSession("viewer05");
        // the process was ended while the follow list was open; the system recreates only that screen
        MyAttendActivity follows = Robolectric.buildActivity(MyAttendActivity.class).setup().get();
        follows.finish();
        // Finishing that screen must start WelcomeActivity, which is the launcher path.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(follows).getNextStartedActivity().getComponent().getClassName());
    }
}
