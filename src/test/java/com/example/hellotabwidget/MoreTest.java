/*
 * Drives the booking, More-menu and feedback screens under Robolectric and checks the intents,
 * dialogs and focus they produce. Each test builds a fresh activity, acts on its views, then reads
 * back what was started or shown. send fills the four feedback fields through LoginTest.type,
 * clicks submit and lets queued work run. The validation test depends on that, since each round
 * needs one new dialog to read.
 */
package com.example.hellotabwidget;

import static com.example.hellotabwidget.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Booking, the More menu and feedback. */
public class MoreTest extends AppTestBase {
	@Test
	public void bookingOpensTheSmsAndMailChoosers() throws Exception {
		// SongsActivity is built on its own here, not reached through the tab screen.
		SongsActivity booking = Robolectric.buildActivity(SongsActivity.class).setup().get();
		drawScreen(booking, "booking");
		booking.findViewById(R.id.imageView2).performClick();
		// The first icon produces an SMS intent and the second a mail intent. Each is read back
		// through chosen, so the checks look at the intent passed to the chooser.
		Intent sms = chosen(booking);
		assertEquals("smsto:5550100", sms.getDataString());
		assertEquals("i心", sms.getStringExtra("sms_body"));
		booking.findViewById(R.id.imageView3).performClick();
		Intent mail = chosen(booking);
		assertArrayEquals(new String[] {"counsel@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("预约辅导同工", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void eachRowOfTheMoreMenuOpensItsScreen() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		drawScreen(more, "more");
		ListView list = (ListView) more.findViewById(R.id.listView1);
		// Row positions map to screens by array index, from row 0 to todayemotion up to row 4 to
		// DownloadActivity. Row 5 is left out of the array because it shares through a chooser
		// instead of starting a screen.
		Class<?>[] screens = {todayemotion.class, aboutliangyou.class, aboutIloveapp.class, FeedbackActivity.class, DownloadActivity.class};
		for (int i = 0; i < screens.length; i++) {
			clickRow(list, i);
			// The started intent is read once per click, which ties each comparison to its own
			// row.
			assertEquals(screens[i].getName(), nextStarted(more).getComponent().getClassName());
		}
		clickRow(list, 5);
		assertEquals(Intent.ACTION_SEND, chosen(more).getAction());
	}

	private static void send(FeedbackActivity form, String mail, String name, String phone, String feedback) {
		type(form, R.id.mail, mail);
		type(form, R.id.name, name);
		type(form, R.id.phone, phone);
		type(form, R.id.feedback, feedback);
		form.findViewById(R.id.feedback_button).performClick();
		// idle lets posted work finish, so the validation dialog exists before the caller reads
		// it.
		idle();
	}

	@Test
	public void feedbackChecksItsFieldsInOrderWithTheirFocus() throws Exception {
		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		drawScreen(form, "feedback");
		// Each case breaks exactly one field while the earlier ones stay valid, so the table also
		// fixes the check order: mail, name, phone, feedback. The columns are the four inputs, an
		// expected message fragment and the view that must hold focus after dismissal. A lone
		// space counts as empty feedback, and a backslash or apostrophe is rejected.
		Object[][] cases = {
				{"", "王明", "13900000030", "好", "电邮必须填写", R.id.mail},
				{"ming", "王明", "13900000030", "好", "电邮格式不符", R.id.mail},
				{"ming@mail.example", "", "13900000030", "好", "姓名必须填写", R.id.name},
				{"ming@mail.example", "王\\明", "13900000030", "好", "姓名不能有", R.id.name},
				{"ming@mail.example", "王明", "", "好", "手机号码必须填写", R.id.phone},
				{"ming@mail.example", "王明", "1390", "好", "手机号码错误", R.id.phone},
				{"ming@mail.example", "王明", "13900000030", " ", "意见必须填写", R.id.feedback},
				{"ming@mail.example", "王明", "13900000030", "好'", "意见不能有", R.id.feedback}};
		for (Object[] c : cases) {
			send(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			assertTrue(dialogText(latestDialog()), dialogText(latestDialog()).contains((String) c[4]));
			// Focus moves only when the dialog is dismissed, so it is checked after the positive
			// button.
			clickPositive(latestDialog());
			assertTrue((String) c[4], form.findViewById((Integer) c[5]).isFocused());
		}
	}

	@Test
	public void goodFeedbackIsStoredAndARefusedOneClearsTheForm() {
		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The nanoTime suffix makes the text unique, so the lookup finds this submission's row and
		// not one from an earlier run.
		String words = "多谢你们的节目 " + System.nanoTime();
		send(form, "ming@mail.example", "王明", "13900000031", words);
		// Submission completes in the background, so the test polls for the result dialog instead
		// of reading it at once.
		await(() -> dialogText(latestDialog()).startsWith("提交成功"));
		// The stored row is found by its feedback text, and its tel column must match the phone
		// that was typed.
		assertEquals("13900000031", standIn("SELECT tel FROM feedback WHERE feedback = ?", words));
		clickPositive(latestDialog());
		assertTrue(form.isFinishing());

		FeedbackActivity refused = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// A mail ending in a dot gets past the form checks but the submission fails. Dismissing
		// the failure dialog empties the mail and feedback fields.
		send(refused, "ming@mail.", "王明", "13900000031", "好");
		await(() -> dialogText(latestDialog()).startsWith("提交失败"));
		clickPositive(latestDialog());
		assertEquals("", ((EditText) refused.findViewById(R.id.mail)).getText().toString());
		assertEquals("", ((EditText) refused.findViewById(R.id.feedback)).getText().toString());
	}
}
