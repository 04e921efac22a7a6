package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

public class SplashActivity extends Activity
	{
	private volatile boolean active = true; // Used to signal the thread to stop
	private int splashTime = 1000; // Time to display the splash screen in ms
	public void onCreate(Bundle icicle) 
		{
		super.onCreate(icicle);
		
		setContentView(R.layout.splash);
		
		create_folder_on_sd();
		
		Thread splashThread = new Thread()
			{
			public void run()
				{
				try
					{
					int waited = 0;
						
					// Counts in 100 ms steps, so splashTime 1000 ends after about ten sleeps. A
					// touch clears active and ends the loop early.
					while(active && (waited < splashTime)) 
						{
						sleep(100);
						if(active) { waited += 100;	}
						}
					} 
					catch(InterruptedException e) 
						{
							
						// We do nothing
						} 
					finally 
						{
						// finally runs after a timeout, a touch or an interrupt, so the next
						// activity starts in every case.
						finish();
						/* Create new Intent object for launching the Menu activity */
						Intent intent = new Intent(SplashActivity.this, HelloTabWidgetActivity.class);
						SplashActivity.this.startActivity(intent);
						}
				}
			};
		
		splashThread.start();
		}
	

	/**
	* Processes splash screen touch events
	*/
	@Override
	public boolean onTouchEvent(MotionEvent evt)
		{
		if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
			active = false;
			}
		
		// Returning true consumes every touch, not only ACTION_DOWN.
		return true;
		}
	
	/** create the default folders of this application on SD card */
	private void create_folder_on_sd()
		{
		ArrayList<String> folder_array = new ArrayList<String>();
		folder_array.add("FE");
		
		// FE is made first, so it exists before CACHE and AUDIO are made inside it.
		AndroidUtility.makeDirOnSD("sd_root", folder_array);
		
		folder_array = new ArrayList<String>();
		folder_array.add("CACHE");
		folder_array.add("AUDIO");
		
		AndroidUtility.makeDirOnSD("FE", folder_array);
		
		}
	}
