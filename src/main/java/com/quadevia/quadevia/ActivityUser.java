/*
 * Shows one user's profile card, filled either from intent extras or from a server reply, and
 * wires its contact and social buttons. onCreate reads the "getfromserver" extra: when it is "0",
 * every field and listener is set at once from the extras; otherwise it builds a getUser.php query
 * and JSONParse fetches the profile, copies it into the same String fields and repeats the same
 * view setup on the UI thread. Both paths then start LoadImageFromURL for the round picture and
 * blurred header, and LoadLogoFromURL when a logo URL is present. Click handlers read those shared
 * fields at click time, report the action through theme's gotolog task, and open another screen,
 * WhatsApp, a mail chooser, or a local Agenda row.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both setup paths fill the same String fields, which the click listeners read only when tapped,
 * so a field set after its listener was attached is still the value used.
 */
public class ActivityUser extends Activity {
	
    /**
     * Created in JSONParse.onPreExecute and dismissed in its onPostExecute, so it exists only on
     * the server path.
     */
    private ProgressDialog pDialog;

    // URL to get the user JSON
    private static String urlget = "";

    /**
     * Holds element 0 of the JSON array that getUser.php returns; a reply with more elements has
     * the rest ignored.
     */
    JSONObject userJson = null;

    /**
     * Replaced with a new empty list before the server fetch starts.
     */
    ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
    /**
     * Keys read from the server's user object; JSONObject.getString throws for any key that is
     * absent, so each of these must appear in the reply.
     */
    private static final String TAG_ID = "iduser";
    private static final String TAG_NAME = "name";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_POSITION = "position";
    private static final String TAG_WEB = "web";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_LINKEDIN = "LinkedIn";
    private static final String TAG_TWITTER = "Twitter";
    private static final String TAG_FACEBOOK = "Facebook";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_ELEVATOR = "elevator";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_LATW = "latwk";
    private static final String TAG_LNGW = "lngwk";
    private static final String TAG_CATEGORY = "category";


	/**
	 * Views are looked up in onCreate on the extras path and again in JSONParse.onPreExecute on
	 * the server path; relfavbox is looked up only on the server path.
	 */
	TextView textname;
	TextView textcompany;
	TextView textposition;
	ImageView picture;
	ImageView blurback;
	ImageView logo;
    TextView box_address;
    Button box_web;
    Button box_phone;
    Button box_email;
    ImageButton box_fb;
    ImageButton box_in;
    ImageButton box_tw;
    ImageButton btn_addfav;
    Button seelargepicture;
    LinearLayout viewPhone;
    LinearLayout viewMail;
    LinearLayout viewWeb;
	RoundImage roundedImage;
    ImageButton box_elevator;
    ImageButton box_company;
    RelativeLayout relfavbox;

	/**
	 * Fields default to empty strings so the equals("") checks work before a value is assigned,
	 * while urlpicture, elevatortxt, urllogo and address start null until an extra or the server
	 * fills them.
	 */
	String name="";
	String lastname="";
	String company="";
	String iduser="";
	String position="";
	String web="";
	String phone="";
	String email="";
	String linkedin="";
	String twitter="";
	String facebook="";
	String urlpicture;
	String getuser="";
    String elevatortxt;
    String urllogo;
    String address;
    String latw="";
    String lngw="";
    String category="";
	/**
	 * Chooses the data source: "0" (also used when the extra is absent) means use the extras; any
	 * other value means fetch from the server.
	 */
	String getfromserver="0";

	double longitude;
	double latitude;
	
	/**
	 * Gives UrlBase() and runs the gotolog calls of the click handlers.
	 */
	Theme theme = new Theme();

	/**
	 * Either fills the whole screen from extras in one pass or defers to JSONParse, which repeats
	 * the same view setup with server data.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // getIntent().getExtras() returns null when the intent carries no extras, and the next
        // line dereferences it, so callers must always send a bundle.
        Bundle extras = getIntent().getExtras();
        getfromserver = extras.getString("getfromserver");

        // A missing extra makes getString return null, so it is mapped to "0" and the extras path
        // is taken.
        if(getfromserver==null){
            getfromserver="0";
        }

        // Extras path; every string extra read with equals("") below must be present, because
        // getString returns null for a missing key.
        if(getfromserver.equals("0")){
        iduser=extras.getString("iduser");
		
		// iduser is the viewer and getuser the profile owner; both go with every gotolog call, and
		// getuser is the id stored when the profile is added as a favourite.
		getuser=extras.getString("iduserview");
		
		address =extras.getString("address");
		category =extras.getString("category");
        latw = extras.getString("latw");
        lngw = extras.getString("lngw");
		
		textname = findViewById(R.id.user_name);
		// Name and last name are joined with a single space; a missing extra would be printed as
		// the text "null".
		textname.setText((extras.getString("name")) + " "+(extras.getString("lastname")));

		textcompany = findViewById(R.id.user_company);
		// Company and position lines are collapsed with GONE when empty, so the layout closes the
		// gap instead of keeping blank space.
		if(extras.getString("company").equals("")){
			textcompany.setVisibility(View.GONE);
		}else{
			textcompany.setText(extras.getString("company"));
		}
		textposition = findViewById(R.id.user_cargo);
		if(extras.getString("position").equals("")){
			textposition.setVisibility(View.GONE);
		}else{
			textposition.setText(extras.getString("position"));
		}
		
		picture = findViewById(R.id.user_picture);
		blurback = findViewById(R.id.blurback);
		// urlpicture must be set before LoadImageFromURL runs further down, because that task
		// reads the field instead of taking a parameter.
		urlpicture = extras.getString("picture");

		logo = findViewById(R.id.imageUserLogo);
        urllogo = extras.getString("logo");
        Log.i("-----------------LOGO", urllogo);

        viewPhone = findViewById(R.id.viewPhone);
        box_phone = findViewById(R.id.box_phone);
        box_phone.setText(extras.getString("phone"));
        // An empty phone both disables the button and hides its whole row; the phone field keeps
        // its "" default, which the WhatsApp handler would otherwise use.
        if(extras.getString("phone").equals("")){
            box_phone.setEnabled(false);
            viewPhone.setVisibility(View.GONE);
        }else{
            phone = extras.getString("phone");
        }

        viewMail = findViewById(R.id.viewMail);
        box_email = findViewById(R.id.box_email);
        box_email.setText(extras.getString("email"));
        if(extras.getString("email").equals("")){
            box_email.setEnabled(false);
            viewMail.setVisibility(View.GONE);
        }else {
            email = extras.getString("email");
        }

        viewWeb = findViewById(R.id.viewWeb);
        box_web = findViewById(R.id.box_web);
        box_web.setText(extras.getString("web"));
        if(extras.getString("web").equals("")){
            box_web.setEnabled(false);
            viewWeb.setVisibility(View.GONE);
        }else{
            web = extras.getString("web");
        }

        box_company =findViewById(R.id.ico_bt_company);

        box_elevator = findViewById(R.id.ico_bt_elevator);
        box_fb = findViewById(R.id.ico_fb);
		box_in = findViewById(R.id.ico_in);
		box_tw = findViewById(R.id.ico_tw);
		// These three values decide below whether each social icon is enabled and are passed as
		// the "provider" extra to ActivityWeb.
		facebook = extras.getString("facebook");
		linkedin = extras.getString("linkedin");
		twitter = extras.getString("twitter");

        btn_addfav=findViewById(R.id.btn_newfav);

        elevatortxt = extras.getString("elevator");
        // A disabled view does not deliver clicks, so the listener attached next only fires when
        // elevator text exists; the icon changes to its "ico_l" drawable to show the inactive
        // state.
        if(extras.getString("elevator").equals("")){
            box_elevator.setEnabled(false);
            box_elevator.setImageResource(R.drawable.ico_l_elevator);
        }
        // Passes the picture URL, the shown name, company and position texts, and the elevator
        // text to the screen reached through the "ActivityElevator" action string.
        box_elevator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.quadevia.quadevia.ActivityElevator");
                intent.putExtra("picture", urlpicture);
                intent.putExtra("name", textname.getText());
                intent.putExtra("company", textcompany.getText());
                intent.putExtra("position", textposition.getText());
                intent.putExtra("elevator", elevatortxt);
                // The log task is started before startActivity, so logging happens even if the new
                // screen then fails to open.
                theme.new gotolog().execute(
                        new String[]{"elevator", iduser, getuser});
                startActivity(intent);
            }
        });
        // The company icon stays active if any one of company, latw or lngw is non-empty, since
        // the company screen can still show an address or map position without a name.
        if(extras.getString("company").equals("")&&(latw.equals(""))&&(lngw.equals(""))){
            box_company.setEnabled(false);
            box_company.setImageResource(R.drawable.ico_l_company);
        }
        // Forwards logo, company, category, address and the latw/lngw strings unchanged to the
        // screen reached through the "ActivityCompany" action string.
        box_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.quadevia.quadevia.ActivityCompany");
                intent.putExtra("logo", urllogo);
                intent.putExtra("company", textcompany.getText());
                intent.putExtra("category", category);
                intent.putExtra("address", address);
                intent.putExtra("latw", latw);
                intent.putExtra("lngw", lngw);
                theme.new gotolog().execute(
                        new String[]{"company", iduser, getuser});
                startActivity(intent);
            }
        });
        // Social icons change their background rather than their image resource when disabled,
        // unlike the elevator and company buttons.
        if(facebook.equals("")){
			box_fb.setEnabled(false);
			box_fb.setBackgroundResource(R.drawable.ico_l_fb);
		}
        if(linkedin.equals("")){
            box_in.setEnabled(false);
            box_in.setBackgroundResource(R.drawable.ico_l_in);
        }
        if(twitter.equals("")){
            box_tw.setEnabled(false);
            box_tw.setBackgroundResource(R.drawable.ico_l_tw);
        }

		// Picture download starts unconditionally; the logo download only when urllogo is
		// non-empty, otherwise the logo view stays INVISIBLE and still keeps its space in the
		// layout.
		new LoadImageFromURL().execute();
        if(!urllogo.equals("")) {
            new LoadLogoFromURL().execute();
        }else{
            logo.setVisibility(View.INVISIBLE);
        }

		seelargepicture =findViewById(R.id.seelargepicture);
		// Opens the large-picture screen with the same URL already used for the round thumbnail
		// and logs a "photo" event.
		seelargepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.quadevia.quadevia.ActivityLargePicture");
				intent.putExtra("picture", urlpicture); 
				 
				theme.new gotolog().execute(
						new String[] { "photo", iduser,getuser });
				
				startActivity(intent);
			}
		});

        // Facebook, LinkedIn and Twitter share one pattern: ActivityWeb receives the stored
        // profile string as "provider" and the event is logged under the network's name.
        box_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                intent.putExtra("provider", facebook);

                theme.new gotolog().execute(
                        new String[]{"facebook", iduser, getuser});

                startActivity(intent);
            }
        });
        box_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                intent.putExtra("provider", linkedin);

                theme.new gotolog().execute(
                        new String[]{"linkedin", iduser,getuser});

                startActivity(intent);
            }

        });
        box_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                intent.putExtra("provider", twitter);

                theme.new gotolog().execute(
                        new String[]{"twitter", iduser,getuser});

                startActivity(intent);
            }
        });

        // Opens a WhatsApp chat with this user's number, pre-filled with a share text; unlike the
        // other buttons it starts no gotolog call.
        box_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                PackageManager pm = getPackageManager();

                Intent sendIntent1 = new Intent(Intent.ACTION_VIEW);
                try {
                    // A phone string shorter than two characters makes substring(0, 2) throw,
                    // which the catch below swallows, so the tap does nothing.
                    String toNumber = phone;

                    String uri;
                    String measured;
                    measured = toNumber.substring(0, 2);

                    // International prefix "00" is sent as "+"
                    if(measured.equals("00")){
                        // replaceFirst takes a regex, but "00" has no special characters and the
                        // check above guarantees the first match is the leading pair, e.g.
                        // "0044123" becomes "+44123".
                        toNumber = toNumber.replaceFirst("00","+");
                    }
                    // The two path segments come from ActivityHome.md5 applied to "walma_" plus
                    // the viewer id and plus the value from Globals.getPoint(), so the same pair
                    // of inputs always gives the same link.
                    String code = ActivityHome.md5("walma_" + iduser);
                    String code1 = ActivityHome.md5("walma_" + ActivityHome.Globals.getInstance().getPoint());

                    uri = "https://share.example/u/" + code + "/" + code1;

                    String newtext = getResources().getString(R.string.sharewhatsapp)+ uri;
                    // Only the message text is URL-encoded (UTF-8, spaces as "+"); the phone
                    // number is inserted as is, so a "+" prefix in it reaches the query string
                    // unencoded.
                    String url = "https://api.whatsapp.com/send?phone="+ toNumber + "&text=" + URLEncoder.encode(newtext, "UTF-8");

                    // Restricting the intent to the WhatsApp package means resolveActivity returns
                    // null when it is not installed, and then nothing is started and no message is
                    // shown.
                    sendIntent1.setPackage("com.whatsapp");
                    sendIntent1.setData(Uri.parse(url));

                    if (sendIntent1.resolveActivity(pm) != null) {
                        startActivity(sendIntent1);
                    }

                } catch (Exception e) {
                    // Catches both the short-number case and the UnsupportedEncodingException that
                    // URLEncoder.encode declares.
                    e.printStackTrace();
                }
            }
        });


        // Passes the web address to ActivityWeb under the same "provider" key the social buttons
        // use.
        box_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                intent.putExtra("provider", web);

                theme.new gotolog().execute(
                        new String[]{"web", iduser, getuser});

                startActivity(intent);
            }
        });
        // Logs the "email" event before building the intent, so it is logged even when no mail app
        // is found.
        box_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theme.new gotolog().execute(
                        new String[]{"email", iduser, getuser});

                // The local Intent named email shadows the field, which is why the address is read
                // through ActivityUser.this.email.
                Intent email = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the chooser to apps that declare they handle
                // mail messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{ActivityUser.this.email});
                email.putExtra(Intent.EXTRA_SUBJECT, "QUADEVIA");
                email.putExtra(Intent.EXTRA_TEXT, "Email from QUADEVIA");

                // createChooser always shows a picker; ActivityNotFoundException is caught to show
                // a short toast instead of crashing.
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ActivityUser.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Adds the profile owner to the local favourites and closes the screen.
        btn_addfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the last position saved in the "Position" preferences file, falling back to
                // the string "0.0" for each coordinate when none was stored.
                SharedPreferences datapos = getSharedPreferences(
                        "Position", Context.MODE_PRIVATE);
                String lat = datapos.getString("lat", "0.0");
                String lon = datapos.getString("lon", "0.0");
                final long timestamp = System.currentTimeMillis();
                // Milliseconds are turned into whole seconds by integer division, e.g. 5250 ms
                // gives 5.
                long date = timestamp/1000;

                Log.i("POSICION", lat+ " " + lon);

                // Opens the "DBAgenda" database through AgendaSQLiteHelper with schema version 1;
                // the Agenda table's layout comes from that helper.
                AgendaSQLiteHelper agendahelper =
                        new AgendaSQLiteHelper(ActivityUser.this,
                                "DBAgenda",
                                null,
                                1);
                SQLiteDatabase agenda = agendahelper.getWritableDatabase();

                if(agenda!=null){
                    // Bound ? parameters store getuser, the coordinate strings and the seconds
                    // value as given, with no escaping needed.
                    agenda.execSQL("INSERT INTO Agenda (iduser,lat,lon,date) " +
                            "values (?,?,?,?)",
                            new Object[]{getuser, lat, lon, String.valueOf(date)});
                }

                agenda.close();

                // Stores getuser under "add" in the "AddFav" preferences; apply() writes
                // asynchronously, and any earlier "add" value is overwritten.
                SharedPreferences varEntorno=getSharedPreferences("AddFav",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=varEntorno.edit();
                editor.putString("add", getuser);
                editor.apply();

                // Logged as "addfavourite" with the viewer and owner ids before the screen closes.
                theme.new gotolog().execute(
                        new String[]{"addfavourite", iduser, getuser});

                // The default onBackPressed finishes this activity, and finish() is then called as
                // well.
                onBackPressed();
                finish();
            }

        });
        }else {

            // Server path: only the two ids come from extras, and here the owner id is read from
            // "getuser" rather than "iduserview".
            iduser = extras.getString("iduser");
            getuser = extras.getString("getuser");
            // The ids are appended to the query string without encoding, so they must not contain
            // characters such as '&' or spaces.
            urlget = theme.UrlBase() + "getUser.php?mus=" + iduser + "&lus=" + getuser;
            Log.e("URLGET", urlget);
            Userlist = new ArrayList<HashMap<String, String>>();
            // All view setup for this path happens inside JSONParse, since nothing else in
            // onCreate runs after this branch.
            new JSONParse().execute();

        }
	}

    /**
     * Only defers to the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * The menu is inflated but false is returned, so Android does not display it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.menu_activity_user, menu);
		return false;
	}

	/**
	 * The settings item is consumed with no action; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a blocking progress dialog, downloads and parses the user JSON off the main thread,
	 * then posts all view updates and listeners back to the UI thread.
	 */
	private class JSONParse extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it, even if
            // the user presses back.
            pDialog = new ProgressDialog(ActivityUser.this);
            pDialog.setMessage(getResources().getString(R.string.gettingupdate));
            pDialog.setCancelable(false);
            pDialog.show();

            // View lookups are repeated here because the server branch of onCreate skips them;
            // onPreExecute runs on the UI thread, so findViewById is allowed.
            textname = findViewById(R.id.user_name);
            textcompany = findViewById(R.id.user_company);
            textposition = findViewById(R.id.user_cargo);

            picture = findViewById(R.id.user_picture);
            blurback = findViewById(R.id.blurback);
            logo = findViewById(R.id.imageUserLogo);

            box_phone = findViewById(R.id.box_phone);
            box_email = findViewById(R.id.box_email);
            box_web = findViewById(R.id.box_web);
            box_fb = findViewById(R.id.ico_fb);
            box_in = findViewById(R.id.ico_in);
            box_tw = findViewById(R.id.ico_tw);
            seelargepicture = findViewById(R.id.seelargepicture);
            viewPhone = findViewById(R.id.viewPhone);
            viewMail = findViewById(R.id.viewMail);
            viewWeb = findViewById(R.id.viewWeb);
            btn_addfav = findViewById(R.id.btn_newfav);
            relfavbox = findViewById(R.id.relfavbox);
            // No favourite button on one's own profile
            if(getuser.equals(iduser)){
                // INVISIBLE rather than GONE, so the favourite area's space stays in the layout.
                relfavbox.setVisibility(View.INVISIBLE);
            }
            box_elevator = findViewById(R.id.ico_bt_elevator);
            box_company = findViewById(R.id.ico_bt_company);
        }

        /**
         * Runs on a worker thread, so any view change has to go through runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            JSONParser sh = new JSONParser();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlget, 1);

            // A null reply only logs an error; onPostExecute still dismisses the dialog and the
            // views keep their layout defaults.
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    // getJSONObject(0) throws JSONException on an empty array, which ends in the
                    // catch below with no UI update.
                    userJson = jsonArray.getJSONObject(0);
                    // Its return value is discarded, but the call still throws when "iduser" is
                    // missing, aborting the whole update.
                    userJson.getString(TAG_ID);
                    name = userJson.getString(TAG_NAME);
                    lastname = userJson.getString(TAG_LASTNAME);
                    email = userJson.getString(TAG_EMAIL);
                    urlpicture = userJson.getString(TAG_PICTURE);
                    company = userJson.getString(TAG_COMPANY);
                    category = userJson.getString(TAG_CATEGORY);
                    position = userJson.getString(TAG_POSITION);
                    phone = userJson.getString(TAG_PHONE);
                    facebook = userJson.getString(TAG_FACEBOOK);
                    twitter = userJson.getString(TAG_TWITTER);
                    linkedin = userJson.getString(TAG_LINKEDIN);
                    web = userJson.getString(TAG_WEB);
                    elevatortxt = userJson.getString(TAG_ELEVATOR);
                    urllogo = userJson.getString(TAG_LOGO);
                    address = userJson.getString(TAG_ADDRESS);
                    latw = userJson.getString(TAG_LATW);
                    lngw = userJson.getString(TAG_LNGW);

                    // If any getString above throws, this block is never posted, so the screen is
                    // either updated in full or not at all.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textname.setText(name + " " + lastname);
                            // Unlike the extras path, empty company and position are set as empty
                            // text rather than hidden.
                            textcompany.setText(company);
                            textposition.setText(position);

                            box_phone.setText(phone);
                            // Same rule as the extras path: an empty phone, email or web value
                            // disables the button and collapses its row.
                            if(phone.equals("")){
                                box_phone.setEnabled(false);
                                viewPhone.setVisibility(View.GONE);
                            }
                            box_email.setText(email);
                            if(email.equals("")){
                                box_email.setEnabled(false);
                                viewMail.setVisibility(View.GONE);
                            }
                            box_web.setText(web);
                            if(web.equals("")){
                                box_web.setEnabled(false);
                                viewWeb.setVisibility(View.GONE);
                            }
                            if(elevatortxt.equals("")){
                                box_elevator.setEnabled(false);
                                box_elevator.setImageResource(R.drawable.ico_l_elevator);
                            }
                            box_elevator.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityElevator");
                                    intent.putExtra("picture", urlpicture);
                                    intent.putExtra("name", textname.getText());
                                    intent.putExtra("company", textcompany.getText());
                                    intent.putExtra("position", textposition.getText());
                                    intent.putExtra("elevator", elevatortxt);
                                    theme.new gotolog().execute(
                                            new String[]{"elevator", iduser, getuser});
                                    startActivity(intent);
                                }
                            });
                            // Active if any one of company, latw or lngw is non-empty, matching
                            // the extras path.
                            if(company.equals("")&&(latw.equals(""))&&(lngw.equals(""))){
                                box_company.setEnabled(false);
                                box_company.setImageResource(R.drawable.ico_l_company);
                            }
                            box_company.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityCompany");
                                    intent.putExtra("logo", urllogo);
                                    intent.putExtra("company", textcompany.getText());
                                    intent.putExtra("category", category);
                                    intent.putExtra("address", address);
                                    intent.putExtra("latw", latw);
                                    intent.putExtra("lngw", lngw);
                                    theme.new gotolog().execute(
                                            new String[]{"company", iduser, getuser});
                                    startActivity(intent);
                                }
                            });
                            if(facebook.equals("")){
                                box_fb.setEnabled(false);
                                box_fb.setBackgroundResource(R.drawable.ico_l_fb);
                            }
                            if(linkedin.equals("")){
                                box_in.setEnabled(false);
                                box_in.setBackgroundResource(R.drawable.ico_l_in);
                            }
                            if(twitter.equals("")){
                                box_tw.setEnabled(false);
                                box_tw.setBackgroundResource(R.drawable.ico_l_tw);
                            }

                            // AsyncTask.execute must be called on the main thread, which is why
                            // both image tasks are started inside this runnable; they read
                            // urlpicture and urllogo, already set by the parser.
                            new LoadImageFromURL().execute();
                            if(!urllogo.equals("")) {
                                new LoadLogoFromURL().execute();
                            }else{
                                logo.setVisibility(View.INVISIBLE);
                            }
                            seelargepicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityLargePicture");
                                    intent.putExtra("picture", urlpicture);
 
                                    theme.new gotolog().execute(
                                            new String[] { "photo",iduser,getuser });

                                    startActivity(intent);
                                }
                            });
                            box_fb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    intent.putExtra("provider", facebook);

                                    theme.new gotolog().execute(
                                            new String[]{"facebook", iduser, getuser});

                                    startActivity(intent);
                                }
                            });
                            box_in.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    intent.putExtra("provider", linkedin);

                                    theme.new gotolog().execute(
                                            new String[]{"linkedin", iduser,getuser});

                                    startActivity(intent);
                                }

                            });
                            box_tw.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    intent.putExtra("provider", twitter);

                                    theme.new gotolog().execute(
                                            new String[]{"twitter", iduser,getuser});

                                    startActivity(intent);
                                }
                            });

                            box_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v){
                                    PackageManager pm = getPackageManager();

                                    Intent sendIntent1 = new Intent(Intent.ACTION_VIEW);
                                    try {
                                        String toNumber = phone;

                                        String uri;
                                        String measured;
                                        // Same handling as the extras path: a number shorter than
                                        // two characters throws here and the catch ends the tap
                                        // silently.
                                        measured = toNumber.substring(0, 2);

                                        // International prefix "00" is sent as "+"
                                        if(measured.equals("00")){
                                            toNumber = toNumber.replaceFirst("00","+");
                                        }
                                        String code = ActivityHome.md5("walma_" + iduser);
                                        String code1 = ActivityHome.md5("walma_" + ActivityHome.Globals.getInstance().getPoint());

                                        uri = "https://share.example/u/" + code + "/" + code1;

                                        String newtext = getResources().getString(R.string.sharewhatsapp)+ uri;
                                        // Only the text is URL-encoded; the number, possibly now
                                        // starting with "+", is inserted raw.
                                        String url = "https://api.whatsapp.com/send?phone="+ toNumber + "&text=" + URLEncoder.encode(newtext, "UTF-8");

                                        sendIntent1.setPackage("com.whatsapp");
                                        sendIntent1.setData(Uri.parse(url));

                                        if (sendIntent1.resolveActivity(pm) != null) {
                                            startActivity(sendIntent1);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            box_web.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    intent.putExtra("provider", web);

                                    theme.new gotolog().execute(
                                            new String[]{"web", iduser,getuser});

                                    startActivity(intent);
                                }
                            });
                            box_email.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    theme.new gotolog().execute(
                                            new String[]{"email", iduser, getuser});

                                    Intent email = new Intent(Intent.ACTION_SEND);
                                    email.setType("message/rfc822");
                                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ActivityUser.this.email});
                                    email.putExtra(Intent.EXTRA_SUBJECT, "QUADEVIA");
                                    email.putExtra(Intent.EXTRA_TEXT, "Email from QUADEVIA");

                                    try {
                                        // Here a missing mail app is caught with no toast, so the
                                        // tap simply does nothing.
                                        startActivity(Intent.createChooser(email, "Send mail..."));
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                }
                            });
                            // Same favourite logic as the extras path: a row is written to Agenda,
                            // getuser is saved under "add", the event is logged, and the screen
                            // closes.
                            btn_addfav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferences datapos = getSharedPreferences(
                                            "Position", Context.MODE_PRIVATE);
                                    String lat = datapos.getString("lat", "0.0");
                                    String lon = datapos.getString("lon", "0.0");
                                    final long timestamp = System.currentTimeMillis();
                                    long date = timestamp/1000;

                                    Log.i("POSICION", lat+ " " + lon);

                                    AgendaSQLiteHelper agendahelper =
                                            new AgendaSQLiteHelper(ActivityUser.this,
                                                    "DBAgenda",
                                                    null,
                                                    1);
                                    SQLiteDatabase agenda = agendahelper.getWritableDatabase();

                                    if(agenda!=null){
                                        agenda.execSQL("INSERT INTO Agenda (iduser,lat,lon,date) " +
                                                "values (?,?,?,?)",
                                                new Object[]{getuser, lat, lon, String.valueOf(date)});
                                    }

                                    agenda.close();
                                    SharedPreferences varEntorno=getSharedPreferences("AddFav",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor=varEntorno.edit();
                                    editor.putString("add", getuser);
                                    editor.apply();
                                    theme.new gotolog().execute(new String[]{"addfavourite", iduser, getuser});

                                    onBackPressed();
                                    finish();
                                }

                            });
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The network call returned null; the screen stays with its layout defaults.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground returns, on both success and failure.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The isShowing check avoids dismissing a dialog that is no longer shown.
            if (pDialog.isShowing())
                pDialog.dismiss();
            }
    }

	/**
	 * A Picasso Transformation that center-crops to a square and draws it as an antialiased
	 * circle, e.g. a 200x100 source gives size 100, x 50, y 0, and a 100x100 round bitmap.
	 */
	public class CircleTransform implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// The shorter side sets the square, so nothing is stretched and the longer side is
			// trimmed evenly on both ends.
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			// createBitmap can return the source itself when the crop covers it all, so the source
			// is only recycled when a new bitmap was made.
			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			if (squaredBitmap != source) {
				source.recycle();
			}

			// Some bitmaps report a null config, in which case ARGB_8888 is used so the
			// transparent corners outside the circle keep alpha.
			Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig() != null ?
					squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			// CLAMP tiling is safe here because the circle never extends past the square shader
			// bitmap.
			BitmapShader shader = new BitmapShader(squaredBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = size / 2f;
			// Centre and radius are both size/2, so the circle touches all four edges of the
			// square.
			canvas.drawCircle(r, r, r, paint);

			// Only the returned bitmap stays alive; the square intermediate is recycled once
			// drawn.
			squaredBitmap.recycle();
			return bitmap;
		}

		/**
		 * Picasso uses this key as part of its cache key, so every CircleTransform result is
		 * cached under "circle" for a given URL.
		 */
		@Override
		public String key() {
			return "circle";
		}
	}

	/**
	 * Downloads the profile picture from the urlpicture field (the execute params are ignored) and
	 * shows it round, with a blurred copy as the header background.
	 */
	public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// A null or malformed urlpicture ends in an exception below and a null result.
				URL newurl = new URL(urlpicture);
				InputStream in = newurl.openConnection().getInputStream();
				// decodeStream returns null for data it cannot decode, which is handled the same
				// as a failed download.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();

				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached on any MalformedURLException or IOException.
			return null;
		}

		/**
		 * Runs on the UI thread, so the views can be changed directly.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// Stores the drawable in the shared roundedImage field, which LoadLogoFromURL also
			// overwrites; whichever task finishes last leaves its drawable there.
			roundedImage = new RoundImage(bitmap);
			picture.setImageDrawable(roundedImage);

			// Blurs the same bitmap with radius 60 for the header background; a failed download
			// leaves the background unblurred.
			if (bitmap != null) {
				Bitmap blur = NativeStackBlur.process(bitmap, 60);

            blurback.setImageBitmap(blur);
			}
		}
	}

	/**
	 * Downloads the company logo from the urllogo field; it is started only when urllogo is
	 * non-empty.
	 */
	public class LoadLogoFromURL extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Reads the field rather than params, so urllogo must be set before execute is
				// called.
				URL newurl = new URL(urllogo);
				InputStream in = newurl.openConnection().getInputStream();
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

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// The decoded bitmap is shown first as a RoundImage, and the Picasso call below then
			// loads the same URL again and replaces it.
			roundedImage = new RoundImage(bitmap);
			logo.setImageDrawable(roundedImage);
			// Picasso fetches urllogo itself, applies CircleTransform off the main thread and sets
			// the result into logo, replacing the RoundImage drawable once it loads.
			Picasso.with(ActivityUser.this)
					.load(urllogo)
					.transform(new CircleTransform())
					.into(logo);
		}
	}

}
