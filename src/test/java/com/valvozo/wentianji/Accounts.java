package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.VcodeResult;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.model.RegisterModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.MD5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** Steps the account tests share: the settings menu, forms, toasts, results and set-up logins. */
final class Accounts {

	/** The set-up logins wait for the stored token instead. */
	private static final LoginModel.LoginCallback NO_CALLBACK = new LoginModel.LoginCallback() {
		public void onSuccess(LoginResult result, int actionId) {
		}

		public void onError(String msg, String status, int actionId) {
		}
	};

	private Accounts() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The settings menu: SettingFragment, which MainActivity holds in its sliding menu, in a FragmentActivity. */
	static SettingFragment menu() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment menu = new SettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return menu;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps a view and returns the toast it leads to (waiting for the server when it asks it). */
	static String tapForToast(Activity activity, int id) {
		int before = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		TestApp.waitFor(() -> ShadowToast.shownToastCount() > before, 10000);
		return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
	}

	/** Taps a view that starts a screen for a result and launches that screen. */
	static Activity tapAndFollow(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return TestApp.follow();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static boolean finishes(Activity activity) {
		return TestApp.waitFor(() -> activity.isFinishing(), 10000);
	}

	/** A tourist login through LoginModel, as StartActivity does; waits for the stored token. */
	static void touristLogin() {
		TestApp.server();
		LoginModel.getInstance().touristLogin(app(), NO_CALLBACK);
		TestApp.waitFor(() -> "tourist".equals(AccessTokenKeeper.getLoginType(app())), 10000);
	}

	/** A phone login through LoginModel; waits for the stored token of that phone. */
	static void tianjiLogin(String phone, String password) {
		LoginModel.getInstance().tianjiLogin(app(), phone, MD5.toMD5(password), NO_CALLBACK);
		TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(app()) != null
				&& phone.equals(AccessTokenKeeper.getAccessToken(app()).getLoginname()), 10000);
	}

	/** An account made on the server through RegisterModel with the code the server issued. */
	static void registerAccount(String phone, String nickname, String password) {
		TestApp.server();
		final AtomicReference<String> vToken = new AtomicReference<String>();
		RegisterModel.getInstance().getVCode(app(), phone, "register", new RegisterModel.RegisterCallback() {
			public void onSuccess(BaseResult result, int actionId) {
				vToken.set(((VcodeResult) result).getVtoken());
			}

			public void onError(String msg, String status, int actionId) {
				vToken.set("");
			}
		});
		TestApp.waitFor(() -> vToken.get() != null, 10000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", phone);
		params.put("username", nickname);
		params.put("vCode", StubServer.lastVcode(phone));
		params.put("password", MD5.toMD5(password));
		params.put("vToken", vToken.get());
		final AtomicReference<String> done = new AtomicReference<String>();
		RegisterModel.getInstance().regist(app(), params, new RegisterModel.RegisterCallback() {
			public void onSuccess(BaseResult result, int actionId) {
				done.set(result.getMessage());
			}

			public void onError(String msg, String status, int actionId) {
				done.set(msg);
			}
		});
		TestApp.waitFor(() -> done.get() != null, 10000);
	}
}
