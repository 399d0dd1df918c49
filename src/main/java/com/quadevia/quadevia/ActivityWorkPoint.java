/*
 * Lets the user place their work point on a map and send it to the server. onCreate starts a
 * background fetch of the user record; if that record has a latwk/lngwk pair, the pair becomes the
 * camera target. Otherwise the camera goes to an address from the intent, looked up with the
 * geocoder, or to the first device location fix. While no saved point is known, lat2/lon2 hold the
 * marker value 1.1, and the location callbacks check it so they move the camera only in that case.
 * Searching an address moves the camera, and the save button posts whatever point the camera is
 * centred on.
 */
package com.quadevia.quadevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWorkPoint extends FragmentActivity {

    /**
     * Set by each onMapReady callback; the save button reads the camera target from it, so saving
     * depends on a map callback having run.
     */
    private GoogleMap map;
    private ProgressDialog pDialog;
    String address;
    String iduser;
    Geocoder geoCoder;

    ArrayList<HashMap<String, String>> Userlist = new ArrayList<>();

    // URL to get Latitute y longitude of workpoint
    static private String urlget = "";

    /**
     * Keys in the user record that hold the saved work point's coordinates.
     */
    private static final String TAG_LATW = "latwk";
    private static final String TAG_LNGW = "lngwk";

    Button gotoWP;
    Button savewp;

    EditText search;

    // CLASE CON LAS VARIABLES DE COMUNICACION
    Theme theme = new Theme();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpoint);

        Bundle extras = getIntent().getExtras();

        // RECOGEMOS EL IDUSER
        iduser = extras.getString("iduser");
        address = extras.getString("address");

        geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());

        // RECOGEMOS EL IDUSER POR PARAMETROS CALLBACK
        urlget = theme.UrlBase()+"getUser.php?lus=" + iduser + "&mus="+iduser;

        Userlist = new ArrayList<HashMap<String, String>>();
        // Runs the user fetch off the UI thread; its onPostExecute may move the camera later,
        // independently of the address handling below.
        new JSONParse().execute();

        gotoWP = findViewById(R.id.moreinfowp);
        gotoWP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the web page about work points in an external browser.
                String url = new Theme().WebUrlBase()+"WorkPoint";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }
        });

        // Bundle.getDouble returns 0.0 for a missing key; a geocode result or a location fix below
        // can overwrite these starting values.
        lat = extras.getDouble("lat");
        lon = extras.getDouble("lon");

        search = findViewById(R.id.searchwp);
        savewp = findViewById(R.id.savewp);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String add=search.getText().toString();

                    InputMethodManager imm =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                             // Hides the keyboard before the blocking geocoder call so the map is
                             // visible.
                             imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //region BUSQUEDA DIRECCION
                    //region CHECK ADD
                    Geocoder coder = new Geocoder(ActivityWorkPoint.this);
                    try {
                       // Only the first match is requested. This local list hides the address
                       // field, which is why the field is reached through ActivityWorkPoint.this
                       // on the next line.
                       List<Address> address = coder.getFromLocationName(add, 1);
                        // An empty result list, like a geocoder IOException, ends in the "no
                        // address" toast and leaves the camera where it is.
                        if(!(ActivityWorkPoint.this.address==null) && address.size()>0){
                            LatLng mylatlon = new LatLng(address.get(0).getLatitude(),address.get(0).getLongitude());
                            lat = address.get(0).getLatitude();
                            lon = address.get(0).getLongitude();
                            // Kept in the cam field because the callback runs later, once the map
                            // is ready; every camera move in this screen uses zoom 17.
                            cam = CameraUpdateFactory.newLatLngZoom(mylatlon,17);
                            ((SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    map = googleMap;
                                    map.moveCamera(cam);
                                }
                            });
                        }else{
                            Toast.makeText(ActivityWorkPoint.this, getResources().getString(R.string.noaddress),Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityWorkPoint.this, getResources().getString(R.string.noaddress),Toast.LENGTH_LONG).show();
                    }
                    //endregion
                    //endregion
                    return true;
                }
                return handled;
            }

        });

        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The my-location layer is turned on only when coarse location is granted; the
                // device-location listeners below get their fixes from that layer.
                if (ContextCompat.checkSelfPermission(ActivityWorkPoint.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ActivityWorkPoint.this, getResources().getString(R.string.permissionlocation), Toast.LENGTH_SHORT).show();
                }else{
                    map.setMyLocationEnabled(true);
                }

            }
        });

        // VALIDO LA DIRECCION
        if(address==null || address.equals("")) {
            // AQUI NO HE ESCRITO UNA DIRECCION POR LO QUE COJO MI POSICION POR SEÑAL GPS O RED MIVIL
        //--------------------------------------------------------------------------------------------------------------------------------------
            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            // num starts at 1 and is raised to 2 here, so only the first fix is
                            // used and later movements of the device leave the camera alone.
                            if(num == 1) {
                                num++;
                                lat = location.getLatitude();
                                lon = location.getLongitude();

                                // lat2 still equal to 1.1 means no saved work point has arrived
                                // from the server, so the device position centres the camera. With
                                // a saved point, e.g. lat2 = 40.4, the fix is only stored in
                                // lat/lon.
                                if (lat2 == 1.1) {
                                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17);
                                    map.moveCamera(update);
                                }
                            }
                        }
                    });
                }
            });
            //-----------------------------------------------------------------------------------------------------------------------------------

        }else{
            // HE ESCRITO LA DIRECCION POR LO QUE USO LA DIRECCION ESCRITA
        //-----------------------------------------------------------------------------------------------------------------------------------
            String adds=address;
            Geocoder coder = new Geocoder(this);
            try {
                // Looks up only the first match for the address passed in the intent.
                List<Address> address = coder.getFromLocationName(adds, 1);
                Log.i("MAPASEARCH",this.address);
                // The field was checked to be non-empty above, so in practice this tests only
                // whether the geocoder found a match.
                if(!(this.address==null) && address.size()>0){
                    LatLng mylatlon = new LatLng(address.get(0).getLatitude(),address.get(0).getLongitude());
                    lat = address.get(0).getLatitude();
                    lon = address.get(0).getLongitude();
                    cam = CameraUpdateFactory.newLatLngZoom(mylatlon,17);
                    ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                            map.moveCamera(cam);
                        }
                    });
                }
                else {
                    //COJO MI LOCALIZACION
                    ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                @Override
                                public void onMyLocationChange(Location location) {
                                    if(num == 1) {
                                        num++;
                                        lat = location.getLatitude();
                                        lon = location.getLongitude();

                                        if (lat2 == 1.1) {
                                            // Stored in cam so the nested map callback can read
                                            // it.
                                            cam = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17);
                                            ((SupportMapFragment) getSupportFragmentManager()
                                                    .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                                                @Override
                                                public void onMapReady(GoogleMap googleMap) {
                                                    map = googleMap;
                                                    map.moveCamera(cam);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (IOException e) {
                // A geocoder failure is only logged, so the camera stays wherever the map or the
                // server fetch puts it.
                e.printStackTrace();
            }
        //------------------------------------------------------------------------------------------------------------------------------------

        }

        //PROPONGO ACTUALIZAR EL LUGAR DE TRABAJO CON LA POSICION DEL MAPA DEL USUARIO
        savewp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("POSITION",""+map.getCameraPosition().target.latitude+" "+map.getCameraPosition().target.longitude);
            }
        });

        savewp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved point is the camera target at the moment of the tap, i.e. wherever the
                // user has panned the map, not the lat/lon fields.
                String urlInsert = theme.UrlBase()+"addWP.php";
                try {
                    // Loader
                    pDialog = new ProgressDialog(ActivityWorkPoint.this);
                    pDialog.setMessage(getResources().getString(R.string.savingchanges));
                    pDialog.setCancelable(true);
                    pDialog.show();

                    // Switches this thread to StrictMode's default detection policy before the
                    // request is made on it.
                    StrictMode.enableDefaults();
                    HttpClient httpClient = new DefaultHttpClient();
                    BasicHttpContext localContext = new BasicHttpContext();
                    HttpPost httpPost = new HttpPost(urlInsert);
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // Uses browser-compatible multipart mode, with each value sent as a plain text
                    // field.
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addTextBody("apikey","YOUR_API_KEY");
                    builder.addTextBody("funcion","1");
                    builder.addTextBody("so","Android");
                    builder.addTextBody("lus",iduser);
                    builder.addTextBody("lat", String.valueOf(map.getCameraPosition().target.latitude));
                    builder.addTextBody("lng",String.valueOf(map.getCameraPosition().target.longitude));

                    httpPost.setEntity(builder.build());
                    // execute blocks until the server answers. Shutdown runs before the status
                    // check, so the connection manager is released both on success and on a
                    // non-200 answer.
                    int status = httpClient.execute(httpPost, localContext).getStatusLine().getStatusCode();
                    httpClient.getConnectionManager().shutdown();
                    // A non-200 status becomes an IOException and takes the error path below,
                    // which dismisses the loader and shows the connection-error toast.
                    if (status != 200)
                        throw new IOException("addWP.php answered " + status);
                    pDialog.dismiss();
                    Toast.makeText(ActivityWorkPoint.this, getResources().getString(R.string.saveok),Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    Toast.makeText(ActivityWorkPoint.this, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    // Coordenadas workpoint
    String latw;
    /**
     * Raw coordinate strings from the user record; an empty string means no work point is stored.
     */
    String lngw;
    /**
     * Current position, taken from the intent, a geocoded address or the first location fix.
     */
    Double lat;
    Double lon;
    /**
     * 1.1 marks "no saved work point"; JSONParse replaces it only when both coordinates are
     * non-empty. Comparing with the literal 1.1 unboxes the Double, so values are compared, not
     * references.
     */
    Double lat2 = 1.1;
    Double lon2 = 1.1;
    JSONObject userJson = null;

    // POR PRIMERA VEZ
    int num = 1;

    /**
     * The pending camera move, shared with map callbacks that run after it is set; each new
     * assignment replaces the previous target.
     */
    CameraUpdate cam;

    /**
     * Fetches the user record in the background and passes any saved work point on through
     * lat2/lon2.
     */
    private class JSONParse extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            String json = jParser.makeServiceCall(urlget, 1);
            // A null answer leaves lat2/lon2 at 1.1, so the camera falls back to the address or
            // the device location.
            if (json != null) {
                try {
                    // Expects a JSON array whose first object is the user; a JSONException at any
                    // step is caught and leaves lat2/lon2 unchanged.
                    JSONArray android = new JSONArray(json);

                    userJson = android.getJSONObject(0);
                    latw = userJson.getString(TAG_LATW);
                    lngw = userJson.getString(TAG_LNGW);

                    Log.i("POSITION",userJson.getString("name"));

                    Log.i("POSITION",latw+" "+lngw);

                    // Both coordinates must be non-empty before either one is parsed, so a
                    // half-filled pair is ignored.
                    if(!latw.equals("") && !lngw.equals("")){

                        Log.i("POSITION","TODO OK");

                        // Coordenadas
                        lat2 = Double.parseDouble(latw);
                        lon2 = Double.parseDouble(lngw);

                        Log.i("POSITION","2: "+lat2+" "+lon2);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            //POSICION TEMPORAL
            if(lat2!=1.1) {
                Log.i("POSITION","VALIDO");
                cam = CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17);
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapwp)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        map.moveCamera(cam);
                    }
                });
            }

            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_web, menu);
        // Returning false keeps the inflated menu from being shown.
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
