/*
 * Logs an account in again from a saved uid and session id and reports the outcome through
 * SessionListener. startSession reads the saved login from AppPreferences and calls
 * requestSession, which posts the uid. On result 1 it applies the reply to AppPreferences as a
 * normal login, saves the user and marks it logged in; on result 2 it logs out. On success,
 * onUserInfoSaved(true) fires before onLoginResult.
 */
package com.cydero.m95xiu.session;

import android.content.Context;

import com.cj.lib.app.http.HttpClient;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;

/**
 * 会话登录: logs an account in again with its saved session (start of the app, switching
 * accounts) through /user/sessionv2.php, whose reply has the shape of the password login.
 */
public class SessionManager {

    public interface SessionListener {
        /**
         * @param result 1 logged in, 2 the session is no longer valid (logged in on another
         *               device), 0 not logged in / request failed
         */
        void onLoginResult(int result);

        void onUserInfoSaved(boolean isSuccess);
    }

    private Context context;
    private SessionListener listener;

    /**
     * @param type 1: 会话登录 (the only kind)
     */
    public SessionManager(Context context, int type, SessionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Logs in with the saved account, or reports 0 when none is logged in.
     */
    public void startSession() {
        // When not logged in, no request is made and 0 is reported at once, without
        // onUserInfoSaved.
        if (AppPreferences.getInstance().isLogin()) {
            requestSession("" + AppPreferences.getInstance().getUser().getuId(), AppPreferences.getInstance().getUser().getuSessionId());
        } else if (listener != null) {
            listener.onLoginResult(0);
        }
    }

    public void requestSession(String uid, String sessionId) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", uid);
        // postJson sends the current user's session_id, so the account's one is set there first.
        AppPreferences.getInstance().getUser().setuSessionId(sessionId);
        ApiRequest.postJson("/user/sessionv2.php", params, new HttpClient.HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean ok, JSONObject result) {
                // A failed request, a null reply and a missing result field all count as 0.
                int res = ok && result != null ? result.optInt("result", 0) : 0;
                if (res == 1) {
                    // Login is marked only after the reply has been applied and the user saved;
                    // onUserInfoSaved then reports success.
                    AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_normalLogin, result);
                    AppPreferences.loadCounts(result);
                    AppPreferences.getInstance().saveUser();
                    AppPreferences.getInstance().updateAnalyticsAccount();
                    AppPreferences.getInstance().setLogin(true);
                    if (listener != null) {
                        listener.onUserInfoSaved(true);
                    }
                } else if (res == 2) {
                    AppPreferences.getInstance().setLogin(false);
                    AppPreferences.getInstance().logout(context);
                }
                if (listener != null) {
                    // Any result other than 1 or 2, for example 3, is passed on as 0, so listeners
                    // only ever see 0, 1 or 2.
                    listener.onLoginResult(res == 1 || res == 2 ? res : 0);
                }
            }
        });
    }
}
