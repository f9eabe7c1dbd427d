package co.midalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * STAND-IN for the social SDK's server, which is not part of this source: the app data keys of one
 * user, kept in memory, on 127.0.0.1.
 *
 * GET /me/application/save_keys gives {"selected": key or null, "rejected": [...], "unresolved": [...]};
 * GET /me/application/save_keys/available gives {"uuids": [...]};
 * PUT /me/application/save_keys/{key} with {"selected": true} selects that key;
 * DELETE /me/application/save_keys/{key} removes it everywhere. An unknown key answers 404.
 *
 * Run: java -cp target/classes co.midalor.server.SocialServer PORT [KEY[:selected|:rejected|:unresolved]]...
 */
public class SocialServer implements HttpHandler {
    private static final String PATH = "/me/application/save_keys";

    private final HttpServer server;
    private final Set<String> available = new LinkedHashSet<String>();
    private final Set<String> rejected = new LinkedHashSet<String>();
    private final Set<String> unresolved = new LinkedHashSet<String>();
    private String selected;

    /**
     * @param port 0 for a free one
     * @param keys each an available key, optionally marked ":selected", ":rejected" or ":unresolved"
     */
    public SocialServer(int port, String... keys) throws IOException {
        for (String entry : keys) {
            String[] parts = entry.split(":");
            available.add(parts[0]);
            String state = parts.length > 1 ? parts[1] : "";
            if (state.equals("selected")) {
                selected = parts[0];
            } else if (state.equals("rejected")) {
                rejected.add(parts[0]);
            } else if (state.equals("unresolved")) {
                unresolved.add(parts[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
    }

    public SocialServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String key = path.startsWith(PATH + "/") ? path.substring(PATH.length() + 1) : null;
        if (method.equals("GET") && key == null) {
            reply(exchange, 200, "{\"selected\": " + (selected == null ? "null" : quote(selected))
                    + ", \"rejected\": " + list(rejected) + ", \"unresolved\": " + list(unresolved) + "}");
        } else if (method.equals("GET") && key.equals("available")) {
            reply(exchange, 200, "{\"uuids\": " + list(available) + "}");
        } else if (method.equals("PUT") && key != null) {
            if (!read(exchange.getRequestBody()).matches("(?s)\\s*\\{\\s*\"selected\"\\s*:\\s*true\\s*}\\s*")) {
                reply(exchange, 400, "{\"message\": \"Only {\\\"selected\\\": true} is understood\"}");
                return;
            }
            available.add(key);
            rejected.remove(key);
            unresolved.remove(key);
            selected = key;
            reply(exchange, 200, "{}");
        } else if (method.equals("DELETE") && key != null) {
            if (!available.remove(key)) {
                reply(exchange, 404, "{\"message\": \"No such key: " + key + "\"}");
                return;
            }
            rejected.remove(key);
            unresolved.remove(key);
            if (key.equals(selected)) {
                selected = null;
            }
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, "{\"message\": \"Not found: " + method + " " + path + "\"}");
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String list(Collection<String> values) {
        List<String> quoted = new ArrayList<String>();
        for (String value : values) {
            quoted.add(quote(value));
        }
        return "[" + String.join(", ", quoted) + "]";
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        String[] keys = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, Math.min(1, args.length), keys, 0, keys.length);
        SocialServer server = new SocialServer(args.length > 0 ? Integer.parseInt(args[0]) : 18089, keys).start();
        System.out.println("Social server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
