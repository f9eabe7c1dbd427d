package co.midalor.sdk;

import android.content.Intent;

/**
 * Implemented by the SDK caller's scenes: where a scene's activity requests go.
 */
public interface RaveSceneContext {
    void startActivityForResult(Intent intent, int requestCode);
}
