/*
 * Sends multipart/form-data POST requests to host plus path, with an OAuth Authorization header.
 * Each parameter becomes one part: a boundary line, the parameter's key, a blank line, its value
 * and a CRLF. The body ends with the closing boundary. The output stream is closed before the
 * response code is read, and any code outside 2xx raises a RuntimeException.
 */
package dalvenor.kamap.spolecznosciowe.rest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {
    public static final String CR_LF = "\r\n";
    public static final String TWO_HYPHENS = "--";
    /**
     * By multipart rules, this boundary must not appear inside any part, or the server would split
     * the body at the wrong place.
     */
    public static final String BOUNDARY = "ps83opaqonxmoz9o0dbhzvytw50pjipp";
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 30000;
    private String host;

    public RestClient(String host) {
        this.host = host;
    }

    public void get(String path, String authorizationTokenMessage, Iterable<RequestParameter> parameters) throws Exception {
    }

    public void postForm(String path, String authorizationTokenMessage, Iterable<RequestParameter> parameters) throws Exception {
        URL url;
        HttpURLConnection urlConnection;
        // This is plain string concatenation, so the slash between host and path must be supplied
        // by one of them.
        url = new URL(host + path);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);//five seconds
        urlConnection.setReadTimeout(READ_TIMEOUT);//thirty seconds
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Authorization", "OAuth " + authorizationTokenMessage);
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8; boundary=" + BOUNDARY);
        try {
            DataOutputStream outputStream = new DataOutputStream(
                    urlConnection.getOutputStream());
            try {
                // Parameters are written in iteration order. An empty iterable gives a body with
                // only the closing boundary.
                for(RequestParameter parameter: parameters) {
                    writeRequestParameter(outputStream, parameter);
                }
                // The closing delimiter has hyphens on both sides, which marks the end of the
                // multipart body.
                outputStream.writeBytes(CR_LF + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CR_LF);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            int responseCode = urlConnection.getResponseCode();
            // anything outside 2xx is a failure
            if ((responseCode / 100) != 2) {
                throw new RuntimeException("Failed: HTTP error code: " + urlConnection.getResponseCode());
            }
        } finally {
            // Disconnecting in finally frees the connection even when writing or the status check
            // throws.
            urlConnection.disconnect();
        }
    }

    /**
     * Writes one part. The double CRLF after the key ends the part's header lines, and the last
     * CRLF comes before the next boundary.
     */
    private void writeRequestParameter(DataOutputStream outputStream, RequestParameter parameter) throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CR_LF);
        parameter.writeKey(outputStream);
        outputStream.writeBytes(CR_LF + CR_LF);
        parameter.writeValue(outputStream);
        outputStream.writeBytes(CR_LF);
    }

    /**
     * Joins every line of the stream without separators. Read errors are swallowed, and whatever
     * was read up to then is returned.
     */
    private String debugLog(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder logBuilder = new StringBuilder();
        try {
            String line;
            while((line = reader.readLine()) != null) {
                logBuilder.append(line);
            }
        } catch (Throwable t) {
        }
        return logBuilder.toString();
    }
}
