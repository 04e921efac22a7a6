/*
 * Shows one fixed web page in a full-screen WebView. mailto: and tel: links go to whatever app on
 * the device handles them, and every other link stays in the view. onCreate attaches the nested
 * client and starts the fixed load, then onResume sets the cache mode from network availability.
 * onResume also loads an http(s) "url" intent extra when one is present. The client's page
 * callbacks show the progress bar while a page loads and hide it afterwards.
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
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

public class aboutliangyou extends Activity
{
	private WebView WebView_fe;
	private ProgressBar progress_circle;
	ConnectivityManager con_manager;
	NetworkInfo net_info;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.webview);
        // Assigned here and reused by onResume, which always runs after onCreate.
        WebView_fe = (WebView)findViewById(R.id.webview_fe);
        WebView_fe.getSettings().setJavaScriptEnabled(true);
        WebView_fe.loadUrl("about:blank");
        WebActivityClient webActivityClient = new WebActivityClient();
        // Attached before the fixed load so the progress callbacks also run for the first page.
        WebView_fe.setWebViewClient(webActivityClient);
        WebView_fe.loadUrl("http://www.mobile-portal.example/main/index.php?option=com_content&view=article&id=81&Itemid=32&device=iphone");
        
        WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        WebView_fe.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
		
		// without a network connection, only the cache is used
		con_manager=(ConnectivityManager)
						getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so only cached copies are shown; otherwise pages
		// load normally.
		net_info=con_manager.getActiveNetworkInfo();
		if(null==net_info)
					WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		else{
					WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		}
		
		Bundle bundle = this.getIntent().getExtras();
		String url =null;
		if( bundle != null ) {
			url = bundle.getString("url");
		}
		
		// Only an http or https extra is loaded; a missing bundle or extra leaves url null, which
		// this check rejects, so the fixed page remains.
		if (URLUtil.isNetworkUrl(url)) {
			WebView_fe.loadUrl(url);
		}
	}
    
    private class WebActivityClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The scheme is matched by exact lowercase prefix, so "MAILTO:x" falls through to the
        	// WebView load below.
        	if (url.startsWith("mailto:") || url.startsWith("tel:")) {
        		//for call or email, where the device has an app for it
             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             // Without a matching app, startActivity throws; the exception is logged and the link
             // is dropped, and the WebView stays on the current page.
             try {
                 startActivity(intent);
             } catch (ActivityNotFoundException e) {
                 Log.e("log_tag", "No app opens " + url + ": " + e.toString());
             }
        	} else {
                //for public http url
        		view.loadUrl(url);
        	}
            // Returning true in both branches stops the WebView's own handling, so only the code
            // above decides where the link goes.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// The bar is looked up again each time, and the lookup replaces the field's value.
        	progress_circle = (ProgressBar) findViewById(R.id.web_view_progress);
        	progress_circle.setProgress(0);
        	progress_circle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	progress_circle = (ProgressBar) findViewById(R.id.web_view_progress);
        	progress_circle.setProgress(100);
        	progress_circle.setVisibility(View.GONE);
        }
        
    }
}
