/*
 * Tests the programme screen TestAudioActivity, DownloadActivity with its DownloadAdapterClass,
 * and AudioActivity, against the files under stubs. Urls become playable by registering a media
 * length with ShadowMediaPlayer, play counts are read back from the database at STAND_IN_DB, and
 * the player is reached through the private playerClass field. holdTasks and runHeldTasks separate
 * what a tap does on the main thread from the count it sends in the background.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MelriRa.Ixin.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A programme's audio, downloads and the audio list. */
public class AudioTest extends AppTestBase {
	/**
	 * The page the programme screen must load; its id 61 matches the dir extra sent with it.
	 */
	private static final String PAGE = "http://www.app.example/main/index.php?option=com_content&view=article&id=61&device=iphone";

	private static void playable(String url) {
		// Registers a length of 60000 ms with no preparation delay, so ShadowMediaPlayer knows
		// this url when the app sets it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static int plays(String filename) {
		// A file with no row yet counts as 0. Tests compare counts taken before and after, not
		// absolute values, because earlier runs may already have played the file.
		String count = standIn("SELECT count FROM play_counts WHERE filename = ?", filename);
		return count == null ? 0 : Integer.parseInt(count);
	}

	private static MediaPlayerClass player(Activity activity) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// by that activity class and not by a superclass.
		Field player = activity.getClass().getDeclaredField("playerClass");
		player.setAccessible(true);
		return (MediaPlayerClass) player.get(activity);
	}

	private static boolean playing(Activity activity) throws Exception {
		return player(activity).is_player_playing();
	}

	private static View button(ListView list, int position) {
		// The play button inside the row, found after row has laid the list out.
		return row(list, position).findViewById(R.id.list_play_button);
	}

	@Test
	public void aProgrammeListsItsAudioPlaysStopsSwitchesAndOpensTheDownload() throws Exception {
		playable("http://media-server.example/main/audio//61/faith_lesson_1.mp3");
		playable("http://media-server.example/main/audio//61/faith_lesson_2.mp3");
		Intent extras = new Intent().putExtra("url", PAGE).putExtra("desc", "信心的功课").putExtra("dir", "61");
		// setup runs the whole start-up through to visible, so the list is already filled when it
		// returns, as the count check below relies on.
		TestAudioActivity audio = Robolectric.buildActivity(TestAudioActivity.class, extras).setup().get();
		assertEquals(PAGE, org.robolectric.Shadows.shadowOf((android.webkit.WebView) audio.findViewById(R.id.audio_webview)).getLastLoadedUrl());
		ListView list = (ListView) audio.findViewById(R.id.audio_listview);
		drawScreen(audio, "programme");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("faith_lesson_2", ((TextView) row(list, 1).findViewById(R.id.list_text_view)).getText().toString());
		// The audio list for dir 61 is cached under a file name that carries the dir.
		assertTrue(sd("FE/CACHE/audioList_61.JSON").length() > 0);

		int before = plays("faith_lesson_1.mp3");
		// From here on background work is held, so the play-count task queued by the tap waits.
		holdTasks();
		button(list, 0).performClick();
		assertTrue(playing(audio));
		assertEquals(R.drawable.stop, iconOf(button(list, 0)));
		// The tap has already started playback and switched the icon to stop, while the count is
		// still unchanged.
		assertEquals("the count is sent off the main thread", before, plays("faith_lesson_1.mp3"));
		runHeldTasks();
		assertEquals(before + 1, plays("faith_lesson_1.mp3"));
		// A second tap on the playing row stops it and brings back the play icon.
		button(list, 0).performClick();
		assertFalse(playing(audio));
		assertEquals(R.drawable.play, iconOf(button(list, 0)));

		// Row 0 plays again, so the tap on row 1 has to switch rows, leaving row 0 with the play
		// icon and row 1 with stop.
		button(list, 0).performClick();
		int other = plays("faith_lesson_2.mp3");
		button(list, 1).performClick();
		assertTrue(playing(audio));
		assertEquals(R.drawable.play, iconOf(button(list, 0)));
		assertEquals(R.drawable.stop, iconOf(button(list, 1)));
		runHeldTasks();
		assertEquals(other + 1, plays("faith_lesson_2.mp3"));

		// Sets how the shadow treats calls that are invalid for its state, then forces PAUSED so
		// the tap on row 1, the playing row, meets a paused player.
		Shadows.shadowOf(player(audio).player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		Shadows.shadowOf(player(audio).player).setState(ShadowMediaPlayer.State.PAUSED);
		button(list, 1).performClick();
		assertEquals("a paused player plays again", ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player(audio).player).getState());

		// A menu item with id 0 reaches the share action, as the chooser check below shows.
		audio.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
		assertTrue(chosen(audio).getStringExtra(Intent.EXTRA_TEXT).contains("《 信心的功课 》"));
		// Built without extras, the desc is null, so the share text carries the word null between
		// the brackets.
		TestAudioActivity bare = Robolectric.buildActivity(TestAudioActivity.class).setup().get();
		bare.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
		assertTrue("opened with no extras it still shares", chosen(bare).getStringExtra(Intent.EXTRA_TEXT).contains("《 null 》"));

		// A tap on the row itself, not on its button, opens the download screen.
		clickRow(list, 1);
		Intent download = nextStarted(audio);
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		// The request carries the server path dir/name.mp3, the bare name, a .fe target under
		// AUDIO and the size as a string.
		assertEquals("/61/faith_lesson_2.mp3", download.getStringExtra("path"));
		assertEquals("faith_lesson_2", download.getStringExtra("name"));
		assertEquals("AUDIO/faith_lesson_2.fe", download.getStringExtra("dl_sd_path"));
		assertEquals("2085", download.getStringExtra("size"));
	}

	/**
	 * Builds the extras a programme row sends: request("62", "growing_up", 1668) gives the path
	 * /62/growing_up.mp3, dl_sd_path AUDIO/growing_up.fe and size "1668".
	 */
	private static Intent request(String dir, String name, int size) {
		return new Intent().putExtra("path", "/" + dir + "/" + name + ".mp3").putExtra("name", name)
				.putExtra("dl_sd_path", "AUDIO/" + name + ".fe").putExtra("size", String.valueOf(size));
	}

	private static DownloadActivity openDownloads(Intent request) {
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, request).setup().get();
		// The list is laid out once so its row views exist before the test reads them.
		row((ListView) downloads.findViewById(R.id.downloadListView), 0);
		return downloads;
	}

	@Test
	public void aRequestedAudioDownloadsOnceIntoFeAudio() throws Exception {
		// Read before the screen opens, because the download itself adds one to the count.
		int before = plays("growing_up.mp3");
		DownloadActivity downloads = openDownloads(request("62", "growing_up", 1668));
		ListView list = (ListView) downloads.findViewById(R.id.downloadListView);
		File target = sd("FE/AUDIO/growing_up.mp3");
		// Waits for both the file and the count, which the download produces off the main thread.
		await(() -> target.exists() && plays("growing_up.mp3") == before + 1);
		assertArrayEquals(Files.readAllBytes(new File("stubs/audio/62/growing_up.mp3").toPath()), Files.readAllBytes(target.toPath()));
		// The temporary .fe file is gone once the download finishes, leaving only the .mp3.
		assertFalse(sd("FE/AUDIO/growing_up.fe").exists());
		assertEquals("growing_up.mp3", ((TextView) row(list, 0).findViewById(R.id.download_list_text_view)).getText().toString());
		// A finished row hides its progress bar.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.downloadProgressBar).getVisibility());
		drawScreen(downloads, "downloads");

		clickRow(list, 0);
		Intent viewer = nextStarted(downloads);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("audio/*", viewer.getType());
		// Only paths are compared, so the check holds whatever the uri's other parts are.
		assertEquals(Uri.fromFile(target).getPath(), viewer.getData().getPath());

		// Asking again for the same file finds the .mp3 and shows the already-exists dialog
		// instead of downloading.
		openDownloads(request("62", "growing_up", 1668));
		assertTrue(dialogText(latestDialog()).contains("档案已存在"));
	}

	@Test
	public void aDownloadFinishesIntoTheListAfterTheScreenCameBackDuringIt() {
		// Held before setup, so the download task queued while the screen is built does not run
		// until after pause and resume.
		holdTasks();
		ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, request("62", "growing_up", 1668)).setup();
		// The screen is paused and resumed while the download is still waiting.
		screen.pause().resume();
		runHeldTasks();
		// Delivers the task's result to the resumed screen, whose list must then show the finished
		// file.
		idle();
		assertTrue(sd("FE/AUDIO/growing_up.mp3").exists());
		ListView list = (ListView) screen.get().findViewById(R.id.downloadListView);
		assertEquals("growing_up.mp3", ((TextView) row(list, 0).findViewById(R.id.download_list_text_view)).getText().toString());
	}

	@Test
	public void aReusedRowOfAFinishedFileShowsTheProgressOfOneStillDownloading() {
		// Built directly, with one finished .mp3 row and one .fe row still downloading, to test
		// view reuse.
		DownloadAdapterClass adapter = new DownloadAdapterClass(org.robolectric.RuntimeEnvironment.getApplication(),
				new ArrayList<fileDescHolder>(Arrays.asList(new fileDescHolder("done.mp3", "/sdcard/FE/AUDIO/done.mp3", 10), new fileDescHolder("next.fe", "/sdcard/FE/AUDIO/next.fe", 5))));
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.downloadProgressBar).getVisibility());
		// The finished file's row is passed back as convertView; the adapter must make the bar
		// visible again for the .fe row instead of keeping it GONE.
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.downloadProgressBar).getVisibility());
	}

	@Test
	public void aDownloadTheServerLacksEndsInAnErrorAndOneInProgressIsNotStartedAgain() throws Exception {
		// The server has no such file, so the download must end in the error dialog and leave no
		// .mp3 behind.
		openDownloads(request("62", "no_such_programme", 100));
		await(() -> latestDialog() != null && dialogText(latestDialog()).contains("下载时出现错误"));
		assertFalse(sd("FE/AUDIO/no_such_programme.mp3").exists());

		// An existing .fe file marks a download in progress, so the screen shows the
		// already-downloading dialog instead of starting another.
		sd("FE/AUDIO/faith_lesson_1.fe").createNewFile();
		openDownloads(request("61", "faith_lesson_1", 1251));
		assertTrue(dialogText(latestDialog()).contains("档案已正在下載"));
	}

	@Test
	public void theAudioListPlaysStopsAndSwitches() throws Exception {
		playable("http://www.media-app.example/main/audio/evening_prayer.mp3");
		playable("http://www.media-app.example/main/audio/morning_hymn.mp3");
		// Only create runs, so the check below sees the list before any background fetch could be
		// delivered.
		ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class).create();
		assertNull("the names are fetched off the main thread", ((ListView) screen.get().findViewById(R.id.audio_listview)).getAdapter());
		AudioActivity audio = screen.start().resume().visible().get();
		ListView list = (ListView) audio.findViewById(R.id.audio_listview);
		// The adapter appears once the background fetch has posted its result.
		await(() -> list.getAdapter() != null);
		assertEquals("evening_prayer.mp3", ((TextView) row(list, 0).findViewById(R.id.list_content)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(sd("FE/CACHE/audioList.JSON").length() > 0);

		int before = plays("evening_prayer.mp3");
		holdTasks();
		// In this list a tap on the row itself plays or stops.
		clickRow(list, 0);
		assertTrue(playing(audio));
		assertEquals("the count is sent off the main thread", before, plays("evening_prayer.mp3"));
		runHeldTasks();
		assertEquals(before + 1, plays("evening_prayer.mp3"));
		clickRow(list, 0);
		assertFalse(playing(audio));
		// Row 0 is started again, so the tap on row 1 must switch away from a playing row.
		clickRow(list, 0);
		int other = plays("morning_hymn.mp3");
		clickRow(list, 1);
		assertTrue(playing(audio));
		runHeldTasks();
		assertEquals(other + 1, plays("morning_hymn.mp3"));

		// After a pause and resume, a tap on row 1 must still start playback.
		screen.pause().resume();
		clickRow(list, 1);
		assertTrue("after the screen comes back a tap plays again", playing(audio));

		// Offline, a new screen still shows two rows, which come from the audioList.JSON cached
		// above; the dialog's positive button then closes the screen.
		goOffline();
		audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
		// holdTasks stays in force for the rest of the test, so the new screen's background work
		// runs only here.
		runHeldTasks();
		idle();
		assertEquals(2, ((ListView) audio.findViewById(R.id.audio_listview)).getAdapter().getCount());
		clickPositive(latestDialog());
		assertTrue(audio.isFinishing());
	}
}
