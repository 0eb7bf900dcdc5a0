/*
 * Stand-in for WebLogic Server's RESTful monitoring service (/management/tenant-monitoring), so
 * the monitor can run where no WebLogic Server can be had. It serves the domain described in a
 * JSON file (stubs/domain.json), on localhost only, to GET requests with HTTP basic auth over
 * HTTPS, with the self-signed certificate for localhost in stubs/wls-stub.p12 (password changeit).
 *
 * Arguments, all optional: port (7002), user (weblogic), password (welcome1), domain file.
 */
package wlsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

public class MonitoringServer {

    public static final String ROOT = "/management/tenant-monitoring";
    public static final String KEY_STORE = "stubs/wls-stub.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "7002");
        String user = args.length > 1 ? args[1] : "weblogic";
        String password = args.length > 2 ? args[2] : "welcome1";
        String domainFile = args.length > 3 ? args[3] : "stubs/domain.json";
        HttpServer server = start(port, user, password, domainFile);
        System.out.println("Serving " + domainFile + " at https://localhost:"
                + server.getAddress().getPort() + ROOT);
    }

    /**
     * Starts serving the domain file over HTTPS on the given port of localhost (0 takes a free one).
     */
    public static HttpServer start(int port, String user, String password, String domainFile)
            throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // The domain is read once from the file and served unchanged. WebLogic Server's monitoring
        // service, by contrast, reports the current runtime state of the domain.
        Map<String, List<Map<String, Object>>> domain = mapper.readValue(new File(domainFile), Map.class);
        String credentials = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(KEY_STORE), KEY_STORE_PASSWORD), KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext(ROOT, exchange -> {
            try {
                // Only the one user and password given to start are accepted, whereas WebLogic
                // Server checks credentials against the users of its security realm.
                if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"weblogic\"");
                    error(exchange, 401, "Unauthorized");
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    error(exchange, 405, "Method Not Allowed");
                } else {
                    answer(exchange, mapper, domain);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Answers /LIST or /LIST/ with all its entries, and /LIST/NAME with the entry of that name.
     */
    private static void answer(HttpExchange exchange, ObjectMapper mapper,
            Map<String, List<Map<String, Object>>> domain) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        List<Map<String, Object>> list = path.length > 1 ? domain.get(path[1]) : null;
        if (list == null || path.length > 3) {
            error(exchange, 404, "Not Found");
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (path.length == 2) {
            body.put("items", list);
        } else {
            for (Map<String, Object> entry : list) {
                if (path[2].equals(entry.get("name"))) {
                    body.put("item", entry);
                }
            }
            if (body.isEmpty()) {
                error(exchange, 404, "Not Found");
                return;
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("body", body);
        response.put("messages", Collections.emptyList());
        send(exchange, 200, "application/json", mapper.writeValueAsBytes(response));
    }

    private static void error(HttpExchange exchange, int status, String reason) throws IOException {
        String page = "<html><head><title>Error " + status + "--" + reason + "</title></head>"
                + "<body><h2>Error " + status + "--" + reason + "</h2></body></html>";
        send(exchange, status, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
