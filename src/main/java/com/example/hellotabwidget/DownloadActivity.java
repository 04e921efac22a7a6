/*
 * Each onResume rebinds the static ListView and rebuilds the row list. If the starting intent
 * carries a non-empty "path" extra, it checks for a finished or partial file of the same name,
 * otherwise runs a downloadTask, then clears the intent. The task puts a placeholder row at the
 * top and streams the file in the background to a path under FE built from that row's file path,
 * pushing progress to the row's ProgressBar. On success it renames the file, updates the row, asks
 * the media scanner to index it and sends a count request. On failure it shows a dialog.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.MelriRa.Ixin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

/**
 * Lists the files in FE/AUDIO on external storage and downloads a requested audio file. The list,
 * adapter and ListView are static, so they outlive a single activity instance.
 */
public class DownloadActivity extends Activity {
	/**
	 * Shared by the adapter, the row click listener and every downloadTask. Being static, a task
	 * started by an earlier instance still writes into the list the current screen shows.
	 */
	private static ArrayList<fileDescHolder> fileDescHolders = new ArrayList<fileDescHolder>();
	private static DownloadAdapterClass downloadAdapter;
	/**
	 * Set by the download task when storage is mounted and read again in onPostExecute to build
	 * the row's final path.
	 */
	private static String root;
	/**
	 * Tasks reach their rows through this field; onResume points it at the current layout's list.
	 */
	private static ListView listView;
	/**
	 * Reused for every dialog; each show builds a new dialog from whatever message, title and
	 * button were set last.
	 */
	private AlertDialog.Builder builder;
	private String downloadPath;
	private String downloadLocationPath;
	private String downloadName;
	private String downloadSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download);
		builder = new AlertDialog.Builder(this);// creating the AlertDialog.Builder
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//Update listView
		listView = (ListView)findViewById(R.id.downloadListView);
		
		//Update the downloaded Audio files
		downloadPath = null;
		// After a download the intent is set to null, so later resumes get null here and start
		// nothing.
		Intent dl_request_intent = getIntent();
		if(dl_request_intent != null){
			Bundle dl_request_extra = dl_request_intent.getExtras();
			// Only a present, non-empty path extra starts a download. Name, dl_sd_path and size
			// are then read without null checks, so they must be present too.
			if(dl_request_extra != null && !dl_request_extra.isEmpty() && dl_request_extra.get("path") != null && !dl_request_extra.get("path").toString().equals("")){
				downloadPath = dl_request_extra.get("path").toString();
				this.downloadName = dl_request_extra.get("name").toString();
				this.downloadLocationPath = dl_request_extra.get("dl_sd_path").toString();	
				this.downloadSize = dl_request_extra.get("size").toString();	
			}
		}
		
		// The list is rebuilt before the duplicate check so that finished files and .fe partials
		// on disk are both seen.
		updateFileList();
		if(downloadPath != null){
			// Both start as null and are replaced with new holders inside downloadNewAudio.
			fileDescHolder newHolderTemp = null, currentHolderTemp = null;
			downloadNewAudio(currentHolderTemp, newHolderTemp, downloadPath, this.downloadName, this.downloadSize);
			// Clearing the intent stops the same request from starting a second download on the
			// next resume.
			setIntent(null);
		}
		
	}
	
	//Update the downloads layout
	private void updateFileList(){
		// The list is rebuilt from the directory and given a new adapter.
		fileDescHolders.clear();
		
		File[] file_list = AndroidUtility.getFilesFromSDcardDirectory("FE/AUDIO"); //Getting the default WorkingSpace audio folder under /sdcard/FE/Audio
		
		for(int i = 0; i < file_list.length; i++){
			File file = file_list[i];
			// The size is the file's current length in bytes.
			fileDescHolders.add(new fileDescHolder(file.getName(), file.getPath(), file.length()));
		}
		setListView();
	}
	
	private void setListView(){
		// A new adapter on each rebuild, so rows are inflated with this activity, not the first
		// one, and the ListView drops and redraws every row.
		downloadAdapter = new DownloadAdapterClass(DownloadActivity.this, fileDescHolders);
		listView.setAdapter(downloadAdapter);
		
		listView.setOnItemClickListener(new onDLItemClickListener());
	}
	
	private class onDLItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int position,long id){
			Intent intent = new Intent();
			// The flag lets the viewer activity start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// Only files whose MIME type string contains "audio" open in a viewer; a tap on any
			// other row does nothing.
			if(AndroidUtility.getFileNameMIMEType(fileDescHolders.get((int) id).getFilePath()).contains("audio")){
				File file = new File(fileDescHolders.get((int) id).getFilePath());
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
				startActivity(intent);
			}
		}
	}
	
	private void downloadNewAudio(fileDescHolder currentHolderTemp, fileDescHolder newHolderTemp, String url, String name, String size){			
		// For example, name "Talk 1" becomes "Talk 1.mp3". A row whose last path segment is "Talk
		// 1.mp3" shows one dialog, and a row ending in "Talk 1.fe" shows the other. Either case
		// returns without downloading.
		String targetFileName = name + ".mp3";
		int i = 0;
		while(i < fileDescHolders.size()){
			// Only the last path segment is compared, so files with the same name in different
			// folders count as matches.
			if(targetFileName.equals(fileDescHolders.get(i).getFilePath().substring(fileDescHolders.get(i).getFilePath().lastIndexOf("/") + 1, fileDescHolders.get(i).getFilePath().length()))){
				builder.setMessage("档案已存在。请点击收听。");
				builder.setCancelable(false);
				builder.setTitle("档案已存在。");
            	builder.setPositiveButton("确定", new onErrorCloseButton());
            	builder.show();
            	
				return;
			}
			else{//A ".fe" file with the same name means the download is still in progress
				// Keeps everything up to and including the last dot and adds "fe": "Talk 1.mp3"
				// gives "Talk 1.fe".
				String fileName = targetFileName.substring(0, targetFileName.lastIndexOf(".") + 1) + "fe";
				if(fileName.equals(fileDescHolders.get(i).getFilePath().substring(fileDescHolders.get(i).getFilePath().lastIndexOf("/") + 1, fileDescHolders.get(i).getFilePath().length()))){
					builder.setMessage("档案已正在下載。请稍等。");
					builder.setCancelable(false);
					builder.setTitle("档案已正在下載。");
	            	builder.setPositiveButton("确定", new onErrorCloseButton());
	            	builder.show();
					return;
				}
			}
			i++;
		}
		
		// The goal holder carries the final name, the storage path from dl_sd_path, the expected
		// byte total and the server url. Long.parseLong throws NumberFormatException if size is
		// not a whole number.
		newHolderTemp = new fileDescHolder("","",-1); 
		currentHolderTemp =  new fileDescHolder("","",-1);
		newHolderTemp.setFileName(targetFileName);
		newHolderTemp.setFilePath(this.downloadLocationPath);
		newHolderTemp.setFileSize(Long.parseLong(size));
		newHolderTemp.setFileUrl(url);
		// Position 0 because onPreExecute puts the placeholder row at the top.
		new downloadTask(currentHolderTemp, newHolderTemp, 0).execute();
	}
	
	/**
	 * Returns the index of the first row with an equal file name, or -1 when none matches. With
	 * duplicate names, the earliest row wins.
	 */
	private int findDescHolderPosFromList(fileDescHolder descHolder){
		int pos = -1;
		
		for(int i = 0; i < fileDescHolders.size(); i++){
			Log.d("log_tag", "descHolder name " + descHolder.getFileName() + ": loopDescName " + fileDescHolders.get(i).getFileName());
			if(descHolder.getFileName().equals(fileDescHolders.get(i).getFileName())){//If found, get the position and break
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * Progress values come in pairs: bytes so far, then the expected total. The result tells
	 * onPostExecute whether to rename or show the error dialog.
	 */
	private class downloadTask extends AsyncTask<Void, Long, Boolean> {
		private fileDescHolder currentDescHolder;
		private fileDescHolder goalDescHolder;
		private int positionOfList;
		private File dlFile;
		
		public downloadTask(fileDescHolder currentDescHolder, fileDescHolder goalDescHolder, int position){
			this.currentDescHolder = currentDescHolder;
			this.goalDescHolder = goalDescHolder;
			this.positionOfList = position;
			this.dlFile = null;
		}
		
		/**
		 * Runs on the UI thread before doInBackground, so the placeholder row is listed before any
		 * progress arrives.
		 */
		protected void onPreExecute (){ //操作之前执行
			this.currentDescHolder.copyForNew(this.goalDescHolder);
			fileDescHolders.add(0,this.currentDescHolder);
			downloadAdapter.notifyDataSetChanged();
		}
		
		protected Boolean doInBackground(Void... params){ //子线程操作
	    	Boolean success = true;
	    	
	    	try{	    		
	    		// The goal's url is appended to the server base with no separator in between.
	    		success = findDownloadFileFromPath("http://media-server.example/main/audio" + this.goalDescHolder.getFileUrl(), this.currentDescHolder, this.goalDescHolder);
	    	}
	    	catch(Exception e){
	    		Log.e("log_tag", "Error occur in async task downloadTask doInBackground:" + e.toString());
	    		success = false;
	    	}
	    	
	    	return success;
		}
		
		private Boolean findDownloadFileFromPath(String path, fileDescHolder currHolder, fileDescHolder dstHolder){
			boolean success = true;
			try{
		    	URL url = new URL(path);
		    	URLConnection connection = url.openConnection();
		    	connection.connect();
		    	
		    	InputStream is = connection.getInputStream(); 
		    	
		    	if(is == null){
		    		Log.e("log_tag","error in findDownloadFileFromPath getting inpuy stream:null");
		    		success = false;
		    	}
		    	
	            String state = Environment.getExternalStorageState();
	            try{
		            // root is set only when storage is mounted; otherwise the stream is closed and
		            // the task fails.
		            if (Environment.MEDIA_MOUNTED.equals(state)) {
		            	root = Environment.getExternalStorageDirectory().getAbsolutePath();      	
		            }
		            else{
		            	is.close();
		            	return false; //Cannot mount SDcard
		            }
					
					this.dlFile = new File(root + "/" + "FE/" + currHolder.getFilePath());
			    	// Paths that resolve outside FE are rejected before any file is opened; for
			    	// example, "../x" resolves to root/x, which is not under root/FE.
			    	if(!isInsideFolder(this.dlFile, new File(root + "/" + "FE"))){
			    		is.close();
			    		return false;
			    	}
			    	
			    	FileOutputStream fos = new FileOutputStream(this.dlFile);
			    	byte[] buffer = new byte[1024];
			    	int readedByte = 0;
			    	
			        // read returns -1 at end of stream, which ends the loop.
			        while((readedByte = is.read(buffer)) > 0){ 		          
			        	fos.write(buffer, 0, readedByte);
			        	// The running byte count on the placeholder is sent with the expected
			        	// total so the bar can show a percentage.
			        	currHolder.setFileSize(currHolder.getFileSize() + readedByte);
			            
			            publishProgress(currHolder.getFileSize(), dstHolder.getFileSize());
			        }
			        is.close();
			        fos.flush();
			        fos.close();
	            }
	            catch(Exception e){
	            	Log.e("log_tag", "error in findDownloadFileFromPath (Step2):" + e.toString());
	            	success = false;
	            }
			}
			catch(Exception e){
				Log.e("log_tag", "error in findDownloadFileFromPath:" + e.toString());
				success = false;
			}
	        
	        return success;
		}
		
		private boolean isInsideFolder(File file, File base){
			try{
				// The separator is appended so a sibling folder only shares the prefix: root/FEX/a
				// starts with root/FE but not root/FE/, so it is rejected, and so is the base
				// itself.
				return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
			}
			catch(IOException e){
				return false;
			}
		}
		
		/**
		 * Runs on the UI thread. The row is looked up by name on each update because rows may have
		 * shifted or been rebuilt since the last one.
		 */
		protected void onProgressUpdate (Long... values){ //更新进度条
			try{
				super.onProgressUpdate(values);				
				
				this.positionOfList = findDescHolderPosFromList(currentDescHolder);
				Log.d("log_tag", "positionOfList=" + this.positionOfList);
				
				// getChildAt counts visible children only, so the first visible position is taken
				// off. A row off screen, or a -1 position, yields null, and the exception is logged.
				View wanted_view = DownloadActivity.listView.getChildAt(this.positionOfList - DownloadActivity.listView.getFirstVisiblePosition());
				Log.d("log_tag", "list_view=" + DownloadActivity.listView.getChildCount());
				
				Log.d("log_tag", "wanted_view=" + wanted_view);
				ProgressBar bar = (ProgressBar)wanted_view.findViewById(R.id.download_list_inner_wrapper).findViewById(R.id.download_list_relative_view).findViewById(R.id.downloadProgressBar);
				Log.d("log_tag", "bar=" + bar);
				bar.setVisibility(View.VISIBLE);
				
				// For example, 512000 of 2048000 bytes gives 25.0, and the bar is set to 25.
				Float new_progress = (values[0].floatValue()/values[1].floatValue()) * (100);
				
				bar.setProgress(new_progress.intValue());
				Log.d("progress", new_progress.toString());
			}
			catch(Exception e){
				Log.e("log_tag", "error in onProgressUpdate:" + e.toString());
			}
		}
		
		protected void onPostExecute (Boolean result){ //执行完成后
			if(result){
				super.onPostExecute(result);
				
				// The goal path's last segment is swapped for the final name; for example, path
				// "AUDIO/Talk.fe" with name "Talk.mp3" gives .../FE/AUDIO/Talk.mp3.
				File renameTarget = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "FE/" + goalDescHolder.getFilePath().replace(goalDescHolder.getFilePath().substring(goalDescHolder.getFilePath().lastIndexOf("/") + 1), goalDescHolder.getFileName()));
				// The && short-circuits, so no rename is tried when the target falls outside FE.
				boolean rename_success = isInsideFolder(renameTarget, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "FE")) && this.dlFile.renameTo(renameTarget);
				
				if(!rename_success){
					try{
						this.wait(2000);
					}
					catch(Exception e){
						Log.e("log_tag", "error is waiting in the DL thread:" + e.toString());
					}
				}
				
				// The list may have been rebuilt since, when the screen came back: the row is then
				// found again by name, or put back at the top when the rebuild missed it.
				this.positionOfList = findDescHolderPosFromList(currentDescHolder);
				if(this.positionOfList == -1){
					fileDescHolders.add(0, this.currentDescHolder);
					this.positionOfList = 0;
				}
				
				// The row's own view, while it is on screen.
				View row = DownloadActivity.listView.getChildAt(this.positionOfList - DownloadActivity.listView.getFirstVisiblePosition());
				// The row view is null while scrolled off screen; the list data is still updated
				// below.
				if(row != null){
					ProgressBar bar = (ProgressBar)row.findViewById(R.id.download_list_inner_wrapper).findViewById(R.id.download_list_relative_view).findViewById(R.id.downloadProgressBar);
					Log.d("log_tag", "bar=" + bar);
					bar.setVisibility(View.GONE);
				}
				
				// The row gets the final name and path so taps and the media scanner use the
				// renamed file.
				DownloadActivity.fileDescHolders.get(positionOfList).setFileName(this.goalDescHolder.getFileName());
				DownloadActivity.fileDescHolders.get(positionOfList).setFilePath(root + "/" + "FE/" + goalDescHolder.getFilePath().replace(goalDescHolder.getFilePath().substring(goalDescHolder.getFilePath().lastIndexOf("/") + 1), this.goalDescHolder.getFileName()));
				
				downloadAdapter.notifyDataSetChanged();
			
				// The scan broadcast asks the media scanner to index the new file so other audio
				// apps can list it.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(DownloadActivity.fileDescHolders.get(positionOfList).getFilePath()));
				intent.setData(uri);
				sendBroadcast(intent);
				
				try{
					// A trimmed response of "0" counts as success; any other response, or an
					// exception, is only logged.
					String response = EntityUtils.toString(AndroidUtility.queryServerPHP("http://media-server.example/main/php/" + "submitMP3count.php?filename=" + goalDescHolder.getFileUrl().substring(goalDescHolder.getFileUrl().lastIndexOf("/") + 1) + "&path=" + goalDescHolder.getFileUrl()), "UTF-8").trim();
					if(!response.equals("0"))
					{
						Log.e("log_tag", "Error when increasing count to DB");
					}
				}
				catch(Exception e){
					Log.e("log_tag", "Error when finish dl and passing count to server: " + e.toString());
				}
			}
			else{
				// Any failure, including unmounted storage or a rejected path, ends in this one
				// dialog.
				builder.setMessage("下载时出现错误！请重试");
				builder.setCancelable(false);
				builder.setTitle("出现错误！");
            	builder.setPositiveButton("确定", new onErrorCloseButton());
            	builder.show();
			}
		}
	}

	/**
	 * Closes every dialog this activity shows; none has a second button or other action.
	 */
	private class onErrorCloseButton implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
}
