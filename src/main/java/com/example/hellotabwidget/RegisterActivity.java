/*
 * Collects a registration form, validates it on the device and posts it to a server as JSON. A
 * click on the register button copies every input into the shared registerInfo map and runs the
 * checks in a fixed order; the first failing check sets error_msg and error_src and shows a dialog
 * that moves focus to that field. When every check passes, the map becomes a JSONObject and
 * RegTask posts it off the main thread. RegTask reads the trimmed reply as a number: 0 shows a
 * dialog that closes the activity, and anything else shows a dialog that empties the text inputs.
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
import android.widget.Spinner;

import com.MelriRa.Ixin.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private Button reg_button;
	/**
	 * The field that failed the latest check, set by checkRegisterValid and read right after it by
	 * onClick.
	 */
	private View error_src;
	private Map<String,String> registerInfo;
	/**
	 * Message for the latest failed check; it is overwritten on each failure and never cleared on
	 * success.
	 */
	private String error_msg;
	/**
	 * One builder shared by every dialog in this activity, so each use sets message, title,
	 * cancelable flag and positive button again before create().
	 */
	private AlertDialog.Builder builder;
	/**
	 * Holds the server reply once RegTask finishes; doInBackground has its own local of the same
	 * name, so only onPostExecute writes this field.
	 */
	String error_code = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.radio_register);
		builder = new AlertDialog.Builder(this);
		registerInfo = new HashMap<String, String>();
		reg_button = (Button)this.findViewById(R.id.register_button);
		// The listener and the activity share the same map instance, so the values it fills are
		// the ones sendDataToServer serialises.
		reg_button.setOnClickListener(new onRegisterClickListener(builder, registerInfo));
	}
	/**
	 * Gathers, validates and either submits the form or reports the first invalid field.
	 */
	private class onRegisterClickListener implements View.OnClickListener{
		private Map<String,String> registerInfo;
		onRegisterClickListener(AlertDialog.Builder builder, Map<String,String> registerInfo){
			this.registerInfo = registerInfo;
		}
		@Override
		public void onClick(View v) {
			// The map must be refilled before checking, because the checks and the JSON body read
			// only from it.
			setRegisterInfo();
			AlertDialog error_alert; 
			if(checkRegisterValid())
				sendDataToServer();
			else{
				builder.setMessage(error_msg);
				builder.setCancelable(false);
				builder.setTitle("出現錯誤！");
				// The dialog button clears whatever has focus three parents above the button, then
				// focuses error_src, which checkRegisterValid has just set.
				builder.setPositiveButton("确定", new onFrontEndErrorDialogClickListener((View)v.getParent().getParent().getParent(),error_src));
				error_alert = builder.create();
				error_alert.show();
			}
		}
		
		private void setRegisterInfo(){
			// Clearing first means each click sends only the current values.
			registerInfo.clear(); //make sure the map is empty
			EditText reg_phone = (EditText)findViewById(R.id.textRegisterPhoneInput);
			registerInfo.put("phone", reg_phone.getText().toString());
			
			EditText reg_pw = (EditText)findViewById(R.id.textRegisterPasswordInput);
			registerInfo.put("password", reg_pw.getText().toString());
			
			EditText reg_pw_confirm = (EditText)findViewById(R.id.textRegisterConfirmPasswordInput);
			registerInfo.put("password_confirm", reg_pw_confirm.getText().toString());
			
			EditText reg_nick = (EditText)findViewById(R.id.textNickNameInput);
			registerInfo.put("nick_name", reg_nick.getText().toString());
			
			EditText reg_name = (EditText)findViewById(R.id.textNameInput);
			registerInfo.put("name", reg_name.getText().toString());
			
			EditText mail = (EditText)findViewById(R.id.textRegisterEmailInput);
			registerInfo.put("mail", mail.getText().toString());
			
			Spinner sexSpinner = (Spinner)findViewById(R.id.textRegisterSexInput);
			// Spinner values are stored as their display text and are not checked below.
			registerInfo.put("sex", sexSpinner.getSelectedItem().toString());
			
			Spinner birthSpinner = (Spinner)findViewById(R.id.textRegisterBirthInput);
			registerInfo.put("birth", birthSpinner.getSelectedItem().toString());
			
			EditText address = (EditText)findViewById(R.id.textAddressInput);
			registerInfo.put("address", address.getText().toString());
			
			EditText mailNo = (EditText)findViewById(R.id.textMailNoInput);
			registerInfo.put("mailNo", mailNo.getText().toString());
			
			EditText sina = (EditText)findViewById(R.id.textSinaInput);
			registerInfo.put("sina", sina.getText().toString());
		}
		
		/**
		 * The else-if chain stops at the first failure, so only one message is shown per click and
		 * later fields are not examined until earlier ones pass; returns true only when no branch
		 * ran.
		 */
		private boolean checkRegisterValid(){
			boolean output = true;
			//Check if phone is valid
			if(registerInfo.get("phone").equals(null) || registerInfo.get("phone").trim().equals("")){
				error_msg = "手机号码必须填写，请重新输入。";
				error_src = findViewById(R.id.textRegisterPhoneInput);
				output = false;
			}
			else if(registerInfo.get("phone").contains("\'") ||
					registerInfo.get("phone").contains("\"") ||
					registerInfo.get("phone").contains("\\")){
				error_msg = "手机号码不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textRegisterPhoneInput);
				output = false;
			}
			else if(registerInfo.get("phone").length()<8){
				error_msg = "手机号码错误，请重新输入。";
				error_src = findViewById(R.id.textRegisterPhoneInput);
				output = false;
			}
			else if(!AndroidUtility.isString_an_Integer(registerInfo.get("phone"))){
				error_msg = "手机号码必须为数字！请重新输入。";
				error_src = findViewById(R.id.textRegisterPhoneInput);
				output = false;
			}
			//check if password is valid
			else if(registerInfo.get("password").equals(null) || registerInfo.get("password").trim().equals("")){
				error_msg = "密码必须填写，请重新输入。";
				error_src = findViewById(R.id.textRegisterPasswordInput);
				output = false;
			}
			else if(registerInfo.get("password").contains("\'") ||
					registerInfo.get("password").contains("\"") ||
					registerInfo.get("password").trim().contains("\\")){
				error_msg = "密码不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textRegisterPasswordInput);
				output = false;
			}
			//check if password_confirm is valid
			else if(registerInfo.get("password_confirm").equals(null) || registerInfo.get("password_confirm").trim().equals("")){
				error_msg = "确应密码必须填写，请重新输入。";
				error_src = findViewById(R.id.textRegisterConfirmPasswordInput);
				output = false;
			}
			else if(registerInfo.get("password_confirm").contains("\'") ||
					registerInfo.get("password_confirm").contains("\"") ||
					registerInfo.get("password_confirm").trim().contains("\\")){
				error_msg = "确应密码不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textRegisterConfirmPasswordInput);
				output = false;
			}
			//check if nickname is valid
			else if(registerInfo.get("nick_name").equals(null) || registerInfo.get("nick_name").trim().equals("")){
				error_msg = "匿称必须填写，请重新输入。";
				error_src = findViewById(R.id.textNickNameInput);
				output = false;
			}
			else if(registerInfo.get("nick_name").contains("\'") ||
					registerInfo.get("nick_name").contains("\"") ||
					registerInfo.get("nick_name").trim().contains("\\")){
				error_msg = "匿称不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textNickNameInput);
				output = false;
			}
			//check if name is valid
			else if(registerInfo.get("name").equals(null) || registerInfo.get("name").trim().equals("")){
				error_msg = "姓名必须填写，请重新输入。";
				error_src = findViewById(R.id.textNameInput);
				output = false;
			}
			else if(registerInfo.get("name").contains("\'") ||
					registerInfo.get("name").contains("\"") ||
					registerInfo.get("name").trim().contains("\\")){
				error_msg = "姓名不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textNameInput);
				output = false;
			}
			//check if email is valid
			else if(registerInfo.get("mail").equals(null) || registerInfo.get("mail").trim().equals("")){
				error_msg = "电邮必须填写，请重新输入。";
				error_src = findViewById(R.id.textRegisterEmailInput);
				output = false;
			}
			else if(registerInfo.get("mail").contains("\'") ||
					registerInfo.get("mail").contains("\"") ||
					registerInfo.get("mail").trim().contains("\\")){
				error_msg = "电邮不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textRegisterEmailInput);
				output = false;
			}
			else if(!registerInfo.get("mail").contains("@") || !registerInfo.get("mail").contains(".")){
				error_msg = "电邮格式不符，请重新输入。";
				error_src = findViewById(R.id.textRegisterEmailInput);
				output = false;
			}
			//Check if address is valid, 0 char is allowed;
			else if(registerInfo.get("address").contains("\'") ||
					registerInfo.get("address").contains("\"") ||
					registerInfo.get("address").trim().contains("\\")){
				error_msg = "通讯地址不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textAddressInput);
				output = false;
			}
			//Check mailNo valid
			else if(registerInfo.get("mailNo").contains("\'") ||
					registerInfo.get("mailNo").contains("\"") ||
					registerInfo.get("mailNo").trim().contains("\\")){
				error_msg = "邮编不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textMailNoInput);
				output = false;
			}
			//Check sina valid
			else if(registerInfo.get("sina").contains("\'") ||
					registerInfo.get("sina").contains("\"") ||
					registerInfo.get("sina").trim().contains("\\")){
				error_msg = "新浪微博账号不能有\\ , \"和 \' 等特殊字元！请重新输入。";
				error_src = findViewById(R.id.textSinaInput);
				output = false;
			}
			//Check if password and password confirm match
			else if(!registerInfo.get("password").equals(registerInfo.get("password_confirm"))){
				error_msg = "确认密码与密码不符！请重新输入。";
				error_src = findViewById(R.id.textRegisterConfirmPasswordInput);
				output = false;
			}
			return output;
		}
		
	}
	
	private void sendDataToServer(){
		try{
			// The JSON object carries one key per map entry, using the keys set in
			// setRegisterInfo.
			JSONObject jObject = new JSONObject(registerInfo);
			new RegTask().execute(jObject);
		}
		catch(Exception e){
			Log.e("log_tag", "Error in sendDataToServer: "+ e.toString());
		}
	}
	
	/**
	 * Positive button after a successful registration; it closes this activity.
	 */
	private class onSuccessDialogClickListener implements DialogInterface.OnClickListener{
		
		onSuccessDialogClickListener(){
		}
		
		@Override
		public void onClick(DialogInterface dialog, int id){
			RegisterActivity.this.finish();
		}
		
	}
	/**
	 * Moves focus from wherever it is inside controlView to the field that failed validation.
	 */
	private class onFrontEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		private View controlView;
		private View error_src;
		onFrontEndErrorDialogClickListener(View cv, View ev){
			this.controlView = cv;
			this.error_src = ev;
		}
		@Override
		public void onClick(DialogInterface dialog, int id) {
			View v = controlView.findFocus();
			if(v != null)
				v.clearFocus();
			error_src.requestFocus();
		}
		
	}
	/**
	 * Positive button after a server-side failure; it blanks the text inputs so the form can be
	 * filled again.
	 */
	private class onBackEndErrorDialogClickListener implements DialogInterface.OnClickListener{
		onBackEndErrorDialogClickListener(){
		}
		
		@Override
		public void onClick(DialogInterface dialog, int id){
			// Searches exactly two levels below the form container; every direct child is cast to
			// ViewGroup, so a plain View there would throw ClassCastException.
			ViewGroup group = (ViewGroup) findViewById(R.id.radio_register_content);
			int count = group.getChildCount();
			for(int i=0; i<count; i++){
				ViewGroup group_child = (ViewGroup)group.getChildAt(i);
				int inner_count = group_child.getChildCount();
				for(int j=0; j<inner_count; j++){
					View view = group_child.getChildAt(j);
					// Only EditText fields are cleared; spinners keep their selections.
					if(view instanceof EditText){
						((EditText)view).setText("");
					}
				}
			}
		}
	}
	/**
	 * Shows a non-cancelable progress dialog, posts the JSON in the background and turns the reply
	 * text into one of three dialogs.
	 */
	private class RegTask extends AsyncTask<JSONObject, Void, String>{
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute(){
			dialog = new ProgressDialog(RegisterActivity.this);
			dialog.setTitle("注册中");
			dialog.setMessage("注册中，请稍后...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(JSONObject... jsons) {
			String error_code = null;
			try{
				 // The response body is decoded as UTF-8 and trimmed so that a reply such as "0\n"
				 // parses as 0.
				 error_code = EntityUtils.toString(AndroidUtility.postJSON2Server(jsons[0], 
						 "https://register.example/main/php/submitRegister.php"), "UTF-8").trim();
			}
			catch(Exception e){
				Log.e("log_tag", "Error is RegTask: "+ e.toString());
				// Any failure yields null, which onPostExecute reports as a system error.
				error_code = null;
			}
			return error_code;
		}
		
		@Override
		protected void onPostExecute(String result){
			error_code = result;
			// The progress dialog is dismissed before any result dialog is shown.
			dialog.cancel();
			AlertDialog alert;
			// a missing or non-numeric reply is treated as a system error
			int code;
			try{
				// Integer.parseInt throws NumberFormatException for null or text, so those replies
				// become -1.
				code = Integer.parseInt(error_code);
			}
			catch(NumberFormatException e){
				code = -1;
			}
			// Reply "0" means success, "1" means the phone number is already registered, and any
			// other value, such as "2", "" or -1, falls to the general error.
			if(code == 0){
				builder.setMessage("你将返回登录页面。");
				builder.setCancelable(false);
				builder.setTitle("注册成功！");
				builder.setPositiveButton("确定", new onSuccessDialogClickListener());
				alert = builder.create();
				alert.show();
			}
			else if(code == 1){
				builder.setMessage("这个手机号码已注册，请回到登录页直接登录。");
				builder.setCancelable(false);
				builder.setTitle("注册失败！");
				builder.setPositiveButton("确定", new onBackEndErrorDialogClickListener());
				alert = builder.create();
				alert.show();
			}
			else{
				builder.setMessage("注册时系统出现错误！请重新输入资料。");
				builder.setCancelable(false);
				builder.setTitle("注册失败！");
				builder.setPositiveButton("确定", new onBackEndErrorDialogClickListener());
				alert = builder.create();
				alert.show();
			}
		}
	}
	
	
}
