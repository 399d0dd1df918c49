package com.quadevia.quadevia;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the JSON replies of the web service.
 */
public class JSONParser {

    /**
     * Method 1 is a GET of the url. Returns the response body, or null when the request
     * fails or the server answers with an error status.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection connection = null;
        try {
            // GET is the connection's default method and the only one the callers ask for.
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("JSONParser", "Request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The rows of a reply whose parse broke off: those before the first row whose last column
     * was never filled.
     */
    public static String[][] completeRows(String[][] rows) {
        int n = 0;
        while (n < rows.length && rows[n][rows[n].length - 1] != null) n++;
        return java.util.Arrays.copyOf(rows, n);
    }
}
