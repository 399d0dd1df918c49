package com.quadevia.quadevia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Card of a favourite: hosts FragmentFicha for the extras iduser (the viewer) and iduserview
 * (the favourite).
 */
public class ActivityFavUser extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_user);
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			Bundle arguments = new Bundle();
			arguments.putString("iduser", extras.getString("iduser"));
			arguments.putString("getuser", extras.getString("iduserview"));
			FragmentFicha ficha = new FragmentFicha();
			ficha.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.ficha, ficha).commit();
		}
	}
}
