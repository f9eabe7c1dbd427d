/*
 * Test screen for creating, storing and clearing Facebook login sessions. onCreate checks the
 * package signature, sets up and initializes the Facebook SDK, creates the CallbackManager and
 * builds a button layout in code. onResume and the button actions refresh the status label through
 * updateUI. A login starts in createSession, which registers a callback on the shared LoginManager
 * and then starts the login; the result comes back through onActivityResult into callbackManager.
 * A "special" session copies the resulting access token into private SharedPreferences and clears
 * the SDK's current token, so the default and special sessions are tracked apart.
 */
package co.midalor.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FacebookTestSessionActivity extends Activity {

    public interface SessionKeyListener
    {
        public void onSessionKey(String sessionKey);
    }

    /**
     * Static, so it keeps the mode of the most recent createSession call across instances of this
     * activity.
     */
    private static boolean specialStorage = false;

    private static final String TAG = "FacebookTestSessionActivity";

    // Keys for sharedPreferences
    private static final String SHARED_PREF_KEY = "co.midalor.fbtest";
    /**
     * Key inside the "co.midalor.fbtest" preferences file under which the special token string is
     * kept; no entry means no special session.
     */
    private static final String SHARED_PREF_KEY_SPECIAL_TOKEN = "SpecialToken";

    /**
     * Created in onCreate before createUI, so button handlers and onActivityResult find it set; it
     * hands login results to whatever callback is registered on LoginManager.
     */
    private CallbackManager callbackManager;

    private TextView statusLabel;
    private Button createNormalSession;
    private Button createSpecialSession;
    private Button clearSession;
    private Button requestPermissionButton;

    // Kills the process if the APK signature does not match the expected one
    private void checkSignature() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (1961694519 != info.signatures[0].hashCode()) {
                Process.killProcess(Process.myPid());
                int value = 0 / 0;
            }
        } catch (Throwable e) {
            // Any failure is passed on unchanged through rethrow, for example a missing package
            // entry or an empty signatures array, so onCreate stops before super.onCreate runs.
            throw rethrow(e);
        }
    }

    private boolean checkForDefaultSession()
    {
        // A special session clears this token after saving it, so this reports only the default
        // session.
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Maps the three Facebook outcomes to one listener call: null on success,
     * RaveCanceledException on cancel, and RaveException wrapping the FacebookException on error.
     * Each path first registers a null callback in place of this one, then notifies the listener.
     */
    private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener listener)
    {

        return new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel()
            {
                RaveLog.d(TAG, "Cancel");

                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(new RaveCanceledException("canceled"));
            }

            @Override
            public void onError(FacebookException exception)
            {
                RaveLog.d(TAG, "Error - "  + exception);

                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(new RaveException(exception));
            }

            @Override
            public void onSuccess(LoginResult result)
            {
                RaveLog.d(TAG, "Success");

                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(null);
            }
        };
    }

    private void createUI() {
        // One params object is shared by all five views, giving each full width, wrapped height
        // and a 20dp bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = toPx(20);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(0xff000000);
        layout.setPadding(toPx(50), toPx(50), toPx(50), toPx(50));

        statusLabel = new TextView(this);
        statusLabel.setText("Status");
        statusLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        statusLabel.setLayoutParams(params);
        statusLabel.setTextColor(0xffffffff);

        createNormalSession = new Button(this);
        createNormalSession.setText("Create Normal Session");
        createNormalSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createNormalSession.setLayoutParams(params);
        createNormalSession.setTextColor(0xffffffff);
        createNormalSession.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createSession(false);
            }
        });

        createSpecialSession = new Button(this);
        createSpecialSession.setText("Create Special Session");
        createSpecialSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createSpecialSession.setLayoutParams(params);
        createSpecialSession.setTextColor(0xffffffff);
        createSpecialSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSession(true);
            }
        });

        clearSession = new Button(this);
        clearSession.setText("Clear Session");
        clearSession.setGravity(Gravity.CENTER_HORIZONTAL);
        clearSession.setLayoutParams(params);
        clearSession.setTextColor(0xffffffff);
        clearSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both sessions: logOut ends the SDK login, and storing null removes the
                // saved special token, so updateUI then shows "No Session Found".
                LoginManager.getInstance().logOut();
                Toast.makeText(FacebookTestSessionActivity.this, "Session Cleared", Toast.LENGTH_SHORT).show();
                FacebookTestSessionActivity.setSpecialFacebookToken(FacebookTestSessionActivity.this, null);
                updateUI();
            }
        });

        requestPermissionButton = new Button(this);
        requestPermissionButton.setText("Request extended permission");
        requestPermissionButton.setGravity(Gravity.CENTER_HORIZONTAL);
        requestPermissionButton.setLayoutParams(params);
        requestPermissionButton.setTextColor(0xffffffff);
        requestPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUI();
            }
        });

        layout.addView(statusLabel);
        layout.addView(createNormalSession);
        layout.addView(createSpecialSession);
        layout.addView(clearSession);
        layout.addView(requestPermissionButton);

        setContentView(layout);
    }

    /**
     * Returns null when no special token has been saved or after it has been cleared.
     */
    public static String getSpecialFacebookToken(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        return sharedPrefs.getString(SHARED_PREF_KEY_SPECIAL_TOKEN, null);
    }

    public static void setSpecialFacebookToken(Context context, String token)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        // commit writes synchronously, so the next getSpecialFacebookToken call already sees the
        // value; putString with null removes the entry.
        sharedPrefs.edit().putString(SHARED_PREF_KEY_SPECIAL_TOKEN, token).commit();
    }

    private void updateUI()
    {
        boolean defaultSession = checkForDefaultSession();
        // The two flags pick one of four status texts, with both sessions checked first.
        boolean specialSession = getSpecialFacebookToken(this) != null;
        if (defaultSession && specialSession)
        {
            statusLabel.setText("Special and Default Session Exists");
        }
        else if (defaultSession)
        {
            statusLabel.setText("Default Session Exists");
        }
        else if (specialSession)
        {
            statusLabel.setText("Special Session Exists");
        }
        else
        {
            statusLabel.setText("No Session Found");
        }
    }

    public void createSession(final boolean specialStorage)
    {
        FacebookTestSessionActivity.specialStorage = specialStorage;

        List<String> readPermissions = new ArrayList<String>();

        // The setting is a comma-separated list, e.g. "public_profile, email" gives
        // "public_profile" and " email", trimmed to "public_profile" and "email"; StringTokenizer
        // skips empty tokens between adjacent commas.
        StringTokenizer stringTokenizer = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
        while (stringTokenizer.hasMoreTokens())
        {
            readPermissions.add(stringTokenizer.nextToken().trim());
        }
        RaveLog.d(TAG, "logging into Facebook with Read Permissions");

        // Registered before the login starts so the result has a callback to reach; it replaces
        // any callback set earlier on the shared LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                createLoginCallback(new RaveCompletionListener() {

                    @Override
                    public void onComplete(RaveException error) {
                        // Runs for success, cancel and error alike, so in special mode any current
                        // token is moved, including one that was present before this login.
                        if (specialStorage)
                        {
                            // Move the current session key in to special spot and close the session
                            if (AccessToken.getCurrentAccessToken() != null)
                            {
                                String currentSessionKey = AccessToken.getCurrentAccessToken().getToken();
                                // A null or empty token is not saved, which leaves the default
                                // session in place.
                                if (currentSessionKey != null && !"".equals(currentSessionKey))
                                {
                                    Log.i(TAG, "Saving token for special case");
                                    FacebookTestSessionActivity.setSpecialFacebookToken(FacebookTestSessionActivity.this, currentSessionKey);
                                    // Clearing the current token makes checkForDefaultSession
                                    // false, so the status shows only the special session.
                                    AccessToken.setCurrentAccessToken(null);
                                }
                            }
                        }

                        updateUI();
                    }
                }));
        // The login is started from this activity, so its result returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Without this forwarding the registered login callback never runs, and neither the status
        // nor the special token is updated.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The signature check runs before super.onCreate and before any SDK setup.
        checkSignature();
        super.onCreate(savedInstanceState);

        // The application id comes from RaveSettings and is set ahead of sdkInitialize; the five
        // logging behaviours add SDK debug output.
        FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                RaveLog.d(TAG, "Facebook SDK initialized");
            }
        });
        // Created after SDK initialization and before createUI, whose buttons start logins that
        // depend on it.
        callbackManager = CallbackManager.Factory.create();

        createUI();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshes the status on each return to the foreground, e.g. after the login screen
        // closes.
        updateUI();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    protected int toPx(float dp) {
        // densityDpi over 160 gives the scale, e.g. at 320 dpi the scale is 2.0, so toPx(20) is 40
        // and toPx(50) is 100; the cast drops any fraction.
        float scale = getResources().getDisplayMetrics().densityDpi / 160.0f;
        return (int) (dp * scale);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable, even a checked one, is thrown
        // without being declared; the RuntimeException return type lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }

}
