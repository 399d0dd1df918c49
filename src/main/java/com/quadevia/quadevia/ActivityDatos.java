package com.quadevia.quadevia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Edits the signed-in user's data: personal data and photo, company and logo, social links and
 * elevator pitch, one fragment each on one screen.
 */
public class ActivityDatos extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos);
	}
}
