/*
 * Shows a web page in a WebView with JavaScript enabled, loading the "url" extra again on each
 * onResume. The cache mode is set there as well: cache-only when no network is active, normal
 * otherwise. Its client hands mailto:, tel:, .mp3, .mp4 and .3gp links to outside apps and shows a
 * progress bar while a page loads.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

public class LiveWebActivity extends Activity{
	
	private ProgressBar progress_circle = null;
	private WebView WebView_fe;
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.webview);
        
        WebView_fe = (WebView)findViewById(R.id.webview_fe);
        WebView_fe.getSettings().setJavaScriptEnabled(true); 
		// Stays blank until onResume loads the real address.
		WebView_fe.loadUrl("about:blank");
        WebActivityClient webActivityClient = new WebActivityClient();
		WebView_fe.setWebViewClient(webActivityClient);	
        WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		WebView_fe.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);	
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		con_manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checked on each resume, so a screen reopened offline uses cached content.
        net_info = con_manager.getActiveNetworkInfo();
        
        if (net_info==null)
        	 WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
         else
	         WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        
		String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            url = extras.getString("url");
        }
		// url is null when the intent has no extras.
		WebView_fe.loadUrl(url);
	}
	
	private class WebActivityClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean boolval;
			
			// A link with no app on the device to open it stays where it is.
			try{
				if (url.startsWith("mailto:") || url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							 Uri.parse(url));
					startActivity(intent);
					boolval = true;
				}else if(url.endsWith(".mp3")) {
					   Intent intent = new Intent(Intent.ACTION_VIEW);
					   intent.setDataAndType(Uri.parse(url), "audio/*");
					   view.getContext().startActivity(intent);
					   boolval = true;
				}else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
				       Intent intent = new Intent(Intent.ACTION_VIEW);
				       intent.setDataAndType(Uri.parse(url), "video/*");
				       view.getContext().startActivity(intent);
				       boolval = true;
				} else{
					// The base WebViewClient returns false here, so the WebView loads every other
					// link itself.
					boolval = super.shouldOverrideUrlLoading(view, url);
				}
			}catch(ActivityNotFoundException e){
				Log.e("log_tag", "No app opens " + url + ": " + e.toString());
				// Returning true keeps the current page when no app can open the link.
				boolval = true;
			}
			return boolval;
		}
		
		@Override         
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			progress_circle= (ProgressBar)findViewById(R.id.web_view_progress);  
			progress_circle.setProgress(0);
			progress_circle.setVisibility(View.VISIBLE);
		}
		
		@Override          
		public void onPageFinished(WebView view, String url) {  
			progress_circle= (ProgressBar)findViewById(R.id.web_view_progress);  
			progress_circle.setProgress(100);
			// GONE hides the bar and frees its layout space until the next page starts.
			progress_circle.setVisibility(View.GONE);
		}
	}
}
