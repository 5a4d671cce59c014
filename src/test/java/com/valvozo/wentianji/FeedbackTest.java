/*
 * Checks the feedback screen end to end: the length counter, the checks made before sending,
 * sending to the stub server, and the list that shows each message with its reply. The network
 * state comes from a shared NetworkState instance, so the offline test changes state that the
 * other tests see. The last test drives FeedbackAdapter directly with handmade items, to pin down
 * how times are trimmed and how a row with no reply is shown.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.adapter.FeedbackAdapter;
import com.valvozo.wentianji.bean.FeedbackResult;
import com.valvozo.wentianji.network.NetworkState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 25: feedback sent to the server, and the list of it with the replies. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * NetworkState is got through getInstance and so is shared across tests; resetting it here
	 * keeps the offline test from leaving later tests offline.
	 */
	@After
	public void online() {
		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(true);
	}

	/**
	 * Opens the feedback screen from the settings menu entry of a freshly loaded home screen.
	 */
	static FeedbackActivity open() {
		return TestApp.launch(FeedbackActivity.class, SettingMenuTest.tapMenu(SettingMenuTest.home(), R.id.lr_feedback));
	}

	/**
	 * Builds a string of n copies of c, used to land just on and just over the 140-character
	 * limit.
	 */
	static String repeat(char c, int n) {
		char[] chars = new char[n];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	public void feedbackIsSentAndShownWithTheReply() {
		FeedbackActivity feedback = open();
		EditText input = (EditText) feedback.findViewById(R.id.et_feedback);
		TextView counter = (TextView) feedback.findViewById(R.id.tv_tip_feedback);
		assertEquals("0/140", counter.getText().toString());
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		input.setText("希望增加港股");
		// The counter follows the text length: six characters give "6/140".
		assertEquals("6/140", counter.getText().toString());
		feedback.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestApp.waitFor(() -> "反馈成功，感谢您的建议".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After a successful send the input is cleared and the counter goes back to "0/140".
		assertEquals("", input.getText().toString());
		assertEquals("0/140", counter.getText().toString());

		ListView list = (ListView) feedback.findViewById(R.id.lv_feedback);
		assertTrue(TestApp.waitFor(() -> list.getChildCount() > 0
				&& TestApp.texts(list).contains("希望增加港股"), 10000));
		// The test expects the new feedback in the last row on screen.
		View row = list.getChildAt(list.getChildCount() - 1);
		// Texts come in the order content, post time, reply, reply time.
		List<String> texts = TestApp.texts(row);
		assertEquals("希望增加港股", texts.get(0));
		assertTrue(texts.get(1), texts.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(texts.get(2), texts.get(2).startsWith("已收到您的第"));
		// The stub server's reply time equals the post time.
		assertEquals(texts.get(1), texts.get(3));
	}

	@Test
	public void atMost140CharactersAreSent() {
		FeedbackActivity feedback = open();
		EditText input = (EditText) feedback.findViewById(R.id.et_feedback);
		input.setText(repeat('长', 141));
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("反馈内容不能超过140字", ShadowToast.getTextOfLatestToast());
		// The over-long text is refused but kept in the field, all 141 characters of it.
		assertEquals(141, input.length());

		input.setText(repeat('长', 140));
		// Exactly 140 characters are accepted, so the limit includes 140.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestApp.waitFor(() -> "反馈成功，感谢您的建议".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void offlineTheTextIsKeptAndTheUserTold() {
		FeedbackActivity feedback = open();
		NetworkState.getInstance(feedback).stateChanged(false);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("离线意见");
		feedback.findViewById(R.id.btn_submit).performClick();
		// Offline, the user gets a message and the typed text stays.
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("离线意见", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());
	}

	@Test
	public void timesAreCutToTheMinuteAndShortOnesKeptAndNoReplyHidesItsBox() {
		// Launched with no intent, only to provide a context for the adapter.
		FeedbackActivity feedback = TestApp.launch(FeedbackActivity.class, null);
		FeedbackResult.Feedback answered = new FeedbackResult.Feedback();
		answered.setContent("a");
		answered.setPostTime("2015-08-24 16:45:32");
		answered.setBack("b");
		answered.setUpdateTime("2015-08-25 09:00");
		FeedbackResult.Feedback open = new FeedbackResult.Feedback();
		open.setContent("c");
		open.setPostTime("2015-08-26");
		List<FeedbackResult.Feedback> items = new ArrayList<FeedbackResult.Feedback>(Arrays.asList(answered, open));
		FeedbackAdapter adapter = new FeedbackAdapter(feedback, items);
		ListView parent = new ListView(feedback);

		assertEquals(Arrays.asList("a", "2015-08-24 16:45", "b", "2015-08-25 09:00"),
				TestApp.texts(adapter.getView(0, null, parent)));
		// Passing row 0's view back as convertView checks that a reused row with a reply box gets
		// that box hidden when the new item has no reply; the date-only post time is kept as it
		// is.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals(Arrays.asList("c", "2015-08-26"), TestApp.texts(row));
		assertEquals(View.GONE, row.findViewById(R.id.rl_lv_item_feedback_back).getVisibility());
	}
}
