/*
 * Routes the app start: reads the first row of the local Usuario table, sends its six columns as
 * extras to ActivityHome when a row exists, otherwise opens ActivityLogin, then finishes so Back
 * does not return here.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Launcher: opens ActivityHome for the user stored in Usuario, or ActivityLogin when there is
 * none, and finishes itself.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Login is the default target; it is replaced only when the query yields a row.
		Intent i = new Intent("com.quadevia.quadevia.ActivityLogin");
		UsuarioSQLiteHelper usuario = new UsuarioSQLiteHelper(this, "DBUsuarios", null, 1);
		SQLiteDatabase bd = usuario.getReadableDatabase();
		Cursor c = bd.rawQuery("SELECT iduser, name, lastname, picture, company, position FROM Usuario", null);
		// Only the first row counts; indexes 0 to 5 follow the SELECT column order.
		if (c.moveToFirst()) {
			i = new Intent("com.quadevia.quadevia.ActivityHome");
			i.putExtra("iduser", c.getString(0));
			i.putExtra("name", c.getString(1));
			i.putExtra("lastname", c.getString(2));
			i.putExtra("picture", c.getString(3));
			i.putExtra("company", c.getString(4));
			i.putExtra("position", c.getString(5));
		}
		c.close();
		bd.close();
		startActivity(i);
		finish();
	}
}
