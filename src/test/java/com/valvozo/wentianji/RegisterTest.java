/*
 * Walks registration against the stub server. A tourist opens login from the settings menu and
 * follows on to register. The test requests an SMS code, reads it back from StubServer, types it
 * and submits. The register and login screens then hand their results back in turn, and the menu
 * shows the new nickname. Other cases check that the agreement link opens the agreement text, that
 * a missing or wrong code is refused and keeps the screen open, and that an already registered
 * phone gets no code. The Accounts helpers type into fields, tap for toasts and pass results back.
 */
package com.valvozo.wentianji;

import static com.valvozo.wentianji.Accounts.app;
import static com.valvozo.wentianji.Accounts.finishes;
import static com.valvozo.wentianji.Accounts.returnResult;
import static com.valvozo.wentianji.Accounts.tapAndFollow;
import static com.valvozo.wentianji.Accounts.tapForToast;
import static com.valvozo.wentianji.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

/** Job 16: register with an SMS code, then logged in; read the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithTheCodeThenLoggedIn() {
		// Start as a tourist so the menu offers the login button.
		Accounts.touristLogin();
		SettingFragment menu = Accounts.menu();
		Activity login = tapAndFollow(menu.getActivity(), R.id.btn_login);
		Activity register = tapAndFollow(login, R.id.tv_go_register);

		type(register, R.id.et_nickname, "阿明");
		type(register, R.id.et_phone_num, "13800000161");
		assertEquals("验证码已发送，请注意查收", tapForToast(register, R.id.btn_get_vcode));
		// The stub server keeps the last code it issued for each phone, so the test can type the
		// real one.
		type(register, R.id.et_vcode, StubServer.lastVcode("13800000161"));
		type(register, R.id.et_password, "secret161");
		register.findViewById(R.id.btn_register).performClick();
		// Results are passed back by hand: register's reaches login, which then finishes, and
		// login's reaches the menu's activity.
		assertTrue(finishes(register));
		returnResult(register, login);
		assertTrue(login.isFinishing());
		returnResult(login, menu.getActivity());

		// The stored token is now logged in, with the phone number as its login name.
		AccessToken token = AccessTokenKeeper.getAccessToken(app());
		assertEquals("13800000161", token.getLoginname());
		assertTrue(token.isLoggedIn());
		assertEquals("阿明", ((TextView) menu.getView().findViewById(R.id.tv_nickname)).getText().toString());
	}

	@Test
	public void theAgreementOpensFromRegister() {
		Activity register = TestApp.launch(RegisterActivity.class, null);
		Activity agreement = tapAndFollow(register, R.id.tv_agree_agreement);
		assertTrue(agreement instanceof AgreementActivity);
		List<String> shown = TestApp.texts(agreement.getWindow().getDecorView());
		assertTrue(shown.contains("用户协议"));
		// The agreement body is the last text in the view tree; only its heading and the start of
		// its first numbered clause are checked.
		assertTrue(shown.get(shown.size() - 1).startsWith("问天机用户协议\n\n1. "));
	}

	@Test
	public void aMissingOrWrongCodeIsRefused() {
		TestApp.server();
		Activity register = TestApp.launch(RegisterActivity.class, null);
		type(register, R.id.et_nickname, "阿红");
		type(register, R.id.et_phone_num, "13800000162");
		type(register, R.id.et_password, "secret162");
		// Every other field is filled, so the empty code is the only thing left to refuse.
		assertEquals("请输入验证码", tapForToast(register, R.id.btn_register));

		tapForToast(register, R.id.btn_get_vcode);
		String code = StubServer.lastVcode("13800000162");
		// Picks a code sure to differ from the issued one: 654321 if the real code happens to be
		// 123456, otherwise 123456.
		type(register, R.id.et_vcode, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误", tapForToast(register, R.id.btn_register));
		// A refused code keeps the register screen open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void aPhoneAlreadyRegisteredGetsNoCode() {
		// The phone is registered first through Accounts, so its code request is refused.
		Accounts.registerAccount("13800000163", "阿刚", "secret163");
		Activity register = TestApp.launch(RegisterActivity.class, null);
		type(register, R.id.et_phone_num, "13800000163");
		assertEquals("该手机号已注册", tapForToast(register, R.id.btn_get_vcode));
	}
}
