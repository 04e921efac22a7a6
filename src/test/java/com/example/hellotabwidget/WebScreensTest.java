/*
 * Tests the WebView screens: the url each one loads, its cache mode offline, what its share menu
 * sends, and where its WebViewClient sends special links. open sets the screen class on the given
 * intent and builds the activity; webView returns its webview_fe. Robolectric's shadow records the
 * last loaded url and the client, so the assertions read those instead of page content.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The web screens. */
public class WebScreensTest extends AppTestBase {
	/**
	 * This is an article url with id 201. Screens that take a url extra must load it unchanged.
	 */
	private static final String PAGE = "http://www.app.example/main/index.php?option=com_content&view=article&id=201&Itemid=16&device=iphone";

	private static Activity open(Class<? extends Activity> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview_fe);
	}

	@Test
	public void eachScreenLoadsItsPageAndOnlyTheCacheWhenOffline() {
		Intent page = new Intent().putExtra("url", PAGE);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(WebActivity.class, onlyWebActivity.class, EmotionWebActivity.class, LiveWebActivity.class)) {
			assertEquals(screen.getSimpleName(), PAGE, shadowOf(webView(open(screen, page))).getLastLoadedUrl());
		}
		// The about screens ignore the intent and load fixed pages, with ids 81 and 82.
		assertTrue(shadowOf(webView(open(aboutliangyou.class, new Intent()))).getLastLoadedUrl().contains("id=81"));
		assertTrue(shadowOf(webView(open(aboutIloveapp.class, new Intent()))).getLastLoadedUrl().contains("id=82"));
		assertEquals("http://www.corp-home.example/", shadowOf(webView(open(advertisting2.class, new Intent()))).getLastLoadedUrl());
		// ArtistsActivity has no url to check. It only has to come up without finishing.
		assertFalse(open(ArtistsActivity.class, new Intent()).isFinishing());
		// A file url handed to onlyWebActivity is not loaded, so its web view stays on
		// about:blank.
		assertEquals("onlyWebActivity loads network urls alone", "about:blank",
				shadowOf(webView(open(onlyWebActivity.class, new Intent().putExtra("url", "file:///etc/hosts")))).getLastLoadedUrl());

		goOffline();
		for (Class<? extends Activity> screen : java.util.Arrays.asList(WebActivity.class, onlyWebActivity.class, EmotionWebActivity.class, LiveWebActivity.class, aboutliangyou.class)) {
			// Offline, each of these screens sets its WebSettings to LOAD_CACHE_ONLY, so pages
			// come only from the web view cache.
			assertEquals(screen.getSimpleName(), WebSettings.LOAD_CACHE_ONLY, webView(open(screen, page)).getSettings().getCacheMode());
		}
	}

	@Test
	public void shareMenusNameWhatIsShown() {
		Activity web = open(WebActivity.class, new Intent().putExtra("url", PAGE).putExtra("desc", "在困境中寻找盼望"));
		// Menu item 0 is the share action, and the shared text wraps the desc extra in title
		// marks.
		web.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(chosen(web).getStringExtra(Intent.EXTRA_TEXT).contains("《 在困境中寻找盼望 》"));

		Activity bare = open(WebActivity.class, new Intent());
		bare.onOptionsItemSelected(new RoboMenuItem(0));
		// Without a desc extra, the share text holds the literal word null, and the share still
		// goes through.
		assertTrue("a page opened with no extras still shares", chosen(bare).getStringExtra(Intent.EXTRA_TEXT).contains("《 null 》"));

		Activity mood = open(EmotionWebActivity.class, new Intent().putExtra("url", PAGE).putExtra("emotion", "平静"));
		mood.onOptionsItemSelected(new RoboMenuItem(0));
		// The emotion screen shares its emotion extra inside a fixed sentence instead of a title.
		assertEquals("我今天的情绪是'平静'", chosen(mood).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailPhoneAndMediaLinksOpenOutsideViewers() {
		Activity live = open(LiveWebActivity.class, new Intent().putExtra("url", PAGE));
		WebViewClient client = shadowOf(webView(live)).getWebViewClient();
		String[][] links = {{"mailto:counsel@mail.example", null}, {"tel:5550100", null},
				{"http://media-server.example/main/audio/a.mp3", "audio/*"}, {"http://media-server.example/v.mp4", "video/*"}};
		for (String[] link : links) {
			assertTrue(client.shouldOverrideUrlLoading(webView(live), link[0]));
			Intent viewer = nextStarted(live);
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(link[0], viewer.getDataString());
			assertEquals(link[1], viewer.getType());
		}
		// A plain page link returns false, which leaves the web view to load it.
		assertFalse("a page link stays in the web view", client.shouldOverrideUrlLoading(webView(live), PAGE));

		Activity about = open(aboutliangyou.class, new Intent());
		client = shadowOf(webView(about)).getWebViewClient();
		client.shouldOverrideUrlLoading(webView(about), "tel:5550100");
		assertEquals("tel:5550100", nextStarted(about).getDataString());
		// The about screen's client loads a page link itself, so the shadow's last url becomes
		// that link.
		client.shouldOverrideUrlLoading(webView(about), PAGE);
		assertEquals(PAGE, shadowOf(webView(about)).getLastLoadedUrl());

		// With checkActivities(true), Robolectric throws from startActivity when nothing resolves
		// the intent. Both clients must still return true and keep the screen open.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Activity screen : java.util.Arrays.asList(about, live)) {
			client = shadowOf(webView(screen)).getWebViewClient();
			assertTrue("a device with no dialler stays on the page", client.shouldOverrideUrlLoading(webView(screen), "tel:5550100"));
			assertFalse(screen.isFinishing());
		}
	}
}
