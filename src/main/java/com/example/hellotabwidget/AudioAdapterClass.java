/*
 * Shows a list of named audio entries, one row per URL, each with a text label and a play/stop
 * button that drives a shared MediaPlayerClass. getView reuses rows through a ViewHolder kept in
 * the row's tag. It gives each row a fresh PlayButtonListener bound to that row's holder, position
 * and URL. The adapter and its listeners share last_clicked_position and last_clicked_button:
 * getView draws the stop icon on the row whose position matches, and onClick reads and updates
 * both to move playback from one row to another. Starting playback also sends a count request
 * through AndroidUtility.submitCount.
 */
package com.example.hellotabwidget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AudioAdapterClass extends BaseAdapter {
	private LayoutInflater mInflater; //设置为自定义渲染对象的成员变量
    private Context mContext;
    private ImageView last_clicked_button;
    private int last_clicked_position;
    private MediaPlayerClass playerClass;
    private ArrayList<String> names_list;
    private ArrayList<String> urls_list;
	
    /**
     * Both lists are copied, so the caller's later changes don't reach the adapter. The row count
     * comes from the URL list but labels come from the names list, so names needs at least as many
     * entries as URLs.
     */
    AudioAdapterClass(Context context, int layout_resource_to_expand, ArrayList<String> string_names, ArrayList<String> string_urls, MediaPlayerClass media_player, String title){
    	this.playerClass = media_player;
    	this.names_list = new ArrayList<String>(string_names);
    	this.urls_list = new ArrayList<String>(string_urls);
    	
    	//设置上下文对象
        this.mContext = context; 
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取系统服务
        this.last_clicked_button = null;
        // -1 matches no real position, so every row starts with the play icon until a button is
        // tapped.
        this.last_clicked_position = -1;
	}
	
	@Override
	public int getCount() {
		// The row count follows urls_list, not names_list.
		return this.urls_list.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the row's URL string, not its label.
		return this.urls_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if(convertView==null)
        {
            convertView = this.mInflater.inflate(R.layout.audio_list_view_layout, null);
            //绑定布局文件UI组件到Holder的两个组件上
            holder=new ViewHolder();
            holder.setAudio_text((TextView)convertView.findViewById(R.id.list_text_view));
            holder.setAudio_play_button((ImageView)convertView.findViewById(R.id.list_play_button));
            //绑定Holder对象到ConvertView上
            convertView.setTag(holder);
        }else{
            //从ConvertView上取出Holder对象
            holder=(ViewHolder)convertView.getTag();
        }
        //绑定各个UI组件的值
        holder.getAudio_text().setText(this.names_list.get(position).toString());
        // A recycled row still carries the icon of the row it showed before, so both branches set
        // it: stop for the last clicked position, play for every other.
        if(position == this.last_clicked_position){
        	holder.getAudio_play_button().setImageResource(R.drawable.stop);
        }
        else{
        	holder.getAudio_play_button().setImageResource(R.drawable.play);
        }
        
        // A new listener is made on each bind because a recycled button now stands for this
        // position and URL; the old listener would act on the row it showed before.
        PlayButtonListener playButtonListener = new PlayButtonListener(holder, position, this.urls_list.get(position), this.playerClass, this);
        holder.getAudio_play_button().setOnClickListener(playButtonListener);
        
        return convertView;
    }
	
	/**
	 * Holds the two child views, found once at inflation, so later binds skip findViewById.
	 */
	private static class ViewHolder{
		private TextView audio_text;
        private ImageView audio_play_button;
               
        public TextView getAudio_text() {
			return audio_text;
		}

		public ImageView getAudio_play_button() {
			return audio_play_button;
		}

		public void setAudio_text(TextView tv){
        	this.audio_text = tv;
        }
        public void setAudio_play_button(ImageView apb){
        	this.audio_play_button = apb;
        }
	}
	
	/**
	 * Its position and url are fixed when getView creates it, while the holder's button may later
	 * be rebound to another row.
	 */
	private class PlayButtonListener implements View.OnClickListener{
		private int position; 
		private String url; 
		private MediaPlayerClass player_class; 
		private ViewHolder holder; 
		private AudioAdapterClass audio_adapter_class; 
		
		PlayButtonListener(int pos){
			this.position = pos; 
			this.url = ""; 
			this.player_class = null; 
			this.holder = null; 
			this.audio_adapter_class = null; 
		}
		
		PlayButtonListener(ViewHolder vh, int pos, String u, MediaPlayerClass pClass, AudioAdapterClass aaC){
			this.holder = vh; 
			this.position = pos; 
			this.url = u; 
			this.player_class = pClass; 
			this.audio_adapter_class = aaC; 
		}
		
		@Override
		public void onClick(View v)
		{
			// Three cases: nothing playing starts this row; playing with this row as the last
			// clicked stops it; playing with another row last clicked stops that one, resets its
			// icon and starts this row.
			try{
				if(!this.player_class.is_player_playing()){
					//Start playing the audio
					this.player_class.playFromURL("http://media-server.example/main/audio/", this.url);
		        	// The icon switches to stop before the count request. The request's path is
		        	// the whole url URL-encoded and its filename is the part after the last '/',
		        	// so "x/y/a b.mp3" sends path x%2Fy%2Fa+b.mp3 and filename a+b.mp3.
		        	this.holder.getAudio_play_button().setImageResource(R.drawable.stop); //Change the Image resource of the play button
		        	//Increase the play count of the audio, off the main thread
		        	AndroidUtility.submitCount("http://media-server.example/main/php/" + "submitMP3count.php?path=" + URLEncoder.encode(this.url, "UTF-8") + "&filename=" + URLEncoder.encode(this.url.substring(this.url.lastIndexOf("/") + 1), "UTF-8"));
		        		
					// Both the button and the position are recorded so that the next tap, or a
					// later getView, can tell which row owns playback.
					this.audio_adapter_class.setLast_clicked_button(this.holder.getAudio_play_button());//Remember the clicked button
					AudioAdapterClass.this.last_clicked_position = this.position;
				}
				else{
					// Playback stops first in both branches, before any icon or position changes.
					this.player_class.stopPlay();
					// For example, tapping row 3 while last_clicked_position is 3 stops the
					// current row. Tapping row 5 in that state switches to row 5.
					if(this.position == this.audio_adapter_class.getLast_clicked_position()){
						this.holder.getAudio_play_button().setImageResource(R.drawable.play); //Change the Image resource of the play button
						// Back to -1, so no row draws the stop icon on its next getView.
						AudioAdapterClass.this.last_clicked_position = -1;
					}
					else{
						//Change the previous clicked button to play
						this.audio_adapter_class.last_clicked_button.setImageResource(R.drawable.play); 
						//Change the image resource of the current OnClick's button
						this.holder.getAudio_play_button().setImageResource(R.drawable.stop); 
						//Replace the "previous" OnClickButton to current button that's clicked
						this.audio_adapter_class.setLast_clicked_button(this.holder.getAudio_play_button()); 
						AudioAdapterClass.this.last_clicked_position = this.position;
						//Start playing the audio
						this.player_class.playFromURL("http://media-server.example/main/audio/", this.url); 
						//Increase the play count of the audio, off the main thread
			        	AndroidUtility.submitCount("http://media-server.example/main/php/" + "submitMP3count.php?path=" + URLEncoder.encode(this.url, "UTF-8") + "&filename=" + URLEncoder.encode(this.url.substring(this.url.lastIndexOf("/") + 1), "UTF-8"));
					}
				}
			}
			catch(Exception e){
				// Any failure is only logged. Icon and position changes made before the failure
				// stay.
				Log.e("log_tag", "Error in on_click() for PlayButtonListener: " + e.toString());
			}
		}
	}

	public ImageView getLast_clicked_button() {
		return last_clicked_button;
	}

	public void setLast_clicked_button(ImageView last_clicked_button) {
		this.last_clicked_button = last_clicked_button;
	}

	public int getLast_clicked_position() {
		return last_clicked_position;
	}

	public void setLast_clicked_position(int last_clicked_position) {
		this.last_clicked_position = last_clicked_position;
	}
}
