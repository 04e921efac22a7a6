/*
 * Loads a list of sections as a JSON array and shows its titles in a list; tapping a row opens
 * Resource2. The list comes from the server when there is an active network and from a cached file
 * on external storage when there is not. The background task fills list_arr, and only after that
 * does onPostExecute build the page on the main thread. setup_page writes list_json back to the
 * cache, sets the adapter, and then attaches the click listener, which reads list_arr by row id.
 */
package com.example.hellotabwidget;

import android.app.Activity;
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

public class AlbumsActivity extends Activity{
	private ListView listView;
	/**
	 * Each inner list is [title, section_id, url], in that order; getStringData and
	 * getStringDataArrayList reach the fields by position 0, 1 and 2.
	 */
	private ArrayList<ArrayList<String>> list_arr;
	private AdapterView.OnItemClickListener list_listener;
	
	/**
	 * Holds whatever array getListViewArray last loaded; setup_page saves it to the cache file, so
	 * a list read from the cache is written back unchanged.
	 */
	private JSONArray list_json;
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main3);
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
	 * Does nothing when first_setup is false; every call here passes true.
	 */
	private void setup_page(boolean first_setup){
		if (first_setup){
			//cache the list so it can be shown without a network connection
			AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "ResourceList.JSON");
			listView = (ListView)findViewById(R.id.main3_listView1);
			listView.setAdapter(new SelectResourceAdapterClass(this, getStringDataArrayList("section_id"), getStringDataArrayList("title")));
			init_item_listener();
		}
	}
	
	private void init_item_listener(){
		list_listener = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView a, View v, int position, long id){
				// The row id, not the position, chooses the entry in list_arr, so ids must line up
				// with list indexes.
				int item_num = Long.valueOf(id).intValue();
				
				Intent intent = new Intent(((View)v.getParent()).getContext(), Resource2.class);
				// Section "11" gets no "url" extra, so Resource2 starts without one; every other
				// section passes its built url.
				if (!getStringData(item_num, "section_id").equals("11")) intent.putExtra("url", getStringData(item_num, "url"));
				
				
				startActivity(intent);
			}
	    };
	    listView.setOnItemClickListener(list_listener);
	}
	
	private ArrayList<ArrayList<String>> getListViewArray(){
		ArrayList<ArrayList<String>> arr_list = new ArrayList<ArrayList<String>>();

		try{
			con_manager = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			
			if (net_info == null){
				list_json = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "ResourceList.JSON");
			} else{
				list_json = AndroidUtility.getJsonArrayFromUrl("http://www.media-app.example/main/php/readdb3.php");
			}

			// If neither source gives an array, list_json is null and length() throws; the catch
			// then returns the rows built so far, which is an empty list.
			for (int i = 0; i < list_json.length(); i++){
				ArrayList<String> sub_arr_list = new ArrayList<String>();
				sub_arr_list.add(list_json.getJSONObject(i).getString("title"));
				sub_arr_list.add(list_json.getJSONObject(i).getString("section_id"));
				// The third field is the section read address with cat_id set to the section id;
				// for example, section_id "5" ends in "cat_id=5".
				sub_arr_list.add("http://www.media-app.example/main/php/readdb_2.php?cat_id="+list_json.getJSONObject(i).getString("section_id"));
				arr_list.add(sub_arr_list);
			}

		}catch(Exception e){System.out.println("Exception in getListViewArray() is="+e);}
		return arr_list;
	}
	
	private ArrayList<String> getStringDataArrayList(String key){
		ArrayList<String> req_list =  new ArrayList<String>();
		int index = 0;
		// Any key other than the three known ones falls back to index 0, the title.
		if (key == "title") index = 0;
		else if (key == "section_id") index = 1;
		else if (key == "url") index = 2;
		for (int i = 0; i < list_arr.size(); i++){
			req_list.add(list_arr.get(i).get(index));
		}
		return req_list;
	}
	
	private String getStringData(int item_id, String key){
		int index = 0;
		if (key == "title") index = 0;
		else if (key == "section_id") index = 1;
		else if (key == "url") index = 2;
		// item_id must be a valid index into list_arr, or get throws IndexOutOfBoundsException.
		return list_arr.get(item_id).get(index);
	}

}
