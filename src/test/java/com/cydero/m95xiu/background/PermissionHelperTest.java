/*
 * Tests ShadowPermissionActivity, an activity started with a permission list and a listener that
 * hears one boolean answer. A permission already granted answers true at once and finishes the
 * activity. A refusal shows a tip dialog. Its settings button opens the app's details page and
 * asks again on return; its cancel button answers false and finishes. The test supplies refusals
 * by calling onRequestPermissionsResult itself with request code 118, and finds the dialog's
 * buttons by their text.
 */
package com.cydero.m95xiu.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.m95xiu.core.ShadowPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The invisible activity asks for permissions and reports the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every answer the listener hears is kept, so a test can check both the value and that exactly
     * one came.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();

    private ShadowPermissionActivity ask(String permission) {
        ShadowPermissionActivity.start(app, new String[] {permission}, new ShadowPermissionActivity.PermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
                answers.add(granted);
            }
        });
        // Under Robolectric, start only records the Intent; the test takes it and builds the
        // activity from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShadowPermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ShadowPermissionActivity.class, started).setup().get();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly. Returns the first match or null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    @Test
    public void aPermissionAlreadyHeldAnswersAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowPermissionActivity activity = ask(Manifest.permission.CAMERA);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusalShowsTheTipWhichLeadsToTheSettingsOrReportsTheRefusal() {
        ShadowPermissionActivity activity = ask(Manifest.permission.CAMERA);
        // The first request is kept so that a later request can be told apart from it by identity.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(118, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        View root = tip.getWindow().getDecorView();
        assertTrue(find(root, "无法拍照，请将\"95美女秀\"的拍照权限设置为允许") != null);

        // 去设置: the app's settings page; coming back asks again
        find(root, "去设置").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Coming back from settings with result 0 makes the activity request the permission again.
        // The main looper is idled 200 ms before checking that a new request was made.
        shadowOf(activity).receiveResult(settings, 0, null);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(asked != shadowOf(activity).getLastRequestedPermission());

        // still refused, 取消: the caller hears "not granted"
        activity.onRequestPermissionsResult(118, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The second refusal shows the same tip dialog again.
        assertTrue(tip.isShowing());
        find(root, "取消").performClick();
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        assertTrue(activity.isFinishing());
        assertFalse(tip.isShowing());
    }
}
