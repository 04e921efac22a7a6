/*
 * Tests HostingMessageTabActivity, MessageActivity and LiveBookingActivity. The room's tabs are
 * looked up by tag in the shadow TabHost and their content intents checked. Posting goes through
 * MessageActivity's text field and submit button, and the outcome is read from the messages table
 * in the database at STAND_IN_DB. Topic id 2 accepts messages and topic id 1 refuses them.
 */
package com.example.hellotabwidget;

import static com.example.hellotabwidget.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The message room: its tabs, posting a message and its contact tab. */
public class MessageRoomTest extends AppTestBase {
	/**
	 * The page a topic screen loads; the topic itself is chosen by the separate id extra.
	 */
	private static final String TOPIC = "http://www.service.example/main/index.php?option=com_content&view=article&id=402&device=iphone";

	@Test
	public void theRoomOffersSharingAndBuildsItsTabsWithTheNewestTopic() {
		HostingMessageTabActivity room = Robolectric.buildActivity(HostingMessageTabActivity.class, new Intent().putExtra("phone", "13900000020")).setup().get();
		// Building the room at once starts a share chooser with non-empty text.
		assertTrue(chosen(room).getStringExtra(Intent.EXTRA_TEXT).length() > 0);
		TabHost tabs = room.getTabHost();
		// Tags must match exactly, including the trailing space in the Host tag.
		assertEquals(LiveWebActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Host ")).getContentAsIntent().getComponent().getClassName());
		Intent message = shadowOf(shadowOf(tabs).getSpecByTag("Message Box")).getContentAsIntent();
		assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(TOPIC, message.getStringExtra("url"));
		assertEquals("2", message.getStringExtra("id"));
		// open 1 is passed on to both the Message Box tab and the Contact tab.
		assertEquals("1", message.getStringExtra("open"));
		assertEquals("13900000020", message.getStringExtra("phone"));
		Intent contact = shadowOf(shadowOf(tabs).getSpecByTag("Contact")).getContentAsIntent();
		assertEquals(LiveBookingActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("1", contact.getStringExtra("open"));
	}

	/**
	 * Every topic screen gets the same page and phone; id picks the topic, and open 0 hides the
	 * message bar.
	 */
	private static MessageActivity topic(String id, String open) {
		Intent extras = new Intent().putExtra("url", TOPIC).putExtra("phone", "13900000021").putExtra("id", id).putExtra("open", open);
		return Robolectric.buildActivity(MessageActivity.class, extras).setup().get();
	}

	private static void post(MessageActivity room, String text) {
		type(room, R.id.messageText, text);
		room.findViewById(R.id.messgeSubmit).performClick();
		idle();
	}

	@Test
	public void aMessageIsStoredUnderItsTopicWhileEmptyOnesAndClosedTopicsAreRefused() throws Exception {
		MessageActivity room = topic("2", "1");
		drawScreen(room, "message");
		assertEquals(TOPIC, shadowOf((WebView) room.findViewById(R.id.webview_message)).getLastLoadedUrl());
		// Text made only of spaces counts as empty and is refused with a dialog before anything is
		// sent.
		post(room, "  ");
		assertTrue(dialogText(latestDialog()).contains("不能传送空白内容"));
		clickPositive(latestDialog());

		// nanoTime makes the text unique, so the query finds this post and not one from an earlier
		// run.
		String text = "今天很开心 " + System.nanoTime();
		post(room, text);
		await(() -> "13900000021".equals(standIn("SELECT userid FROM messages WHERE topic_id = 2 AND comment = ?", text)));
		// The dialog shown while posting must have closed.
		await(() -> !latestDialog().isShowing());

		MessageActivity closed = topic("1", "1");
		post(closed, "有人吗");
		await(() -> dialogText(latestDialog()).startsWith("提交失败"));
		// A refused post must leave no row behind.
		assertEquals(null, standIn("SELECT id FROM messages WHERE comment = ?", "有人吗"));
	}

	@Test
	public void aClosedRoomHidesTheMessageBarAndTheSmsImage() {
		assertEquals(View.GONE, topic("1", "0").findViewById(R.id.messageBarRelativeLayout).getVisibility());

		LiveBookingActivity open = Robolectric.buildActivity(LiveBookingActivity.class, new Intent().putExtra("open", "1")).setup().get();
		// The tap opens a chooser around an SMS intent with a fixed number and body.
		open.findViewById(R.id.imageView4).performClick();
		Intent sms = chosen(open);
		assertEquals("smsto:10000000000", sms.getDataString());
		assertEquals("i心", sms.getStringExtra("sms_body"));
		LiveBookingActivity closed = Robolectric.buildActivity(LiveBookingActivity.class, new Intent().putExtra("open", "0")).setup().get();
		// With open 0 the image is INVISIBLE rather than GONE, so it still takes up its place in
		// the layout.
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.imageView4).getVisibility());
	}
}
