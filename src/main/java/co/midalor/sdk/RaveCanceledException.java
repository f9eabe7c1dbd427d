package co.midalor.sdk;

/**
 * The user cancelled the operation.
 */
public class RaveCanceledException extends RaveException {
    public RaveCanceledException(String message) {
        super(message);
    }
}
