/*
 * Helpers shared by the mine-tab tests. login registers an account with StandInServers and writes
 * the reply into the AppPreferences singleton, which the screens then read as the current user, so
 * it must run before mineTab. open takes the next intent the app started and builds that activity
 * from it. shows and waitShows search the view tree for a visible TextView containing the text,
 * and waitToast polls the latest toast.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the mine-tab tests share: an account logged in, the main screen, what a screen shows. */
final class Mine {

    private Mine() {
    }

    /** Signs up an account on the stand-in and keeps its session as the sign-up screen does. */
    static int login(StandInServers servers, String account) throws Exception {
        // The reply must have result 1. Otherwise the test stops here, before anything is stored.
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        // The reply is applied and saved, and only then is the login flag set, so no screen sees a
        // logged-in state without a user.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        // The uid is returned as the app stored it, so tests use the same id the screens will
        // send.
        return AppPreferences.getInstance().getUser().getuId();
    }

    /** Another account, signed up straight on the stand-in; returns {uid, session_id}. */
    static String[] other(StandInServers servers, String account) throws Exception {
        JSONObject msg = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1").optJSONObject("msg");
        // Both fields come from the "msg" object. optString gives empty strings if they are
        // missing.
        return new String[] {msg.optString("id"), msg.optString("session_id")};
    }

    /** The main screen with the mine tab clicked, once its header shows the account's name. */
    static MainActivity mineTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login_type", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.rl_mine).performClick();
        // Waits only for the header view to exist. Callers wait for its content themselves.
        StandInServers.waitFor(() -> main.findViewById(R.id.mineHeadView) != null);
        return main;
    }

    /** The activity the app started next, brought up as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // The application's queue is checked first. The activity's queue is polled only when the
        // application has nothing, because || short-circuits. Each poll consumes the intent it
        // returns.
        StandInServers.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Built from the started intent so its extras reach the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first substring search. A matching TextView answers with isShown, which is false if it
     * or any ancestor is hidden or detached. A false answer does not stop the search, so another
     * visible match further on can still return true.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    static void waitShows(final Activity a, final String text) throws Exception {
        try {
            // On timeout the view tree is printed before the AssertionError is rethrown, so a
            // failed wait shows what the screen held.
            StandInServers.waitFor(() -> shows(a, text));
        } catch (AssertionError e) {
            dump(a.getWindow().getDecorView(), "");
            throw e;
        }
    }

    static void dump(View v, String indent) {
        // Prints one line per view, indented two spaces per level, with its visibility, its height
        // and any text.
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " h=" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static void waitToast(final String text) throws Exception {
        // Matches only the most recent toast, exactly. A toast that a later one replaced before
        // the poll is never seen.
        StandInServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
