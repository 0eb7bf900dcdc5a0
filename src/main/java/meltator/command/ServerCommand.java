/*
 * Fetches server state through call(), which requests the servers path and converts the JSON reply
 * into nested ordered maps.
 */
package meltator.command;

import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.ws.rs.WebApplicationException;

import org.codehaus.jettison.json.JSONException;

import meltator.util.WLSClient;

public class ServerCommand extends AbstractCommand {

    private String server;

    public ServerCommand(WLSClient client, String server) {
        super(client);
        this.server = server;
    }

    public Map getServerInfo() throws WebApplicationException, JSONException, IOException {

        Map result = null;

        // Without a name the path is "/servers/"; with ms1 it is "/servers/ms1".
        setCommandPath("/servers" + "/" + ((server != null) ? server : ""));

        result = new LinkedHashMap();
        ClientResponse response = getClient().getCall(getCommandPath());
        String jsonResponse = response.getEntity(String.class);
        if (jsonResponse != null) {
            // parseResults keeps only the first top-level value, so a reply
            // {"item":{"name":"ms1"}} becomes {name=ms1}.
            result = parseResults(jsonResponse);
            LOGGER.log(Level.FINE, "Call Results: {0}", result.toString());
        }

        return result;
    }

    @Override
    public Map call() throws Exception {
        return getServerInfo();
    }
}
