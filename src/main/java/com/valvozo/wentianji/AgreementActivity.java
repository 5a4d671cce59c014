/*
 * Shows the user agreement page under the day or night setting theme, with only a back button, and
 * reports each visit to both analytics agents on resume and pause.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;

/**
 * 进入设置-关于-协议之后的页面
 */
public class AgreementActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed to StatisticalAgent as the page tag, spelled exactly as it stands here.
	 */
	public static final String TAG="AgreenmentActivity";
	private TextView tvTitle;
	private ViewGroup rlBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout inflates with the chosen setting theme.
		initTheme();
		setContentView(R.layout.activity_agreement);

		initialView();

	}

	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initialView() {
		tvTitle=(TextView) findViewById(R.id.tv_top_bar_title);
		rlBack=(ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlBack.setOnClickListener(this);
		tvTitle.setText(R.string.user_agreement);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		default:
		}
	}

	private void goBack() {
		// Same effect as the system back key, because onBackPressed is not overridden here.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// PageCode.AGREEMENT identifies this page to StatisticalAgent and is paired with the same id
		// in onPause.
		StatisticalAgent.getInstance().onResume(PageCode.AGREEMENT, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.AGREEMENT, TAG);
	}

}
