/*
 * Builds a picker screen where tapping any of twenty-seven images launches EmotionActivity with a
 * fixed set of text extras. All wiring happens once in onCreate: the layout is inflated, then each
 * ImageView is looked up by ID and given its own anonymous click listener. The listeners share no
 * state. Each one builds a fresh explicit Intent from hard-coded string literals, so adding or
 * changing an emotion means editing its block here. EmotionActivity is started without requesting
 * a result, so nothing comes back to this screen.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.MelriRa.Ixin.R;

/**
 * Each image in the todayemotion layout opens EmotionActivity for one emotion. A tap sends three
 * extras: an Itemid, the article URL for that emotion, and the emotion label shown to the user.
 */
public class todayemotion extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first; Android throws SuperNotCalledException if an Activity
		// subclass skips it.
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any lookup. findViewById searches the current content
		// view, so calling it earlier would return null and the setOnClickListener calls below
		// would throw NullPointerException.
		setContentView(R.layout.todayemotion);
		
		// Each ImageView ID looked up in this method must exist in the todayemotion layout. A
		// missing ID yields null here and crashes onCreate before the remaining listeners are
		// attached.
		ImageView Img2=(ImageView)findViewById(R.id.ImageView2);   
		// Listeners are anonymous inner classes, so each keeps a reference to this activity for as
		// long as its view holds it. That is what lets them start activities from the activity
		// context.
		Img2.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	// todayemotion.this is needed because inside the listener plain this is the
			    	// listener object, which is not a Context. The explicit class target means
			    	// EmotionActivity must be declared in the manifest, or startActivity throws
			    	// ActivityNotFoundException.
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	// All three extras are put as Strings, so the receiver has to read them with
			    	// getStringExtra. Reading Itemid with getIntExtra would not find an int and
			    	// would return the default.
			    	intent.putExtra("Itemid","30");
			    	// The Itemid extra repeats the Itemid query parameter in the URL, while the
			    	// article id parameter is a separate number: here Itemid 30 pairs with id=253.
			    	// Every URL also ends with the same device=iphone parameter. Keep both Itemid
			    	// values in step when editing a block.
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=253&Itemid=30&device=iphone");
			    	// The label is passed to the next screen unchanged. It is a literal here, not
			    	// a string resource, so it is not localized through res/values.
			    	intent.putExtra("emotion", "喜乐");
			    	// startActivity from an Activity context needs no FLAG_ACTIVITY_NEW_TASK. The
			    	// new screen goes onto this task's back stack, so Back returns here.
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		// From here on every block follows the same four steps. Only the view ID, the Itemid
		// extra, the URL's id and Itemid parameters, and the label change.
		ImageView Img3=(ImageView)findViewById(R.id.ImageView3);   
		Img3.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","31");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=252&Itemid=31&device=iphone");
			    	intent.putExtra("emotion", "兴奋");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		// View IDs jump from ImageView3 to ImageView5, and later from ImageView7 to ImageView10.
		// Only IDs named in this method receive a listener from this class.
		ImageView Img5=(ImageView)findViewById(R.id.ImageView5);   
		Img5.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","34");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=250&Itemid=34&device=iphone");
			    	intent.putExtra("emotion", "满足");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img6=(ImageView)findViewById(R.id.ImageView6);   
		Img6.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","35");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=249&Itemid=35&device=iphone");
			    	intent.putExtra("emotion", "希望");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img7=(ImageView)findViewById(R.id.ImageView7);   
		Img7.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","36");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=254&Itemid=36&device=iphone");
			    	intent.putExtra("emotion", "自信");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		// Itemid values are not ordered by view number: ImageView10 sends 41 while ImageView11
		// sends 40. Find a block by its view ID, not by its place in an Itemid sequence.
		ImageView Img10=(ImageView)findViewById(R.id.ImageView10);   
		Img10.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","41");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=243&Itemid=41&device=iphone");
			    	intent.putExtra("emotion", "平静");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img11=(ImageView)findViewById(R.id.ImageView11);   
		Img11.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","40");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=244&Itemid=40&device=iphone");
			    	intent.putExtra("emotion", "沉闷");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img12=(ImageView)findViewById(R.id.ImageView12);   
		Img12.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","42");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=242&Itemid=42&device=iphone");
			    	intent.putExtra("emotion", "寂寞");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		// ImageView13 sends Itemid 38 and article id 246. The view number, the Itemid and the
		// article id are three independent numbers in every block.
		ImageView Img13=(ImageView)findViewById(R.id.ImageView13);   
		Img13.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","38");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=246&Itemid=38&device=iphone");
			    	intent.putExtra("emotion", "紧张");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img14=(ImageView)findViewById(R.id.ImageView14);   
		Img14.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","43");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=255&Itemid=43&device=iphone");
			    	intent.putExtra("emotion", "担忧");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img15=(ImageView)findViewById(R.id.ImageView15);   
		Img15.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","39");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=245&Itemid=39&device=iphone");
			    	intent.putExtra("emotion", "恐惧");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img16=(ImageView)findViewById(R.id.ImageView16);   
		Img16.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	// Tapping ImageView16 sends Itemid "47" and a URL whose parameters read
			    	// id=237&Itemid=47. The label extra is the only field that does not also
			    	// appear inside the URL.
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","47");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=237&Itemid=47&device=iphone");
			    	intent.putExtra("emotion", "受惊");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img17=(ImageView)findViewById(R.id.ImageView17);   
		Img17.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	// This URL carries a two-digit article id (86), as do ImageView18, ImageView29
			    	// and ImageView31, while the rest fall between 235 and 276. The URL is passed
			    	// verbatim; nothing here builds or checks it.
			    	intent.putExtra("Itemid","50");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=86&Itemid=50&device=iphone");
			    	intent.putExtra("emotion", "伤心");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img18=(ImageView)findViewById(R.id.ImageView18);   
		Img18.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","51");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=85&Itemid=51&device=iphone");
			    	intent.putExtra("emotion", "悲痛");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img19=(ImageView)findViewById(R.id.ImageView19);   
		Img19.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	// Across all blocks the Itemid values run from 30 to 58 with no value used
			    	// twice; 32 and 33 do not appear. ImageView19 holds the highest, 58.
			    	intent.putExtra("Itemid","58");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=276&Itemid=58&device=iphone");
			    	intent.putExtra("emotion", "惭愧");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img20=(ImageView)findViewById(R.id.ImageView20);   
		Img20.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","49");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=235&Itemid=49&device=iphone");
			    	intent.putExtra("emotion", "后悔");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img21=(ImageView)findViewById(R.id.ImageView21);   
		Img21.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","45");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=239&Itemid=45&device=iphone");
			    	intent.putExtra("emotion", "困扰");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img22=(ImageView)findViewById(R.id.ImageView22);   
		Img22.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	// When copying a block, update both Itemid places: here 55 appears in the
			    	// extra and again in the URL.
			    	intent.putExtra("Itemid","55");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=273&Itemid=55&device=iphone");
			    	intent.putExtra("emotion", "失望");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img23=(ImageView)findViewById(R.id.ImageView23);   
		Img23.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","46");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=256&Itemid=46&device=iphone");
			    	intent.putExtra("emotion", "无助");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img24=(ImageView)findViewById(R.id.ImageView24);   
		Img24.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","56");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=274&Itemid=56&device=iphone");
			    	intent.putExtra("emotion", "无望");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img25=(ImageView)findViewById(R.id.ImageView25);   
		Img25.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","57");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=275&Itemid=57&device=iphone");
			    	intent.putExtra("emotion", "受挫");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		// ImageView26 sends Itemid 48 with article id 236. As in every block, the Intent is
		// created fresh inside onClick, so no extras carry over from an earlier tap.
		ImageView Img26=(ImageView)findViewById(R.id.ImageView26);   
		Img26.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","48");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=236&Itemid=48&device=iphone");
			    	intent.putExtra("emotion", "沮丧");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img27=(ImageView)findViewById(R.id.ImageView27);   
		Img27.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","44");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=240&Itemid=44&device=iphone");
			    	intent.putExtra("emotion", "烦恼");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img28=(ImageView)findViewById(R.id.ImageView28);   
		Img28.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","37");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=247&Itemid=37&device=iphone");
			    	intent.putExtra("emotion", "猜疑");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img29=(ImageView)findViewById(R.id.ImageView29);   
		Img29.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","52");
			    	// Another two-digit article id (84). Like the others, it travels only inside
			    	// the url extra, with no extra of its own.
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=84&Itemid=52&device=iphone");
			    	intent.putExtra("emotion", "愤怒");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img30=(ImageView)findViewById(R.id.ImageView30);   
		Img30.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","53");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=257&Itemid=53&device=iphone");
			    	intent.putExtra("emotion", "怨恨");
			    	todayemotion.this.startActivity(intent);		
		 }});
		
		ImageView Img31=(ImageView)findViewById(R.id.ImageView31);   
		Img31.setOnClickListener(new View.OnClickListener() {   
		 @Override   
		public void onClick(View v) { 
			    	// After this last block onCreate returns. From then on, the only code from
			    	// this class that runs is these listeners, each time its image is tapped.
			    	Intent intent= new Intent(todayemotion.this ,EmotionActivity.class);
			    	intent.putExtra("Itemid","54");
			    	intent.putExtra("url", "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=83&Itemid=54&device=iphone");
			    	intent.putExtra("emotion", "妒忌");
			    	todayemotion.this.startActivity(intent);		
		 }});
	}
}
