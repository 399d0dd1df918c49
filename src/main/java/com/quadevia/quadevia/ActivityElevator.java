/*
 * Shows one user's profile from the intent extras: name, company, position, a round picture, and a
 * bottom text read from the elevator extra. onCreate fills the text views straight from the extras
 * and hides company and position when they are empty. It then starts LoadImageFromURL, which
 * fetches the picture off the main thread and sets it as a RoundImage when done.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityElevator extends Activity {

    TextView textname;
    TextView textcompany;
    TextView textposition;
    TextView elevator;
    RoundImage roundedImage;
    ImageView picture;
    String urlpicture;
    String elevatortxt;
    String iduser = "";
    String getuser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elevator);
        //initializing required objects
        Bundle bundle = this.getIntent().getExtras();
        iduser = bundle.getString("iduser");
        getuser = bundle.getString("iduserview");
        textname = findViewById(R.id.user_name);
        textname.setText(bundle.getString("name"));
        textcompany = findViewById(R.id.user_company);
        // The company and position extras must be non-null, since equals is called on them; an
        // empty string hides the row.
        if (bundle.getString("company").equals("")) {
            textcompany.setVisibility(View.GONE);
        } else {
            textcompany.setText(bundle.getString("company"));
        }
        textposition = findViewById(R.id.user_cargo);
        if (bundle.getString("position").equals("")) {
            textposition.setVisibility(View.GONE);
        } else {
            textposition.setText(bundle.getString("position"));
        }
        //Image background
        picture = findViewById(R.id.user_picture);
        urlpicture = bundle.getString("picture");
        // The download starts before the text below is set, but it only touches the picture view,
        // and only in onPostExecute.
        new LoadImageFromURL().execute();
        //Text Bottom Detail
        elevator = findViewById(R.id.txtelevator);
        // This text is shown as given, with no empty check, unlike company and position.
        elevatortxt = bundle.getString("elevator");
        elevator.setText(elevatortxt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_user, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {
        /**
         * The arguments are ignored and the URL is read from urlpicture, which onCreate sets
         * before calling execute; failures print a stack trace and return null.
         */
        protected Bitmap doInBackground(String... arg0) {
            try {
                URL url = new URL(urlpicture);
                InputStream in = url.openConnection().getInputStream();
                // The result is also null when the stream cannot be decoded as an image.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This is called on the main thread with either the bitmap or null, and the value is
            // wrapped either way.
            roundedImage = new RoundImage(bitmap);
            picture.setImageDrawable(roundedImage);
        }
    }

}
