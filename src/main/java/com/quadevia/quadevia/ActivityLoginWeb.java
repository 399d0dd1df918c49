package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginWeb extends Activity {

	WebView webview;

	String iduser = "";

	private ProgressDialog pDialog;
	Theme theme = new Theme();

	private static String urlget = "";
	ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
	SharedPreferences prefs = null;
	Button newaccount;
	Switch switchbtn;


	// JSON Node names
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
	private static final String TAG_ELEVATOR = "elevator";
	private static final String TAG_LOGO = "logo";
	private static final String TAG_ADDRESS = "address";

	JSONObject userJson = null;
	int JSONexecute = 0;

	//////Para borrar la Cache de Cookies/////////////////////////////////
	private class RemoveCookiesThread extends Thread {
		private final ValueCallback<Boolean> mCallback;

		public RemoveCookiesThread(ValueCallback<Boolean> callback) {
			mCallback = callback;
		}

		@Override
		public void run() {
			removeCookies();
		}

		private void removeCookies() {
			// Make sure we run this on a thread associated with a Looper.
			Looper.prepare();
			final int version = Build.VERSION.SDK_INT;
			if (version >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(null);
			} else {
				// Older versions offer no callback variant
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
		setContentView(R.layout.activity_login_web);

		// Borrar la cache de cookies
		new RemoveCookiesThread(null).start();

		// Get URL
		urlget = theme.UrlBase()+"getUser.php?mus=login";

		// Create user list
		Userlist = new ArrayList<HashMap<String, String>>();

		prefs = getSharedPreferences("com.quadevia.quadevia", MODE_PRIVATE);

		switchbtn = findViewById(R.id.switch1);
		webview = findViewById(R.id.webView);

		newaccount = findViewById(R.id.iaccept);
		newaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia.Activity_licencia");
				startActivity(i);
			}
		});

		// Go to website
		if (prefs.getBoolean("firstrun", true)) {
			switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (buttonView.isChecked()) {
						Handler handler = new Handler();
						handler.postDelayed(doStuff, 1000);
					}

				}
			});
		} else {
			Handler handler = new Handler();
			handler.postDelayed(doStuff, 0);
		}

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; returning false keeps it from being shown.
		getMenuInflater().inflate(R.menu.menu_activity_login_web, menu);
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

	private Runnable doStuff = new Runnable() {
		@Override
		public void run() {
			// Open website
			prefs.edit().putBoolean("firstrun", false).commit();
			ActivityLoginWeb.this.findViewById(R.id.bloqueaccept).setVisibility(View.GONE);

			// Show a progress dialog while the login page loads
			pDialog = new ProgressDialog(ActivityLoginWeb.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			webview.setWebViewClient(new WebViewClient());
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			String provider = getIntent().getExtras().getString("provider");
			if (provider.equals("LinkedIn")) {
				webview.loadUrl(theme.UrlBase() + "login/login.php?so=Android&provider=LinkedIn");
			} else if (provider.equals("Twitter")) {
				webview.loadUrl(theme.UrlBase() + "login/login.php?so=Android&provider=Twitter");
			} else if (provider.equals("Facebook")) {
				webview.loadUrl(theme.UrlBase() + "login/login.php?so=Android&provider=Facebook");
			}

			webview.setWebViewClient(new WebViewClient(){
				@Override
				public void  onPageFinished (WebView  view, String  url){
					pDialog.dismiss();
					if (url == null || !url.startsWith(theme.UrlBase())) {
						return;
					}
					if (!view.getTitle().equals("LOGIN")) {
						String[] resplit = view.getTitle().split("::");

						if (resplit[0].equals("Android")) {
							if (resplit.length > 1 && !resplit[1].equals("")) {
								iduser = resplit[1];
								new JSONParse().execute();
							}
						}
					}
				} });
		}

	};


	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class JSONParse extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show a progress dialog while fetching the user data
			pDialog = new ProgressDialog(ActivityLoginWeb.this);
			pDialog.setMessage(getResources().getString(R.string.gettingdata));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			JSONParser jParser = new JSONParser();

			String url = urlget+"&lus="+iduser;

			// Making a request to url and getting response
			// the parameter can be changed depending on what do you want to receive
			String jsonStr = jParser.makeServiceCall(url, 1);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONArray jsona = new JSONArray(jsonStr);

					userJson = jsona.getJSONObject(0);

					// Storing each json item in variable
					userJson.getString(TAG_ID);
					String name = userJson.getString(TAG_NAME);
					String lastname = userJson.getString(TAG_LASTNAME);
					String email = userJson.getString(TAG_EMAIL);
					String picture = userJson.getString(TAG_PICTURE);
					String company = userJson.getString(TAG_COMPANY);
					String category = userJson.getString(TAG_CATEGORY);
					String position = userJson.getString(TAG_POSITION);
					String phone = userJson.getString(TAG_PHONE);
					String facebook = userJson.getString(TAG_FACEBOOK);
					String twitter = userJson.getString(TAG_TWITTER);
					String linkedin = userJson.getString(TAG_LINKEDIN);
					String web = userJson.getString(TAG_WEB);
					String elevator = userJson.getString(TAG_ELEVATOR);
					String logo = userJson.getString(TAG_LOGO);
					String address = userJson.getString(TAG_ADDRESS);

					//Abro la base de datos
					UsuarioSQLiteHelper usuario = new UsuarioSQLiteHelper(ActivityLoginWeb.this, "DBUsuarios", null, 1);
					SQLiteDatabase bd = usuario.getWritableDatabase();
					if (bd != null) {
						//Eliminio lo que hay en la base de datos
						Cursor c = bd.rawQuery(" SELECT iduser FROM Usuario", null);
						if (c.moveToFirst()) {
							//Recorremos el cursor hasta que no haya más registros
							do {
								bd.execSQL("DELETE FROM Usuario WHERE iduser=" + c.getString(0));
							} while (c.moveToNext());
						}
						c.close();
						//Agregar los datos del usuario
						name = name.replaceAll("'", "'");
						lastname = lastname.replaceAll("'", "'");
						company = company.replaceAll("'", "'");
						address = address.replaceAll("'", "'");
						bd.execSQL("INSERT INTO Usuario (iduser, name, lastname, email, picture, company, category, position, " +
								"phone, facebook, twitter, linkedin, web, elevator, logo, address) " +
								"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] { iduser, name, lastname, email, picture,
								company, category, position, phone, facebook,
								twitter, linkedin, web, elevator, logo, address });

					}

					bd.close();

					// Pasar a siguiente activity
					Intent i = new Intent("com.quadevia.quadevia.ActivityHome");
					i.putExtra("iduser", iduser);
					i.putExtra("name", name);
					i.putExtra("lastname", lastname);
					i.putExtra("picture", picture);
					i.putExtra("company", company);
					i.putExtra("position", position);
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return  null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}
}
