/*
 * Shows one web page given by the url extra, with a progress bar while pages load and a menu item
 * that shares text built from the emotion extra. onCreate sets up the WebView and its client.
 * onResume picks the cache mode from connectivity and loads the page, so the page reloads each
 * time the activity comes back to the foreground.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

public class EmotionWebActivity extends Activity{
	private WebView webview;
	private ProgressBar progress_circle;
	ConnectivityManager con_manager;
	NetworkInfo      net_info;
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// Its id 0 matches the case handled in onOptionsItemSelected.
	menu.add(0, 0, 0, "分享");
    	return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Bundle bundle = this.getIntent().getExtras();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// Read from the launching intent's extras; the subject and the chooser title are fixed
			// strings.
			String strEmotion = bundle.getString("emotion");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "我今天的情绪是'"+strEmotion+"'");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "快来使用i ● 心");
			startActivity(Intent.createChooser(sharingIntent, "分享"));
	        break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webview=(WebView) findViewById(R.id.webview_fe);
		webview.getSettings().setJavaScriptEnabled(true);
		// Stays blank until onResume loads the url.
		webview.loadUrl("about:blank");
		
		WebActivityClient webActivityClient=new WebActivityClient();
    	webview.setWebViewClient(webActivityClient);
    	webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
    	webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		con_manager     = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		net_info        = con_manager.getActiveNetworkInfo();
		// No active network means cached content only; any network bypasses the cache.
		if(net_info==null) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		Bundle bundle=getIntent().getExtras();
		String strUrl = null;
		// Only the url extra is used here; the emotion extra is read later, when sharing.
		if(bundle!=null){
			strUrl=bundle.getString("url");
		}
		//显示链接网页
		webview.loadUrl(strUrl);
	}
	/**
	 * Returning true after loading a link in the same view keeps navigation inside this activity.
	 * The progress bar is found again on each page event: at start it is set to 0 and shown, at
	 * finish set to 100 and hidden.
	 */
	private class WebActivityClient extends WebViewClient {   
		@Override    
		public boolean shouldOverrideUrlLoading(WebView view, String learnDestination){   
			//在WebView中显示连接，并返回True
			view.loadUrl(learnDestination);    
			return true;
		} 
  
		@Override
    	public void onPageStarted(WebView view, String url,Bitmap favicon){     
    		progress_circle=(ProgressBar) findViewById(R.id.web_view_progress);  
    		progress_circle.setProgress(0);
    		progress_circle.setVisibility(View.VISIBLE);
    	}
    	
		@Override
    	public void onPageFinished(WebView view, String url){
    		progress_circle=(ProgressBar) findViewById(R.id.web_view_progress);  
    		progress_circle.setProgress(100);
    		progress_circle.setVisibility(View.GONE);
    	}     
    }
}
