/*
 * Shows the signed-in user's nickname, account id and, for logins not of type tianji, a remote
 * avatar, and offers log-off. Log-off runs a tourist login through LoginModel behind a
 * non-cancelable progress dialog. On success the screen returns RESULT_OK and finishes; on error
 * it only closes the dialog and stays.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.view.RoundImageView;

/**
 * 用户信息界面
 */
public class UserinfoActivity extends Activity implements View.OnClickListener{

	public final static String TAG = "UserinfoActivity";
	
	private ViewGroup rlBack;
	private TextView tvTitle;
	private TextView tvNickname; //昵称
	private TextView tvId; //天机账号
	private Button btLoginOff;
	private RoundImageView mIvHead;
	
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and the theme before
		// super.onCreate, so both come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_userinfo);
		initial();
	}

	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	private void initial(){
		initialView();
		// Views must be bound first because the user info step writes into them.
		initialUserinfo();
	}
	
	private void initialView(){
		tvTitle = (TextView)findViewById(R.id.tv_top_bar_title);
		mIvHead = (RoundImageView)findViewById(R.id.iv_head);
		tvNickname = (TextView)findViewById(R.id.tv_nickname);
		tvId = (TextView)findViewById(R.id.tv_id);
		rlBack = (ViewGroup)findViewById(R.id.rl_top_bar_back);
		btLoginOff = (Button)findViewById(R.id.btn_logoff);
		
		tvTitle.setText(R.string.title_userinfo);
		rlBack.setOnClickListener(this);
		btLoginOff.setOnClickListener(this);
		
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(getString(R.string.log_off_tip));
		pDialog.setMessage(getString(R.string.log_off_ing));
		pDialog.setCanceledOnTouchOutside(false);
		// Neither back nor outside taps dismiss it, so the user waits for the log-off callback.
		pDialog.setCancelable(false);
	}
	
	private void initialUserinfo(){

		AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
		// With no stored token the fields keep their layout defaults and no avatar is requested.
		if(aToken != null){
			tvNickname.setText(aToken.getNickname());
			tvId.setText(aToken.getTjId());
			getImage();
		}
		
	}

	private void getImage() {
		// Only non-tianji logins load a remote avatar; the default head image is set first and
		// stays when the stored URL is empty.
		if(!AccessTokenKeeper.getLoginType(this).equals("tianji")){
			String headUrl = AccessTokenKeeper.getHeadUrl(this);
			mIvHead.setDefaultImageResId(R.drawable.head_userinfo);
			if (!TextUtils.isEmpty(headUrl)) {
				mIvHead.setImageUrl(headUrl, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.btn_logoff:
			logOff();
			break;
		default:
			break;
		}
	}
	
	private void logOff(){
		pDialog.show();
		LoginModel.getInstance().touristLogin(this, new LoginModel.LoginCallback() {
			@Override
			public void onError(String msg, String status, int actionId) {
				// On failure the dialog closes and the screen stays open with the same user info.
				pDialog.cancel();
			}
			
			@Override
			public void onSuccess(LoginResult result, int actionId) {
				handleLogOffResult(result);
				pDialog.cancel();
			}
		});
	}
	
	public void handleLogOffResult(BaseResult result) {
		
		setResult(RESULT_OK);
		finish();
		
	}
	
	private void goBack(){
		// The top-bar back button behaves exactly like the system back key.
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.USERINFO, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.USERINFO, TAG);
	}
}
