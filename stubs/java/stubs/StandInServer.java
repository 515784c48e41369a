// Stand-in for the servers the app talks to (the calendar server, the SDK's app authentication,
// support and push statistics servers, and Dina's push statistics server): one small HTTP server
// on this machine that answers by path, whatever host the URL named. Point the app at it with
// -Ddina.server=http://127.0.0.1:PORT.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.dina.configs.AppConfig;

public class StandInServer {

    static final String PATH_HOLIDAYS = "/ws/calander/holiday-list.php";
    static final String PATH_AUTHENTICATION = "/api/core/2.1/auth/AppAuthentication";
    static final String PATH_CHECK_UPDATES = "/api/core/2.1/auth/CheckUpdates";
    static final String PATH_SUPPORT = "/api/core/2.1/support/PostMsg";
    static final String PATH_PUSH_STATS = "/api/core/2.1/stats/PushNotification";
    static final String PATH_PUSH_MESSAGE_STATS = "/PushServices_2.0/index.php/analytics/PushMessage";

    static final String HOLIDAY_FILE = "stubs/holidays.json";

    private static final String SUCCESS = "{\"Status\":200,\"Message\":\"Success\",\"Data\":{}}";

    /**
     * Each kept post as {path, value}, in the order they came.
     */
    private static final List<String[]> posts = new ArrayList<>();

    /**
     * Starts the server on 127.0.0.1 in background threads; port 0 takes any free port. Returns
     * the port.
     */
    public static int start(int port) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new RuntimeException("Could not start the stand-in server on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        String base = "http://127.0.0.1:" + port;
        System.out.println("Stand-in server at " + base);
        System.out.println("Use: -Ddina.server=" + base);
        Thread.currentThread().join();
    }

    /**
     * What was posted to paths ending in the given path: for the support server each FEEDBACK as
     * it was sent, for the push statistics each body as it was sent.
     */
    public static List<String> kept(String path) {
        List<String> values = new ArrayList<>();
        synchronized (posts) {
            for (String[] post : posts) {
                if (post[0].endsWith(path))
                    values.add(post[1]);
            }
        }
        return values;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (path) {
                case PATH_HOLIDAYS:
                    if (AppConfig.KEY.equals(formField(body, "KEY"))) {
                        byte[] holidays = Files.readAllBytes(Paths.get(HOLIDAY_FILE));
                        send(exchange, 200, new String(holidays, StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 403, "{\"Status\":403,\"Message\":\"Invalid key\"}");
                    }
                    break;
                case PATH_AUTHENTICATION:
                case PATH_CHECK_UPDATES:
                    // The licence check: this stand-in never grants it.
                    send(exchange, 403, "{\"Status\":403,\"Message\":\"Unauthorized\"}");
                    break;
                case PATH_SUPPORT:
                    String feedback = jsonString(body, "FEEDBACK");
                    if (feedback == null) {
                        send(exchange, 400, "{\"Status\":400,\"Message\":\"No FEEDBACK\"}");
                    } else {
                        keep(path, feedback);
                        send(exchange, 200, SUCCESS);
                    }
                    break;
                case PATH_PUSH_STATS:
                case PATH_PUSH_MESSAGE_STATS:
                    keep(path, body);
                    send(exchange, 200, SUCCESS);
                    break;
                default:
                    send(exchange, 404, "{\"Status\":404,\"Message\":\"Not found\"}");
                    break;
            }
        } finally {
            exchange.close();
        }
    }

    private static void keep(String path, String value) {
        synchronized (posts) {
            posts.add(new String[]{path, value});
        }
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The value of a field in a form-encoded body, or null when it is not there.
     */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name))
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * The first string value named name in a JSON text, or null when there is none.
     */
    private static String jsonString(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
