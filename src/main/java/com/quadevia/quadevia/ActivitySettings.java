/*
 * Runs the settings screen, which has a seek bar for the search range in metres, a city-mode
 * switch and a logout button. The range is kept as a string under "metter" in the "Preferencias"
 * preferences, and the bar shows it as a percentage of max, converted in both directions with
 * integer maths. City mode is kept as 1 or 0 under "citymode" in a separate preferences file.
 * Confirming logout deletes every row of the local Usuario table and restarts MainActivity in a
 * fresh task.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class ActivitySettings extends Activity {

    TextView progressTxt;
    private SeekBar metterControl = null;
    /**
     * Upper end of the range in metres; both directions of the conversion read the seek bar
     * progress as a percentage of this value.
     */
    int max = 250;
    Switch citimode;
    Button logout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        metterControl = findViewById(R.id.seekBar);
        progressTxt = findViewById(R.id.progressText);

        SharedPreferences getRange = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // Defaults to "250", so a first run shows the full range; this screen only ever writes
        // back integer strings, which Integer.valueOf below can parse.
        String range = getRange.getString("metter", "250");

        citimode = findViewById(R.id.citimode);
        SharedPreferences citym = getSharedPreferences("citymode", Context.MODE_PRIVATE);
        // Defaults to 1, so city mode starts switched on until the user changes it.
        int citymod = citym.getInt("citymode",1);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // write it back.
        if(citymod == 1){citimode.setChecked(true);}
        else{citimode.setChecked(false);}
        citimode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                SharedPreferences citymode = getSharedPreferences("citymode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = citymode.edit();
                // Stores 1 when checked and 0 otherwise, the same encoding that is read above.
                if(buttonView.isChecked()){
                    editor.putInt("citymode",1);
                    editor.apply();
                }else{
                    editor.putInt("citymode",0);
                    editor.apply();
                }

            }
        });

        logout = findViewById(R.id.btn_closession);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickClose = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        switch (which){

                            case DialogInterface.BUTTON_POSITIVE:

                                UsuarioSQLiteHelper usdbh =
                                        new UsuarioSQLiteHelper(ActivitySettings.this, "DBUsuarios", null, 1);
                                SQLiteDatabase db = usdbh.getWritableDatabase();
                                // Each stored user row is read and then deleted by its iduser,
                                // which leaves the table empty.
                                Cursor c = db.rawQuery(" SELECT iduser FROM Usuario", null);
                                if (c.moveToFirst()) {
                                    do {
                                        db.execSQL("DELETE FROM Usuario WHERE iduser=" + c.getString(0));
                                    } while (c.moveToNext());
                                }
                                c.close();
                                db.close();

                                Intent i2 = new Intent(ActivitySettings.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the existing back stack,
                                // so Back from MainActivity cannot return to this screen.
                                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i2);

                                break;

                            // Choosing no only lets the dialog close; nothing is changed.
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettings.this);
                builder.setMessage(getResources().getString(R.string.dialog_close)).setPositiveButton(getResources().getString(R.string.yes_up), dialogClickClose)
                        .setNegativeButton(getResources().getString(R.string.no_up), dialogClickClose).show();
            }
        });

        // The first label uses a plain "m" suffix; once the bar moves, onProgressChanged replaces
        // it with the localized unit string.
        progressTxt.setText(range+"m");

        // Converts metres to a percentage with integer division, e.g. 130 → 13000/250 = 52 but 127
        // → 12700/250 = 50, so the bar moves in steps of 2.5 m. This runs before the listener
        // exists, so it neither rewrites the label nor saves anything.
        int val = (Integer.valueOf(range)*100)/max;
        metterControl.setProgress(val);

        metterControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen while dragging; it is used when the touch ends to compute the
            // value to save.
            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;

                // Inverse of the mapping above, e.g. progress 52 → 52*250/100 = 130 m, and 50 →
                // 125 m.
                int progresstxt = (progress*max)/100;
                progressTxt.setText(String.valueOf(progresstxt)+" "+getResources().getString(R.string.metters));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

                // The range is saved only when the user lifts the finger, not on every step of the
                // drag.
                int prog = (progressChanged*max)/100;

                SharedPreferences pref = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("metter",String.valueOf(prog));
                editor.apply();
                Toast.makeText(ActivitySettings.this,getResources().getString(R.string.rangeupdate)+" "+prog,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_settings, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
