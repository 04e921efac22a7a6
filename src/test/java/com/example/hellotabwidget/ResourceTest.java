/*
 * Covers the resource sections in AlbumsActivity and the per-section list in Resource2. Both
 * screens fill main3_listView1 from a background fetch, so listOf polls until an adapter is set;
 * section builds a Resource2 with a url extra. Fetched lists are written under FE/CACHE, and the
 * offline and failure checks read that cache back. Two tests first create an activity without
 * resuming it, to show the adapter is still null at that point.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The resource sections and a section's list. */
public class ResourceTest extends AppTestBase {
	/**
	 * The section id is appended to this prefix. Row 1 of the sections maps to id 4.
	 */
	private static final String SECTION_URL = "http://www.media-app.example/main/php/readdb_2.php?cat_id=";

	/** The screen's list, once its background fetch has filled it. */
	private static ListView listOf(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.main3_listView1);
		await(() -> list.getAdapter() != null);
		return list;
	}

	private static Resource2 section(String url) {
		return Robolectric.buildActivity(Resource2.class, new Intent().putExtra("url", url)).setup().get();
	}

	@Test
	public void sectionsShowTheirIconsAreCachedAndOpenTheirList() throws Exception {
		ActivityController<AlbumsActivity> created = Robolectric.buildActivity(AlbumsActivity.class).create();
		// Only create has run, so a null adapter shows the list is not filled inside onCreate.
		assertNull("the sections are fetched off the main thread", ((ListView) created.get().findViewById(R.id.main3_listView1)).getAdapter());
		AlbumsActivity albums = created.start().resume().visible().get();
		ListView list = listOf(albums);
		drawScreen(albums, "resources");
		assertEquals(9, list.getAdapter().getCount());
		// Eight icons are checked against nine rows. The ninth row is checked only by what it
		// opens.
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
		// The last row starts its list without a url extra rather than with a section url.
		assertFalse("section 11 opens its list without a url", nextStarted(albums).hasExtra("url"));

		goOffline();
		assertEquals(9, listOf(Robolectric.buildActivity(AlbumsActivity.class).setup().get()).getAdapter().getCount());
	}

	@Test
	public void aSectionListsItsRowsCachesThemAndOpensTextOrAudio() {
		ActivityController<Resource2> created = Robolectric.buildActivity(Resource2.class, new Intent().putExtra("url", SECTION_URL + "4")).create();
		assertNull("the rows are fetched off the main thread", ((ListView) created.get().findViewById(R.id.main3_listView1)).getAdapter());
		Resource2 health = created.start().resume().visible().get();
		ListView list = listOf(health);
		// Section 4 yields two rows, and the first shows the book icon of a text item.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.book, iconOf(row(list, 0).findViewById(R.id.icon)));
		assertTrue(sd("FE/CACHE/Resource2List.JSON").length() > 0);
		clickRow(list, 1);
		Intent web = nextStarted(health);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("压力与睡眠", web.getStringExtra("desc"));

		Resource2 care = section(SECTION_URL + "9");
		clickRow(listOf(care), 0);
		Intent audio = nextStarted(care);
		assertEquals(TestAudioActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("61", audio.getStringExtra("dir"));

		goOffline();
		// The last online fetch was section 9's one-row list, and all sections share
		// Resource2List.JSON. So offline, section 4 shows one row even though it had two online.
		assertEquals("offline, the last list comes from FE/CACHE", 1, listOf(section(SECTION_URL + "4")).getAdapter().getCount());
	}

	@Test
	public void aFailedFetchKeepsTheCachedListAndOddRadioRowsStillOpen() throws Exception {
		cache("Resource2List.JSON", ODD_RADIO_ROWS);
		// A url that returns no list leaves the adapter empty but must not overwrite the seeded
		// cache. The next line compares the cache file byte for byte.
		assertEquals(0, listOf(section("http://www.media-app.example/main/php/no_such_list.php")).getAdapter().getCount());
		assertEquals(ODD_RADIO_ROWS, new String(java.nio.file.Files.readAllBytes(sd("FE/CACHE/Resource2List.JSON").toPath()), "UTF-8"));

		goOffline();
		// Offline, section 3 is served from the seeded cache, whatever its own online rows would
		// be.
		Resource2 cached = section(SECTION_URL + "3");
		assertOddRadioRowsOpen(cached, listOf(cached));
	}
}
