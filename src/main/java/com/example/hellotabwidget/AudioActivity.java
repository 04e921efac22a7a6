/*
 * Fetches a list of audio file names, from the server or from a cached file when there is no
 * network, and shows them in a list beside a web view of a fixed article page. Tapping a row
 * streams that file through MediaPlayerClass and reports a play count to the server. Tapping the
 * playing row stops it, and tapping another row switches to that file. The player is created in
 * onResume and released in onPause, so each foreground spell gets a fresh one. is_audio_playing
 * and audio_play_item_num carry the play state between taps.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class AudioActivity extends Activity{
	private MediaPlayerClass playerClass;
	private WebView mWebView;
	private ListView listView;
	private AdapterView.OnItemClickListener list_listener;
	/**
	 * File names in list order; index i matches row id i and is also the name used in the stream
	 * and count requests.
	 */
	private ArrayList<String> audio_list_arr;
	private JSONArray list_json;
	private ConnectivityManager con_manager;
	private NetworkInfo net_info;
	/**
	 * Row of the file most recently started; it means something only while is_audio_playing is
	 * true.
	 */
	private int audio_play_item_num = 0;
	/**
	 * True from a successful start until a stop; onPause resets it so the fresh player made in
	 * onResume matches.
	 */
	private boolean is_audio_playing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		// The list is fetched off the main thread; the page is built on it afterwards.
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params){
				audio_list_arr = getAudioListViewArray();
				return null;
			}
			protected void onPostExecute(Void result){
				setup_page(true);
			}
		}.execute();
	}
	
	public void onResume(){
		super.onResume();
		// A new player is needed on every resume because onPause always releases the old one; the
		// click listener uses whichever player is current.
		playerClass = new MediaPlayerClass();
		
		con_manager = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
		net_info = con_manager.getActiveNetworkInfo();
		
		// With no active network, a dialog offers to close the screen: Yes finishes the activity,
		// and No only dismisses the dialog, leaving the cached list in place.
		if (net_info == null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Are you sure you want to exit?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                AudioActivity.this.finish();
	    	           }
	    	       })
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
	}
	
	public void onPause(){
		super.onPause();
		if (is_audio_playing) {
			playerClass.stopPlay();
			// the next player, made in onResume, starts idle
			is_audio_playing = false;
		}
		// Release runs on every pause, whether or not anything was playing.
		playerClass.release();
	}
	
	private void setup_page(boolean first_setup){
		if (first_setup){
			listView = (ListView)findViewById(R.id.audio_listview);
			// Titles come from getAudioName, so row positions match audio_list_arr indexes.
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.blacktext, R.id.list_content, getAudioName()));
			//cache the list so it can be shown without a network connection
			AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "audioList.JSON"); 
			init_item_listener();
			
			mWebView = (WebView)findViewById(R.id.audio_webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// JavaScript is enabled before loading because the article page is shown as a full web
			// page inside the screen.
			mWebView.loadUrl("http://www.media-app.example/main/index.php?option=com_content&view=article&id=6&Itemid=16&device=iphone");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
	}
	
	private void init_item_listener(){
		list_listener = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView a, View v, int position, long id){
				// The state flag and the count change only after playFromURL returns without
				// throwing, so a failed start leaves the screen idle and is not counted.
				if (!is_audio_playing) {
					try{
						audio_play_item_num = Long.valueOf(id).intValue();
						playerClass.playFromURL("http://www.media-app.example/main/audio/", audio_list_arr.get(audio_play_item_num));
						is_audio_playing = true;
						// The file name is URL-encoded as UTF-8 so spaces or non-ASCII names
						// survive as a query parameter; for example, "my song.mp3" becomes
						// "my+song.mp3".
						AndroidUtility.submitCount("http://www.media-app.example/main/php/submitMP3count.php?filename="+URLEncoder.encode(audio_list_arr.get(audio_play_item_num), "UTF-8"));
					} catch(Exception e){
						Log.e("log_tag", "Error when clicking play audio button:"+e.toString());
					}
				} else{
					try{
						int clicked_audio = Long.valueOf(id).intValue();
						// Tapping the row already playing stops it. Any other row starts that
						// file, moves audio_play_item_num to it, and counts a play, while
						// is_audio_playing stays true.
						if (audio_play_item_num == clicked_audio) {
							playerClass.stopPlay();
							is_audio_playing = false;
						} else {
							playerClass.playFromURL("http://www.media-app.example/main/audio/", audio_list_arr.get(clicked_audio));
							audio_play_item_num = clicked_audio;
							AndroidUtility.submitCount("http://www.media-app.example/main/php/submitMP3count.php?filename="+URLEncoder.encode(audio_list_arr.get(clicked_audio), "UTF-8"));
						}


					} catch(Exception e){
						Log.e("log_tag", "Error when clicking play audio button:"+e.toString());
					}
				}
			}
	    };
	    listView.setOnItemClickListener(list_listener);
	}
	private ArrayList<String> getAudioListViewArray(){
		ArrayList<String> arr_list = new ArrayList<String>();

		try{
			con_manager = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			
			if (net_info == null){
				list_json = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "audioList.JSON");
			} else{
				list_json = AndroidUtility.getJsonArrayFromUrl("http://www.media-app.example/main/php/read_audio_name.php");
			}

			// Each element is taken as a plain string. A missing array or a non-string element
			// ends the loop in the catch, leaving an empty or partial list.
			for (int i = 0; i < list_json.length(); i++){

				arr_list.add(list_json.getString(i));
			}

		}catch(Exception e){System.out.println("Exception in getListViewArray() is="+e);}
		return arr_list;
	}
	
	/**
	 * Copies the names into an array for ArrayAdapter, keeping their order so row i still matches
	 * audio_list_arr index i.
	 */
	private String[] getAudioName(){
		String[] str_arr = new String[audio_list_arr.size()];

		for (int i = 0; i < audio_list_arr.size(); i++){
			str_arr[i] = audio_list_arr.get(i);
		}
		return str_arr;
	}
}
