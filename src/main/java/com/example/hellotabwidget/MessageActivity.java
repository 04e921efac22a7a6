/*
 * Shows a server page for one content item in a WebView, reloads it every ten seconds and, when
 * the item is open, lets the user post a comment to it. Intent extras supply the user (phone), the
 * item (id), the open flag and the page url. onCreate sets up the view on a blank page, and
 * onResume picks the cache mode from connectivity before loading url. Each finished load schedules
 * refreshPage on time_handler, which onDestroy removes. MessageSubmitTask posts a comment as JSON
 * and checks a numeric reply.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MessageActivity extends Activity{
	
	/**
	 * Milliseconds from the end of a page load to the next reload.
	 */
	private final int timeOutDelay = 10000;
	private	 Handler time_handler;
	
	private String userID;
	private String contentID;
	private String isRadioOpen;
	private WebView WebView_message;
	// Check network status
	ConnectivityManager con_manager;
	NetworkInfo net_info;
	private WebActivityClient messageWebActivityClient;
	private String submitText;
	// Progress Circle in the web view activity
	private ProgressBar progress_circle;
	
	private AlertDialog.Builder builder;
	
	// Button and text view for the submitting message
	private EditText submitTextView;
	private Button submitButton;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.message_web_view);
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.userID = extras.getString("phone");
			this.contentID = extras.getString("id");
			this.isRadioOpen = extras.getString("open");
		}
		
		this.time_handler= new Handler();	
		this.builder= new AlertDialog.Builder(this);
		
		//Setup the message Bar Box to hide, evaluate, and submit:
		//Setup the button and checking
        this.submitButton=(Button)this.findViewById(R.id.messgeSubmit);
        // The "open" extra must be present; "0" hides the message bar and leaves the button
        // without a listener, while any other value enables posting.
        if(!this.isRadioOpen.equals("0")){
        	//Don't hide
        	//Set the button and the onListener
 			this.submitButton.setOnClickListener(new onSubmitListener());	
        }else{
        	//Hide the messageBox
        	this.findViewById(R.id.messageBarRelativeLayout).setVisibility(View.GONE);
        }

		
		//Allocation the web view and load the WEBSITE using url
		this.WebView_message= (WebView) this.findViewById(R.id.webview_message);
		this.WebView_message.getSettings().setJavaScriptEnabled(true);
		
		//Only load the Blank html at the onCreate
		this.WebView_message.loadUrl("about:blank");
		
		//Setup new client for the activity to page load and progress circle
		this.messageWebActivityClient = new WebActivityClient();
		this.WebView_message.setWebViewClient(this.messageWebActivityClient);
		
			
						
		// Set the default caching behavior
		this.WebView_message.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		
				
		// Change the scroll bar to the bar within the view page
		this.WebView_message.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Check network connection and reload the page from the cache or online
		this.con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		this.net_info = con_manager.getActiveNetworkInfo();		
		
		// With no active network the WebView is limited to cached copies of the page.
		if(this.net_info== null ){
			//No connection so load the cache
			this.WebView_message.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}else{
			//Has connection so load normally
			this.WebView_message.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		}
		//Retrieve the information from Intents and Display the Web
		Bundle extras = this.getIntent().getExtras();
		String url=null;
		if (extras != null) {
			url = extras.getString("url");
		}
		// This runs on every resume, so coming back to the activity loads the page again from the
		// url extra.
		this.WebView_message.loadUrl(url);
	}
	private class WebActivityClient extends WebViewClient {
		@Override
		// Show the web site when done loading
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Followed links load in this same WebView; returning true tells WebView the app
			// handled them, so no external browser opens.
			view.loadUrl(url);
			return true;
		} 
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MessageActivity.this.progress_circle=(ProgressBar) MessageActivity.this.findViewById(R.id.web_view_progress);
			MessageActivity.this.progress_circle.setProgress(0);
			MessageActivity.this.progress_circle.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			MessageActivity.this.progress_circle=(ProgressBar) MessageActivity.this.findViewById(R.id.web_view_progress);
			MessageActivity.this.progress_circle.setProgress(100);
			MessageActivity.this.progress_circle.setVisibility(View.GONE);
			//Put in the refresh part
			MessageActivity.this.time_handler.postDelayed(refreshPage, MessageActivity.this.timeOutDelay);
		}
	}
	// Refresh the page every ten seconds
	private Runnable refreshPage= new Runnable(){
		@Override
		public void run(){
			MessageActivity.this.WebView_message.reload();
			// Timing example: a load that finishes at 0 s queues a run for 10 s, which reloads,
			// clears pending copies and requeues for 20 s. Its reload finishing at 10.5 s queues
			// another copy for 20.5 s. The run at 20 s removes that copy, so at most two stay
			// queued and reloads stay near one per ten seconds.
			MessageActivity.this.time_handler.removeCallbacks(refreshPage);
			MessageActivity.this.time_handler.postDelayed(this,timeOutDelay);
		}
	};
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(this.time_handler!=null){
			// Without this, a queued refresh would still run after the activity is gone.
			this.time_handler.removeCallbacks(this.refreshPage);
		}
	}
	//Listeners:
	//---
	private class onSubmitListener implements View.OnClickListener{
		@Override
		public  void onClick(View v) {
			//Get the message from the the box and then send it
			submitTextView=(EditText)findViewById(R.id.messageText);
			submitText=submitTextView.getText().toString();
			// Text of only whitespace counts as empty because of trim().
			if(submitText.equals(null) || submitText.trim().equals("")){
				//Need atleast something in the message box
				//Build the Alert to user and clear the old items.
				//class for the ok
				builder.setMessage("不能传送空白内容！");
				builder.setCancelable(false);
				builder.setTitle("出现错误！");
				//Still has userID and object ID
				builder.setPositiveButton("确定", new onMessageFrontEndErrorDialogClickListener());
				AlertDialog error_alert = builder.create();
				error_alert.show();
			}else{
				// The box is emptied before the task starts; the text to send already sits in
				// submitText, which the task reads on its worker thread.
				submitTextView.setText("");
				//Submit the message by performing the AsyncTask
				new MessageSubmitTask().execute();		
			}
		}
	}
	
	//AsycTask:
	//---
	private class MessageSubmitTask extends AsyncTask<Void,Void,Boolean> {
		private ProgressDialog dialog;

	    protected void onPreExecute(){
	    	this.dialog= new ProgressDialog(MessageActivity.this);
	    	this.dialog.setTitle("提交中");
	    	this.dialog.setMessage("提交中，请稍后...");
	    	this.dialog.setCancelable(false);
	    	this.dialog.show();
	    }
	    protected Boolean doInBackground(Void... param){		
	        return insertMessage2Server();
	    }

	    protected void onPostExecute(Boolean error){
	    	this.dialog.dismiss();
	    	// Success shows nothing, since the box was already emptied.
	    	if(error){
	    		//Submitting does not work, delete the text box and reentry
	    		builder.setMessage("提交失败！请重新提交。");
				builder.setCancelable(false);
				builder.setTitle("提交失败！");
				builder.setPositiveButton("OK", new onMessageBackEndErrorDialogClickListener());
				AlertDialog error_alert = builder.create();
				error_alert.show();
	    	}
	    } 
	    
	    
	    /**
	     * Returns true on any failure: only a body that trims to "0" is success, and any other
	     * code, a non-numeric body or an exception all report an error the same way.
	     */
	    private boolean insertMessage2Server(){
			boolean error=true;
			JSONObject jMessageObject = new JSONObject();
        	String error_code="0";
			try{
				// The comment is URL-encoded before it goes into the JSON, so the server receives
				// it percent-encoded; the user and item ids are sent as given.
				jMessageObject.put("comment", URLEncoder.encode(MessageActivity.this.submitText));
	        	jMessageObject.put("userid", MessageActivity.this.userID);
	        	jMessageObject.put("object_id", MessageActivity.this.contentID);
	        	//Get the error codes
	        	//Send it to server
	        	HttpEntity result_response=AndroidUtility.postJSON2Server(jMessageObject, "https://www.app-server.example/main/php/submitMessage.php");
				error_code=EntityUtils.toString(result_response, "UTF-8");
				error_code=error_code.trim();
	        	if(Integer.parseInt(error_code)==0){
	        		error=false;
	        	}	
			}catch(Exception e){
				Log.e("log_tag", "Error in insertMessage2Server():"+e.toString()); 
			}
        	return error;
		}
	}
	
	//Dialog classes
	//---
	private class onMessageFrontEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface di, int i) {
			di.dismiss();
		}
	}
	private class onMessageBackEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface di, int i) {
			//Dismiss the dialog
			di.dismiss();
		}
	}

	
	
}
