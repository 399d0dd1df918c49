/*
 * Lists the users and work points returned by the server for the signed-in user and opens a
 * profile when a grid cell is tapped. JSONParse runs both requests on a background thread and
 * fills the listado and workers arrays with 22 columns per row. It then binds listado to the grid
 * and shows or hides the work point panel. A tap stores its position, array and favourite state in
 * touch, reftouch and actionfav. onResume compares that row with the id saved under "add" in
 * AddFav, flips the cell's favourite icon and clears that state. Searching and reloading start a
 * new JSONParse.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGrid extends Activity {
    GridView gridView;
    RelativeLayout workpointview;
    EditText searchBar;
    /**
     * Search text, already URI-encoded, sent as the sr parameter. It starts empty and keeps the
     * last search, so the first load sends no term and every later reload sends the same term.
     */
    String srresult = "";
    private static String urlget = "";
    private static String urlgetWP = "";
    /**
     * JSON keys read from each object of both responses. A key missing from any object makes
     * getString throw, which ends that array's loop.
     */
    private static final String TAG_ID = "iduser";
    private static final String TAG_NAME = "name";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_POSITION = "position";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_FACEBOOK = "Facebook";
    private static final String TAG_TWITTER = "Twitter";
    private static final String TAG_LINKEDIN = "LinkedIn";
    private static final String TAG_WEB = "web";
    private static final String TAG_DISTANCE = "distance";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_ELEVATOR = "elevator";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_THUMB = "thumb";
    private static final String TAG_LOGOTHUMB = "logothumb";
    private static final String TAG_FAV = "fav";
    private static final String TAG_LATW = "latwk";
    private static final String TAG_LNGW = "lngwk";
    /**
     * Both start as 0x0 arrays, so the length checks in onPostExecute work before any response
     * arrives. Each successful parse replaces the whole array, while a null response leaves the
     * previous one in place.
     */
    String listado[][] = new String[0][0];
    String workers[][] = new String[0][0];
    //-----------
    //LISTADO
    //0 Id
    //1 Name
    //2 Lastname
    //3 Email
    //4 Picture
    //5 Company
    //6 Category
    //7 Position
    //8 Phone
    //9 Facebook
    //10 Twitter
    //11 LinkedIn
    //12 Web
    //13 Elevator
    //14 Distance
    //15 Logo
    //16 Address
    //17 Thumb
    //18 LogoThumb
    //19 Fav
    //20 Latitud
    //21 longitud
    //------------
    String iduser = "";
    GridViewCustomAdapter grisViewCustomeAdapter;
    Button btnshowwp;
    /**
     * Supplies the base URL for both requests and the gotolog task that is run on every profile
     * tap.
     */
    Theme theme = new Theme();
    ImageButton reloadbutton;
    /**
     * touch holds the tapped grid position as a string, and "" means no tap is pending. reftouch
     * names the array that position indexes. actionfav is "1" when the tapped person had no Agenda
     * row and "0" when they had one. onResume reads all three after the opened screen returns.
     */
    String touch = "";
    String actionfav = "";
    String reftouch = "";
    /**
     * Anything pending on this handler is cleared in onBackPressed.
     */
    final Handler ha = new Handler();
    /**
     * Shared by every JSONParse run: each run's onPreExecute replaces it, and onPostExecute
     * dismisses whichever dialog the field holds when it runs.
     */
    private ProgressDialog pDialog;
    ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> Workerlist = new ArrayList<HashMap<String, String>>();
    /**
     * Hold the last JSON object read by each loop in doInBackground.
     */
    JSONObject android = null;
    JSONObject androidWP = null;
    int JSONexecute=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        // Turns on the platform's default StrictMode detection, with violations logged for this
        // process. The network calls themselves run in doInBackground, off the main thread.
        StrictMode.enableDefaults();
        btnshowwp = findViewById(R.id.btnshowwp);
        // Snapshots the whole window into a bitmap and PNG bytes, then opens the work point screen
        // for iduser. The screen opens only when the drawing cache could be built, because the
        // intent is started inside the null check.
        btnshowwp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                Log.i("click", "click");
                View view = v.getRootView();
                view.setDrawingCacheEnabled(true); //Enable to get the cache image.
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW); //Set image quality, this set the low quality.
                view.buildDrawingCache();
                if (view.getDrawingCache() != null) {
                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                    view.setDrawingCacheEnabled(false); //Disable the cache image.
                    view.destroyDrawingCache();

                    //Write result image to stream
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 20 is ignored by the compressor.
                    boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 20, stream);
                    byte[] image = stream.toByteArray();
                    final Intent i = new Intent("com.quadevia.quadevia.ActivityGridWP");
                    i.putExtra("iduser", iduser);
                    startActivity(i);
                }
            }
        });
        // getExtras returns null when the launching intent has no extras, so this activity must be
        // started with an "iduser" extra. The value becomes the lus parameter of both requests and
        // is passed to every screen opened from here.
        iduser = getIntent().getExtras().getString("iduser");
        gridView = findViewById(R.id.gridViewCustom);
        workpointview = findViewById(R.id.workpointview);
        searchBar = findViewById(R.id.editSearch);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a query. Other actions return false so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    srresult = searchBar.getText().toString();
                    // srresult is escaped before it is appended to the query string, so a space
                    // goes as %20 and '&', '#' or '%' stay part of the search.
                    srresult = Uri.encode(srresult);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Each search starts a new JSONParse; a run still in progress is not
                    // cancelled.
                    new JSONParse().execute();
                    handled = true;
                }
                return handled;
            }
        });
        Userlist = new ArrayList<HashMap<String, String>>();
        Workerlist = new ArrayList<HashMap<String, String>>();
        // First load, sent with srresult still empty.
        new JSONParse().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local copy shadows the listado field; onResume works on the field instead.
                String[][] listado = ((GridViewCustomAdapter) parent.getAdapter()).listado;
                // Recorded for onResume, which acts only while touch is non-empty.
                touch=String.valueOf(position);
                reftouch="listado";
                // Opens the local DBAgenda database, version 1, to check whether the tapped person
                // already has an Agenda row.
                AgendaSQLiteHelper usdbh = new AgendaSQLiteHelper(ActivityGrid.this, "DBAgenda", null, 1);
                SQLiteDatabase db = usdbh.getWritableDatabase();
                if (db != null) {
                    // The position indexes the array of the adapter attached in onPostExecute, which
                    // a reload still running does not change. A matching Agenda row opens the
                    // favourite card instead of the full profile.
                    Cursor  c = db.rawQuery("SELECT iduser,lat,lon,date FROM Agenda WHERE iduser=?", new String[]{listado[position][0]});
                    if (c.moveToFirst()) {
                        Log.i("---------FAV","EXISTE");
                        // "0" means the person had an Agenda row, so returning with their id in
                        // AddFav hides the favourite icon in onResume.
                        actionfav="0";
                        final Intent i = new Intent("com.quadevia.quadevia.ActivityFavUser");
                        i.putExtra("iduser",iduser);
                        // iduserview is the tapped person's id, while iduser stays the viewer's
                        // own id.
                        i.putExtra("iduserview",listado[position][0]);
                        i.putExtra("name",listado[position][1]);
                        i.putExtra("lastname",listado[position][2]);
                        i.putExtra("picture",listado[position][4]);
                        i.putExtra("company",listado[position][5]);
                        i.putExtra("position",listado[position][7]);
                        i.putExtra("address",listado[position][16]);
                        // Cursor columns 1 to 3 are lat, lon and date, in the SELECT order. latw
                        // and lngw come from columns 20 and 21 of the grid row instead.
                        i.putExtra("lat",c.getString(1));
                        i.putExtra("lon",c.getString(2));
                        i.putExtra("date",c.getString(3));
                        i.putExtra("latw",listado[position][20]);
                        i.putExtra("lngw",listado[position][21]);
                        // Runs the gotolog task with "card", the viewer's id and the viewed id
                        // before the screen opens. The other branch makes the same call.
                        theme.new gotolog().execute(     "card",iduser,listado[position][0]);
                        startActivity(i);
                    } else {
                        // "1" means there was no Agenda row, so a matching id in AddFav on return
                        // shows the favourite icon.
                        actionfav="1";
                        // The full profile gets every column except 14 distance, 17 thumb, 18
                        // logothumb and 19 fav.
                        final Intent i = new Intent("com.quadevia.quadevia.ActivityUser");
                        i.putExtra("iduserview",listado[position][0]);
                        i.putExtra("name",listado[position][1]);
                        i.putExtra("lastname",listado[position][2]);
                        i.putExtra("email",listado[position][3]);
                        i.putExtra("picture",listado[position][4]);
                        i.putExtra("company",listado[position][5]);
                        i.putExtra("category",listado[position][6]);
                        i.putExtra("position",listado[position][7]);
                        i.putExtra("phone",listado[position][8]);
                        i.putExtra("facebook",listado[position][9]);
                        i.putExtra("linkedin",listado[position][11]);
                        i.putExtra("twitter",listado[position][10]);
                        i.putExtra("web",listado[position][12]);
                        i.putExtra("elevator",listado[position][13]);
                        i.putExtra("logo",listado[position][15]);
                        i.putExtra("address",listado[position][16]);
                        i.putExtra("iduser",iduser);
                        i.putExtra("latw",listado[position][20]);
                        i.putExtra("lngw",listado[position][21]);
                        theme.new gotolog().execute(     "card",iduser,listado[position][0]);
                        startActivity(i);
                    }
                    // The cursor is closed after either branch, and the database is closed after
                    // the null check.
                    c.close();
                }
                db.close();


            }
        });

        reloadbutton=findViewById(R.id.reloadbutton);
        reloadbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
              // Reloads with the current srresult, so the last search term stays applied.
              new JSONParse().execute();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_grid, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs both web requests off the main thread and writes the results into the listado and
     * workers fields. onPostExecute then binds those fields to the views on the UI thread.
     */
    private class JSONParse extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ActivityGrid.this);
            pDialog.setMessage(  getResources().getString(R.string.searching) );
            // Back can dismiss the dialog, but that does not cancel the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JSONParser jParser = new JSONParser();
            SharedPreferences Prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
            // Distance setting stored under metter in Preferencias and sent as mt. It is "250"
            // when it has never been set.
            String metterpref = Prefs.getString("metter", "250");
            Log.i("BUSQUEDA", theme.UrlBase()+"getUsers.php?mt=" + metterpref + "&lus=" + iduser+"&sr="+srresult);
            // Example: with metter unset, iduser 7 and an empty search, the URL ends in
            // getUsers.php?mt=250&lus=7&sr=. A null result skips parsing and leaves listado as the
            // previous run left it.
            String json = jParser.makeServiceCall(theme.UrlBase()+"getUsers.php?mt=" + metterpref + "&lus=" + iduser+"&sr="+srresult, 1);
            if (json != null) {
                try {
                    JSONArray jsonarray = new JSONArray(json);
                    // One row per array element, with 22 columns laid out as the field comment
                    // lists. Three objects give a 3x22 array. An empty JSON array gives 0 rows,
                    // which onPostExecute treats as nobody found.
                    listado = new String[jsonarray.length()][22];
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Android's getString throws JSONException for a missing key and turns
                        // non-string values such as numbers into their text.
                        android = jsonarray.getJSONObject(i);
                        String id = android.getString(TAG_ID);
                        String name = android.getString(TAG_NAME);
                        String lastname = android.getString(TAG_LASTNAME);
                        String email = android.getString(TAG_EMAIL);
                        String picture = android.getString(TAG_PICTURE);
                        String company = android.getString(TAG_COMPANY);
                        String category = android.getString(TAG_CATEGORY);
                        String position = android.getString(TAG_POSITION);
                        String phone = android.getString(TAG_PHONE);
                        String facebook = android.getString(TAG_FACEBOOK);
                        String twitter = android.getString(TAG_TWITTER);
                        String linkedin = android.getString(TAG_LINKEDIN);
                        String web = android.getString(TAG_WEB);
                        String elevator = android.getString(TAG_ELEVATOR);
                        String distance = android.getString(TAG_DISTANCE);
                        String logo = android.getString(TAG_LOGO);
                        String address = android.getString(TAG_ADDRESS);
                        String thumb = android.getString(TAG_THUMB);
                        String fav = android.getString(TAG_FAV);
                        String logothumb = android.getString(TAG_LOGOTHUMB);
                        String latwk = android.getString(TAG_LATW);
                        String lngwk = android.getString(TAG_LNGW);
                        Log.i("CREACION", name+" "+lastname);
                        listado[i][0]=id;
                        listado[i][1]=name;
                        listado[i][2]=lastname;
                        listado[i][3]=email;
                        listado[i][4]=picture;
                        listado[i][5]=company;
                        listado[i][6]=category;
                        listado[i][7]=position;
                        listado[i][8]=phone;
                        listado[i][9]=facebook;
                        listado[i][10]=twitter;
                        listado[i][11]=linkedin;
                        listado[i][12]=web;
                        listado[i][13]=elevator;
                        listado[i][14]=distance;
                        listado[i][15]=logo;
                        listado[i][16]=address;
                        listado[i][17]=thumb;
                        listado[i][18]=logothumb;
                        listado[i][19]=fav;
                        listado[i][20]=latwk;
                        listado[i][21]=lngwk;
                    }
                    grisViewCustomeAdapter = new GridViewCustomAdapter(ActivityGrid.this, listado);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the rows read in full are kept.
                    listado = JSONParser.completeRows(listado);
                }
            } else {
                // listado is not cleared here, so the grid keeps showing the last successful
                // result.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            jParser = new JSONParser();
            Log.i("BUSQUEDA", theme.UrlBase()+"getWP.php?mt=" + metterpref + "&lus=" + iduser+"&sr="+srresult);
            // The same parameters go to getWP.php, and this request runs even when the first one
            // failed.
            String jsonWP = jParser.makeServiceCall(theme.UrlBase()+"getWP.php?mt=" + metterpref + "&lus=" + iduser+"&sr="+srresult, 1);
            if (jsonWP != null) {
                try {
                    JSONArray jsonarrayWP = new JSONArray(jsonWP);
                    // Same 22-column layout as listado, filled from the same keys.
                    workers = new String[jsonarrayWP.length()][22];
                    Log.i("CREACION", ""+jsonarrayWP.length());
                    for (int i = 0; i < jsonarrayWP.length(); i++) {
                        androidWP = jsonarrayWP.getJSONObject(i);
                        String id = androidWP.getString(TAG_ID);
                        String name = androidWP.getString(TAG_NAME);
                        String lastname = androidWP.getString(TAG_LASTNAME);
                        String email = androidWP.getString(TAG_EMAIL);
                        String picture = androidWP.getString(TAG_PICTURE);
                        String company = androidWP.getString(TAG_COMPANY);
                        String category = androidWP.getString(TAG_CATEGORY);
                        String position = androidWP.getString(TAG_POSITION);
                        String phone = androidWP.getString(TAG_PHONE);
                        String facebook = androidWP.getString(TAG_FACEBOOK);
                        String twitter = androidWP.getString(TAG_TWITTER);
                        String linkedin = androidWP.getString(TAG_LINKEDIN);
                        String web = androidWP.getString(TAG_WEB);
                        String elevator = androidWP.getString(TAG_ELEVATOR);
                        String distance = androidWP.getString(TAG_DISTANCE);
                        String logo = androidWP.getString(TAG_LOGO);
                        String address = androidWP.getString(TAG_ADDRESS);
                        String thumb = androidWP.getString(TAG_THUMB);
                        String logothumb = androidWP.getString(TAG_LOGOTHUMB);
                        String fav = androidWP.getString(TAG_FAV);
                        String latwk = androidWP.getString(TAG_LATW);
                        String lngwk = androidWP.getString(TAG_LNGW);

                        Log.i("CREACION", name+" "+lastname);
                        workers[i][0]=id;
                        workers[i][1]=name;
                        workers[i][2]=lastname;
                        workers[i][3]=email;
                        workers[i][4]=picture;
                        workers[i][5]=company;
                        workers[i][6]=category;
                        workers[i][7]=position;
                        workers[i][8]=phone;
                        workers[i][9]=facebook;
                        workers[i][10]=twitter;
                        workers[i][11]=linkedin;
                        workers[i][12]=web;
                        workers[i][13]=elevator;
                        workers[i][14]=distance;
                        workers[i][15]=logo;
                        workers[i][16]=address;
                        workers[i][17]=thumb;
                        workers[i][18]=logothumb;
                        workers[i][19]=fav;
                        workers[i][20]=latwk;
                        workers[i][21]=lngwk;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the rows read in full are kept.
                    workers = JSONParser.completeRows(workers);
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The grid is hidden when the array is empty or the first row's id is empty. Otherwise
            // a new adapter is bound to the current array, which onItemClick later reads through
            // getAdapter.
            if (listado.length == 0|| listado[0][0].equals("")) {
                gridView.setVisibility(View.GONE);

            } else{
                grisViewCustomeAdapter = new GridViewCustomAdapter(ActivityGrid.this, listado);
                gridView.setAdapter(grisViewCustomeAdapter);
                gridView.setVisibility(View.VISIBLE);
            }

            // workers only decides whether the work point panel is visible; its rows are not bound
            // to any view here.
            if (workers.length == 0|| workers[0][0].equals("")) {
                workpointview.setVisibility(View.GONE);
            } else{
                workpointview.setVisibility(View.VISIBLE);
            }
            Log.i("ESTADO", ""+listado.length +" "+ workers.length);

            // The toast appears only for zero rows. A first row with an empty id still hides the
            // grid but shows no toast.
            if(listado.length==0)
                Toast.makeText(ActivityGrid.this, getResources().getString(R.string.nobody), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("BACK", "PRESS");
        // Drops anything still queued on ha before the activity ends.
        ha.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Sets a thread policy that logs disk reads, disk writes and network access, and a VM policy
     * that logs leaked SQLite objects.
     */
    public static void enableStrictMode(Context context) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
        .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a grid tap sets touch, so a resume without a tap, such as returning from the work
        // point screen, skips this block.
        if(!touch.equals("")) {
            SharedPreferences preferencias = getSharedPreferences("AddFav", Context.MODE_PRIVATE);
            // The id the profile screen left under "add", or "" when absent. It is compared with
            // the tapped row's id so that only a change for that person updates the icon.
            String IdAdd = preferencias.getString("add", "");
            Log.i("BACK", "En "+reftouch+" tenía "+touch+ " y tengo " +IdAdd+ " y hay que "+actionfav);
            if(reftouch.equals("listado"))
            {
                if(listado[Integer.parseInt(touch)][0].equals(IdAdd))
                {
                    if(actionfav.equals("1"))
                    {
                        // Grid children exist only for visible cells, so the child index is the
                        // position minus the first visible position. Tapping position 12 while
                        // position 9 is first visible gives child 3.
                        int visiblestfav = gridView.getFirstVisiblePosition();
                        int positionfav = Integer.parseInt(touch);
                        View vistafav = gridView.getChildAt(positionfav - visiblestfav);
                        // A null child means the cell is off screen. The method returns here,
                        // before column 19 and the reset at the end are updated.
                        if(vistafav==null)
                            return;
                        else
                            vistafav.findViewById(R.id.imageGridFav).setVisibility(View.VISIBLE);
                        // Column 19 is set to match the icon, so the row's fav value agrees with
                        // what is shown.
                        listado[Integer.parseInt(touch)][19]="1";
                    }
                    else if(actionfav.equals("0"))
                    {
                        int visiblestfav = gridView.getFirstVisiblePosition();
                        int positionfav = Integer.parseInt(touch);
                        View vistafav = gridView.getChildAt(positionfav - visiblestfav);
                        if(vistafav==null)
                            return;
                        else
                            vistafav.findViewById(R.id.imageGridFav).setVisibility(View.INVISIBLE);
                        listado[Integer.parseInt(touch)][19]="0";
                    }
                }

            }
            else if(reftouch.equals("workers"))
            {

            }
            // Clearing the tap state and writing "-1" to "add" stops a later resume from repeating
            // this update or matching a stale id. apply writes the change asynchronously.
            touch = "";
            actionfav= "";
            SharedPreferences preferencias2 = getSharedPreferences("AddFav", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias2.edit();
            editor.putString("add", "-1");
            editor.apply();
        }
    }
}
