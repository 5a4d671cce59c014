package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.wentianji.adapter.TJViewPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: stubs/server on loopback, the app pointed at it, then TianjiApplication and the
 * launcher StartActivity as Android starts them, run to the screen the app settles on. On a first
 * run the splash leads to the guide: like a first-run user it presses the guide's next button on
 * each page and taps away the home screen's first-use tips, printing each screen it passes. It
 * prints what the home screen shows and saves a PNG of it (target/start.png). Run it with the
 * README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestApp.server();
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Each screen the app starts is launched in turn; the guide's pages are paged by its button.
		// Twenty steps are more than the start takes.
		for (int step = 0; step < 20; step++) {
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_guide);
				int page = pager.getCurrentItem();
				View pageView = ((TJViewPageAdapter) pager.getAdapter()).getItem(page).getView();
				print("GuideActivity, page " + (page + 1), pageView);
				pageView.findViewById(R.id.btn_go_next).performClick();
				TestApp.run(500);
				if (!started()) {
					continue;
				}
			} else if (!TestApp.waitFor(StartApp::started, 10000)) {
				break;
			}
			screen = TestApp.follow();
		}
		// First-use tips lie over the screen's content, one after another; each is tapped away.
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		for (int i = 1; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				System.out.println("Screen: " + screen.getClass().getSimpleName() + ", tip " + i);
				content.getChildAt(i).performClick();
				TestApp.run(500);
			}
		}
		print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
		File png = new File("target/start.png");
		TestApp.savePng(screen, png);
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static boolean started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	private static void print(String name, View view) {
		System.out.println("Screen: " + name);
		for (String text : TestApp.texts(view)) {
			System.out.println("  " + text);
		}
	}
}
