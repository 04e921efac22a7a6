/*
 * Screen whose two images each open a chooser. Tapping the first opens an SMS compose view to a
 * fixed number with a prefilled body. Tapping the second opens an email compose view with a fixed
 * recipient and subject. Each tap builds a fresh Intent, and the activity keeps no other state.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.MelriRa.Ixin.R;

public class SongsActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking);
        
        ImageView iv2;
        iv2 = (ImageView) findViewById(R.id.imageView2);
        
        ImageView iv3;
        iv3 = (ImageView) findViewById(R.id.imageView3);
        
        iv2.setOnClickListener(new Image2ViewListener());
        iv3.setOnClickListener(new Image3ViewListener());
               
	}
	
	class Image2ViewListener implements View.OnClickListener {
	    public void onClick(View arg0){
	        
	        Uri uri=Uri.parse("smsto:" + "5550100");
	        
	        Intent it=new Intent(Intent.ACTION_VIEW,uri);
	        
	        it.putExtra("sms_body", "i心");
	        
	        startActivity(Intent.createChooser(it, "请选择簡訊"));
	    	
	                
	    }
	}
	
	class Image3ViewListener implements View.OnClickListener 
    {
        public void onClick(View arg0)
        	{
        	// The message/rfc822 type limits the chooser to apps that handle mail. EXTRA_EMAIL
        	// must be a String array, even for one recipient.
        	final Intent it=new Intent(android.content.Intent.ACTION_SEND);
	            String[] tos={"counsel@mail.example"};
	            it.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
	            it.putExtra(android.content.Intent.EXTRA_TEXT, "");
	            it.putExtra(android.content.Intent.EXTRA_SUBJECT, "预约辅导同工");
	            it.setType("message/rfc822");
	
	            startActivity(Intent.createChooser(it, "请选择电邮"));
        	}
    }
	
}
