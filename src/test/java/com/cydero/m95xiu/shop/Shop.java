/*
 * Helpers shared by the shop tests, which run everything against StandInServers under Robolectric.
 * login signs up an account and sets its coins on the server record. mainScreen starts the app
 * from the welcome screen and waits for the car list. open catches the next activity that was
 * started and builds it. find, waitShows, click and waitToast look for visible text in a view tree
 * or in the latest toast.
 */
package com.cydero.m95xiu.shop;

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
import org.robolectric.shadows.ShadowToast;

/** Steps the shop tests share: an account with coins, the app started, what a screen shows. */
final class Shop {

    private Shop() {
    }

    /** Signs up an account holding the coins, its session kept as the sign-up screen does. */
    static JSONObject login(StandInServers servers, String account, int gold) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        // JSONObject.put returns the same object, so callers get the server's record and can read
        // it or change it later.
        return servers.account(reply.optJSONObject("msg").optInt("id")).put("gold", gold);
    }

    /** The app started from the launcher: the welcome screen (auto-login), then the main screen. */
    static MainActivity mainScreen() throws Exception {
        // The welcome screen starts the next activity on its own, and open(null, ...) picks that
        // intent up from the application.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = open(null, MainActivity.class);
        // the car list the main screen asked for has come (a moment after it opened)
        StandInServers.waitFor(() -> !com.cydero.m95xiu.live.gift2.CarManager.getInstance().getCarIds().isEmpty());
        return main;
    }

    /** The activity the app started next, brought up as the system would. */
    static <T extends Activity> T open(final Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // Checks the application's queue of started activities first, then the from activity's
        // queue, which is skipped when from is null. Each check stores what it found into next[0].
        StandInServers.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || from != null && (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails unless the activity started next is of the expected class.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The shown text view that contains the text, or null. */
    static TextView find(View view, String text) {
        // Matches the text as a substring, and only in shown views. The first match in pre-order
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitShows(final View root, final String text) throws Exception {
        StandInServers.waitFor(() -> find(root, text) != null);
    }

    /** Clicks the text, or the nearest of its parents that takes clicks. */
    static void click(View root, String text) {
        // find must succeed, and some ancestor must take clicks. Otherwise this runs into a
        // NullPointerException or a failed cast.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static void waitToast(final String text) throws Exception {
        // Only the most recent toast is compared, so an earlier toast with this text does not
        // count.
        StandInServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
