/*
 * Static steps shared by the pay tests, normally called in this order. login signs an account up
 * on StandInServers and stores its session in AppPreferences. mineTab builds MainActivity with the
 * mine tab selected. recharge follows the header's recharge button to a built PayCoreActivity.
 * click, find, byHint and waitToast act on any screen by visible text, hint or toast rather than
 * by view id. The class holds no state of its own; everything lives in AppPreferences, the built
 * activities and Robolectric's shadows.
 */
package com.cydero.m95xiu.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the pay tests share: an account logged in, the recharge screen reached from the mine tab. */
final class Pay {

    private Pay() {
    }

    /** Signs up an account on the stand-in and keeps its session as the sign-up screen does. */
    static int login(StandInServers servers, String account) throws Exception {
        // The reply must report result 1 before its fields are copied into the cached user.
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        // Apply, save, then set the login flag: screens built after this read the stored user and
        // send its session. getuId reads the id back from that same user.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        return AppPreferences.getInstance().getUser().getuId();
    }

    /** The main screen with the mine tab open. */
    static MainActivity mineTab() throws Exception {
        // The launch extra login_type 1 is passed as the main screen is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login_type", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.rl_mine).performClick();
        // The mine header may not exist yet when the tab click returns, so it is polled for.
        StandInServers.waitFor(() -> main.findViewById(R.id.mineHeadView) != null);
        return main;
    }

    /** Clicks the recharge button of the mine header and brings up the pay screen it starts. */
    static PayCoreActivity recharge(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_wealth_go).performClick();
        final Intent[] next = new Intent[1];
        // The start may be recorded on the main activity or on the application, so both queues are
        // checked on each poll. getNextStartedActivity removes what it returns, so other intents
        // met along the way are dropped.
        StandInServers.waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i == null) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The last clause is always true once i is non-null; it only stores i in next[0] for
            // use after the wait.
            return i != null && PayCoreActivity.class.getName().equals(i.getComponent().getClassName()) && (next[0] = i) != null;
        });
        // The pay screen is built from the captured intent, so its extras reach PayCoreActivity as
        // they would on a device.
        return Robolectric.buildActivity(PayCoreActivity.class, next[0]).setup().get();
    }

    /** Clicks the shown view whose text starts with the given text (or its clickable parent). */
    static void click(Activity a, String text) {
        // A matched label may sit inside a clickable row without a listener of its own. The walk
        // climbs to the first ancestor that has a click listener or is a CompoundButton, and stops
        // at the root, whose parent is not a View.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // Null only when find matched no shown text at all.
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
    }

    /**
     * Depth-first in child order, so the first shown TextView whose text starts with the prefix
     * wins. For example, "50元" also matches a longer label that begins with it. isShown fails
     * whenever any ancestor is hidden.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Compares the whole hint, whether or not the view is shown. A view without a hint compares as
     * the text "null".
     */
    static android.widget.EditText byHint(View view, String hint) {
        if (view instanceof android.widget.EditText && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText v = byHint(((ViewGroup) view).getChildAt(i), hint);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Waits until this toast has been shown (later toasts of the screens behind may follow it). */
    static void waitToast(final String text) throws Exception {
        // showedToast checks every toast shown so far in the test, not only the latest, so a toast
        // raised before this call also ends the wait.
        StandInServers.waitFor(() -> ShadowToast.showedToast(text));
    }
}
