/*
 * Base class that gives each family test a fresh StandInServers and helpers for the flows they
 * share. account and logIn go through the server's register and login calls and save the user the
 * way the app does. serverUser and serverFamily reach the server's own records by reflection, so
 * tests can set what no screen sets. The find, waitShown, waitToast, latestDialog, latestPopup,
 * startedActivity and open helpers poll the Robolectric screen until the expected text, toast or
 * intent appears.
 */
package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import localserver.ApiServer;

/** Stand-in servers, accounts and screen helpers shared by the family tests. */
public abstract class FamilyTestBase {

    /**
     * Each test gets a new instance from setUp, which tearDown stops.
     */
    protected StandInServers servers;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Signs up an account on the stand-in and returns its uid. */
    protected int account(String name) throws Exception {
        // Every account uses the password secret1, which logIn sends back.
        JSONObject reply = servers.post("/user/registerv4.php", "username", name, "password", "secret1", "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        return reply.optJSONObject("msg").optInt("id");
    }

    /** Logs the account in the way the login screen saves it; returns its session. */
    protected String logIn(String name) throws Exception {
        JSONObject reply = servers.post("/user/loginv2.php", "user", name, "pass", "secret1");
        assertEquals(1, reply.optInt("result"));
        // The order is: apply the login reply, save the user, then mark the app logged in. Screens
        // built afterwards read that saved user.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_normalLogin, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        return reply.optJSONObject("msg").optString("session_id");
    }

    /** What the stand-in holds for an account (what no app screen sets: coins, wealth, an audit). */
    @SuppressWarnings("unchecked")
    protected JSONObject serverUser(int uid) throws Exception {
        // Reads the private users map of ApiServer, keyed by uid. The JSONObject returned is the
        // server's own record, so put changes what the server then serves. An unknown uid gives
        // null.
        Field f = ApiServer.class.getDeclaredField("users");
        f.setAccessible(true);
        return ((Map<Integer, JSONObject>) f.get(servers.api)).get(uid);
    }

    protected JSONObject serverFamily(String id) throws Exception {
        // Calls ApiServer's private family(String). As with serverUser, the returned object is the
        // server's record and changes to it take effect.
        Method m = ApiServer.class.getDeclaredMethod("family", String.class);
        m.setAccessible(true);
        return (JSONObject) m.invoke(servers.api, id);
    }

    /**
     * A depth-first search in child order that returns the first TextView (or subclass) whose text
     * matches exactly and that is shown. Hidden views never match, and null means no shown view
     * carries the text.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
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

    protected static View waitShown(final Activity activity, final String text) throws Exception {
        final View[] v = new View[1];
        // The one-slot array lets the lambda hand back the view it found. waitFor keeps polling
        // until find returns something other than null.
        StandInServers.waitFor(() -> (v[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return v[0];
    }

    protected static View waitShown(final View root, final String text) throws Exception {
        final View[] v = new View[1];
        StandInServers.waitFor(() -> (v[0] = find(root, text)) != null);
        return v[0];
    }

    protected static void waitToast(final String text) throws Exception {
        // Only the latest toast's text is compared, so the expected toast has to be the most
        // recent one when a poll runs.
        StandInServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View latestDialog() {
        // Expects a dialog to have been shown already, and returns the root view of its window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected View latestPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView();
    }

    protected Intent startedActivity(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity in order.
        StandInServers.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before the test works with its
        // views.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
