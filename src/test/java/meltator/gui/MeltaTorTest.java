/*
 * Drives the MeltaTor window end to end. The FX toolkit and the MonitoringServer start once for
 * the class, while each test gets a new MeltaTor on its own Stage with the connection fields
 * already filled in, and that window is closed afterwards. Every touch of the scene goes through
 * fx(), which runs a Callable on the FX application thread and waits up to 10 seconds for its
 * value, and nodes are found by CSS id lookup. Health checks add their tab later, so check() polls
 * the tab count until it grows. OrderAnnotation puts the untagged tests ahead of the one tagged
 * Integer.MAX_VALUE, which shuts the WorkManager pool down.
 */
package meltator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import meltator.util.WorkManager;
import wlsstub.MonitoringServer;

/**
 * Starts the program through MeltaTor.start and drives it by fx:id, against the WebLogic stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MeltaTorTest {

    /**
     * Shared by all tests, while program and stage are replaced before each one.
     */
    private static HttpServer server;
    private MeltaTor program;
    private Stage stage;

    @BeforeAll
    static void startToolkitAndServer() throws Exception {
        // With implicit exit off, closing a test's only window does not end the FX platform, which
        // later tests still need for runLater.
        Platform.setImplicitExit(false);
        // Starts the toolkit without an Application subclass; the empty Runnable has nothing to
        // set up.
        Platform.startup(() -> { });
        server = MonitoringServer.start(0, "weblogic", "welcome1", "stubs/domain.json");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void startProgram() throws Exception {
        program = new MeltaTor();
        // start builds the scene on the given Stage, so it has to run on the FX thread.
        stage = fx(() -> {
            Stage s = new Stage();
            program.start(s);
            return s;
        });
        fx(() -> {
            // The port comes from the running server, so every check in a test connects to it with
            // the accepted credentials.
            this.<TextField>node("#txtHost").setText("localhost");
            this.<TextField>node("#txtPort").setText(String.valueOf(server.getAddress().getPort()));
            this.<TextField>node("#txtUsername").setText("weblogic");
            this.<TextField>node("#txtPassword").setText("welcome1");
            return null;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        fx(() -> {
            stage.close();
            return null;
        });
    }

    /**
     * Runs the call on the FX thread and waits for its value.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        // A FutureTask passes exceptions thrown by the call back out of get as ExecutionException,
        // and the 10 second limit turns a stuck FX thread into TimeoutException.
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    <T extends Node> T node(String id) {
        // lookup gives null when no node has the id, and the unchecked cast takes whatever type
        // the caller asks for.
        return (T) stage.getScene().lookup(id);
    }

    List<TreeItem> branches() {
        // The children of the tree root are the history branches, indexed as in healthChecks: 0
        // for servers, 1 for data sources, 2 for clusters and 3 for applications.
        return (List) this.<TreeView>node("#tvResults").getRoot().getChildren();
    }

    /**
     * Types the name and fires the button, then waits for the tab it adds and checks its title.
     */
    Tab check(String button, String field, String name, String title) throws Exception {
        TabPane tabs = fx(() -> node("#tabPane"));
        // The count from before the button is fired; the new tab is expected at this index, that
        // is, appended at the end.
        int before = fx(() -> tabs.getTabs().size());
        fx(() -> {
            this.<TextField>node(field).setText(name);
            this.<Button>node(button).fire();
            return null;
        });
        // The poll gives up after 10 seconds, checks every 50 ms, and reads the count through fx
        // so it is taken on the FX thread.
        long end = System.currentTimeMillis() + 10000;
        while (fx(() -> tabs.getTabs().size()) == before) {
            assertTrue(System.currentTimeMillis() < end, "no tab from " + button);
            Thread.sleep(50);
        }
        Tab tab = fx(() -> tabs.getTabs().get(before));
        // Only the title prefix is checked.
        assertTrue(tab.getText().startsWith(title), tab.getText());
        return tab;
    }

    static List<String> values(Tab tab) throws Exception {
        // Expects a ScrollPane holding a VBox and keeps only the text of the TextField children,
        // so labels and separators are left out.
        return fx(() -> ((VBox) ((ScrollPane) tab.getContent()).getContent()).getChildren().stream()
                .filter(TextField.class::isInstance).map(n -> ((TextField) n).getText())
                .collect(Collectors.toList()));
    }

    @Test
    void startOpensTheTitledWindowWithTheForm() throws Exception {
        assertEquals("Weblogic Server - JavaFX Monitor", stage.getTitle());
        for (String id : List.of("#txtHost", "#txtPort", "#txtUsername", "#txtPassword", "#txtServer",
                "#txtDataSource", "#txtCluster", "#txtApplication", "#btClearHistory", "#tvResults", "#tabPane")) {
            // Each id is looked up on the FX thread, and a missing node fails with its id as the
            // message.
            assertNotNull(fx(() -> node(id)), id);
        }
    }

    @Test
    void testConnectionSucceedsThenFailsOnceThePasswordIsEdited() throws Exception {
        Label message = fx(() -> node("#lblTestMessage"));
        // The label is read right after fx returns, so the connection test has to finish inside
        // the button's handler on the FX thread.
        fx(() -> {
            this.<Button>node("#btTestConnection").fire();
            return null;
        });
        assertEquals("Connection success!", message.getText());
        assertTrue(message.getStyle().contains("green"));

        fx(() -> {
            // The server answers this password with 401, and the message carries its reason
            // "Unauthorized" after a newline.
            this.<TextField>node("#txtPassword").setText("wrong");
            this.<Button>node("#btTestConnection").fire();
            return null;
        });
        assertTrue(message.getText().startsWith("Connection or configuration error occurred.\nUnauthorized"),
                message.getText());
        assertTrue(message.getStyle().contains("red"));
    }

    static Stream<Arguments> healthChecks() {
        // Each row holds the button, the field, the history branch index, the tab title prefix, a
        // name, a value expected for that name, and a second name that must appear only when all
        // entries are shown.
        return Stream.of(
                Arguments.of("#btCheckServer", "#txtServer", 0, "Server Health :: ", "ManagedServer2", "SHUTDOWN",
                        "AdminServer"),
                Arguments.of("#btCheckDataSource", "#txtDataSource", 1, "DataSource Health :: ", "ReportsDS", "Multi",
                        "OrdersDS"),
                Arguments.of("#btCheckCluster", "#txtCluster", 2, "Cluster Health :: ", "Cluster1", "HEALTH_WARN",
                        "Cluster2"),
                Arguments.of("#btCheckApplication", "#txtApplication", 3, "Application Health :: ", "orders-web",
                        "STATE_ACTIVE", "reports-app"));
    }

    @ParameterizedTest
    @MethodSource("healthChecks")
    void healthCheckOpensATabOfValuesAndAHistoryLink(String button, String field, int branch, String title,
            String name, String value, String other) throws Exception {
        List<String> one = values(check(button, field, name, title));
        assertTrue(one.contains(name) && one.contains(value) && !one.contains(other), one.toString());

        // An empty field asks for all entries, so both names appear.
        List<String> all = values(check(button, field, "", title));
        assertTrue(all.contains(name) && all.contains(other), all.toString());
        // Two checks were made in this test, so the branch holds two history entries.
        assertEquals(2, fx(() -> branches().get(branch).getChildren().size()));
    }

    @Test
    void historyLinkBringsAClosedTabBack() throws Exception {
        Tab tab = check("#btCheckApplication", "#txtApplication", "orders-web", "Application Health :: ");
        TabPane tabs = fx(() -> node("#tabPane"));
        // The tab is removed on the FX thread; the assertions after it read the list from the test
        // thread.
        fx(() -> tabs.getTabs().remove(tab));
        assertFalse(tabs.getTabs().contains(tab));

        fx(() -> {
            ((Hyperlink) ((TreeItem) branches().get(3).getChildren().get(0)).getValue()).fire();
            return null;
        });
        assertTrue(tabs.getTabs().contains(tab));
    }

    @Test
    void clearHistoryEmptiesTheFourBranches() throws Exception {
        check("#btCheckServer", "#txtServer", "", "Server Health :: ");
        check("#btCheckCluster", "#txtCluster", "", "Cluster Health :: ");
        fx(() -> {
            this.<Button>node("#btClearHistory").fire();
            return null;
        });
        // Every branch is checked, including the data source and application branches this test
        // never filled.
        for (TreeItem branch : fx(this::branches)) {
            assertTrue(branch.getChildren().isEmpty(), branch.getValue().toString());
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void exitShutsTheWorkManagerPoolDown() {
        // stop is called directly on the test thread, and its Order keeps it last, because the
        // pool it shuts down is the shared WorkManager singleton that later checks would need.
        program.stop();
        assertTrue(WorkManager.getInstance().getPool().isShutdown());
    }
}
