package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.HotNewsResult.HotNews;
import com.valvozo.wentianji.bean.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the news circle on the home screen, its channels and their hot news. */
@RunWith(RobolectricTestRunner.class)
public class NewsCircleTest {

	@Test
	public void channelsPagesAndCollectedStateFromTheDetail() {
		TouristSession.login();
		MainActivity main = TestApp.launch(MainActivity.class, null);
		main.findViewById(R.id.rl_newsbiz).performClick();
		final ListView lv = (ListView) main.findViewById(R.id.lv_news);
		assertTrue(TestApp.waitFor(() -> lv.getAdapter().getCount() == 9, 10000)); // header, 7 items, footer
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs_container);
		assertEquals("[财经, 科技, 社会]", TestApp.texts(tabs).toString());

		// Rows: title, source, the refresh date; the picture of an item that has one.
		HotNews second = (HotNews) lv.getAdapter().getItem(2);
		assertEquals("锦湖银行推出小微企业贷款新产品", second.getTitle());
		View row = lv.getChildAt(2);
		String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		final View thumb = row.findViewById(R.id.iv_thumb);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertTrue(TestApp.waitFor(() -> ((android.widget.ImageView) thumb).getDrawable() instanceof BitmapDrawable, 10000));

		// A tap opens the article; collecting it there reaches the row.
		lv.performItemClick(row, 2, 2);
		TestApp.run(100);
		Intent open = TestApp.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("from", -1));
		News news = open.getParcelableExtra("news");
		assertEquals(second.getShareUrl(), news.getShareUrl());
		assertEquals("false", news.getCollected());

		final NewsDetailActivity detail = TestApp.launch(NewsDetailActivity.class, open);
		detail.findViewById(R.id.news_detail_collect_fl).performClick();
		assertTrue(TestApp.waitFor(() -> shadowOf(detail).getResultCode() == 1000, 10000));
		shadowOf(main).receiveResult(open, 1000, shadowOf(detail).getResultIntent());
		assertEquals("true", second.getCollected());
		assertFalse(((HotNews) lv.getAdapter().getItem(1)).getCollected().equals("true"));
	}
}
