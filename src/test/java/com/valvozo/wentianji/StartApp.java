package com.valvozo.wentianji;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: stubs/server on loopback, the app pointed at it, then TianjiApplication and the
 * launcher StartActivity as Android starts them, run to the screen the app settles on. It prints
 * what that screen shows and saves a PNG of it (target/start.png). Run it with the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestApp.server();
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		while (true) {
			TestApp.run(5000);
			Activity next = TestApp.follow();
			if (next == null) {
				break;
			}
			screen = next;
		}
		TestApp.run(3000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : TestApp.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File("target/start.png");
		TestApp.savePng(screen, png);
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
