/*
 * Screen that shows one web page, whose address comes from the "url" extra, in a WebView with
 * JavaScript on, and offers a share menu item. onCreate sets up the view on a blank page. Each
 * onResume picks the cache mode from connectivity and loads the address again, so returning to the
 * screen reloads it. Links open in the same WebView, and a progress bar is shown while a page
 * loads.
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

public class WebActivity extends Activity 
 	{
	private WebView WebView_fe;
	NetworkInfo net_info; ConnectivityManager con_manager;
	private ProgressBar progress_circle;
	
	/**
	 * Only one item, with id 0, is added, and onOptionsItemSelected handles that same id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
		{
		menu.add(0, 0, 0, "分享");
		
		return super.onCreateOptionsMenu(menu);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
		{
		switch (item.getItemId())
			{
			case 0:
				// sharing function
				Bundle extras = getIntent().getExtras();
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// A missing "desc", or no extras at all, appears as the text null.
				String desc = extras != null ? extras.getString("desc") : null;
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "我正在浏览晨光电台“i 关怀心磁场”手机应用程式的《 " + desc + " 》。\n\nhttp://www.radio.example/Common/Reader/News/ShowNews.jsp?Nid=23681&Pid=1&Version=0&Cid=1210&Charset=gb2312");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "很好的辅导资源介绍给你");
				startActivity(Intent.createChooser(sharingIntent, "分享"));
				break;
			}
		
		return super.onOptionsItemSelected(item);
		}
	
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		WebView_fe = (WebView)findViewById(R.id.webview_fe); 
		WebView_fe.getSettings().setJavaScriptEnabled(true);
		WebView_fe.loadUrl("about:blank");
		
		WebActivityClient webActivityClient = new WebActivityClient();
		WebView_fe.setWebViewClient(webActivityClient);
        
		WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		WebView_fe.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		}
 	
		@Override
		public void onResume()
			{
			super.onResume();
			
			con_manager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			
			// Offline, LOAD_CACHE_ONLY serves only pages that are already cached, so a page never
			// loaded while online will not appear.
			if (net_info == null)
				{
				WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				}
			else
				{
				WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
				}
			
			// Without extras, url stays null and is passed to loadUrl as it is.
			String url = null;
			
			Bundle extras = getIntent().getExtras();
			
			if(extras != null)
				{
				url = extras.getString("url");
				}
			
			WebView_fe.loadUrl(url);
			}
 	
 		/**
 		 * Returning true after loading the link itself keeps every navigation inside WebView_fe.
 		 */
 		private class WebActivityClient extends WebViewClient 
 			{
 			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
 				{    
 				view.loadUrl(url);
				return true;
 				}
 			
 			@Override
 			public void onPageStarted(WebView view, String url, Bitmap favicon)
 				{
 				// The bar is looked up by id on each callback. It is set to 0 and shown when a
 				// page starts, then set to 100 and hidden when it finishes.
 				progress_circle = (ProgressBar) findViewById(R.id.web_view_progress);
 		    	progress_circle.setProgress(0);
 				progress_circle.setVisibility(View.VISIBLE);
 				}
 			
 			@Override
 			public void onPageFinished(WebView view, String url)
 				{
 				progress_circle = (ProgressBar) findViewById(R.id.web_view_progress);
 		    	progress_circle.setProgress(100);
 				progress_circle.setVisibility(View.GONE);
 				}
 			}
 	}
