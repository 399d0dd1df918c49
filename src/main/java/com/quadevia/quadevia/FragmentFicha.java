/*
 * Shows one user's contact card. onCreateView reads two ids from the fragment arguments, builds
 * the profile request URL and starts JSONParse. Its background step fetches a JSON array and
 * copies the first object's values into string fields. It then posts a runnable to the main thread
 * that fills the views, disables empty contact buttons, attaches click handlers and starts the
 * picture and logo downloads. Each handler starts a Theme.gotolog task with an action label and
 * both ids, then opens another screen or app; the delete button removes the favorite on the server
 * and in the local Agenda table, then finishes the host activity.
 */
package com.quadevia.quadevia;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commit451.nativestackblur.NativeStackBlur;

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

public class FragmentFicha extends Fragment {

    /**
     * Shared helper that supplies the base URL and creates every gotolog task except the delete
     * button's, which builds its own Theme.
     */
    Theme theme = new Theme();

    /**
     * Kept so the background task can look up views and post the UI update to the main thread
     * through it.
     */
    View rootView;

    /**
     * The profile request URL of this card, built in onCreateView.
     */
    private String urlget = "";

    /**
     * Keys read from the JSON object; lookups are case sensitive, so the three social keys must
     * arrive capitalised exactly as written.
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
    private static final String TAG_ELEVATOR = "elevator";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_LATW = "latwk";
    private static final String TAG_LNGW = "lngwk";
    /**
     * iduser and getuser come from the fragment arguments; the remaining strings are written by
     * doInBackground on a worker thread and read later on the main thread by the posted runnable
     * and the click handlers.
     */
    String iduser;
    String getuser;
    String name;
    String lastname;
    String email;
    String urlpicture;
    String company;
    String category;
    String position;
    String phone;
    String facebook;
    String twitter;
    String linkedin;
    String web;
    String elevatortxt;
    String urllogo;
    String address;
    String latw;
    String lngw;


    ImageButton box_elevator;
    ImageButton box_company;
    ImageButton box_fb;
    ImageButton box_in;
    ImageButton box_tw;
    Button box_phone;
    Button box_email;
    Button box_web;
    Button seelargepicture;
    LinearLayout viewPhone;
    LinearLayout viewMail;
    LinearLayout viewWeb;
    ImageButton delFav;

    TextView textname, textcompany, textposition;
    ImageView picture, blurback;
    RoundImage roundedImage;
    ImageView logo;

    ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
    JSONObject userJson = null;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same JSONParse run.
     */
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ficha, container, false);

        // The fragment must be created with arguments holding "iduser" and "getuser"; with no
        // arguments, getArguments() returns null and the next line throws.
        Bundle bundle = getArguments();
        iduser = bundle.getString("iduser");
        getuser = bundle.getString("getuser");

        // Ids are appended without URL encoding; with iduser "12" and getuser "34" the URL becomes
        // UrlBase() + "getUser.php?mus=12&lus=34".
        urlget = theme.UrlBase() + "getUser.php?mus=" + iduser + "&lus=" + getuser;

        Userlist = new ArrayList<HashMap<String, String>>();
        // execute runs onPreExecute synchronously on this thread, and that step reads rootView, so
        // the inflate above must come first.
        new JSONParse().execute();

        textname = rootView.findViewById(R.id.user_name);
        textcompany = rootView.findViewById(R.id.user_company);
        textposition = rootView.findViewById(R.id.user_cargo);
        picture = rootView.findViewById(R.id.user_picture);
        blurback = rootView.findViewById(R.id.blurback);
        logo = rootView.findViewById(R.id.imageUserLogo);
        box_phone = rootView.findViewById(R.id.box_phone);
        box_email = rootView.findViewById(R.id.box_email);
        box_web = rootView.findViewById(R.id.box_web);
        box_fb = rootView.findViewById(R.id.ico_fb);
        box_in = rootView.findViewById(R.id.ico_in);
        box_tw = rootView.findViewById(R.id.ico_tw);
        seelargepicture = rootView.findViewById(R.id.seelargepicture);
        viewPhone = rootView.findViewById(R.id.viewPhone);
        viewMail = rootView.findViewById(R.id.viewMail);
        viewWeb = rootView.findViewById(R.id.viewWeb);
        delFav = rootView.findViewById(R.id.btn_delfav);
        box_elevator = rootView.findViewById(R.id.ico_bt_elevator);
        box_company = rootView.findViewById(R.id.ico_bt_company);

        return rootView;
    }

    private class JSONParse extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it,
            // which happens whether the request succeeded or not.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.gettingupdate));
            pDialog.setCancelable(false);
            pDialog.show();

            textname = rootView.findViewById(R.id.user_name);
            textcompany = rootView.findViewById(R.id.user_company);
            textposition = rootView.findViewById(R.id.user_cargo);
            picture = rootView.findViewById(R.id.user_picture);
            blurback = rootView.findViewById(R.id.blurback);
            logo = rootView.findViewById(R.id.imageUserLogo);
            box_phone = rootView.findViewById(R.id.box_phone);
            box_email = rootView.findViewById(R.id.box_email);
            box_web = rootView.findViewById(R.id.box_web);
            box_fb = rootView.findViewById(R.id.ico_fb);
            box_in = rootView.findViewById(R.id.ico_in);
            box_tw = rootView.findViewById(R.id.ico_tw);
            seelargepicture = rootView.findViewById(R.id.seelargepicture);
            viewPhone = rootView.findViewById(R.id.viewPhone);
            viewMail = rootView.findViewById(R.id.viewMail);
            viewWeb = rootView.findViewById(R.id.viewWeb);
            delFav = rootView.findViewById(R.id.btn_delfav);
            box_elevator = rootView.findViewById(R.id.ico_bt_elevator);
            box_company = rootView.findViewById(R.id.ico_bt_company);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JSONParser jsonParser = new JSONParser();
            // A null result skips parsing and goes to the error log below; the card then stays
            // empty while the dialog still closes.
            String json = jsonParser.makeServiceCall(urlget, 1);

            Log.d("Response: ", "> " + json);
            if (json != null) {
                try {
                    // The response must be a JSON array; only its first element is read, and an
                    // empty array makes getJSONObject(0) throw, which the catch below absorbs.
                    JSONArray jsonIn = new JSONArray(json);
                    userJson = jsonIn.getJSONObject(0);

                    // The id value is not kept, but getString throws when the key is missing, so a
                    // response without "iduser" is dropped before any field is set.
                    userJson.getString(TAG_ID);
                    // Every getString here throws on a missing key, and the first failure abandons
                    // the rest, including the UI update. A JSON null arrives as the text "null",
                    // not as an empty string.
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



                    // Actualizar el UI sobre el thread UI
                    // Posted through the view, so a screen already left gets nothing.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // With "Ana" and "Ruiz" this shows "Ana Ruiz"; an empty lastname
                            // leaves a trailing space.
                            textname.setText(name + " " +lastname);
                            textcompany.setText(company);
                            textposition.setText(position);
                            box_phone.setText(phone);
                            // Only an exact empty string counts as missing. GONE removes the whole
                            // row from the layout, not just the button.
                            if (phone.equals("")) {
                                box_phone.setEnabled(false);
                                viewPhone.setVisibility(View.GONE);
                            }
                            box_email.setText(email);
                            if (email.equals("")) {
                                box_email.setEnabled(false);
                                viewMail.setVisibility(View.GONE);
                            }
                            box_web.setText(web);
                            if (web.equals("")) {
                                box_web.setEnabled(false);
                                viewWeb.setVisibility(View.GONE);
                            }
                            // An empty elevator text swaps in a different icon, and the button
                            // stays disabled.
                            if (elevatortxt.equals("")) {
                                box_elevator.setEnabled(false);
                                box_elevator.setImageResource(R.drawable.ico_l_elevator);
                            }

                            // A disabled view does not deliver clicks, so this handler fires only
                            // when the button was left enabled above; the same holds for every
                            // handler below.
                            box_elevator.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Extras pass the texts as currently shown in the views, not
                                    // the raw fields, so the name arrives already joined with its
                                    // space.
                                    Intent goelevator = new Intent("com.quadevia.quadevia.ActivityElevator");
                                    goelevator.putExtra("picture", urlpicture);
                                    goelevator.putExtra("name", textname.getText());
                                    goelevator.putExtra("company", textcompany.getText());
                                    goelevator.putExtra("position", textposition.getText());
                                    goelevator.putExtra("elevator", elevatortxt);

                                    // The log task runs asynchronously, so startActivity does not
                                    // wait for it.
                                    theme.new gotolog().execute("elevator", iduser, getuser);
                                    startActivity(goelevator);
                                }
                            });

                            // The company button is disabled only when all three values are empty;
                            // company "" with latw "40.4" keeps it enabled.
                            if (company.equals("") && latw.equals("") && lngw.equals("")) {
                                box_company.setEnabled(false);
                                box_company.setImageResource(R.drawable.ico_l_company);
                            }

                            box_company.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent gotocompany = new Intent("com.quadevia.quadevia.ActivityCompany");
                                    gotocompany.putExtra("logo", urllogo);
                                    gotocompany.putExtra("company", textcompany.getText());
                                    gotocompany.putExtra("category", category);
                                    gotocompany.putExtra("address", address);
                                    gotocompany.putExtra("latw",latw);
                                    gotocompany.putExtra("lngw",lngw);

                                    theme.new gotolog().execute("company", iduser, getuser);
                                    startActivity(gotocompany);
                                }
                            });

                            if (facebook.equals("")) {
                                box_fb.setEnabled(false);
                                box_fb.setBackgroundResource(R.drawable.ico_l_fb);
                            }
                            if (linkedin.equals("")) {
                                box_in.setEnabled(false);
                                box_in.setBackgroundResource(R.drawable.ico_l_in);
                            }
                            if (twitter.equals("")) {
                                box_tw.setEnabled(false);
                                box_tw.setBackgroundResource(R.drawable.ico_l_tw);
                            }
                            //mostrar imagen
                            new LoadImageFromURL().execute();
                            // The logo download starts only for a non-empty URL. INVISIBLE hides
                            // the view but keeps its space in the layout, unlike GONE.
                            if (!urllogo.equals("")) {
                                new LoadLogoFromURL().execute();
                            } else {
                                logo.setVisibility(View.INVISIBLE);
                            }

                            seelargepicture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intentlargepicture = new Intent("com.quadevia.quadevia.ActivityLargePicture");
                                    intentlargepicture.putExtra("picture", urlpicture);

                                    theme.new gotolog().execute("photo", iduser, getuser);
                                    startActivity(intentlargepicture);
                                }
                            });

                            //FACEBOOK
                            box_fb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent webfb = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    webfb.putExtra("provider", facebook);

                                    theme.new gotolog().execute("facebook", iduser, getuser);
                                    startActivity(webfb);
                                }
                            });
                            //LINKEDIN
                            box_in.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent webin = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    webin.putExtra("provider", linkedin);

                                    theme.new gotolog().execute("linkedin", iduser, getuser);
                                    startActivity(webin);
                                }
                            });
                            //TWITTER
                            box_tw.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent webtw = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    webtw.putExtra("provider", twitter);

                                    theme.new gotolog().execute("twitter", iduser, getuser);
                                    startActivity(webtw);
                                }
                            });
                            //TELEFONO (WhatsApp)
                            box_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the other buttons, this handler starts no gotolog
                                    // task.
                                    PackageManager pm = getContext().getPackageManager();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    try {
                                        // Both hashes come from ActivityHome.md5 with the same
                                        // prefix, one on the card's iduser and one on the current
                                        // point from the Globals singleton, and are joined into
                                        // the shared link.
                                        String userhash = ActivityHome.md5("walma_" + iduser);
                                        String mydatahash = ActivityHome.md5("walma_" + ActivityHome.Globals.getInstance().getPoint());
                                        String uri = "https://cards.example/u/" + userhash + "/" + mydatahash;
                                        String text = getResources().getString(R.string.sharewhatsapp) + uri;

                                        String toNumber = phone;
                                        // A phone shorter than two characters makes substring
                                        // throw; the catch below swallows it, so nothing opens.
                                        String prefix = toNumber.substring(0,2);
                                        if(prefix.equals("00"))
                                        {
                                            // An international "00" prefix becomes "+":
                                            // "0034600111222" turns into "+34600111222", while
                                            // "+34600111222" has prefix "+3" and stays unchanged.
                                            toNumber = toNumber.replaceFirst("00", "+");
                                        }

                                        // The message is URL-encoded as UTF-8 so spaces, '&' and
                                        // '=' in the text cannot break the query string.
                                        String url = "https://api.whatsapp.com/send?phone="+ toNumber + "&text="+ URLEncoder.encode(text, "UTF-8");

                                        // Restricting the intent to the WhatsApp package means
                                        // resolveActivity returns null when it is not installed,
                                        // and the click then does nothing.
                                        intent.setPackage("com.whatsapp");
                                        intent.setData(Uri.parse(url));
                                        if (intent.resolveActivity(pm) != null) {
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            //WEB
                            box_web.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The local Intent named web shadows the field, hence the
                                    // qualified FragmentFicha.this.web on the next line.
                                    Intent web = new Intent("com.quadevia.quadevia.ActivityWeb");
                                    web.putExtra("provider", FragmentFicha.this.web);

                                    theme.new gotolog().execute("web", iduser, getuser);
                                    startActivity(web);
                                }
                            });

                            //EMAIL
                            box_email.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The log task is started before the mail intent, so it runs
                                    // even when no mail app is found.
                                    theme.new gotolog().execute("email", iduser, getuser);

                                    Intent intent =new Intent(android.content.Intent.ACTION_SEND);
                                    // The message/rfc822 type limits the chooser to apps that
                                    // handle email; with none available the exception below is
                                    // swallowed.
                                    intent.setType("message/rfc822");
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                    intent.putExtra(Intent.EXTRA_SUBJECT,"QUADEVIA");
                                    intent.putExtra(Intent.EXTRA_TEXT, "Email from QUADEVIA");
                                    try {
                                        startActivity(Intent.createChooser(intent, "Send mail..."));
                                    } catch (ActivityNotFoundException ex) {
                                    }

                                }
                            });

                            //DELETE FAVORITE
                            delFav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    // The server request, the local delete and the preference
                                    // write all run on the main thread in this order, and the host
                                    // activity finishes right after.
                                    String mdata = "1";
                                    String mdata2 = getuser;
                                    String mdata3 = "";
                                    String mdata4 = "";
                                    String mdata5 = "";
                                    new Theme().postData("addFav.php", iduser, "funcion", mdata, "addfav", mdata2, "", mdata3, mdata4, mdata5);

                                    //Creamos el objeto de nuestra base
                                    AgendaSQLiteHelper usdbh =
                                            new AgendaSQLiteHelper(getActivity(), "DBAgenda",
                                                    null, 1);
                                    SQLiteDatabase db = usdbh.getWritableDatabase();

                                    //Si hemos abierto correctamente la base de datos
                                    if(db != null)
                                    {
                                        //Eliminamos el registro en la base de datos
                                        db.execSQL("DELETE FROM Agenda WHERE iduser=?", new Object[]{getuser});
                                    }
                                    db.close();

                                    // Stores the removed getuser under "add" in the "AddFav"
                                    // preferences. apply() writes to disk in the background, but
                                    // readers of the same preferences in this process see the new
                                    // value at once.
                                    SharedPreferences refrescar = getActivity().getSharedPreferences("AddFav",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = refrescar.edit();
                                    editor.putString("add",getuser);
                                    editor.apply();
                                    getActivity().finish();
                                }});
                        }
                    });
                }
                catch (JSONException e) {e.printStackTrace();}
            }
            else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked first because dismiss is only needed while the dialog is still on screen.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

    }

    // Descargar imagen logo
    public class LoadLogoFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args){

            try {
                // Reads the urllogo field set by doInBackground; this task only starts when that
                // string is non-empty.
                InputStream in = new URL(urllogo).openConnection().getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is returned as the result.
                Bitmap logobm = BitmapFactory.decodeStream(in);
                in.close();
                return logobm;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap logobm){
            super.onPostExecute(logobm);
            // Receives null when the download or decoding failed, since doInBackground returns
            // null on those paths.
            roundedImage = new RoundImage(logobm);
            logo.setImageDrawable(roundedImage);
        }

    }

    //Descargar imagen perfil
    public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args){

            try {
                InputStream in = new URL(urlpicture).openConnection().getInputStream();
                Bitmap bmpprofile = BitmapFactory.decodeStream(in);
                in.close();
                return bmpprofile;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null on a bad URL or a failed download; onPostExecute then draws an empty round image
            // and leaves the background unblurred.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmpprofile){
            super.onPostExecute(bmpprofile);
            roundedImage = new RoundImage(bmpprofile);
            picture.setImageDrawable(roundedImage);
            if (bmpprofile != null) {
                // The blur needs a real bitmap, hence the null check; radius 60 gives a heavily
                // blurred backdrop drawn from the same profile picture.
                Bitmap blurred = NativeStackBlur.process(bmpprofile, 60);
                blurback.setImageBitmap(blurred);
            }
        }
    }

}
