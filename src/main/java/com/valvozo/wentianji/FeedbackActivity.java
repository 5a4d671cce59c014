/*
 * Shows the user's earlier feedback in a list, with an input box and a live count against a
 * 140-character limit. onCreate builds the request cache and views, then loads the feedback list
 * through FeedbackModel. The submit button checks the text for empty and too long before sending
 * it. On success the box is cleared and the list is fetched again, and each fetched list replaces
 * the shared feedbacks list before mHandler refreshes the adapter. Each request is pushed to
 * mRequestCache and removed in its callback, and the cache is cleared and nulled in onDestroy.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.adapter.FeedbackAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.FeedbackResult;
import com.valvozo.wentianji.bean.FeedbackResult.Feedback;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.FeedbackModel;
import com.valvozo.wentianji.model.FeedbackModel.FeedbackCallback;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 意见反馈页面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "FeedbackActivity";

	private static final int HANDLE_UPDATE_VIEW = 0;
	/**
	 * Limit shown in the counter tip and checked on submit; typing past it is not blocked here.
	 */
	private static final int MAX_FEEDBACK_LENGTH = 140;

	private EditText etFeedBack;
	private TextView tvTitle;
	private TextView tvFeedbackTip;
	private ViewGroup rlBack;
	private ListView lvFeedback;
	private Button btSubmit;
	private BaseAdapter adapter;
	/**
	 * Same list instance given to FeedbackAdapter; only changed in place.
	 */
	private List<Feedback> feedbacks = new ArrayList<Feedback>();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};
	private LoadControlerCache mRequestCache = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and window feature are set before setContentView.
		initTheme();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initial();
	}

	/**
	 * 初始化主题
	 */
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initial() {
		// Created before getFeedback, whose request push and callbacks use it.
		mRequestCache = new LoadControlerCache();
		initialView();
		getFeedback();
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		tvFeedbackTip = (TextView) findViewById(R.id.tv_tip_feedback);
		etFeedBack = (EditText) findViewById(R.id.et_feedback);
		lvFeedback = (ListView) findViewById(R.id.lv_feedback);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btSubmit = (Button) findViewById(R.id.btn_submit);

		rlBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		tvTitle.setText(R.string.title_feedback);

		// The tip is formatted with the current length and the limit, for example 0 and 140 at
		// start; afterTextChanged reformats it, so 12 typed characters give 12 and 140.
		String tip = getString(R.string.tip_feedback, 0, MAX_FEEDBACK_LENGTH);
		tvFeedbackTip.setText(tip);
		etFeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tip = getResources().getString(R.string.tip_feedback, s.length(), MAX_FEEDBACK_LENGTH);
				tvFeedbackTip.setText(tip);
			}
		});
		adapter = new FeedbackAdapter(this, feedbacks);
		lvFeedback.setAdapter(adapter);
	}

	private void getFeedback() {
		LoadControler controler = FeedbackModel.getInstance().getFeedback(this, new FeedbackCallback() {
			@Override
			public void onSuccess(BaseResult result, int actionId) {
				handleGetFeedbackResult(result);
				mRequestCache.removeRequest(actionId + "");

			}
			
			@Override
			public void onError(String msg,String status,int actionId) {
				// A failed load is silent; the list keeps what it had.
				mRequestCache.removeRequest(actionId + "");
			}
		});

		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_FEEDBACK + "", controler);
		}
	}

	private void handleGetFeedbackResult(BaseResult result) {
		// Casts the result to FeedbackResult to read its list.
		List<Feedback> newFeedbacks = ((FeedbackResult) result).getFedback();
		// A null or empty list leaves the current entries and view unchanged.
		if (newFeedbacks == null || newFeedbacks.size() == 0) {
		} else {
			feedbacks.clear();
			feedbacks.addAll(newFeedbacks);
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.btn_submit:
			feedback();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交开发建议
	 */
	private void feedback() {
		String contentFeedback = etFeedBack.getText().toString();
		// Example: 141 characters are rejected with the too-long tip, while 140 are sent.
		if (TextUtils.isEmpty(contentFeedback)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_feedback_empty);
		} else if (contentFeedback.length() > MAX_FEEDBACK_LENGTH) {
			MessageUtils.showSimpleMessage(this, R.string.tip_feedback_too_length);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("proposal", contentFeedback);
			LoadControler controler = FeedbackModel.getInstance().sendFeedback(this, params, new FeedbackCallback() {
				@Override
				public void onSuccess(BaseResult result, int actionId) {
					handleFeedbackResult(result);
					mRequestCache.removeRequest(actionId + "");
				}
				
				@Override
				public void onError(String msg,String status,int actionId) {
					MessageUtils.showSimpleMessage(FeedbackActivity.this, msg);
					mRequestCache.removeRequest(actionId + "");
				}
				
			});

			if (controler != null) {
				mRequestCache.pushRequest(TianjiURLCreator.ACTION_SEND_FEEDBACK + "", controler);
			}
		}
	}

	public void handleFeedbackResult(BaseResult result) {
		MessageUtils.showSimpleMessage(this, R.string.feedback_succeed);
		etFeedBack.setText("");
		// Fetches again so the list shows the new entry.
		getFeedback();
	}

	private void goBack() {
		// Calls the superclass back action directly.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mRequestCache != null) {
			mRequestCache.clear();
			// Nulled after clearing, so the cache is not reused after destroy.
			mRequestCache = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.FEEDBACK, "FeedbackActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.FEEDBACK, "FeedbackActivity");
	}
}
