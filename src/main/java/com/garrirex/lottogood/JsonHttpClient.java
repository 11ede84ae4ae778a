/*
 * Builds a URL-encoded query from a map, sends one HTTP request with ten-second connect and read
 * timeouts, and parses the whole body as a JSONObject. When the server system property is set, it
 * replaces the scheme and host first. Every failure, including a non-200 status, comes back as
 * null rather than an exception, so callers only need to test for null.
 */
package com.garrirex.lottogood;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks a server for a JSON object. The system property "lottogood.server" (for example
 * "http://127.0.0.1:8080"), when set, takes the place of the scheme and host of every URL; path and
 * query stay.
 */
public class JsonHttpClient {
    public static final String SERVER_PROPERTY = "lottogood.server";
    private static final int TIMEOUT_MS = 10000;

    /** Adds params to the query and returns the parsed answer, or null on any failure. */
    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // For example, {a=1, b=x y} gives a=1&b=x+y in the map's iteration order. A null
                // map, key or value throws inside the try and ends as a null result.
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // An empty map adds no '?' to the URL.
            URL target = new URL(url + (query.length() == 0 ? "" : "?" + query));
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && !server.isEmpty()) {
                // getFile keeps both path and query, so only scheme, host and port change. The
                // property should hold just scheme and host, with no trailing slash, or the path
                // starts with a double slash.
                target = new URL(server + target.getFile());
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any other status, including other 2xx codes, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares. A body that is
            // not a JSON object, such as an array, throws JSONException and yields null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // This runs on every return path, so the connection is released even when the status
            // check or the parsing fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
