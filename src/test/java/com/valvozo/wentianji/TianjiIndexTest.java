/*
 * Tests of TianjinIndexActivity, which shows a keyword's index as a seven-day line chart, a pie of
 * media kinds and a list of leading sites with bars and logos, and can share a picture of itself
 * to QQ. open() launches the screen and waits until the line chart has data; the helpers line,
 * info and barWidth read the values the tests assert on. The third test points
 * TianjiURLCreator.SERVER_URL at a loopback server built by answering(), which serves fixed JSON,
 * and restores the URL in finally.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

/** Job 13: a keyword's index, its three charts and its shared picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TianjiIndexTest {

	@Test
	public void chartsOfAKeywordAndItsPictureShared() throws Exception {
		KeywordHome.tourist();
		TianjinIndexActivity screen = open(FollowedKeyword.follow("芯片"));
		assertEquals("芯片的天机指数", ((TextView) screen.findViewById(R.id.tv_top_bar_title)).getText().toString());

		// Daily counts of the last 7 days, and the text over them.
		List<Entry> days = line(screen);
		assertEquals(7, days.size());
		// The chart has 8 x labels for 7 points: index 6 is the last day as MM-dd and index 7 is
		// an empty trailing label.
		List<String> labels = ((LineChart) screen.findViewById(R.id.lc)).getData().getXVals();
		assertEquals(8, labels.size());
		assertTrue(labels.get(6), labels.get(6).matches("\\d\\d-\\d\\d"));
		assertEquals("", labels.get(7));
		int week = 0;
		for (Entry day : days) {
			week += (int) day.getVal();
		}
		assertTrue(week >= 7); // the oldest of the 8 reports is 6 days old, on day 7 in the small hours
		// The "yesterday" figure is the sixth point, index 5, so index 6 is the latest day, and
		// the week total is the sum of all seven.
		assertEquals("昨日媒体相关报道数" + (int) days.get(5).getVal() + "篇\n最近7天报道总数为" + week + "篇", info(screen));

		// Kinds of media.
		PieChart pc = (PieChart) screen.findViewById(R.id.pc);
		assertEquals("[新闻, 博客, 论坛, 公告]", pc.getData().getXVals().toString());
		// The pie's values add up to 8, the same 8 reports spread over the media kinds.
		assertEquals(8f, pc.getData().getDataSet().getYValueSum(), 0f);

		// The leading sites: the first, with the most reports, sets the scale; each has its logo.
		final ViewGroup sites = (ViewGroup) screen.findViewById(R.id.ll_report_contrast);
		assertEquals(5, sites.getChildCount());
		assertEquals("科技前沿网    2篇", ((TextView) sites.getChildAt(0).findViewById(R.id.tv_report_contrast)).getText().toString());
		// The longest bar is two thirds of the screen width. On a 480-pixel screen, full is 320
		// and a site with half the first site's count gets 160. The tolerance of 1 covers integer
		// rounding.
		int full = screen.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		assertEquals(full, barWidth(sites.getChildAt(0)), 1);
		assertEquals(full / 2, barWidth(sites.getChildAt(1)), 1);
		// Logos arrive later, so the test waits until every row's icon holds a BitmapDrawable; all
		// rows must pass in one check.
		assertTrue(TestApp.waitFor(() -> {
			for (int i = 0; i < sites.getChildCount(); i++) {
				if (!(((ImageView) sites.getChildAt(i).findViewById(R.id.riv_icon)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return true;
		}, 10000));

		// Share to QQ: a picture of the whole screen, as a local file.
		screen.findViewById(R.id.rl_share).performClick();
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_share_qq).performClick();
		// The share parameters are read from Tencent.lastShareParams after the QQ item is clicked.
		Bundle params = Tencent.lastShareParams;
		assertEquals(5, params.getInt("req_type"));
		byte[] png = Files.readAllBytes(new File(params.getString("imageLocalUrl")).toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		View content = ((ViewGroup) screen.findViewById(R.id.sv_tianji_index)).getChildAt(0);
		// The picture matches the size of the scroll view's only child, so it holds the whole
		// content and not just the visible part.
		assertEquals(content.getWidth(), picture.getWidth());
		assertEquals(content.getHeight(), picture.getHeight());
	}

	@Test
	public void aKeywordWithoutReportsHasNoSites() {
		KeywordHome.tourist();
		TianjinIndexActivity screen = open(FollowedKeyword.follow("量子通信"));
		assertEquals("昨日媒体相关报道数0篇\n最近7天报道总数为0篇", info(screen));
		assertEquals(7, line(screen).size());
		assertEquals(0, ((PieChart) screen.findViewById(R.id.pc)).getData().getDataSet().getEntryCount());
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll_report_contrast)).getChildCount());
	}

	@Test
	public void aCountThatIsNoNumberIsDrawnAsZeroAndLeftOutOfTheTotal() throws Exception {
		KeywordHome.tourist();
		// Sizes at indices 1 and 3 are "" and "n/a". The total is 3+5+2+4+1 = 15, and yesterday,
		// index 5, is 4. The second media kind has an empty size, and the site's todaySize is
		// empty too.
		String json = "{\"status\":\"true\",\"result\":{\"hotRanking\":{\"data\":["
				+ "{\"time\":\"2015-09-02\",\"size\":\"3\"},{\"time\":\"2015-09-03\",\"size\":\"\"},"
				+ "{\"time\":\"2015-09-04\",\"size\":\"5\"},{\"time\":\"2015-09-05\",\"size\":\"n/a\"},"
				+ "{\"time\":\"2015-09-06\",\"size\":\"2\"},{\"time\":\"2015-09-07\",\"size\":\"4\"},"
				+ "{\"time\":\"2015-09-08\",\"size\":\"1\"}]},"
				+ "\"mediaKind\":{\"data\":[{\"name\":\"新闻\",\"size\":\"15\"},{\"name\":\"博客\",\"size\":\"\"}]},"
				+ "\"newsWeb\":{\"data\":[{\"showName\":\"科技前沿网\",\"totalSize\":\"2\",\"todaySize\":\"\"}]}}}";
		HttpServer other = answering(json);
		String server = TianjiURLCreator.SERVER_URL;
		// The app is pointed at the loopback server for this test only; finally puts the old URL
		// back and stops the server, even when an assertion fails.
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
		try {
			// Unlike open(Strategy), this intent carries only the id and the name, with no
			// "strategy" extra.
			TianjinIndexActivity screen = open(new Intent().putExtra("strategyId", "7").putExtra("StrategyName", "海天科技"));
			List<Entry> days = line(screen);
			assertEquals(0f, days.get(1).getVal(), 0f);
			assertEquals(0f, days.get(3).getVal(), 0f);
			assertEquals(5f, days.get(2).getVal(), 0f);
			assertEquals("09-03", ((LineChart) screen.findViewById(R.id.lc)).getData().getXVals().get(1));
			assertEquals("昨日媒体相关报道数4篇\n最近7天报道总数为15篇", info(screen));
			// The kinds before the bad count keep the chart's colours; the site's empty count of today is 0.
			PieChart pc = (PieChart) screen.findViewById(R.id.pc);
			assertEquals("[新闻]", pc.getData().getXVals().toString());
			// The one kind kept, 新闻, gets the chart's first colour, chart_purple.
			assertEquals(screen.getResources().getColor(R.color.chart_purple), pc.getData().getDataSet().getColor(0));
			View site = ((ViewGroup) screen.findViewById(R.id.ll_report_contrast)).getChildAt(0);
			assertEquals("科技前沿网    2篇", ((TextView) site.findViewById(R.id.tv_report_contrast)).getText().toString());
			assertEquals(0, site.findViewById(R.id.v_report_contrast_today).getWidth());
		} finally {
			TianjiURLCreator.SERVER_URL = server;
			other.stop(0);
		}
	}

	/**
	 * This opens the screen the way the keyword list does, passing the id, the name and the
	 * Strategy itself.
	 */
	private static TianjinIndexActivity open(Strategy s) {
		// As the keyword list and the keyword's news open it.
		return open(new Intent().putExtra("strategyId", s.getStrategyId()).putExtra("StrategyName", s.getStrategyName())
				.putExtra("strategy", s));
	}

	private static TianjinIndexActivity open(Intent intent) {
		TianjinIndexActivity screen = TestApp.launch(TianjinIndexActivity.class, intent);
		// The assertion fails the test if the chart never gets data. The later run(500) gives the
		// screen more time before callers read the other views.
		assertTrue(TestApp.waitFor(() -> ((LineChart) screen.findViewById(R.id.lc)).getData() != null, 10000));
		TestApp.run(500);
		return screen;
	}

	private static List<Entry> line(TianjinIndexActivity screen) {
		// The values come from the first data set's Y values, one entry per day.
		return ((LineChart) screen.findViewById(R.id.lc)).getData().getDataSets().get(0).getYVals();
	}

	private static String info(TianjinIndexActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_info)).getText().toString();
	}

	private static int barWidth(View row) {
		// A site's bar is the total view plus the today view, so the two widths are added.
		return row.findViewById(R.id.v_report_contrast_total).getWidth() + row.findViewById(R.id.v_report_contrast_today).getWidth();
	}

	/** A server on loopback that answers every request with this JSON, in the app's encoding. */
	static HttpServer answering(String json) throws Exception {
		// A latch of count zero makes await() return at once, so answers are not held.
		return answering(json, new CountDownLatch(0));
	}

	/** As answering(json), each answer held until the latch is down. */
	static HttpServer answering(String json, final CountDownLatch hold) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		// The JSON is URL-encoded first and then gzip-compressed, so a reader must unzip before it
		// decodes.
		gz.write(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"));
		// close() writes the gzip trailer; if the bytes were taken before it, the body would be
		// cut short.
		gz.close();
		final byte[] body = bytes.toByteArray();
		// Port 0 lets the system pick a free port, which callers read back through
		// getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			try {
				// Each request blocks on the latch. If the thread is interrupted, the flag is set
				// again and the answer is still sent.
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The response length is set to the exact size of the prepared body.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		http.start();
		return http;
	}
}
