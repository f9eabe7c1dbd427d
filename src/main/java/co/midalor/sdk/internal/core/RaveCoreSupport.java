package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

/**
 * Base of the SDK's managers: the server gateway, argument checks and safe listener calls.
 */
public class RaveCoreSupport {
    private static final String TAG = "RaveCoreSupport";

    protected final Context appContext;
    private final RaveServerGateway serverGateway = new RaveServerGateway();

    public RaveCoreSupport(Context appContext) {
        this.appContext = appContext;
    }

    protected RaveServerGateway getServerGateway() {
        return serverGateway;
    }

    /**
     * A null value is refused: the listener gets a RaveException naming it.
     */
    protected boolean validateNotNull(String name, Object value, RaveCompletionListener listener) {
        if (value == null) {
            callSafely(TAG, listener, new RaveException(name + " must not be null"));
            return false;
        }
        return true;
    }

    /**
     * A raveId is 32 hexadecimal characters; anything else is refused.
     */
    protected boolean validateRaveId(String name, String value, RaveCompletionListener listener) {
        if (value == null || !value.matches("[0-9a-fA-F]{32}")) {
            callSafely(TAG, listener, new RaveException(name + " is not a valid raveId: " + value));
            return false;
        }
        return true;
    }

    protected void callSafely(String tag, RaveCompletionListener listener, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(exception);
            } catch (Throwable e) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), e);
            }
        }
    }
}
