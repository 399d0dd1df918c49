/*
 * Links a social network to the user's account by loading the server's addnetwork page for the
 * provider passed in the intent inside a WebView. Before the page loads, a worker thread clears
 * all WebView cookies. After each page load, the code looks at the page title. When the part of
 * the title before "::" is "Android", the provider's column in the local Usuario row is flagged
 * and the screen closes.
 */
package com.quadevia.quadevia;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
Añade una red social a la cuenta del usuario a través de una página web
 */

public class ActivitySocialAdd extends AppCompatActivity {
    /**
     * Provider name and user id come from the intent extras; the provider is compared with the
     * three tags below to choose both the URL and the column to update.
     */
    String provider;
    String iduser;
    private static final String TAG_LINKEDIN = "LinkedIn";
    private static final String TAG_TWITTER = "Twitter";
    private static final String TAG_FACEBOOK = "Facebook";
    private ProgressDialog pDialog;

    // CLASE CON LAS VARIABLES DE COMUNICACION
    Theme theme = new Theme();

    /**
     * Clears every WebView cookie on its own thread, so login sessions left from an earlier
     * provider sign-in are not reused.
     */
    private class RemoveCookiesThread extends Thread {
        private final ValueCallback<Boolean> mCallback;

        public RemoveCookiesThread(ValueCallback<Boolean> callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // Gives this worker thread a message queue, which the cookie removal and the
            // Looper.loop call below rely on.
            Looper.prepare();
            // From Lollipop onwards the asynchronous removeAllCookies is used with no callback;
            // older releases only offer the synchronous removeAllCookie.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
            // The loop runs what the removal queued, then ends the thread.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_add);

        //CERRAR SESSIONES FACEBOOK Y LINKEDIN RECORDAR
        new RemoveCookiesThread(null).start();

        WebView webview;
        webview = findViewById(R.id.webView);

        webview.setWebViewClient(new WebViewClient());
        // The provider login pages need JavaScript and may open windows of their own.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        Bundle extras = getIntent().getExtras();
        provider = extras.getString("provider");
        iduser = extras.getString("iduser");

        Log.i("DATOS", theme.UrlBase()+"login/addnetwork.php?so=Android&provider=LinkedIn&lus="+iduser);

        // Only these three provider values load a page; any other value leaves the WebView empty.
        if(provider.equals(TAG_LINKEDIN)) {
            webview.loadUrl(theme.UrlBase()+"login/addnetwork.php?so=Android&provider=LinkedIn&lus="+iduser);
        }else if(provider.equals(TAG_TWITTER)) {
            webview.loadUrl(theme.UrlBase() + "login/addnetwork.php?so=Android&provider=Twitter&lus="+iduser);
        }else if(provider.equals(TAG_FACEBOOK)) {
            webview.loadUrl(theme.UrlBase() + "login/addnetwork.php?so=Android&provider=Facebook&lus="+iduser);
        }

        // Loader
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Cargando...");
        pDialog.setIndeterminate(false);
        // The loader can't be cancelled, so it stays on screen until the first onPageFinished
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        // This client handles every finished page; dismissing the loader again once it is closed
        // has no effect.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // Cierre del loader
                pDialog.dismiss();

                // A page titled exactly "LOGIN" is still part of the login flow, so nothing
                // happens.
                if(view.getTitle().equals("LOGIN")){
                }else{
                    // The server reports the outcome through the page title. For example,
                    // "Android::ok" gives "Android", while a title without "::" is compared as a
                    // whole.
                    String tit = view.getTitle().split("::")[0];

                    //VERIFICO CONTROL
                    if(tit.equals("Android")){

                        //Conenxion a base de datos
                        UsuarioSQLiteHelper usdbh =
                                new UsuarioSQLiteHelper(ActivitySocialAdd.this,"DBUsuarios", null,1);
                        SQLiteDatabase db = usdbh.getWritableDatabase();

                        if(db != null)
                        {
                            if(provider.equals(TAG_LINKEDIN)){
                                // The id is bound as a parameter, and the column is set to the
                                // provider's lowercase name to mark that network as linked.
                                db.execSQL("UPDATE Usuario SET linkedin = 'linkedin' WHERE iduser = ?",
                                        new Object[]{iduser});
                            }else if(provider.equals(TAG_TWITTER)){
                                db.execSQL("UPDATE Usuario SET twitter = 'twitter' WHERE iduser = ?",
                                        new Object[]{iduser});
                            }else if(provider.equals(TAG_FACEBOOK)){
                                db.execSQL("UPDATE Usuario SET facebook = 'facebook' WHERE iduser = ?",
                                        new Object[]{iduser});
                            }
                        }
                        db.close();

                        // Volvemos a la pantalla anterior
                        onBackPressed();
                        finish();

                    }
                }

            }

        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
