/*
 * Shows the news list for one Strategy on one tab, while the host set through
 * setNewsCallbackListener does the network fetching. Pull gestures and onResume call the host's
 * catchData with the page count held in mLoadCount, and the host returns results by calling
 * setDataList and then updateView. updateView posts to MyHandler, which redraws the list and stops
 * the pull indicators. When the list is empty on resume, the locally stored first page is shown
 * first. onDestroyView cancels this tab's fetch and passes the current list to the host's
 * savePartNews; a tapped row opens NewsDetailActivity through the hosting Activity.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.NewsAdapter;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements SwipeMenuListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "NewsFragment";

	private View mRoot;
	private SwipeMenuListView mListView;
	private NewsAdapter mAdapter;
	private Strategy mStrategy;
	private NewsFragmentCallback mListener;
	private Context mContext;
	/**
	 * Tags every host callback and is compared with the host's getCurrentTab.
	 */
	int mTab;

	private ProgressBar mPbLoading;
	private ImageView mIvEmpty;
	private TextView mTvEmpty;
	/**
	 * The page last requested: 1 after a refresh or a local load, one more for each load-more, so
	 * two load-mores after a refresh leave it at 3.
	 */
	public int mLoadCount = 0;

	private static final int HANDLE_UPDATE_VIEW = 0;
	private static final int HANDLE_START_DETAIL_NEWS = 1;

	/**
	 * Set to true each time the view is created; the host reads and writes it through isFirstLoad
	 * and setFirstLoad.
	 */
	public boolean firstLoad;
	private Handler mHandler;

	public NewsFragment() {
	}

	/**
	 * MyHandler is created here; updateView and onItemClick post their messages to it.
	 */
	public NewsFragment(Context context, Strategy strategy, int tab) {
		mContext = context;
		mStrategy = strategy;
		mTab = tab;
		mHandler = new MyHandler();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaced by the attached Activity, which the detail launch casts to Activity and which
		// share uses for resources.
		mContext = getActivity();
		firstLoad = true;
		mRoot = inflater.inflate(R.layout.fragment_news_layout, container,
				false);
		mListView = (SwipeMenuListView) mRoot
				.findViewById(R.id.news_listview);
		ViewGroup emptyView = (ViewGroup) mRoot.findViewById(R.id.empty_view);
		mIvEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
		mTvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
		mListView.setEmptyView(emptyView);
		mPbLoading = (ProgressBar) mRoot.findViewById(R.id.loading);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// An adapter that already exists is kept along with its list when the view is rebuilt, and
		// it is attached only if the new list view has none.
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(mContext, null);
		}
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		}
		return mRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		// The host's fetch for this tab is cancelled first; then the adapter's list, with the
		// strategy id and name, goes to savePartNews, but only when both a strategy and a host
		// exist.
		if (mListener != null) {
			mListener.cancelCatchData(mTab);
		}
		if (mStrategy != null && mListener != null) {
			if (mAdapter != null && mAdapter.getNewsList()!=null) {
				List<News> list = mAdapter.getNewsList();
				mListener.savePartNews(list, mTab, mStrategy.getStrategyId(),
						mStrategy.getStrategyName());
			}
		}
		super.onDestroyView();
	}

	/**
	 * Handles the redraw and detail-launch messages posted by updateView and onItemClick.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (mAdapter != null) {
					// The adapter is attached on the first redraw if the list view has none;
					// otherwise the data change is signalled.
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					if (mListView.isPullRefreshEnable()
							&& mListView.isPullRefreshing()) {
						mListView.stopRefresh();
						mListView.setRefreshTime(new Date());
					}
					if (mListView.isPullLoadEnable()
							&& mListView.isPullLoading()) {
						mListView.stopLoadMore();
					}
					hideHoldOn();
				}
				break;
			case HANDLE_START_DETAIL_NEWS:
				int index = msg.arg1;
				News n = mAdapter.getItem(index);
				Intent intent = new Intent(mContext, NewsDetailActivity.class);
				intent.putExtra("from", NewsDetailActivity.FROM_NEWS);
				intent.putExtra("news", n);
				intent.putExtra("index", index);
				// The launch goes through the Activity with request code 0, so the result arrives
				// in that Activity's onActivityResult, not in this fragment.
				Activity activity = (Activity) mContext;
				activity.startActivityForResult(intent, 0);
				NewsModel.getInstance().addNewsToHistroy(n.getId());

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// With data already present, resuming only redraws; otherwise the stored first page is
		// loaded, but only when a host is set.
		if (getDataList() != null && getDataList().size() != 0) {
			updateView(false);
		} else {
			if (mListener != null) {
				mLoadCount = 1;
				initLocalNews();
				// Only the tab the host reports as current asks the network; the other tabs show
				// just the stored copy.
				if(mListener.getCurrentTab() == mTab){
					mListener.catchData(mLoadCount, false, mTab);
				}
			}

		}

		super.onResume();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void showHoldOn() {
		if (mPbLoading.getVisibility() != View.VISIBLE) {
			mPbLoading.setVisibility(View.VISIBLE);
		}
	}

	public void hideHoldOn() {
		if (mPbLoading.getVisibility() == View.VISIBLE) {
			mPbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the parameter map for ShareDialog from the strategy and the first news item; with no
	 * items, the image URL stays empty and the title falls back to the share description text.
	 */
	public void share() {
		if (mStrategy == null) {
			String msg = mContext.getResources().getString(
					R.string.no_share_strategy);
			Logger.e(TAG, msg);
			MessageUtils.showSimpleMessage(mContext, msg);
		} else {
			Map<String, String> shareParams = new HashMap<String, String>();
			shareParams.put("strategyName", mStrategy.getStrategyName());
			shareParams.put("strategyId", mStrategy.getStrategyId());
			shareParams.put("time",
					TimeUtils.time2Interval(mStrategy.getLastNewsTime()));

			String imgUrl = "";
			String firstTitle = mContext.getResources().getString(
					R.string.share_description_info);
			List<News> news2Show = getDataList();
			if (news2Show != null && news2Show.size() > 0) {
				imgUrl = news2Show.get(0).getImageUrls();
				firstTitle = news2Show.get(0).getTitle();
			}
			shareParams.put("imgUrl", imgUrl);
			shareParams.put("firstTitle", firstTitle);

			boolean night = UserSettingKeeper.getNightMode(mContext);
			// The dialog theme follows the stored night-mode setting.
			int theme = night ? R.style.NightDialogTheme
					: R.style.DayDialogTheme;

			ShareDialog dialog = new ShareDialog(mContext, shareParams,
					R.string.share_summary, theme);
			dialog.show();

		}
	}

	public void setDataList(List<News> list) {
		if (mAdapter != null) {
			mAdapter.setNewsList(list);
		}
	}

	public List<News> getDataList() {
		return mAdapter != null ? mAdapter.getNewsList() : null;
	}

	public int getTab() {
		return mTab;
	}

	public void setNewsCallbackListener(NewsFragmentCallback l) {
		mListener = l;
	}

	/**
	 * Any redraw still pending is removed before the new one is sent, so several calls in a row
	 * cause one redraw.
	 */
	public void updateView(boolean justChangeTab) {
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLE_UPDATE_VIEW;
		if (justChangeTab) {
			msg.arg1 = 1;
		}
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendMessage(msg);
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	/**
	 * Level 0 shows a blank message; any other level shows the empty-news tip and picks the
	 * image's drawable level.
	 */
	public void setEmptyLevel(int level) {
		mIvEmpty.setImageLevel(level);
		if (level == 0) {
			mTvEmpty.setText("");
		} else {
			mTvEmpty.setText(R.string.empty_news_tip);
		}
	}

	public void setSelection(int position) {
		if (mListView != null) {
			mListView.setSelection(position);
		}
	}

	@Override
	public void onRefresh() {
		// When offline, the message is shown and updateView is still called so the pull-down
		// indicator stops.
		if (mListener != null) {
			if (mListener.isConnected()) {
				mLoadCount = 1;
				mListener.catchData(mLoadCount, false, mTab);
			} else {
				MessageUtils.showSimpleMessage(mContext,
						R.string.network_disconnect);
				updateView(false);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (mListener != null) {
			if (mListener.isConnected()) {
				// The count is raised before the host is asked, so after a refresh the first
				// load-more asks for page 2.
				mLoadCount++;
				mListener.catchData(mLoadCount, true, mTab);
			} else {
				MessageUtils.showSimpleMessage(mContext,
						R.string.network_disconnect);
				updateView(false);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one; position 0 gives a negative index and is
		// ignored.
		int index = position - 1;
		if (index >= 0) {

			if (!BaseModel.getInstance().isConnected(mContext)) {
				MessageUtils.showSimpleMessage(mContext,
						R.string.network_disconnect);
			} else {
				if (AccessTokenKeeper.getAccessToken(mContext) == null) {
					MessageUtils.showSimpleMessage(mContext, R.string.no_token);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = index;
					msg.what = HANDLE_START_DETAIL_NEWS;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Reads the stored page 1 for this strategy, with the media type chosen by the host's tab
	 * value (0 when no host is set), and resets mLoadCount to 1. mStrategy must not be null here.
	 */
	public void initLocalNews() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("strategyId", mStrategy.getStrategyId());
		params.put("keyword", mStrategy.getStrategyName());
		int value = mListener != null ? mListener.getTabValue(mTab) : 0;
		params.put("mediaType", NewsModel.MEDIA_TYPE_ARRAY[value]);
		params.put("pageNum", "1");
		List<News> list = NewsModel.getInstance().getLocalNewsList(mContext,
				params);
		mLoadCount = 1;
		setDataList(list);
		updateView(true);
	}

	/**
	 * Implemented by the host, which owns the network state, the current tab and the saved lists.
	 */
	public interface NewsFragmentCallback {
		public boolean isConnected();

		public int getCurrentTab();

		/**
		 * pageNum counts from 1; isLoadMore tells the host whether to append the new page or
		 * replace the list.
		 */
		public void catchData(int pageNum, boolean isLoadMore, int tab);

		public void cancelCatchData(int tab);

		public void savePartNews(List<News> list, int tab, String strategyId,
				String strategyName);

		public int getTabValue(int tab);
	}

}
