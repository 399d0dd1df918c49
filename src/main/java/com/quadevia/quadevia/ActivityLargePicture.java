package com.quadevia.quadevia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture whose URL comes in the extra "picture" at full size.
 */
public class ActivityLargePicture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_picture);
		Picasso.with(this).load(getIntent().getExtras().getString("picture"))
				.into((ImageView) findViewById(R.id.user_picture));
	}
}
