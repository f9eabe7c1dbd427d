/*
 * Robolectric tests of the app-data-keys manager against a local SocialServer seeded with keys.
 * Each test resets and starts the test app, and serve points ServerURL at a fresh server.
 * Listeners append their arguments to answers, and answer waits for the oldest entry and removes
 * it. store and table seed and read the AppDataKey rows directly, so a test can compare what the
 * server reports with what the local table holds afterwards.
 */
package co.midalor.sdk.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.server.SocialServer;

import com.sun.net.httpserver.HttpServer;
import com.telbelor.TestApp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataKeysTest {
    /**
     * Three 32-character ids. selectKey and deactivateKey accept them as raveIds, unlike "abc" in
     * the refusal test.
     */
    private static final String A = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
    private static final String B = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
    private static final String C = "cccccccccccccccccccccccccccccccc";

    private SocialServer server;
    private RaveAppDataKeysManagerImpl keys;
    /**
     * Filled by listener callbacks and emptied in order by answer. Tests that expect an immediate
     * answer read it directly.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.start(true);
        keys = (RaveAppDataKeysManagerImpl) MidaLor.getManager().getAppDataKeysManager();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // The server is stopped only when still set; withoutServerTheTableAnswers stops it
            // itself and clears the field.
            server.stop();
        }
    }

    private void serve(String... seeds) throws Exception {
        // Port 0 lets the server take a free port. Seeds are keys, optionally suffixed with
        // ":selected", ":rejected" or ":unresolved".
        server = new SocialServer(0, seeds).start();
        RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:" + server.getPort());
    }

    private static AppDataKeyDao dao() {
        return MidaLor.getManager().getMediator().getDaoSession().getAppDataKeyDao();
    }

    private static List<String> table() {
        List<String> result = new ArrayList<String>();
        for (AppDataKey key : dao().loadAll()) {
            result.add(key.getKey());
        }
        return result;
    }

    private static void store(String key) {
        AppDataKey row = new AppDataKey();
        row.setKey(key);
        dao().insert(row);
    }

    /** Waits for the next answer to a listener and gives its values. */
    private Object[] answer() throws Exception {
        // Blocks until some callback has run, so replies from the network are awaited before any
        // assertion.
        TestApp.await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private RaveCompletionListener done() {
        return e -> answers.add(new Object[] { e });
    }

    @Test
    public void fetchAvailableMakesTheTableMatchTheServer() throws Exception {
        serve(A, B);
        store(C);
        store(B);
        keys.fetchAvailable((list, e) -> answers.add(new Object[] { list, e }));
        Object[] answer = answer();
        // The list comes back in server order. Afterwards the table holds B then A: C, which the
        // server lacks, is removed, B is kept and A is appended.
        assertEquals(Arrays.asList(A, B), answer[0]);
        assertNull(answer[1]);
        assertEquals(Arrays.asList(B, A), table());
    }

    @Test
    public void fetchCurrentStateStoresAndReportsIt() throws Exception {
        serve(A + ":selected", B + ":rejected", C + ":unresolved");
        keys.fetchCurrentState((selected, rejected, unresolved, e) -> answers.add(new Object[] { selected, rejected, unresolved, e }));
        Object[] answer = answer();
        assertEquals(A, answer[0]);
        assertEquals(Arrays.asList(B), answer[1]);
        assertEquals(Arrays.asList(C), answer[2]);
        assertNull(answer[3]);
        assertEquals(A, keys.getLastSelectedKey());
        // Rejected keys are stored as rows with the Rejected flag, and this count of one shows
        // that B was written with it.
        assertEquals(1, dao().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true), AppDataKeyDao.Properties.Key.eq(B)).count());

        keys.fetchSelected((key, e) -> answers.add(new Object[] { key, e }));
        assertEquals(A, answer()[0]);
        keys.fetchUnresolved((list, e) -> answers.add(new Object[] { list, e }));
        assertEquals(Arrays.asList(C), answer()[0]);
    }

    @Test
    public void replyWithoutRejectedReportsTheJsonError() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            // The body lacks a "rejected" member. The listener therefore gets a RaveException
            // caused by the JSONException, and nothing is written to the table.
            byte[] body = "{\"selected\": null, \"unresolved\": []}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:" + broken.getAddress().getPort());
            keys.fetchCurrentState((selected, rejected, unresolved, e) -> answers.add(new Object[] { e }));
            assertTrue(((RaveException) answer()[0]).getCause() instanceof JSONException);
            assertTrue(table().isEmpty());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void selectAndDeactivateChangeServerAndTable() throws Exception {
        serve(A + ":selected", B);
        keys.selectKey(B, done());
        assertNull(answer()[0]);
        // After selecting B, the table holds B alone, since it started empty.
        assertEquals(Arrays.asList(B), table());
        keys.fetchSelected((key, e) -> answers.add(new Object[] { key, e }));
        assertEquals(B, answer()[0]);

        keys.deactivateKey(A, done());
        assertNull(answer()[0]);
        keys.fetchAvailable((list, e) -> answers.add(new Object[] { list, e }));
        assertEquals(Arrays.asList(B), answer()[0]);

        // C was never served, so the refusal's message reaches the listener as the RaveException
        // message.
        keys.deactivateKey(C, done());
        assertEquals("No such key: " + C, ((RaveException) answer()[0]).getMessage());
    }

    @Test
    public void keysThatAreNotRaveIdsAreRefusedWithoutARequest() throws Exception {
        keys.selectKey(null, done());
        keys.deactivateKey("abc", done());
        // Both refusals arrive during the calls themselves, in call order. The sleep and idle that
        // follow confirm that no further callback, and so no request, comes later.
        assertEquals("key must not be null", ((RaveException) answers.get(0)[0]).getMessage());
        assertEquals("key is not a valid raveId: abc", ((RaveException) answers.get(1)[0]).getMessage());
        Thread.sleep(200);
        TestApp.idle();
        assertEquals(2, answers.size());
    }

    @Test
    public void withoutServerTheTableAnswers() throws Exception {
        serve(A + ":selected", C + ":unresolved");
        keys.fetchCurrentState((selected, rejected, unresolved, e) -> answers.add(new Object[] { e }));
        answer();
        keys.selectKey(B, done());
        answer();
        assertEquals(B, keys.getLastSelectedKey());
        server.stop();
        server = null;
        keys.fetchAvailable((list, e) -> answers.add(new Object[] { list, e }));
        Object[] answer = answer();
        // With the server gone, the answer is the table's rows in insertion order: A and C from
        // fetchCurrentState, then B from selectKey. fetchSelected gives the last selected key.
        assertEquals(Arrays.asList(A, C, B), answer[0]);
        assertNull(answer[1]);
        keys.fetchSelected((key, e) -> answers.add(new Object[] { key, e }));
        answer = answer();
        assertEquals(B, answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void offlineModeAnswersFromTheTableWithoutARequest() {
        store(A);
        RaveSettings.set(RaveSettings.General.OfflineMode, "true");
        RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:9");
        keys.fetchAvailable((list, e) -> answers.add(new Object[] { list, e }));
        // The answer is present right after the call returns, so it came from the table without
        // waiting on a request.
        assertEquals(Arrays.asList(A), answers.get(0)[0]);
        assertNull(answers.get(0)[1]);
    }

    @Test
    public void stateObserverOnAFreshServerSelectsTheUserThenFollowsUserChanges() throws Exception {
        // With no seeds the server has no selected key, so setting the observer selects the
        // current user's raveId. It is reported once, with an empty unresolved list.
        serve();
        String raveId = MidaLor.getCurrentUser().getRaveId();
        keys.setStateObserver((selected, unresolved) -> answers.add(new Object[] { selected, unresolved }));
        Object[] state = answer();
        assertEquals(raveId, state[0]);
        assertEquals(new ArrayList<String>(), state[1]);
        Thread.sleep(200);
        TestApp.idle();
        assertTrue(answers.isEmpty());

        keys.selectKey(B, done());
        assertNull(answer()[0]);
        // Changing the current user triggers another state report, which carries B as selected
        // from the earlier selectKey.
        RaveUsers.setCurrentUser(new RaveUsers.RaveUser(C));
        assertEquals(B, answer()[0]);
    }
}
