/*
 * Shows news for one strategy, taken from the launching intent, as tabs that a ViewPager pages
 * through, with one NewsFragment per tab. initTabs reads a settings string and builds parallel
 * lists of tab titles, underline markers, tab kinds and fragments, and assigns the static TAB_*
 * positions in the order tabs are added. Tab clicks, page swipes and fragment callbacks all pass
 * through goTab and catchNewsList, which ask NewsModel for a page of news. The pending request is
 * kept in LoadControlerCache under a key per tab position, so it can be dropped when a tab is
 * reselected, when a fragment cancels, or on destroy. handleIntent runs after init because it
 * needs the views and adapter, and it finishes the activity when no strategy is passed.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.ContentSettingModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each NewsFragment created in initTabs gets this activity as its callback, so fragments load and
 * save data only through the methods at the end of this class.
 */
public class NewsActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		NewsFragment.NewsFragmentCallback {

	private static final String TAG = "NewsActivity";

	ViewPager mVpNews;
	/**
	 * Indexed by tab position, the same index used by tvChecked, vChecked and tabChecked; all four
	 * are filled together in initTabs.
	 */
	List<NewsFragment> mFragments;
	TJViewPageAdapter mAdapter;

	private ViewGroup mRlBack, mRlIndex, mRlShare;
	private TextView mTvTitle, mTvTabAll, mTvTabNews, mTvTabBlog, mTvTabForum, mTvTabFriend, mTvTabAnnouncement;
	private View vAll, vNews, vBlog, vBbs, vMm, vAnnouncement;// 底下选中时的标记
	private List<TextView> tvChecked;// 选中的tab标题
	private List<View> vChecked;// 选中的tab底下的标记
	private List<TabEnum> tabChecked;
	/**
	 * Position of the selected tab in the lists above, not a TabEnum value.
	 */
	private int mCurrentTab = 0;

	private Handler mHandler;
	private ContentSettingModel contentSettingModel;

	private Strategy mStrategy;

	/**
	 * Assigned in initTabs from the order tabs are added, so they are shared by every instance; a
	 * tab switched off in the settings string keeps its earlier value and its title gets no click
	 * listener.
	 */
	public static int TAB_ALL = 0, TAB_NEWS = 0, TAB_BLOG = 0, TAB_BBS = 0, TAB_FRIEND = 0, TAB_ANNOUNCEMENT = 0;// tab选择顺序控制
	public static final int TOURIST_USER_MAX_STRATEGY_COUNT = 9;// 游客用户可以添加的最大策略数目
	public static final int TIANJI_USER_MAX_STRATEGY_COUNT = 18;// 登录用户可以添加的最大策略数目

	private LoadControlerCache mLoadControlerCache;

	/**
	 * The value indexes NewsModel.MEDIA_TYPE_ARRAY and is what savePartNews stores, and it differs
	 * from the tab position when tabs are hidden: with news and blog off, bbs sits at position 1
	 * but has value 3.
	 */
	public enum TabEnum {
		all(0), news(1), blog(2), bbs(3), friend(4), announcement(5);

		private int value;

		private TabEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// the day or night style.
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_layout);
		// init must come first: handleIntent writes to mTvTitle and hands mAdapter to mVpNews.
		init(savedInstanceState);
		handleIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.SUMMARY, "NewsActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.SUMMARY, "NewsActivity");
	}

	@Override
	protected void onDestroy() {
		// 取消未完成的请求
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		super.onDestroy();
	}

	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			this.setTheme(R.style.NightTheme);
		} else {
			this.setTheme(R.style.DayTheme);
		}
	}

	private void init(Bundle savedInstanceState) {
		mLoadControlerCache = new LoadControlerCache();
		contentSettingModel = new ContentSettingModel(this);
		mVpNews = (ViewPager) this.findViewById(R.id.news_pager);
		mFragments = new ArrayList<NewsFragment>();

		// The adapter holds the same list object that initTabs fills later, so fragments added
		// there appear once handleIntent sets the adapter.
		mAdapter = new TJViewPageAdapter(getSupportFragmentManager(), mFragments);

		mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		mRlShare = (ViewGroup) findViewById(R.id.rl_share);
		mRlIndex = (ViewGroup) findViewById(R.id.rl_go_tianji_index);
		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mTvTitle.setOnClickListener(this);
		mRlBack.setOnClickListener(this);
		mRlShare.setOnClickListener(this);
		mRlIndex.setOnClickListener(this);
		mTvTabAll = (TextView) findViewById(R.id.tab_all_tv);
		mTvTabNews = (TextView) findViewById(R.id.tab_info_tv);
		mTvTabBlog = (TextView) findViewById(R.id.tab_blog_tv);
		mTvTabForum = (TextView) findViewById(R.id.tab_forum_tv);
		mTvTabFriend = (TextView) findViewById(R.id.tab_friend_tv);
		mTvTabAnnouncement = (TextView) findViewById(R.id.tab_announcement_tv);
		vAll = findViewById(R.id.v_all);
		vNews = findViewById(R.id.v_news);
		vBlog = findViewById(R.id.v_blog);
		vBbs = findViewById(R.id.v_bbs);
		vMm = findViewById(R.id.v_mm);
		vAnnouncement = findViewById(R.id.v_announcement);
	}

	public void initTabTheme(int currentTab) {
	}

	@Override
	public void onClick(View v) {
		// Tab titles map to the static positions; the title bar scrolls the current list back to
		// the top.
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			finish();
			break;
		case R.id.rl_share:
			share();
			break;
		case R.id.rl_go_tianji_index:
			goTianjiIndex();
			break;
		case R.id.tab_all_tv:
			goTab(TAB_ALL);
			break;
		case R.id.tab_info_tv:
			goTab(TAB_NEWS);
			break;
		case R.id.tab_blog_tv:
			goTab(TAB_BLOG);
			break;
		case R.id.tab_forum_tv:
			goTab(TAB_BBS);
			break;
		case R.id.tab_friend_tv:
			goTab(TAB_FRIEND);
			break;
		case R.id.tab_announcement_tv:
			goTab(TAB_ANNOUNCEMENT);
			break;
		case R.id.tv_top_bar_title:
			setSelectionToTop();
			break;
		default:
			break;
		}

	}

	/**
	 * 列表滚动到顶部
	 */
	private void setSelectionToTop() {
		mFragments.get(mCurrentTab).setSelection(0);
	}

	/**
	 * 进入天机指数
	 */
	private void goTianjiIndex() {
		Intent intent = new Intent(this, TianjinIndexActivity.class);
		// The strategy is sent both as separate id and name extras and as the whole parcelable.
		intent.putExtra("strategyId", mStrategy.getStrategyId());
		intent.putExtra("StrategyName", mStrategy.getStrategyName());
		intent.putExtra("strategy", mStrategy);
		this.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Swipes reuse goTab; its mCurrentTab check stops a second run when goTab's own changePage
		// call fires this listener.
		goTab(index);
	}

	private void changePage(int index, boolean isSmoothScroll) {
		// When the user swiped, the pager is already on index, so nothing is moved again.
		if (mVpNews.getCurrentItem() != index) {
			mVpNews.setCurrentItem(index, isSmoothScroll);
		}
	}

	/**
	 * Must run before mCurrentTab is updated, because the old mCurrentTab is what gets unmarked:
	 * going from 0 to 2 greys title 0, hides marker 0, then colours title 2 and shows marker 2.
	 */
	public void setCheckedTab(int checkTab) {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			// Only the unselected colour depends on night mode; the selected colour is the same in
			// both themes.
			tvChecked.get(mCurrentTab).setTextColor(this.getResources().getColor(R.color.light_gray));
			tvChecked.get(checkTab).setTextColor(this.getResources().getColor(R.color.news_tab_text_color_checked));
		} else {
			tvChecked.get(mCurrentTab).setTextColor(this.getResources().getColor(R.color.dark_gray));
			tvChecked.get(checkTab).setTextColor(this.getResources().getColor(R.color.news_tab_text_color_checked));
		}
		vChecked.get(mCurrentTab).setVisibility(View.INVISIBLE);
		vChecked.get(checkTab).setVisibility(View.VISIBLE);
	}

	private void goTab(int index) {
		// Reselecting the visible tab does nothing.
		if (mCurrentTab != index) {
			setCheckedTab(index);
			mCurrentTab = index;
			changePage(index, true);
			NewsFragment nf = mFragments.get(index);
			List<News> dataList = nf.getDataList();
			// A tab that is empty or has never had a non-empty response fetches page 1; otherwise
			// its cached list is just redrawn.
			if (dataList == null || dataList.size() == 0 || nf.isFirstLoad()) {
				if (mLoadControlerCache != null) {
					// Each tab holds at most one request, under ACTION_GET_NEWS_LIST, "_" and its position.
					// The stored entry is dropped before a new request is made.
					mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_LIST + "_" + index);
				}
				// isLoad false means the result replaces the tab's list instead of being appended.
				catchNewsList(1, false, index);
			} else {
				nf.updateView(true);
			}
		}
	}

	/**
	 * 请求列表信息
	 * 
	 * @param pageNum
	 * @param isLoad
	 */
	private void catchNewsList(int pageNum, final boolean isLoad, final int tab) {
		List<News> dataList = mFragments.get(tab).getDataList();
		// The waiting indicator and empty level 0 are set only when the tab has nothing to show
		// and is the visible one; the callbacks set level 1 if the list stays empty.
		if ((dataList == null || dataList.size() == 0) && mCurrentTab == tab) {
			showHoldOn();
			mFragments.get(tab).setEmptyLevel(0);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("strategyId", mStrategy.getStrategyId());
		params.put("keyword", mStrategy.getStrategyName());
		// The media type comes from the tab's TabEnum value, not from its position.
		params.put("mediaType", NewsModel.MEDIA_TYPE_ARRAY[tabChecked.get(tab).getValue()]);
		params.put("pageNum", String.valueOf(pageNum));
		LoadControler controler = NewsModel.getInstance().getNewsList(this, params, mStrategy, new NewsModel.NewsCallback() {

			@Override
			public void onSuccess(List<News> result, String cacheTime, int actionId) {
				NewsFragment nf = mFragments.get(tab);
				// isLoad true appends the next page; false clears and refills the list the
				// fragment already holds, or hands it the result when it has none.
				if (isLoad) {
					if (nf.getDataList() != null) {
						nf.getDataList().addAll(result);
					} else {
						nf.setDataList(result);
					}
				} else {
					List<News> currentList = nf.getDataList();
					if (currentList == null) {
						nf.setDataList(result);
					} else {
						currentList.clear();
						currentList.addAll(result);
					}
				}
				if (nf.getDataList().size() == 0) {
					nf.setEmptyLevel(1);
				}
				// The first-load flag is cleared only once data arrives, so an empty first
				// response makes goTab request again on the next visit.
				if (nf.isFirstLoad() && nf.getDataList().size() != 0) {
					nf.setFirstLoad(false);
				}
				// An empty page reverses the fragment's load counter, floored at zero: a counter
				// of 0 would become -1 and is reset to 0.
				if (result == null || result.size() == 0) {
					nf.mLoadCount--;
					if (nf.mLoadCount < 0)
						nf.mLoadCount = 0;
				}

				// A tab loaded in the background only has its indicator hidden; it is redrawn when
				// goTab selects it.
				if (tab == mCurrentTab) {
					nf.updateView(!isLoad);
				} else {
					nf.hideHoldOn();
				}
				if (mLoadControlerCache != null) {
					// The finished request is removed from the cache under the same key it was
					// stored with.
					mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_LIST + "_" + tab);
				}
			}

			@Override
			public void onError(String error, String code, int actionId) {
				Logger.e(TAG, error);
				NewsFragment nf = mFragments.get(tab);
				if (nf.getDataList() == null || nf.getDataList().size() == 0) {
					nf.setEmptyLevel(1);
				}
				// Only the visible tab has its load count reduced and its view redrawn on failure.
				// The requesting tab's indicator is hidden in every case.
				if (tab == mCurrentTab) {
					nf.mLoadCount--;
					nf.updateView(!isLoad);
				}
				nf.hideHoldOn();

				if (mLoadControlerCache != null) {
					mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_LIST + "_" + tab);
				}
			}
		});
		// With no controller returned nothing is stored, so there is nothing to cancel for this
		// tab.
		if (controler != null) {
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_GET_NEWS_LIST + "_" + tab, controler);
		}
	}

	private void showHoldOn() {
		mFragments.get(mCurrentTab).showHoldOn();
	}

	private void hideHoldOn() {
		mFragments.get(mCurrentTab).hideHoldOn();
	}

	private void handleIntent() {
		// Without a strategy the activity cannot build request parameters, so it shows a message
		// and finishes before any tab exists.
		mStrategy = (Strategy) getIntent().getParcelableExtra("strategy");
		if (mStrategy != null) {
			if (mStrategy.isStock() && mStrategy.getStock() != null) {
				// Stock strategies show the stock name and code separated by two tab characters.
				mTvTitle.setText(mStrategy.getStock().getStockName() + "\t\t" + mStrategy.getStock().getStockCode());
			} else {
				mTvTitle.setText(mStrategy.getStrategyName());
			}
		} else {
			MessageUtils.showSimpleMessage(this, R.string.no_strategy);
			finish();
			return;
		}
		// Tabs are built after the strategy is known because each fragment is created with
		// mStrategy.
		initTabs();

		mVpNews.setAdapter(mAdapter);
		// TAB_ALL is always 0, since the all tab is added first with count 0; setCheckedTab is
		// then called with the same old and new index, which ends with that marker visible.
		mCurrentTab = TAB_ALL;
		changePage(mCurrentTab, false);
		setCheckedTab(mCurrentTab);
		// The listener is attached after the initial changePage so that positioning does not go
		// through goTab.
		mVpNews.setOnPageChangeListener(this);
	}

	/**
	 * <p>
	 * 根据内容设置初始配置表添加tab
	 * 
	 * <pre>
	 * 注意添加tab的顺序决定了 TAB_ALL, TAB_NEWS, TAB_BLOG, TAB_BBS, TAB_FRIEND, TAB_ANNOUNCEMENT 的取值
	 * </pre>
	 */
	private void initTabs() {
		// Characters 0 to 4 of the setting turn news, blog, bbs, friend and announcement on when
		// they are '1', so the string needs at least five characters; "10100" gives all=0, news=1,
		// bbs=2.
		String setting = contentSettingModel.getInitialSetting();
		char[] settingChars = setting.toCharArray();
		int count = 0;
		tvChecked = new ArrayList<TextView>();
		vChecked = new ArrayList<View>();
		tabChecked = new ArrayList<NewsActivity.TabEnum>();
		mTvTabAll.setOnClickListener(this);
		tvChecked.add(mTvTabAll);
		vChecked.add(vAll);
		TAB_ALL = count;
		// Each fragment is told its own position so its callbacks can name the tab.
		NewsFragment allFragment = new NewsFragment(this, mStrategy, TAB_ALL);
		mFragments.add(allFragment);
		allFragment.setNewsCallbackListener(this);
		tabChecked.add(TabEnum.all);
		count++;
		if ('1' == settingChars[0]) {
			mTvTabNews.setVisibility(View.VISIBLE);
			// The marker starts invisible; setCheckedTab shows it only while its tab is selected.
			vNews.setVisibility(View.INVISIBLE);
			mTvTabNews.setOnClickListener(this);
			tvChecked.add(mTvTabNews);
			vChecked.add(vNews);
			TAB_NEWS = count;
			NewsFragment nf = new NewsFragment(this, mStrategy, TAB_NEWS);
			nf.setNewsCallbackListener(this);
			mFragments.add(nf);
			tabChecked.add(TabEnum.news);
			count++;

		}
		if ('1' == settingChars[1]) {
			mTvTabBlog.setVisibility(View.VISIBLE);
			vBlog.setVisibility(View.INVISIBLE);
			mTvTabBlog.setOnClickListener(this);
			tvChecked.add(mTvTabBlog);
			vChecked.add(vBlog);
			TAB_BLOG = count;
			NewsFragment nf = new NewsFragment(this, mStrategy, TAB_BLOG);
			nf.setNewsCallbackListener(this);
			mFragments.add(nf);
			tabChecked.add(TabEnum.blog);
			count++;
		}
		if ('1' == settingChars[2]) {
			mTvTabForum.setVisibility(View.VISIBLE);
			vBbs.setVisibility(View.INVISIBLE);
			mTvTabForum.setOnClickListener(this);
			tvChecked.add(mTvTabForum);
			vChecked.add(vBbs);
			TAB_BBS = count;
			NewsFragment nf = new NewsFragment(this, mStrategy, TAB_BBS);
			nf.setNewsCallbackListener(this);
			mFragments.add(nf);
			tabChecked.add(TabEnum.bbs);
			count++;

		}
		if ('1' == settingChars[3]) {
			mTvTabFriend.setVisibility(View.VISIBLE);
			vMm.setVisibility(View.INVISIBLE);
			mTvTabFriend.setOnClickListener(this);
			tvChecked.add(mTvTabFriend);
			vChecked.add(vMm);
			TAB_FRIEND = count;
			NewsFragment nf = new NewsFragment(this, mStrategy, TAB_FRIEND);
			nf.setNewsCallbackListener(this);
			mFragments.add(nf);
			tabChecked.add(TabEnum.friend);
			count++;
		}
		if ('1' == settingChars[4]) {
			mTvTabAnnouncement.setVisibility(View.VISIBLE);
			vAnnouncement.setVisibility(View.INVISIBLE);
			mTvTabAnnouncement.setOnClickListener(this);
			tvChecked.add(mTvTabAnnouncement);
			vChecked.add(vAnnouncement);
			TAB_ANNOUNCEMENT = count;
			NewsFragment nf = new NewsFragment(this, mStrategy, TAB_ANNOUNCEMENT);
			nf.setNewsCallbackListener(this);
			mFragments.add(nf);
			tabChecked.add(TabEnum.announcement);
			count++;
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		// Sharing is always delegated to the all tab's fragment, whatever tab is visible.
		mFragments.get(TAB_ALL).share();
	}

	private class NewsHandlerThread extends HandlerThread implements Handler.Callback {

		public NewsHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Every message is reported as handled without any action.
			switch (msg.what) {
			default:
				return true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_CODE_CHANGE_COLLECTION is handled. The returned index
		// points into the current tab's data list, and -1 means no index was returned.
		if (requestCode == 0 && resultCode == NewsDetailActivity.RESULT_CODE_CHANGE_COLLECTION) {
			if (data != null) {
				NewsFragment fm = mFragments.get(mCurrentTab);
				int index = data.getIntExtra("index", -1);
				String value = data.getStringExtra("value");
				if (index != -1 && value != null) {
					// The returned collection value is written into the current tab's item at that
					// index.
					fm.getDataList().get(index).setCollected(value);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void catchData(int pageNum, boolean isLoad, int tab) {
		catchNewsList(pageNum, isLoad, tab);
	}

	@Override
	public void cancelCatchData(int tab) {
		// Drops the stored request for that tab position, using the same key as catchNewsList.
		mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_NEWS_LIST + "_" + tab);

	}

	@Override
	public boolean isConnected() {
		return NewsModel.getInstance().isConnected(this);
	}

	@Override
	public void savePartNews(List<News> list, int tab, String strategyId, String strategyName) {
		// The tab position is turned into its TabEnum value before saving, so saved news is keyed
		// by media kind rather than by position.
		NewsModel.getInstance().savePartNews(this, list, tabChecked.get(tab).getValue(), strategyId, strategyName);

	}

	@Override
	public int getTabValue(int tab) {
		// Same position-to-value conversion, for fragments that need their media kind.
		return tabChecked.get(tab).getValue();
	}

	@Override
	public int getCurrentTab() {
		return this.mCurrentTab;
	}

}
