/*
 * Stand-in for the httpclientandroidlib library (not served by any registry): only the members
 * the app calls, handing on to Apache httpclient/httpmime 4.5.14.
 */
package ch.boye.httpclientandroidlib.androidextra;

public final class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;

    private Base64() {
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
