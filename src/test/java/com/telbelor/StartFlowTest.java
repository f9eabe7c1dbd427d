/*
 * Covers the start screen's paths to the game screen: the splash and loading dialogs, the storage
 * permission answered either way, warm restarts with and without the permission, a recreated start
 * screen, and the game screen's setup and teardown. Each test clears the singletons, launches
 * through TestApp.start, and uses TestApp.next to see whether the game screen was asked to start.
 * The denial test swaps in its own JVM security manager, so the app's exit call is caught and its
 * status read without ending the test run.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgreporting.bfgRave;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void coldStartShowsSplashThenOpensGame() {
        // With the permission granted at launch, setup shows both dialogs and queues the game
        // screen's start.
        ActivityController<StartActivity> start = TestApp.start(true);
        assertTrue(ShadowDialog.getShownDialogs().size() >= 2);
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        Dialog loading = ShadowDialog.getShownDialogs().get(1);
        assertTrue(splash.isShowing() && loading.isShowing());
        assertNotNull(TestApp.next(NeActivity.class));
        // Stopping the start screen, as happens when the game screen covers it, must dismiss both
        // dialogs.
        start.pause().stop();
        assertFalse(splash.isShowing() || loading.isShowing());
    }

    @Test
    public void deniedPermissionShowsFailedDialogWhoseButtonEndsTheApp() throws Exception {
        ActivityController<StartActivity> start = TestApp.start(false);
        StartActivity activity = start.get();
        // Without the permission, no game screen starts until an answer arrives.
        assertNull(TestApp.next(NeActivity.class));
        String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE };
        // Feeds back one denial with request code 198, as the platform would.
        activity.onRequestPermissionsResult(198, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission denied", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Go to the Application Manager and allow the permission for this game"));
        // Not cancelable, so only its button leaves the dialog.
        assertFalse(shadowOf(dialog).isCancelable());

        SecurityManager previous = System.getSecurityManager();
        // A one-element array lets the anonymous manager store the exit status; -1 means no exit
        // has been seen yet.
        int[] exit = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other check keeps the rest of the test running under this manager.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing after recording the status stops System.exit from ending the test JVM.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            assertTrue(activity.isFinishing());
            start.pause().stop().destroy();
            // The exit may come from another thread, so the looper is polled up to 500 times, 10
            // ms apart, until status 0 is seen.
            TestApp.await(() -> exit[0] == 0);
        } finally {
            // Restored in finally so a failed assertion does not leave exit calls trapped for
            // later tests.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void recreatedStartActivityAloneHearsNotifications() {
        // Both the old and the recreated start screen have existed, yet the posted notification
        // must produce exactly one goToMainMenu line.
        TestApp.start(true).recreate();
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null), 0);
        TestApp.idle();
        assertEquals(1, ShadowLog.getLogsForTag("Callback").stream().filter(item -> item.msg.equals("goToMainMenu")).count());
    }

    @Test
    public void grantedPermissionResultOpensGame() {
        // With no permission at launch, the later granted answer alone must start the game screen.
        StartActivity activity = TestApp.start(false).get();
        activity.onRequestPermissionsResult(198, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotNull(TestApp.next(NeActivity.class));
    }

    @Test
    public void warmStartOpensGameOnceGrantedAfterStopWithoutPermission() {
        ActivityController<StartActivity> start = TestApp.start(false);
        // The stop by itself must not start the game screen.
        start.pause().stop();
        assertNull(TestApp.next(NeActivity.class));
        // Granting while stopped, then restarting, must make the resume open the game screen.
        shadowOf(start.get().getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        start.restart().resume();
        TestApp.idle();
        assertNotNull(TestApp.next(NeActivity.class));
    }

    @Test
    public void warmStartAfterStopWithPermissionOpensNothingNew() {
        ActivityController<StartActivity> start = TestApp.start(true);
        assertNotNull(TestApp.next(NeActivity.class));
        // next already consumed the game screen's start, so a stop and restart must not queue
        // another.
        start.pause().stop().restart().resume();
        TestApp.idle();
        assertNull(TestApp.next(NeActivity.class));
    }

    @Test
    public void gameScreenRegistersRaveDelegateAndKeepsPurchaseServiceInStep() throws Exception {
        TestApp.start(true);
        // Only created, so the checks below see what onCreate alone sets up.
        ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class, TestApp.started(NeActivity.class)).create();
        assertSame(game.get(), NeActivity.getInstance());
        // The delegate field is private, so it is read by reflection.
        Field delegate = bfgRave.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        assertTrue(delegate.get(bfgRave.sharedInstance()) instanceof mybfgRaveDelegate);
        // The rest of the lifecycle must forward each step to the purchase controller, one log
        // line per call, and destroying must clear the static instance.
        game.start().resume().pause().destroy();
        for (String call : new String[] { "startUsingService", "resumeUsingService", "pauseUsingService", "cleanupService" }) {
            assertTrue(call, TestApp.logged("PurchaseController", "Call: " + call));
        }
        assertNull(NeActivity.getInstance());
    }
}
