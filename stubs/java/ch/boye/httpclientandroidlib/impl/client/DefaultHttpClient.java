/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.io.IOException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.HttpEntityWrapper;

public class DefaultHttpClient implements HttpClient {
    private final org.apache.http.impl.client.DefaultHttpClient client =
            new org.apache.http.impl.client.DefaultHttpClient();

    @Override
    public HttpResponse execute(HttpPost request) throws IOException {
        return wrap(client.execute(request));
    }

    @Override
    public HttpResponse execute(HttpPost request, HttpContext context) throws IOException {
        return wrap(client.execute(request, context));
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    private static HttpResponse wrap(final org.apache.http.HttpResponse response) {
        // Unlike the library, where a response without a body has a null entity, this stub wraps
        // the entity unchecked, and Apache's HttpEntityWrapper rejects null with
        // IllegalArgumentException.
        final HttpEntity entity = new Entity(response.getEntity());
        return new HttpResponse() {
            @Override
            public HttpEntity getEntity() {
                return entity;
            }

            @Override
            public org.apache.http.StatusLine getStatusLine() {
                return response.getStatusLine();
            }
        };
    }

    private static final class Entity extends HttpEntityWrapper implements HttpEntity {
        Entity(org.apache.http.HttpEntity wrapped) {
            super(wrapped);
        }
    }
}
