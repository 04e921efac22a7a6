/*
 * Shows the contact layout, where one image opens an SMS chooser with a preset body unless the
 * "open" extra equals "0"; in that case the image is hidden.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.MelriRa.Ixin.R;

public class LiveBookingActivity extends Activity {

	private String isRadioOpen;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();  
		// Without extras the flag is "", which is not "0", so the SMS image stays active.
		if (extras != null)
			isRadioOpen=extras.getString("open");  
        else 
        	isRadioOpen=""; 
        
    	setContentView(R.layout.livebooking);
    	
    	ImageView sms = (ImageView) findViewById(R.id.imageView4);   	
		
		if (!isRadioOpen.equals("0"))
			 sms.setOnClickListener(new Image4ViewListener());
		 else
			 sms.setVisibility(View.INVISIBLE);
    }
	
	class Image4ViewListener implements View.OnClickListener{
		 @Override
		 public void onClick(View view) {
			 Uri uri = Uri.parse("smsto:10000000000");
			 Intent it = new Intent(Intent.ACTION_VIEW, uri);
			 it.putExtra("sms_body", "i心");
			 startActivity(Intent.createChooser(it, "请选择簡訊"));
	    }
	}
}
