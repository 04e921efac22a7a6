/*
 * Loads a news page with a banner gallery and a news list. onCreate only starts LoadingTask, which
 * shows a progress dialog and fills banner_url_arr, banner_drawables and list_arr on a worker
 * thread. On success it posts a message to LoadingHandler, which calls setup_page(true) on the
 * main thread to build the views, cache the JSON and prompt for the user's mood. On failure it
 * shows an error dialog that finishes the activity. The list and banner click listeners read rows
 * back from the fields filled in the background, so they must not run before loading completes.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads banner data, images and news rows off the main thread, then builds the page. With no
 * active network, banner and news lists are read back from the JSON cached under FE/CACHE.
 */
public class NewsActivity extends Activity {
	/**
	 * These two fields are re-read from the system in every method that branches on connectivity,
	 * so each holds only the latest check.
	 */
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	private ListView listView;
	private Gallery gallery;
	/**
	 * Each row is [JSON id, JSON title, JSON url], filled in by getListViewArray.
	 */
	private ArrayList<ArrayList<String>> list_arr;
	/**
	 * Each row is [type, url, extra] for one banner, filled in by getBannerUrl.
	 */
	private ArrayList<ArrayList<String>> banner_url_arr;
	private JSONArray list_json, list_json_gallery;
	private ArrayList<Drawable> banner_drawables;
	private AdapterView.OnItemClickListener list_listener, banner_listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// No content view is set here; the layout appears only once the task succeeds and
		// setup_page runs.
		new LoadingTask(false).execute(this);
	}
	
	public void onResume()
	{
		super.onResume();
		
		con_manager = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, so this offline
		// prompt appears on every resume, including the first one after onCreate.
		net_info = con_manager.getActiveNetworkInfo();
		if (net_info == null)
		{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("暂时离线,确定要离开?")
	    	.setCancelable(false)
	    	.setPositiveButton("是", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			finish();
	    		}
	    	})
	    	.setNegativeButton("否", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			dialog.cancel();
	    		}
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
	}
	
	/**
	 * getListViewArray, run in the background by LoadingTask, has filled both list_arr and
	 * list_json before list_json is cached here and the adapter or listeners read list_arr.
	 */
	private void setup_page(boolean first_setup)
	{
		// Only true does anything; a call with false leaves the page unchanged.
		if (first_setup)
		{
			setContentView(R.layout.main2);
			gallery = (Gallery) findViewById(R.id.bannerGallery);
			gallery.setAdapter(new BannerImageAdapterClass(this, banner_drawables));
			initGalleryListener();
			// Online, this stores the freshly fetched JSON for later offline starts. Offline, it
			// writes back the same data that was just read from the cache.
			AndroidUtility.saveJsonArray(list_json_gallery, "FE/CACHE", "bannerGallery.JSON");
			AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "newsList.JSON");
			listView = (ListView) findViewById(R.id.listView1);
			// "type" selects row index 0, the JSON id, and "desc" selects index 1, the title.
			listView.setAdapter(new ResourceAdapterClass(this, getStringDataArrayList("type"), getStringDataArrayList("desc")));
			init_item_listener();
			
			// The mood prompt is shown after every successful load.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("你现在的情绪如何？")
	    	.setCancelable(false)
	    	.setPositiveButton("选择", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			Intent intent = new Intent(NewsActivity.this, todayemotion.class);
					NewsActivity.this.startActivity(intent);
	    		}
	    	})
	    	.setNegativeButton("略过", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			dialog.cancel();
	    		}
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
	}
	
	/**
	 * Decodes the URL's content stream straight into a Drawable. Any exception is printed and
	 * turns into a null result.
	 */
	private Drawable LoadImageFromWebOperations(String url)
    {
        try
        {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        }catch (Exception e) {
        	System.out.println("Exc="+e);
            return null;
        }
    }
	
	private void init_item_listener()
	{
		list_listener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
				// The row id is narrowed to int and used directly as an index into list_arr.
				int item_num = Long.valueOf(id).intValue();
				// Index 0, the JSON id, decides the screen. Only the exact value "radio" opens the
				// audio player, and every other value opens WebActivity. Both screens receive the
				// url and the title, under the key "desc".
				if (!getStringData(item_num, "type").equals("radio"))
				{
					Intent intent = new Intent(((View) view.getParent()).getContext(),WebActivity.class);
					intent.putExtra("url", getStringData(item_num, "url"));
					intent.putExtra("desc", getStringData(item_num, "desc"));
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(((View) view.getParent()).getContext(),TestAudioActivity.class);
					intent.putExtra("url", getStringData(item_num, "url"));
					intent.putExtra("desc", getStringData(item_num, "desc"));
					
					// The article id of the link, e.g. "...article&id=abc&p=1" gives "abc".
					String dir = AndroidUtility.getArticleDirFromUrl(getStringData(item_num, "url"));
					intent.putExtra("dir", dir);
					
					startActivity(intent);
				}
	        }
		};
		listView.setOnItemClickListener(list_listener);
	}
	
	private void initGalleryListener()
	{
		banner_listener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
				int item_num = Long.valueOf(id).intValue();
				// A banner tap does something only for type "adv" whose extra is not the literal
				// string "false". The extra is then opened as the page URL.
				if (getGalleryStringData(item_num, "type").equals("adv"))
				{
					if (!getGalleryStringData(item_num, "extra").equals("false"))
					{
						Intent intent = new Intent(((View) view.getParent()).getContext(),onlyWebActivity.class);
						intent.putExtra("url", getGalleryStringData(item_num, "extra"));
						startActivity(intent);
					}
				}
	        }
		};
		gallery.setOnItemClickListener(banner_listener);
	}
	
	private ArrayList<ArrayList<String>> getListViewArray()
	{
		ArrayList<ArrayList<String>> arr_list = new ArrayList<ArrayList<String>>();
		try
		{
			con_manager = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			if (net_info != null)
			{
				// Online, the list comes from the server. Offline, it comes from the cache written
				// by setup_page.
				list_json = AndroidUtility.getJsonArrayFromUrl("http://www.app.example/main/php/readdb_2.php?auto=1");
			}
			else
			{
				list_json = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "newsList.JSON");
			}
			// If getJSONObject or getString throws on row k, the rows before k are kept and the
			// rest are dropped. For example, with five entries where entry 2 lacks "url", two rows
			// are returned. The catch below hides the error from LoadingTask.
			for (int i = 0; i < list_json.length(); i++)
			{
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
	
	private ArrayList<ArrayList<String>> getBannerUrl()
	{
		ArrayList<ArrayList<String>> arr_list = new ArrayList<ArrayList<String>>();
		try
		{
			con_manager = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			if (net_info == null)
			{
				// Same online/cache split as getListViewArray, but tested in the opposite order. A
				// partial parse is also kept and returned.
				list_json_gallery = AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "bannerGallery.JSON");
			}
			else
			{
				list_json_gallery = AndroidUtility.getJsonArrayFromUrl("http://www.app.example/main/php/read_banner.php");	
			}
			for (int i = 0; i < list_json_gallery.length(); i++)
			{
				ArrayList<String> sub_arr_list = new ArrayList<String>();
				sub_arr_list.add(list_json_gallery.getJSONObject(i).getString("type"));
				sub_arr_list.add(list_json_gallery.getJSONObject(i).getString("url"));
				sub_arr_list.add(list_json_gallery.getJSONObject(i).getString("extra"));
				arr_list.add(sub_arr_list);
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception in getBannerUrl() is="+e);
		}
		return arr_list;
	}
	
	private ArrayList<String> getStringDataArrayList(String s)
	{
		ArrayList<String> req_list = new ArrayList<String>();
		int index = 0;
		final String type = "type";
		final String desc = "desc";
		final String url = "url";
		
		// Keys are compared by reference. The callers pass string literals, which are interned, so
		// they match these constants. Any other string falls back to index 0.
		if (s == type)
		{
			index = 0;
		}
		else if (s == desc)
		{
			index = 1;
		}
		else if (s == url)
		{
			index = 2;
		}
		
		for (int i = 0; i < list_arr.size(); i++)
		{
			req_list.add(list_arr.get(i).get(index));
		}
		return req_list;
	}
	
	private ArrayList<String> getGalleryDataArrayList(String s)
	{
		ArrayList<String> req_list = new ArrayList<String>();
		int index = 0;
		final String type = "type";
		final String url = "url";
		final String extra = "extra";
		
		// Same reference-comparison rule as getStringDataArrayList, over the [type, url, extra]
		// layout.
		if (s == type)
		{
			index = 0;
		}
		else if (s == url)
		{
			index = 1;
		}
		else if (s == extra)
		{
			index = 2;
		}
		
		for (int i = 0; i < banner_url_arr.size(); i++)
		{
			req_list.add(banner_url_arr.get(i).get(index));
		}
		return req_list;
	}
	
	private String getStringData(int item_id, String s)
	{
		int index = 0;
		final String type = "type";
		final String desc = "desc";
		final String url = "url";
		
		if (s == type)
		{
			index = 0;
		}
		else if (s == desc)
		{
			index = 1;
		}
		else if (s == url)
		{
			index = 2;
		}
		// An item_id at or beyond list_arr.size() throws IndexOutOfBoundsException.
		return list_arr.get(item_id).get(index);
	}
	
	private String getGalleryStringData(int item_id, String s)
	{
		int index = 0;
		final String type = "type";
		final String url = "url";
		final String extra = "extra";
		
		if (s == type)
		{
			index = 0;
		}
		else if (s == url)
		{
			index = 1;
		}
		else if (s == extra)
		{
			index = 2;
		}
		return banner_url_arr.get(item_id).get(index);
	}
	
	@SuppressWarnings("unused")
	private void set_save_image_content(String url, ImageView i_view, String cache_file_name, String cache_extension)
	{
		try
		{
			Drawable drawable;
			con_manager = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
			net_info = con_manager.getActiveNetworkInfo();
			if (net_info == null)
			{
				// Offline, the image is read from FE/CACHE under name.extension. Online, it is
				// downloaded. Either way it is shown and then written back to the cache.
				drawable = AndroidUtility.getImage2DrawableFromSDcard("FE/CACHE", cache_file_name+"."+cache_extension);
			}
			else
			{
				drawable = AndroidUtility.LoadImageFromWebOperations(url);
			}
			i_view.setImageDrawable(drawable);
			AndroidUtility.saveDrawableArray(drawable, "FE/CACHE", cache_file_name, cache_extension);
		}
		catch (Exception e)
		{
			System.out.println("Exception in setup_image_content() is="+e);
		}
	}
	
	private ArrayList<Drawable> getAllBannerDrawablesFromUrl()
	{
		ArrayList<Drawable> req_drawables = new ArrayList<Drawable>();
		// This reads banner_url_arr, so getBannerUrl must have filled it first.
		ArrayList<String> url_list = getGalleryDataArrayList("url");
		
		for (int i = 0; i < url_list.size(); i++)
		{	
			// Every URL is downloaded whatever the network state, and saved as banner0.jpeg,
			// banner1.jpeg and so on. The result list stays index-aligned with banner_url_arr.
			Drawable drawable = AndroidUtility.LoadImageFromWebOperations(url_list.get(i));
			AndroidUtility.saveDrawableArray(drawable, "FE/CACHE", "banner"+i, "jpeg");
			req_drawables.add(drawable);
		}
		return req_drawables;
	}
	
	/**
	 * Created in onPostExecute on the main thread, so it is bound to the main looper and
	 * setup_page runs there. Only what == 1 is handled.
	 */
	class LoadingHandler extends Handler //sets up the page once loading has finished
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					setup_page(true);
					break;
				}
			}
		super.handleMessage(msg);
		}
	}
	
	private class LoadingTask extends AsyncTask<NewsActivity, Void, Boolean>
	{
		private ProgressDialog dialog;
		private Boolean isError;
		/**
		 * The argument only seeds isError, which onPostExecute overwrites. The dialog made here is
		 * replaced in onPreExecute.
		 */
		LoadingTask(Boolean result)
		{
			isError = result;
			dialog = new ProgressDialog(NewsActivity.this);
		}
		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(NewsActivity.this);
			dialog.setTitle("载入页面中");
			dialog.setMessage("载入页面中，请稍后...");
			dialog.setCancelable(false); //disables cancellation
			dialog.show();
		}
		@Override
		protected Boolean doInBackground (NewsActivity... params)
		{
			try
			{
				// Order matters: the drawables step reads the banner rows, and list_arr must be
				// set before setup_page or a click reads it.
				banner_url_arr = getBannerUrl();
				banner_drawables = getAllBannerDrawablesFromUrl();
				list_arr = getListViewArray();
			}
			catch (Exception e)
			{
				Log.e("Log_tag", "Exception in the newsActivity AsyncTask: "+e.toString());
				// True means failure. Errors caught inside getBannerUrl and getListViewArray never
				// reach here, so they do not cause a failure result.
				return true;
			}
			return false;
		}
		@Override
		protected void onPostExecute (Boolean result)
		{
		// The progress dialog is closed before either the error dialog or the page setup.
		dialog.cancel(); 
		isError = result;
		if (isError)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
			builder.setMessage("页面载入失败！");
			builder.setCancelable(false);
			builder.setTitle("载入失败！请重新载入本应用。");
			builder.setPositiveButton("确定", new onDialogClickListener()); //closes the dialog and the activity
			AlertDialog error_alert = builder.create();
			error_alert.show();
		}
		else
		{
			// The page is built through a posted message rather than a direct call, so setup_page
			// runs on a later pass of the main loop.
			Handler loadingHandler = new LoadingHandler();
			Message m = new Message();
			m.what = 1;
			loadingHandler.sendMessage(m);
		}
		}
	}
	
	private class onDialogClickListener implements DialogInterface.OnClickListener //handle what will happen after clicking the dialog button.
	{
		/**
		 * Dismissing the dialog before finish closes it along with the activity.
		 */
		public void onClick (DialogInterface dialog, int which)
		{
			dialog.dismiss();
			finish();
		}
	}
}
