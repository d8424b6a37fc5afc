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

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** An account signed up earlier, its session saved the way the sign-up screen saves it. */
    private void saveSession(String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
    }

    private Intent startedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        StandInServers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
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
        int uid = AppPreferences.getInstance().getUser().getuId();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = startedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("login_type", -1));
        assertTrue(AppPreferences.getInstance().isLogin());
        assertEquals(uid, AppPreferences.getInstance().getUser().getuId());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View live = main.findViewById(R.id.iv_live);
        assertTrue(live.isSelected());
        StandInServers.waitFor(() -> shows(main.getWindow().getDecorView(), "小鹿"));

        // Back asks before leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSessionTheServerRefusesLogsOutAndStillOpensTheMainScreen() throws Exception {
        saveSession("viewer02");
        AppPreferences.getInstance().getUser().setuSessionId("not-a-session");
        AppPreferences.getInstance().saveUser();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = startedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", -1));
        assertFalse(AppPreferences.getInstance().isLogin());
    }

    @Test
    public void withoutNetworkTheLauncherOffersTheSettingsInsteadOfLoggingIn() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandInServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServers.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
    }
}
