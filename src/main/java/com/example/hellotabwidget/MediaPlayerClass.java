/*
 * Wraps one MediaPlayer that plays one remote audio stream at a time. The completion and error
 * callbacks both reset the player to idle, so playFromURL can start the next stream without a
 * separate stop, while release ends all use of the player.
 */
package com.example.hellotabwidget;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerClass {
	public MediaPlayer player;
	public MediaPlayer.OnBufferingUpdateListener bufferUpdate_listener;
	public MediaPlayer.OnCompletionListener complete_listener;
	public MediaPlayer.OnErrorListener error_listener;
	
	MediaPlayerClass(){
		this.player=new MediaPlayer();
		this.complete_listener=new completeListenerClass();
		this.error_listener=new errorListenerClass();
		
		this.player.setOnCompletionListener(this.complete_listener);
		this.player.setOnErrorListener(this.error_listener);
	}
	
	public void playFromURL(String base_URL,String audio_url){
		String encoded_url;
		try{
			// reset takes the player back to idle from any state: playing, prepared or failed
			this.player.reset();
			encoded_url=base_URL+audio_url;
			this.player.setDataSource(encoded_url);
			// prepare() is synchronous, so the calling thread waits until the stream is ready to
			// play.
			this.player.prepare();
			this.player.start();
		}catch(Exception e){
			Log.e("log_tag","Error in getting the audio from URL: "+e.toString());
		}
	}
	public void stopPlay(){
		try{
			// When nothing is playing, stop and reset are skipped, so an idle or paused player is
			// left as it is.
			if(this.player.isPlaying()){
				this.player.stop();
				this.player.reset();
			}
		}catch(Exception e){
			Log.e("log_tag","Error in stopping the audio playing: "+e.toString());
		}
	}
	public boolean is_player_playing(){
		boolean playing ;
		try{
			playing=this.player.isPlaying();
		}catch(Exception e){
			// A state in which isPlaying throws, such as after release, is reported as playing.
			playing =true;
			Log.e("log_tag","Error in check is_playing(): "+e.toString());
		}
		return playing; 
	}
	public void release(){
		try{
			this.player.release();
		}catch(Exception e){
			Log.e("log_tag","Error in releasing the media object: "+e.toString());
		}

	}
	
	private class completeListenerClass implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			//reset player when finished
			try{
				MediaPlayerClass.this.player.reset();
			}catch(Exception e){
				Log.e("log_tag","Error in completeListener: "+e.toString());
			}
		}
	}
	
	
	private class errorListenerClass implements MediaPlayer.OnErrorListener{
		@Override
		public boolean onError(MediaPlayer mp, int what_error, int extra) {
			//reset player when error occurred 
			try{
				MediaPlayerClass.this.player.reset();
				Log.d("log_tag","Sth happened for the player");
			}catch(Exception e){
				//Some error when reset the MP
				Log.e("log_tag","Error in errorListener: "+e.toString());
			}
			// Returning false makes MediaPlayer also call the completion listener, which resets
			// the player once more.
			return false;
		}
	}
	


}
