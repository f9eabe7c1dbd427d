/*
 * Stands in as an Activity for a plugin. Its startActivityForResult and startIntentSenderForResult
 * calls are passed on to the RaveConnectPlugin given at construction. The constructor attaches a
 * base context. onCreate then compares the package's first signing certificate hash with a fixed
 * value before creation continues.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

/**
 * A wrapper for an Activity provided by a plugin that gives the plugin an object to use for startActivityForResult.
 */
public class RaveConnectPluginProxyActivity extends Activity {

    /**
     * Receives every start-for-result call made on this activity; set once in the constructor.
     */
    private RaveConnectPlugin provider;


    public RaveConnectPluginProxyActivity(RaveConnectPlugin provider, Context context) {

        this.provider = provider;
        // Attaching the supplied context here is what gives getPackageManager and getPackageName
        // in checkSignature something to work with, because this instance is created through this
        // constructor.
        this.attachBaseContext(context);
    }

    private void checkSignature() {

        // expected hash of the app's first signing certificate
        int validsignatureHash = 1961694519;

        try {
            // Only the first entry of the returned signatures is compared, by its hashCode.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            if(validsignatureHash != info.signatures[0].hashCode()) {
                // On a mismatch the current process is ended.
                Process.killProcess(Process.myPid());
                int i = 0 / 0;
            }
        } catch (Throwable thrown) {
            // Any failure in the lookup propagates unwrapped through rethrow, so onCreate stops
            // before calling super.
            throw rethrow(thrown);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The check runs before super.onCreate, so a failed check stops creation before the base
        // class does any work.
        checkSignature();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Results are delivered to the plugin, not to this activity.
        provider.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        provider.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
