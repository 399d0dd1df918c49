package com.quadevia.quadevia;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the licence terms that the user accepts before signing in through a social network.
 */
public class Activity_licencia extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licencia);
	}
}
