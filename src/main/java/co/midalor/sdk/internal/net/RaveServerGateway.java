/*
 * Builds requests from a method, a path and an optional JSON payload, then runs them one at a time
 * on a single background thread. send does the HTTP exchange and turns the reply into a JSONObject
 * or a RaveException. queueRequest then posts that outcome to the request's handler on the main
 * looper. When send returns or throws a RaveException, exactly one of response and exception is
 * non-null.
 */
package co.midalor.sdk.internal.net;

import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON requests to the SDK's server (RaveSettings.General.ServerURL) off the main thread and
 * answers each handler on the main thread. A connection that fails is a RaveNoNetworkException;
 * an HTTP error is a RaveException with the server's message.
 */
public class RaveServerGateway {
    private static final String TAG = "RaveServerGateway";

    public interface RaveServerJSONResponseHandler {
        void onResponse(JSONObject response, RaveException exception);
    }

    public static class RaveJsonObjectRequest {
        final String method;
        final String path;
        final JSONObject payload;
        final RaveServerJSONResponseHandler handler;

        RaveJsonObjectRequest(String method, String path, JSONObject payload, RaveServerJSONResponseHandler handler) {
            this.method = method;
            this.path = path;
            this.payload = payload;
            this.handler = handler;
        }
    }

    /**
     * Static, so all gateway instances share one worker thread, and requests from any of them run
     * in the order they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so handlers run on the UI thread whichever thread queued the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RaveJsonObjectRequest createJSONGETRequest(String path, JSONObject payloadOrNull, RaveServerJSONResponseHandler handler) {
        return new RaveJsonObjectRequest("GET", path, payloadOrNull, handler);
    }

    public RaveJsonObjectRequest createJSONPUTRequest(String path, JSONObject payloadOrNull, RaveServerJSONResponseHandler handler) {
        return new RaveJsonObjectRequest("PUT", path, payloadOrNull, handler);
    }

    public RaveJsonObjectRequest createJSONDELETERequest(String path, JSONObject payloadOrNull, RaveServerJSONResponseHandler handler) {
        return new RaveJsonObjectRequest("DELETE", path, payloadOrNull, handler);
    }

    /**
     * The handler is dereferenced on the main thread, so a null handler throws there rather than
     * here.
     */
    public void queueRequest(final RaveJsonObjectRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                RaveException exception = null;
                try {
                    response = send(request);
                } catch (RaveException e) {
                    exception = e;
                }
                final JSONObject finalResponse = response;
                final RaveException finalException = exception;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.handler.onResponse(finalResponse, finalException);
                    }
                });
            }
        });
    }

    private JSONObject send(RaveJsonObjectRequest request) throws RaveException {
        HttpURLConnection connection = null;
        int code;
        String body;
        try {
            // No separator is added between the setting and the path. An unset ServerURL gives a
            // string starting with "null", and the URL constructor rejects it with an IOException,
            // reported as RaveNoNetworkException.
            URL url = new URL(RaveSettings.get(RaveSettings.General.ServerURL) + request.path);
            RaveLog.d(TAG, request.method + " " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("Accept", "application/json");
            // A body is written only when a payload was given. setDoOutput must come before
            // getOutputStream.
            if (request.payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(request.payload.toString().getBytes("UTF-8"));
                out.close();
            }
            // Codes from 400 up are read from the error stream, which can be null, so read has to
            // accept null.
            code = connection.getResponseCode();
            body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            // Any IOException, including a malformed URL or an unreadable body, becomes
            // RaveNoNetworkException.
            throw new RaveNoNetworkException(e);
        } finally {
            // Runs on every path, after the body has been read into a string.
            if (connection != null) {
                connection.disconnect();
            }
        }
        try {
            // A blank body counts as an empty object, so a successful reply with no body gives {}.
            // For example, a 404 with body {"message":"Not found"} throws RaveException("Not
            // found"), and a 404 with an empty body throws "HTTP 404".
            JSONObject json = body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
            if (code >= 400) {
                throw new RaveException(json.optString("message", "HTTP " + code));
            }
            return json;
        } catch (JSONException e) {
            // A body that isn't JSON is reported as "HTTP <code>" on an error code. On success it
            // is reported as a malformed reply with the parser's message.
            throw new RaveException(code >= 400 ? "HTTP " + code : "Malformed reply: " + e.getMessage());
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A null stream gives "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        // hasNext guards an empty stream, on which next would throw.
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }
}
