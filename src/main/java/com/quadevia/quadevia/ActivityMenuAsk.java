/*
 * Lets the user type a question for one menu item and send it to addVote.php as a multipart POST.
 * onCreate takes the user id, title, item id and elem from the intent extras, shows the title with
 * a fixed ask icon, and wires the send button. The click handler sends the request and waits for
 * the reply inside the handler itself, logging the server's answer. A progress dialog stays up
 * while the request runs, and a toast reports either success or a connection error.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;

public class ActivityMenuAsk extends Activity {

    /**
     * Filled once in onCreate from the intent extras; iduser and iditem go into every request sent
     * from this screen.
     */
    String iduser, title, iditem, elem;
    ImageView imageViewLogo;
    TextView textViewTitle;
    EditText question;
    Button sendquestion;
    private ProgressDialog pDialog;
    Theme theme = new Theme();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ask);

        // The launching intent must carry extras or the next line throws; a missing key gives a
        // null string.
        Bundle bundle = getIntent().getExtras();

        iduser = bundle.getString("iduser");
        title = bundle.getString("title");
        iditem = bundle.getString("idbox");
        elem = bundle.getString("elem");


        imageViewLogo = findViewById(R.id.logomenu);
        textViewTitle = findViewById(R.id.title);

        textViewTitle.setText(title);
        imageViewLogo.setImageResource(R.drawable.event_ask);

        question = findViewById(R.id.ask);
        sendquestion = findViewById(R.id.sendask);
        sendquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String threequest = question.getText().toString();

                // Only a completely empty field is skipped; text made of spaces alone is still
                // sent.
                if (!threequest.equals("")){

                        String addvoteNoAnonim = theme.UrlBase() + "addVote.php";
                        try {

                            pDialog = new ProgressDialog(ActivityMenuAsk.this);
                            pDialog.setMessage(getResources().getString(R.string.savingchanges));
                            pDialog.setCancelable(true);
                            pDialog.show();

                                // Turns on StrictMode's default detection with log output before
                                // the network call.
                                StrictMode.enableDefaults();
                                HttpClient httpClient2 = new DefaultHttpClient();
                                HttpContext localContext2 = new BasicHttpContext();
                                HttpPost httpPost2 = new HttpPost(addvoteNoAnonim);

                            MultipartEntityBuilder mpEntityBuilder2 = MultipartEntityBuilder.create();
                            mpEntityBuilder2.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            mpEntityBuilder2.addTextBody("apikey", "YOUR_API_KEY");
                            // The request tells the server its function, platform, user id (lus),
                            // the question text and the item id as separate text parts.
                            mpEntityBuilder2.addTextBody("funcion", "2");
                            mpEntityBuilder2.addTextBody("so", "Android");
                            mpEntityBuilder2.addTextBody("lus", iduser);
                            mpEntityBuilder2.addTextBody("ask", threequest);
                            mpEntityBuilder2.addTextBody("item", iditem);


                            httpPost2.setEntity(mpEntityBuilder2.build());

                                // execute blocks until the server answers, so the rest of the
                                // handler and the dialog's dismissal wait for the reply.
                                HttpResponse reponse2 = httpClient2.execute(httpPost2, localContext2);
                                HttpEntity resEntity2 = reponse2.getEntity();

                                // EntityUtils.toString reads the whole response body for the log;
                                // consumeContent and shutdown then release this single-use
                                // client's connection.
                                Log.i("RESPONSE", EntityUtils.toString(resEntity2));

                                resEntity2.consumeContent();
                                httpClient2.getConnectionManager().shutdown();

                            // The field is cleared and the toast shown only when the request
                            // returns. On IOException the typed question stays and an error toast
                            // appears instead.
                            question.setText("");
                            pDialog.dismiss();

                            Toast toast4 = Toast.makeText(ActivityMenuAsk.this , getResources().getString(R.string.sendquestionok), Toast.LENGTH_SHORT);
                            toast4.show();

                        } catch (IOException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            Toast.makeText(ActivityMenuAsk.this, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
                        }



                }
            }
        });
    }



}
