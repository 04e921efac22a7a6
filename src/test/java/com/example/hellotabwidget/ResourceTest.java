package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 6 and 7: the resource sections and a section's list. */
public class ResourceTest extends AppTestBase {
	private static final String SECTION_URL = "http://www.media-app.example/main/php/readdb_2.php?cat_id=";

	@Test
	public void sectionsShowTheirIconsAreCachedAndOpenTheirList() throws Exception {
		AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.main3_listView1);
		drawScreen(albums, "resources");
		assertEquals(9, list.getAdapter().getCount());
		int[] icons = {R.drawable.belief, R.drawable.health, R.drawable.friendlove, R.drawable.growup, R.drawable.marriage, R.drawable.addicted, R.drawable.care, R.drawable.work};
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], iconOf(row(list, i).findViewById(R.id.icon)));
		}
		assertEquals("信仰", ((TextView) row(list, 0).findViewById(R.id.list_content)).getText().toString());
		assertTrue(sd("FE/CACHE/ResourceList.JSON").length() > 0);

		clickRow(list, 1);
		Intent section = nextStarted(albums);
		assertEquals(Resource2.class.getName(), section.getComponent().getClassName());
		assertEquals(SECTION_URL + "4", section.getStringExtra("url"));
		clickRow(list, 8);
		assertFalse("section 11 opens its list without a url", nextStarted(albums).hasExtra("url"));

		goOffline();
		list = (ListView) Robolectric.buildActivity(AlbumsActivity.class).setup().get().findViewById(R.id.main3_listView1);
		assertEquals(9, list.getAdapter().getCount());
	}

	@Test
	public void aSectionListsItsRowsCachesThemAndOpensTextOrAudio() {
		Resource2 health = Robolectric.buildActivity(Resource2.class, new Intent().putExtra("url", SECTION_URL + "4")).setup().get();
		ListView list = (ListView) health.findViewById(R.id.main3_listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.book, iconOf(row(list, 0).findViewById(R.id.icon)));
		assertTrue(sd("FE/CACHE/Resource2List.JSON").length() > 0);
		clickRow(list, 1);
		Intent web = nextStarted(health);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("压力与睡眠", web.getStringExtra("desc"));

		Resource2 care = Robolectric.buildActivity(Resource2.class, new Intent().putExtra("url", SECTION_URL + "9")).setup().get();
		clickRow((ListView) care.findViewById(R.id.main3_listView1), 0);
		Intent audio = nextStarted(care);
		assertEquals(TestAudioActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("61", audio.getStringExtra("dir"));

		goOffline();
		Resource2 cached = Robolectric.buildActivity(Resource2.class, new Intent().putExtra("url", SECTION_URL + "4")).setup().get();
		assertEquals("offline, the last list comes from FE/CACHE", 1, ((ListView) cached.findViewById(R.id.main3_listView1)).getAdapter().getCount());
	}
}
