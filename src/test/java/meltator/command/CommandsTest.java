/*
 * Checks the four command classes, WLSClient and WorkManager against a MonitoringServer that is
 * started once for the class on a free port and serves stubs/domain.json. Each test builds its
 * client through client(password), which points at that server's port. With "welcome1" the client
 * gets JSON back; with any other password the server answers 401 with an HTML page. A command's
 * result is a Map, in which "item" holds one entry and "items" holds all of them, with list
 * positions turned into string keys "0", "1" and so on.
 */
package meltator.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.codehaus.jackson.JsonParseException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import meltator.util.WLSClient;
import meltator.util.WorkManager;
import wlsstub.MonitoringServer;

class CommandsTest {

    /**
     * Shared by every test in the class. It is started on port 0, so its real port is only known
     * after start and is read back in client().
     */
    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port. Only client("welcome1") matches these credentials;
        // any other password is refused with 401.
        server = MonitoringServer.start(0, "weblogic", "welcome1", "stubs/domain.json");
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * A client set up as WLSController sets it up.
     */
    static WLSClient client(String password) {
        WLSClient client = new WLSClient();
        client.setHost("localhost");
        client.setPassword(password);
        // WLSClient takes the port as a String, and here it comes from the running server because
        // it was chosen at start.
        client.setPort(String.valueOf(server.getAddress().getPort()));
        client.setUsername("weblogic");
        return client;
    }

    @Test
    void parseResultsKeysNestedListsByIndexAndKeepsTheFirstValue() throws Exception {
        // No client is needed here: parseResults only turns JSON text into maps. The expected
        // string shows that the contents of "body" become the top level, that "messages" is left
        // out, and that each list becomes a map keyed by index, so [9,8] gives {0=9, 1=8} and
        // [true] gives {0=true}.
        Map result = new ServerCommand(null, null).parseResults(
                "{\"body\":{\"items\":[{\"name\":\"b\",\"ports\":[9,8]},\"a\",[true]]},\"messages\":[\"m\"]}");

        assertEquals("{items={0={name=b, ports={0=9, 1=8}}, 1=a, 2={0=true}}}", result.toString());
        // An empty JSON object gives an empty map rather than an exception.
        assertEquals(Map.of(), new ServerCommand(null, null).parseResults("{}"));
    }

    /**
     * Each row holds a constructor, a name to ask for, a fragment expected in that item's
     * toString, and the names expected in "items", in that order. The cast gives the constructor
     * reference a target type inside Arguments.of(Object...).
     */
    static Stream<Arguments> commands() {
        return Stream.of(
                Arguments.of((BiFunction<WLSClient, String, AbstractCommand>) ServerCommand::new,
                        "ManagedServer1", "health=HEALTH_OK", "AdminServer,ManagedServer1,ManagedServer2"),
                Arguments.of((BiFunction<WLSClient, String, AbstractCommand>) DataSourceCommand::new,
                        "OrdersDS", "instances={0={server=ManagedServer1, state=Running, enabled=true}",
                        "OrdersDS,ReportsDS"),
                Arguments.of((BiFunction<WLSClient, String, AbstractCommand>) ClusterCommand::new,
                        "Cluster1", "servers={0={name=ManagedServer1", "Cluster1,Cluster2"),
                Arguments.of((BiFunction<WLSClient, String, AbstractCommand>) ApplicationCommand::new,
                        "reports-app", "state=STATE_PREPARED", "orders-web,reports-app"));
    }

    @ParameterizedTest
    @MethodSource("commands")
    void healthByNameAndOfAll(BiFunction<WLSClient, String, AbstractCommand> command, String name,
            String value, String all) throws Exception {
        Map item = (Map) command.apply(client("welcome1"), name).call().get("item");
        assertEquals(name, item.get("name"));
        // Matching on toString lets a row give a prefix of a nested value, such as
        // "servers={0={name=ManagedServer1".
        assertTrue(item.toString().contains(value), item.toString());

        // A null name asks for all entries, which come back under "items" instead of "item".
        Map<String, Map> items = (Map) command.apply(client("welcome1"), null).call().get("items");
        String[] names = all.split(",");
        assertEquals(names.length, items.size());
        for (int i = 0; i < names.length; i++) {
            // Keys follow list order, so for ServerCommand "0" is AdminServer, "1" is
            // ManagedServer1 and "2" is ManagedServer2.
            assertEquals(names[i], items.get(String.valueOf(i)).get("name"));
        }
    }

    @Test
    void anAnswerThatIsNotJsonGivesAnEmptyClusterMapAndFailsTheServerCall() throws Exception {
        // The wrong password gets the 401 HTML page. ClusterCommand turns that into an empty map,
        // while ServerCommand lets Jackson's parse error through.
        assertEquals(Map.of(), new ClusterCommand(client("wrong"), "Cluster1").call());
        assertThrows(JsonParseException.class, () -> new ServerCommand(client("wrong"), "AdminServer").call());
    }

    @Test
    void theClientOpensWithATlsHandshakeSoCredentialsNeverCrossInPlainText() throws Exception {
        // A plain socket on loopback with a backlog of 1 sees the raw first bytes the client
        // sends, with no TLS on this side.
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WLSClient client = client("welcome1");
            client.setPort(String.valueOf(plain.getLocalPort()));
            // getCall runs on another thread because it blocks waiting for a handshake reply that
            // never comes.
            CompletableFuture<?> call = CompletableFuture.supplyAsync(() -> client.getCall("/servers"));
            try (Socket socket = plain.accept()) {
                // 22 is a TLS handshake record; plain HTTP would start with "GET /" and the password.
                assertEquals(22, socket.getInputStream().read());
            }
            // Closing the socket makes the handshake fail, and join wraps that failure in
            // CompletionException.
            assertThrows(CompletionException.class, call::join);
        }
    }

    @Test
    void workManagerRunsACommandOffTheCallersThread() throws Exception {
        // submit returns a Future, and get blocks until the pool has run the command.
        Map result = (Map) WorkManager.getInstance().submit(new ApplicationCommand(client("welcome1"), "orders-web")).get();
        assertEquals("HEALTH_OK", ((Map) result.get("item")).get("health"));
    }
}
