package co.midalor.sdk.connect;

import android.content.Intent;
import android.content.IntentSender;

/**
 * Implemented by the SDK caller's connect plugins: where a plugin's activity requests go.
 */
public interface RaveConnectPlugin {
    void startActivityForResult(Intent intent, int requestCode);

    void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException;
}
