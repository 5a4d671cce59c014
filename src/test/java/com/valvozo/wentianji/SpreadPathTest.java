/*
 * Drives the spread-path screen under Robolectric with native graphics: for one article it checks
 * the shown count, title and labels, how each node circle draws its logo, which page a node opens
 * and what picture the share sends. A separate test checks that the background view's height grows
 * with the paths it draws. The first test runs as one sequence. The screen is launched with a news
 * id, TestApp.waitFor moves the main looper until the count text fills in, and the nodes are then
 * picked out as clickable RelativeLayout children of the path view. Pixel checks draw views into
 * fresh ARGB bitmaps through innerPixel or directly.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathBackgroundView;
import com.valvozo.wentianji.view.spreadpathview.SpreadPathCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: the spread path of an article. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpreadPathTest {

	@Test
	public void pathWithLogosOpensSourcesAndSharesItsPicture() {
		KeywordHome.tourist();
		// As the article screen opens it: the news id only.
		SpreadPathActivity screen = TestApp.launch(SpreadPathActivity.class, new Intent().putExtra("newsId", "n03"));
		final TextView size = (TextView) screen.findViewById(R.id.tv_size);
		// The count text stays empty until the screen's data has arrived, so its filling in marks
		// the end of loading; waitFor gives up after 10 s of wall time.
		assertTrue(TestApp.waitFor(() -> size.getText().length() > 0, 10000));
		assertEquals("共4家媒体报道", size.getText().toString());
		assertEquals("海天科技发布新一代芯片", ((TextView) screen.findViewById(R.id.tv_spread_title)).getText().toString());
		ViewGroup spv = (ViewGroup) screen.findViewById(R.id.spv);
		List<String> texts = TestApp.texts(spv);
		// TestApp.texts lists the visible, non-empty TextViews depth first, so indexes 4 and 13
		// rest on the order of the path view's children; any change in that order shifts them.
		assertTrue(texts.toString(), texts.get(4).startsWith("东方财讯网首发报道\n"));
		assertTrue(texts.toString(), texts.get(13).startsWith("股友论坛报道\n"));

		// Each node is a circle whose logo comes through the image loader.
		final List<View> nodes = new ArrayList<View>();
		// Children that are not RelativeLayouts, or are not clickable, fail the test here and are
		// not counted as nodes.
		for (int i = 0; i < spv.getChildCount(); i++) {
			if (spv.getChildAt(i) instanceof RelativeLayout && spv.getChildAt(i).isClickable()) {
				nodes.add(spv.getChildAt(i));
			}
		}
		// Four nodes, matching the "共4家媒体报道" count checked above.
		assertEquals(4, nodes.size());
		// The test treats light_gray as what a circle shows before its logo arrives. Once no node
		// shows it at the sample point, every logo has been drawn.
		int placeholder = screen.getResources().getColor(R.color.light_gray);
		assertTrue(TestApp.waitFor(() -> {
			for (View node : nodes) {
				if (innerPixel(node) == placeholder) {
					return false;
				}
			}
			return true;
		}, 10000));
		// Two different colours at the same sample point mean the first two nodes draw different
		// logos rather than one shared image.
		assertNotEquals(innerPixel(nodes.get(0)), innerPixel(nodes.get(1)));
		// The logo is cut to its circle: nothing of it in the corners of its square.
		ViewGroup first = (ViewGroup) nodes.get(0);
		// The logo view is taken as the node's last child, and the next line requires it to be a
		// SpreadPathCircleView.
		View logo = first.getChildAt(first.getChildCount() - 1);
		assertTrue(logo instanceof SpreadPathCircleView);
		Bitmap b = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
		logo.draw(new Canvas(b));
		// The point one eighth in from the top-left corner lies outside the inscribed circle. For
		// a 100×100 view, (12,12) is about 54 from the centre (50,50), past the radius of 50, so
		// alpha 0 there means the square's corner was clipped away.
		assertEquals(0, Color.alpha(b.getPixel(logo.getWidth() / 8, logo.getHeight() / 8)));

		// A node opens its report's page.
		nodes.get(1).performClick();
		// nextStarted pops the intent the click asked for; nothing is launched until
		// TestApp.launch below.
		Intent open = TestApp.nextStarted();
		assertEquals(NewsSourceActivity.class.getName(), open.getComponent().getClassName());
		News news = open.getParcelableExtra("news");
		// The second node's report carries source 南江日报 and, by the URL check below, id n02.
		assertEquals("南江日报", news.getSource());
		NewsSourceActivity source = TestApp.launch(NewsSourceActivity.class, open);
		WebView web = (WebView) source.findViewById(R.id.news_detail_webview);
		// The web view must have loaded news/source/n02 under the stub server's URL that
		// TestApp.server set.
		assertEquals(TestApp.server().getUrl() + "news/source/n02", shadowOf(web).getLastLoadedUrl());

		// Share: a picture of the whole path, without SMS or link.
		screen.findViewById(R.id.rl_share).performClick();
		// The share click must have shown a ShareDialog as its latest dialog, else the cast fails.
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_share_sm).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_share_link).getVisibility());
		dialog.findViewById(R.id.ll_share_momengt).performClick();
		// The request last handed to the WeChat API is read from WXAPIFactory.lastReq; the moments
		// entry must send it to the timeline scene.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		byte[] png = ((WXImageObject) req.message.mediaObject).imageData;
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Decoding the image bytes back into a bitmap and matching both sides shows the picture
		// has the full size of the path view.
		assertEquals(spv.getWidth(), picture.getWidth());
		assertEquals(spv.getHeight(), picture.getHeight());
	}

	@Test
	public void aDrawnPathBackgroundGrowsWithItsPaths() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpreadPathBackgroundView background = new SpreadPathBackgroundView(activity);
		activity.setContentView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// TestApp.run(100) moves the looper 100 ms in 50 ms steps so that layout has run before
		// the height is read.
		TestApp.run(100);
		// With no paths, the WRAP_CONTENT height measures 400.
		assertEquals(400, background.getHeight());
		SpreadPathResult.SpreadPath path = new SpreadPathResult.SpreadPath();
		// One empty path object three times over: only the number of paths matters to the height.
		background.drawPath(Arrays.asList(path, path, path));
		TestApp.run(100);
		// Each path adds 160, so three give 3 × 160 + 400 = 880.
		assertEquals(3 * 160 + 400, background.getHeight());
	}

	/** The colour inside a node's circle, beside its middle. */
	private static int innerPixel(View node) {
		Bitmap b = Bitmap.createBitmap(node.getWidth(), node.getHeight(), Bitmap.Config.ARGB_8888);
		node.draw(new Canvas(b));
		// The sample point sits an eighth of the width left of centre. For a 96-wide node that is
		// x = 48 − 12 = 36, at half the height.
		return b.getPixel(node.getWidth() / 2 - node.getWidth() / 8, node.getHeight() / 2);
	}
}
