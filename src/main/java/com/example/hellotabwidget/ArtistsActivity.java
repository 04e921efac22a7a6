/*
 * Displays the main4 layout and nothing else; it loads no data and handles no input.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.os.Bundle;

import com.MelriRa.Ixin.R;

public class ArtistsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main4);
	}
}
