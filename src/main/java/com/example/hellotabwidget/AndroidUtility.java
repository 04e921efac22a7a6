/*
 * Provides static helpers for files on external storage, JSON fetched over HTTP POST, image
 * loading, and a few string checks. Every storage helper resolves its directory the same way:
 * "sd_root" means the storage root itself, and any other value is a path relative to that root.
 * They act only when the state is MEDIA_MOUNTED. In any other state they return null or false, or
 * write nothing. The network helpers catch their own errors, log them, and return null or false,
 * so callers must check results rather than expect exceptions.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtility{
	
	/**
	 * Creates each named directory directly inside the parent, which must already exist because
	 * mkdir does not create parents. Returns true whenever storage is mounted writable, even if
	 * some mkdir calls fail. Returns false when storage is read-only or absent, or when an
	 * exception occurs.
	 */
	public static boolean makeDirOnSD(String parent_dir_path_from_sd_root, ArrayList<String> directory_name_arr){
		
		String state = Environment.getExternalStorageState();
		try{
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
				//from root of SDcard
				File sd_root = Environment.getExternalStorageDirectory();
				File required_parent_dir;
				if (parent_dir_path_from_sd_root.equals("sd_root")){
					required_parent_dir = sd_root;
				} else{
					required_parent_dir= new File(sd_root, parent_dir_path_from_sd_root);
				}
	
				for (int i = 0; i < directory_name_arr.size(); i++){
					File required_dir = new File(required_parent_dir, directory_name_arr.get(i));
			        //only make directory if that directory doesn't exist
			    	if (!required_dir.exists() || !required_dir.isDirectory()){
			        	required_dir.mkdir();
			    	}
				}

			    return true;
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		    	Log.d("log_tag", "SDCARD is read only. Not able to make directory.");
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    	Log.d("log_tag", "No SD card or some the card has problem. Not able to make directory.");
		    }
		}catch (Exception e)
	    {
	      Log.e("log_tag", "Error in making directory on the sd card: "+e.toString());
	      return false;
	    }
		return false;

	}
	
	/**
	 * POSTs with no body, reads the response as UTF-8, and parses it as an array. Each step has
	 * its own try, so one failure flows into the next. A failed connection leaves entity null, the
	 * conversion throws, result stays "", and parsing "" throws JSONException, so the caller gets
	 * null for any failure.
	 */
	public static JSONArray getJsonArrayFromUrl(String url){
		//http post
		String result = "";
	    JSONArray jArray = null;
	    HttpEntity entity = null;
		    
	    try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);
	        
	        HttpResponse response = httpclient.execute(httppost);
	        entity = response.getEntity();
	        }catch(Exception e)
	        {
	            Log.e("log_tag", "Error in http connection at getJsonArrayFromUrl: "+e.toString());
	        }
	        //convert response to string
	        try{
	                result = EntityUtils.toString(entity, "UTF-8");
	        }catch(Exception e)
	        {
	            Log.e("log_tag", "Error converting result at getJsonArrayFromUrl: "+e.toString());
	        }
	    //parse json data
	    try{
	    	jArray = new JSONArray(result);
	    }catch(JSONException e)
	    {
	        Log.e("log_tag", "Error parsing data at getJsonArrayFromUrl: "+e.toString());
	    }
	    return jArray;
	}
	
	/**
	 * Reads the whole file and parses it as an array. Returns null when the file is missing, the
	 * parse fails, or storage is not mounted read-write; read-only media also yields null.
	 */
	public static JSONArray getJsonArrayFromSDcard(String parent_dir_path_from_sd_root, String file_name){
		JSONArray jArray = null;
		String state = Environment.getExternalStorageState();
		try {
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write
	    		File root = Environment.getExternalStorageDirectory();
	    		File parent_dir;
	            if (parent_dir_path_from_sd_root.equals("sd_root")){
	            	parent_dir = root;
	            } else{
	            	parent_dir = new File(root, parent_dir_path_from_sd_root);
	            }
	            
	        	File file = new File(parent_dir, file_name);
	        	
	        	FileInputStream fis = new FileInputStream(file);
	            InputStreamReader isw = new InputStreamReader(fis, "UTF-8");
	            
	            BufferedReader br = new BufferedReader(isw);
	            StringBuilder sb = new StringBuilder();
	            
	            String line;
	            // Lines are joined without separators; the parser does not need line breaks
	            // between tokens.
	            while ((line = br.readLine()) != null) {
	                sb.append(line);
	            }
	            br.close();
	            jArray = new JSONArray(sb.toString());
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		    	
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    }
		} catch (FileNotFoundException e)
	    {
	      Log.d("log_tag", "In the catch of FileNotFoundException in getting JsonArray in the sd card: "+e.toString());
	      return null;
	    } 
	    catch (Exception e)
	    {
	      Log.e("log_tag", "Error in getting JsonArray in the sd card: "+e.toString());
	    }
		return jArray;	
	}
	
    /**
     * Overwrites the named file with the array text in UTF-8. Failures and unmounted storage are
     * only logged, so callers cannot tell whether the cache was written.
     */
    public static void saveJsonArray(JSONArray json_array, String parent_dir_path_from_sd_root, String file_name){
    	String state = Environment.getExternalStorageState();
		try{
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write the media
	    		File root = Environment.getExternalStorageDirectory();
	    		File parent_dir;
	            if (parent_dir_path_from_sd_root.equals("sd_root")){
	            	parent_dir = root;
	            } else{
	            	parent_dir = new File(root, parent_dir_path_from_sd_root);
	            }
	        	File file = new File(parent_dir, file_name);
	        	
	        	// Read before the file is opened, so a null array leaves the saved copy whole.
	        	String json_string = json_array.toString();
	        	// Opening the stream truncates any existing file; a missing parent directory
	        	// throws FileNotFoundException, which the catch below logs.
	        	FileOutputStream fos = new FileOutputStream(file);
	        	//used to save unicode
	        	OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
	        	osw.write(json_string);
	        	osw.flush();
	        	osw.close();
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		    	Log.d("log_tag", "SDCARD is read only. Not able to write Json to the card.");
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    	Log.d("log_tag", "No SD card or some the card has problem. Not able to write JSON.");
		    }
		}catch (Exception e)
	    {
	      Log.e("log_tag", "Error in saving json to the sd card: "+e.toString());
	    }
    }
    
    
    /**
     * Decodes an image file into a Drawable. Returns null when the file is missing or storage is
     * not mounted read-write.
     */
    public static Drawable getImage2DrawableFromSDcard(String parent_dir_path_from_sd_root, String file_name){
		Drawable drawable = null;
		String state = Environment.getExternalStorageState();
		try {
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write
	    		File root = Environment.getExternalStorageDirectory();
	    		File parent_dir;
	            if (parent_dir_path_from_sd_root.equals("sd_root")){
	            	parent_dir = root;
	            } else{
	            	parent_dir = new File(root, parent_dir_path_from_sd_root);
	            }
	            
	        	File file = new File(parent_dir, file_name);
	        	FileInputStream fis = new FileInputStream(file);
	        	
	        	Bitmap bitmap = BitmapFactory.decodeStream(fis);
	        	fis.close();
	        	drawable = new BitmapDrawable(bitmap);

		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		    	
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    }
		} catch (FileNotFoundException e)
	    {
	      Log.d("log_tag", "In the catch of FileNotFoundException in getting JsonArray in the sd card: "+e.toString());
	      return null;
	    } 
	    catch (Exception e)
	    {
	      Log.e("log_tag", "Error in getting Image to Drawable in the sd card: "+e.toString());
	    }
		return drawable;	
	}
    
    
    /**
     * Returns the entries of the directory, or null when storage is not mounted read-write;
     * listFiles itself also gives null when the path is not a directory.
     */
    public static File[] getFilesFromSDcardDirectory(String parent_dir_path_from_sd_root){
		String state = Environment.getExternalStorageState();
		File[] files = null;
		try {
		    if (Environment.MEDIA_MOUNTED.equals(state)) {// We can read and write
	    		File root = Environment.getExternalStorageDirectory();
	    		File parent_dir;
	            if (parent_dir_path_from_sd_root.equals("sd_root")){
	            	parent_dir = root;
	            } else{
	            	parent_dir = new File(root, parent_dir_path_from_sd_root);
	            }
	        	files = parent_dir.listFiles();
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {// We can only read the media
		    	
		    } else {// Something else is wrong.
		    	
		    }
		} 
	    catch (Exception e)
	    {
	      Log.e("log_tag", "Error in getting getFilesFromSDcardDirectory in the sd card: "+e.toString());
	    }
		return files;		
    }
    
    /**
     * Only a BitmapDrawable can be saved; any other kind throws ClassCastException, which the
     * catch logs. The format is chosen without regard to case. For example, ("cover", "JPEG")
     * writes cover.jpeg as JPEG, while any other format string writes cover.png as PNG. Quality is
     * fixed at 100.
     */
    public static void saveDrawableArray(Drawable drawable, String parent_dir_path_from_sd_root, String file_name, String compress_format){
    	String state = Environment.getExternalStorageState();
		try{
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write the media
	    		File root = Environment.getExternalStorageDirectory();
	    		File parent_dir;
	            if (parent_dir_path_from_sd_root.equals("sd_root")){
	            	parent_dir = root;
	            } else{
	            	parent_dir = new File(root, parent_dir_path_from_sd_root);
	            }
	            Bitmap drawable_bitmap = ((BitmapDrawable)drawable).getBitmap();
	        	File required_file;
	        	
	        	Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;
	        	String file_extension = "png";
	        	if (compress_format.toLowerCase().equals("jpeg")) {
	        		cf = Bitmap.CompressFormat.JPEG;
	        		file_extension = "jpeg";
	        	}
	        	
	        	required_file = new File(parent_dir, file_name+"."+file_extension);

	        	FileOutputStream fos = new FileOutputStream(required_file);
	        	drawable_bitmap.compress(cf, 100, fos);
		        
	        	fos.flush();
	        	fos.close();
		    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        // We can only read the media
		    	Log.d("log_tag", "SDCARD is read only. Not able to write drawable images to the card.");
		    } else {
		        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    	Log.d("log_tag", "No SD card or some the card has problem. Not able to write write drawable images.");
		    }
		}catch (Exception e)
	    {
	      Log.e("log_tag", "Error in saving drawable image to the sd card: "+e.toString());
	    }
    
    }
	
	/**
	 * Opens the URL's content as a stream and decodes it into a Drawable; any failure prints the
	 * exception and returns null.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
		//this function will return null if failed
	    try {
	        InputStream is = (InputStream) new URL(url).getContent();
	        Drawable d = Drawable.createFromStream(is, "src name");
	        is.close();
	        return d;
	    } catch (Exception e) {
	    	System.out.println("Exc="+e);
	        return null;
	    } 

	}
	
	/**
	 * Sends the object's text as the single form field "json", URL-encoded as UTF-8, in a POST.
	 * Returns the response entity, or null if the request fails. The status line is logged
	 * whenever any response arrived, even if reading the entity then failed.
	 */
	public static HttpEntity postJSON2Server(JSONObject json, String url){
		HttpResponse response = null;
		HttpEntity entity = null; 
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try{
			String jObject_string = json.toString();

			HttpPost httpost = new HttpPost(url);

		    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("json", jObject_string));
	        httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
		    response = httpclient.execute(httpost);
			entity = response.getEntity();
		} catch(Exception e)
		{
			Log.e("log_tag", "Error in postJSON2Server: "+e.toString());
		} finally{
			if (response != null) Log.d("status", "status"+response.getStatusLine());
		}
		return entity;
	}
	
	/**
	 * POSTs to the URL with no body, so all parameters must be in its query string. Returns the
	 * entity, or null on failure.
	 */
	public static HttpEntity queryServerPHP(String url){
		HttpEntity entity = null; 
		HttpResponse response = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try{
			HttpPost httpost = new HttpPost(url);
			
	        response = httpclient.execute(httpost);
			entity = response.getEntity();
		} catch(Exception e)
		{
			Log.e("log_tag", "Error in queryServerPHP(): "+e.toString());
		} finally{
			if (response != null) Log.d("status", "status"+response.getStatusLine());
		}
		
		return entity;
	}
	
	/**
	 * Sends a play count to url off the main thread. The server answers "0" when the count is
	 * stored; any other answer, or a failure, is only logged.
	 */
	public static void submitCount(String url){
		new AsyncTask<String, Void, Void>(){
			protected Void doInBackground(String... urls){
				try{
					// A null entity from queryServerPHP makes toString throw, which ends up in the
					// catch. The trim means an answer such as "0\n" still counts as success.
					if(!EntityUtils.toString(queryServerPHP(urls[0]), "UTF-8").trim().equals("0")){
						Log.e("log_tag", "Error when increasing count to DB");
					}
				}catch(Exception e){
					Log.e("log_tag", "Error in submitCount(): "+e.toString());
				}
				return null;
			}
		}.execute(url);
	}
	
	/**
	 * Works only with an active network. Asks the server about the path and fills descHolder from
	 * the first object in the reply. Returns true only when name, path and size were all read. If
	 * the fetch returns null, getJSONObject throws and the result is false. Setters called before
	 * a failing field keep the values they were given.
	 */
	public static Boolean findDownloadFileResourceInfoFromPath(Activity calledActivity, String path, fileDescHolder descHolder){
		Boolean success = false;
		ConnectivityManager con_manager;
		NetworkInfo net_info;
		
		con_manager = (ConnectivityManager)calledActivity.getSystemService(calledActivity.CONNECTIVITY_SERVICE);
		net_info = con_manager.getActiveNetworkInfo();
		if (net_info != null){
			try{
				// The path is percent-encoded using the Big5 character set before being added to
				// the query.
				JSONObject result_object = AndroidUtility.getJsonArrayFromUrl("http://www.media-app.example/main/php/read_file_size?path=" + URLEncoder.encode(path,"Big5")).getJSONObject(0);
				
				if (result_object != null) {
					descHolder.setFileName(result_object.getString("name"));
					descHolder.setFilePath(result_object.getString("path"));
					descHolder.setFileSize(result_object.getLong("size"));
					success = true;
				}
			}catch(Exception e){
				Log.e("log_tag", "error in downloadFileFromURL Step2:"+e.toString());
			}
			
		}
		return success;
	}
	
	/**
	 * The article id of a programme link: the text between "article&id=" (11 characters) and the
	 * last "&", e.g. "...article&id=42&p=1" gives "42". Without the marker it is empty; without an
	 * "&" after the id it runs to the end.
	 */
	public static String getArticleDirFromUrl(String url){
		int marker = url.indexOf("article&id=");
		if (marker == -1) return "";
		int start = marker + 11;
		int end = url.lastIndexOf("&");
		// The marker itself contains an "&". When no "&" follows the id, the last "&" is the
		// marker's own, which sits before start. For example, in "...view=article&id=42", the id
		// then runs to the end and the result is "42".
		if (end < start) end = url.length();
		return url.substring(start, end);
	}
	
	public static String getFileNameMIMEType(String file_name){
		String type = "*";
		String lowercase_extension = file_name.substring(file_name.lastIndexOf(".")+1, file_name.length()).toLowerCase();
		if (lowercase_extension.equals("mp3")) {
			type = "audio";
		}
		return type+"/*";
	}
	
	/**
	 * Returns true when every character is a digit, allowing one leading sign if digits follow.
	 * For example, "-12" gives true, while "-" and "" give false. The value's range is not
	 * checked, so a numeral too long for an int still gives true. A null argument throws inside
	 * the try and gives false.
	 */
	public static boolean isString_an_Integer(String s){
		try {
			char[] s_arr = s.toCharArray();
			if (s_arr.length == 0) return false;
			for (int i = 0; i < s_arr.length; i++){
				// A sign counts only in front of digits.
				if (i == 0 && s_arr.length > 1 && String.valueOf(s_arr[i]).equals("-")) continue;
				else if (i == 0 && s_arr.length > 1 && String.valueOf(s_arr[i]).equals("+")) continue;
				// Each character is parsed on its own; a non-digit throws NumberFormatException,
				// which the catch turns into false, so only the throw matters.
				int d = Integer.parseInt(String.valueOf(s_arr[i]));
			}
		} catch (Exception e){
			return false;
		}
		return true;
	}
}
