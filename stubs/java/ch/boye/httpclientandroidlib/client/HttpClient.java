/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.io.IOException;

import org.apache.http.conn.ClientConnectionManager;

public interface HttpClient {
    HttpResponse execute(HttpPost request) throws IOException;

    HttpResponse execute(HttpPost request, HttpContext context) throws IOException;

    ClientConnectionManager getConnectionManager();
}
