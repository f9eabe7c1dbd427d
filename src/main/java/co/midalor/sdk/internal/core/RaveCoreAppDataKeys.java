package co.midalor.sdk.internal.core;

/**
 * The SDK core's view of the app data keys.
 */
public interface RaveCoreAppDataKeys {
    String getLastSelectedKey();
}
