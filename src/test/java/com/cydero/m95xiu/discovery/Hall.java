package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.WelcomeActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Steps the live-hall and discovery tests share. */
final class Hall {

    /**
     * Never instantiated; every member is static.
     */
    private Hall() {
    }

    /** Signs up an account on the stand-in and keeps its session as the sign-up screen does. */
    static JSONObject login(StandInServers servers, String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        // The login result is applied first, then the user is saved, then the login flag is set,
        // so the flag is only on once a user is stored. The returned msg object carries the id and
        // session_id that the tests use.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        return reply.optJSONObject("msg");
    }

    /** The stand-in's fixed data (seed.json as read by this server), for a test to set what it holds. */
    static JSONObject seed(StandInServers servers) throws Exception {
        // Reads the private field by reflection and returns the object it holds rather than a
        // copy, so a put on it changes the data that server instance holds.
        java.lang.reflect.Field seed = localserver.ApiServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        return (JSONObject) seed.get(servers.api);
    }

    /** The app started from the launcher: the welcome screen, then the main screen it opens. */
    static MainActivity mainScreen() throws Exception {
        // The welcome screen starts the next activity from the application context, which is why
        // next is called with no activity.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = next(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** StandInServers.waitFor with three times its patience (the machine may be busy). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Makes up to three attempts at StandInServers.waitFor. A failure on the first or second
        // attempt is swallowed, and only the third failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                StandInServers.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** The next activity the app started (from the application or the given activity). */
    static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // The application's queue of started intents is checked first, then the activity's.
        // Reading an intent removes it from its queue, so each call yields a different started
        // activity.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || from != null && (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity the app started next, brought up as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the given text
     * and that isShown. An invisible ancestor therefore hides a match.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A window the activity added (a popup, a dialog) that shows the text, or null. */
    static View window(Activity a, String text) {
        // Skips the activity's own decor view, so only popups and dialogs added to its window
        // manager are searched.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (root != a.getWindow().getDecorView() && find(root, text) != null) {
                return root;
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    static void waitShows(final Activity a, final String text) throws Exception {
        try {
            waitFor(() -> shows(a, text));
        } catch (AssertionError e) {
            // Rethrows with the screen's visible text, so the failure message shows what was on
            // screen in place of the expected text.
            throw new AssertionError("no " + text + " in " + ShadowView.innerText(a.getWindow().getDecorView()));
        }
    }

    static void waitToast(final String text) throws Exception {
        // Only the most recent toast counts, so an older toast with the same text can satisfy this
        // check at once unless the toasts are reset first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
