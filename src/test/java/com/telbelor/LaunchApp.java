/*
 * Drives one launch of the app under Robolectric and writes a PNG of each screen it reaches. The
 * launch test starts StartActivity from a launcher intent, captures the splash dialog and answers
 * the storage request. On denial it captures the alert and stops. On grant it builds each activity
 * the app asked to start, branding and then the game screen, by draining the recorded start
 * intents through TestApp.started. shot idles the main looper before drawing so posted layout work
 * has run, and the Dialog and Activity overloads pass their window's decor view.
 */
package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telvator.bfglib.bfgBrandingViewController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as the launcher does, answers the storage permission request as
 * -Dstorage says (grant, the default, or deny), plays the activity manager for the screens that the
 * app opens and saves a screenshot of each under target/screens. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Relative path, so it resolves against the directory the test runs in; shot creates it on
     * first use.
     */
    private static final File SCREENS = new File("target/screens");

    private static void shot(View view, String name) throws Exception {
        TestApp.idle();
        SCREENS.mkdirs();
        // A view that was never laid out reports 0 by 0, and createBitmap rejects a zero size, so
        // each side is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + new File(SCREENS, name));
    }

    private static void shot(Dialog dialog, String name) throws Exception {
        shot(dialog.getWindow().getDecorView(), name);
    }

    private static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    @Test
    public void launch() throws Exception {
        // Any value other than "deny", including no property at all, means grant.
        boolean grant = !"deny".equals(System.getProperty("storage"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        TestApp.idle();
        // The first dialog shown during setup is taken as the splash.
        shot(ShadowDialog.getShownDialogs().get(0), "1-splash.png");

        ShadowActivity.PermissionsRequest request = shadowOf(start.get()).getLastRequestedPermission();
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The grant must also reach the shadow application, so later permission checks agree with
        // the answer passed to onRequestPermissionsResult.
        if (grant) {
            shadowOf(start.get().getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The answer array holds one entry, matching a request for a single permission.
        start.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { answer });
        if (!grant) {
            shot(ShadowAlertDialog.getLatestAlertDialog(), "2-storage-denied.png");
            System.out.println("Storage denied: the dialog's OK button ends the app.");
            return;
        }

        // Takes the game screen's start intent and drops any recorded before it; the branding
        // start is then looked up among what remains.
        Intent game = TestApp.started(NeActivity.class);
        // Stopping StartActivity mirrors it leaving the foreground once another activity covers
        // it.
        start.pause().stop();
        ActivityController<bfgBrandingViewController> branding = Robolectric.buildActivity(bfgBrandingViewController.class, TestApp.started(bfgBrandingViewController.class)).setup();
        TestApp.idle();
        shot(branding.get(), "2-branding.png");
        // Moves the main looper's clock four seconds ahead so branding steps posted with delays
        // get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        branding.pause().stop().destroy();
        TestApp.idle();

        Intent again = TestApp.started(NeActivity.class);
        // Prefers a game-screen intent the app sent again after branding, else the one taken
        // earlier.
        NeActivity screen = Robolectric.buildActivity(NeActivity.class, again != null ? again : game).setup().get();
        TestApp.idle();
        shot(screen, "3-game.png");
        // Compares with the static instance the game screen keeps, to show whether this built
        // activity is the one it registered.
        System.out.println("Game screen shown: " + (NeActivity.getInstance() == screen));
    }
}
