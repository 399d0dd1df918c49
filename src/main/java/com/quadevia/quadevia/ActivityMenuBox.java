/*
 * Shows a list of items of one kind (the "elem" extra) fetched from the getPoint.php endpoint, and
 * opens a detail screen for the item tapped. onCreate reads the box id, title, vote flag and kind
 * from the Intent and the user id from shared preferences, picks a logo for the kind, then starts
 * JSONParse. JSONParse fetches a JSON array off the UI thread and copies each object into a row of
 * listado. Back on the UI thread it binds listado to the ListView. The click listener reads the
 * tapped row from listado and hands its seven columns to the detail activity.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenuBox extends Activity {
    ImageView imageViewLogo;
    TextView textViewTitle;
    ListView listView ;
    ListBoxCustomAdapter listViewCustomAdapter;
    String title;
    String votebool;
    String iditem;
    String iduser;
    String elem;
    /**
     * One row of seven strings per item, in the order id, field1, field2, field3, picture,
     * description, vote. It starts as a 0x0 array so it is never null, and JSONParse replaces it
     * whole.
     */
    String[][] listado = new String[0][0];
    Theme theme = new Theme();
    private ProgressDialog pDialog;
    //URL Parsing constants
    private static String urlget = "";
    // JSON Node names
    private static final String TAG_ID = "id";
    /**
     * Keys read from each JSON object; getString throws JSONException when a key is missing, which
     * ends the parse loop at that object.
     */
    private static final String TAG_F1 = "field1";
    private static final String TAG_F2 = "field2";
    private static final String TAG_F3 = "field3";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_VOTE = "vote";
    ArrayList<HashMap<String, String>> Userlist = new ArrayList<>();
    JSONObject currentObject = null;
    int JSONexecute =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_box);
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        //Obtenemos el iduser del user del proposito compartido "iduser"
        SharedPreferences idusuario = getSharedPreferences("iduser", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        iduser = idusuario.getString("iduser", "0");
        title = extras.getString("title");
        iditem = extras.getString("idbox");
        votebool = extras.getString("vote");
        elem = extras.getString("elem");
        imageViewLogo = findViewById (R.id.logomenu);
        textViewTitle = findViewById(R.id.title);
        textViewTitle.setText(title);
        // Reset to the bare endpoint on every create because JSONParse appends its query string to
        // this static field with +=. Without the reset, a second visit would carry two query
        // strings.
        urlget = theme.UrlBase()+"getPoint.php";
        Userlist = new ArrayList<>();
        // A switch on a String uses equals, so elem must not be null; an unknown kind clears the
        // logo instead of leaving an old one.
        switch (elem){
            case "incubado" :
                imageViewLogo.setImageResource(R.drawable.event_incubado);
                break;
            case "speaker" :
                imageViewLogo.setImageResource(R.drawable.event_speaker);
                break;
            case "sponsor" :
                imageViewLogo.setImageResource(R.drawable.event_sponsor);
                break;
            case "stand" :
                imageViewLogo.setImageResource(R.drawable.event_stand);
                break;
            default :
                imageViewLogo.setImageBitmap(null);
        }
        // The task starts before listView is looked up, but onPostExecute runs on the UI thread
        // only after onCreate has returned, so the view is ready by then.
        new JSONParse().execute();
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // An implicit intent built from an action string, so the manifest must declare
                // this action for the detail screen.
                Intent myIntent = new Intent("com.quadevia.quadevia.ActivityMenuBoxDetails");
                myIntent.putExtra("iduser",  iduser);
                myIntent.putExtra("elem",  elem);
                // position indexes listado directly, which holds because the adapter is built from
                // the same array.
                myIntent.putExtra("id",  listado[position][0]);
                myIntent.putExtra("field1",  listado[position][1]);
                myIntent.putExtra("field2",  listado[position][2]);
                myIntent.putExtra("field3",  listado[position][3]);
                myIntent.putExtra("picture",  listado[position][4]);
                myIntent.putExtra("description",  listado[position][5]);
                myIntent.putExtra("vote",  listado[position][6]);
                myIntent.putExtra("votebool",  votebool);

                // Runs Theme's gotolog task with "view" plus the kind (for example "viewspeaker"),
                // the user id and the tapped item's id, before the detail screen starts.
                theme.new gotolog().execute("view"+elem, iduser, listado[position][0]);

                startActivity(myIntent);
            }
        });
    }
    /**
     * Loads the list in three steps: onPreExecute shows a cancelable dialog, doInBackground fills
     * listado, and onPostExecute dismisses the dialog and attaches the adapter.
     */
    private class JSONParse extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityMenuBox.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            JSONParser sh = new JSONParser();
            // Making a request to url and getting response
            urlget += "?idi="+iditem+"&elem="+elem+"&lus="+iduser;
            // Example: with iditem "5", elem "speaker" and iduser "12", the logged URL ends in
            // getPoint.php?idi=5&elem=speaker&lus=12.
            Log.d("URL",urlget);
            String jsonStr = sh.makeServiceCall(urlget, 1);
            Log.d("Response: ", "> " + jsonStr);
            // A null response leaves listado untouched, so the list shows what it held before,
            // which is nothing on first load.
            if (jsonStr != null) {
                try {
                    JSONArray jsonObj = new JSONArray(jsonStr);
                    // Getting JSON Array node
                    listado = new String[jsonObj.length()][7];
                    // The array is sized from the JSON length before the loop, so each index i
                    // already has a row of seven slots to fill.
                    for (int i = 0; i < jsonObj.length(); i++) {
                        //Get the current item (json object) data
                        currentObject = jsonObj.getJSONObject(i);
                        String id = currentObject.getString(TAG_ID);
                        String f1 = currentObject.getString(TAG_F1);
                        String f2 = currentObject.getString(TAG_F2);
                        String f3 = currentObject.getString(TAG_F3);
                        String pic =  currentObject.getString(TAG_PICTURE);
                        String desc = currentObject.getString(TAG_DESCRIPTION);
                        String vot = currentObject.getString(TAG_VOTE);
                        listado[i][0]= id;
                        listado[i][1]= f1;
                        listado[i][2]= f2;
                        listado[i][3]= f3;
                        listado[i][4]= pic;
                        listado[i][5]= desc;
                        listado[i][6]= vot;
                    }
                    listView = findViewById(R.id.listView);
                    listViewCustomAdapter = new ListBoxCustomAdapter(ActivityMenuBox.this, listado);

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
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())pDialog.dismiss();
            // Set up the list view
            listView = findViewById(R.id.listView);
            // Rebuilt on the UI thread from whatever listado holds once the background work ends,
            // so the list reflects the last successful parse or the empty start array.
            listViewCustomAdapter = new ListBoxCustomAdapter(ActivityMenuBox.this, listado);
            listView.setAdapter(listViewCustomAdapter);
        }
    }
}
