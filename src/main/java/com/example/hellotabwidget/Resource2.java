/*
 * Shows a list of resources fetched in the background and opens the tapped one in either a web or
 * an audio activity. onCreate takes the list address from the intent, a background task builds
 * list_arr from a JSON array, and on the main thread setup_page caches that array on storage,
 * fills the ListView and installs the click handler. With no active network the cached copy is
 * read instead of the server. Each row of list_arr holds three strings, which the lookup helpers
 * address by the names "type", "desc" and "url".
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class Resource2 extends Activity {
	private String url;
	/**
	 * One row per list entry: the JSON "id" at index 0, "title" at 1 and "url" at 2.
	 */
	private ArrayList<ArrayList<String>> list_arr;
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	private ListView listView;
	private AdapterView.OnItemClickListener list_listener;
	/**
	 * The array last loaded, kept so setup_page can write it back to the cache file.
	 */
	private JSONArray list_json;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main3);
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
        	// Without extras url stays null, and only the network branch of getListViewArray uses
        	// it.
        	url = extras.getString("url");
        }
        
        // The list is fetched off the main thread; the page is built on it afterwards.
        new AsyncTask<Void, Void, Void>(){
        	protected Void doInBackground(Void... params){
        		list_arr = getListViewArray();
        		return null;
        	}
        	protected void onPostExecute(Void result){
        		setup_page(true);
        	}
        }.execute();
    }
    public void onResume(){
    	super.onResume();
    }
    
    /**
     * Must run after getListViewArray, since it needs both list_json and list_arr; only the first
     * setup does any work.
     */
    private void setup_page(boolean first_setup){
    	if(first_setup == true)
    	{
    		//save the Json Array
    		AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "Resource2List.JSON");
    		listView = (ListView) findViewById(R.id.main3_listView1);
    		// Passes the "id" column as types and the "title" column as descriptions.
    		listView.setAdapter(new ResourceAdapterClass(this, getStringDataArrayList("type"), getStringDataArrayList("desc")));
    		init_item_listener();
    	}
    }
    private void init_item_listener(){
    	list_listener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id is used as the row index into list_arr.
				int item_num = Long.valueOf(id).intValue();
				Intent intent;
				// Rows whose first column equals "radio" open the audio player; every other row
				// opens the web view.
				if(!getStringData(item_num,"type").equals("radio")){
					intent = new Intent(((View) view.getParent()).getContext(),
						WebActivity.class);
					intent.putExtra("url", getStringData(item_num,"url"));
					intent.putExtra("desc", getStringData(item_num, "desc") );
				}
				else{
					intent = new Intent(((View) view.getParent()).getContext(),
					TestAudioActivity.class);
					intent.putExtra("url", getStringData(item_num,"url"));
					intent.putExtra("desc", getStringData(item_num, "desc") );
					// The article id of the link, e.g. "...article&id=42&p=1" gives "42".
					intent.putExtra("dir", AndroidUtility.getArticleDirFromUrl(getStringData(item_num,"url")));
				}
				startActivity(intent);
				
			}
    		
    	};
    	listView.setOnItemClickListener(list_listener);
    }
    
    /**
     * Returns the rows read so far; on any exception the loop stops and a partial or empty list is
     * returned.
     */
    private ArrayList<ArrayList<String>>getListViewArray(){
    	ArrayList<ArrayList<String>> arr_list = new ArrayList<ArrayList<String>>();
    	try {
			con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			// No active network means the cached file written by setup_page is used, so this works
			// offline only after an earlier online load.
			if (net_info == null) 
			{
				//read JSONarray from SD card
				list_json = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "Resource2List.JSON");
			} 
			else 
			{
				//Get JSONArray from server
				list_json = AndroidUtility.getJsonArrayFromUrl(url);
			}
			//read data info from JSONArray
			for(int i=0; i<list_json.length(); i++){
				ArrayList<String> sub_arr_list = new ArrayList<String>();
				sub_arr_list.add(list_json.getJSONObject(i).getString("id"));
				sub_arr_list.add(list_json.getJSONObject(i).getString("title"));
				sub_arr_list.add(list_json.getJSONObject(i).getString("url"));
				arr_list.add(sub_arr_list);
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Exception in getListViewArray() is="+e);
		}
    	return arr_list;
    }
    
    private ArrayList<String> getStringDataArrayList(String data){
    	ArrayList<String> req_list = new ArrayList<String>();
    	int index=0;
    	// Maps a column name to its index; an unrecognised name falls back to column 0.
    	if(data == "type") index = 0;
    	else if(data == "desc") index = 1;
    	else if(data == "url") index = 2;

    	for(int i=0; i<list_arr.size(); i++){
    		req_list.add(list_arr.get(i).get(index));
    	}
    	return req_list;
    }
    private String getStringData(int item_id, String data){
    	int index=0;
    	if(data == "type") index = 0;
    	else if(data == "desc") index = 1;
    	else if(data == "url") index = 2;
    	
    	// Throws IndexOutOfBoundsException if item_id is not a valid row.
    	return list_arr.get(item_id).get(index);
    }

}
