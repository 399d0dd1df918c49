/*
 * Scans QR codes, takes the user key that sits between the first "?" and the first "_" of the
 * decoded text, and builds a getUser.php URL from that key and the logged-in user id passed in by
 * the launching intent. A background task fetches that user as JSON and looks the id up in the
 * local Agenda table. A match opens the favourite-user screen with the stored date and location;
 * otherwise the full profile screen opens, and then the activity finishes. The decode listener,
 * the task and onResume share urlget and pDialog, and onResume creates the dialog before any scan
 * can start the task.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeReader extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;

    Theme theme = new Theme();
    private ProgressDialog pDialog;
    String iduser;
    String[][] listado = new String[0][0];

    /**
     * Written by each valid scan and read by the background task; being static, it is shared by
     * every instance of this activity.
     */
    static private String urlget="";

    ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
    String actual=" ";
    /**
     * Holds the last text that raised the invalid-code toast, so holding the same code in view
     * does not repeat the toast.
     */
    String old="";
    JSONObject userData=null;

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_DATE = "date";
    private static final String TAG_LATITUDE = "lat";
    private static final String TAG_LONGITUDE = "lon";

    private static final String TAG_ID = "iduser";
    private static final String TAG_NAME = "name";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_POSITION = "position";

    private static final String TAG_PHONE = "phone";
    private static final String TAG_FACEBOOK = "Facebook";
    private static final String TAG_TWITTER = "Twitter";
    private static final String TAG_LINKEDIN = "LinkedIn";
    private static final String TAG_WEB = "web";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_ELEVATOR = "elevator";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_LATW = "latwk";
    private static final String TAG_LNGW = "lngwk";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);

        // The launching intent must carry extras with this id. It is sent to the server as mus and
        // passed on to both destination screens.
        iduser=getIntent().getExtras().getString("iduser");

        mydecoderview = findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        Log.i("QRCODE", text);
        actual=text;
        // split takes a regex, so "?" is escaped. Example: "p?123_abc" gives ["p", "123_abc"],
        // then "_" gives ["123", "abc"], so lus=123. "p?123_" splits to ["123"] alone, because
        // trailing empty strings are dropped, and counts as invalid.
        String[] separated = actual.split("\\?");
        if (separated.length > 1) {
            separated = separated[1].split("_");
            if (separated.length > 1) {
                urlget = theme.UrlBase() + "getUser.php?lus="+separated[0]+"&mus="+iduser;
                new JSONParseSegue().execute();
                // Stops further frames from being decoded while the request runs, so one code
                // starts only one task.
                mydecoderview.getCameraManager().stopPreview();
            }
            else {
                if(!actual.equals(old)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.qr_invalid), Toast.LENGTH_SHORT).show();
                    old=actual;
                }
            }
        }
        else{
            // Text with no "?" at all gets the same single toast per distinct text as the case
            // with no "_".
            if(!actual.equals(old)){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.qr_invalid), Toast.LENGTH_SHORT).show();
                old=actual;
            }
        }

    }

    @Override
    public void cameraNotFound() {


    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopPreview in onPause, so the camera runs only while the activity is in
        // front.
        mydecoderview.getCameraManager().startPreview();
        // The task's onPreExecute uses this dialog, so it must exist before the first scan
        // triggers the task.
        pDialog = new ProgressDialog(this);
        if(pDialog.isShowing())pDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }



    /**
     * Fetches the scanned user from urlget and picks the destination screen; onPostExecute always
     * finishes the reader, even when the fetch or parse fails.
     */
    private class JSONParseSegue extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mydecoderview.getCameraManager().stopPreview();
            // Runs on the UI thread before the request and shows a dialog that the user cannot
            // cancel; onPostExecute dismisses it.
            pDialog.setMessage(getResources().getString(R.string.gettingdata));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            JSONParser sh = new JSONParser();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlget, 1);

            // jsonStr is the body returned for the URL built by the most recent valid scan.
            Log.d("Response: ", "> " + jsonStr);

            // A null response is only logged; no screen opens and onPostExecute still closes the
            // reader.
            if (jsonStr != null) {
                try {
                    // The response must be a JSON array whose first element is the user. An empty
                    // array, or any key below that is missing, throws JSONException, and then
                    // neither screen opens.
                    JSONArray jsonObj = new JSONArray(jsonStr);

                        userData = jsonObj.getJSONObject(0);
                        String keyid = userData.getString(TAG_ID);
                        String name = userData.getString(TAG_NAME);
                        String lastname = userData.getString(TAG_LASTNAME);
                        String email = userData.getString(TAG_EMAIL);
                        String picture = userData.getString(TAG_PICTURE);
                        String company = userData.getString(TAG_COMPANY);

                        String category = userData.getString(TAG_CATEGORY);
                        String position = userData.getString(TAG_POSITION);
                        String phone = userData.getString(TAG_PHONE);
                        String Facebook = userData.getString(TAG_FACEBOOK);
                        String Twitter = userData.getString(TAG_TWITTER);
                        String LinkedIn = userData.getString(TAG_LINKEDIN);
                        String web = userData.getString(TAG_WEB);
                        String elevator = userData.getString(TAG_ELEVATOR);
                        String logo = userData.getString(TAG_LOGO);
                        String address = userData.getString(TAG_ADDRESS);
                        String latw = userData.getString(TAG_LATW);
                        String lngw = userData.getString(TAG_LNGW);

                        //vemos si han escaneado a contacto o a favorito
                        AgendaSQLiteHelper usdbhelper = new AgendaSQLiteHelper(QRCodeReader.this, "DBAgenda", null, 1);
                        SQLiteDatabase db = usdbhelper.getWritableDatabase();

                        if (db != null) {
                            // The id is bound through the ? placeholder. The selected columns come
                            // back in the order iduser(0), lat(1), lon(2), date(3), which the
                            // getString indexes below depend on.
                            Cursor c = db.rawQuery("SELECT iduser,lat,lon,date FROM Agenda WHERE iduser=?", new String[]{keyid});

                            if (c.moveToFirst()) {
                                // A local match means the user is already saved, so only the basic
                                // fields plus the stored date and location are sent.
                                Intent fav=new Intent("com.quadevia.quadevia.ActivityFavUser");
                                fav.putExtra("iduser",iduser);
                                fav.putExtra("iduserview",keyid);
                                fav.putExtra("name",name);
                                fav.putExtra("lastname",lastname);
                                fav.putExtra("picture",picture);
                                fav.putExtra("company",company);
                                fav.putExtra("position",position);
                                fav.putExtra("date",c.getString(3));
                                fav.putExtra("lat",c.getString(1));
                                fav.putExtra("lon",c.getString(2));
                                startActivity(fav);

                            } else {
                                // An unknown user gets every server field, including the work
                                // coordinates latw and lngw, so the profile screen can show the
                                // full card.
                                Intent user=new Intent("com.quadevia.quadevia.ActivityUser");

                                user.putExtra("iduserview",keyid);
                                user.putExtra("name",name);
                                user.putExtra("lastname",lastname);
                                user.putExtra("email",email);
                                user.putExtra("picture",picture);
                                user.putExtra("company",company);

                                user.putExtra("category",category);
                                user.putExtra("position",position);
                                user.putExtra("phone",phone);
                                user.putExtra("facebook",Facebook);
                                user.putExtra("linkedin",LinkedIn);
                                user.putExtra("twitter",Twitter);
                                user.putExtra("web",web);
                                user.putExtra("elevator",elevator);
                                user.putExtra("logo",logo);
                                user.putExtra("address",address);

                                user.putExtra("iduser",iduser);
                                user.putExtra("latw",latw);
                                user.putExtra("lngw",lngw);

                                startActivity(user);
                            }

                            // The cursor is closed in both branches before the database closes
                            // below.
                            c.close();
                        }

                        db.close();


                } catch (final JSONException e) {
                    // Parse errors are only printed; the reader still closes in onPostExecute.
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
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The reader closes once the dialog it showed is gone.
            finish();
        }

    }
}
