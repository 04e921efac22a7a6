/*
 * Base for the Robolectric tests. Before each test it mounts external storage and creates FE with
 * its CACHE and AUDIO folders. It also offers static helpers that drive the main looper, hold
 * AsyncTask work, lay out lists, read dialogs and started intents, and read single values from the
 * database file at STAND_IN_DB. holdTasks must be called before the step whose background work is
 * to be held, and runHeldTasks releases that work later.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What every test shares: an SD card with the app's folders, the stand-in, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A path relative to the directory the tests run in; standIn opens it anew for each query.
	 */
	protected static final String STAND_IN_DB = "stubs/run/stand-in.db";

	/**
	 * Runs before every test in each subclass; the storage state is set to mounted before any
	 * folder is made.
	 */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidUtility.makeDirOnSD("sd_root", new ArrayList<String>(Arrays.asList("FE")));
		AndroidUtility.makeDirOnSD("FE", new ArrayList<String>(Arrays.asList("CACHE", "AUDIO")));
	}

	/**
	 * Resolves a path against the external storage root, so sd("FE/CACHE/x") is the root followed
	 * by FE/CACHE/x.
	 */
	protected static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Writes a copy into FE/CACHE, as an earlier visit online would have. */
	protected static void cache(String name, String json) throws IOException {
		// Replaces any file of that name; FE/CACHE is there because mountSdCard has already run.
		Files.write(sd("FE/CACHE/" + name).toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Radio rows whose links lack the article marker, or an "&" after the article id. */
	protected static final String ODD_RADIO_ROWS = "[{\"id\":\"radio\",\"title\":\"A\",\"url\":\"http://www.app.example/main/index.php?option=com_content&view=article\"},"
			+ "{\"id\":\"radio\",\"title\":\"B\",\"url\":\"http://www.app.example/main/index.php?option=com_content&view=article&id=77\"}]";

	/** Taps the two ODD_RADIO_ROWS: the programme opens with no dir, then with the id to the end. */
	protected static void assertOddRadioRowsOpen(Activity activity, ListView list) {
		clickRow(list, 0);
		// Row A's link has no id part, so dir is empty; row B's id comes last with no "&" after
		// it, so everything after the marker, 77, is taken.
		assertEquals("", nextStarted(activity).getStringExtra("dir"));
		clickRow(list, 1);
		assertEquals("77", nextStarted(activity).getStringExtra("dir"));
	}

	/**
	 * Static and shared by all tests; holdTasks clears it, so work held in one test never runs in
	 * the next.
	 */
	private static final List<Runnable> held = new ArrayList<Runnable>();

	/** From now on the background parts of AsyncTasks wait for runHeldTasks(), as on a busy device. */
	protected static void holdTasks() {
		held.clear();
		// Every task handed to the executor is only appended to held, so no background part runs
		// until runHeldTasks.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/**
	 * Runs tasks in the order they were submitted; a held task that submits more tasks adds them
	 * to the list, so the loop continues until none remain.
	 */
	protected static void runHeldTasks() {
		while (!held.isEmpty()) held.remove(0).run();
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static void idle() {
		// Runs every main-looper task that is due, such as results that background work has posted
		// back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, while the app's background threads work. */
	protected static void await(BooleanSupplier done) {
		// The deadline is fifteen seconds away. Each pass idles the looper first, so results
		// posted by background threads are handled before done is checked, then sleeps 20 ms
		// before the next pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			// The deadline is checked only after done was false, so a condition that becomes true
			// right at the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static AlertDialog latestDialog() {
		// Gives the most recently shown dialog, or null if none was shown, which is why await
		// conditions test for null first.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogText(AlertDialog dialog) {
		// Title and message are joined by a space, so a contains check can match text in either.
		return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
	}

	protected static void clickPositive(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles afterwards so the click's follow-up work on the main looper is done before the
		// caller goes on.
		idle();
	}

	protected static Intent nextStarted(Activity activity) {
		// Removes and returns the next intent the activity started; each call uses up one intent,
		// and null means none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent inside a chooser that the activity started. */
	protected static Intent chosen(Activity activity) {
		Intent chooser = nextStarted(activity);
		// Fails unless the started intent is a chooser; the intent it wraps is carried in
		// EXTRA_INTENT.
		assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Lays the list out as a screen would, and gives the row at position. */
	protected static View row(AdapterView<?> list, int position) {
		// A ListView creates no child rows until it is measured and laid out, so this 480 by 800
		// pixel pass must come before getChildAt; only rows that fit on such a screen exist.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are indexed from the first visible row, so position is shifted by
		// getFirstVisiblePosition; for a row off the screen this returns null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void clickRow(AdapterView<?> list, int position) {
		// The id is taken from the adapter, so listeners that read it get the real value.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The drawable resource an ImageView shows. */
	protected static int iconOf(View image) {
		// Only works for drawables that Robolectric created from a resource id, and the cast fails
		// for any view that is not an ImageView.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** One value of the stand-in's database, asked with parameters. */
	protected static String standIn(String sql, String... args) {
		// Opened read-only on every call and closed in finally, so rows the app writes between
		// calls are seen.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(STAND_IN_DB).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery(sql, args);
			// Only the first column of the first row is read; when there is no row the result is
			// null, which plays turns into 0.
			String value = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return value;
		} finally {
			db.close();
		}
	}

	/** Draws the activity's window into target/screens/NAME.png, for a person to look at. */
	protected static void drawScreen(Activity activity, String name) throws Exception {
		// Uses the same 480 by 800 layout pass as row, applied to the whole window, so every
		// visible view is drawn.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		// target/screens is created if it is missing; an existing PNG with the same name is
		// overwritten.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
