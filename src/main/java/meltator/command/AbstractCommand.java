package meltator.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jettison.json.JSONException;

import meltator.util.WLSClient;

/**
 * Each command is a Callable so it can run off the UI thread; call() returns the parsed result map.
 */
public abstract class AbstractCommand implements Callable<Map> {

    private WLSClient client;
    /**
     * Default command path to each Weblogic API.
     */
    protected String commandPath;
    /* Logger */
    protected final Logger LOGGER = Logger.getLogger(this.getClass().getCanonicalName());

    /**
     * One mapper per command; it holds no per-call state here, so repeated calls reuse it.
     */
    private ObjectMapper mapper;

    /**
     * Creates the command with the client used for its calls.
     */
    protected AbstractCommand(WLSClient client) {
        this.client = client;
        mapper = new ObjectMapper();
    }

    /**
     * Defines the path to be called by current command.
     *
     * @param path Path with relative path without the root of the url.
     */
    public void setCommandPath(String path) {
        commandPath = path;
    }

    /**
     * Returns the defined path to be call by the current command object.
     *
     * @return relative path without the root of the url.
     */
    public String getCommandPath() {
        return commandPath;
    }

    /**
     * Defines the client to be used by the current command object.
     *
     * @param c A configured WLSClient class.
     */
    public void setClient(WLSClient c) {
        this.client = c;
    }

    /**
     * Return's the current set client.
     *
     * @return A configured WLSClient class.
     */
    public WLSClient getClient() {
        return client;
    }

    /**
     * Used to parse the ArrayList of inside from the results.
     *
     * @param list ArrayList from results, used to parse nested elements.
     * @return
     */
    public Map<String, Object> parseArray(ArrayList list) {

        // LinkedHashMap keeps the list order, so keys come out as "0", "1", "2" in the same order
        // as the JSON array.
        Map<String, Object> result = new LinkedHashMap<>();
        int counter = 0;
        for (Object obj : list) {

            // Nested lists and objects are walked recursively, so a list inside a list becomes a
            // map of maps keyed by index.
            if (obj instanceof ArrayList) {

                result.put(String.valueOf(counter), parseArray((ArrayList) obj));
            } else if (obj instanceof LinkedHashMap) {

                result.put(String.valueOf(counter), parseLinkedHashMap((LinkedHashMap) obj));
            } else {

                // Scalars and nulls are stored as they are.
                result.put(String.valueOf(counter), obj);
            }
            counter++;
        }
        return result;
    }

    /**
     * Used to parse LinkedHashMap objects from the results.
     *
     * @param linkedHashMap LinkedHashMap from results, used to parse nested
     * elements.
     * @return
     */
    public Map<String, Object> parseLinkedHashMap(LinkedHashMap linkedHashMap) {

        // Insertion order of the source map is kept so fields appear in the same order as in the
        // JSON.
        Map result = new LinkedHashMap();
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            // The cast assumes string keys, which holds for maps produced by the JSON mapper from
            // an object.
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            String key = entry.getKey();
            Object obj = entry.getValue();

            if (obj instanceof ArrayList) {
                result.put(key, parseArray((ArrayList) obj));
            } else if (obj instanceof LinkedHashMap) {
                result.put(key, parseLinkedHashMap((LinkedHashMap) obj));
            } else {
                result.put(key, obj);
            }
        }
        return result;
    }

    /**
     * Distill the results from the polled call to the Weblogic Server. The
     * results used here are obtained in JSON format, so we use the mapper to
     * parse it and check local objects twice and unlock them transforming to
     * Map.
     *
     * @param jsonResponse JSON response from polled Weblogic Server.
     * @return Map with items distilled from jsonResponse.
     * @throws JSONException
     * @throws IOException
     */
    public Map parseResults(String jsonResponse) throws JSONException, IOException {

        // Parsing into Map.class gives LinkedHashMap for JSON objects and ArrayList for arrays,
        // which is why the parse methods test for those two types.
        Map<String, Object> mappedData = mapper.readValue(jsonResponse, Map.class);
        if (mappedData != null && !mappedData.isEmpty()) {
            // Only the first top-level value is used, and it must be a JSON object; if it is an
            // array or a scalar this cast throws ClassCastException.
            LinkedHashMap linkedResult = (LinkedHashMap) mappedData.values().iterator().next();

            return parseLinkedHashMap(linkedResult);
        } else {
            LOGGER.severe("No values into the results map");
            // An empty or "null" JSON body gives an empty map, so the commands show an empty result.
            return new LinkedHashMap();
        }
    }
}
