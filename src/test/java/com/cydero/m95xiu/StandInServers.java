package com.cydero.m95xiu;

import com.cj.lib.app.http.HttpClient;

import org.json.JSONObject;
import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import localserver.ApiServer;
import localserver.ChatServer;

/**
 * Starts the stand-in API and chat servers on this machine and points the app's one server
 * setting at them; helpers for the tests that run the app against them.
 */
public class StandInServers {

    public final ApiServer api;
    public final ChatServer chat;

    public StandInServers() throws Exception {
        // Frames run only as the clock moves, so the app's endless pulse animations cannot spin
        // the looper.
        ShadowChoreographer.setPaused(true);
        // As on a device, starting a screen the manifest does not declare fails.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        deviceApps();
        // The app's singletons outlive a test's application; each test starts from none.
        reset(com.cydero.m95xiu.live.gift2.GiftManager.class, "instance", null);
        reset(com.cydero.m95xiu.live.gift2.GiftManager.class, "ready", false);
        reset(com.cydero.m95xiu.util.ToolManager.class, "instance", null);
        reset(com.cydero.m95xiu.live.gift2.CarManager.class, "instance", null);
        reset(com.cydero.m95xiu.util.LiveDataCache.class, "instance", null);
        reset(com.cydero.m95xiu.util.AppPreferences.class, "instance", null);
        reset(com.cydero.android.gamemarket.mmshow.wxapi.WXPayEntryActivity.class, "orderId", null);
        chat = new ChatServer(0);
        chat.start();
        api = new ApiServer(0);
        api.setChatPort(chat.getPort());
        chat.setApi(api);
        api.start();
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + api.getPort());
    }

    /** The device's own apps that the app hands a step to: settings, camera, album, installer, browser. */
    private static void deviceApps() throws Exception {
        String[][] actionSchemeType = {
                {android.provider.Settings.ACTION_SETTINGS, null, null},
                {android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null, null},
                {android.content.Intent.ACTION_PICK, null, "image/*"},
                {"com.android.camera.action.CROP", null, "image/*"},
                {android.content.Intent.ACTION_VIEW, null, "application/vnd.android.package-archive"},
                {android.content.Intent.ACTION_VIEW, "http", null},
        };
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        for (int i = 0; i < actionSchemeType.length; i++) {
            android.content.ComponentName app = new android.content.ComponentName("com.android.system" + i, "com.android.system" + i + ".Main");
            android.content.IntentFilter filter = new android.content.IntentFilter(actionSchemeType[i][0]);
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            if (actionSchemeType[i][1] != null) {
                filter.addDataScheme(actionSchemeType[i][1]);
            }
            if (actionSchemeType[i][2] != null) {
                filter.addDataType(actionSchemeType[i][2]);
            }
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, filter);
        }
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public void stop() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        api.stop();
        chat.stop();
        // The app's clients still post to the main thread as the servers go; a window laid out
        // from such a post while Robolectric sets up the next test throws there. This test's
        // windows are closed now.
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            java.lang.reflect.Method remove = windows.getClass().getMethod("removeView", android.view.View.class, boolean.class);
            for (Object view : new java.util.ArrayList<>((java.util.List<?>) views.get(windows))) {
                remove.invoke(windows, view, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A form post straight to the stand-in, as another device would send it. */
    public JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + api.getPort() + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** The stand-in's record of an account (balances, goods), for a test to set up what it holds. */
    @SuppressWarnings("unchecked")
    public JSONObject account(int uid) throws Exception {
        java.lang.reflect.Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        return ((java.util.Map<Integer, JSONObject>) users.get(api)).get(uid);
    }

    /** The view, or the first below it, that passes the test; null when none does. */
    public static android.view.View find(android.view.View view, java.util.function.Predicate<android.view.View> p) {
        if (p.test(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View v = find(((android.view.ViewGroup) view).getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Launcher, main screen's live hall, a click on the anchor's cover once the gift list the main
     * screen asked for has come (a moment after it opened): the room it starts, brought up.
     */
    public static <T extends android.app.Activity> T enterFromHall(String anchor, Class<T> room) throws Exception {
        org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup();
        final android.content.Intent[] start = new android.content.Intent[1];
        waitFor(() -> (start[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        final MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, start[0]).setup().get();
        final android.view.View[] cover = new android.view.View[1];
        waitFor(() -> (cover[0] = find(main.getWindow().getDecorView(), v -> v.getTag() instanceof com.cydero.m95xiu.bean.AnchorBean
                && anchor.equals(((com.cydero.m95xiu.bean.AnchorBean) v.getTag()).anr_nick_name) && v.hasOnClickListeners())) != null);
        waitFor(() -> com.cydero.m95xiu.live.gift2.GiftManager.getInstance().isReady());
        cover[0].performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(room.getName(), next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(room, next).setup().get();
    }

    /** A finger's pull down the list, far enough to start its refresh. */
    public static void pull(android.view.View list) {
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {200, 230, 240, 590, 590};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * A finger's tap: after frames have laid the screen out and drawn it (which runs a page's
     * scroll to its end), and the view is scrolled into sight where its screen scrolls, a touch
     * down and up at the view's centre, sent to its window, which hands it to whatever is drawn
     * there. A view that is 0 wide or high, or not shown, gets no tap.
     */
    public static void tap(android.view.View view) throws Exception {
        android.view.View root = view.getRootView();
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888)));
            }
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        org.junit.Assert.assertTrue("not shown or 0 in size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // the click is posted behind the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (the replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
