package meltator.command;

import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.ws.rs.WebApplicationException;

import org.codehaus.jettison.json.JSONException;

import meltator.util.WLSClient;

/**
 * Encapsulates the call to Application data from WebLogic Server.
 *
 */
public class ApplicationCommand extends AbstractCommand {

    private String appName;

    /**
     * Default class constructor. Defines the path of the class and its name.
     *
     * @param appName Name of the application of the desired application.
     */
    public ApplicationCommand(WLSClient client, String appName) {
        super(client);
        this.appName = appName;
    }

    /**
     * Gear the resources to retrieve a JSON from REST APIs and distill its
     * information on obtained of a Map.
     *
     * @return Data from application info
     * @throws WebApplicationException
     * @throws JSONException
     */
    public Map getApplicationInfo() throws WebApplicationException, JSONException, IOException {

        // With no name the path ends in "/", for example "/applications/", which asks for all
        // applications.
        setCommandPath("/applications" + "/" + ((appName != null) ? appName : ""));

        // An empty map is returned when the body is null; a parsed result replaces it.
        Map<String, Object> result = new LinkedHashMap();
        ClientResponse response = getClient().getCall(getCommandPath());
        String jsonResponse = response.getEntity(String.class);
        if (jsonResponse != null) {
            result = parseResults(jsonResponse);
            // FINE level keeps this output off unless logging is turned up.
            LOGGER.log(Level.FINE, "Call Results: {0}", result.toString());
        }
        return result;
    }

    @Override
    public Map call() throws Exception {
        return getApplicationInfo();
    }
}
