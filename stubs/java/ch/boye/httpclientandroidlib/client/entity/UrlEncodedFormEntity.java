/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends org.apache.http.client.entity.UrlEncodedFormEntity {
    public UrlEncodedFormEntity(List<NameValuePair> parameters) throws UnsupportedEncodingException {
        super(parameters);
    }
}
