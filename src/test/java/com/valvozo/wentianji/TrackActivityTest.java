/*
 * Tests of TrackActivity, the screen the home's "+" opens for a result to follow a keyword.
 * goTrack starts it from StrategyFragment and returns the started intent, and launchTrack runs
 * that intent and waits for the recommendations. row finds a row by title prefix, and newsOpened
 * checks that the next start is NewsActivity and returns its Strategy. After a follow, the screen
 * sets result code -1000 with the target tab and shows AddSucceedDialog; after run(3100) the news
 * must be open. Tests that check the home feed the result back with receiveResult.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.view.AddSucceedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: a keyword, typed or recommended, is followed from the home, then its news open. */
@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

	/** The home's "+" on the keyword tab: TrackActivity opened for a result, with the keywords. */
	static ShadowActivity.IntentForResult goTrack(StrategyFragment home) {
		home.goTrackKey(0);
		ShadowActivity.IntentForResult started = shadowOf(home.getActivity()).getNextStartedActivityForResult();
		// Taking the plain start out of the queue leaves the next nextStarted() to see the news
		// screen.
		TestApp.nextStarted(); // the same start, as a plain one
		return started;
	}

	static TrackActivity launchTrack(Intent intent) {
		TrackActivity track = TestApp.launch(TrackActivity.class, intent);
		final ListView list = (ListView) track.findViewById(R.id.track_list_view);
		// The waitFor result is not asserted; an empty list shows up later when row() throws.
		TestApp.waitFor(() -> KeywordHome.names(list).size() > 0, 5000);
		return track;
	}

	/** The row of a recommended keyword in TrackActivity's list. */
	static View row(Activity track, String name) {
		ListView list = (ListView) track.findViewById(R.id.track_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_track_title_tv);
			// Rows whose title view is null are skipped. Matching is by prefix, so the first title
			// that starts with the name is taken.
			if (title != null && title.getText().toString().startsWith(name)) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test with the name, rather than returning null.
		throw new AssertionError(name + " not shown");
	}

	static Strategy newsOpened() {
		Intent news = TestApp.nextStarted();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		return news.getParcelableExtra("strategy");
	}

	@Test
	public void recommendedKeywordIsFollowedThenItsNewsOpen() {
		KeywordHome.tourist();
		StrategyFragment home = KeywordHome.home();
		ShadowActivity.IntentForResult started = goTrack(home);
		assertEquals(TrackActivity.class.getName(), started.intent.getComponent().getClassName());
		TrackActivity track = launchTrack(started.intent);

		// the first recommendation the tourist does not follow yet: its row offers the follow button
		String name = null;
		// This picks the first recommendation whose follow button is visible; if every
		// recommendation is already followed, name stays null and the next line fails.
		for (String recommended : KeywordHome.names((ListView) track.findViewById(R.id.track_list_view))) {
			if (name == null && row(track, recommended).findViewById(R.id.item_rl_follow).getVisibility() == View.VISIBLE) {
				name = recommended;
			}
		}
		row(track, name).findViewById(R.id.item_rl_follow).performClick();
		assertTrue(TestApp.waitFor(() -> shadowOf(track).getResultCode() == -1000, 5000));
		// The result asks the home for its keyword tab, TAB_THEME.
		assertEquals(StrategyFragment.TAB_THEME, shadowOf(track).getResultIntent().getIntExtra("tab", -1));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AddSucceedDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// After run(3100), the news screen must have been started and TrackActivity must be
		// finishing.
		TestApp.run(3100);
		Strategy opened = newsOpened();
		assertEquals(name, opened.getStrategyName());
		assertTrue(opened.isFollowed());
		assertFalse(opened.getStrategyId().isEmpty());
		assertTrue(track.isFinishing());

		// the home refreshes its keyword tab on the result; the keyword is kept locally too
		shadowOf(home.getActivity()).receiveResult(started.intent, -1000, shadowOf(track).getResultIntent());
		final ListView keywords = KeywordHome.list(home, StrategyFragment.TAB_THEME);
		final String added = name;
		assertTrue(TestApp.waitFor(() -> KeywordHome.names(keywords).contains(added), 5000));
		boolean local = false;
		// The local list must hold an entry with both the same name and the same id as the news
		// that opened.
		for (Strategy s : StrategyModel.getInstance().getLocalStrategyList(KeywordHome.app(), false)) {
			local |= s.getStrategyName().equals(name) && s.getStrategyId().equals(opened.getStrategyId());
		}
		assertTrue(local);
	}

	@Test
	public void typedKeywordIsFollowedAnEmptyOneIsAskedForALongOneCut() {
		KeywordHome.tourist();
		TrackActivity track = launchTrack(goTrack(KeywordHome.home()).intent);
		EditText input = (EditText) track.findViewById(R.id.track_input_et);

		track.findViewById(R.id.track_track_ib).performClick();
		// An empty input shows a toast and leaves the result as RESULT_CANCELED.
		assertEquals(track.getString(R.string.track_keyword_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(track).getResultCode());

		// 24 units: a Chinese character counts two, so the 13th is cut
		input.setText("一二三四五六七八九十甲乙丙");
		assertEquals("一二三四五六七八九十甲乙", input.getText().toString());

		input.setText("天然气");
		track.findViewById(R.id.track_track_ib).performClick();
		assertTrue(TestApp.waitFor(() -> shadowOf(track).getResultCode() == -1000, 5000));
		TestApp.run(3100);
		Strategy opened = newsOpened();
		assertEquals("天然气", opened.getStrategyName());
		// A typed keyword is followed as a plain keyword, not as a stock.
		assertFalse(opened.isStock());
	}

	@Test
	public void followedKeywordIsMarkedOpensAtOnceAndIsNotAddedTwice() {
		KeywordHome.tourist();
		final String name = "北辰药业"; // one of the server's recommendations
		KeywordHome.follow(false, name);
		StrategyFragment home = KeywordHome.home();
		assertTrue(TestApp.waitFor(() -> KeywordHome.names(KeywordHome.list(home, StrategyFragment.TAB_THEME)).contains(name), 5000));
		String id = null;
		// This keeps the id of the matching entry on the home, so the test can check that the news
		// opens under it.
		for (Strategy s : home.getCurrentStrategyList()) {
			if (s.getStrategyName().equals(name)) {
				id = s.getStrategyId();
			}
		}

		TrackActivity track = launchTrack(goTrack(home).intent);
		View row = row(track, name);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_track_follow_tv).getVisibility());
		// A followed row shows its "followed" text and hides its follow button.
		assertEquals(View.GONE, row.findViewById(R.id.item_rl_follow).getVisibility());

		// a row not followed yet only asks to follow first
		ListView list = (ListView) track.findViewById(R.id.track_list_view);
		List<String> recommended = KeywordHome.names(list);
		// The last recommendation stands in for a row not followed yet.
		String other = recommended.get(recommended.size() - 1);
		KeywordHome.tap(list, other);
		assertEquals(track.getString(R.string.cannot_track), ShadowToast.getTextOfLatestToast());
		// No screen is started for that tap.
		assertNull(TestApp.nextStarted());

		// typed again, the server refuses it with its own status and message
		((EditText) track.findViewById(R.id.track_input_et)).setText(name);
		track.findViewById(R.id.track_track_ib).performClick();
		// The toast is the server's own message, and the result stays cancelled.
		assertTrue(TestApp.waitFor(() -> "已关注该关键词".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(track).getResultCode());

		// the followed row opens its news at once, under the followed keyword's id
		KeywordHome.tap(list, name);
		Strategy opened = newsOpened();
		assertEquals(id, opened.getStrategyId());
		assertTrue(track.isFinishing());
	}

	@Test
	public void offlineNothingIsRecommendedOrAdded() {
		KeywordHome.tourist();
		Intent intent = goTrack(KeywordHome.home()).intent;
		// The track intent is taken while online; only the track screen's own work runs offline.
		// finally restores the connection for later tests.
		KeywordHome.online(false);
		try {
			TrackActivity track = TestApp.launch(TrackActivity.class, intent);
			TestApp.run(500);
			assertEquals(0, KeywordHome.names((ListView) track.findViewById(R.id.track_list_view)).size());
			((EditText) track.findViewById(R.id.track_input_et)).setText("天然气");
			track.findViewById(R.id.track_track_ib).performClick();
			assertEquals(track.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(track).getResultCode());
		} finally {
			KeywordHome.online(true);
		}
	}
}
