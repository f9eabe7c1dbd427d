package co.midalor.sdk;

/**
 * The server could not be reached.
 */
public class RaveNoNetworkException extends RaveException {
    public RaveNoNetworkException(Throwable cause) {
        super(cause);
    }
}
