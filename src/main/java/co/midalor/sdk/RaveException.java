package co.midalor.sdk;

/**
 * An error that the social SDK reports to a listener.
 */
public class RaveException extends Exception {
    public RaveException(String message) {
        super(message);
    }

    public RaveException(Throwable cause) {
        super(cause);
    }
}
