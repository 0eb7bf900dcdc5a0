/*
 * Runs an AbstractCommand off the JavaFX thread as a Service whose value is the map the command
 * returns. build gives a new instance the shared WorkManager pool and lays a dimming veil and a
 * spinner over a pane, both shown while the service is scheduled or running. Each start makes a
 * fresh task that reads the command at that moment.
 */
package meltator.util;

import java.util.Map;

import javafx.beans.property.MapPropertyBase;
import javafx.beans.property.SimpleMapProperty;
import javafx.collections.ObservableMap;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import meltator.command.AbstractCommand;

public class ServiceBuilder extends Service<Map> {
    
    /**
     * The task never writes this property; it changes only through setMap or setResultMap.
     */
    private MapPropertyBase<String,Object> resultMap = new SimpleMapProperty();
    private AbstractCommand command;

    public final void setCommand(AbstractCommand command) {
        this.command = command;
    }

    public final AbstractCommand getCommand() {
        return command;
    }
    
    private ServiceBuilder() {
        
    }
    
    private ServiceBuilder(AbstractCommand cmd) {
        setCommand(cmd);
    }

    @Override
    protected Task<Map> createTask() {
        Task<Map> task = new Task<Map>() {
            @Override
            protected Map call() throws Exception {
                // With no command the task fails, so the service ends in the FAILED state with
                // this exception instead of succeeding with a null map.
                if (getCommand() != null) {
                    return getCommand().call();
                } else {
                    throw new Exception("No command assigned to be executed by the task.");
                }
            }

        };
        return task;
    }

    
    public MapPropertyBase<String, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(MapPropertyBase<String, Object> resultMap) {
        this.resultMap = resultMap;
    }
    
    public final void setMap(ObservableMap<String,Object> m) {
        resultMap.setValue(m);
    }
 
    public final MapPropertyBase mapProperty() {
        return resultMap;
    }
    
    public static Service build(Pane pane, AbstractCommand command) {
        ServiceBuilder service = new ServiceBuilder(command);
        // Tasks from every service made by build share the pool's five threads.
        service.setExecutor(WorkManager.getInstance().getPool());
        
        Region veil = new Region();
        veil.setStyle("-fx-background-color: rgba(0, 0, 0, 0.4)");
        // The bindings keep the veil covering the whole pane as the pane resizes.
        veil.prefWidthProperty().bind(pane.widthProperty());
        veil.prefHeightProperty().bind(pane.heightProperty());
        ProgressIndicator pi = new ProgressIndicator();
        pi.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        veil.visibleProperty().bind(service.runningProperty());
        pi.visibleProperty().bind(service.runningProperty());
        
        // The centre is read once from the current bounds: a 400 by 300 pane puts the spinner's
        // origin at 200, 150.
        pi.setLayoutX(pane.getBoundsInLocal().getMaxX()/2);
        pi.setLayoutY(pane.getBoundsInLocal().getMaxY()/2);
        // Added last, so both draw above the pane's existing children.
        pane.getChildren().addAll(veil, pi);

        return service;
    }

}
