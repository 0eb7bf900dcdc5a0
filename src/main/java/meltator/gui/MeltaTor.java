package meltator.gui;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import meltator.util.WorkManager;

/**
 * Main class of the project
 *
 */
public class MeltaTor extends Application {

    /**
     * Main method.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void stop() {
        // Shuts down the shared work manager when the application exits.
        WorkManager.getInstance().shutdown();

    }

    /**
     * Loads the resources of specified fxml.
     *
     * @param stage
     * @throws IOException
     */
    @Override
    public void start(Stage stage) throws IOException {
        // The FXML is loaded relative to the controller class, so it must sit in the same package.
        Parent root = FXMLLoader.load(WLSController.class.getResource("meltaTor.fxml"));

        stage.setScene(new Scene(root));
        stage.setTitle("Weblogic Server - JavaFX Monitor");
        stage.show();
    }
}
