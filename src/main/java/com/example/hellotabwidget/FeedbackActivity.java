/*
 * Collects the four feedback fields into a shared map, checks them in a fixed order and either
 * shows an error dialog or posts the map as JSON from a background task. When a check fails, the
 * validation sets error_msg and error_src, and the click handler reads them right after, so
 * validation must run before the dialog is built. The server's trimmed reply is parsed as an
 * integer: 0 opens a success dialog whose button finishes the activity, and any other value opens
 * a failure dialog whose button clears the form's EditTexts. One AlertDialog.Builder is reused for
 * every dialog.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.MelriRa.Ixin.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    
	private Button fed_button;
	/**
	 * Reused for every dialog, so each use sets message, title, cancelable flag and positive
	 * button again before create(), which overwrites what the previous dialog set.
	 */
	private AlertDialog.Builder builder;
	/**
	 * The same instance is given to the click listener, which fills it, and is read by
	 * sendDataToServer, so both work on the same data.
	 */
	private Map<String, String> feedbackInfo;
	private View error_src;  //will fetch the invalid field from the validation function
	private String error_msg;  //will fetch the error message from the validation function
	
	/**
	 * Holds the last server reply stored by onPostExecute and stays null until a request finishes.
	 */
	String error_code=null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
                  
        builder = new AlertDialog.Builder(this);
        feedbackInfo = new HashMap<String, String>();
        
        fed_button = (Button) findViewById(R.id.feedback_button);
        fed_button.setOnClickListener(new onfeedbackClickListener(builder, feedbackInfo));        
    }
    
    private void sendDataToServer(){
    	
    	try{    		
	        // The map's keys mail, name, tel and feedback become the JSON keys; if this or the
	        // task start throws, the error is only logged and no dialog appears.
	        JSONObject jObject= new JSONObject(feedbackInfo);
	        // Every click that passes validation starts a new task instance, since an AsyncTask
	        // can run only once.
	        new fedTask().execute(jObject);
    	}catch(Exception e){
        	Log.e("log_tag", "Error in sendDataToServer: " + e.toString()); 
        }
    }
    
    private class fedTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog dialog;
        
        protected void onPreExecute() {
        	dialog = new ProgressDialog(FeedbackActivity.this);
            dialog.setTitle("提交中");
            dialog.setMessage("提交中，请稍后...");
            // Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
            // cancels it.
            dialog.setCancelable(false);        
            dialog.show();
        }
        
		protected String doInBackground(JSONObject... jsons){
			// This local shadows the activity field and stays null when the post or the response
			// read throws, so null is what reaches onPostExecute.
			String error_code=null;
			
			try{
				// The response body is read as UTF-8 and trimmed, so a reply such as "0" followed
				// by a newline still parses as 0.
				error_code = EntityUtils.toString(AndroidUtility.postJSON2Server(jsons[0], "http://www.service.example/main/php/feedback.php"), "UTF-8").trim();
			}
			catch(Exception e){
	        	Log.e("log_tag", "Error is fedTask: " + e.toString());             		
			}
			return error_code;
		}   
		
		protected void onPostExecute(String result){   		
			// Runs on the UI thread and stores the reply in the activity's field, not in the local
			// of doInBackground.
			error_code = result;			
			dialog.cancel(); 
			// Starts at -1 so that a null reply (parseInt(null) throws NumberFormatException) or
			// text like "ok" lands in the failure branch; "0" gives success and "1" gives failure.
			int code = -1;
			try{
				code = Integer.parseInt(error_code);
			}catch(NumberFormatException e){
				// a missing or unreadable server response counts as failure
			}
			if (code == 0){
				builder.setMessage("你将返回前页面。");
				builder.setCancelable(false);
				builder.setTitle("提交成功！");				
				builder.setPositiveButton("确定", new onSuccessDialogClickListener());
				
				AlertDialog success_alert=builder.create();
				success_alert.show(); 
			}else{
				builder.setMessage("请重新输入资料。");
				builder.setCancelable(false);
				builder.setTitle("提交失败！");				
				// The failure dialog's button empties the form so the user can enter everything
				// again.
				builder.setPositiveButton("确定", new onBackEndErrorDialogClickListener());
				
				AlertDialog error_alert=builder.create();
				error_alert.show();
			}
		}
    }
    
    private class onfeedbackClickListener implements View.OnClickListener{
    	
    	/**
    	 * The same map object as the activity's feedbackInfo, not a copy.
    	 */
    	private Map<String, String> feedbackInfo;
    	
    	public onfeedbackClickListener(AlertDialog.Builder b, Map<String, String> m){
    		feedbackInfo = m;
    	}
    	
    	@Override
		public void onClick(View v){
			setfeedbackInfo();
			// Checks stop at the first failing field, so only one error message is shown per
			// click.
			if (checkfeedbackValid()){
				sendDataToServer();
			}else{
				builder.setMessage(error_msg);
				builder.setCancelable(false);
				builder.setTitle("出現錯誤！");
				
				// The third parent of the button is the container in which the focused view is
				// searched; error_src is captured now, so a later validation does not change which
				// field this dialog refocuses.
				builder.setPositiveButton("确定", new onFrontEndErrorDialogClickListener((View)v.getParent().getParent().getParent(), error_src));
				
				AlertDialog error_alert = builder.create();
				error_alert.show();
			}
		}
		
		private void setfeedbackInfo(){
			// clear the previous data in feedback info
			feedbackInfo.clear();
			
			EditText fed_mail = (EditText)findViewById(R.id.mail);
			feedbackInfo.put("mail", fed_mail.getText().toString());
			
			EditText fed_name = (EditText)findViewById(R.id.name);
			feedbackInfo.put("name", fed_name.getText().toString());
			
			EditText fed_tel = (EditText)findViewById(R.id.phone);
			feedbackInfo.put("tel", fed_tel.getText().toString());
			
			EditText fed_feedback = (EditText)findViewById(R.id.feedback);
			feedbackInfo.put("feedback", fed_feedback.getText().toString());
		}
		
		/**
		 * Checks mail, name, tel and feedback in that order; the first failure sets error_msg and
		 * error_src, and a valid result leaves both at their values from an earlier click.
		 */
		private boolean checkfeedbackValid(){
			boolean valid = true;
			
			if (feedbackInfo.get("mail").equals(null) || feedbackInfo.get("mail").trim().equals("")){
				error_msg = "电邮必须填写，请重新输入。";
				error_src = findViewById(R.id.mail);
				valid = false;			
			}else if (!feedbackInfo.get("mail").contains("@") ||  
					!feedbackInfo.get("mail").contains(".")
					){
				error_msg = "电邮格式不符，请重新输入。";
				error_src = findViewById(R.id.mail);
				valid = false;				
			}else if (feedbackInfo.get("name").equals(null) || feedbackInfo.get("name").trim().equals("")){
				error_msg = "姓名必须填写，请重新输入。";
				error_src = findViewById(R.id.name);
				valid = false;
			}else if (feedbackInfo.get("name").contains("'") || 
					   feedbackInfo.get("name").contains("\"") || 
					   feedbackInfo.get("name").contains("\\") 
					   ){
				error_msg = "姓名不能有\\ , \"和 ' 等特殊字元！请重新输入";
				error_src = findViewById(R.id.name);
				valid = false;
			}else if (feedbackInfo.get("tel").equals(null) || feedbackInfo.get("tel").trim().equals("")){
				error_msg = "手机号码必须填写，请重新输入。";
				error_src = findViewById(R.id.phone);
				valid = false;
			}else if (feedbackInfo.get("tel").length() < 8){
				error_msg = "手机号码错误，请重新输入。";
				error_src = findViewById(R.id.phone);
				valid = false;
			}else if (feedbackInfo.get("feedback").equals(null) || feedbackInfo.get("feedback").trim().equals("")){
				error_msg = "意见必须填写，请重新输入。";
				error_src = findViewById(R.id.feedback);
				valid = false;
			}else if(  feedbackInfo.get("feedback").contains("'") || 
					    feedbackInfo.get("feedback").contains("\"") ||
					    feedbackInfo.get("feedback").trim().contains("\\") 
					   ){
				error_msg = "意见不能有\\ , \"和 ' 等特殊字元！请重新输入";
				error_src = findViewById(R.id.feedback);
				valid = false;
			}
			return valid;
		}    	
    }
    
    private class onSuccessDialogClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int id){			
			// Closes this activity, returning to the previous screen.
			finish();
		}
    }
    
    private class onFrontEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		
    	/**
    	 * controlView is the container searched for focus; error_src here is the field fixed when
    	 * the dialog was created.
    	 */
    	private View controlView, error_src;
    	
    	public onFrontEndErrorDialogClickListener(View cv, View ev){
    		controlView = cv;
    		error_src = ev;
    	}
    	
		public void onClick(DialogInterface dialog, int id){
            // Removes focus from whatever view holds it before the invalid field requests focus.
            View v = controlView.findFocus();
			
            if (v != null){
            	v.clearFocus();
            }
            
			error_src.requestFocus();
		}
    }
    
    private class onBackEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int id){
            
            // Each direct child of this layout is cast to ViewGroup, and only EditTexts one level
            // below those children are cleared.
            ViewGroup content = (ViewGroup)findViewById(R.id.radio_feedback_content);
   	        int num_of_views = content.getChildCount();
   	        for(int i=0; i<num_of_views; i++){
   	        	ViewGroup group = (ViewGroup)content.getChildAt(i);
   	    	    int countGroup = group.getChildCount();
   	    	    for(int j=0; j<countGroup; j++){
   	    	    	View view = group.getChildAt(j);
   	    	    	if(view instanceof EditText){
   	    	    		((EditText) view).setText("");
   	    	    	}
   	    	    }
   	        }
		}
    }
}
