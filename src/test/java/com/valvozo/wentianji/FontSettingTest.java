/*
 * Checks the font size setting: it is stored as a code, and it reaches the home keyword list and
 * the article web view. The result codes are passed back screen by screen with
 * Accounts.returnResult, from the font screen to settings and from settings to home, as the app
 * would pass them. The second test pins down that an unchanged choice writes nothing yet still
 * returns RESULT_OK.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the font size, stored, followed by the home lists and the articles. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingTest {

	/**
	 * getTextSize is in pixels; dividing by scaledDensity turns it back into sp, so 14sp reads as
	 * 14 at any density.
	 */
	static float keywordTitleSp(MainActivity main) {
		ListView list = ContentSettingTest.keywords(main);
		TextView title = (TextView) list.getChildAt(1).findViewById(R.id.tv_strategy);
		return title.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity;
	}

	@Test
	public void bigFontIsStoredAndTheHomeListAndArticlesFollow() {
		MainActivity main = SettingMenuTest.home();
		assertEquals(14f, keywordTitleSp(main), 0.01f);
		SettingActivity setting = SettingMenuTest.settings(main);
		setting.findViewById(R.id.ll_font).performClick();
		FontSettingActivity font = (FontSettingActivity) TestApp.follow();
		// On opening, the normal size shows the selected drawable.
		assertEquals(R.drawable.select_on, shadowOf(((ImageView) font.findViewById(R.id.iv_font_normal))
				.getDrawable()).getCreatedFromResId());

		font.findViewById(R.id.rl_font_big).performClick();
		font.findViewById(R.id.rl_top_bar_back).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Big is stored as "3"; normal, the default, is "2".
		assertEquals("3", UserSettingKeeper.getFontSetting(font));
		assertTrue(font.isFinishing());
		Accounts.returnResult(font, setting);
		setting.findViewById(R.id.rl_top_bar_back).performClick();
		// The settings screen returns -1001 to home, after which home redraws its list at the new
		// size.
		assertEquals(-1001, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		Accounts.returnResult(setting, main);
		// Gives the home screen time to reload before the title is measured again.
		TestApp.run(500);
		assertEquals(16f, keywordTitleSp(main), 0.01f);

		// An article opened from the keyword's news is zoomed to 125%.
		NewsActivity news = ContentSettingTest.openFirstKeyword(main);
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		// Row 0 is a header, so row 1 is the first article.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		NewsDetailActivity detail = TestApp.launch(NewsDetailActivity.class, TestApp.nextStarted());
		// The big font shows articles at a text zoom of 125.
		assertEquals(125, ((TianjiWebView) detail.findViewById(R.id.news_detail_webview)).getSettings().getTextZoom());
	}

	@Test
	public void unchangedFontIsNotWrittenButTheCallerIsStillTold() {
		FontSettingActivity font = TestApp.launch(FontSettingActivity.class, null);
		assertEquals("2", UserSettingKeeper.getFontSetting(font));
		// Small then normal brings the choice back to the stored one, so nothing counts as
		// changed.
		font.findViewById(R.id.rl_font_small).performClick();
		font.findViewById(R.id.rl_font_normal).performClick();
		font.onBackPressed();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
	}
}
