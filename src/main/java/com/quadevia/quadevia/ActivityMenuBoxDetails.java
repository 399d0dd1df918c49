/*
 * Shows one item's three text fields, HTML description and picture, all passed in as Intent extras
 * by the list screen. When the item kind is "speaker", it also shows a three-star vote row. The
 * starting stars come from the "vote" extra, and each tap redraws the stars and posts the new vote
 * through Theme.postData. LoadImageFromURL downloads the picture off the UI thread. Once back on
 * it, the picture is shown as a RoundImage, and a blurred copy is shown as the background.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commit451.nativestackblur.NativeStackBlur;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class ActivityMenuBoxDetails extends Activity {
    TextView textf1;
    TextView textf2;
    TextView textf3;
    TextView description;
    ImageView picture;
    ImageView blurback;
    ImageButton star1;
    ImageButton star2;
    ImageButton star3;
    String iduser ="";
    String idspeaker = "";
    String field1 = "";
    String field2 = "";
    String field3 = "";
    String descriptiontxt;
    String votes;
    String pic = "";
    RoundImage roundedImage; //Rounded image
    Theme theme = new Theme();
    LinearLayout votezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_box_details);
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        SharedPreferences idusuario = getSharedPreferences("iduser", Context.MODE_PRIVATE);
        // The user id comes from shared preferences, with "0" as fallback, not from the "iduser"
        // extra the list screen also sends.
        iduser =  idusuario.getString("iduser", "0");
        idspeaker = extras.getString("id");
        field1 = extras.getString("field1");
        field2 = extras.getString("field2");
        field3 = extras.getString("field3");
        descriptiontxt = extras.getString("description");
        // The URL string that LoadImageFromURL opens.
        pic =  extras.getString("picture");
        votezone = findViewById(R.id.votezone);

        // equals is called on the extra, so "elem" must be present. For other kinds the vote zone
        // keeps its layout visibility and the star fields stay null.
        if(extras.getString("elem").equals("speaker")){
            votezone.setVisibility(View.VISIBLE);
            star1 = findViewById(R.id.star1);
            star2 = findViewById(R.id.star2);
            star3 = findViewById(R.id.star3);
            votes = extras.getString("vote");
            // Each branch sets all three stars, so vote "2" lights star1 and star2 only; values
            // outside "0" to "3" leave the layout's own backgrounds.
            if(votes.equals("0"))
            {
                star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
            }
            if(votes.equals("1"))
            {
                star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );

            }
            if(votes.equals("2"))
            {
                star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );

            }
            if(votes.equals("3"))
            {
                star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );

            }

            // Each star turns itself and the stars before it on and the rest off, then sends that
            // count as the vote. The redraw happens before the call and does not depend on its
            // result.
            star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                    star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                    // Passes the user id, the speaker's id and vote value "1"; the star2 and star3
                    // handlers differ only in that value.
                    theme.postData("addVote.php",iduser, "funcion","1","speaker",idspeaker, "vote", "1","","");


                }
            });

            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staroff) );
                    theme.postData("addVote.php",iduser, "funcion","1","speaker",idspeaker, "vote", "2","","");

                }
            });

            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    star1.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    star2.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    star3.setBackgroundDrawable( getResources().getDrawable(R.drawable.staron) );
                    theme.postData("addVote.php",iduser, "funcion","1","speaker",idspeaker, "vote", "3","","");

                }
            });

        }
        textf1 = findViewById(R.id.field1);
        textf2 = findViewById(R.id.field2);
        textf3 = findViewById(R.id.field3);
        textf1.setText(field1);
        textf2.setText(field2);
        textf3.setText(field3);
        description =  findViewById(R.id.description);
        // The description is parsed as HTML, so tags in the server text become formatting rather
        // than literal text.
        description.setText(Html.fromHtml(descriptiontxt));
        picture = findViewById(R.id.user_picture);
        blurback = findViewById(R.id.blurback);
        // Started last so picture and blurback are already looked up when onPostExecute uses them.
        new LoadImageFromURL().execute();
    }
    @Override
    public void onBackPressed() { super.onBackPressed(); }

    /**
     * Consumes the settings item without any further action; every other item falls through to the
     * default handling.
     */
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

    public class LoadImageFromURL extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            // The String parameters are ignored and the pic field is read instead. A malformed URL
            // or a failed download leaves this null.
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(pic).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null bitmap still reaches onPostExecute, which builds the RoundImage from it
            // either way.
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Rounded the picture
            roundedImage = new RoundImage(bitmap);
            picture.setImageDrawable(roundedImage);
            // Use NativeStackBlur process to give the blur effect to the picture
            // A failed download leaves the background unblurred.
            if (bitmap != null) {
                // Blurs with a radius of 60; the blurred copy goes to blurback while the round
                // version stays in picture.
                Bitmap blurimage = NativeStackBlur.process(bitmap, 60);
                blurback.setImageBitmap(blurimage);
            }
        }
    }
}
