/*
 * Shows the settings screen's account header, its login entry points and its menu rows, and
 * reports changes to the host activity through SettingCallbackListener. onCreateView reads the
 * saved night-mode flag, binds every view in initial and only then registers with the default
 * EventBus; onDestroyView unregisters. A login can finish in two ways: LoginActivity or
 * UserinfoActivity return through onActivityResult, or a "thirdLoginSucceed" event arrives and its
 * handler replays that same result path. getUserinfo refreshes isLogin from the stored
 * AccessToken, and goUserinfo checks that flag before it opens the profile.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.CollectionActivity;
import com.valvozo.wentianji.FeedbackActivity;
import com.valvozo.wentianji.LoginActivity;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.SettingActivity;
import com.valvozo.wentianji.UserinfoActivity;
import com.valvozo.wentianji.auth.TencentLoginTool;
import com.valvozo.wentianji.auth.WechatLoginTool;
import com.valvozo.wentianji.auth.WeiboLoginTool;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.RoundImageView;
import com.valvozo.wentianji.view.ShareDialog;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SettingFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "SettingFragment";

	/**
	 * Set in onCreateView; every intent, dialog and preference read uses it, so these methods
	 * assume the view has already been created.
	 */
	private Activity mActivity;

	/**
	 * May be null; each call to it is null-checked, so without a listener the night-mode, refresh,
	 * font-size and device-token changes simply go nowhere.
	 */
	private SettingCallbackListener mListener;

	private View mRoot;

	private RoundImageView mIvHead;
	private TextView tvNickname;

	private ViewGroup mLlLoginBar;

	private ImageView ivLoginWeibo;
	private ImageView ivLoginWechat;
	private ImageView ivLoginPhone;
	private Button btnLogin;

	private ViewGroup lrCollection;
	private ViewGroup lrSetting;
	private ViewGroup lrFeedback;
	private ViewGroup llNightMode;
	private ViewGroup llShare;

	private ImageView ivNightMode;
	private TextView tvNightMode;

	/**
	 * Loaded from UserSettingKeeper in onCreateView and flipped by setNightMode; it also picks the
	 * share dialog theme.
	 */
	private boolean isNightMode;

	/**
	 * Created in initialView; loginByWeibo shows it, and it is dismissed either by
	 * handleWeiboLoginResult on failure or by handleThirdLoginSucceed.
	 */
	private ProgressDialog pDialog;

	/**
	 * Holds the last value read by getUserinfo; it stays false when no token is stored, and then a
	 * tap on the header does nothing.
	 */
	private boolean isLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Read before initial so that initNightMode in initialView shows the saved mode.
		isNightMode = UserSettingKeeper.getNightMode(mActivity);

		mRoot = inflater.inflate(R.layout.fragment_setting,
				container, false);
		// Runs before register so that pDialog and the views already exist when
		// handleThirdLoginSucceed is delivered.
		initial(mRoot);

		EventBus.getDefault().register(this);

		return mRoot;
	}

	@Override
	public void onClick(View v) {
		// btn_login and iv_login_phone both open LoginActivity, while the wechat and weibo icons
		// start a third-party login from this fragment; any other id is ignored.
		switch (v.getId()) {
		case R.id.iv_head:
			goUserinfo();
			break;
		case R.id.lr_collection:
			goCollection();
			break;
		case R.id.btn_login:
		case R.id.iv_login_phone:
			goLogin();
			break;
		case R.id.iv_login_wechat:
			loginByWechat();
			break;
		case R.id.iv_login_weibo:
			loginByWeibo();
			break;
		case R.id.lr_setting:
			goSetting();
			break;
		case R.id.lr_feedback:
			goFeedback();
			break;
		case R.id.ll_night_mode:
			setNightMode();
			break;
		case R.id.ll_share:
			share();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_LOGIN comes from LoginActivity and REQUEST_USERINFO from UserinfoActivity. Either
		// one returning RESULT_OK reloads the header, uploads the device token and asks the host to
		// refresh with type -1.
		if ((requestCode == MainActivity.REQUEST_LOGIN || requestCode == MainActivity.REQUEST_USERINFO)
				&& resultCode == Activity.RESULT_OK) {

			getUserinfo();
			uploadDeviceToken();

			if (mListener != null) {
				mListener.refreshStrategy(-1);
			}
		} else if (requestCode == MainActivity.REQUEST_SETTING && resultCode == MainActivity.RESULT_FONT_SETTING) {
			// A font result from SettingActivity is only passed on; the header is not reloaded.
			changeTopicFontSize();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super means no event reaches the fragment once its views are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void setSettingCallbackListener(SettingCallbackListener listener) {
		this.mListener = listener;
	}

	/**
	 * With a logged-in token it shows the avatar and nickname and hides the login bar and button;
	 * a logged-out token does the reverse. With no stored token nothing changes, so the views keep
	 * their layout state and isLogin keeps its previous value.
	 */
	public void getUserinfo() {
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mActivity);
		if (aToken != null) {
			isLogin = aToken.isLoggedIn();
			if (isLogin) {
				mIvHead.setVisibility(View.VISIBLE);
				getImage();
				tvNickname.setVisibility(View.VISIBLE);
				tvNickname.setText(aToken.getNickname());
				mLlLoginBar.setVisibility(View.GONE);
				btnLogin.setVisibility(View.GONE);
			} else {
				mIvHead.setVisibility(View.GONE);
				tvNickname.setVisibility(View.GONE);
				mLlLoginBar.setVisibility(View.VISIBLE);
				btnLogin.setVisibility(View.VISIBLE);
			}
		}
	}

	public View getRootView() {
		return mRoot;
	}

	private void initial(View root) {
		initialView(root);
		// Views must be bound before getUserinfo sets their visibility.
		getUserinfo();
	}

	private void initialView(View root) {
		mIvHead = (RoundImageView) root.findViewById(R.id.iv_head);
		tvNickname = (TextView) root.findViewById(R.id.tv_nickname);
		mLlLoginBar = (ViewGroup) root.findViewById(R.id.ll_login_bar);
		btnLogin = (Button) root.findViewById(R.id.btn_login);
		lrCollection = (ViewGroup) root.findViewById(R.id.lr_collection);
		lrSetting = (ViewGroup) root.findViewById(R.id.lr_setting);
		lrFeedback = (ViewGroup) root.findViewById(R.id.lr_feedback);

		ivNightMode = (ImageView) root.findViewById(R.id.iv_night_mode);
		tvNightMode = (TextView) root.findViewById(R.id.tv_night_mode);

		ivLoginPhone = (ImageView) root.findViewById(R.id.iv_login_phone);
		ivLoginWechat = (ImageView) root.findViewById(R.id.iv_login_wechat);
		ivLoginWeibo = (ImageView) root.findViewById(R.id.iv_login_weibo);

		llNightMode = (ViewGroup) root.findViewById(R.id.ll_night_mode);
		llShare = (ViewGroup) root.findViewById(R.id.ll_share);

		llShare.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		ivLoginPhone.setOnClickListener(this);
		ivLoginWechat.setOnClickListener(this);
		ivLoginWeibo.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		lrCollection.setOnClickListener(this);
		lrSetting.setOnClickListener(this);
		lrFeedback.setOnClickListener(this);

		llNightMode.setOnClickListener(this);

		// Runs after tvNightMode and ivNightMode are found, because it writes to both.
		initNightMode();

		pDialog = new ProgressDialog(mActivity);
	}

	private void initNightMode() {
		setNightModeOn(isNightMode);
	}

	private void getImage() {
		// The "tianji" and "tourist" login types always show the bundled head_big image; any other
		// type loads headUrl, with head_big set as the default resource.
		String headUrl = AccessTokenKeeper.getHeadUrl(mActivity);
		String loginType = AccessTokenKeeper.getLoginType(mActivity);
		if ("tianji".equals(loginType) || "tourist".equals(loginType)) {
			mIvHead.setDefaultImageResId(R.drawable.head_big);
			mIvHead.setImageResource(R.drawable.head_big);
		} else {
			mIvHead.setDefaultImageResId(R.drawable.head_big);
			mIvHead.setImageUrl(headUrl, null);
		}
	}

	private void goSetting() {
		Intent intent = new Intent(mActivity, SettingActivity.class);
		// If SettingActivity returns RESULT_FONT_SETTING, onActivityResult forwards a font-size
		// change.
		startActivityForResult(intent, MainActivity.REQUEST_SETTING);
	}

	private void goCollection() {
		Intent intent = new Intent(mActivity, CollectionActivity.class);
		// Started without a request code, so nothing runs when it returns.
		startActivity(intent);
	}

	private void goUserinfo() {
		// Only a logged-in user can open the profile; otherwise the tap is ignored.
		if (isLogin) {
			Intent intent = new Intent(mActivity, UserinfoActivity.class);
			startActivityForResult(intent, MainActivity.REQUEST_USERINFO);
		}
	}

	private void goLogin() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		startActivityForResult(intent, MainActivity.REQUEST_LOGIN);
	}

	private void loginByWeibo() {
		// The dialog is shown before the login starts and stays up until handleWeiboLoginResult or
		// handleThirdLoginSucceed dismisses it.
		pDialog.setMessage(mActivity.getString(R.string.tip_logining));
		pDialog.show();
		WeiboLoginTool weiboTool = new WeiboLoginTool(mActivity);
		weiboTool.setOnLoginListener(new WeiboLoginTool.OnLoginListener() {

			@Override
			public void onLogin(int loginResult) {
				handleWeiboLoginResult(loginResult);
			}
		});
		weiboTool.loginByWeibo();
	}

	/**
	 * A failed or cancelled login ends the attempt and dismisses the dialog. Any other result leaves it
	 * showing until handleThirdLoginSucceed closes it.
	 */
	private void handleWeiboLoginResult(int loginResult) {
		switch (loginResult) {
		case WeiboLoginTool.RESULT_AUTH_FAIL:
		case WeiboLoginTool.RESULT_AUTH_CANCEL:
		case WeiboLoginTool.RESULT_GET_USERINFO_FAIL:
		case WeiboLoginTool.RESULT_LOGIN_FAIL:
			// a cancel closes the dialog without a failure message
			if (loginResult != WeiboLoginTool.RESULT_AUTH_CANCEL) {
				MessageUtils.showSimpleMessage(mActivity, R.string.login_failed);
			}
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void loginByTencent() {
		TencentLoginTool tencentTool = new TencentLoginTool(mActivity);
		tencentTool.loginByTencent(new TencentLoginTool.UserInfoListener() {
			@Override
			public void handleAuthResult(int authResult, JSONObject jsonObject) {
			}
		});
	}

	private void loginByWechat() {
		// No progress dialog is shown here; handleThirdLoginSucceed checks isShowing before
		// dismissing, so it serves both login paths.
		new WechatLoginTool(mActivity).loginByWechat();
	}

	private void goFeedback() {
		Intent intent = new Intent(mActivity, FeedbackActivity.class);
		startActivity(intent);
	}

	private void setNightMode() {

		// The order is flip, relabel, save, notify, so the stored value and the listener see the
		// same flag. For example, a saved false becomes true, the label switches to day_mode with
		// the sun icon, true is written and setNightMode(true) goes to the host.
		isNightMode = !isNightMode;
		setNightModeOn(isNightMode);
		UserSettingKeeper.writeNightMode(mActivity, isNightMode);
		if (mListener != null) {
			mListener.setNightMode(isNightMode);
		}
	}

	private void setNightModeOn(boolean on) {
		// The label offers the opposite mode: while night mode is on it shows day_mode and the sun
		// icon, otherwise night_mode and the moon icon.
		if (on) {
			tvNightMode.setText(R.string.day_mode);
			ivNightMode.setImageResource(R.drawable.sun);
		} else {
			tvNightMode.setText(R.string.night_mode);
			ivNightMode.setImageResource(R.drawable.moon);
		}
	}
    
    private void share() {
        // The dialog theme follows the current mode.
        int theme = isNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme;
        ShareDialog dialog = new ShareDialog(getActivity(), R.string.share_app_to, theme);
        dialog.show();
    }
	

	/**
	 * Delivered on the main thread, because it touches the dialog and, through onActivityResult,
	 * the views.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "thirdLoginSucceed")
	private void handleThirdLoginSucceed(String thirdParty) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Replays the login result with an empty Intent, so the header reloads, the device token
		// is uploaded and refreshStrategy(-1) is sent just as when LoginActivity returns.
		onActivityResult(MainActivity.REQUEST_LOGIN, Activity.RESULT_OK, new Intent());
	}

	private void changeTopicFontSize() {
		if (mListener != null) {
			mListener.changeTopicFontSize();
		}
	}

	private void uploadDeviceToken() {
		if (mListener != null) {
			mListener.uploadDeviceToken();
		}
	}

	/**
	 * Callbacks to the host; this fragment passes refreshStrategy the value -1 after a login or a
	 * profile change.
	 */
	public interface SettingCallbackListener {
		public void refreshStrategy(int type);

		public void setNightMode(boolean nightMode);

		public void changeTopicFontSize();

		public void uploadDeviceToken();
	}

}
