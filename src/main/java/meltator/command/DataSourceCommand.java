/*
 * Fetches data source details through call(), which sets the path, requests it through the client
 * and turns the JSON body into nested ordered maps via parseResults.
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

public class DataSourceCommand extends AbstractCommand {

    private String dataSource;

    public DataSourceCommand(WLSClient client, String dataSource) {
        super(client);
        this.dataSource = dataSource;
    }

    public Map getDataSourceInfo() throws WebApplicationException, JSONException, IOException {

        Map result = null;

        // A null name leaves the path as "/datasources/"; a name such as ds1 gives
        // "/datasources/ds1".
        setCommandPath("/datasources" + "/" + ((dataSource != null) ? dataSource : ""));

        result = new LinkedHashMap();
        ClientResponse response = getClient().getCall(getCommandPath());
        String jsonResponse = response.getEntity(String.class);
        // A null body skips parsing and returns the empty map created above. Parse and I/O errors
        // propagate to the caller of call().
        if (jsonResponse != null) {
            result = parseResults(jsonResponse);
            LOGGER.log(Level.FINE, "Call Results: {0}", result.toString());
        }

        return result;
    }

    @Override
    public Map call() throws Exception {
        return getDataSourceInfo();
    }
}
