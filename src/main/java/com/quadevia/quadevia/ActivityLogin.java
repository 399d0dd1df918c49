/*
 * Signs a user in, either by email and password or by handing off to the web login screen for a
 * chosen social provider. The password path posts the credentials from the click handler and reads
 * a user id from a reply such as "OK:::42". It then starts JSONParse, which fetches that user's
 * profile in the background. JSONParse replaces the rows of the local Usuario table with the
 * fetched profile and opens the home screen with part of it. The click handler and JSONParse share
 * the iduser field and the progress dialog, and the task closes the dialog when it finishes.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

	String email;
	String pass;
	/**
	 * Set only from the login reply and then read by JSONParse to build its request, so it must be
	 * assigned before the task is executed.
	 */
	String iduser;
	EditText txtemail;
	EditText txtpass;
	/**
	 * Created on each login click and shown during the request. The click handler closes it on
	 * failure paths, and JSONParse.onPostExecute closes it after an OK reply.
	 */
	private ProgressDialog pDialog;
	Theme theme = new Theme();

	/**
	 * Static, so one value is shared by all instances of this class; onCreate rebuilds it before
	 * any click can start JSONParse.
	 */
	private static String urlget = "";

	ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();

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
	/**
	 * JSON key lookups are case-sensitive, so these three capitalised names must match the
	 * server's keys exactly, even though the table columns they fill are lowercase.
	 */
	private static final String TAG_FACEBOOK = "Facebook";
	private static final String TAG_TWITTER = "Twitter";
	private static final String TAG_LINKEDIN = "LinkedIn";
	private static final String TAG_WEB = "web";
	private static final String TAG_ELEVATOR = "elevator";
	private static final String TAG_LOGO = "logo";
	private static final String TAG_ADDRESS = "address";

	JSONObject userJson = null;

	Button login;
	ImageButton btn_in;
	ImageButton btn_tw;
	ImageButton btn_fb;

	Button gotoFP;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlogin);

		// Get URL
		urlget = theme.UrlBase()+"getUser.php?mus=login";

		// Create user list
		Userlist = new ArrayList<HashMap<String, String>>();

		txtemail = findViewById(R.id.txtemail);
		txtpass = findViewById(R.id.txtpass);

		login = findViewById(R.id.login);
		btn_in = findViewById(R.id.ico_in);
		btn_fb = findViewById(R.id.ico_fb);
		btn_tw = findViewById(R.id.ico_tw);
		gotoFP = findViewById(R.id.forgot);

		// Go to forgot password
		gotoFP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the password-recovery page in whatever app handles VIEW for this URI,
				// outside this activity.
				String go = theme.WebUrlBase()+"lostpass";
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(go));
				startActivity(viewIntent);
			}
		});

		// Login with LinkedIn
		btn_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each provider button starts the same web login screen; only the provider extra
				// differs, and that screen reads it to choose which login page to load.
				Intent i = new Intent("com.quadevia.quadevia.ActivityLoginWeb");
				i.putExtra("provider", "LinkedIn");
				startActivity(i);

			}
		});

		// Login with Facebook
		btn_fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia.ActivityLoginWeb");
				i.putExtra("provider", "Facebook");
				startActivity(i);
			}
		});

		// Login with Twitter
		btn_tw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia.ActivityLoginWeb");
				i.putExtra("provider", "Twitter");
				startActivity(i);
			}
		});

		// Normal login
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get data from web service
				// Show a progress dialog while logging in
				pDialog = new ProgressDialog(ActivityLogin.this);
				pDialog.setMessage(getResources().getString(R.string.gettingdata));
				// Not cancelable, so the user cannot close it; every branch below either closes it
				// or leaves that to JSONParse.
				pDialog.setCancelable(false);
				pDialog.show();

				email = txtemail.getText().toString();
				pass = txtpass.getText().toString();


				// Get data from Web Service
				String urlC = theme.UrlBase()+"login.php";

				// Applies StrictMode's default thread and VM policies, so detected policy
				// violations from here on are written to the log.
				StrictMode.enableDefaults();


				HttpClient client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost( urlC );
				try{
					// Form parameters sent to the server
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("so", "Android"));
					nameValuePairs.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("pass", pass));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


					// Sends the POST from the click handler on the UI thread and waits until the
					// whole reply body has been read into a string.
					HttpResponse response = client.execute(httppost);
					String respuesta = EntityUtils.toString( response.getEntity() );

					if (respuesta.equals("ERROR")) {
						Toast.makeText(ActivityLogin.this, getResources().getString(R.string.loginincorrect), Toast.LENGTH_SHORT).show();
						if (pDialog.isShowing())
							pDialog.dismiss();
					} else {
						// The reply is split on ":::", so "OK:::42" gives ["OK", "42"] and iduser
						// becomes "42". A bare "OK" gives one element and fails the length check,
						// and an empty reply gives [""] and fails the first test, so both show the
						// connection error.
						String[] resplit = respuesta.split(":::");
						if (resplit[0].equals("OK") && resplit.length > 1 && !resplit[1].equals("")) {
							iduser = resplit[1];
							// The dialog stays up here; JSONParse closes it when the profile fetch
							// ends, whether or not the fetch succeeded.
							new JSONParse().execute();
						} else {
							Toast.makeText(ActivityLogin.this, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
							pDialog.dismiss();
						}
						Log.i("RESPUESTA", "" + respuesta);
					}

				}catch(IOException e){
					Toast.makeText(ActivityLogin.this, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
					pDialog.dismiss();
				}

			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; returning false keeps it from being shown.
		getMenuInflater().inflate(R.menu.menu_activity__new_account, menu);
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
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Fetches the logged-in user's profile off the UI thread, stores it in the local Usuario table
	 * and moves to the home screen. It relies on iduser and urlget being set and on pDialog
	 * already showing.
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

			// For iduser "42" this appends "&lus=42" to the getUser.php query built in onCreate.
			String url = urlget+"&lus="+iduser;

			// Making a request to url and getting response
			// the parameter can be changed depending on what do you want to receive
			String jsonStr = jParser.makeServiceCall(url, 1);

			Log.d("Response: ", "> " + jsonStr);

			// A null reply only logs an error; no screen change happens, and onPostExecute still
			// closes the dialog.
			if (jsonStr != null) {
				try {
					JSONArray jsona = new JSONArray(jsonStr);

						// Only the first element is used. An empty array, or any missing key in
						// the reads below, throws JSONException, which skips both the database
						// write and the navigation.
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
						UsuarioSQLiteHelper usuario = new UsuarioSQLiteHelper(ActivityLogin.this, "DBUsuarios", null, 1);
						SQLiteDatabase bd = usuario.getWritableDatabase();
						if (bd != null) {
							//Eliminio lo que hay en la base de datos
							Cursor c = bd.rawQuery(" SELECT iduser FROM Usuario", null);
							// Deletes the existing rows one id at a time, so after the insert the
							// table holds only this user.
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
							// Values are bound by position, so the order of the array must match
							// the column list.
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
			// Runs on the UI thread after doInBackground returns, so the dialog is closed whether
			// the fetch succeeded, returned null or failed to parse.
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}
}
