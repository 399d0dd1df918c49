/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib;

public interface HttpResponse {
    HttpEntity getEntity();

    org.apache.http.StatusLine getStatusLine();
}
