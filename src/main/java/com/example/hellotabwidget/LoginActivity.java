/*
 * Shows a login form and, once the static go_flag allows it, skips the form by reading a saved
 * phone number from Login.JSON and opening HostingMessageTabActivity. A manual login first checks
 * the fields on the UI thread and copies them into loginInfo. LoginTask then posts that map as
 * JSON to the login script and reads a numeric reply code off the UI thread. On success the phone
 * is written back to Login.JSON for the next autologin; every failure reuses the one
 * AlertDialog.Builder to show a message.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Filled by frontAuthError under "phone" and "password" and read later by LoginTask, so
	 * validation must run before the task for each click.
	 */
	private Map<String,String> loginInfo;
	/**
	 * One builder serves every error dialog; each use sets message, title, cancelable and positive
	 * button again before create(), so no earlier setting shows through.
	 */
	private AlertDialog.Builder builder;
	
	private TextView registerView;
	private TextView forgotPWView;
	private Button loginButton;
	
	/**
	 * Static, so it keeps its value across new instances of this activity in the same process;
	 * true means the next onResume tries autologin, false means it clears the inputs.
	 */
	private static boolean go_flag=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Need to initialize:
        this.builder= new AlertDialog.Builder(this);
        this.loginInfo=new HashMap<String,String>();
        //Setup the page
        setContentView(R.layout.radio_login);
        setup_page();
    }
	@Override
	public void onResume(){
		super.onResume();
		// Trace: on first launch the flag is true, so autologin is tried and the flag becomes
		// false; returning from another activity finds false, clears the fields and sets true, so
		// the resume after that tries autologin again.
		if(this.go_flag){
			this.go_flag=false;
			//Auto login first, from the app's private files, which no other app can write
			JSONArray loginJSON = null;
			try{
				BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("Login.JSON"), "UTF-8"));
				// Only the first line is read, which holds the whole array because onPostExecute
				// writes JSONArray.toString() on one line; a missing file or bad JSON ends in the
				// catch with loginJSON still null, and the form stays on screen.
				loginJSON = new JSONArray(br.readLine());
				br.close();
			}catch(Exception e){
				Log.d("log_tag","No saved login:"+e.toString());
			}
			if(loginJSON!=null){
				View cView = this.findViewById(R.id.radio_login_wrapper);
				directToMessageRoom(loginJSON,cView);
			}
						
		}else{
			//Back from the Register Activity
			this.go_flag=true;
			//Clear the view input box
			TextView textView_login =(TextView)this.findViewById(R.id.textLoginInput);
			textView_login.setText("");
			
			TextView textView_pw =(TextView)this.findViewById(R.id.textPasswordInput);
			textView_pw.setText("");
			
		}

	}
	
	private void setup_page(){
		this.registerView=(TextView) this.findViewById(R.id.radio_login_register_text);
		this.registerView.setOnClickListener(new registerTextItemListener());
	
		this.forgotPWView=(TextView) this.findViewById(R.id.radio_login_forgot_text);
		this.forgotPWView.setOnClickListener(new forgotTextListener());
				
		this.loginButton=(Button) this.findViewById(R.id.login_button);
		this.loginButton.setOnClickListener(new loginListener());
			
	}
	/**
	 * Fills the form with the saved phone and the literal password "autologin" before switching
	 * activity.
	 */
	private void directToMessageRoom(JSONArray loginJSON,View view){
		String loginID=null;
		try{
			loginID = loginJSON.getJSONObject(0).getString("phone");
								
			TextView login_textView=(TextView)this.findViewById(R.id.textLoginInput);
			login_textView.setText(loginID);
			//Setting the flag is autologin when the request is sent.
			TextView textView_pw =(TextView)this.findViewById(R.id.textPasswordInput);
			textView_pw.setText("autologin");
			
			//Send to test
			AndroidUtility.queryServerPHP("https://www.app-server.example/main/php/submitLogin.php?bypass=1");
			
		}catch(Exception e){
			Log.e("log_tag","Error is parse  in JSON in directToMessageRoom():"+e.toString());
		}
		// This sits outside the try, so the activity always starts; if reading element 0's "phone"
		// threw, loginID is still null and so is the extra.
		Intent intent = new Intent(((View) view.getParent()).getContext(), HostingMessageTabActivity.class);
		intent.putExtra("phone", loginID);
		startActivity(intent);
	}
	private class loginListener implements View.OnClickListener{
		private String error_msg=null;
		private View error_src=null;
		
		@Override
		public void onClick(View v) {
			// frontAuthError also stores both fields in loginInfo, which LoginTask reads, so it
			// has to run first.
			if(!frontAuthError()){
				new LoginTask(v).execute();		
			}else{
				//Build the Alert to user and clear the old items.
				//class for the ok
				builder.setMessage(this.error_msg);
				builder.setCancelable(false);
				builder.setTitle("出现错误！");
				// The view three parents above the button is the subtree searched for the current
				// focus when the dialog closes.
				builder.setPositiveButton("确定", new onLoginFrontEndErrorDialogClickListener((View) v.getParent().getParent().getParent(),this.error_src));
				AlertDialog error_alert = builder.create();
				error_alert.show();	
			}
	        
		}
		/**
		 * Returns true on the first rule that fails, in this order: empty phone, phone with ' " or
		 * \, empty password, password with one of those. Blank-only input counts as empty because
		 * of trim(). Example: phone "abc" with password "" fails at the third rule, so error_src
		 * is the password box.
		 */
		private boolean frontAuthError(){
			boolean error=true;
			//Get the input contents
			EditText phone=(EditText) findViewById(R.id.textLoginInput);
			loginInfo.put("phone",phone.getText().toString());
			EditText pw=(EditText) findViewById(R.id.textPasswordInput);
			loginInfo.put("password",pw.getText().toString());
			if(loginInfo.get("phone").equals(null) || loginInfo.get("phone").trim().equals("")){
				this.error_msg="账号必须填写，请重新输入。";
				this.error_src=phone;
			}else if(loginInfo.get("phone").contains("'") || loginInfo.get("phone").contains("\"") || loginInfo.get("phone").contains("\\")){
				this.error_msg="账号不能有\\ , \"和 ' 等特殊字元！请从新输入";
				this.error_src=phone;
			}else if(loginInfo.get("password").equals(null) || loginInfo.get("password").trim().equals("")){
				this.error_msg="密码必须填写，请重新输入。";
				this.error_src=pw;	
			}else if(loginInfo.get("password").contains("'") || loginInfo.get("password").contains("\"") || loginInfo.get("password").trim().contains("\\")){	
				this.error_msg="密码不能有\\ , \"和 ' 等特殊字元！请从新输入";
				this.error_src=pw;	
			}else{
				error=false;
			}
			return error;
		}
		private boolean serverAuthError(){
			boolean error=true;
			JSONObject jObject = new JSONObject();
        	String error_code="0";
			try{
				jObject.put("phone", loginInfo.get("phone"));
	        	jObject.put("password", loginInfo.get("password"));
	        	
	        	//Get the error codes
	        	HttpEntity result_response=AndroidUtility.postJSON2Server(jObject, "https://www.app-server.example/main/php/submitLogin.php");
				error_code=EntityUtils.toString(result_response, "UTF-8");
				error_code=error_code.trim();
	        	if(Integer.parseInt(error_code)==0){
	        		error=false;
	        	}else if(Integer.parseInt(error_code)==2){
	        		this.error_msg="账号或密码出现问题，请重新输入。";
	        		
	        	}else {
		        	this.error_msg="登入时发生问题！请从新输入。";
	        	}	
			}catch(Exception e){
				Log.e("log_tag", "Error in serverAuth():"+e.toString()); 
				this.error_msg="登入时发生问题！请从新输入。";
			}
        	return error;
		}
	}
	
	private class LoginTask extends AsyncTask<Void,Void,Boolean> {
		private ProgressDialog dialog;
		private String error_msg=null;
		private View view;
		
		LoginTask(View v){
			super();
			this.view=v;
		}
	    protected void onPreExecute(){
	    	this.dialog= new ProgressDialog(LoginActivity.this);
	    	this.dialog.setTitle("登入中");
	    	this.dialog.setMessage("登入中，请稍后...");
	    	this.dialog.setCancelable(false);
	    	this.dialog.show();
	    }
	    protected Boolean doInBackground(Void... param){		
	        return serverAuthError();
	    }

	    protected void onPostExecute(Boolean error){
	    	this.dialog.dismiss();
	    	// Cleared before any activity switch so that, on return to this screen, onResume
	    	// clears the inputs instead of auto logging in again.
	    	LoginActivity.this.go_flag=false;
	    	if(!error){
	    		//Save tht login info in json for auto login
	    		//Is login right save the ID in Json
	    		JSONObject jLoginID = new JSONObject();
				JSONArray jLoginArray = new JSONArray();
				try{
					jLoginID.put("phone", loginInfo.get("phone"));
					jLoginArray.put(jLoginID);
					// MODE_PRIVATE replaces any earlier file, so only the last successful phone is
					// kept, as [{"phone":"..."}], the shape directToMessageRoom reads.
					OutputStreamWriter osw = new OutputStreamWriter(openFileOutput("Login.JSON", MODE_PRIVATE), "UTF-8");
					osw.write(jLoginArray.toString());
					osw.close();
	    		}catch(Exception e){
					Log.e("log_tag","error in saving login id for JSON:"+e.toString());
				}
	    		
	    		//Post to the Successful Log In page
				Intent intent = new Intent(((View) this.view.getParent()).getContext(), HostingMessageTabActivity.class);
				intent.putExtra("phone", loginInfo.get("phone"));
	    		startActivity(intent);
	    	}else{
	    		//Build the Alert to user and clear the old items.
				//class for the ok
				builder.setMessage(this.error_msg);
				builder.setCancelable(false);
				builder.setTitle("登入失败！");
				builder.setPositiveButton("确定", new onLoginBackEndErrorDialogClickListener());
				AlertDialog error_alert = builder.create();
				error_alert.show();
	    	}
	    } 
	    
	    /**
	     * Posts phone and password as JSON and reads the trimmed body as an integer. Code 0 gives
	     * false (success) and code 2 gives the credentials message. Any other code, a non-numeric
	     * body or a network failure keeps true with the general message. Example: body "2\n" trims
	     * to "2".
	     */
	    private boolean serverAuthError(){
			boolean error=true;
			JSONObject jLoginObject = new JSONObject();
        	String error_code="0";
			try{
				jLoginObject.put("phone", loginInfo.get("phone"));
	        	jLoginObject.put("password", loginInfo.get("password"));
	        	//Get the error codes
	        	HttpEntity result_response=AndroidUtility.postJSON2Server(jLoginObject, "https://www.app-server.example/main/php/submitLogin.php");
				error_code=EntityUtils.toString(result_response, "UTF-8");
				error_code=error_code.trim();
	        	if(Integer.parseInt(error_code)==0){
	        		error=false;
	        	}else if(Integer.parseInt(error_code)==2){
	        		this.error_msg="账号或密码出现问题，请重新输入。";	
	        	}else {
		        	 this.error_msg="登入时发生问题！请从新输入。";
	        	}	
			}catch(Exception e){
				Log.e("log_tag", "Error in serverAuth():"+e.toString()); 
				this.error_msg="登入时发生问题！请从新输入。";
			}
        	return error;
		}
	    
	}
	
	private class forgotTextListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//Launch a websites asking for the email
	
			Intent intent = new Intent(((View) v.getParent()).getContext(), onlyWebActivity.class);
			intent.putExtra("url","http://www.app-server.example/main/php/reset_login_mail.php");
			startActivity(intent);
		}
	}
	
	private class registerTextItemListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// On return from registration, onResume finds go_flag false and clears both inputs.
			Intent intent = new Intent(((View) v.getParent()).getContext(), RegisterActivity.class);
			startActivity(intent);
		}
	}
		
	/**
	 * Closing the validation dialog drops any focus inside controlView and moves focus to the
	 * field that failed.
	 */
	private class onLoginFrontEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		private View controlView;
		private View error_src;
		onLoginFrontEndErrorDialogClickListener(View cv, View ev){
			super();
			this.controlView=cv;
			this.error_src=ev;
		}
		@Override
		public void onClick(DialogInterface dialog, int id) {
			View v=controlView.findFocus();
			if (v!=null){
				v.clearFocus();
			}
			this.error_src.requestFocus();
			
		}
	}
	
	private class onLoginBackEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		onLoginBackEndErrorDialogClickListener(){
			super();
		}
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Clears only the EditTexts exactly two levels under radio_login_content; every direct
			// child must be a ViewGroup or the cast throws, and deeper EditTexts are not touched.
			ViewGroup vGroup=(ViewGroup)findViewById(R.id.radio_login_content);
			int vCount=vGroup.getChildCount();
			for(int i=0;i<vCount;i++){
				//Search the relativeLayout
				ViewGroup iGroup=(ViewGroup) vGroup.getChildAt(i);
				int iCount=iGroup.getChildCount();
				for(int j=0;j<iCount;j++){
					View tv=iGroup.getChildAt(j);
					if(tv instanceof EditText){
						EditText et=(EditText)tv;
						et.setText("");		
					}
				}
			}
		}
	}


}
