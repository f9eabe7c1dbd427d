/*
 * Runs under Robolectric so that the main looper can be advanced by hand and delayed notifications
 * land at known times. The tests check three rules of the library: timing, delivery and removal in
 * the notification center; settings taken from the settings file unless a stored value overrides
 * them; and how readFromJSON turns JSON into Java values. Every test starts from TestApp.reset().
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telbelor.TestApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    /**
     * Observer methods are named by string selectors. handle records each notification it gets,
     * and fail always throws.
     */
    public static class Observer {
        final List<NSNotification> received = new ArrayList<NSNotification>();

        public void handle(NSNotification notification) {
            received.add(notification);
        }

        public void fail(NSNotification notification) {
            throw new IllegalStateException("observer failed");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void notificationCenterCallsSelectorsAfterTheDelayUntilRemoved() {
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        Observer failing = new Observer();
        Observer observer = new Observer();
        // failing is registered ahead of observer, and observer still gets EVENT, so an observer
        // that throws must not stop delivery to later observers or break idleFor.
        center.addObserver(failing, "fail", "EVENT", null);
        center.addObserver(observer, "handle", "EVENT", null);
        // observer is registered for two names. removeObserver(observer) later must drop both,
        // since OTHER then never arrives.
        center.addObserver(observer, "handle", "OTHER", null);
        NSNotification notification = NSNotification.notificationWithName("EVENT", "sku");
        // The delay is 200 ms: nothing arrives after 100 ms, and exactly one delivery arrives by
        // 200 ms.
        center.postNotification(notification, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(observer.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, observer.received.size());
        // The posted instance itself is delivered, with its object "sku".
        assertSame(notification, observer.received.get(0));
        assertEquals("sku", observer.received.get(0).getObject());

        center.removeObserver(observer);
        center.postNotification(NSNotification.notificationWithName("OTHER", null), 0);
        // Even a delay of 0 goes through the looper, so the test idles before checking that
        // nothing arrived.
        TestApp.idle();
        assertEquals(1, observer.received.size());
    }

    @Test
    public void settingsComeFromTheFileUnlessStored() {
        TestApp.start(true);
        // The first start reads from the settings file: app_store "google" and a two-item branding
        // list.
        assertEquals("google", bfgSettings.getString("app_store", null));
        assertEquals(List.of("bfg_logo", "studio_logo"), bfgSettings.get("branding"));
        assertFalse(bfgSettings.getBoolean("rating_happened", false));
        bfgSettings.set("rating_happened", true);
        bfgSettings.set("app_store", "amazon");
        // After a second start, the stored values win over the file, including its app_store.
        TestApp.start(true);
        assertTrue(bfgSettings.getBoolean("rating_happened", false));
        assertEquals("amazon", bfgSettings.getString("app_store", null));
    }

    @Test
    public void readFromJSONGivesValuesOrTheFallback() {
        Hashtable<String, Object> values = bfgSettings.readFromJSON("{\"level\": 3, \"tags\": [\"a\"], \"extra\": {\"b\": true}}", null);
        // A JSON number comes back as an Integer, an array as a List and an object as a nested
        // Hashtable.
        assertEquals(3, values.get("level"));
        assertEquals(List.of("a"), values.get("tags"));
        assertEquals(true, ((Hashtable<?, ?>) values.get("extra")).get("b"));
        Hashtable<String, Object> fallback = new Hashtable<String, Object>();
        // Text that is not JSON gives back the very fallback object passed in, and an empty string
        // gives the fallback too (null here).
        assertSame(fallback, bfgSettings.readFromJSON("not json", fallback));
        assertNull(bfgSettings.readFromJSON("", null));
    }
}
