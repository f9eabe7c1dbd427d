/*
 * Tests the branding screen that the start flow opens, and the launch-link path. images lists the
 * resource ids of the ImageViews in the content area, leaving out any that is also a Button, so
 * the test can watch each logo appear in turn. The branding test checks that the game pauses when
 * branding starts and is not resumed across a recreate. It also checks that the game resumes and
 * the game screen starts only once branding is tapped away and destroyed.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telbelor.NeActivity;
import com.telbelor.StartActivity;
import com.telbelor.TestApp;
import com.telvator.hhabgoogfree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrandingTest {
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    private static List<Integer> images(bfgBrandingViewController activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<Integer> images = new ArrayList<Integer>();
        // Ids are collected in child order, so the list shows the order in which the logos were
        // added.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView && !(content.getChildAt(i) instanceof Button)) {
                images.add(shadowOf(((ImageView) content.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        return images;
    }

    @Test
    public void brandingShowsEachImageInTurnAndATapEndsIt() {
        TestApp.start(true);
        // The branding start queued by the start flow, built here the way the platform would build
        // it.
        Intent intent = TestApp.started(bfgBrandingViewController.class);
        ActivityController<bfgBrandingViewController> branding = Robolectric.buildActivity(bfgBrandingViewController.class, intent).setup();
        assertTrue(TestApp.logged("StartActivity", "bfgManagerShouldPauseGame: paused"));
        // A recreate must neither resume the game nor report branding complete.
        branding.recreate();
        assertFalse(TestApp.logged("StartActivity", "bfgManagerShouldPauseGame: resumed"));
        assertFalse(TestApp.logged("StartActivity", "_handleBrandingComplete"));
        assertEquals(List.of(R.drawable.bfg_logo), images(branding.get()));

        // 600 ms of looper time passes the delay before the second logo is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(R.drawable.bfg_logo, R.drawable.studio_logo), images(branding.get()));

        ViewGroup content = branding.get().findViewById(android.R.id.content);
        // The last child, the most recently added, is tapped to end branding.
        content.getChildAt(content.getChildCount() - 1).performClick();
        TestApp.idle();
        assertTrue(branding.get().isFinishing());

        // Resume and completion are reported only once branding is destroyed, and then the game
        // screen is started.
        branding.pause().stop().destroy();
        TestApp.idle();
        assertTrue(TestApp.logged("StartActivity", "bfgManagerShouldPauseGame: resumed"));
        assertNotNull(TestApp.next(NeActivity.class));
    }

    @Test
    public void launchLinkReachesDeferredDeepLinkListener() {
        // A view intent carrying a link replaces the launcher intent; the deferred deep link
        // listener must log that link.
        Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse("hhab://promo/7"));
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        boolean received = false;
        // Scans the logs under every tag, because no tag is fixed for the listener's line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            received |= item.msg.startsWith("Received Deferred Deep link: hhab://promo/7 from provider: Big Fish");
        }
        assertTrue(received);
    }
}
