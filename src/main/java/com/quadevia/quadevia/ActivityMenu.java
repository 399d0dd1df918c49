/*
 * Shows a grid of menu tiles for a saved point and opens a different screen for whichever tile is
 * tapped. onCreate reads the point id, title and owner from the "BackPoint" preferences and the
 * user id from "iduser", loads the logo named in the intent extras as a circle, and starts
 * JSONParse. JSONParse fetches getPoint.php for that point id on a background thread and stores
 * seven strings per item in listado. On the UI thread it then hands listado to
 * GridMenuCustomAdapter and shows the grid. A tap reads the text views inside the tapped tile to
 * choose the target screen and its extras, and fires Theme's gotolog task before starting it.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenu extends Activity {

    /**
     * Holds the JSON object most recently read by JSONParse; only the background loop writes it.
     */
    JSONObject currentItem = null;

    ImageView logo;
    ImageView closemenu;
    TextView title;
    String srcLogo;

    // JSON Node names
    private static final String PER_POS = "pos";
    private static final String PER_ID = "id";
    private static final String PER_NAME = "name";
    private static final String PER_DATA = "data";
    private static final String PER_LOGO = "logo";
    private static final String PER_ICOS = "icos";
    private static final String PER_MICO = "mico";

    /**
     * One row per menu item, in the column order [id, name, logo, pos, icos, data, mico]; it stays
     * 0x0 when no response arrives, so the grid is then attached with no tiles.
     */
    String[][] listado = new String[0][0];
    ArrayList<HashMap<String, String>> Menulist = new ArrayList<>();

    GridView gridView;
    GridMenuCustomAdapter grisViewCustomeAdapter;
    /**
     * Both come from the "BackPoint" preferences and are 0 when nothing was saved; idback selects
     * which point's items are fetched.
     */
    Integer idback, idowner;
    String iduser;
    /**
     * Supplies the base URL for the item request and the gotolog task that each tile tap fires.
     */
    Theme theme = new Theme();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Bundle bundle = getIntent().getExtras();

        // If nothing has been saved yet, idback and idowner are 0 and the title is empty.
        SharedPreferences recupDataToSave = getSharedPreferences("BackPoint", Context.MODE_PRIVATE);
        idback = recupDataToSave.getInt("BackID", 0);
        final String BackTitle = recupDataToSave.getString("BackTitle", "");
        idowner = recupDataToSave.getInt("BackOwner", 0);

        SharedPreferences shareduser = getSharedPreferences("iduser", Context.MODE_PRIVATE);
        // Falls back to the string "0" when no user id has been stored.
        iduser = shareduser.getString("iduser", "0");

        gridView = findViewById(R.id.gridViewCustom);
        gridView.setVerticalScrollBarEnabled(false);

        logo = findViewById(R.id.logomenu);
        // The launching intent must carry extras, because getExtras() gives null otherwise and
        // this call would throw; a missing "logo" key yields a null path.
        srcLogo = bundle.getString("logo");
        // Picasso loads the image off the main thread and applies CircleTransform before it sets
        // the result on the view.
        Picasso.with(this).load(srcLogo).transform(new CircleTransform()).into(logo);

        title = findViewById(R.id.titlemenu);
        // The heading comes from the saved back title, not from the intent.
        title.setText(BackTitle);

        closemenu = findViewById(R.id.closemenu);
        closemenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View view){
                finish();
            }
        });

        Menulist = new ArrayList<>();

        // Started after every view is found, because onPostExecute sets the adapter on gridView.
        new JSONParse().execute();

        // Consuming ACTION_MOVE stops the grid from scrolling by drag, while down and up events
        // pass through so taps still reach the item click listener.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    return  true;
                }
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id){

                // Each field is read from text views inside the tapped tile's view, so the tile
                // layout must contain all five ids or findViewById returns null.
                final TextView t_elem = v.findViewById(R.id.elem);
                final TextView t_vote = v.findViewById(R.id.vote);
                final TextView t_idbox = v.findViewById(R.id.iditem);
                final TextView t_url = v.findViewById(R.id.data);
                final TextView t_title = v.findViewById(R.id.textGridName);

                // The elem text selects the target; a value that matches no case does nothing.
                // Every case first fires gotolog with its own tag, the user id and idback, then
                // starts an activity by action string, which must match an intent filter the
                // platform can resolve.
                switch (t_elem.getText().toString()){
                    case "infoevent":
                        // Unlike the other cases, this one sends the saved back point's id, title
                        // and owner rather than the tile's own fields.
                        theme.new gotolog().execute("gotoinfoevent", iduser, idback.toString() );

                        Intent infoEventIntent = new Intent("com.quadevia.quadevia.ActivityInfoEvent");
                        infoEventIntent.putExtra("iduser", iduser);
                        infoEventIntent.putExtra("backid",idback.toString());
                        infoEventIntent.putExtra("backtitle",BackTitle);
                        infoEventIntent.putExtra("backowner",idowner.toString());
                        ActivityMenu.this.startActivity(infoEventIntent);
                        break;
                    case "ask":
                        theme.new gotolog().execute("gotoask", iduser, idback.toString() );

                        Intent askIntent = new Intent("com.quadevia.quadevia.ActivityMenuAsk");
                        askIntent.putExtra("iduser", iduser);
                        askIntent.putExtra("title", t_title.getText().toString());
                        askIntent.putExtra("idbox", t_idbox.getText().toString());
                        askIntent.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(askIntent);
                        break;
                    case "speaker":
                        theme.new gotolog().execute("gotospeaker", iduser, idback.toString() );

                        // The speaker, stand, sponsor and incubado cases all open ActivityMenuBox
                        // with the same five extras; they differ only in the gotolog tag and the
                        // elem value passed on.
                        Intent speakerIntent = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        speakerIntent.putExtra("iduser", iduser);
                        speakerIntent.putExtra("title", t_title.getText().toString());
                        speakerIntent.putExtra("idbox", t_idbox.getText().toString());
                        speakerIntent.putExtra("vote", t_vote.getText().toString());
                        speakerIntent.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(speakerIntent);
                        break;
                    case "stand":
                        theme.new gotolog().execute("gotostand", iduser, idback.toString() );

                        Intent standIntent = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        standIntent.putExtra("iduser", iduser);
                        standIntent.putExtra("title", t_title.getText().toString());
                        standIntent.putExtra("idbox", t_idbox.getText().toString());
                        standIntent.putExtra("vote", t_vote.getText().toString());
                        standIntent.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(standIntent);
                        break;
                    case "sponsor":
                        theme.new gotolog().execute("gotosponsor", iduser, idback.toString() );

                        Intent sponsorIntent = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        sponsorIntent.putExtra("iduser", iduser);
                        sponsorIntent.putExtra("title", t_title.getText().toString());
                        sponsorIntent.putExtra("idbox", t_idbox.getText().toString());
                        sponsorIntent.putExtra("vote", t_vote.getText().toString());
                        sponsorIntent.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(sponsorIntent);
                        break;
                    case "incubado":
                        theme.new gotolog().execute("gotoincubado", iduser, idback.toString() );

                        Intent incubadoIntent = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        incubadoIntent.putExtra("iduser", iduser);
                        incubadoIntent.putExtra("title", t_title.getText().toString());
                        incubadoIntent.putExtra("idbox", t_idbox.getText().toString());
                        incubadoIntent.putExtra("vote", t_vote.getText().toString());
                        incubadoIntent.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(incubadoIntent);
                        break;
                    case "prog":
                        theme.new gotolog().execute("gotoprog", iduser, idback.toString() );

                        // The programme screen also gets idback, which no other tile target
                        // receives under that key.
                        Intent progIntent = new Intent("com.quadevia.quadevia.ActivityMenuProg");
                        progIntent.putExtra("iduser", iduser);
                        progIntent.putExtra("title", t_title.getText().toString());
                        progIntent.putExtra("idbox", t_idbox.getText().toString());
                        progIntent.putExtra("elem", t_elem.getText().toString());
                        progIntent.putExtra("idback", idback.toString());
                        ActivityMenu.this.startActivity(progIntent);
                        break;
                    case "more":
                        theme.new gotolog().execute("gotomore", iduser, idback.toString() );

                        // The tile's data field is passed on as "url".
                        Intent moreIntent = new Intent("com.quadevia.quadevia.ActivityInfoPerso");
                        moreIntent.putExtra("iduser", iduser);
                        moreIntent.putExtra("title", t_title.getText().toString());
                        moreIntent.putExtra("url", t_url.getText().toString());
                        ActivityMenu.this.startActivity(moreIntent);
                        break;
                }
            }
        });
    }


    //POUR METTRE LES LOGOS EN ROND
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the image to its centred square; for a 200x120 source, size is 120, x is
            // (200-120)/2 = 40 and y is 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when the crop covers the whole image, so
            // the source is recycled only when a separate copy was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // getConfig() can be null for some bitmap formats, so ARGB_8888 is used in that case.
            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig() != null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The shader paints the square's pixels, and CLAMP only matters outside the bitmap's
            // bounds, which the circle never reaches.
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            // For size 120 the circle has centre (60, 60) and radius 60, so it touches all four
            // edges and leaves the corners transparent.
            canvas.drawCircle(r, r, r, paint);

            // The square is no longer needed once it has been drawn into the new bitmap, which is
            // what Picasso receives.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so circle-cropped images are cached apart
            // from the plain ones.
            return "circle";
        }
    }
    /** Background task that loads the menu items into the grid */
    private class JSONParse extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JSONParser jParser = new JSONParser();

            // When no back point was saved, idback is 0 and the request asks for point 0.
            String completurl = theme.UrlBase() + "getPoint.php?idp=" +idback;
            String json = jParser.makeServiceCall(completurl, 1);

            // A null response leaves listado as it was, so the grid is later built from the
            // previous or empty table.
            if (json != null) {
                try {
                    JSONArray jarray = new JSONArray(json);

                    // Sized before any item is read, so if getString throws partway through, the
                    // rows after that item stay filled with nulls.
                    listado = new String[jarray.length()][7];


                    Log.d("Response: ", "> " + json);


                    for (int i = 0; i < jarray.length(); i++) {
                        // Storing each json item in variable
                        currentItem = jarray.getJSONObject(i);

                        String url = currentItem.getString(PER_LOGO);
                        String pos = currentItem.getString(PER_POS);
                        String id = currentItem.getString(PER_ID);
                        String name = currentItem.getString(PER_NAME);
                        String icos = currentItem.getString(PER_ICOS);
                        String data = currentItem.getString(PER_DATA);
                        String mico = currentItem.getString(PER_MICO);


                        listado[i][0] = id;
                        listado[i][1] = name;
                        listado[i][2] = url;
                        listado[i][3] = pos;
                        listado[i][4] = icos;
                        listado[i][5] = data;
                        listado[i][6] = mico;

                    }

                    grisViewCustomeAdapter = new GridMenuCustomAdapter(ActivityMenu.this, listado);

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
            // Runs on the UI thread, which is why the adapter is attached and the grid shown here
            // rather than in doInBackground.
            grisViewCustomeAdapter = new GridMenuCustomAdapter(ActivityMenu.this, listado);
            gridView.setAdapter(grisViewCustomeAdapter);
            gridView.setVisibility(View.VISIBLE);
        }
    }
}
