/*
 * Sends HTTPS GET requests for JSON, with basic authentication and through Jersey, to a fixed
 * monitoring path on one host and port. Host, port, username and password must be set before the
 * first getCall or initClient, because the endpoint string and the client are built from them once
 * and then cached. Setter calls made after that do not change an existing client.
 */
package meltator.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WLSClient {

    private WebResource webResource;
    private static final int TIMEOUT = 15000;
    private static final Logger LOGGER = Logger.getLogger(WLSClient.class.getCanonicalName());

    public static final String WLS_REST_ENDPOINT = "/management/tenant-monitoring";
    public static final String MEDIA_TYPE = "application/json";

    /* Connection Attributes */
    private String host;
    private String port;
    private String username;
    private String password;

    private StringBuilder endpoint;

    /**
     * Builds the client on first use; each later call reuses the same resource and only appends
     * uriPath.
     */
    public ClientResponse getCall(String uriPath) {
        if (webResource == null) {
            initClient();
        }

        ClientResponse response = webResource.
                path(uriPath).
                accept(MEDIA_TYPE).
                get(ClientResponse.class);

        // The status is logged but not checked, so error responses reach the caller unchanged.
        LOGGER.log(Level.INFO, "HTTP Status: {0}", response.getStatus());

        return response;
    }

    public String getEndpoint() {
        if (endpoint == null) {
            endpoint = new StringBuilder();
            endpoint.append("https://");
            endpoint.append(getHost());
            endpoint.append(":");
            endpoint.append(getPort());
            endpoint.append(WLS_REST_ENDPOINT);
        }
        return endpoint.toString();
    }

    public final void initClient() {
        Client client = Client.create();
        client.addFilter(new HTTPBasicAuthFilter(getUsername(), getPassword()));
        // The read timeout is in milliseconds, so this is 15 seconds.
        client.setReadTimeout(TIMEOUT);

        LOGGER.log(Level.FINER, "REST Endpoint: {0}", getEndpoint());

        webResource = client.resource(getEndpoint());
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

}
