/*
 * Lists the user's strategies in a swipe-menu list, loading them first from local storage and then
 * from the network, and deletes them one at a time by swipe or as a batch from selection mode.
 * Fetch and delete requests go through StrategyModel, and their LoadControler handles stay in
 * mLoadControlerCache until each callback removes them or onDestroyView clears them all. Every
 * list change ends in updateView, which merges redraws into one HANDLE_UPDATE_VIEW message that
 * StockHandler handles. onResume fetches again when the last fetch is older than thirty minutes or
 * the list is empty, and the end of selection mode is reported to the host through
 * TabFragmentCallback.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.NewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.StrategyAdapter;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.callback.TabFragmentCallback;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenu;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuCreator;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockFragment extends Fragment implements
		SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, SwipeMenuListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	public static final String TAG = "StockFragment";

	public static final boolean DEBUG = false;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, or thirty minutes; onResume uses it as the maximum age of the
	 * last fetch.
	 */
	private static final int REFRESH_DATA_TIME_INTERVAL = 30 * 60 * 1000;

	/**
	 * The only message StockHandler acts on.
	 */
	private static final int HANDLE_UPDATE_VIEW = 0;

	private Activity mContext;
	private SwipeMenuListView mListView;
	private StrategyAdapter mAdapter;
	/**
	 * Created in onCreateView and handed to the adapter; loads clear and refill this same instance
	 * instead of replacing it.
	 */
	private List<Strategy> mStrategyList;

	/**
	 * Overlay shown while the first fetch runs on an empty list; its touch listener consumes every
	 * touch.
	 */
	private ViewGroup mLoadingfl;

	private ImageView mIvEmpty;
	private TextView mTvEmpty;

	private ViewGroup mRoot;

	/**
	 * The number of delete requests pending. handleDelete() checks it so a second batch delete
	 * cannot start.
	 */
	private int pendingDeletes = 0;

	private TabFragmentCallback mCallback;

	/**
	 * Set when a fetch starts, not when it ends; onResume compares it with
	 * REFRESH_DATA_TIME_INTERVAL.
	 */
	private long lastRefreshTimeMillis = 0;

	private Handler mHandler = new StockHandler();

	/**
	 * Pending requests are keyed by the action ids of the list fetch and of the delete (a single
	 * delete adds "_" and the strategy id). onDestroyView clears all of them.
	 */
	private LoadControlerCache mLoadControlerCache = new LoadControlerCache();

	/**
	 * Shows the locally stored list before the network answers. It does nothing when the adapter
	 * or the local list is null, while an empty local list still clears the current one.
	 */
	private void initLocalStock() {
		List<Strategy> list = StrategyModel.getInstance()
				.getLocalStrategyList(mContext, true);

		if (mAdapter != null) {
			if (list != null) {
				mStrategyList.clear();
				mStrategyList.addAll(list);
				mAdapter.setNewStrategyList(mStrategyList);

				updateView();
			}
		}
	}

	private void catchNewStock() {
		// The overlay and a blank empty view (level 0 clears the text) appear only when there is
		// nothing to show yet, so a refresh over existing data leaves the list visible.
		if (mStrategyList == null || mStrategyList.size() == 0) {
			mLoadingfl.setVisibility(View.VISIBLE);
			setEmptyLevel(0);
		}
		LoadControler controler = StrategyModel.getInstance()
				.getStrategyList(mContext, true,
						new StrategyModel.StrategyCallback() {
							@Override
							public void onSuccess(List<Strategy> result,
									String data, int actionId) {
								if (mLoadingfl != null) {
									mLoadingfl.setVisibility(View.GONE);
								}
								if (mAdapter != null) {
									mStrategyList.clear();
									mStrategyList.addAll(result);
									mAdapter.setNewStrategyList(mStrategyList);
								}
								// Level 1 shows the empty_stock_tip text.
								if (mStrategyList.size() == 0) {
									setEmptyLevel(1);
								}
								// A hidden fragment skips the redraw; a later onResume or refresh
								// redraws it.
								if (isVisible()) {
									updateView();
								}
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "");
							}

							@Override
							public void onError(String msg, String status,
									int actionId) {
								if (mLoadingfl != null) {
									mLoadingfl.setVisibility(View.GONE);
								}
								// On error the old list is kept, and only an empty list shows the
								// tip.
								if (mStrategyList.size() == 0) {
									setEmptyLevel(1);
								}
								if (isVisible()) {
									updateView();
								}
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "");
							}

						});
		// Only a non-null handle is cached; the key matches the removeRequest calls in both
		// callbacks.
		if (controler != null) {
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "", controler);
		}
		// The timestamp is taken when the request starts, so a slow or failed fetch still counts
		// as recent.
		lastRefreshTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Raises pendingDeletes so that handleDelete refuses a batch while this swipe delete is
	 * running; each callback lowers it once. The cache key adds the strategy id, so a strategy
	 * with id 12 uses a key ending in "_12", and several single deletes can be pending together.
	 */
	private void deleteStock(final Strategy s) {
		pendingDeletes++;
		LoadControler controler = StrategyModel.getInstance()
				.deleteStrategy(mContext, s,
						new StrategyModel.StrategyCallback() {

							@Override
							public void onSuccess(List<Strategy> result,
									String data, int actionId) {
								List<Strategy> list = mAdapter
										.getStrategyList();
								if (list != null) {
									// The strategy is removed locally only after the server
									// succeeds; on error the list is left as it was.
									list.remove(s);
								}
								updateView();
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "_" + s.getStrategyId());
								pendingDeletes--;
							}

							@Override
							public void onError(String msg, String status,
									int actionId) {
								MessageUtils.showSimpleMessage(mContext, msg);
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "_" + s.getStrategyId());
								pendingDeletes--;
							}

						});
		if (controler != null) {
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "_" + s.getStrategyId(), controler);
		}
	}

	/**
	 * A null or empty selection sends no request and just leaves selection mode. A request that
	 * succeeds or fails also leaves selection mode, so the host always hears closeSelectableMode.
	 */
	private void deleteStock(final List<Strategy> selectedList) {
		if (selectedList == null || selectedList.size() == 0) {
			setSelectable(false);
			if (mCallback != null) {
				mCallback.closeSelectableMode();
			}
			return;
		}
		pendingDeletes++;
		LoadControler controler = StrategyModel.getInstance()
				.deleteStrategy(mContext, selectedList,
						new StrategyModel.StrategyCallback() {

							@Override
							public void onSuccess(List<Strategy> result,
													  String data, int actionId) {
								List<Strategy> list = mAdapter
										.getStrategyList();
								if (list != null) {
									// Removes every selected strategy from the adapter's list,
									// matched through equals.
									list.removeAll(selectedList);
								}
								updateView();
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
								pendingDeletes--;
								setSelectable(false);
								if (mCallback != null) {
									mCallback.closeSelectableMode();
								}
							}

							@Override
							public void onError(String msg, String status,
												int actionId) {
								MessageUtils.showSimpleMessage(mContext, msg);
								mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
								pendingDeletes--;
								setSelectable(false);
								if (mCallback != null) {
									mCallback.closeSelectableMode();
								}
							}

						});
		if (controler != null) {
			// The batch key is the action id alone, with no "_" suffix, unlike the single-delete
			// keys.
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "", controler);
		}
	}

	/**
	 * The first message attaches the adapter to the list, and later ones only notify it. Each pass
	 * then shows the empty tip for an empty list and ends any running pull refresh (stamping the
	 * time) or load-more.
	 */
	private class StockHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (mAdapter != null) {
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					if (mStrategyList.size() == 0) {
						setEmptyLevel(1);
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
				}
				break;
			default:
				break;
			}
		}
	}

	public void updateView() {
		// Removing the queued message first means several updateView calls made before the handler
		// runs produce only one redraw.
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	/**
	 * The level selects the empty image's drawable level; 0 clears the text and any other value
	 * shows the tip.
	 */
	public void setEmptyLevel(int level) {
		mIvEmpty.setImageLevel(level);
		switch (level) {
		case 0:
			mTvEmpty.setText("");
			break;
		default:
			mTvEmpty.setText(R.string.empty_stock_tip);
			break;
		}

	}

	/**
	 * Returns null before onCreateView has created the adapter.
	 */
	public List<Strategy> getStrategyList() {
		if (mAdapter == null) {
			return null;
		}
		return mAdapter.getStrategyList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mRoot = (ViewGroup) inflater.inflate(
				R.layout.item_strategy_fragment_layout, container, false);
		mLoadingfl = (ViewGroup) mRoot.findViewById(R.id.tab_loading_fl);
		// Returning true consumes touches, so the list underneath cannot be used while the overlay
		// is up.
		mLoadingfl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		mListView = (SwipeMenuListView) mRoot.findViewById(R.id.tab_lv);
		ViewGroup emptyView = (ViewGroup) mRoot.findViewById(R.id.empty_view);
		mIvEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
		mTvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);

		mListView.setEmptyView(emptyView);
		mListView.setPullRefreshEnable(true);
		mStrategyList = new ArrayList<Strategy>();
		mAdapter = new StrategyAdapter(mContext, mStrategyList,
				UserSettingKeeper.getNightMode(mContext));
		mAdapter.setStrategyCallback(new StrategyAdapter.StrategyCallback() {
			@Override
			public void updateStrategyCount(Strategy s) {
				StrategyModel.getInstance().updateStrategyCount(s);
			}
		});

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnMenuItemClickListener(this);
		mListView.setMenuCreator(this);

		// Local data first, then the network. The onResume that follows sees a fresh timestamp, so
		// with a non-empty list it only redraws; with an empty list it fetches again.
		initLocalStock();
		catchNewStock();

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, resuming 10 minutes after the last fetch with 3 strategies only redraws,
		// while resuming after 31 minutes, or with an empty or null list, starts catchNewStock.
		if ((System.currentTimeMillis() - lastRefreshTimeMillis <= REFRESH_DATA_TIME_INTERVAL)
				&& getStrategyList() != null && getStrategyList().size() != 0) {
			updateView();
		} else {
			catchNewStock();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Drops every cached request handle when the view goes away.
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		super.onDestroyView();
	}

	@Override
	public void create(SwipeMenu menu) {
		// Only one menu item is added, so onMenuItemClick acts on index 0 alone.
		menu.addMenuItem(getString(R.string.delete), getResources().getColor(R.color.swipe_delete_btn_color),
				getResources().getDimensionPixelSize(R.dimen.item_delete_btn_width));
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			Strategy strategy = mAdapter.getItem(position);
			deleteStock(strategy);
			break;
		}

		return false;
	}

	@Override
	public void onRefresh() {
		catchNewStock();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's position runs one ahead of the adapter index, so list position 1 reads
		// adapter item 0.
		position -= 1;

		Strategy strategy = mAdapter.getItem(position);

		// Outside selection mode a tap opens NewsActivity with the strategy; in selection mode it
		// only toggles that row's selection.
		if (!mAdapter.isSelectable()) {
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("strategy", strategy);
			
			//reset strategyCount to 0
			strategy.setStrategyCount("0");
			// The count is reset and saved before the activity starts, so it is cleared even if
			// the launch fails.
			StrategyModel.getInstance().updateStrategyCount(strategy);
			
			// If no activity can handle the intent, the tap does nothing.
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			mAdapter.toggleItemSelected(position);
		}

	}

	public void setTabFragmentCallback(TabFragmentCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * @param isNightMode
	 *            true - 夜间模式，false - 白天模式
	 */
	public void setNightMode(boolean isNightMode) {
		if (mAdapter != null) {
			mAdapter.setNightMode(isNightMode);
		}
	}

	public void changeFontSize() {
		if (mAdapter != null) {
			mAdapter.initFontSizeTopic();
			// The adapter always takes the new font size, but it only redraws when the fragment is
			// visible.
			if (isVisible()) {
				updateView();
			}
		}
	}

	public void setSelectable(boolean selectable) {
		if (mAdapter != null) {
			mAdapter.setSelectable(selectable);
		}
	}

	public boolean isSelectable() {
		return mAdapter != null ? mAdapter.isSelectable() : false;
	}

	public void clearSelected() {
		// Clears the selected flag on each selected strategy but neither redraws nor leaves
		// selection mode.
		List<Strategy> list = getSelectedStrategy();
		if (list != null) {
			for (Strategy s : list) {
				s.setSelected(false);
			}
		}
	}

	public List<Strategy> getSelectedStrategy() {
		return mAdapter != null ? mAdapter.getSelectedStrategy() : null;
	}

	public void handleDelete() {
		// Starts a batch delete only in selection mode and only when no single or batch delete is
		// pending.
		if (pendingDeletes == 0 && mAdapter != null && mAdapter.isSelectable()) {
			deleteStock(mAdapter.getSelectedStrategy());
		}

	}

}
