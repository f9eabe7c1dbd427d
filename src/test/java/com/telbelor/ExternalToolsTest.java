/*
 * Robolectric tests of ExternalTools, the object the game activity exposes for saving files,
 * opening pages, prompts, reporting and window flags. setUp resets the test app and starts the
 * game, and each test drives its tools. The helpers read the broadcasts the application sent and
 * the data of the next started ACTION_VIEW activity. The checks follow the tools into the bfglib
 * pieces: the rating flag shared with bfgRating, the newsletter form, bfgGameReporting log lines,
 * the placement call queue and the stored install referrer.
 */
package com.telbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.EditText;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExternalToolsTest {
    private NeActivity game;
    private ExternalTools tools;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        game = TestApp.startGame();
        tools = game.getExternalTools();
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static String viewed() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives null when no activity was started or it is not ACTION_VIEW, so tests can assert
        // that nothing was opened.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : null;
    }

    @Test
    public void savePictureWritesJpegAndAsksForMediaScan() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The file name takes the last path segment, an "HHAB_" prefix and ".jpg", so
        // "shots/level3" becomes HHAB_level3.jpg in the public Pictures directory.
        tools.AndroidSaveToPhotos("shots/level3", png.toByteArray());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HHAB_level3.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts().get(broadcasts().size() - 1).getAction());
        assertEquals(saved.getAbsolutePath(), broadcasts().get(broadcasts().size() - 1).getData().getPath());

        int sent = broadcasts().size();
        // Bytes that do not decode as an image leave no content and send no scan broadcast, so the
        // broadcast count stays the same.
        tools.AndroidSaveToPhotos("broken", new byte[] { 1, 2, 3 });
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HHAB_broken.jpg");
        assertEquals(0, broken.length());
        assertEquals(sent, broadcasts().size());
    }

    @Test
    public void saveMusicWritesTheBytesUnchanged() throws Exception {
        // Arbitrary bytes, not real audio; they are expected back byte for byte.
        byte[] music = { 'I', 'D', '3', 4, 0 };
        tools.AndroidSaveToMusics("tune", music);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "HHAB_tune.mp3");
        assertArrayEquals(music, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void languageIsTheDefaultLocales() {
        Locale.setDefault(Locale.GERMANY);
        // Takes the language of the default locale, so GERMANY gives "de".
        assertEquals("de", tools.getLang());
    }

    @Test
    public void linksOpenTheirPages() {
        assertTrue(tools.internetConnection());
        tools.openURL("https://www.example.com/news");
        assertEquals("https://www.example.com/news", viewed());
        tools.showPrivacy();
        assertEquals("https://www.example.com/privacy", viewed());
        tools.showTerms();
        assertEquals("https://www.example.com/terms", viewed());
        tools.showSupport();
        assertEquals("https://www.example.com/support", viewed());

        // At first nothing resolves the store intent, so nothing opens. Once an activity is
        // registered for that intent, the same call opens it.
        tools.installGameFinder();
        assertNull(viewed());
        Intent store = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("market://details?id=com.telvator.gamesappAndroidGoogleFree"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, info);
        tools.installGameFinder();
        assertEquals("market://details?id=com.telvator.gamesappAndroidGoogleFree", viewed());
    }

    @Test
    public void moreGamesOpensItsPageThenTheMainMenu() {
        tools.moreGamesPress();
        assertEquals("https://www.example.com/games", viewed());
        // idle runs posted work, so the main-menu callback that follows opening the page gets
        // logged.
        TestApp.idle();
        assertTrue(TestApp.logged("Callback", "goToMainMenu"));
    }

    @Test
    public void withoutInternetLinksSayNoConnection() {
        // goOffline makes internetConnection false. moreGamesPress then opens nothing and shows
        // the "No Internet Connection" alert instead.
        TestApp.goOffline();
        assertFalse(tools.internetConnection());
        tools.moreGamesPress();
        assertNull(viewed());
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void feedbackAndRateMeStartRateActivityUntilRatingHappened() throws Exception {
        tools.feedbackPress();
        // RateActivity starts asynchronously, so the test waits until a started activity is
        // queued. Its extra names the bfgRating method whose prompt it shows.
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("mainMenuGiveFeedback", TestApp.started(RateActivity.class).getStringExtra(ExternalTools.EXTRA_MESSAGE));
        tools.rateMe();
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("userDidSignificantEvent", TestApp.started(RateActivity.class).getStringExtra(ExternalTools.EXTRA_MESSAGE));

        assertFalse(tools.isRatedFunc());
        // ratePress opens the store page and stores the rating flag. After that, neither
        // feedbackPress nor rateMe starts RateActivity, which is checked after a pause and idle.
        tools.ratePress();
        assertEquals("market://details?id=com.telvator.hhabgoogfree", viewed());
        assertTrue(tools.isRatedFunc());
        tools.feedbackPress();
        tools.rateMe();
        Thread.sleep(300);
        TestApp.idle();
        assertNull(TestApp.started(RateActivity.class));
    }

    @Test
    public void rateActivityFinishesAfterItsPromptCloses() {
        Intent intent = new Intent(game, RateActivity.class).putExtra(ExternalTools.EXTRA_MESSAGE, "userDidSignificantEvent");
        ActivityController<RateActivity> rate = Robolectric.buildActivity(RateActivity.class, intent).setup();
        TestApp.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The neutral "Later" button closes the prompt without storing the flag, and the dismissal
        // finishes the activity.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertTrue(rate.get().isFinishing());
        assertFalse(tools.isRatedFunc());
    }

    @Test
    public void feedbackPromptOpensSupportFromRateActivityAndIsNotShownAgain() {
        Intent intent = new Intent(game, RateActivity.class).putExtra(ExternalTools.EXTRA_MESSAGE, "mainMenuGiveFeedback");
        ActivityController<RateActivity> rate = Robolectric.buildActivity(RateActivity.class, intent).setup();
        TestApp.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("https://www.example.com/support", shadowOf(rate.get()).getNextStartedActivity().getDataString());
        assertTrue(tools.isRatedFunc());
        // Pausing and resuming must not show a new prompt: the latest dialog is still the same
        // object.
        rate.pause().resume();
        assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newsletterRefusesABadAddressAndRecordsAGoodOne() {
        assertFalse(tools.isiSplashSubscr());
        tools.iSplashPress();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) shadowOf(form).getView();
        // A malformed address keeps the form open with an error and the flag unset; a valid one
        // closes the form and records the sign-up.
        email.setText("not-an-address");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(form.isShowing());
        assertTrue(email.getError() != null);
        assertFalse(tools.isiSplashSubscr());
        email.setText("player@example.com");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(form.isShowing());
        assertTrue(tools.isiSplashSubscr());
    }

    @Test
    public void reportingCallsReachTheAnalyticsService() {
        tools.registerGamePlay();
        tools.achievReg("ach_1");
        tools.logEvents(1);
        tools.logEvents(2);
        tools.logEvents(42);
        tools.logMinigame(5, "mg");
        tools.logMinigame(7, "mg");
        tools.logHo(13, "ho");
        // Nine calls yield exactly the eight expected lines. The custom event's third detail is
        // logged as null, and its JSON text as a parsed map.
        tools.logCustomEvent("found", 3, 2, "d1", "d2", "d2", "{\"score\": 10}");
        String[] expected = { "logGameCompleted", "logAchievementEarned ach_1", "logPurchasePayWallShown paywall",
                "logMainMenuShown", "logMiniGameStart mg", "logMiniGameSkipped mg", "logLevelFinished ho",
                "logCustomEvent found 3 2 d1 d2 null {score=10}" };
        for (String event : expected) {
            assertTrue(event, TestApp.logged("bfgGameReporting", event));
        }
        // The count makes sure no extra reporting line was logged.
        assertEquals(expected.length, org.robolectric.shadows.ShadowLog.getLogsForTag("bfgGameReporting").size());
    }

    @Test
    public void placementCloseReplaysTheFirstQueuedCall() throws Exception {
        // PlacementEvent is an inner class, so its constructor takes the enclosing ExternalTools
        // first, then the call name and its argument.
        Class<?> eventType = Class.forName("com.telbelor.ExternalTools$PlacementEvent");
        Constructor<?> constructor = eventType.getDeclaredConstructor(ExternalTools.class, String.class, Object.class);
        constructor.setAccessible(true);
        java.lang.reflect.Field queue = ExternalTools.class.getDeclaredField("placementEvents");
        queue.setAccessible(true);
        @SuppressWarnings("unchecked")
        Vector<Object> events = (Vector<Object>) queue.get(tools);
        // Two calls are queued straight into the private placementEvents vector.
        events.add(constructor.newInstance(tools, "achievReg", "ach_queued"));
        events.add(constructor.newInstance(tools, "logEvents", 3));

        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_OPENED", null), 0);
        TestApp.idle();
        assertTrue(PlacementController.isPlacementContentOpened);
        // Closing the placement content replays only the first queued call, achievReg, and leaves
        // the second in the queue, as the size of one shows.
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null), 0);
        TestApp.idle();
        assertFalse(PlacementController.isPlacementContentOpened);
        assertTrue(TestApp.logged("bfgGameReporting", "logAchievementEarned ach_queued"));
        assertFalse(TestApp.logged("bfgGameReporting", "logOptionsShown"));
        assertEquals(1, events.size());
    }

    @Test
    public void keepScreenOnToggles() {
        tools.AndroidNoSleep(1);
        // idle runs the posted window change before the flags are read.
        TestApp.idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tools.AndroidNoSleep(0);
        TestApp.idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void referrerBroadcastIsKept() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        new ReferrerCap().onReceive(game, referrer);
        // The receiver stores the "referrer" extra under the same key in that private preferences
        // file.
        assertEquals("utm_source=test", game.getSharedPreferences("com.mobileapptracker", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
