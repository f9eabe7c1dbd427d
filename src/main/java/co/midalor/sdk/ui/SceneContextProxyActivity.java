package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import co.midalor.sdk.RaveSceneContext;

/**
 * This class exists to bridge between some code that needs an activity (ala. Facebook) but we still want to route the
 * calls to a scene context.
 */
public class SceneContextProxyActivity extends Activity {

    private RaveSceneContext sceneContext;

    /**
     * Built directly with a scene context. It must not be null, because startActivityForResult
     * uses it without a check.
     */
    public SceneContextProxyActivity(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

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
            // A checked exception from getPackageInfo passes through unwrapped.
            throw rethrow(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkSignature();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivityForResult(Intent intent, int raveRequestCode) {
        // Every request goes to the scene context with its request code unchanged, so results are
        // delivered there and not to this activity.
        sceneContext.startActivityForResult(intent, raveRequestCode);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
