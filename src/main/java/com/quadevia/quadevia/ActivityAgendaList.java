package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the agenda of the user passed in the "iduser" extra. The list is fetched again on every
 * resume, and tapping a row opens ActivityFavUser with that row's fields.
 */
public class ActivityAgendaList extends Activity {

    //Url to get the contacts JSON
    private static String urlget = "";

    //JSON Node Names
    private static final String TAG_ID = "iduser";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_NAME = "name";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_POSITION = "position";
    private static final String TAG_LATITUDE = "lat";
    private static final String TAG_LONGITUDE = "lon";
    private static final String TAG_DATE = "date";

    ListView listView;
    ListViewCustomAdapter listViewCustomAdapter;
    private ProgressDialog pDialog;
    /**
     * One row per entry: iduser, name, lastname, picture, company, position, lat, lon, date. The
     * fill loop and the click extras depend on this column order. Starts with zero rows.
     */
    String[][] listado = new String[0][0];

    String iduser = "";

    Theme theme = new Theme();

    //ArrayList for Listview
    ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
    JSONObject currentItem = null;
    int JSONexecute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_agenda_list);
        //Recibo iduser y guardo en variables
        Bundle bundle = this.getIntent().getExtras();
        iduser = bundle.getString("iduser");
        urlget = theme.UrlBase()+"getAgenda.php";

        Userlist = new ArrayList<HashMap<String, String>>();
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows shown, which a reload still running does not change.
                String[][] listado = ((ListViewCustomAdapter) parent.getAdapter()).listado;
                Intent intent = new Intent("com.quadevia.quadevia.ActivityFavUser");
                intent.putExtra("iduser", iduser);
                // position indexes listado directly, so adapter rows must stay in listado order.
                intent.putExtra("iduserview", listado[position][0]);
                intent.putExtra("name", listado[position][1]);
                intent.putExtra("lastname", listado[position][2]);
                intent.putExtra("picture", listado[position][3]);
                intent.putExtra("company", listado[position][4]);
                intent.putExtra("position", listado[position][5]);
                intent.putExtra("lat", listado[position][6]);
                intent.putExtra("lon", listado[position][7]);
                intent.putExtra("date", listado[position][8]);
                Log.i("DATES onclick", ""+listado[position][8]);

                // Sends "cardfavourite" with the viewer's and the viewed user's ids before the
                // card opens.
                theme.new gotolog().execute("cardfavourite",iduser,listado[position][0]);

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_agenda_list, menu);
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a card reloads the list and shows a new
        // progress dialog.
        new JSONParse().execute();
    }

    public void onBackPressed() {
        finish();
    }

    private class JSONParse extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityAgendaList.this);
            pDialog.setMessage(getResources().getString(R.string.loading_favourites));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONParser jsonParser = new JSONParser();

            // Getting JSON from URL
            String url = urlget+"?lus="+iduser;
            // For iduser "42" the request is urlget followed by "?lus=42".
            String jsonStr = jsonParser.makeServiceCall(url, 1);

            // When no response arrives, listado keeps its previous rows, so the list shows the
            // last loaded data.
            if (jsonStr != null) {
                try {
                    // The response must be a top-level array of objects. A missing key throws,
                    // ending the loop; only the rows before it are kept.
                    JSONArray jsonarray = new JSONArray(jsonStr);

                    // looping through all entries
                    listado = new String[jsonarray.length()][9];
                    for (int i = 0; i < jsonarray.length(); i++) {
                        currentItem = jsonarray.getJSONObject(i);

                        String iduser = currentItem.getString(TAG_ID);
                        String picture = currentItem.getString(TAG_PICTURE);
                        String name = currentItem.getString(TAG_NAME);
                        String lastname = currentItem.getString(TAG_LASTNAME);
                        String company = currentItem.getString(TAG_COMPANY);
                        String position = currentItem.getString(TAG_POSITION);
                        String lat = currentItem.getString(TAG_LATITUDE);
                        String lon = currentItem.getString(TAG_LONGITUDE);
                        String date = currentItem.getString(TAG_DATE);
                        Log.i("DATES getjson", ""+date);

                        //Guarding data in Listado[][], with the name, lastname, company and image url.
                        listado[i][0] = iduser;
                        listado[i][1] = name;
                        listado[i][2] = lastname;
                        listado[i][3] = picture;
                        listado[i][4] = company;
                        listado[i][5] = position;
                        listado[i][6] = lat;
                        listado[i][7] = lon;
                        listado[i][8] = date;

                    }
                    // Creating the adapter with the parsed data
                    listView = findViewById(R.id.listView);
                    listViewCustomAdapter = new ListViewCustomAdapter(ActivityAgendaList.this, listado);
                }

                catch (JSONException e) {
                    e.printStackTrace();
                    // Only the rows read in full are kept.
                    listado = JSONParser.completeRows(listado);
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        /**
         * Runs on the UI thread and always rebuilds the adapter from listado, whatever the fetch
         * result.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Updating parsed JSON data into ListView
            listView = findViewById(R.id.listView);
            listViewCustomAdapter = new ListViewCustomAdapter(ActivityAgendaList.this, listado);
            listView.setAdapter(listViewCustomAdapter);

        }

    }
}
