/*
 * Displays one company's details from the intent extras: its name, address, category, a round logo
 * and, when coordinates are given, a map with a marker. onCreate reads the extras into fields and
 * starts LoadLogoFromURL when the logo URL is non-empty. It then shows either the placeholder
 * views or the map container, depending on whether both coordinate strings are empty. The map is
 * filled later in onMapReady, which reads the latw, lngw, company and address fields set earlier
 * in onCreate. A button opens the page built from Theme.WebUrlBase() plus "WorkPoint" through an
 * ACTION_VIEW intent.
 */
package com.quadevia.quadevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityCompany extends FragmentActivity {

    String iduser = "";
    RoundImage roundedImage;
    ImageView logo;
    TextView textcompany;
    TextView addresscompany;
    TextView textcategory;
    ImageView blurback;
    String urllogo;
    String latw = "";
    String lngw = "";
    String address;
    String company = "";
    RelativeLayout mapView;
    private GoogleMap map;
    ImageView nomapwpimg;
    RelativeLayout nomapwp;
    String getuser = "";
    Button gotoWP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        Bundle bundle = this.getIntent().getExtras();
        logo = findViewById(R.id.logo);
        // The logo extra must be non-null, because equals is called on it below; an empty string
        // skips the download.
        urllogo = bundle.getString("logo");
        address = bundle.getString("address");
        company = bundle.getString("company");
        //Image background
        if (!urllogo.equals("")) {
            // The download runs off the main thread, and the logo view keeps its current drawable
            // until onPostExecute replaces it.
            new LoadLogoFromURL().execute();
        } else {
            // emptypicture
            Bitmap emptypicture = NativeStackBlur.process(BitmapFactory.decodeResource(getResources(), R.drawable.companyempty), 60);
        }
        //Textview name, address and category
        textcompany = findViewById(R.id.user_company);
        textcompany.setText(company);
        addresscompany = findViewById(R.id.addresscompany);
        addresscompany.setText(bundle.getString("address"));
        // A missing address extra hides the view, while an empty string leaves it visible but
        // blank.
        if (bundle.getString("address") == null) {
            addresscompany.setVisibility(View.GONE);
        }
        textcategory = findViewById(R.id.user_category);
        // The category extra must be present; an empty value hides the view instead of showing
        // blank text.
        if (bundle.getString("category").equals("")) {
            textcategory.setVisibility(View.GONE);
        } else {
            textcategory.setText(bundle.getString("category"));
        }
        //MAP LONGLATITUDE
        nomapwpimg = findViewById(R.id.nomapwpimg);
        nomapwp = findViewById(R.id.nomapwp);
        mapView = findViewById(R.id.yesmapwp);
        latw = bundle.getString("latw");
        lngw = bundle.getString("lngw");
        // The placeholder replaces the map only when both coordinates are empty; if either one is
        // non-empty, the map branch runs and both must parse as numbers.
        if (latw.equals("") && lngw.equals("")) {
            nomapwpimg.setVisibility(View.VISIBLE);
            nomapwp.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.INVISIBLE);
        } else {
            nomapwpimg.setVisibility(View.INVISIBLE);
            nomapwp.setVisibility(View.INVISIBLE);
            mapView.setVisibility(View.VISIBLE);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapwp);
            // getMapAsync returns at once, and the callback runs later on the main thread once the
            // map is ready.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // The strings are parsed only here, so bad text fails when the map loads
                    // rather than in onCreate. Example: latw "40.4168" and lngw "-3.7038" give
                    // LatLng(40.4168, -3.7038).
                    double dlatw = Double.parseDouble(latw);
                    double dlngw = Double.parseDouble(lngw);
                    LatLng latlon = new LatLng(dlatw, dlngw);
                    // The camera jumps without animation to the point at zoom 17, and the point is
                    // then pinned with a marker titled with the company and showing the address as
                    // its snippet.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latlon, 17);
                    map.moveCamera(center);
                    map.addMarker(new MarkerOptions()
                    .position(latlon)
                    .title(company)
                    .snippet(address));

                }
            });
        }
        //Button wp.web
        gotoWP = findViewById(R.id.moreinfowp);
        gotoWP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pagename = "WorkPoint";
                Theme theme = new Theme();
                // No separator is added, so WebUrlBase() must end where a page name can be
                // appended directly.
                String urlWP = theme.WebUrlBase()+pagename;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWP));
                startActivity(i);
            }
        });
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

    public class LoadLogoFromURL extends AsyncTask<String, Void, Bitmap> {
        /**
         * The varargs are ignored; the URL comes from the urllogo field, which onCreate sets
         * before calling execute.
         */
        protected Bitmap doInBackground(String... arg0) {
            try {
                URL url = new URL(urllogo);
                InputStream in = url.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode, and the catch blocks below
                // also end with null, so onPostExecute may receive null.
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
            // This runs on the main thread, so the view can be touched here; the bitmap is wrapped
            // whether or not the download worked.
            roundedImage = new RoundImage(bitmap);
            logo.setImageDrawable(roundedImage);
        }
    }

}
