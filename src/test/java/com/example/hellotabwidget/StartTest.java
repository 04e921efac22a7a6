/*
 * Follows the launch path. SplashActivity creates FE, FE/CACHE and FE/AUDIO on external storage,
 * waits, or ends early on a touch, then starts HelloTabWidgetActivity. Its TabHost lists five
 * tabs, with news selected. The splash tests remove the folders first so that their creation, or
 * its absence, can be observed.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher's splash, then the five tabs. Also the README's start command. */
public class StartTest extends AppTestBase {
	@Test
	public void splashMakesTheFoldersAndOpensTheTabScreen() throws Exception {
		// The children are deleted before FE because File.delete does not remove a non-empty
		// directory.
		for (String dir : new String[] {"FE/AUDIO", "FE/CACHE", "FE"}) sd(dir).delete();
		long start = System.currentTimeMillis();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(sd("FE/CACHE").isDirectory() && sd("FE/AUDIO").isDirectory());
		drawScreen(splash.get(), "splash");

		await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		// With no touch, the splash holds for at least one second before the tab screen starts.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Intent next = nextStarted(splash.get());
		assertEquals(HelloTabWidgetActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		HelloTabWidgetActivity tabs = Robolectric.buildActivity(HelloTabWidgetActivity.class, next).setup().get();
		drawScreen(tabs, "tabs");
		// Robolectric's TabHost records the tabs without starting them: the current one is started here.
		Intent firstTab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, firstTab).setup().get();
		await(() -> news.findViewById(com.MelriRa.Ixin.R.id.listView1) != null);
		drawScreen(news, "first-tab");
	}

	@Test
	public void aTouchEndsTheSplashEarlyAndWithoutAnSdCardNoFolderIsMade() {
		for (String dir : new String[] {"FE/AUDIO", "FE/CACHE", "FE"}) sd(dir).delete();
		// With storage reported as removed, the splash must skip making folders, so FE does not
		// exist afterwards.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// A single down event is enough to end the splash, and the next screen must then start
		// within half a second.
		splash.get().onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		long start = System.currentTimeMillis();
		await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - start < 500);
		assertTrue(!sd("FE").exists());
	}

	@Test
	public void theTabScreenHasFiveLabelledTabsNewsFirst() {
		HelloTabWidgetActivity activity = Robolectric.buildActivity(HelloTabWidgetActivity.class).setup().get();
		TabHost tabHost = activity.getTabHost();
		Class<?>[] classes = {NewsActivity.class, AlbumsActivity.class, LoginActivity.class, SongsActivity.class, MoreActivity.class};
		String[] labels = {"首页", "资源", "留言", "预约辅导", "更多"};
		for (int i = 0; i < classes.length; i++) {
			// Each tab is tagged with its activity's simple name. The spec found by that tag then
			// has its label, icon and target checked.
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(classes[i].getSimpleName());
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertTrue(shadowOf(spec).getIndicatorIcon() != null);
			assertEquals(classes[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// The news tab sits at index 0 and is the one selected at start.
		assertEquals(0, tabHost.getCurrentTab());
	}
}
