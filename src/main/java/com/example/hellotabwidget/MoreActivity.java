/*
 * Shows a fixed list of six menu entries and opens a screen for whichever row is tapped. Row 5
 * shares a text message through the system chooser, and rows 0 to 4 each start their own activity.
 * The click handler relies on each row's position in catsName to pick the action.
 */
package com.example.hellotabwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

public class MoreActivity extends Activity {
	private ListView listCats;
	/**
	 * The order of this array defines the actions: index 0 opens todayemotion, 1 aboutliangyou, 2
	 * aboutIloveapp, 3 FeedbackActivity, 4 DownloadActivity and 5 the share chooser.
	 */
	private String[] catsName ={"写我心情", "关于晨星之声", "关于 i 关怀心磁场", "反馈", "下载频道", "分享"};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testing);
		
		listCats =(ListView)findViewById(R.id.listView1);
		    
		 listCats.setAdapter(new ArrayAdapter<String>(
					this, R.layout.blacktext,R.id.list_content, catsName));
		 listCats.setTextFilterEnabled(true);
		 listCats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// ArrayAdapter reports each row's id as its position, so tapping the sixth
					// entry gives item_num 5, the share branch.
					int item_num = Long.valueOf(id).intValue();

					if (item_num == 5)
					{
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						String shareBody = "晨星之声“i 关怀心磁场”手机应用程式是一个“全人关怀辅导”的工具，我已经下载使用，你也快来下载吧！\n\nhttp://www.radio.example/Common/Reader/News/ShowNews.jsp?Nid=23681&Pid=1&Version=0&Cid=1210&Charset=gb2312";
						sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
								"快来下载“i 关怀心磁场”手机应用程式");

						// Wrapping the send intent in createChooser shows the app picker with this
						// title, rather than sending straight to a default app.
						startActivity(Intent.createChooser(sharingIntent,"分享"));
					}
					//click on download
					if (item_num == 4)
					{
						// The list view's context is this activity, so this is equivalent to the
						// MoreActivity.this form used by the other branches.
						Intent intent = new Intent(((View) view.getParent()).getContext(),DownloadActivity.class);
						startActivity(intent);
					}
					if (item_num == 3)
					{
						Intent newIntent = new Intent(MoreActivity.this, FeedbackActivity.class);
	    				MoreActivity.this.startActivity(newIntent);
					}
					
					
					if (item_num == 2)
					{
						Intent newIntent = new Intent(MoreActivity.this, aboutIloveapp.class);
	    				MoreActivity.this.startActivity(newIntent);
					}
					
					if (item_num == 1)
					{
						Intent newIntent = new Intent(MoreActivity.this, aboutliangyou.class);
	    				MoreActivity.this.startActivity(newIntent);
					}
					
					
					if (item_num == 0)
					{
						Intent newIntent = new Intent(MoreActivity.this, todayemotion.class);
	    				MoreActivity.this.startActivity(newIntent);
					}
				}
		 });
	}

}
