/*
 * Tests LoginActivity: field checks, login through the server, the login file kept in the app's
 * private files, and the reset and register links. LoginActivity keeps a static go_flag across
 * instances, so each test and each simulated restart sets it back to true through reflection
 * before a screen is built. Users are registered with fresh phone numbers through
 * AndroidUtility.postJSON2Server, so tests and repeated runs do not collide.
 */
package com.example.hellotabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.MelriRa.Ixin.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Login. */
public class LoginTest extends AppTestBase {
	/**
	 * Package-visible so MessageRoomTest can type into its own fields as well.
	 */
	static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** The saved login, in the app's private files. */
	private static File savedLogin() {
		return RuntimeEnvironment.getApplication().getFileStreamPath("Login.JSON");
	}

	/** Each test starts with no saved login. */
	@Before
	public void noSavedLogin() throws Exception {
		// Deleted first so that a login saved by an earlier test does not log this test in.
		savedLogin().delete();
		newProcess();
	}

	/** A new start of the app, as LoginActivity's static flag sees it. */
	private static void newProcess() throws Exception {
		Field goFlag = LoginActivity.class.getDeclaredField("go_flag");
		goFlag.setAccessible(true);
		// The field is static, so it is set with a null target, and it stays true until
		// LoginActivity changes it.
		goFlag.set(null, true);
	}

	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.textLoginInput, phone);
		type(login, R.id.textPasswordInput, password);
		// The click runs the field checks; idle then lets any dialog they raise appear.
		login.findViewById(R.id.login_button).performClick();
		idle();
		return login;
	}

	/**
	 * Seeded from the clock and kept below 100000000, so the nine-digit number after "13" always
	 * fits. For example, 12345678 gives 13012345679 at the first call.
	 */
	private static long phones = System.currentTimeMillis() % 100000000;

	/** A phone number the stand-in has not seen in this start. */
	static String newPhone() {
		return "13" + String.format("%09d", ++phones);
	}

	static void register(String phone, String password) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", password).put("password_confirm", password)
				.put("nick_name", "小明").put("name", "王明").put("mail", "ming@mail.example").put("sex", "男").put("birth", "80后")
				.put("address", "").put("mailNo", "").put("sina", "");
		// The server replies with the text 0 when registration succeeds; any other reply fails the
		// test.
		assertEquals("0", org.apache.http.util.EntityUtils.toString(AndroidUtility.postJSON2Server(user, "https://register.example/main/php/submitRegister.php")));
	}

	private static void assertRefused(LoginActivity login, String message, int focus) {
		// The full dialog text is used as the failure message, so a mismatch shows what the dialog
		// actually said.
		assertTrue(dialogText(latestDialog()), dialogText(latestDialog()).contains(message));
		clickPositive(latestDialog());
		// Once the dialog is closed, focus must be on the field that was refused.
		assertTrue(login.findViewById(focus).isFocused());
	}

	@Test
	public void emptyOrEscapedFieldsAreRefusedWithFocusOnThem() {
		assertRefused(login("", "secret"), "账号必须填写", R.id.textLoginInput);
		// The Java escape leaves one real backslash in the field, and that backslash is what is
		// refused.
		assertRefused(login("1390000\\0001", "secret"), "账号不能有", R.id.textLoginInput);
		assertRefused(login("13900000001", ""), "密码必须填写", R.id.textPasswordInput);
		assertRefused(login("13900000001", "se\\cret"), "密码不能有", R.id.textPasswordInput);
	}

	@Test
	public void aRegisteredUserLogsInAndIsLoggedInAgainAtTheNextStart() throws Exception {
		String phone = newPhone();
		register(phone, "secret2");
		// nextStarted returning null below means the screen started nothing with only this file
		// present.
		FileWriter planted = new FileWriter(sd("FE/CACHE/Login.JSON"));
		planted.write("[{\"phone\":\"" + phone + "\"}]");
		planted.close();
		assertEquals("a login file on the SD card, which any app can write, logs no one in", null,
				nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));

		// Reset before the real login so the screen behaves as it does on a fresh start.
		newProcess();
		LoginActivity login = login(phone, "secret2");
		// Waits for the saved login file before reading the intent the login started.
		await(() -> savedLogin().exists());
		Intent room = nextStarted(login);
		assertEquals(HostingMessageTabActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(phone, room.getStringExtra("phone"));

		// On a new start with the saved file present, the screen goes straight to the room with
		// the same phone.
		newProcess();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, nextStarted(again).getStringExtra("phone"));
	}

	@Test
	public void aWrongPasswordFailsAndClearsTheFields() throws Exception {
		String phone = newPhone();
		register(phone, "secret3");
		LoginActivity login = login(phone, "wrong");
		// Waits for the failure dialog raised by the server's refusal; closing it empties both
		// fields, and no login file is saved.
		await(() -> latestDialog() != null && dialogText(latestDialog()).startsWith("登入失败"));
		clickPositive(latestDialog());
		assertEquals("", ((EditText) login.findViewById(R.id.textLoginInput)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.textPasswordInput)).getText().toString());
		assertTrue(!savedLogin().exists());
	}

	@Test
	public void forgotOpensTheResetPageAndRegisterTheForm() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		drawScreen(login, "login");
		// The forgot and register texts each start one activity, which nextStarted reads in turn.
		login.findViewById(R.id.radio_login_forgot_text).performClick();
		Intent reset = nextStarted(login);
		assertEquals(onlyWebActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("http://www.app-server.example/main/php/reset_login_mail.php", reset.getStringExtra("url"));
		login.findViewById(R.id.radio_login_register_text).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
