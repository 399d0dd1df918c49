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

/**
 * Shows the menu grid for the point saved under "BackPoint". Each tap logs the visit and opens the
 * screen chosen by the cell's "elem" text.
 */
public class ActivityMenu extends Activity {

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

    String[][] listado = new String[0][0];
    ArrayList<HashMap<String, String>> Menulist = new ArrayList<>();

    GridView gridView;
    GridMenuCustomAdapter grisViewCustomeAdapter;
    Integer idback, idowner;
    String iduser;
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
        iduser = shareduser.getString("iduser", "0");

        gridView = findViewById(R.id.gridViewCustom);
        gridView.setVerticalScrollBarEnabled(false);

        logo = findViewById(R.id.logomenu);
        // The starting Intent must carry a "logo" extra. It is loaded into a round frame through
        // CircleTransform.
        srcLogo = bundle.getString("logo");
        Picasso.with(this).load(srcLogo).transform(new CircleTransform()).into(logo);

        title = findViewById(R.id.titlemenu);
        title.setText(BackTitle);

        closemenu = findViewById(R.id.closemenu);
        closemenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View view){
                finish();
            }
        });

        Menulist = new ArrayList<>();

        new JSONParse().execute();

        // Consuming ACTION_MOVE stops the grid from scrolling. Other events return false, so taps
        // still reach the item click listener.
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

                // These views must exist in every cell the adapter builds. They hold the row's
                // values, which are read back here instead of from listado.
                final TextView t_elem = v.findViewById(R.id.elem);
                final TextView t_vote = v.findViewById(R.id.vote);
                final TextView t_idbox = v.findViewById(R.id.iditem);
                final TextView t_url = v.findViewById(R.id.data);
                final TextView t_title = v.findViewById(R.id.textGridName);

                // An unrecognised "elem" value does nothing. speaker, stand, sponsor and incubado
                // all open ActivityMenuBox with the same extras and differ only in the log tag.
                switch (t_elem.getText().toString()){
                    case "infoevent":
                        // gotolog runs as its own AsyncTask, so the screen change does not wait
                        // for the log call.
                        theme.new gotolog().execute("gotoinfoevent", iduser, idback.toString() );

                        Intent ActivityInfoEvent = new Intent("com.quadevia.quadevia.ActivityInfoEvent");
                        ActivityInfoEvent.putExtra("iduser", iduser);
                        ActivityInfoEvent.putExtra("backid",idback.toString());
                        ActivityInfoEvent.putExtra("backtitle",BackTitle);
                        ActivityInfoEvent.putExtra("backowner",idowner.toString());
                        ActivityMenu.this.startActivity(ActivityInfoEvent);
                        break;
                    case "ask":
                        theme.new gotolog().execute("gotoask", iduser, idback.toString() );

                        Intent ActivityAsk = new Intent("com.quadevia.quadevia.ActivityMenuAsk");
                        ActivityAsk.putExtra("iduser", iduser);
                        ActivityAsk.putExtra("title", t_title.getText().toString());
                        ActivityAsk.putExtra("idbox", t_idbox.getText().toString());
                        ActivityAsk.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(ActivityAsk);
                        break;
                    case "speaker":
                        theme.new gotolog().execute("gotospeaker", iduser, idback.toString() );

                        Intent ActivitySpeaker = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        ActivitySpeaker.putExtra("iduser", iduser);
                        ActivitySpeaker.putExtra("title", t_title.getText().toString());
                        ActivitySpeaker.putExtra("idbox", t_idbox.getText().toString());
                        ActivitySpeaker.putExtra("vote", t_vote.getText().toString());
                        ActivitySpeaker.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(ActivitySpeaker);
                        break;
                    case "stand":
                        theme.new gotolog().execute("gotostand", iduser, idback.toString() );

                        Intent ActivityStand = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        ActivityStand.putExtra("iduser", iduser);
                        ActivityStand.putExtra("title", t_title.getText().toString());
                        ActivityStand.putExtra("idbox", t_idbox.getText().toString());
                        ActivityStand.putExtra("vote", t_vote.getText().toString());
                        ActivityStand.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(ActivityStand);
                        break;
                    case "sponsor":
                        theme.new gotolog().execute("gotosponsor", iduser, idback.toString() );

                        Intent ActivitySponsor = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        ActivitySponsor.putExtra("iduser", iduser);
                        ActivitySponsor.putExtra("title", t_title.getText().toString());
                        ActivitySponsor.putExtra("idbox", t_idbox.getText().toString());
                        ActivitySponsor.putExtra("vote", t_vote.getText().toString());
                        ActivitySponsor.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(ActivitySponsor);
                        break;
                    case "incubado":
                        theme.new gotolog().execute("gotoincubado", iduser, idback.toString() );

                        Intent ActivityIncubado = new Intent("com.quadevia.quadevia.ActivityMenuBox");
                        ActivityIncubado.putExtra("iduser", iduser);
                        ActivityIncubado.putExtra("title", t_title.getText().toString());
                        ActivityIncubado.putExtra("idbox", t_idbox.getText().toString());
                        ActivityIncubado.putExtra("vote", t_vote.getText().toString());
                        ActivityIncubado.putExtra("elem", t_elem.getText().toString());
                        ActivityMenu.this.startActivity(ActivityIncubado);
                        break;
                    case "prog":
                        theme.new gotolog().execute("gotoprog", iduser, idback.toString() );

                        Intent ActivityProg = new Intent("com.quadevia.quadevia.ActivityMenuProg");
                        ActivityProg.putExtra("iduser", iduser);
                        ActivityProg.putExtra("title", t_title.getText().toString());
                        ActivityProg.putExtra("idbox", t_idbox.getText().toString());
                        ActivityProg.putExtra("elem", t_elem.getText().toString());
                        ActivityProg.putExtra("idback", idback.toString());
                        ActivityMenu.this.startActivity(ActivityProg);
                        break;
                    case "more":
                        theme.new gotolog().execute("gotomore", iduser, idback.toString() );

                        Intent ActivityMore = new Intent("com.quadevia.quadevia.ActivityInfoPerso");
                        ActivityMore.putExtra("iduser", iduser);
                        ActivityMore.putExtra("title", t_title.getText().toString());
                        ActivityMore.putExtra("url", t_url.getText().toString());
                        ActivityMenu.this.startActivity(ActivityMore);
                        break;
                }
            }
        });
    }


    //POUR METTRE LES LOGOS EN ROND
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may return the source itself when no cropping is needed. The source is
            // recycled only when a new bitmap was made, as Picasso expects when a different bitmap
            // is returned.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // getConfig() can be null for some formats, so ARGB_8888 is used then.
            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig() != null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The radius is half the side, so the circle touches all four edges of the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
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

            String completurl = theme.UrlBase() + "getPoint.php?idp=" +idback;
            String json = jParser.makeServiceCall(completurl, 1);

            if (json != null) {
                try {
                    // The response must be a JSON array. A top-level object throws JSONException
                    // and leaves listado as it was.
                    JSONArray jarray = new JSONArray(json);

                    // Column order is id, name, logo, pos, icos, data, mico, and
                    // GridMenuCustomAdapter reads the rows by this order. The array is sized
                    // before the loop, so if an item lacks a key, getString throws and that row
                    // and every later one stay null.
                    listado = new String[jarray.length()][7];


                    Log.d("Response: ", "> " + json);


                    for (int i = 0; i < jarray.length(); i++) {
                        // Storing each json item in variable
                        currentItem = jarray.getJSONObject(i);

                        String url = currentItem.getString(PER_LOGO);
                        String pos = currentItem.getString(PER_POS);
                        String id = currentItem.getString(PER_ID);
                        String name = currentItem.getString(PER_NAME);
                        String mico = currentItem.getString(PER_ICOS);
                        String data = currentItem.getString(PER_DATA);
                        String comico = currentItem.getString(PER_MICO);


                        listado[i][0] = id;
                        listado[i][1] = name;
                        listado[i][2] = url;
                        listado[i][3] = pos;
                        listado[i][4] = mico;
                        listado[i][5] = data;
                        listado[i][6] = comico;

                    }

                    grisViewCustomeAdapter = new GridMenuCustomAdapter(ActivityMenu.this, listado);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // listado keeps its empty 0x0 start value, so the grid shows no cells.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread and always rebuilds the adapter from whatever listado holds,
            // so even a failed load leaves a visible grid.
            grisViewCustomeAdapter = new GridMenuCustomAdapter(ActivityMenu.this, listado);
            gridView.setAdapter(grisViewCustomeAdapter);
            gridView.setVisibility(View.VISIBLE);
        }
    }
}
