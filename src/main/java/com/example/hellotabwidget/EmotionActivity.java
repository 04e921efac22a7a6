/*
 * Shows a web page with a list of entries below it, and opens an entry in another activity when it
 * is tapped. onResume picks the WebView cache mode from connectivity, reads the url and Itemid
 * extras, loads the page and rebuilds the list through setup_page. getListViewArray fills
 * list_json from the network, or from FE/CACHE/emotionList.JSON when there is no active network.
 * setup_page writes the array back to that same file. list_arr holds three strings per entry in a
 * fixed order, which getStringData and getStringDataArrayList read by index.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class EmotionActivity extends Activity {
	
	private WebView WebView_fe;
	private ListView listView;
	private ProgressBar progress_circle;
	private ArrayList<ArrayList<String>> list_arr;
	private JSONArray list_json;
	private String  itemId;
	private AdapterView.OnItemClickListener list_listener;
	ConnectivityManager con_manager;
	NetworkInfo      net_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion);
		WebView_fe=(WebView) findViewById(R.id.emotion_webview);
		WebView_fe.getSettings().setJavaScriptEnabled(true);
		// A blank page is shown until onResume loads the real URL.
		WebView_fe.loadUrl("about:blank");
		
		WebActivityClient webActivityClient=new WebActivityClient();
    	// The client keeps link clicks inside this WebView and drives the page's progress bar.
    	WebView_fe.setWebViewClient(webActivityClient);
    	WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
    	WebView_fe.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	@Override
	public void onResume() {
		super.onResume();
		con_manager     = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		net_info        = con_manager.getActiveNetworkInfo();
		// With no active network only cached content is used; with any network the cache is
		// bypassed, so each resume fetches fresh content.
		if(net_info==null) {
			WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		else {
			WebView_fe.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		Bundle bundle=getIntent().getExtras();
		String strUrl = null;
		// Without extras, both strUrl and itemId stay null.
		if(bundle!=null){
			strUrl=bundle.getString("url");
			itemId = bundle.getString("Itemid");
		}else {
			itemId = null;
		}
		//显示链接网页
		WebView_fe.loadUrl(strUrl);
		// Called with true on every resume, so the list is fetched again and a new adapter is set
		// each time the activity returns to the foreground.
		setup_page(true);
	}
	private void setup_page(boolean first) {
		if(first) {
			 //加载列表内容
			list_arr = getListViewArray();
		    // Writes the fetched array to the same file that is read when offline, so a later
		    // offline start shows this list.
		    AndroidUtility.saveJsonArray(list_json, "FE/CACHE", "emotionList.JSON");
			 //加载列表内容
			 listView=(ListView) findViewById(R.id.emotion_listview);
			 // Rows get index 0 of each entry, the JSON id (requested as type), and index 1, the
			 // JSON title (requested as desc).
			 listView.setAdapter(new ResourceAdapterClass(this, getStringDataArrayList("type"), getStringDataArrayList("desc")));
			 //设置列表栏目选择命令操作函数以及其它命令操作函数
			 init_item_listener();
		}
	}
	 private void init_item_listener() {
			list_listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				    Intent intent ;
				    // The row id is used directly as the index into list_arr, so it has to equal
				    // the row's position.
				    int item_num = Long.valueOf(id).intValue();
					// Index 0 of the entry picks the target: the value radio opens
					// TestAudioActivity with an extra dir, and any other value opens WebActivity.
					if(!getStringData(item_num, "type").equals("radio"))
					{
					    // The context comes from the clicked row's parent view.
					    intent=new Intent(((View) view.getParent()).getContext(),WebActivity.class);
					    intent.putExtra("url", getStringData(item_num, "url"));
					    intent.putExtra("desc", getStringData(item_num, "desc"));
					}
					else {
						intent=new Intent(((View) view.getParent()).getContext(), TestAudioActivity.class);
						intent.putExtra("url", getStringData(item_num, "url"));
						intent.putExtra("desc", getStringData(item_num, "desc"));
						// article id between "article&id=" and the last '&' of the url
						String dir  = AndroidUtility.getArticleDirFromUrl(getStringData(item_num, "url"));
						intent.putExtra("dir", dir);
					}
					startActivity(intent);			
				}		
			};
			listView.setOnItemClickListener(list_listener);
	 }
	 /**
	  * Returns one [id, title, url] list per JSON object, in array order.
	  */
	 private ArrayList<ArrayList<String>> getListViewArray() {
		 ArrayList<ArrayList<String>> arr_list = new ArrayList<ArrayList<String>>();
		 try {
			    con_manager     = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			    net_info        = con_manager.getActiveNetworkInfo();
				   
				if(net_info==null) {
					list_json =AndroidUtility.getJsonArrayFromSDcard("FE/CACHE", "emotionList.JSON");
				}
				else {
					list_json = AndroidUtility.getJsonArrayFromUrl("http://www.app-host.example/main/php/emotion_random.php?Itemid="+itemId);
				}

			    for(int i=0; i<list_json.length();i++)
			    {
			    	ArrayList<String> sub_arr_list = new ArrayList<String>();
		    	    sub_arr_list.add(list_json.getJSONObject(i).getString("id"));
				    sub_arr_list.add(list_json.getJSONObject(i).getString("title"));
				    sub_arr_list.add(list_json.getJSONObject(i).getString("url"));
				    arr_list.add(sub_arr_list);
			    }
			    
	         }
			catch (Exception e) {
			      System.out.println("Exception in getListViewArray() is="+e);
			}
			return arr_list;
	}
	 /**
	  * Collects one column of list_arr: type maps to index 0, desc to 1, url to 2, and any other
	  * key falls back to 0. For example, with two entries, url yields their two url strings in row
	  * order.
	  */
	 private ArrayList<String> getStringDataArrayList(String key){
	   	 ArrayList<String> req_list= new ArrayList<String>();
		 int index = 0;
		 if (key=="type")
		 {
			 index = 0;
		 }
		 else if (key == "desc") {
			 index = 1;
		 }
		 else if (key == "url") {
			 index = 2;
		 }
			 for(int i=0;i<list_arr.size();i++){
				 req_list.add(list_arr.get(i).get(index));
			 }
	   	return req_list;
	   	}
	 /**
	  * Uses the same key-to-index mapping for a single row; an item_id outside list_arr throws
	  * IndexOutOfBoundsException.
	  */
	 private String getStringData(int item_id, String key) {
		 int i = 0;
		 if (key == "type")
		 {
			 i = 0;
		 }
		 else if (key == "desc") {
			 i =  1;
		 }
		 else if (key == "url") {
			 i = 2;
		 }
		 return list_arr.get(item_id).get(i);
	 }
	 /**
	  * Returning true after loading a link in the same view keeps navigation inside this activity.
	  * The progress bar is looked up again on each page event: at start it is set to 0 and shown,
	  * at finish set to 100 and hidden.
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
	    		progress_circle=(ProgressBar) findViewById(R.id.emotion_web_view_progress_bar);  
	    		progress_circle.setProgress(0);
	    		progress_circle.setVisibility(View.VISIBLE);
	    	}
	    	
			@Override
	    	public void onPageFinished(WebView view, String url){
	    		progress_circle=(ProgressBar) findViewById(R.id.emotion_web_view_progress_bar);  
	    		progress_circle.setProgress(100);
	    		progress_circle.setVisibility(View.GONE);
	    	}     
	    }
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Id 0 is the id that onOptionsItemSelected handles.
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
				// The emotion extra of the launching intent is inserted into the shared text.
				String strEmotion = bundle.getString("emotion");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "我现在的情绪是“" + strEmotion + "”"+"\n\n"+"http://www.radio-host.example/Common/Reader/News/ShowNews.jsp?Nid=23681&Pid=1&Version=0&Cid=1210&Charset=gb2312" +"\n\n"+"从示例电台“i 关怀心磁场”手机应用程式发出");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "我的情绪");
				startActivity(Intent.createChooser(sharingIntent, "分享"));
		        break;
			}
			return super.onOptionsItemSelected(item);
		}
}
