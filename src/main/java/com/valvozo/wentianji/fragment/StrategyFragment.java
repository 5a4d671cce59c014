/*
 * Hosts two strategy lists, a theme tab and a stock tab, as child fragments in a swipe-lockable
 * pager, and keeps the tab bar, the pager and the mCurrentTab index in step. Tab taps and pager
 * swipes both go through goTab, which repaints the indicators before it records the new tab. Edit
 * toggling, deletion, refresh, night mode and the track screens are all sent to the child fragment
 * that matches mCurrentTab. Parent-level actions such as the menu, selection mode and the stock
 * guide go out through StrategyCallbackListener. The view must be created and onActivityCreated
 * must have run before the public dispatch methods are used, because the child fragments are built
 * there.
 */
package com.valvozo.wentianji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvozo.wentianji.LoginActivity;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.RegisterActivity;
import com.valvozo.wentianji.TrackActivity;
import com.valvozo.wentianji.TrackStockActivity;
import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.callback.TabFragmentCallback;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.AuthDialog;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class StrategyFragment extends Fragment implements View.OnClickListener,
		AuthDialog.OnItemClickListener, ViewPager.OnPageChangeListener, TabFragmentCallback {

	/**
	 * Pager positions, indexes into mVCheck and mTvCheck, and the order in mFragments all use
	 * these two values, so a tab constant doubles as an array index.
	 */
	public static final int TAB_THEME = 0;

	public static final int TAB_STOCK = 1;

	/**
	 * 游客登录最大可添加的关键词数目
	 */
	public static final int TOURIST_USER_STRATEGY_MAX_SIZE = 9;

	/**
	 * 天基登录最大可添加的关键词数目
	 */
	public static final int TIANJI_USER_STRATEGY_MAX_SIZE = 18;
	
	private ViewGroup mRoot;

	private ViewGroup mActionBar;
	private ImageButton mSettingIB;
	private TextView mTvEdit;

	private ViewGroup mTabBar;

	private ViewGroup mThemeLL;
	private View mThemeV;
	private TextView mThemeTV;

	private ViewGroup mStockLL;
	private View mStockV;
	private TextView mStockTV;

	DisscrollableViewPager mViewPager;

	private FragmentActivity mContext;

	private ThemeFragment mThemeFragment;

	private StockFragment mStockFragment;

	List<Fragment> mFragments;

	private TJViewPageAdapter mAdapter;

	private StrategyCallbackListener mListener;

	View[] mVCheck;
	TextView[] mTvCheck;

	/**
	 * Mirrors the pager's scroll lock; while false, taps on the tab headers are ignored as well as
	 * swipes.
	 */
	boolean vpCanScroll = true;

	private int mCurrentTab = TAB_THEME;

	/**
	 * setChecked must run before mCurrentTab is updated, because it reads mCurrentTab as the tab
	 * to un-highlight. Calling this with the current tab does nothing at all.
	 */
	private void goTab(int tab, boolean smooth) {
		if (mCurrentTab == tab)
			return;

		setChecked(tab);
		changePage(tab, smooth);
		mCurrentTab = tab;
	}

	/**
	 * Skipping when the pager is already on the tab lets onPageSelected call goTab after a swipe
	 * without asking the pager to move again.
	 */
	private void changePage(int tab, boolean smooth) {
		if (mViewPager.getCurrentItem() == tab)
			return;

		mViewPager.setCurrentItem(tab, smooth);
	}

	/**
	 * Resets both labels and both indicators to the mode's base colours, then setChecked
	 * re-highlights the given tab. Night mode uses tiny_gray indicators and day mode uses white
	 * ones.
	 */
	private void initTabTheme(int tab, boolean night) {
		if (night) {
			mTvCheck[0].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));
			mTvCheck[1].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));

			mVCheck[0].setBackgroundColor(mContext.getResources().getColor(
					R.color.tiny_gray));
			mVCheck[1].setBackgroundColor(mContext.getResources().getColor(
					R.color.tiny_gray));
		} else {
			mTvCheck[0].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));
			mTvCheck[1].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));

			mVCheck[0].setBackgroundColor(mContext.getResources().getColor(
					android.R.color.white));
			mVCheck[1].setBackgroundColor(mContext.getResources().getColor(
					android.R.color.white));
		}

		setChecked(tab);
	}

	/**
	 * Dims the previous tab, then highlights the new one. When tab equals mCurrentTab, for example
	 * 0 and 0 on first load, the highlight calls run last and win, so the tab ends up visible and
	 * coloured. A tab outside 0..1 throws an array index exception.
	 */
	private void setChecked(int tab) {
		boolean night = UserSettingKeeper.getNightMode(mContext);

		mVCheck[mCurrentTab].setVisibility(View.INVISIBLE);
		if (night) {
			mTvCheck[mCurrentTab].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));
			mTvCheck[tab].setTextColor(mContext.getResources().getColor(
					R.color.tiny_gray));
		} else {
			mTvCheck[mCurrentTab].setTextColor(mContext.getResources().getColor(
					R.color.light_gray));
			mTvCheck[tab].setTextColor(mContext.getResources().getColor(
					android.R.color.white));
		}

		mVCheck[tab].setVisibility(View.VISIBLE);
	}

	/**
	 * Edit mode needs both a network connection and a stored token. It flips the selectable state
	 * of the current child only, then tells the listener which way it went.
	 */
	private void toggleEdit() {
		if (!BaseModel.getInstance().isConnected(mContext)) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_network);
			return;
		}

		AccessToken token = AccessTokenKeeper.getAccessToken(mContext);
		if (token == null) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_token);
			return;
		}

		boolean selectable = false;
		if (mCurrentTab == TAB_STOCK) {
			selectable = !mStockFragment.isSelectable();
			mStockFragment.setSelectable(selectable);
		} else if (mCurrentTab == TAB_THEME) {
			selectable = !mThemeFragment.isSelectable();
			mThemeFragment.setSelectable(selectable);
		}

		if (selectable) {
			if (mListener != null)
				mListener.openSelectableMode();
		} else {
			if (mListener != null)
				mListener.closeSelectableMode();
		}
	}

	/**
	 * Only the visible tab's selection is cleared; the other tab keeps whatever it had selected.
	 */
	private void clearSelected() {
		if (mCurrentTab == TAB_STOCK) {
			mStockFragment.clearSelected();
		} else if (mCurrentTab == TAB_THEME) {
			mThemeFragment.clearSelected();
		}
	}

	/**
	 * The adapter is attached here, not in onActivityCreated, so this must run before the pager
	 * shows any page. The starting tab comes from the host activity's "currenttab" extra and
	 * defaults to the theme tab.
	 */
	private void handleIntent() {
		mViewPager.setAdapter(mAdapter);

		Intent i = mContext.getIntent();
		if(i != null){
			int tab = i.getIntExtra("currenttab", TAB_THEME);
			setChecked(tab);
			changePage(tab, false);
			mCurrentTab = tab;
		}
	}
	
	/**
	 * Created once and reused; its day or night theme is chosen only on that first creation.
	 */
	private AuthDialog authDialog;
	
	private void showAuthDialog(){
		if(authDialog == null){
			int theme = R.style.DayDialogTheme;
			if(UserSettingKeeper.getNightMode(mContext)){
				theme = R.style.NightDialogTheme;
			}
			authDialog = new AuthDialog(mContext, theme);
			authDialog.setOnItemClickListener(this);
		}
		authDialog.show();
	}
	
	/**
	 * Allows adding a keyword while the current tab's list is below the account's limit. A
	 * logged-in user with 18 entries gets a message; a tourist with 9 gets the login/register
	 * dialog instead, while 8 passes. A missing list also passes.
	 */
	private boolean checkTrack(){
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		if (aToken == null) {
			MessageUtils.showSimpleMessage(mContext, R.string.no_token);
			return false;
		}

		List<Strategy> strategies = null;
		if(mCurrentTab == TAB_THEME){
			strategies = mThemeFragment.getStrategyList();
		}else if(mCurrentTab == TAB_STOCK){
			strategies = mStockFragment.getStrategyList();
		}
		
		if(aToken.isLoggedIn() && strategies != null && strategies.size() >= TIANJI_USER_STRATEGY_MAX_SIZE){
			MessageUtils.showSimpleMessage(mContext, R.string.strategies_most_18);
			return false;
		}else if(!aToken.isLoggedIn() && strategies != null && strategies.size() >= TOURIST_USER_STRATEGY_MAX_SIZE){
			showAuthDialog();
			return false;
		}
		return true;
	}
	
	/**
	 * Only binds views and listeners. mContext, the children and the adapter are set later in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.strategy_fragment_layout,
				container, false);
		
		mActionBar = (ViewGroup) mRoot.findViewById(R.id.strategy_actionbar);
		mSettingIB = (ImageButton) mRoot.findViewById(R.id.main_setting_ib);
		mTvEdit = (TextView) mRoot.findViewById(R.id.tv_edit);

		mTabBar = (ViewGroup) mRoot.findViewById(R.id.tab_bar);

		mThemeLL = (ViewGroup) mRoot.findViewById(R.id.main_theme_ll);
		mThemeV = mRoot.findViewById(R.id.main_theme_img);
		mThemeTV = (TextView) mRoot.findViewById(R.id.main_theme);

		mStockLL = (ViewGroup) mRoot.findViewById(R.id.main_stock_ll);
		mStockV = mRoot.findViewById(R.id.main_stock_img);
		mStockTV = (TextView) mRoot.findViewById(R.id.main_stock);

		mViewPager = (DisscrollableViewPager) mRoot.findViewById(R.id.strategy_vp);
		mViewPager.setCanScroll(true);
		vpCanScroll = true;
		mViewPager.setOnPageChangeListener(this);

		mSettingIB.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);

		mThemeLL.setOnClickListener(this);
		mStockLL.setOnClickListener(this);
		return mRoot;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mContext = getActivity();
		
		mVCheck = new View[2];
		mTvCheck = new TextView[2];

		// Index 0 is theme and 1 is stock, matching TAB_THEME and TAB_STOCK.
		mVCheck[0] = mThemeV;
		mVCheck[1] = mStockV;

		mTvCheck[0] = mThemeTV;
		mTvCheck[1] = mStockTV;

		mThemeFragment = new ThemeFragment();
		mStockFragment = new StockFragment();

		mThemeFragment.setTabFragmentCallback(this);
		mStockFragment.setTabFragmentCallback(this);

		// The list order fixes the pager positions: position 0 shows the theme fragment and
		// position 1 the stock fragment.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(mThemeFragment);
		mFragments.add(mStockFragment);

		mAdapter = new TJViewPageAdapter(mContext.getSupportFragmentManager(),
				mFragments);

		// Runs once this page is laid out: this callback runs inside MainFragment's pager
		// transaction, and support-v4 r7's setAdapter would enter another one at once.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				handleIntent();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE_GO_TRACK with RESULT_CODE_REFRESH_STRATEGY triggers a refresh. A "tab"
		// of -1 refreshes both tabs. The login and register results fall through.
		if(requestCode == MainActivity.REQUEST_CODE_GO_TRACK
				&& resultCode == MainActivity.RESULT_CODE_REFRESH_STRATEGY && data != null){
			// Missing "tab" extras fall back to refreshing only the theme tab.
			refreshStrategy(data.getIntExtra("tab", TAB_THEME));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Header taps go through goTab with smooth scrolling, but only when edit mode has not
		// locked the pager.
		switch (v.getId()) {
		case R.id.main_setting_ib:
			if (mListener != null)
				mListener.openMenu();
			break;
		case R.id.main_theme_ll:
			if (vpCanScroll)
				goTab(TAB_THEME, true);
			break;
		case R.id.main_stock_ll:
			if (vpCanScroll)
				goTab(TAB_STOCK, true);
			break;
		case R.id.tv_edit:
			toggleEdit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * After a swipe the pager is already on index, so goTab only repaints the headers and records
	 * the tab.
	 */
	@Override
	public void onPageSelected(int index) {
		goTab(index, false);

		// On the stock page the guide keeps being requested until "addKeywordStock" is
		// marked shown elsewhere. "touchToStock" is only ever written once here.
		if (index == TAB_STOCK) {
			if (!AppTipStatusKeeper.getShowed(mContext, "addKeywordStock")) {
				if (mListener != null)
					mListener.showGuideToAddKeyStock();
			}

			if (!AppTipStatusKeeper.getShowed(mContext, "touchToStock")) {
				AppTipStatusKeeper.writeShowed(mContext, "touchToStock", true);
			}
		}

	}

	/**
	 * Child fragments call this through TabFragmentCallback, and it is passed straight up to the
	 * host listener.
	 */
	@Override
	public void closeSelectableMode() {
		if (mListener != null)
			mListener.closeSelectableMode();
	}

	@Override
	public void onLoginClick() {
		goLogin();
	}

	@Override
	public void onRegisterClick() {
		goRegister();
	}
	
	/**
	 * Recolours the action bar and tab bar, reapplies the tab colours for the current tab, and
	 * then passes the mode down to both children.
	 */
	public void dispatchNightMode(boolean night) {
		if (night) {
			mActionBar.setBackgroundColor(getResources().getColor(
					R.color.dark_blue));
			mTabBar.setBackgroundColor(getResources().getColor(
					R.color.dark_blue));
		} else {
			mActionBar.setBackgroundColor(getResources().getColor(
					R.color.actionbar_color_bg));
			mTabBar.setBackgroundColor(getResources().getColor(
					R.color.actionbar_color_bg));
		}

		initTabTheme(mCurrentTab, night);

		mStockFragment.setNightMode(night);
		mThemeFragment.setNightMode(night);
	}
	
	public void dispatchFontSizeChange() {
		mThemeFragment.changeFontSize();
		mStockFragment.changeFontSize();
	}
	
	/**
	 * Opens the track screen that matches the visible tab; any other tab value does nothing.
	 */
	public void goTrackKey(int requestCode) {
		if(mCurrentTab == TAB_THEME){
			goTrackKeyNews(requestCode);
		}else if(mCurrentTab == TAB_STOCK){
			goTrackKeyStock(requestCode);
		}
	}
	
	/**
	 * Starts the activity from the fragment so that its result comes back to this fragment's
	 * onActivityResult with the same requestCode. The theme list travels as the "strategies"
	 * parcelable extra.
	 */
	public void goTrackKeyNews(int requestCode) {
		if(checkTrack()){
			Intent i = new Intent(mContext, TrackActivity.class);
			i.putParcelableArrayListExtra("strategies", (ArrayList<? extends Parcelable>) mThemeFragment.getStrategyList());
			startActivityForResult(i, requestCode);
			mContext.overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
		}
	}

	/**
	 * Same flow as goTrackKeyNews, but it opens the stock track screen with the stock tab's list.
	 */
	public void goTrackKeyStock(int requestCode) {
		if(checkTrack()){
			Intent i = new Intent(mContext, TrackStockActivity.class);
			i.putParcelableArrayListExtra("strategies", (ArrayList<? extends Parcelable>) mStockFragment.getStrategyList());
			startActivityForResult(i, requestCode);
			mContext.overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
		}
	}
	
	/**
	 * REQUEST_LOGIN results reach onActivityResult but do not trigger a refresh there.
	 */
	public void goLogin() {
		Intent i = new Intent(mContext, LoginActivity.class);
		startActivityForResult(i, MainActivity.REQUEST_LOGIN);
		mContext.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}

	public void goRegister() {
		Intent i = new Intent(mContext, RegisterActivity.class);
		startActivityForResult(i, MainActivity.REQUEST_REGISTER);
		mContext.overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
	}
	
	/**
	 * Entering edit mode locks both swiping and header taps, swaps the label to the completion
	 * text, and clears the current tab's selection; leaving it reverses all three.
	 */
	public void setEditMode(boolean edit) {
		mViewPager.setCanScroll(!edit);
		vpCanScroll = !edit;

		if (edit) {
			mTvEdit.setText(R.string.edit_complete);
		} else {
			mTvEdit.setText(R.string.edit);
		}
		
		clearSelected();
	}
	
	public void setStrategyCallbackListener(
			StrategyCallbackListener listener) {
		this.mListener = listener;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}
	
	/**
	 * Returns null only if mCurrentTab holds neither tab value.
	 */
	public List<Strategy> getCurrentStrategyList() {
		if (mCurrentTab == TAB_THEME)
			return mThemeFragment.getStrategyList();
		else if (mCurrentTab == TAB_STOCK)
			return mStockFragment.getStrategyList();

		return null;
	}
	
	/**
	 * Passing -1 refreshes both tabs; any other value outside 0..1 is ignored.
	 */
	public void refreshStrategy(int tab){
		if(tab == TAB_THEME){
			mThemeFragment.onRefresh();
		}else if(tab == TAB_STOCK){
			mStockFragment.onRefresh();
		}else if(tab == -1){
			mThemeFragment.onRefresh();
			mStockFragment.onRefresh();
		}
	}

	
	/**
	 * Deletion acts only on the visible tab's child fragment.
	 */
	public void handleDelete() {
		if (mCurrentTab == TAB_THEME)
			mThemeFragment.handleDelete();
		else if (mCurrentTab == TAB_STOCK)
			mStockFragment.handleDelete();
	}

	
	/**
	 * Implemented by the host to handle actions that reach beyond this fragment, such as opening
	 * the menu or showing the stock guide.
	 */
	public interface StrategyCallbackListener {
		public void openSelectableMode();

		public void closeSelectableMode();
		
		public void showGuideToAddKeyStock();

		public void openMenu();
	}

}
