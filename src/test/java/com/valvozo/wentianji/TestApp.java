package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * What the tests and the start share: stubs/server on loopback with the app pointed at it, and the
 * main looper run while the app waits for it.
 */
public final class TestApp {
	private static StubServer server;
	private static Application started;

	private TestApp() {
	}

	/** Starts stubs/server once and points the app's server setting (and WeChat's) at it. */
	public static StubServer server() {
		try {
			if (server == null) {
				server = new StubServer(0);
				server.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		TianjiURLCreator.SERVER_URL = server.getUrl();
		TianjiURLCreator.WX_API_URL = server.getUrl();
		freshBus();
		return server;
	}

	/**
	 * Each test is a new start of the app, but the event bus is a static of the test JVM: the
	 * subscribers that earlier tests' screens left on it are dropped once for each new application.
	 */
	private static void freshBus() {
		if (started == RuntimeEnvironment.getApplication()) {
			return;
		}
		started = RuntimeEnvironment.getApplication();
		try {
			Field bus = EventBus.class.getDeclaredField("defaultBus");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A tourist login through LoginModel, as StartActivity makes it, against the server the app is
	 * set to; the token it stored, or null when none came.
	 */
	public static AccessToken touristLogin() {
		final Application app = RuntimeEnvironment.getApplication();
		LoginModel.getInstance().touristLogin(app, new LoginModel.LoginCallback() {
			@Override
			public void onSuccess(LoginResult result, int actionId) {
			}

			@Override
			public void onError(String msg, String status, int actionId) {
			}
		});
		waitFor(() -> AccessTokenKeeper.getAccessToken(app) != null, 10000);
		return AccessTokenKeeper.getAccessToken(app);
	}

	/** Runs the main looper, moving its clock on, until the condition holds; false on time-out. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** Runs the main looper for a while of its own clock, with the network given real time. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Launches an activity as Android does: created, started, resumed and drawn. An app still set to
	 * its own server is pointed at stubs/server first; a test's own setting stays.
	 */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (TianjiURLCreator.SERVER_URL.equals(TianjiURLCreator.SERVER_URL_IP)) {
			server();
		}
		freshBus();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The intent of the next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches the activity the app asked for last; null when it asked for none. */
	public static Activity follow() {
		Intent intent = nextStarted();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws an activity's window into a PNG file. */
	public static void savePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
