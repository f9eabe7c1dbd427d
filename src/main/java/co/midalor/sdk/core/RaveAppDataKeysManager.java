/*
 * Declares the asynchronous operations on the current user's app data keys. Each reports through a
 * listener, with a RaveException argument for a failure. The state listener returns the selected
 * key together with the rejected and unresolved keys. An observer set through setStateObserver
 * hears later changes to the selected and unresolved keys.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * The app's data keys (save slots) for the current user, kept on the SDK's server.
 */
public interface RaveAppDataKeysManager {
    interface AppDataKeyListListener {
        void onComplete(List<String> appDataKeys, RaveException exception);
    }

    interface AppDataKeyListener {
        void onComplete(String appDataKey, RaveException exception);
    }

    /**
     * Gives one combined answer, where fetchSelected and fetchUnresolved each give only part of
     * it.
     */
    interface RaveAppDataKeysStateListener {
        void onComplete(String selectedAppDataKey, List<String> rejectedKeys,
                List<String> unresolvedKeys, RaveException exception);
    }

    interface RaveAppDataKeysStateObserver {
        void appDataKeyStateChanged(String selectedAppDataKey, List<String> unresolvedKeys);
    }

    void fetchAvailable(AppDataKeyListListener listener);

    void fetchCurrentState(RaveAppDataKeysStateListener listener);

    void fetchSelected(AppDataKeyListener listener);

    void fetchUnresolved(AppDataKeyListListener listener);

    void selectKey(String key, RaveCompletionListener listener);

    void deactivateKey(String key, RaveCompletionListener listener);

    void setStateObserver(RaveAppDataKeysStateObserver observerOrNull);

    void updateStatus(RaveCompletionListener listener);
}
