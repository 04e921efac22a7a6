/*
 * Builds the app's tabbed main screen. The three parallel arrays give, at each index, the activity
 * a tab hosts, its label and its icon. onCreate turns each index into one tab whose content is an
 * intent for that activity, then selects the first tab.
 */
package com.example.hellotabwidget;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.MelriRa.Ixin.R;

/**
 * The main screen: five tabs, news first.
 */
@SuppressWarnings("deprecation")
public class HelloTabWidgetActivity extends TabActivity {
	/**
	 * The three arrays are read with the same index, so they must keep the same length and order;
	 * a shorter label or icon array would throw ArrayIndexOutOfBoundsException in onCreate.
	 */
	private static final Class<?>[] TAB_ACTIVITIES = {NewsActivity.class, AlbumsActivity.class, LoginActivity.class, SongsActivity.class, MoreActivity.class};
	private static final String[] TAB_LABELS = {"首页", "资源", "留言", "预约辅导", "更多"};
	private static final int[] TAB_ICONS = {R.drawable.ic_tab_news, R.drawable.ic_tab_albums, R.drawable.ic_tab_message, R.drawable.ic_tab_songs, R.drawable.ic_tab_more};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			Intent intent = new Intent().setClass(this, TAB_ACTIVITIES[i]);
			// Each tab's tag is its activity's simple name, so tags stay distinct only while no
			// class appears twice in TAB_ACTIVITIES.
			TabHost.TabSpec spec = tabHost.newTabSpec(TAB_ACTIVITIES[i].getSimpleName()).setIndicator(TAB_LABELS[i], res.getDrawable(TAB_ICONS[i])).setContent(intent);
			tabHost.addTab(spec);
		}
		
		tabHost.setCurrentTab(0);
	}
}
