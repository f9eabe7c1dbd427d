/*
 * Tests the test-session screen without running its onCreate. setUp builds the activity uncreated,
 * initializes the Facebook SDK with the configured app id, clears the current token, injects a
 * CallbackManager and runs the private createUI by reflection. Buttons are reached through their
 * private fields, and status clicks requestPermissionButton and reads the label. answerLogin plays
 * the login activity by answering the request the screen started. The last test checks that two
 * proxy activities forward start requests, unchanged, to their scene context or plugin.
 */
package co.midalor.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TextView;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginProxyActivity;
import co.midalor.sdk.ui.SceneContextProxyActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.telbelor.TestApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen's signature check stays in force and fails under Robolectric, so these tests begin
 * behind it: they do what onCreate does after the check, then drive the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTestScreenTest {
    private FacebookTestSessionActivity screen;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.start(true);
        // get() without create(), so onCreate and its signature check never run.
        screen = Robolectric.buildActivity(FacebookTestSessionActivity.class).get();
        FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));
        FacebookSdk.sdkInitialize(screen.getApplicationContext());
        // Cleared so that each test starts from "No Session Found" whatever token the SDK
        // restored.
        AccessToken.setCurrentAccessToken(null);
        // This and the createUI call repeat by hand the steps onCreate takes after the check.
        field("callbackManager").set(screen, CallbackManager.Factory.create());
        Method createUI = FacebookTestSessionActivity.class.getDeclaredMethod("createUI");
        createUI.setAccessible(true);
        createUI.invoke(screen);
    }

    private static Field field(String name) throws Exception {
        Field field = FacebookTestSessionActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Button button(String name) throws Exception {
        return (Button) field(name).get(screen);
    }

    private String status() throws Exception {
        // Clicking requestPermissionButton is what refreshes statusLabel, so each status()
        // reflects the tokens present at that moment.
        button("requestPermissionButton").performClick();
        return ((TextView) field("statusLabel").get(screen)).getText().toString();
    }

    private static AccessToken token(String value, Set<String> permissions) {
        // A TEST_USER token valid for one hour (3600000 ms) from now, carrying the given
        // permissions and the configured app id.
        return new AccessToken(value, RaveSettings.get(RaveSettings.Facebook.ApplicationId), "user", permissions, null,
                AccessTokenSource.TEST_USER, new Date(System.currentTimeMillis() + 3600000), new Date());
    }

    /** Plays the sign-in service: the login screen's request, answered with a token that grants its permissions, or cancelled. */
    private Set<String> answerLogin(String tokenOrNullToCancel) throws Exception {
        // Pops the login request that the last button click started.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        Parcelable request = login.intent.getParcelableExtra("request");
        // getPermissions is not public, so it is called by reflection; its result is what the test
        // compares against the configured read permissions.
        Method getPermissions = request.getClass().getDeclaredMethod("getPermissions");
        getPermissions.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<String> permissions = (Set<String>) getPermissions.invoke(request);
        Intent data = null;
        if (tokenOrNullToCancel != null) {
            // createTokenResult builds the parcelable result that is put under the
            // "com.facebook.LoginFragment:Result" extra, as a real login answer would carry it.
            Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
            Method createTokenResult = resultType.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            createTokenResult.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token(tokenOrNullToCancel, permissions)));
        }
        // A cancelled login is delivered as RESULT_CANCELED with null data.
        screen.onActivityResult(login.requestCode, tokenOrNullToCancel != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return permissions;
    }

    @Test
    public void signatureCheckStopsTheScreen() {
        // Creating the activity runs the signature check, which throws NullPointerException under
        // Robolectric.
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(FacebookTestSessionActivity.class).create());
    }

    @Test
    public void statusSaysWhichSessionsExist() throws Exception {
        assertEquals("No Session Found", status());
        // A default token alone gives "Default Session Exists". Adding a special token gives the
        // combined text, and clearing the default leaves "Special Session Exists".
        AccessToken.setCurrentAccessToken(token("default", Collections.<String>emptySet()));
        assertEquals("Default Session Exists", status());
        FacebookTestSessionActivity.setSpecialFacebookToken(screen, "special");
        assertEquals("Special and Default Session Exists", status());
        AccessToken.setCurrentAccessToken(null);
        assertEquals("Special Session Exists", status());
    }

    @Test
    public void clearSessionLogsOutAndDropsTheSpecialToken() throws Exception {
        AccessToken.setCurrentAccessToken(token("default", Collections.<String>emptySet()));
        FacebookTestSessionActivity.setSpecialFacebookToken(screen, "special");
        button("clearSession").performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FacebookTestSessionActivity.getSpecialFacebookToken(screen));
        assertEquals("Session Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("No Session Found", ((TextView) field("statusLabel").get(screen)).getText().toString());
    }

    @Test
    public void normalLoginKeepsTheTokenWithTheTrimmedReadPermissions() throws Exception {
        // Spaces are trimmed and the empty item between the two commas is dropped, leaving three
        // permissions.
        RaveSettings.set(RaveSettings.Facebook.ReadPermissions, " email , public_profile,,user_friends");
        button("createNormalSession").performClick();
        assertEquals(new HashSet<String>(Arrays.asList("email", "public_profile", "user_friends")), answerLogin("normal"));
        assertEquals("normal", AccessToken.getCurrentAccessToken().getToken());
        assertEquals("Default Session Exists", ((TextView) field("statusLabel").get(screen)).getText().toString());
    }

    @Test
    public void specialLoginMovesTheTokenIntoPreferences() throws Exception {
        button("createSpecialSession").performClick();
        answerLogin("fresh");
        assertEquals("fresh", FacebookTestSessionActivity.getSpecialFacebookToken(screen));
        // After a special login, the token is kept in preferences and the current token is
        // cleared.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Special Session Exists", ((TextView) field("statusLabel").get(screen)).getText().toString());
    }

    @Test
    public void cancelledSpecialLoginMovesTheTokenAlreadyThere() throws Exception {
        // Even when the login is cancelled, a token already current is moved into preferences.
        AccessToken.setCurrentAccessToken(token("earlier", Collections.<String>emptySet()));
        button("createSpecialSession").performClick();
        answerLogin(null);
        assertEquals("earlier", FacebookTestSessionActivity.getSpecialFacebookToken(screen));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void proxiesForwardRequestsWithTheirCodes() throws Exception {
        final List<Object> forwarded = new ArrayList<Object>();
        Intent intent = new Intent("login");
        // The lambda serves as the RaveSceneContext and receives the intent and request code
        // unchanged.
        new SceneContextProxyActivity((RaveSceneContext) (i, code) -> forwarded.add(Arrays.asList(i, code))).startActivityForResult(intent, 7);
        assertEquals(Arrays.asList(intent, 7), forwarded.remove(0));

        RaveConnectPlugin plugin = new RaveConnectPlugin() {
            @Override
            public void startActivityForResult(Intent i, int code) {
                forwarded.add(Arrays.asList(i, code));
            }

            @Override
            public void startIntentSenderForResult(IntentSender sender, int code, Intent fill, int mask, int values, int extra) {
                forwarded.add(Arrays.asList(sender, code, fill, mask, values, extra));
            }
        };
        // The plugin proxy is built on the application. Request codes and all six intent-sender
        // arguments pass through as given, including a null sender.
        RaveConnectPluginProxyActivity proxy = new RaveConnectPluginProxyActivity(plugin, RuntimeEnvironment.getApplication());
        proxy.startActivityForResult(intent, 9001);
        assertEquals(Arrays.asList(intent, 9001), forwarded.remove(0));
        proxy.startIntentSenderForResult(null, 9002, intent, 1, 2, 3);
        assertEquals(Arrays.asList(null, 9002, intent, 1, 2, 3), forwarded.remove(0));
        // assertSame requires the very string object the application returns, not just equal text.
        assertSame(RuntimeEnvironment.getApplication().getPackageName(), proxy.getPackageName());
    }
}
