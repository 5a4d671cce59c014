/*
 * Checks password reset by SMS code and the hand-back to login. A reset started from login returns
 * its result to the login screen, which fills in the phone number; after that only the new
 * password works. Codes are read from StubServer.lastVcode, so each test uses a phone number of
 * its own.
 */
package com.valvozo.wentianji;

import static com.valvozo.wentianji.Accounts.finishes;
import static com.valvozo.wentianji.Accounts.returnResult;
import static com.valvozo.wentianji.Accounts.tapAndFollow;
import static com.valvozo.wentianji.Accounts.tapForToast;
import static com.valvozo.wentianji.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Job 17: reset the password with an SMS code; the phone goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Test
	public void resetThePasswordThenLogInWithIt() {
		Accounts.registerAccount("13800000171", "老王", "secret171");
		Activity login = TestApp.launch(LoginActivity.class, null);
		// The login screen's link is followed into the reset screen.
		Activity reset = tapAndFollow(login, R.id.tv_go_find_password);
		assertTrue(reset instanceof FindPasswordActivity);

		type(reset, R.id.et_phone_num, "13800000171");
		assertEquals("验证码已发送，请注意查收", tapForToast(reset, R.id.btn_get_vcode));
		// The code is read from the stub server, as if from the SMS.
		type(reset, R.id.et_vcode, StubServer.lastVcode("13800000171"));
		type(reset, R.id.et_password, "newpass171");
		reset.findViewById(R.id.btn_submit).performClick();
		assertTrue(finishes(reset));
		// Passing the reset screen's result back is what fills the login screen's phone field.
		returnResult(reset, login);
		assertEquals("13800000171", ((EditText) login.findViewById(R.id.et_phone_num)).getText().toString());

		type(login, R.id.et_password, "secret171");
		// The old password is refused after the reset.
		assertEquals("用户名或密码错误", tapForToast(login, R.id.btn_submit));
		type(login, R.id.et_password, "newpass171");
		login.findViewById(R.id.btn_submit).performClick();
		assertTrue(finishes(login));
	}

	@Test
	public void aPhoneNotRegisteredGetsNoCode() {
		// Starts the stub server without registering this phone.
		TestApp.server();
		Activity reset = TestApp.launch(FindPasswordActivity.class, null);
		type(reset, R.id.et_phone_num, "13800000172");
		assertEquals("该手机号尚未注册", tapForToast(reset, R.id.btn_get_vcode));
	}

	@Test
	public void aMissingOrWrongCodeIsRefused() {
		Accounts.registerAccount("13800000173", "老赵", "secret173");
		Activity reset = TestApp.launch(FindPasswordActivity.class, null);
		type(reset, R.id.et_phone_num, "13800000173");
		type(reset, R.id.et_password, "newpass173");
		assertEquals("请输入验证码", tapForToast(reset, R.id.btn_submit));
		type(reset, R.id.et_vcode, "123456"); // a code this screen never asked for
		// Before a code has been asked for, any typed code gives the same message as an empty one.
		assertEquals("请输入验证码", tapForToast(reset, R.id.btn_submit));

		tapForToast(reset, R.id.btn_get_vcode);
		String code = StubServer.lastVcode("13800000173");
		// Picks a code that is surely different from the one sent.
		type(reset, R.id.et_vcode, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误", tapForToast(reset, R.id.btn_submit));
		assertFalse(reset.isFinishing());
	}
}
