/*
 * Drives the monitor window. The FXML-injected fields supply connection settings and optional
 * resource names. Each check button wraps a command in a background Service, and that Service's
 * success handler turns the returned map into a new tab and a history link. One client is reused
 * across checks and rebuilt from the text fields after any of them is edited. Results are kept
 * both as tree links under four category nodes and in a title-to-tab map, so a link can reopen a
 * tab the user closed.
 */
package meltator.gui;

import com.sun.jersey.api.client.ClientResponse;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.LabelBuilder;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorBuilder;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFieldBuilder;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import meltator.command.ApplicationCommand;
import meltator.command.ClusterCommand;
import meltator.command.DataSourceCommand;
import meltator.command.ServerCommand;
import meltator.util.ServiceBuilder;
import meltator.util.WLSClient;
import meltator.util.WorkManager;

public class WLSController implements Initializable {

    private static final Logger LOGGER = Logger.getLogger(WLSController.class.getCanonicalName());
    @FXML
    private Button btTestConnection;
    @FXML
    private Button btCheckServer;
    @FXML
    private Button btCheckDataSource;
    @FXML
    private Button btCheckCluster;
    @FXML
    private Button btCheckApplication;
    @FXML
    private Button btClearHistory;
    @FXML
    private Button btNewTab;
    @FXML
    private TextField txtHost;
    @FXML
    private TextField txtPort;
    @FXML
    private TextField txtUsername;
    @FXML
    private TextField txtServer;
    @FXML
    private TextField txtDataSource;
    @FXML
    private TextField txtCluster;
    @FXML
    private TextField txtApplication;
    @FXML
    private Label lblTestMessage;
    @FXML
    private PasswordField txtPassword;
    @FXML
    private ProgressIndicator piApplication;
    @FXML
    private AnchorPane apConfig;
    @FXML
    private AnchorPane apResults;
    @FXML
    private TreeView<String> tvResults;
    /**
     * Category nodes under the tree root. Each result adds a hyperlink child under one of them,
     * and clearHistory empties them.
     */
    private TreeItem<String> serverTree = new TreeItem<>("Server");
    private TreeItem<String> dataSourceTree = new TreeItem<>("Data source");
    private TreeItem<String> clusterTree = new TreeItem<>("Cluster");
    private TreeItem<String> applicationTree = new TreeItem<>("Application");
    @FXML
    private TabPane tabPane;
    private WorkManager workManager;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm:ss");
    /**
     * Maps a result title to its tab, and the tree links look tabs up here. Two checks of the same
     * kind started within one second share a title, so the later put replaces the earlier tab.
     */
    private LinkedHashMap<String, Tab> history = new LinkedHashMap<>();

    /**
     * Reused builders: each build() makes a new control from the builder's current settings, so
     * the text must be set right before each build.
     */
    private TextFieldBuilder txtBuilder;
    private LabelBuilder lblBuilder;
    private SeparatorBuilder separator;

    private WLSClient wlsClient;

    /**
     * Set by the listener on any edit to host, port, user or password, and cleared when getClient
     * rebuilds the client.
     */
    private boolean connDataChanged = false;

    public WLSController() {

        workManager = WorkManager.getInstance();
    }

    public boolean isConnDataChanged() {
        return connDataChanged;
    }
    
    private ChangeListener connDataChangeListener = new ChangeListener() {
        @Override
        public void changed(ObservableValue ov, Object t, Object t1) {
            connDataChanged = true;
        }
    };

    /**
     * Triggers the test of WebLogic Server communication.
     *
     * @param actionEvent Event to be attached.
     * @throws Exception in case of unexpected error.
     */
    public void testConnection(ActionEvent actionEvent) throws Exception {
        // Runs on the calling thread, unlike the health checks. Any status other than 200 is
        // turned into an exception, so both failure paths share the red message below.
        try {
            ClientResponse response = getClient().getCall("/servers");
            if (response.getStatus() != 200) {
                throw new Exception(response.getClientResponseStatus().getReasonPhrase());
            }
            String success = "Connection success!";

            LOGGER.info(success);
            lblTestMessage.setText(success);
            lblTestMessage.setStyle("-fx-text-fill: green");

        } catch (Exception ex) {
            String fail = "Connection or configuration error occurred.\n" + ex.getMessage();

            LOGGER.severe(fail);
            lblTestMessage.setText(fail);
            lblTestMessage.setStyle("-fx-text-fill: red");
        }
    }

    public void clearHistory(ActionEvent actionEvent) {

        // Only the history map and the tree links are cleared; tabs already open in the pane stay
        // open.
        history.clear();
        serverTree.getChildren().clear();
        dataSourceTree.getChildren().clear();
        clusterTree.getChildren().clear();
        applicationTree.getChildren().clear();
    }

    public void applicationHealth(ActionEvent actionEvent) throws Exception {

        final String title = "Application Health :: " + getDateTime();

        final String appName = txtApplication.getText();

        // An empty field passes null, which the command turns into a path ending in the collection
        // name and a slash.
        Service service = ServiceBuilder.build(apConfig, new ApplicationCommand(getClient(), ((appName.length() > 0) ? appName : null)));
        // The success handler runs on the JavaFX application thread, so it can add tabs and tree
        // items directly. getValue is the map the command's call() returned.
        service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {

                addNewResult(applicationTree, title, (Map) t.getSource().getValue());
            }
        });
        service.start();
    }

    public void clusterHealth(ActionEvent actionEvent) throws Exception {

        final String title = "Cluster Health :: " + getDateTime();


        final String clusterName = txtCluster.getText();

        Service service = ServiceBuilder.build(apConfig, new ClusterCommand(getClient(), ((clusterName.length() > 0) ? clusterName : null)));
        service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {

                addNewResult(clusterTree, title, (Map) t.getSource().getValue());
            }
        });

        service.setOnFailed(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {

                // The logged message is fixed and does not include the task's exception.
                LOGGER.severe("Error during the processing this call.");
            }
        });
        service.start();
    }

    public void dataSourceHealth(ActionEvent actionEvent) throws Exception {

        final String title = "DataSource Health :: " + getDateTime();

        final String dataSource = txtDataSource.getText();

        Service service = ServiceBuilder.build(apConfig, new DataSourceCommand(getClient(), ((dataSource.length() > 0) ? dataSource : null)));
        service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {

                addNewResult(dataSourceTree, title, (Map) t.getSource().getValue());
            }
        });
        service.start();
    }

    /**
     * Builds the client lazily and again after any connection field edit. Commands created earlier
     * keep the client they were given, so an edit affects only later checks.
     */
    private WLSClient getClient() {
        if (wlsClient == null || isConnDataChanged()) {
            wlsClient = new WLSClient();
            wlsClient.setHost(txtHost.getText());
            wlsClient.setPassword(txtPassword.getText());
            wlsClient.setPort(txtPort.getText());
            wlsClient.setUsername(txtUsername.getText());
            connDataChanged = false;
        }
        return wlsClient;
    }

    public void serverHealth(ActionEvent actionEvent) throws Exception {
        final String title = "Server Health :: " + getDateTime();
        final String server = txtServer.getText();
        Service service = ServiceBuilder.build(apConfig, new ServerCommand(getClient(), ((server.length() > 0) ? server : null)));
        service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {

                addNewResult(serverTree, title, (Map) t.getSource().getValue());
            }
        });
        service.start();
    }

    /**
     * Creates a closable tab holding the rendered result, adds a hyperlink for it under the given
     * category node, and records the tab in history under its title.
     */
    public void addNewResult(TreeItem resultTree, final String title, Map result) {

        Tab tab = new Tab(title);
        tab.setClosable(true);
        ScrollPane scrollPane = new ScrollPane();
        LOGGER.fine(result.toString());
        scrollPane.setFitToWidth(true);

        VBox vBoxResult = new VBox();
        vBoxResult.setSpacing(2d);
        vBoxResult.setPadding(new Insets(5));
        scrollPane.setContent(vBoxResult);

        Hyperlink link = new Hyperlink(title);
        link.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {

                // The tab is looked up by title when the link is clicked. A tab the user closed is
                // re-added as it was rather than rebuilt.
                Tab newTab = history.get(title);
                if (tabPane.getTabs().contains(newTab)) {

                    tabPane.getSelectionModel().select(newTab);
                } else {

                    tabPane.getTabs().add(newTab);
                }
            }
        });
        TreeItem<Hyperlink> titleTree = new TreeItem<>(link);
        resultTree.getChildren().add(titleTree);

        // The returned copy of the map is unused here; only the controls added to vBoxResult
        // matter.
        resultSubItems(result, vBoxResult);
        tab.setContent(scrollPane);
        tabPane.getTabs().add(tab);
        history.put(title, tab);
    }

    /**
     * Walks the map depth-first and appends controls to one flat VBox. A nested map adds a
     * separator and a bold key label, then its own entries below; a leaf adds a bold label and a
     * read-only text field. For {name=a, health={state=ok}} the box gets label name:, field a,
     * separator, label health:, label state:, field ok. The method returns a copy with the same
     * nesting.
     */
    public Map resultSubItems(Map cmdResult, VBox vbox) {
        Map result = new LinkedHashMap();
        Iterator it = cmdResult.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            if (obj instanceof Map) {

                lblBuilder.text(key + ":");
                vbox.getChildren().add(separator.build());
                vbox.getChildren().add(lblBuilder.build());
                // The cast matches the maps produced by parseArray and parseLinkedHashMap, which
                // are LinkedHashMap instances.
                result.put(key, resultSubItems((LinkedHashMap) obj, vbox));
            } else {
                result.put(key, obj);
                lblBuilder.text(key + ":");
                // This reads the same value as obj; String.valueOf shows a null value as the text
                // "null".
                txtBuilder.text(String.valueOf(cmdResult.get(key)));
                vbox.getChildren().addAll(lblBuilder.build(), txtBuilder.build());
            }

        }
        return result;
    }

    public String getDateTime() {
        // Formats the current local time to the second with the pattern held in sdf.
        return sdf.format(Calendar.getInstance().getTime());
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The four category nodes are attached once here; later results only add children below
        // them.
        tvResults.setRoot(new TreeItem<String>("History of Results"));
        tvResults.getRoot().getChildren().addAll(serverTree, dataSourceTree, clusterTree, applicationTree);

        // These builders must exist before resultSubItems runs, so results can only be shown after
        // initialize.
        txtBuilder = TextFieldBuilder.create();
        txtBuilder.editable(false);

        lblBuilder = LabelBuilder.create();
        lblBuilder.style("-fx-font-weight: bold;");

        separator = SeparatorBuilder.create();
        separator.orientation(Orientation.HORIZONTAL);
        separator.scaleY(2d);
        separator.effect(new DropShadow(5, Color.BLACK));
        
        // Listeners are attached after FXML injection, so only edits from this point on set
        // connDataChanged.
        txtHost.textProperty().addListener(connDataChangeListener);
        txtPort.textProperty().addListener(connDataChangeListener);
        txtUsername.textProperty().addListener(connDataChangeListener);
        txtPassword.textProperty().addListener(connDataChangeListener);
    }
}
