/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public final class EntityUtils {
    private EntityUtils() {
    }

    public static String toString(HttpEntity entity) throws IOException {
        return org.apache.http.util.EntityUtils.toString(entity);
    }
}
