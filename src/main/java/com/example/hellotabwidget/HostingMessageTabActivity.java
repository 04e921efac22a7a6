/*
 * Sets up a three-tab screen: a live web page, a message tab and a contact tab, each backed by its
 * own activity through an Intent. Before the tabs are built it opens a share chooser with preset
 * text. If a network is active, it fetches the latest message from the server and passes its url,
 * id and "open" flag to the message tab, and the same flag to the contact tab. The "phone" extra
 * received here is forwarded to the message tab.
 */
package com.example.hellotabwidget;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.MelriRa.Ixin.R;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class HostingMessageTabActivity extends TabActivity {
    
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        con_manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once at creation; a null result means no active connection, and the message fetch
        // is then skipped.
        net_info = con_manager.getActiveNetworkInfo();

        String userID = null;
        Bundle extras = getIntent().getExtras(); 
        if (extras != null){
        	// Stays null when the intent carries no extras and is still forwarded to the message
        	// tab.
        	userID = extras.getString("phone");
        }
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        //share application
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "示例广播“i 关怀心磁场”手机应用程式是一个“全人关怀辅导”的工具，我已经下载使用，你也快来下载吧！http://www.news.example/Common/Reader/News/ShowNews.jsp?Nid=23681&Pid=1&Version=0&Cid=1210&Charset=gb2312");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "快来下载“i 关怀心磁场”手机应用程式");
        // Runs on every onCreate, before any tab is added.
        startActivity(Intent.createChooser(sharingIntent,"分享"));
        
        //live broadcast
        intent = new Intent().setClass(this, LiveWebActivity.class);
        // LiveWebActivity reads this "url" extra in its onResume.
        intent.putExtra("url", "http://www.service.example/main/index.php?option=com_microblog&view=microblog&Itemid=15");

        spec = tabHost.newTabSpec("Host ").setIndicator("图文直播",res.getDrawable(R.drawable.ic_tab_live)).setContent(intent);
        tabHost.addTab(spec);
        
        //new message
        String url="about:blank";
        String content_id="";
        String radio_open = "";
        
        if (net_info!=null){
	        try{ 
	        	JSONArray jResult = AndroidUtility.getJsonArrayFromUrl("http://www.service.example/main/php/new_message.php");
	        	// Only the first element of the array is used, and its "concat" value is appended
	        	// to the base path.
	        	url = "http://www.service.example/main/"+jResult.getJSONObject(0).getString("concat");
	        	content_id = jResult.getJSONObject(0).getString("id");
	        	radio_open = jResult.getJSONObject(0).getString("open"); 
	        }catch(Exception e){
	        	Log.e("log_tag", "Error in WebActivity message part:"+e.toString());
	        }
        }
        
        intent = new Intent().setClass(this, MessageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("phone", userID);
        intent.putExtra("id", content_id);
        intent.putExtra("open", radio_open);
        
        spec = tabHost.newTabSpec("Message Box").setIndicator("留言",res.getDrawable(R.drawable.ic_tab_message)).setContent(intent);
        tabHost.addTab(spec);
        
        //contact us        
        intent = new Intent().setClass(this, LiveBookingActivity.class);
        // LiveBookingActivity hides its SMS image when this flag equals "0"; the empty default
        // keeps it shown.
        intent.putExtra("open", radio_open);
        
        spec = tabHost.newTabSpec("Contact").setIndicator("即时联络",res.getDrawable(R.drawable.ic_tab_callus)).setContent(intent);
        tabHost.addTab(spec);

        // Opens on the live tab.
        tabHost.setCurrentTab(0);
    }
}
