/*
 * Shows a swipeable list of Strategy items, filling it first from local storage and then from a
 * network fetch whose result replaces the list in place. mStrategyList is the one list object
 * handed to StrategyAdapter, so both loads and both delete paths change what the adapter shows,
 * and every redraw goes through updateView, which posts a message to ThemeHandler. Requests in
 * flight are held in mLoadControlerCache, keyed by action id, and each callback removes its own
 * key when it ends. Items are deleted either by the swipe menu or, while the host has selection
 * mode on, through handleDelete, which deletePending blocks while a delete is running.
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

public class ThemeFragment extends Fragment implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator,
        SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

    public static final boolean DEBUG = false;
    public static final String TAG = "ThemeFragment";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes; onResume compares the time since
     * lastRefreshTimeMillis against this.
     */
    private static final int REFRESH_DATA_TIME_INTERVAL = 30 * 60 * 1000; // 刷新数据间隔时间
    private static final int HANDLE_UPDATE_VIEW = 0;
    private Activity mContext;
    private ViewGroup mRoot;
    private SwipeMenuListView mListView;
    private List<Strategy> mStrategyList;
    private StrategyAdapter mAdapter;
    private TextView mTvEmpty;
    private ImageView mIvEmpty;
    /**
     * Set when a delete request starts and cleared in both of its callbacks; only handleDelete
     * checks it.
     */
    private boolean deletePending = false;
    private ViewGroup mLoadingfl;
    /**
     * Stamped in catchNewStrategy when the request is sent, not when it returns.
     */
    private long lastRefreshTimeMillis = 0; // 上次刷新时间，用来判定上次刷新时间是否超过刷新时间间隔，如果超过，则再次调用http接口进行刷新，防止每次切换界面都调用接口进行刷新
    private TabFragmentCallback mCallback;
    private Handler mHandler = new ThemeHandler();

    /**
     * Applies all view changes in one place; updateView clears any pending message before posting,
     * so calls made close together become one pass.
     */
    private class ThemeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE_VIEW:
                    if (mAdapter != null) {
                        // The adapter is attached on the first update only; later updates just
                        // notify it that its data changed.
                        if (mListView.getAdapter() == null) {
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mStrategyList.size() == 0) {
                            setEmptyLevel(1);
                        }
                        // The pull header is stopped and given a time only while pull-refresh is
                        // enabled and actually running, so a plain redraw leaves it alone.
                        if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                            mListView.stopRefresh();
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                            mListView.stopLoadMore();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 加载本地已存在的主题信息
    private void initLocalStrategy() {
        List<Strategy> list = StrategyModel.getInstance().getLocalStrategyList(mContext, false);
        // Does nothing before onCreateView has built the adapter; the list is cleared and refilled
        // rather than replaced so the adapter keeps the same object.
        if (mAdapter != null && list != null) {
            mStrategyList.clear();
            mStrategyList.addAll(list);
            mAdapter.setNewStrategyList(mStrategyList);
            updateView();
        }
    }

    // 获取最新主题
    private void catchNewStrategy() {
        // The loading overlay and blank empty view show only when nothing is on screen yet; with
        // items present the refresh runs quietly behind the list.
        if ((mStrategyList == null || mStrategyList.size() == 0)) {
            mLoadingfl.setVisibility(View.VISIBLE);
            setEmptyLevel(0);
        }
        LoadControler lc = StrategyModel.getInstance().getStrategyList(mContext, false, new StrategyModel.StrategyCallback() {

            @Override
            public void onSuccess(List<Strategy> result, String jsonStr, int actionId) {
                if (mAdapter != null) {
                    mStrategyList.clear();
                    mStrategyList.addAll(result);
                    mAdapter.setNewStrategyList(mStrategyList);
                }
                // A successful fetch that returns no items shows the empty tip at level 1.
                if (mStrategyList.size() == 0) {
                    setEmptyLevel(1);
                }
                updateView();
                if (mLoadingfl != null) {
                    mLoadingfl.setVisibility(View.GONE);
                }
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "");
            }

            @Override
            public void onError(String msg, String error_code, int actionId) {
                // On failure the items already shown are kept; the tip appears only if there were
                // none.
                if (mStrategyList.size() == 0) {
                    setEmptyLevel(1);
                }
                updateView();
                if (mLoadingfl != null) {
                    mLoadingfl.setVisibility(View.GONE);
                }
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "");
            }
        });
        if (lc != null) {
            // Requests are keyed by their action ids, the list fetch's and the delete's; each
            // callback removes its own key when it finishes.
            mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_GET_STRATEGY_LIST + "", lc);
        }
        // Set whether or not the fetch later succeeds, so a failed fetch still holds off
        // onResume's refetch for thirty minutes unless the list is empty.
        lastRefreshTimeMillis = System.currentTimeMillis();
    }

    /**
     * Created with the fragment instance, so it exists before onCreateView sends the first
     * request.
     */
    private LoadControlerCache mLoadControlerCache = new LoadControlerCache();

    // 删除主题
    private void deleteStrategy(final Strategy s) {
        deletePending = true;
        LoadControler lc = StrategyModel.getInstance().deleteStrategy(mContext, s, new StrategyModel.StrategyCallback() {

            @Override
            public void onSuccess(List<Strategy> result, String jsonStr, int actionId) {
                // The adapter's list is mStrategyList, so removing the item here also removes it
                // from this fragment's list.
                List<Strategy> list = mAdapter.getStrategyList();
                if (list != null) {
                    list.remove(s);
                }
                updateView();
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
                deletePending = false;
            }

            @Override
            public void onError(String msg, String error_code, int actionId) {
                // On failure the message is shown and the list is left unchanged.
                MessageUtils.showSimpleMessage(mContext, msg);
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
                deletePending = false;
            }
        });
        if (lc != null) {
            mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "", lc);
        }
    }

    // 删除选中的主题
    private void deleteStrategy(final List<Strategy> selectedList) {
        // An empty or null selection only leaves selection mode; no request is sent and
        // deletePending stays false.
        if (selectedList == null || selectedList.size() == 0) {
            setSelectable(false);
            if (mCallback != null) {
                mCallback.closeSelectableMode();
            }
            return;
        }
        deletePending = true;
        LoadControler lc = StrategyModel.getInstance().deleteStrategy(mContext, selectedList, new StrategyModel.StrategyCallback() {

            @Override
            public void onSuccess(List<Strategy> result, String jsonStr, int actionId) {
                List<Strategy> list = mAdapter.getStrategyList();
                if (list != null) {
                    // Every selected item is removed at once with removeAll.
                    list.removeAll(selectedList);
                }
                updateView();
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
                deletePending = false;
                // Selection mode ends on both success and error, and the host is told through
                // closeSelectableMode.
                setSelectable(false);
                if (mCallback != null) {
                    mCallback.closeSelectableMode();
                }
            }

            @Override
            public void onError(String msg, String error_code, int actionId) {
                MessageUtils.showSimpleMessage(mContext, msg);
                mLoadControlerCache.removeRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "");
                deletePending = false;
                setSelectable(false);
                if (mCallback != null) {
                    mCallback.closeSelectableMode();
                }
            }
        });
        if (lc != null) {
            mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_DELETE_STRATEGY + "", lc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        mRoot = (ViewGroup) inflater.inflate(R.layout.item_strategy_fragment_layout, container, false);

        mLoadingfl = (ViewGroup) mRoot.findViewById(R.id.tab_loading_fl);
        // Returning true consumes every touch, so the list under the loading overlay cannot be
        // scrolled or tapped while it shows.
        mLoadingfl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mListView = (SwipeMenuListView) mRoot.findViewById(R.id.tab_lv);

        ViewGroup emptyView = (ViewGroup) mRoot.findViewById(R.id.empty_view);
        mIvEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
        mTvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);

        mListView.setEmptyView(emptyView);

        // Pull-to-refresh calls onRefresh; load-more is off, so onLoadMore has nothing to do.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);

        // A new list and adapter are built on each onCreateView, and the adapter is given this
        // same list.
        mStrategyList = new ArrayList<Strategy>();
        mAdapter = new StrategyAdapter(mContext, mStrategyList, UserSettingKeeper.getNightMode(mContext));
        mAdapter.setStrategyCallback(new StrategyAdapter.StrategyCallback() {

            @Override
            public void updateStrategyCount(Strategy strategy) {
                StrategyModel.getInstance().updateStrategyCount(strategy);
            }
        });

        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setMenuCreator(this);
        // Local data goes in first, so when catchNewStrategy runs it finds items and skips the
        // loading overlay.
        initLocalStrategy();
        catchNewStrategy();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: last refresh at t, resumed at t+20 min gives 1,200,000 ms, which is not over
        // 1,800,000 ms, so with items present only updateView runs; at t+31 min, or with an empty
        // or null list, a new fetch runs.
        if ((System.currentTimeMillis() - lastRefreshTimeMillis) > REFRESH_DATA_TIME_INTERVAL || getStrategyList() == null
                || getStrategyList().size() == 0) {
            catchNewStrategy(); // 刷新数据，半小时内不需要重复刷新
        } else {
            updateView();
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
        // The request cache is cleared when the view is torn down, before the superclass call.
        if (mLoadControlerCache != null) {
            mLoadControlerCache.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void create(SwipeMenu menu) {
        // Only one menu item is added, so index 0 in onMenuItemClick is always delete.
        menu.addMenuItem(getString(R.string.delete), getResources().getColor(R.color.swipe_delete_btn_color),
                getResources().getDimensionPixelSize(R.dimen.item_delete_btn_width));
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0: // 主题左滑点击删除操作
                // The swipe menu's position is used as given, while onItemClick shifts its
                // position down by one.
                Strategy s = mAdapter.getItem(position);
                deleteStrategy(s);
                break;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        catchNewStrategy();
    }

    @Override
    public void onLoadMore() {

    }

    // 主题点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the list position down by one, so row 1 maps to adapter item 0.
        position = position - 1;
        Strategy strategy = mAdapter.getItem(position);
        if (!mAdapter.isSelectable()) {
            Intent intent = new Intent(mContext, NewsActivity.class);
            intent.putExtra("strategy", strategy);
            // The count is reset to "0" and saved before the activity starts, so it stays reset
            // even if the start fails.
            strategy.setStrategyCount("0"); // 用户点击，需要将未读消息设置为0
            StrategyModel.getInstance().updateStrategyCount(strategy);
            // If no activity can handle the intent, the exception is caught and nothing else
            // happens.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else {
            mAdapter.toggleItemSelected(position);
        }
    }

    public void updateView() {
        // Dropping a queued message first means the handler redraws once, for example when
        // initLocalStrategy and a fast fetch result both call this before it runs.
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
    }

    /**
     * Level 0 is the loading state, with the image at level 0 and no text; any other level shows
     * the empty-list tip.
     */
    public void setEmptyLevel(int level) {
        mIvEmpty.setImageLevel(level);
        if (level == 0) {
            mTvEmpty.setText("");
        } else {
            mTvEmpty.setText(R.string.empty_strategy_tip);
        }
    }

    public void setTabFragmentCallback(TabFragmentCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Unlike changeFontSize, this does not post an update, so the change shows on the next
     * updateView.
     */
    public void setNightMode(boolean value) {
        if (mAdapter != null) {
            mAdapter.setNightMode(value);
        }
    }

    public void changeFontSize() {
        if (mAdapter != null) {
            mAdapter.initFontSizeTopic();
            // The redraw is posted only when the fragment is visible; otherwise the new size shows
            // on a later update such as onResume.
            if (isVisible()) {
                updateView();
            }
        }
    }

    public void setSelectable(boolean isSelectable) {
        if (mAdapter != null) {
            mAdapter.setSelectable(isSelectable);
        }
    }

    public boolean isSelectable() {
        // False when no adapter has been built yet.
        return mAdapter != null ? mAdapter.isSelectable() : false;
    }

    /**
     * Only the items' selected flags are cleared; the adapter is not notified and no update is
     * posted.
     */
    public void clearSelected() {
        List<Strategy> list = getSelectedStrategy();
        if (list != null) {
            for (Strategy strategy : list) {
                strategy.setSelected(false);
            }
        }
    }

    public List<Strategy> getSelectedStrategy() {
        return mAdapter != null ? mAdapter.getSelectedStrategy() : null;
    }

    public List<Strategy> getStrategyList() {
        // Null before onCreateView; onResume checks for null before reading the size.
        return mAdapter == null ? null : mAdapter.getStrategyList();
    }

    public void handleDelete() {
        // Does nothing while a delete is in flight, before the adapter exists, or when selection
        // mode is off.
        if (deletePending || mAdapter == null || !mAdapter.isSelectable()) {
            return;
        }
        deleteStrategy(mAdapter.getSelectedStrategy());
    }

}
