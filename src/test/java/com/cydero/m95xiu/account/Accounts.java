package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers the account tests share. */
class Accounts {

    /** The next activity started, which must be of the given class. */
    static Intent nextStarted(Application app, Class<?> cls) throws Exception {
        // A one-slot array lets the lambda keep the last intent it polled, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // `getNextStartedActivity` removes each intent from Robolectric's queue, so intents for
        // other classes started earlier are consumed and dropped while polling. The wait ends only
        // on one whose component class name equals `cls`.
        StandInServers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /** An account signed up at the stand-in and logged in, saved the way the sign-up screen saves it. */
    static JSONObject logIn(StandInServers servers, String account, String password) throws Exception {
        // `register_type` 1 with a username and password creates the account, and a `result` of 1
        // is taken as success.
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", password,
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        // The reply is stored through the one-key-registration login path. The password is then
        // put on the user object and the user saved before the logged-in flag is set, mirroring
        // the sign-up screen's order.
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().getUser().setuPassword(password);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        return reply;
    }

    /** Waits for this toast. */
    static void toast(String text) throws Exception {
        // `waitFor` polls until the latest toast text equals `text`.
        try {
            StandInServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // On timeout the bare failure is replaced with one naming both the wanted toast and
            // the last one seen.
            throw new AssertionError("wanted toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The first view under root that is a TextView showing the text (or, for null, an EditText). */
    static TextView find(View root, String text) {
        // With a null `text`, the first `EditText` matches, whatever it shows; otherwise any
        // `TextView` whose text equals `text` exactly matches. The root is tested before its
        // children, so the search is depth-first in pre-order and returns the first hit.
        if (text == null ? root instanceof EditText
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // A non-`ViewGroup` root fails the loop test at once, so leaf views end the recursion and
        // yield null when they do not match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Types the picture code the stand-in showed this device into the SMS-code dialog and confirms. */
    static void confirmSmsDialog(StandInServers servers, Application app, String pictureCode) {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last shown dialog that is an `SmsCodeDialog` and still showing. Callers
            // must have one open, because a null `dialog` fails at the next line.
            dialog = d instanceof com.cydero.m95xiu.View.SmsCodeDialog && d.isShowing() ? d : dialog;
        }
        View root = dialog.getWindow().getDecorView();
        // The dialog's first `EditText` receives the code, then the button whose text is exactly
        // "确定" is clicked.
        find(root, null).setText(pictureCode);
        find(root, "确定").performClick();
    }

    static String pictureCode(StandInServers servers, Application app) {
        return localserver.AccountPaths.captchaOf(servers.api, com.cydero.m95xiu.util.AndroidUtils.getDeviceId4(app));
    }

    /** Binds the phone to the account whose log-in reply this is, straight at the stand-in. */
    static void bindPhone(StandInServers servers, JSONObject loginReply, String phone) throws Exception {
        JSONObject msg = loginReply.optJSONObject("msg");
        // The uid is the numeric `id` of the reply's `msg` object, sent as text; a missing id
        // becomes "0".
        String uid = String.valueOf(msg.optInt("id"));
        servers.post("/myprofile/sendsmsv2.php", "type", "3", "uid", uid, "session_id", msg.optString("session_id"),
                "phone", phone);
        JSONObject r = servers.post("/user/binding.php", "uid", uid, "phone", phone,
                "code", localserver.AccountPaths.smsCodeOf(servers.api, phone));
        assertEquals(1, r.optInt("result"));
    }

    /** Logs the app out, as the settings screen does. */
    static void logOut(Application app) {
        // Clears the login flag first, then lets `AppPreferences` drop the stored session for
        // `app`.
        AppPreferences.getInstance().setLogin(false);
        AppPreferences.getInstance().logout(app);
    }

    /** Opens the main screen's mine tab (logged in), clicks the head view's item and returns the screen it starts. */
    static Intent fromMineHead(Application app, int id, Class<?> cls) throws Exception {
        // `setup()` takes the main screen through create, start and resume, so its tabs can be
        // clicked.
        com.cydero.m95xiu.MainActivity main = org.robolectric.Robolectric.buildActivity(com.cydero.m95xiu.MainActivity.class).setup().get();
        main.findViewById(com.cydero.android.gamemarket.mmshow.R.id.rl_mine).performClick();
        // The item in the mine tab's head view may not exist or be visible right after the tab
        // click, so this waits until it is shown before clicking it.
        StandInServers.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        return nextStarted(app, cls);
    }
}
