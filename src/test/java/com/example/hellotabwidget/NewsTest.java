/*
 * Exercises the home page built by NewsActivity against live, cached and empty data. openNews
 * builds the activity and polls until its list view exists, because the page fills through
 * background work. title reads one row's text. Online runs write the JSON and the banner images
 * under FE/CACHE. The offline tests rely on that cache: they either open the page online first or
 * seed it with a fixed payload before cutting the network.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home page online and offline, and what its rows and banners open. */
public class NewsTest extends AppTestBase {
	private NewsActivity openNews() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The list view is looked up repeatedly because it appears only after the background fetch
		// has built the page.
		await(() -> news.findViewById(R.id.listView1) != null);
		return news;
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.list_content)).getText().toString();
	}

	@Test
	public void onlineTheHomePageShowsBannersAndRowsCachesThemAndAsksTheMood() throws Exception {
		NewsActivity news = openNews();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("信心的功课", title(list, 0));
		// Row icons follow the row kind: headphones for row 0, a text document for row 1 and a
		// book for row 2.
		assertEquals(R.drawable.headphones, iconOf(row(list, 0).findViewById(R.id.icon)));
		assertEquals(R.drawable.text_document_default, iconOf(row(list, 1).findViewById(R.id.icon)));
		assertEquals(R.drawable.book, iconOf(row(list, 2).findViewById(R.id.icon)));
		Gallery gallery = (Gallery) news.findViewById(R.id.bannerGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertNotNull(((ImageView) row(gallery, 0).findViewById(R.id.banner_imageView)).getDrawable());
		// The two JSON payloads and all three banner images must be non-empty on the SD card,
		// because the offline test reads them back.
		for (String cached : new String[] {"bannerGallery.JSON", "newsList.JSON", "banner0.jpeg", "banner1.jpeg", "banner2.jpeg"}) {
			assertTrue(cached, sd("FE/CACHE/" + cached).length() > 0);
		}

		drawScreen(news, "news");
		AlertDialog mood = latestDialog();
		// The dialog text is split on a space and only its second piece is compared, so whatever
		// comes before the question is ignored.
		assertEquals("你现在的情绪如何？", dialogText(mood).split(" ")[1]);
		clickPositive(mood);
		assertEquals(todayemotion.class.getName(), nextStarted(news).getComponent().getClassName());
	}

	@Test
	public void offlineTheHomePageComesBackFromTheCacheAndOffersToLeave() {
		// The first, online open fills FE/CACHE. Only after that is the network cut and a second
		// page built from the cache.
		openNews();
		goOffline();
		NewsActivity news = openNews();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("职场里的压力", title(list, 3));
		Gallery gallery = (Gallery) news.findViewById(R.id.bannerGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertNotNull(((ImageView) row(gallery, 0).findViewById(R.id.banner_imageView)).getDrawable());

		AlertDialog offline = null;
		// Several dialogs may have been shown. The loop keeps the last one that carries the
		// offline notice, and its positive button must finish the page.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && dialogText((AlertDialog) d).contains("暂时离线")) offline = (AlertDialog) d;
		}
		clickPositive(offline);
		assertTrue(news.isFinishing());
	}

	@Test
	public void theRowsAreFetchedInTheBackgroundNotWhenThePageIsBuilt() {
		// Tasks are held while only create runs, then released, and the network is cut before
		// idling. Four rows afterwards means the fetch queued at creation did the work, not code
		// run inline in onCreate.
		holdTasks();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).create().get();
		runHeldTasks();
		goOffline();
		idle();
		assertEquals(4, ((ListView) news.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void radioRowsWithoutTheArticleMarkerOrATrailingAmpersandStillOpen() throws Exception {
		// The cached list is replaced by ODD_RADIO_ROWS before going offline, so the page can show
		// only those rows.
		cache("newsList.JSON", ODD_RADIO_ROWS);
		goOffline();
		NewsActivity news = openNews();
		assertOddRadioRowsOpen(news, (ListView) news.findViewById(R.id.listView1));
	}

	@Test
	public void offlineWithNothingCachedThePageIsEmpty() {
		goOffline();
		NewsActivity news = openNews();
		assertEquals(0, ((ListView) news.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(0, ((Gallery) news.findViewById(R.id.bannerGallery)).getAdapter().getCount());
	}

	@Test
	public void rowsAndAdvertBannersOpenTheirScreens() {
		NewsActivity news = openNews();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		// Row 1 is an article: it opens WebActivity with its title as desc and a url carrying id
		// 201.
		clickRow(list, 1);
		Intent web = nextStarted(news);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("在困境中寻找盼望", web.getStringExtra("desc"));
		assertTrue(web.getStringExtra("url").contains("id=201"));

		clickRow(list, 0);
		// Row 0 is audio and hands its folder "61" to TestAudioActivity as dir.
		Intent audio = nextStarted(news);
		assertEquals(TestAudioActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("61", audio.getStringExtra("dir"));
		assertEquals("信心的功课", audio.getStringExtra("desc"));

		Gallery gallery = (Gallery) news.findViewById(R.id.bannerGallery);
		// Banner 0 opens onlyWebActivity on the advert page. Banner 1 carries the "false" extra
		// and must start nothing.
		clickRow(gallery, 0);
		Intent advert = nextStarted(news);
		assertEquals(onlyWebActivity.class.getName(), advert.getComponent().getClassName());
		assertTrue(advert.getStringExtra("url").contains("id=300"));
		clickRow(gallery, 1);
		assertNull("an advert whose extra is \"false\" opens nothing", nextStarted(news));
	}
}
