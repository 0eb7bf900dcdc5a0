/*
 * Fetches cluster data as a Callable. call() builds the path from the optional cluster name, sends
 * it through the client and passes the JSON body to parseResults, which unwraps the first
 * top-level value into nested ordered maps. A body that fails to parse as JSON has its stack trace
 * printed and yields the empty map.
 */
package meltator.command;

import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.ws.rs.WebApplicationException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jettison.json.JSONException;

import meltator.util.WLSClient;

public class ClusterCommand extends AbstractCommand {

    private String clusterName;

    public ClusterCommand(WLSClient client, String clusterName) {
        super(client);
        this.clusterName = clusterName;
    }

    public Map getClusterInfo() throws WebApplicationException, JSONException, IOException {
        Map result = null;

        // A null name gives "/clusters/"; a name such as c1 gives "/clusters/c1".
        setCommandPath("/clusters" + "/" + ((clusterName != null) ? clusterName : ""));

        result = new LinkedHashMap();
        ClientResponse response = getClient().getCall(getCommandPath());
        String jsonResponse = response.getEntity(String.class);
        try {

            result = parseResults(jsonResponse);
            LOGGER.log(Level.FINE, "Call Results: {0}", result.toString());
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        }

        return result;
    }

    @Override
    public Map call() throws Exception {
        return getClusterInfo();
    }
}
