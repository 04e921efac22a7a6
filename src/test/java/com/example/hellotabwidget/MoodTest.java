/*
 * Tests todayemotion and EmotionActivity. Each of the 27 face images must start EmotionActivity
 * with its own Itemid, which must also appear in the url. An emotion page must load its url, list
 * three articles, open each with the right activity and share the emotion. The last test runs the
 * shared odd radio rows through the offline cache.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Today's mood and an emotion's page. */
public class MoodTest extends AppTestBase {
	/**
	 * The ids of the face images; numbers 4, 8 and 9 are not among them.
	 */
	private static final int[] IMAGES = {R.id.ImageView2, R.id.ImageView3, R.id.ImageView5, R.id.ImageView6, R.id.ImageView7,
			R.id.ImageView10, R.id.ImageView11, R.id.ImageView12, R.id.ImageView13, R.id.ImageView14, R.id.ImageView15,
			R.id.ImageView16, R.id.ImageView17, R.id.ImageView18, R.id.ImageView19, R.id.ImageView20, R.id.ImageView21,
			R.id.ImageView22, R.id.ImageView23, R.id.ImageView24, R.id.ImageView25, R.id.ImageView26, R.id.ImageView27,
			R.id.ImageView28, R.id.ImageView29, R.id.ImageView30, R.id.ImageView31};

	@Test
	public void eachEmotionOpensItsOwnPage() throws Exception {
		todayemotion mood = Robolectric.buildActivity(todayemotion.class).setup().get();
		drawScreen(mood, "todayemotion");
		Set<String> itemIds = new HashSet<String>();
		for (int id : IMAGES) {
			mood.findViewById(id).performClick();
			Intent page = nextStarted(mood);
			assertEquals(EmotionActivity.class.getName(), page.getComponent().getClassName());
			// The Itemid must be followed by "&" in the url, so Itemid 3 cannot match inside
			// Itemid=30.
			assertTrue(page.getStringExtra("url").contains("Itemid=" + page.getStringExtra("Itemid") + "&"));
			itemIds.add(page.getStringExtra("Itemid"));
		}
		// A set as large as the image array shows that no two images share an Itemid.
		assertEquals(IMAGES.length, itemIds.size());
		mood.findViewById(R.id.ImageView2).performClick();
		Intent joy = nextStarted(mood);
		assertEquals("30", joy.getStringExtra("Itemid"));
		assertEquals("喜乐", joy.getStringExtra("emotion"));
		mood.findViewById(R.id.ImageView29).performClick();
		assertEquals("愤怒", nextStarted(mood).getStringExtra("emotion"));
	}

	@Test
	public void anEmotionPageListsItsArticlesOpensThemAndSharesTheEmotion() {
		String url = "http://www.moodsite.example/main/index.php?option=com_content&view=article&id=253&Itemid=30&device=iphone";
		Intent extras = new Intent().putExtra("Itemid", "30").putExtra("url", url).putExtra("emotion", "喜乐");
		EmotionActivity page = Robolectric.buildActivity(EmotionActivity.class, extras).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.emotion_webview)).getLastLoadedUrl());
		ListView list = (ListView) page.findViewById(R.id.emotion_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(sd("FE/CACHE/emotionList.JSON").length() > 0);

		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			clickRow(list, i);
			Intent article = nextStarted(page);
			// The short class name joined with the desc makes each opened article one comparable
			// string.
			opened.add(article.getComponent().getShortClassName() + ":" + article.getStringExtra("desc"));
			// The audio article must carry dir 61, the same programme the audio test uses.
			if (article.getComponent().getClassName().equals(TestAudioActivity.class.getName())) assertEquals("61", article.getStringExtra("dir"));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("com.example.hellotabwidget.WebActivity:在困境中寻找盼望",
				"com.example.hellotabwidget.WebActivity:身心健康好书推介", "com.example.hellotabwidget.TestAudioActivity:信心的功课")), opened);

		page.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(chosen(page).getStringExtra(Intent.EXTRA_TEXT).startsWith("我现在的情绪是“喜乐”"));
	}

	@Test
	public void radioRowsWithoutTheArticleMarkerOrATrailingAmpersandStillOpen() throws Exception {
		// Offline, the page must build its list from the cache written here.
		cache("emotionList.JSON", ODD_RADIO_ROWS);
		goOffline();
		// Only Itemid is given, so the rows come from the cache and their taps are checked by
		// assertOddRadioRowsOpen.
		EmotionActivity page = Robolectric.buildActivity(EmotionActivity.class, new Intent().putExtra("Itemid", "30")).setup().get();
		assertOddRadioRowsOpen(page, (ListView) page.findViewById(R.id.emotion_listview));
	}
}
