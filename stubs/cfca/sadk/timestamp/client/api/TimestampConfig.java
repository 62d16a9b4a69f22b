// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.timestamp.client.api;

/**
 * Where the time-stamp server is. The address is a setting: the constructor's argument.
 */
public class TimestampConfig {

    private final String serverUrl;

    public TimestampConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * The server's http(s) address, e.g. "http://127.0.0.1:8080/tsa".
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public int getTimeoutMillis() {
        return 30000;
    }
}
