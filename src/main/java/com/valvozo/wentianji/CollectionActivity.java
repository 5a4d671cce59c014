/*
 * Shows the user's saved items in a pull-to-load list and lets them pick and delete items in an
 * edit mode. loadNew and onLoadMore set isLoadNew and then call getCollections, which asks
 * CollectionModel for one page. The callback merges the page into the shared collections list via
 * handleGetResult and posts HANDLE_UPDATE_VIEW, so MyHandler refreshes the adapter and stops the
 * list's indicators. Deletion runs executeEdit, then delete, then delCollections, and on success
 * handleDelResult leaves edit mode and drops the items locally. Pending requests sit in
 * mRequestCache from push until their callback fires, and the cache is cleared in onDestroy.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.adapter.CollectionAdapter;
import com.valvozo.wentianji.bean.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.model.CollectionModel.CollectionCallback;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：收藏
 */
public class CollectionActivity extends Activity implements SwipeMenuListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String TAG = "CollectionActivity";

	/**
	 * Message code for MyHandler, which refreshes the adapter and stops any pull-refresh or
	 * load-more indicator still running.
	 */
	private static final int HANDLE_UPDATE_VIEW = 0;

	/**
	 * Request code for the detail screen; when that screen returns RESULT_OK with this code,
	 * onActivityResult reloads page 1.
	 */
	private static final int REQUEST_COLLECTION_DETAIL = 1;

	/**
	 * While true, a row tap toggles that item's selection instead of opening its detail screen.
	 */
	private boolean isEditing = false;
	private boolean isNightMode;
	/**
	 * Picks between replacing the list with page 1 and appending the next page; getCollections,
	 * handleGetResult and onError all read it, so it must be set before each request.
	 */
	private boolean isLoadNew;

	private ViewGroup btnBack;
	private ImageView ivEmpty;
	private TextView tvTopBarTitle;
	private TextView tvEdit;
	private Button btnDelete;
	private TextView tvEmpty;
	private SwipeMenuListView lvCollections;
	private ProgressBar pLoading;
	private ViewGroup emptyView;
	private CollectionAdapter adapter;
	/**
	 * Same list instance the adapter holds; it is only changed in place (clear, addAll,
	 * removeAll), so notifyDataSetChanged sees every change.
	 */
	private List<NewsCollection> collections;

	private Handler mHandler;

	private LoadControlerCache mRequestCache;
	/**
	 * Last page requested; it goes back down when a page comes back empty or fails, so the next
	 * load-more asks for that page again.
	 */
	private int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and theme must be set before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initView();
		// Runs after initView because getCollections uses pLoading, collections and mRequestCache.
		loadNew();
	}

	@Override
	public void onLoadMore() {
		isLoadNew = false;
		getCollections();
	}

	@Override
	public void onRefresh() {

	}

	public void loadNew() {
		isLoadNew = true;
		getCollections();
	}

	/**
	 * Example: after page 1 loads, onLoadMore raises pageNum to 2 and sends "2"; if that page is
	 * empty or fails, pageNum falls back to 1, so the next load-more asks for 2 again.
	 */
	private void getCollections() {
		Map<String, String> params = new HashMap<String, String>();
		if (isLoadNew) {
			pageNum = 1;
			params.put("pageNum", "1");
		} else {
			pageNum++;
			params.put("pageNum", pageNum + "");
		}
		// The full-screen spinner and blank empty view (level 0) appear only when nothing is
		// listed yet; otherwise the list's own load-more footer shows progress.
		if (collections == null || collections.size() == 0) {
			pLoading.setVisibility(View.VISIBLE);
			setEmptyLevel(0);
		}
		LoadControler controler = CollectionModel.getInstance().getCollections(this, params, new CollectionCallback() {

			@Override
			public void onSuccess(List<NewsCollection> result, String data, int actionId) {
				handleGetResult(result);
				if (pLoading.getVisibility() == View.VISIBLE) {
					pLoading.setVisibility(View.GONE);
				}
				mRequestCache.removeRequest(actionId + "");
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				// Level 1 shows the empty image with the tip text, but only when there is nothing
				// to keep on screen.
				if (collections.size() == 0) {
					setEmptyLevel(1);
				}
				// Undoes the increment from a failed load-more, clamped at 0.
				if (!isLoadNew) {
					pageNum--;
					if (pageNum < 0) {
						pageNum = 0;
					}
				}
				if (pLoading.getVisibility() == View.VISIBLE) {
					pLoading.setVisibility(View.GONE);
				}
				// Posted even on failure so MyHandler stops the load-more footer.
				mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
				mRequestCache.removeRequest(actionId + "");
			}
		});

		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_COLLECTION + "", controler);
		}

	}

	/**
	 * A null result leaves the list and view untouched, but the no-collection toast still shows
	 * when the list is empty.
	 */
	private void handleGetResult(List<NewsCollection> result) {
		if (result != null) {
			if (isLoadNew) {
				collections.clear();
			}
			if (result.size() > 0) {
				collections.addAll(result);
			} else {
				// Example: asking for page 3 returns nothing, so pageNum goes back to 2.
				pageNum--;
			}
			if (collections.size() == 0) {
				setEmptyLevel(1);
			}
			mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
		}
		if (collections.size() == 0) {
			MessageUtils.showSimpleMessage(this, R.string.no_collection);
		}
	}

	/**
	 * 初始化主题
	 */
	private void initTheme() {
		// Kept in a field because the adapter is built with it in initView.
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightTheme);
		} else {
			setTheme(R.style.DayTheme);
		}
	}

	private void initView() {
		tvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		lvCollections = (SwipeMenuListView) findViewById(R.id.lv_collections);
		btnBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		pLoading = (ProgressBar) findViewById(R.id.loading);

		tvTopBarTitle.setText(R.string.title_collections);
		collections = new ArrayList<NewsCollection>();
		adapter = new CollectionAdapter(this, collections, isNightMode);
		mHandler = new MyHandler();
		mRequestCache = new LoadControlerCache();

		emptyView = (ViewGroup) findViewById(R.id.empty_view);
		ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
		tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
		// The list shows emptyView on its own whenever the adapter has no rows.
		lvCollections.setEmptyView(emptyView);

		lvCollections.setAdapter(adapter);
		lvCollections.setXListViewListener(this);
		// Enables the load-more footer, which calls onLoadMore.
		lvCollections.setPullLoadEnable(true);
		lvCollections.setOnItemClickListener(this);

		btnBack.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	/**
	 * Level 0 is the blank loading state with no text; any other level shows the tip text under
	 * the image at that level.
	 */
	private void setEmptyLevel(int level) {
		ivEmpty.setImageLevel(level);
		if (level == 0) {
			tvEmpty.setText("");
		} else {
			tvEmpty.setText(R.string.empty_news_tip);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			super.onBackPressed();
			break;
		case R.id.tv_edit:
			executeEdit();
			break;
		case R.id.btn_delete:
			delete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has a header view at position 0
		position = position - 1;
		// Rejects the header (now -1) and any position past the data.
		if (position >= 0 && position < collections.size()) {
			if (isEditing) {
				setSelect(position);
			} else {
				goNews(position);
			}
		}

	}

	private void goNews(int position) {
		Intent intent = new Intent(this, ACollectionActivity.class);
		// The item goes to the detail screen as an extra; a RESULT_OK coming back triggers a
		// reload.
		intent.putExtra("collection", collections.get(position));
		startActivityForResult(intent, REQUEST_COLLECTION_DETAIL);
	}

	private void setSelect(int position) {
		boolean isSelected = collections.get(position).isSelected();
		collections.get(position).setSelected(!isSelected);
		adapter.notifyDataSetChanged();
	}

	/**
	 * With an empty list it only shows a toast and the mode stays unchanged; leaving edit mode
	 * clears every selection so none carry over.
	 */
	private void executeEdit() {
		if (collections.size() == 0) {
			MessageUtils.showSimpleMessage(this, R.string.no_collection);
		} else {
			if (isEditing) {
				tvEdit.setText(R.string.edit);
				btnDelete.setVisibility(View.GONE);
				adapter.setSelectable(false);
				for (NewsCollection bean : collections) {
					bean.setSelected(false);
				}
			} else {
				tvEdit.setText(R.string.edit_complete);
				btnDelete.setVisibility(View.VISIBLE);
				adapter.setSelectable(true);
			}
			isEditing = !isEditing;
		}
	}

	/**
	 * 删除
	 */
	private void delete() {
		int selectedSize = 0;
		final List<NewsCollection> selectedCollections = new LinkedList<NewsCollection>();
		for (NewsCollection bean : collections) {
			if (bean.isSelected()) {
				selectedSize++;
				selectedCollections.add(bean);
			}
		}
		// Nothing is sent when no item is selected.
		if (selectedSize == 0) {
			MessageUtils.showSimpleMessage(this, R.string.no_select);
		} else {
			delCollections(selectedCollections);
		}

	}

	/**
	 * 删除己选中的收藏
	 */
	public void delCollections(final List<NewsCollection> selectedCollections) {
		// selectedCollections is final so the success callback can remove exactly these items.
		LoadControler controler = CollectionModel.getInstance().deleteCollection(this, selectedCollections,
				new CollectionCallback() {

					@Override
					public void onSuccess(List<NewsCollection> result, String data, int actionId) {
						handleDelResult(selectedCollections);
						mRequestCache.removeRequest(actionId + "");
					}

					@Override
					public void onError(String msg, String status, int actionId) {
						MessageUtils.showSimpleMessage(CollectionActivity.this, msg);
						mRequestCache.removeRequest(actionId + "");
					}
				});
		if (controler != null) {
			mRequestCache.pushRequest(TianjiURLCreator.ACTION_DELETE_COLLECTION + "", controler);
		}

	}

	/**
	 * executeEdit runs before removeAll: if every item were removed first, executeEdit would see
	 * an empty list, only show a toast and stay in edit mode.
	 */
	public void handleDelResult(List<NewsCollection> selectedCollections) {
		executeEdit();
		collections.removeAll(selectedCollections);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Only stops an indicator that is enabled and running.
					if (lvCollections.isPullRefreshEnable() && lvCollections.isPullRefreshing()) {
						lvCollections.stopRefresh();
						lvCollections.setRefreshTime(new Date());
					}
					if (lvCollections.isPullLoadEnable() && lvCollections.isPullLoading()) {
						lvCollections.stopLoadMore();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.COLLECTION, "CollectionActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.COLLECTION,
				"CollectionActivity");
	}

	@Override
	protected void onDestroy() {
		// Clears the requests still tracked by the cache before the activity goes away.
		if (mRequestCache != null) {
			mRequestCache.clear();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and results fall through to the superclass only.
		if (requestCode == REQUEST_COLLECTION_DETAIL && resultCode == RESULT_OK) {
			loadNew();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
