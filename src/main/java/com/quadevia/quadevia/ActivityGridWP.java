/*
 * Shows a searchable grid of people returned by the server and opens a card for the tapped one.
 * onCreate wires the close button and the search field, then starts a JSONParse task. That task
 * calls getWP.php with a radius taken from preferences, the viewer's id and the encoded search
 * text, fills the shared workers table of 22-column rows, and hands it to the grid adapter. A tap
 * looks the person up in the local Agenda database to choose between the favourite view and the
 * full user card, and records the tapped position in touch and the chosen view in actionfav.
 * onResume then reads the id the card left in the AddFav preferences to update that tile's
 * favourite mark, and clears the pending state.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGridWP extends Activity {
	String srresult="";
	ImageView backblur;
	Button btnshowwp;
	private ProgressDialog pDialog;
	EditText searchBar;
	ImageButton closewp;
	GridView gridViewWP;
	GridViewWPCustomAdapter gridViewCustomAdapterWP;
	/**
	 * Starts with no rows, so onPostExecute hides the grid until a fetch fills it; each filled row
	 * has 22 columns, from 0 for the id through 19 for fav up to 20 and 21 for latw and lngw.
	 */
	String[][] workers = new String[0][0];
	String iduser = "";
	Theme theme = new Theme();
	/**
	 * touch holds the tapped grid position as text, with "" meaning no card is pending; actionfav
	 * is "0" when the favourite view was opened and "1" when the full user card was.
	 */
	String touch="",actionfav="",reftouch="";
	final Handler handler = new Handler();
	ArrayList<HashMap<String, String>> Userlist= new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> Workerlist= new ArrayList<HashMap<String, String>>();
	RelativeLayout workpointview;
	private static final String TAG_ID="iduser";
	private static final String TAG_NAME = "name";
	private static final String TAG_LASTNAME="lastname";
	private static final String TAG_EMAIL="email";
	private static final String TAG_PICTURE="picture";
	private static final String TAG_COMPANY="company";
	private static final String TAG_CATEGORY="category";
	private static final String TAG_POSITION="position";
	private static final String TAG_PHONE="phone";
	private static final String TAG_FACEBOOK="Facebook";
	private static final String TAG_TWITTER="Twitter";
	private static final String TAG_LINKEDIN="LinkedIn";
	private static final String TAG_WEB="web";
	private static final String TAG_ELEVATOR="elevator";
	private static final String TAG_DISTANCE="distance";
	private static final String TAG_THUMB="thumb";
	private static final String TAG_LOGOTHUMB="logothumb";
	private static final String TAG_LOGO="logo";
	private static final String TAG_ADDRESS="address";
	private static final String TAG_FAV="fav";
	private static final String TAG_LATW="latwk";
	private static final String TAG_LNGW="lngwk";
	JSONObject android2 = null;
	JSONObject androidWP = null;
	int JSONexecute=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridwp);
		StrictMode.enableDefaults();
		overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
		getIntent().getByteArrayExtra("snapshot");
		backblur = findViewById(R.id.backblur);

		// The launching intent must carry extras with "iduser"; the value is sent as lus on every
		// request and passed on to each opened card.
		iduser=getIntent().getExtras().getString("iduser");

		gridViewWP = findViewById(R.id.gridViewWP);
		closewp = findViewById(R.id.closewp);
		closewp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchBar=findViewById(R.id.editSearch);
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// srresult is kept in a field, so the search text is sent by every later
					// JSONParse until a new search replaces it.
					srresult=searchBar.getText().toString();
					// The search text is escaped for the query string, so spaces are sent as
					// %20, e.g. "ana lopez" becomes "ana%20lopez".
					srresult=Uri.encode(srresult);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The new task replaces workers and the adapter once its response parses, so
					// the grid then shows only the matching people.
					new JSONParse().execute();
					handled = true;
				}
				return handled;
			}
		});
		Workerlist= new ArrayList<HashMap<String, String>>();
		new JSONParse().execute();

		AdapterView.OnItemClickListener itemUserListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tiles shown, which a search still running does not change.
				String[][] workers = ((GridViewWPCustomAdapter) parent.getAdapter()).listado;
				touch=String.valueOf(position);
				reftouch="workers";
				Intent intent;
				// The agenda database is opened on each tap and closed at the end of this
				// listener.
				AgendaSQLiteHelper agendadb = new AgendaSQLiteHelper(ActivityGridWP.this, "DBAgenda", null, 1);
				SQLiteDatabase dbA = agendadb.getWritableDatabase();
				if (dbA != null) {
					// Only the first matching row is read; its lat, lon and date columns go to the
					// favourite view.
					String sql = "SELECT iduser,lat,lon,date FROM Agenda WHERE iduser=?";
					Cursor c = dbA.rawQuery(sql, new String[]{workers[position][0]});
					// A saved agenda entry opens the favourite view, otherwise the full user card
					if (c.moveToFirst()) {
						actionfav="0";
						intent = new Intent("com.quadevia.quadevia.ActivityFavUser");
						intent.putExtra("iduser", iduser);
						intent.putExtra("iduserview", workers[position][0]);
						intent.putExtra("name", workers[position][1]);
						intent.putExtra("lastname", workers[position][2]);
						intent.putExtra("picture", workers[position][4]);
						intent.putExtra("company", workers[position][5]);
						intent.putExtra("position", workers[position][7]);
						intent.putExtra("address", workers[position][16]);
						intent.putExtra("lat", c.getString(1));
						intent.putExtra("lon", c.getString(2));
						intent.putExtra("date", c.getString(3));
						intent.putExtra("latw", workers[position][20]);
						intent.putExtra("lngw", workers[position][21]);
						// Both branches report the opened card through Theme's gotolog task,
						// giving "card", the viewer's id and the viewed person's id.
						theme.new gotolog().execute("card",iduser,workers[position][0]);
						startActivity(intent);
					}else{
						actionfav="1";
						intent = new Intent("com.quadevia.quadevia.ActivityUser");
						// Columns are taken by their fixed index, so the extras stay right only
						// while the order written in doInBackground is kept; twitter is column 10
						// and linkedin column 11.
						intent.putExtra("iduserview", workers[position][0]);
						intent.putExtra("name", workers[position][1]);
						intent.putExtra("lastname", workers[position][2]);
						intent.putExtra("email", workers[position][3]);
						intent.putExtra("picture", workers[position][4]);
						intent.putExtra("company", workers[position][5]);
						intent.putExtra("category", workers[position][6]);
						intent.putExtra("position", workers[position][7]);
						intent.putExtra("phone", workers[position][8]);
						intent.putExtra("facebook", workers[position][9]);
						intent.putExtra("linkedin", workers[position][11]);
						intent.putExtra("twitter", workers[position][10]);
						intent.putExtra("web", workers[position][12]);
						intent.putExtra("elevator", workers[position][13]);
						intent.putExtra("logo", workers[position][15]);
						intent.putExtra("address", workers[position][16]);
						intent.putExtra("iduser", iduser);
						intent.putExtra("latw", workers[position][20]);
						intent.putExtra("lngw", workers[position][21]);
						theme.new gotolog().execute("card", iduser, workers[position][0]);
						startActivity(intent);
					}
					c.close();
				}
				dbA.close();
			}
		};
		gridViewWP.setOnItemClickListener(itemUserListener);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("BACK","PRESS");
		// Drops anything still queued on this activity's handler before the screen closes.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	/**
	 * Sets a thread policy that logs disk reads, disk writes and network use on the calling
	 * thread, and a VM policy that logs SQLite objects left unclosed; onCreate uses
	 * StrictMode.enableDefaults instead.
	 */
	public static void enableStrictMode(Context context) {
		StrictMode.ThreadPolicy strictTheadPolicy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build();
		StrictMode.setThreadPolicy(strictTheadPolicy);

		StrictMode.VmPolicy strictVmPolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.build();
		StrictMode.setVmPolicy(strictVmPolicy);
	}

	private class JSONParse extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ActivityGridWP.this);
			pDialog.setMessage(getResources().getString(R.string.searching));
			// Cancelling only hides the dialog; the request keeps running and onPostExecute still
			// updates the grid.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			JSONParser jParser = new JSONParser();
			final SharedPreferences citymodeP = getSharedPreferences("citymode", Context.MODE_PRIVATE);
			// City mode defaults to 1, which fixes the radius at "5000"; otherwise the "metter"
			// preference is sent, or "250" if it was never saved.
			Integer citymode=citymodeP.getInt("citymode", 1);
			String MetterRadio;
			if(citymode==1){
				MetterRadio="5000";
			}else{
				final SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
				MetterRadio=prefs.getString("metter","250");
			}
			Log.i("BUSQUEDA",theme.UrlBase()+"getWP.php?mt="+MetterRadio+"&lus="+iduser+"&sr="+srresult);
			String json2 = jParser.makeServiceCall(theme.UrlBase()+"getWP.php?mt="+MetterRadio+"&lus="+iduser+"&sr="+srresult, 1);
			if (json2 != null) {
				try {
					JSONArray userlist= new JSONArray(json2);
					// The field is replaced before the rows are filled, so it keeps one row per
					// array element even if parsing stops partway.
					workers = new String[userlist.length()][22];
					Log.i("CREACION",userlist.length()+"");
					for(int i=0; i<userlist.length();i++){
						androidWP = userlist.getJSONObject(i);
						// getString throws JSONException when a key is missing, which ends the
						// loop at that row and goes to the catch below.
						String id = androidWP.getString(TAG_ID);
						String name = androidWP.getString(TAG_NAME);
						String lastname = androidWP.getString(TAG_LASTNAME);
						String email=androidWP.getString(TAG_EMAIL);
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
						String latw = androidWP.getString(TAG_LATW);
						String lngw = androidWP.getString(TAG_LNGW);
						Log.i("CREACION",name+" "+lastname);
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
						workers[i][20]=latw;
						workers[i][21]=lngw;
					}
					gridViewCustomAdapterWP = new GridViewWPCustomAdapter(ActivityGridWP.this, workers);
				} catch (JSONException e) {
					e.printStackTrace();
					// Only the rows read in full are kept.
					workers = JSONParser.completeRows(workers);
				}
			} else {
				// With no response, workers keeps the rows from the last successful fetch, so the
				// grid shows them again.
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be gone after a cancel, so it is dismissed only while still
			// showing.
			if (pDialog.isShowing())
				pDialog.dismiss();
			// An empty table or a first row with an empty id counts as no results and hides the
			// grid; otherwise a new adapter is built over the current rows.
			if(workers.length==0 || workers[0][0].equals("")){
				gridViewWP.setVisibility(View.GONE);
			}else {
				gridViewCustomAdapterWP = new GridViewWPCustomAdapter(ActivityGridWP.this, workers);
				gridViewWP.setAdapter(gridViewCustomAdapterWP);
				gridViewWP.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only runs after a tile tap, since touch stays "" until onItemClick sets it.
		if(!touch.equals("")){
			// "add" holds the id of the user whose favourite state was changed in the opened card
			final SharedPreferences addFav = getSharedPreferences("AddFav", Context.MODE_PRIVATE);
			String actionAdded=addFav.getString("add","");
			// Example: tile 3 was tapped and the card stored "42"; if workers[3][0] is "42", the
			// mark is updated, otherwise nothing on screen changes.
			if(workers[Integer.parseInt(touch)][0].equals(actionAdded)){
				// After the full user card ("1") the change can only be an add, so the star is
				// shown and column 19 set to "1"; after the favourite view ("0") it is hidden and
				// set to "0".
				if(actionfav.equals("1")){
					// getChildAt counts only visible tiles, e.g. position 12 with first visible
					// position 9 gives child 3; a tile scrolled off screen yields null and this
					// returns before the reset below runs.
					View vi_child = gridViewWP.getChildAt(Integer.parseInt(touch)-gridViewWP.getFirstVisiblePosition());
					if(vi_child==null)return;
					ImageView imageFav = vi_child.findViewById(R.id.imageGridFav);
					imageFav.setVisibility(View.VISIBLE);
					workers[Integer.parseInt(touch)][19]="1";
				}else
					if(actionfav.equals("0")){
						View vi_child = gridViewWP.getChildAt(Integer.parseInt(touch)-gridViewWP.getFirstVisiblePosition());
						if(vi_child==null)return;
						ImageView imageFav = vi_child.findViewById(R.id.imageGridFav);
						imageFav.setVisibility(View.INVISIBLE);
						workers[Integer.parseInt(touch)][19]="0";
					}
			}
			touch="";
			actionfav="";
			SharedPreferences.Editor editor = getSharedPreferences("AddFav", Context.MODE_PRIVATE).edit();
			// Writing "-1" clears the stored id, so a later resume matches only an id the next
			// card writes.
			editor.putString("add", "-1");
			editor.apply();

		}
	}

}
