/*
 * Shows a list of event entries of one kind fetched from getPoint.php. onCreate reads the user,
 * item, kind and back ids from the Intent and starts JSONParse. JSONParse downloads a JSON array
 * off the UI thread and stores each object's id, type and data as a row of listado. Back on the UI
 * thread, it binds listado to the ListView through EventListCustomAdapter.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenuProg extends Activity {
    EventListCustomAdapter ListEventCustomAdapter;
    ListView listView;
    String elem;
    String title;
    String iditem;
    String idback;
    String iduser;
    String[][] listado = new String[0][0];
    Theme theme = new Theme();
    public static List<String> PersoLIST = new ArrayList<>();

    private ProgressDialog pDialog;

    //URL Parsing constants
    private static String urlget = "";
    // JSON Node names
    private static final String TAG_ID = "id";
    private static final String TAG_TYPE = "type";
    private static final String TAG_DATA = "data";
    JSONObject currentObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_prog);
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Unlike the box list, the user id here comes from the Intent extra rather than shared
        // preferences, so it is null if the caller leaves it out.
        iduser = extras.getString("iduser");
        iditem = extras.getString("idbox");
        elem = extras.getString("elem");
        idback = extras.getString("idback");
        // Reset on every create because JSONParse appends the query with +=; without it, repeated
        // visits would stack query strings on the static field.
        urlget = theme.UrlBase()+"getPoint.php";
        listView = findViewById(R.id.listViewInfo);
        new JSONParse().execute();
    }
    private class JSONParse extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityMenuProg.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            JSONParser sh = new JSONParser();
            // Making a request to url and getting response
            urlget += "?lus="+iduser+"&idb="+idback+"&idi="+iditem+"&elem="+elem;
            // Example: iduser "12", idback "3", iditem "5" and elem "event" give
            // getPoint.php?lus=12&idb=3&idi=5&elem=event.
            String jsonStr = sh.makeServiceCall(urlget, 1);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONArray jsonObj = new JSONArray(jsonStr);
                    // Getting JSON Array node
                    listado = new String[jsonObj.length()][3];
                    // Each row holds three slots (id, type, data) in that order, which is the
                    // layout the adapter receives.
                    for (int i = 0; i < jsonObj.length(); i++) {
                        //Get the current item (json object) data
                        currentObject = jsonObj.getJSONObject(i);
                        String id = currentObject.getString(TAG_ID);
                        String type = currentObject.getString(TAG_TYPE);
                        String data =  currentObject.getString(TAG_DATA);
                        listado[i][0]= id;
                        listado[i][1]= type;
                        listado[i][2]= data;
                    }
                    listView = findViewById(R.id.listViewInfo);
                    ListEventCustomAdapter = new EventListCustomAdapter(ActivityMenuProg.this, listado);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the rows read in full are kept.
                    listado = JSONParser.completeRows(listado);
                }
            } else {
                // A null response keeps the previous listado, which is the empty start array on
                // first load, so the list shows nothing.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())pDialog.dismiss();
            // Set up the list view
            listView = findViewById(R.id.listViewInfo);
            // Built from the final listado whether the parse succeeded, stopped early or never
            // ran.
            ListEventCustomAdapter = new EventListCustomAdapter(ActivityMenuProg.this, listado);
            listView.setAdapter(ListEventCustomAdapter);
            // A second dismiss after the guarded one above; dismissing a dialog that is no longer
            // showing has no effect.
            pDialog.dismiss();
        }
    }
}
