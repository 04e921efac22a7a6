/*
 * Checks RegisterActivity's form validation order and the outcome for a new phone and a repeated
 * one. open builds the form and puts a quote, an apostrophe or a backslash into the three optional
 * fields, so later steps can clear them one at a time. fillWell writes acceptable values into all
 * nine fields and clicks register. The step table is stateful: each step changes one field from
 * the state the previous step left, so reordering rows changes which check fires.
 */
package com.example.hellotabwidget;

import static com.example.hellotabwidget.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.MelriRa.Ixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registration. */
public class RegisterTest extends AppTestBase {
	private static RegisterActivity open() {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// These optional fields start out invalid on purpose. The step table reaches their checks
		// only after every required field passes, then blanks them one by one.
		type(form, R.id.textAddressInput, "路\"1号");
		type(form, R.id.textMailNoInput, "10'0");
		type(form, R.id.textSinaInput, "@x\\");
		return form;
	}

	private static void fillWell(RegisterActivity form, String phone) {
		int[] fields = {R.id.textRegisterPhoneInput, R.id.textRegisterPasswordInput, R.id.textRegisterConfirmPasswordInput, R.id.textNickNameInput,
				R.id.textNameInput, R.id.textRegisterEmailInput, R.id.textAddressInput, R.id.textMailNoInput, R.id.textSinaInput};
		// The empty strings overwrite the bad optional values that open typed. The two password
		// entries match, unlike in the step table.
		String[] values = {phone, "pass10", "pass10", "小明", "王明", "ming@mail.example", "", "", ""};
		for (int i = 0; i < fields.length; i++) type(form, fields[i], values[i]);
		form.findViewById(R.id.register_button).performClick();
	}

	@Test
	public void frontChecksComeInOrderEachWithItsMessageAndFocus() throws Exception {
		RegisterActivity form = open();
		drawScreen(form, "register");
		// The columns are the field to type into (0 for none), its new text, an expected message
		// fragment and the view that should have focus after dismissal. The confirmation is left
		// as pass11 against pass10, so the mismatch is reported only after every per-field check
		// passes. Focus then returns to the confirmation field.
		Object[][] steps = {
				{0, null, "手机号码必须填写", R.id.textRegisterPhoneInput},
				{R.id.textRegisterPhoneInput, "1390'0000", "手机号码不能有", R.id.textRegisterPhoneInput},
				{R.id.textRegisterPhoneInput, "1390", "手机号码错误", R.id.textRegisterPhoneInput},
				{R.id.textRegisterPhoneInput, "1390000a", "手机号码必须为数字", R.id.textRegisterPhoneInput},
				{R.id.textRegisterPhoneInput, "13900000010", "密码必须填写", R.id.textRegisterPasswordInput},
				{R.id.textRegisterPasswordInput, "pa\"ss", "密码不能有", R.id.textRegisterPasswordInput},
				{R.id.textRegisterPasswordInput, "pass10", "确应密码必须填写", R.id.textRegisterConfirmPasswordInput},
				{R.id.textRegisterConfirmPasswordInput, "pa'ss", "确应密码不能有", R.id.textRegisterConfirmPasswordInput},
				{R.id.textRegisterConfirmPasswordInput, "pass11", "匿称必须填写", R.id.textNickNameInput},
				{R.id.textNickNameInput, "小\\明", "匿称不能有", R.id.textNickNameInput},
				{R.id.textNickNameInput, "小明", "姓名必须填写", R.id.textNameInput},
				{R.id.textNameInput, "王'明", "姓名不能有", R.id.textNameInput},
				{R.id.textNameInput, "王明", "电邮必须填写", R.id.textRegisterEmailInput},
				{R.id.textRegisterEmailInput, "a'b@c.d", "电邮不能有", R.id.textRegisterEmailInput},
				{R.id.textRegisterEmailInput, "ming", "电邮格式不符", R.id.textRegisterEmailInput},
				{R.id.textRegisterEmailInput, "ming@mail.example", "通讯地址不能有", R.id.textAddressInput},
				{R.id.textAddressInput, "", "邮编不能有", R.id.textMailNoInput},
				{R.id.textMailNoInput, "", "新浪微博账号不能有", R.id.textSinaInput},
				{R.id.textSinaInput, "", "确认密码与密码不符", R.id.textRegisterConfirmPasswordInput}};
		for (Object[] step : steps) {
			// The first step clicks with every required field empty, which must report the phone
			// first.
			if ((Integer) step[0] != 0) type(form, (Integer) step[0], (String) step[1]);
			form.findViewById(R.id.register_button).performClick();
			idle();
			String shown = dialogText(latestDialog());
			assertTrue(shown, shown.contains((String) step[2]));
			clickPositive(latestDialog());
			assertTrue((String) step[2], form.findViewById((Integer) step[3]).isFocused());
		}
	}

	@Test
	public void aNewPhoneIsStoredAndTheSamePhoneAgainIsRefused() {
		// A fresh phone each run keeps the first registration from colliding with earlier runs.
		String phone = LoginTest.newPhone();
		RegisterActivity form = open();
		fillWell(form, phone);
		await(() -> dialogText(latestDialog()).startsWith("注册成功"));
		assertEquals("小明", standIn("SELECT nick_name FROM users WHERE phone = ?", phone));
		clickPositive(latestDialog());
		assertTrue(form.isFinishing());

		// The same phone is refused the second time, and dismissing that dialog empties the phone
		// and name fields.
		RegisterActivity again = open();
		fillWell(again, phone);
		await(() -> dialogText(latestDialog()).contains("这个手机号码已注册"));
		clickPositive(latestDialog());
		assertEquals("", ((EditText) again.findViewById(R.id.textRegisterPhoneInput)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.textNameInput)).getText().toString());
	}
}
