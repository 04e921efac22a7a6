/*
 * Screen that shows a list of audio entries for one directory above a WebView page. onCreate only
 * reads the "dir" and "url" extras. Each onResume creates a new MediaPlayerClass, builds the list
 * (from the server when a network is active, otherwise from the JSON cached on the SD card), loads
 * the page, and warns when offline. onPause stops and releases that player. Tapping a row opens
 * DownloadActivity with that entry's fields.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAudioActivity extends Activity 
	{
	/**
	 * Both are refreshed by onResume and getAudioListViewArray each time they check connectivity.
	 * A null active network means offline.
	 */
	private NetworkInfo net_info; private ConnectivityManager con_manager;
	
	private ProgressBar progress_circle; 
	
	private ArrayList<JSONObject> audio_list_arr;	
	private ListView listView ;
	
	/**
	 * Holds the raw array last loaded. setup_page writes it back to the cache file, so later
	 * offline loads see the latest list.
	 */
	private JSONArray list_json;
	
	private MediaPlayerClass playerClass;
	
	private WebView mWebView;
	private WebActivityClient webActivityClient;
	private String webViewURL;
	
	/**
	 * Becomes part of both the server query and the cache file name. For a dir of "songs", the
	 * cache file is "audioList_songs.JSON".
	 */
	private String audio_dir;
	
	private boolean setup = false;
	
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		
		if(getIntent() != null)
			{
			Bundle extras = getIntent().getExtras();
			
			// With extras present, "url" is read whether or not "dir" is set. A missing "dir"
			// gives an empty directory.
			if(extras != null && !extras.isEmpty())
				{
				if(extras.getString("dir") != null)
					{
					audio_dir = extras.getString("dir");
					webViewURL = extras.getString("url");
					}
				else
					{
					audio_dir="";
					webViewURL = extras.getString("url");
					}
				}
			else if(audio_dir == null)
				{
				audio_dir="";
				if(extras != null)
					{
					webViewURL = extras.getString("url");
					}
				}
			}
		else
			{
			audio_dir= "";
			}
		
		}
	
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
				// A missing "desc", or no extras at all, appears as the text null in the message.
				String desc = extras != null ? extras.getString("desc") : null;
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "我正在浏览晨光电台“i 关怀心磁场”手机应用程式的《 " + desc + " 》。\n\nhttp://www.radio.example/Common/Reader/News/ShowNews.jsp?Nid=23681&Pid=1&Version=0&Cid=1210&Charset=gb2312");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "很好的辅导资源介绍给你");
				startActivity(Intent.createChooser(sharingIntent, "分享"));
				break;
			}
		
		return super.onOptionsItemSelected(item);
		}
	
	@Override
	public void onResume()
		{
		super.onResume();
		
		// A new player is made on every resume because onPause releases the previous one. It must
		// exist before setup_page hands it to the adapter.
		playerClass= new MediaPlayerClass();
		
		if(!setup)
			{
			setup_page();
			// Because setup is set back to false, setup_page runs on every resume, reloading both
			// the list and the page.
			setup = false;
			}
		
		
		con_manager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		net_info = con_manager.getActiveNetworkInfo();
		
		// When offline, the cached list and the page are already set up. The dialog cannot be
		// cancelled, and its single button finishes the activity.
		if (net_info == null) 
			{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("暂时离线,确定要离开?")
		               .setCancelable(false)
		               .setPositiveButton("是", new DialogInterface.OnClickListener() 
		               	{
		                   public void onClick(DialogInterface dialog, int id) 
		                   		{
		                	   		TestAudioActivity.this.finish();
		                   		}
		               	});
		                       
		    	
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
		
		
		}
	
	/** when UI paused, the player should be released first */
	public void onPause()
		{
		super.onPause();
		if(playerClass.is_player_playing())
			{
			playerClass.stopPlay();
			//stop the audio first
			}
		
		// onResume always runs before onPause, so playerClass is set by the time this runs.
		playerClass.release();
		}
   
   
	/** setup the views for the list page */
	private void setup_page()
		{
		// audio_list_arr must be filled before the adapter is built, because getAudioName and
		// getAudioUrls read it.
		audio_list_arr = this.getAudioListViewArray();
		
		listView = (ListView) findViewById(R.id.audio_listview);
		listView.setAdapter( new AudioAdapterClass(this,R.layout.audio_list_view_layout, this.getAudioName(), this.getAudioUrls(), playerClass, audio_dir) );
		listView.setOnItemClickListener(new AudioListOnItemClickListener());
		
		//write the JSONArray into the SD card cache
		AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "audioList_" + audio_dir + ".JSON");
		
		
		mWebView = (WebView) findViewById(R.id.audio_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		webActivityClient = new WebActivityClient();
		mWebView.setWebViewClient(webActivityClient);
		mWebView.loadUrl(webViewURL);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		}
   
	/**get the data of ListView from server, or from the SD card cache when offline */
	private ArrayList<JSONObject> getAudioListViewArray()
		{
		ArrayList<JSONObject> arr_list= new ArrayList<JSONObject>();
		
		try 
			{
			con_manager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			
			if (net_info == null) 
				{
				// Offline, this reads the file that setup_page saved on an earlier visit to the
				// same directory.
				list_json = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "audioList_" + audio_dir + ".JSON");
				}
			else // get resources list from server
				{
				list_json = AndroidUtility.getJsonArrayFromUrl("http://www.app.example/main/php/read_audio_name_new.php?dir="+audio_dir);
				}
			
			// Any exception here, such as a failed load or a bad entry, is caught below. The
			// method then returns the entries added so far, possibly none.
			for(int i=0; i<list_json.length();i++)
				{
				if(!audio_dir.equals(""))
					{
					arr_list.add(list_json.getJSONObject(i));
					}
				else
					{
					arr_list.add(list_json.getJSONObject(i));
					}
				}
			}
		catch (Exception e) 
			{
			System.out.println("Exception in getListViewArray() is="+e) ;
			}
		
		return arr_list;
		}
   
	private ArrayList<String> getAudioName()
		{
		ArrayList<String> str_arr = new ArrayList<String>();
		
		// An entry without a "name" is logged and skipped, which shifts later names against the
		// other lists. The four lists stay index-aligned only while every entry has all four keys.
		for(int i=0; i<audio_list_arr.size(); i++)
			{
			try
				{
				// The one-argument decode uses the platform default charset to turn percent
				// escapes and plus signs back into characters.
				str_arr.add(URLDecoder.decode(audio_list_arr.get(i).getString("name")));
				}
			catch(JSONException e)
				{
				Log.e("log_tag", "Error in getAudioName: "+e.toString());
				}
			}
		
		return str_arr;
		}
   
	private ArrayList<String> getAudioUrls()
		{
		ArrayList<String> url_list = new ArrayList<String>();
		
		for(int i=0; i<audio_list_arr.size(); i++)
			{
			try
				{
				url_list.add(audio_list_arr.get(i).getString("path"));
				}
			catch(JSONException e)
				{
				Log.e("log_tag", "Error in getAudioUrls: "+e.toString());
				}
			}
   	  			
		return url_list;
		}	
   
	private ArrayList<String> getAudioDLPaths()
	   	{
		ArrayList<String> path_list = new ArrayList<String>();
		
		for(int i=0; i<audio_list_arr.size(); i++)
			{
			try
				{
				path_list.add(audio_list_arr.get(i).getString("dl_sd_path"));
				}
			catch(JSONException e)
				{
				Log.e("log_tag", "Error in getAudioDLPaths: "+e.toString());
				}
			}
   	  			
		return path_list;
		}
   
   
	private ArrayList<String> getAudioSizes()
		{
		ArrayList<String> size_list = new ArrayList<String>();
		
		for(int i=0; i<audio_list_arr.size(); i++)
			{
			try
				{
				size_list.add(audio_list_arr.get(i).getString("size"));
				}
			catch(JSONException e)
				{
				Log.e("log_tag", "Error in getAudioSizes: "+e.toString());
				}
			}
   	  			
		return size_list;
		}
   
   
   // define the action when entering the next page
	private class AudioListOnItemClickListener implements ListView.OnItemClickListener
		{
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
			Intent downloadIntent = new Intent(view.getContext(), DownloadActivity.class);
			
			// Each click rebuilds all four lists from audio_list_arr, and the row id is used as
			// the index into them.
			downloadIntent.putExtra("path", getAudioUrls().get((int) id));
			downloadIntent.putExtra("name", getAudioName().get((int) id));
			downloadIntent.putExtra("dl_sd_path", getAudioDLPaths().get((int) id));
			downloadIntent.putExtra("size", getAudioSizes().get((int) id));
			TestAudioActivity.this.startActivity(downloadIntent);
			}
		}
	
	private class WebActivityClient extends WebViewClient 
		{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{    
			// Loading the link in the same view and returning true keeps navigation inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
			}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
			// The bar is looked up by id on each callback. It is set to 0 and shown when a page
			// starts, then set to 100 and hidden when it finishes.
			progress_circle = (ProgressBar) findViewById(R.id.audio_web_view_progress_bar);
	    	progress_circle.setProgress(0);
			progress_circle.setVisibility(View.VISIBLE);
			}
		
		@Override
		public void onPageFinished(WebView view, String url)
			{
			progress_circle = (ProgressBar) findViewById(R.id.audio_web_view_progress_bar);
	    	progress_circle.setProgress(100);
			progress_circle.setVisibility(View.GONE);
			}
		}
	}
