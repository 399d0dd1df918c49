package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub after login, from the extras iduser, name, lastname, picture, company and position. It
 * saves the user id where the other screens read it, loads the nearest back (event point) and
 * opens every screen of the app.
 */
public class ActivityHome extends Activity {

	String iduser;
	String logo = "";
	Button btnevent;
	Theme theme = new Theme();

	/**
	 * Holds the id of the current back, shared by the card screens.
	 */
	static class Globals {
		private static final Globals instance = new Globals();
		private int point = 0;

		static Globals getInstance() {
			return instance;
		}

		int getPoint() {
			return point;
		}

		void setPoint(int point) {
			this.point = point;
		}
	}

	/**
	 * Lower-case hexadecimal MD5 of the text, 32 characters long.
	 */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Bundle extras = getIntent().getExtras();
		iduser = extras.getString("iduser");

		// ActivityMenu, ActivityInfoEvent and the box screens read the user id from here.
		getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("iduser", iduser).apply();

		((TextView) findViewById(R.id.user_name)).setText(extras.getString("name") + " " + extras.getString("lastname"));
		((TextView) findViewById(R.id.user_company)).setText(extras.getString("company"));
		((TextView) findViewById(R.id.user_cargo)).setText(extras.getString("position"));
		ImageView picture = findViewById(R.id.user_picture);
		String urlpicture = extras.getString("picture");
		if (urlpicture != null && !urlpicture.equals("")) {
			Picasso.with(this).load(urlpicture).into(picture);
		} else {
			picture.setImageResource(R.drawable.user);
		}

		open(R.id.btn_grid, "ActivityGrid");
		open(R.id.btn_agenda, "ActivityAgendaList");
		open(R.id.btn_qr, "QRCodeReader");
		open(R.id.btn_settings, "ActivitySettings");
		open(R.id.btn_mydata, "ActivityDatos");
		findViewById(R.id.btn_mycard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia.ActivityUser");
				i.putExtra("getfromserver", "1");
				i.putExtra("iduser", iduser);
				i.putExtra("getuser", iduser);
				startActivity(i);
			}
		});
		// The event menu needs a back, so the button waits for JSONBack to find one.
		btnevent = findViewById(R.id.btn_event);
		btnevent.setEnabled(false);
		btnevent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia.ActivityMenu");
				i.putExtra("logo", logo);
				startActivity(i);
			}
		});
	}

	private void open(int button, final String activity) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.quadevia.quadevia." + activity);
				i.putExtra("iduser", iduser);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The radius may have changed in the settings, so the nearest back is asked again.
		new JSONBack().execute();
	}

	/**
	 * Loads the nearest back within the saved radius into the BackPoint preferences and Globals.
	 */
	private class JSONBack extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			String metter = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("metter", "250");
			String json = jParser.makeServiceCall(theme.UrlBase() + "getBack.php?lus=" + iduser + "&mt=" + metter, 1);
			if (json != null) {
				try {
					JSONArray backs = new JSONArray(json);
					if (backs.length() > 0) {
						return backs.getJSONObject(0);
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
		protected void onPostExecute(JSONObject back) {
			super.onPostExecute(back);
			if (back == null) {
				btnevent.setEnabled(false);
				return;
			}
			try {
				int idback = Integer.parseInt(back.getString("idback"));
				SharedPreferences.Editor editor = getSharedPreferences("BackPoint", Context.MODE_PRIVATE).edit();
				editor.putInt("BackID", idback);
				editor.putString("BackTitle", back.getString("name"));
				editor.putInt("BackOwner", Integer.parseInt(back.getString("owner")));
				editor.apply();
				Globals.getInstance().setPoint(idback);
				logo = back.getString("logo");
				btnevent.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
