/*
 * Shows a pull-to-refresh list of hot news for one channel and one time window. onCreateView finds
 * the views, then init fills the list from the locally stored copy, and onResume asks NewsModel
 * for page 1; pulling up asks for the next page. pageNum holds the page being requested and
 * shownPageNum the last page that delivered items, so an error or empty reply rolls the request
 * back. Each reply updates the shared mHotNews list and then posts to mHandler, which redraws the
 * adapter and stops the pull indicators. A tapped row opens NewsDetailActivity through the target
 * fragment.
 */
package com.valvozo.wentianji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.NewsCircleAdapter;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsCircleItemFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeMenuListView.IXListViewListener {
	public static final String TAG = NewsCircleItemFragment.class.getSimpleName();
	private SwipeMenuListView mLvNews;
	private ViewGroup mLlNoNews;
	private ProgressBar mPbLoading;
	private ImageView mIvEmpty;
	private TextView mTvEmpty;

	private NewsCircleAdapter mAdapter;

	private static final int HANDLE_UPDATE_VIEW 		= 0;
	private static final int HANDLE_START_NEWS_DETAIL 	= 1;

	private LoadControlerCache mRequestCache;

	/**
	 * The same list instance is handed to the adapter in init, so edits here appear after
	 * notifyDataSetChanged.
	 */
	private List<HotNewsResult.HotNews> mHotNews;

	private String mChannelCode;

	public static final String TIME_CODE_TODAY 			= "today";		// 今天的热门
	public static final String TIME_CODE_ONE_HOUR 		= "onehour";  	// 一小时热门
	public static final String TIME_CODE_FOUR_HOUR 		= "fourhour";  	// 四小时热门
	public static final String TIME_CODE_EIGHT_HOUR 	= "eighthour";  // 八小时热门
	public static final String TIME_CODE_HISTORY 		= "history";    // 历史热门


	/**
	 * Sent with every getHotNews request; nothing in this class changes it, so the one-hour window
	 * is always used.
	 */
	private String mTimeCode = TIME_CODE_ONE_HOUR;

	/**
	 * Cleared only when a server reply leaves at least one item; the stored copy loaded by
	 * initHotNews does not clear it, so onResume still fetches page 1 the first time.
	 */
	private boolean isFirst = true;	// 是否是第一次加载

	private int pageNum = 0;	// 新闻页数
	private int shownPageNum = 0;	// 列表中已显示的页数

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes; onResume fetches page 1 again once the
	 * last refresh is older than this.
	 */
	private static final int REFRESH_DATA_TIME_INTERVAL = 1000 * 60 * 30;
	private long lastRefreshTimeMillis = 0; // 上次刷新数据时间

	/**
	 * Every redraw and every detail launch runs here on the main thread, so the network callbacks
	 * never touch the list view directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// The indicators are stopped only while a pull is running, so redraws from night
				// mode or font size changes leave them alone.
				if (mLvNews.isPullRefreshEnable()
						&& mLvNews.isPullRefreshing()) {
					mLvNews.stopRefresh();
					mLvNews.setRefreshTime(new Date());
				}
				if (mLvNews.isPullLoadEnable() && mLvNews.isPullLoading()) {
					mLvNews.stopLoadMore();
				}
				break;
			case HANDLE_START_NEWS_DETAIL:
				int index = msg.arg1;
				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				// The index already points into mHotNews, because onItemClick shifted the list
				// position down by one.
				HotNewsResult.HotNews hotNews = mHotNews.get(index);
				News news = News.hotNewsToNews(hotNews);
				intent.putExtra("news", news);
				intent.putExtra("from", NewsDetailActivity.FROM_NEWS_CIRCLE);
				intent.putExtra("index", index);
				// Started through NewsCircleFragment, so its onActivityResult gets the collected state back.
				getTargetFragment().startActivityForResult(intent, 2);
				NewsModel.getInstance().addNewsToHistroy(news.getId());
				break;
			default:
				break;
			}
		}
	};

	public NewsCircleItemFragment() {
	}

	/**
	 * The channel code selects both the locally stored copy and the server request; the
	 * no-argument constructor leaves it null.
	 */
	public NewsCircleItemFragment(String channelCode) {
		mChannelCode = channelCode;
	}

	/**
	 * Must run after onCreateView has found the views, because it binds them; the list and the
	 * adapter are created before initHotNews fills them.
	 */
	private void init() {
		mRequestCache = new LoadControlerCache();
		mHotNews = new ArrayList<HotNewsResult.HotNews>();
		mAdapter = new NewsCircleAdapter(mActivity, mHotNews, false);

		mLvNews.setAdapter(mAdapter);
		mLvNews.setXListViewListener(this);
		mLvNews.setOnItemClickListener(this);
		mLvNews.setEmptyView(mLlNoNews);
		mLvNews.setPullRefreshEnable(true);
		mLvNews.setPullLoadEnable(true);
		initHotNews();
	}

	/**
	 * Dropping any redraw that is still pending before sending a new one merges a burst of calls
	 * into a single redraw.
	 */
	private void updateView() {
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	/**
	 * Callers set pageNum first (1 for a refresh, one more for load-more); isLoadMore decides
	 * whether a non-empty reply replaces the list or is appended to it.
	 */
	private void getNews(final boolean isLoadMore) {
		if (mHotNews == null || mHotNews.size() == 0) {
			mPbLoading.setVisibility(View.VISIBLE);
			setEmptyLevel(0);
		}
		// The request is kept in mRequestCache under the action id string, and both callbacks
		// remove it with the same key.
		LoadControler controler = NewsModel.getInstance().getHotNews(mActivity, mTimeCode, mChannelCode, pageNum,
				new NewsModel.HotNewsCallback() {

					@Override
					public void onError(String msg, String status, int actionId) {
						if (mHotNews.size() == 0) {
							setEmptyLevel(1);
						}
						// Rolls back to the pages shown, so the next load-more asks for the same page
						// again; for example, a failed request for page 3 leaves pageNum at 2, and a
						// failed refresh over three pages leaves it at 3.
						pageNum = shownPageNum;
						updateView();
						mPbLoading.setVisibility(View.GONE);
						mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_HOT_NEWS_LIST + "");
					}

					@Override
					public void onSuccess(HotNewsResult result, String url, int actionId) {
						// An empty reply is treated like an error: a load-more from shownPageNum 2
						// asks for page 3; an empty reply puts pageNum back to 2, while a reply
						// with items moves shownPageNum to 3.
						if (result.getResult() == null || result.getResult().size() == 0) {
							pageNum = shownPageNum;
						} else {
							shownPageNum = pageNum;
							if (!isLoadMore) {
								mHotNews.clear();
							}
							mHotNews.addAll(result.getResult());
							mAdapter.setRefresh(result.getRefreshDate());
						}

						if (mHotNews.size() == 0) {
							setEmptyLevel(1);
						}

						updateView();
						mPbLoading.setVisibility(View.GONE);

						if (isFirst && mHotNews.size() != 0) {
							isFirst = false;
						}
						mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_HOT_NEWS_LIST + "");
					}
				});
		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_HOT_NEWS_LIST + "", controler);
		}

		// The time is taken when the refresh is sent, not when it returns, so a failed refresh
		// also restarts the 30-minute wait.
		if (!isLoadMore) {
			lastRefreshTimeMillis = System.currentTimeMillis();
		}
	}

	/**
	 * The stored copy replaces the list only when it has items; otherwise the list is left as it
	 * is.
	 */
	private void initHotNews() {
		HotNewsResult hotNewsResult = NewsModel.getInstance().getLocalHotNews(mActivity, mChannelCode);
		if (hotNewsResult != null && hotNewsResult.getResult() != null
				&& hotNewsResult.getResult().size() != 0) {
			mHotNews.clear();
			mHotNews.addAll(hotNewsResult.getResult());
			mAdapter.setRefresh(hotNewsResult.getRefreshDate());
			updateView();
		}
	}

	/**
	 * Level 0 shows a blank message while loading; any other level shows the empty-news tip, and
	 * the level also picks the image's drawable level.
	 */
	private void setEmptyLevel(int level){
		mIvEmpty.setImageLevel(level);
		if(level == 0){
			mTvEmpty.setText("");
		}else{
			mTvEmpty.setText(R.string.empty_news_tip);
		}
	}

	public void setSelection(int position) {
		if (mLvNews != null) {
			mLvNews.setSelection(position);
		}
	}

	/**
	 * Returns null until init has created the adapter.
	 */
	public List<HotNewsResult.HotNews> getDataList() {
		return mAdapter != null ? mAdapter.getDataList() : null;
	}

	/**
	 * The redraw is posted only while the fragment is visible; a hidden one shows the change at
	 * its next redraw.
	 */
	public void setNightMode(boolean isNight) {
		if (mAdapter != null) {
			mAdapter.setNightMode(isNight);
			if (isVisible()) {
				updateView();
			}
		}
	}

	public void changeFontSize() {
		if (mAdapter != null) {
			mAdapter.initFontSizeTopic();
			if (isVisible()) {
				updateView();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_circle_item,
				container, false);

		mLvNews = (SwipeMenuListView) view.findViewById(R.id.lv_news);
		mLlNoNews = (ViewGroup) view.findViewById(R.id.ll_no_news);
		mPbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
		mIvEmpty = (ImageView) mLlNoNews.findViewById(R.id.iv_empty);
		mTvEmpty = (TextView) mLlNoNews.findViewById(R.id.tv_empty);

		init();

		return view;
	}

	@Override
	public void onResume() {
		// Page 1 is fetched when the list is empty, when no server reply has filled it yet, or
		// when the last refresh is over 30 minutes old; resuming 10 minutes after a refresh only
		// redraws.
		if (mHotNews != null && mHotNews.size() != 0) {
			if (!isFirst) {
				if (System.currentTimeMillis() - lastRefreshTimeMillis > REFRESH_DATA_TIME_INTERVAL) {
					pageNum = 1;
					getNews(false);
				} else {
					updateView();
				}
			} else {
				pageNum = 1;
				getNews(false);
			}
		} else {
			pageNum = 1;
			getNews(false);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The cache is null when onCreateView never ran; otherwise it still holds the requests
		// that getNews pushed and that no callback has removed yet.
		if(mRequestCache != null){
			mRequestCache.clear();
		}
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored, and every other position is shifted down by one, so position 1
		// opens mHotNews item 0.
		if (position == 0) {
			return;
		}
		int index = position - 1;
		// The network and the access token are both checked before the launch message is posted.
		if (!BaseModel.getInstance().isConnected(mActivity)) {
			showMessage(mActivity.getString(R.string.network_disconnect));
		} else {
			if (AccessTokenKeeper.getAccessToken(mActivity) == null) {
				MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = index;
				msg.what = HANDLE_START_NEWS_DETAIL;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		getNews(false);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; the callbacks roll it back to shownPageNum if the
		// reply fails or is empty.
		pageNum++;
		getNews(true);
	}

}
