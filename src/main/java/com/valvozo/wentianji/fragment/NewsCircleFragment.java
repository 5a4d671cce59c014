/*
 * Shows one news page per channel in a ViewPager, with a horizontally scrolling strip of channel
 * tabs above it. Channels are read first from a local copy, then from a network request, and each
 * non-empty list rebuilds the tabs and pages by calling initParams, initTabs and initFragments in
 * that order. Tab clicks and page swipes both go through setCurrentIndex, which keeps the
 * highlighted tab, the strip's scroll offset and the pager in step. The two arrow buttons page the
 * strip by five tabs, and their visibility is rechecked when scrolling goes idle or 100 ms after a
 * move. Night mode, font size and a changed collection flag from the detail screen are passed on
 * to the pages.
 */
package com.valvozo.wentianji.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.bean.HotNewsChannelResult;
import com.valvozo.wentianji.bean.HotNewsChannelResult.HotNewsChannel;
import com.valvozo.wentianji.bean.HotNewsResult.HotNews;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.model.NewsModel.HotNewsChannelCallback;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView;
import com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView.ScrollType;
import com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

public class NewsCircleFragment extends BaseFragment implements
        ScrollViewListener, OnClickListener {

    /**
     * Message 0x1222 rechecks both arrow buttons. showMore sends it 100 ms late, so scrollX is
     * read after a smooth scroll has had time to move.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0x1222:
                showMoreLeft();
                showMoreRight();
                break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_news_circle, container,
                false);

        init(v);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CODE_CHANGE_COLLECTION for request 2 updates anything. An "index" of -1
        // means no row changed. A valid index refers to a row in the current page's list.
        if (requestCode == 2 && resultCode == NewsDetailActivity.RESULT_CODE_CHANGE_COLLECTION && null != data) {
            // The detail result is applied to the page shown now, so mCurrentIndex must still
            // point at the page that opened it.
            NewsCircleItemFragment f = mFragments.get(mCurrentIndex);
            if (f != null) {
                List<HotNews> list = f.getDataList();
                int index = data.getIntExtra("index", -1);
                String value = data.getStringExtra("value");
                if (index != -1) {
                    list.get(index).setCollected(value);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mRequestCache != null) {
            mRequestCache.clear();
        }
        super.onDestroyView();
    }

    private ViewGroup rlTopBar;
    private ScrollListenerHorizontalScrollView mHsvTabsContainer;

    private ViewGroup rlMore;
    private ViewGroup rlMoreLeft;
    private ViewGroup mLlTabsContainer;
    private ViewPager mViewPager;
    private ViewGroup rlGoSetting;

    /**
     * mTabs, mTabTvs and mTabIndicators are parallel lists indexed by channel position and are
     * rebuilt together in initTabs. mTabs starts empty so showMoreRight can read its size before
     * any channel has loaded.
     */
    private List<View> mTabs = new ArrayList<View>();
    private List<TextView> mTabTvs;
    private List<View> mTabIndicators;

    /**
     * Width of one tab in pixels, fixed for the life of the view.
     */
    private int mTabWidth;
    private int mWidthMore;

    private List<NewsCircleItemFragment> mFragments;
    private List<HotNewsChannel> mChannels = new ArrayList<HotNewsChannel>();
    /**
     * True once there are five or more channels; it only adds to mScrollMax.
     */
    private boolean mScrollable = false;

    private int mNumTabs = 0;
    /**
     * Largest scroll offset that scrollTabs and goNextPageTabs will move to.
     */
    private int mScrollMax = 0;
    /**
     * Position of the selected tab and page. Each rebuild resets it to 0.
     */
    private int mCurrentIndex;

    /**
     * Number of tabs that fit across the visible strip at once.
     */
    private static int TAB_SIZE_FILLED_SCREEN_WIDTH = 5;

    /**
     * Pending requests, keyed by action id as a string.
     */
    private LoadControlerCache mRequestCache = new LoadControlerCache();

    private int mColorBlue;
    private int mColorGray;

    private void init(View v) {
        initView(v);

        // Locally cached channels are shown first. The network result then rebuilds the tabs and
        // pages. If the cache is empty, nothing is built until the request brings channels.
        // Both run once this page is attached: onCreateView runs inside MainFragment's pager
        // transaction, and support-v4 r7's ViewPager, measured there, would enter another one.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                initChannel();
                getNewsChannel();
            }
        });
    }

    private void initView(View v) {
        rlTopBar = (ViewGroup) v.findViewById(R.id.rl_top_bar);

        mHsvTabsContainer = (ScrollListenerHorizontalScrollView) v.findViewById(R.id.hsv_tabs);

        rlMore = (ViewGroup) v.findViewById(R.id.rl_more);
        rlMoreLeft = (ViewGroup) v.findViewById(R.id.rl_more_left);
        mLlTabsContainer = (ViewGroup) v.findViewById(R.id.ll_tabs_container);
        mViewPager = (ViewPager) v.findViewById(R.id.vp_news);

        rlGoSetting = (ViewGroup) v.findViewById(R.id.rl_go_setting);

        // The top bar, the settings button and both arrows all go to onClick, which tells them
        // apart by view id.
        rlTopBar.setOnClickListener(this);

        rlGoSetting.setOnClickListener(this);
        rlMoreLeft.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        Resources res = getResources();
        mColorBlue = res.getColor(R.color.standard_blue);
        mColorGray = res.getColor(R.color.normal_gray);

        mWidthMore = (int) res.getDimension(R.dimen.width_more);
        // The screen width minus both arrow buttons is split into five, e.g. (1080 - 2 * 90) / 5 =
        // 180 px per tab.
        mTabWidth = (ScreenUtils.getScreenWidth(mActivity) - 2 * mWidthMore)
                / TAB_SIZE_FILLED_SCREEN_WIDTH;

        mHsvTabsContainer.setOnScrollStateChangedListener(this);

        mHsvTabsContainer.setHandler(new Handler());
    }

    private void initChannel() {
        // With a null result or an empty list, the method returns and leaves the current tabs as
        // they are.
        HotNewsChannelResult ret = NewsModel.getInstance().getLocalHotNewsChannel(mActivity);
        if (ret == null || ret.getResult() == null
                || ret.getResult().size() == 0) {
            return;
        }
        mChannels.clear();
        mChannels.addAll(ret.getResult());

        initParams();
        initTabs();
        initFragments();
    }

    private void getNewsChannel() {
        LoadControler loadControler = NewsModel.getInstance()
                .getHotNewsChannel(mActivity, new HotNewsChannelCallback() {

                    @Override
                    public void onError(String errorStr, String errorNo, int actionId) {
                        mRequestCache.removeRequest(String.valueOf(actionId));
                    }

                    @Override
                    public void onSuccess(HotNewsChannelResult ret, String otherStr, int actionId) {
                        handleGetHotNewsChannel(ret);
                        mRequestCache.removeRequest(String.valueOf(actionId));
                    }
                });
        if (loadControler != null) {
            // The request is stored under its action id. Both callbacks remove it by
            // actionId, and onDestroyView clears whatever is left.
            mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_HOT_NEWS_CHANNEL + "", loadControler);
        }
    }

    private void handleGetHotNewsChannel(HotNewsChannelResult ret) {
        // A list without channels leaves the tabs as they are, as an empty cache does.
        if (ret.getResult() == null || ret.getResult().size() == 0) {
            return;
        }
        mChannels.clear();
        mChannels.addAll(ret.getResult());

        initParams();
        initTabs();
        initFragments();
    }

    private void initParams() {
        mNumTabs = mChannels.size();
        // Example with 8 channels, 180 px tabs and 90 px arrows: scrollable, plus = 180 * 3 = 540,
        // mScrollMax = 630. With fewer than five channels, mScrollMax is just mWidthMore.
        mScrollable = (mNumTabs >= TAB_SIZE_FILLED_SCREEN_WIDTH);

        int plus = 0;
        if (mScrollable) {
            plus = mTabWidth * (mNumTabs - TAB_SIZE_FILLED_SCREEN_WIDTH);
        }

        mScrollMax = mWidthMore + plus;
    }

    private void initTabs() {
        if (mChannels == null || mChannels.size() == 0) {
            return;
        }
        mTabs = new ArrayList<View>();
        mTabTvs = new ArrayList<TextView>();
        mTabIndicators = new ArrayList<View>();

        mLlTabsContainer.removeAllViews();

        // Every tab gets the same fixed width and the full height of the strip.
        LayoutParams params = new LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (HotNewsChannel data : mChannels) {
            // There is no parent here, so the layout params come from the addView call below.
            View tab = inflater.inflate(R.layout.item_news_circle_tab, null);

            TextView tab_tv = (TextView) tab.findViewById(R.id.tv_tab);
            View tab_indicator = tab.findViewById(R.id.v_indicator);
            tab_tv.setText(data.getName());
            mLlTabsContainer.addView(tab, params);

            mTabs.add(tab);
            mTabTvs.add(tab_tv);
            mTabIndicators.add(tab_indicator);
        }
    }

    private void initFragments() {
        mFragments = new ArrayList<NewsCircleItemFragment>();
        // Runs up to mNumTabs from initParams and indexes mTabs from initTabs, so both must run
        // first on the same channel list.
        for (int i = 0; i < mNumTabs; i++) {
            NewsCircleItemFragment f = new NewsCircleItemFragment(mChannels
                    .get(i).getCode());
            f.setTargetFragment(this, 2);
            mFragments.add(f);
            // The view id holds the tab's position, and the click listener reads it back as the
            // index. These tabs have their own listener, so their ids never reach onClick's
            // switch.
            mTabs.get(i).setId(i);
            mTabs.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCurrentIndex(v.getId());
                }
            });
        }

        // Each channel load replaces the adapter with freshly created pages and resets the
        // selection to the first one; the old index may lie past the new tabs.
        mViewPager.setAdapter(new TJViewPageAdapter(mActivity
                .getSupportFragmentManager(), mFragments));
        // Because the index is already 0, setCurrentIndex only highlights tab 0. It greys nothing,
        // so the old selection is never looked up.
        mCurrentIndex = 0;
        setCurrentIndex(0);

        // The page listener is attached after the first selection.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * scrollTabs runs before mCurrentIndex changes because it compares the old and new index to
     * pick a direction. mCurrentIndex is stored before setCurrentItem, so onPageSelected then sees
     * equal values and does not repeat the work.
     */
    private void setCurrentIndex(int index) {
        scrollTabs(index);
        mTabTvs.get(index).setTextColor(mColorBlue);
        mTabIndicators.get(index).setVisibility(View.VISIBLE);
        if (index != mCurrentIndex) {
            mTabTvs.get(mCurrentIndex).setTextColor(mColorGray);
            mTabIndicators.get(mCurrentIndex).setVisibility(View.INVISIBLE);
            mCurrentIndex = index;
        }
        mViewPager.setCurrentItem(index);
    }

    private void scrollTabs(int index) {
        // Five tabs or fewer all fit, so the strip never scrolls for them.
        if (mNumTabs <= TAB_SIZE_FILLED_SCREEN_WIDTH) {
            return;
        }

        int nowScroll = mHsvTabsContainer.getScrollX();
        int shouldScrollMax;
        int shouldScrollMin;

        // The result is a range of allowed scrollX values that keeps the target tab in view.
        // Example going right to tab 6 with 180 px tabs: max = 900 and min = 360, so at scrollX 0
        // the strip moves 360 px.
        if (mCurrentIndex < index) {
            // goto next tab
            shouldScrollMax = (index - 1) * mTabWidth;
            shouldScrollMin = (index - TAB_SIZE_FILLED_SCREEN_WIDTH + 1)
                    * mTabWidth;
        } else {
            // goto last tab
            shouldScrollMax = index * mTabWidth;
            shouldScrollMin = (index - TAB_SIZE_FILLED_SCREEN_WIDTH + 2)
                    * mTabWidth;
        }

        // Neither bound may pass the ends of the strip. A minimum below one arrow width is treated
        // as 0.
        if (shouldScrollMax > mScrollMax) {
            shouldScrollMax = mScrollMax;
        }

        if (shouldScrollMin < mWidthMore) {
            shouldScrollMin = 0;
        }

        // The strip only moves when scrollX lies outside the range, and then only as far as the
        // nearer bound.
        if (nowScroll < shouldScrollMin) {
            mHsvTabsContainer.smoothScrollBy(shouldScrollMin - nowScroll, 0);
        } else if (nowScroll > shouldScrollMax) {
            mHsvTabsContainer.smoothScrollBy(shouldScrollMax - nowScroll, 0);
        }
    }

    private void goNextPageTabs() {
        int nowScroll = mHsvTabsContainer.getScrollX();
        // Moves one full page of five tabs. Example: from 0 with 180 px tabs, the target is 900,
        // which clamps to an mScrollMax of 630.
        int shouldScrollTo = nowScroll + mTabWidth
                * TAB_SIZE_FILLED_SCREEN_WIDTH;

        if (shouldScrollTo > mScrollMax) {
            shouldScrollTo = mScrollMax;
        }

        mHsvTabsContainer.smoothScrollTo(shouldScrollTo, 0);

        // The arrows are rechecked 100 ms later, once the smooth scroll is under way.
        showMore();
    }

    private void goLastPageTabs() {
        int nowScroll = mHsvTabsContainer.getScrollX();
        int shouldScrollTo = nowScroll - mTabWidth
                * TAB_SIZE_FILLED_SCREEN_WIDTH;

        // A page back from near the start stops at offset 0.
        if (shouldScrollTo < 0) {
            shouldScrollTo = 0;
        }

        mHsvTabsContainer.smoothScrollTo(shouldScrollTo, 0);

        showMore();
    }

    private void goSetting() {
        // Without a registered callback, the settings button does nothing.
        if (mListener != null) {
            mListener.openMenu();
        }
    }

    private void showMore() {
        Message message = new Message();
        message.what = 0x1222;
        myHandler.sendMessageDelayed(message, 100);
    }

    private void showMoreLeft() {
        // The left arrow shows once scrollX passes 20 px. Below 20 it hides and the strip snaps
        // back to 0. At exactly 20, neither branch runs.
        if (mHsvTabsContainer.getScrollX() > 20 && rlMoreLeft.getVisibility() == View.INVISIBLE) {
            rlMoreLeft.setVisibility(View.VISIBLE);
        } else if (mHsvTabsContainer.getScrollX() < 20) {
            rlMoreLeft.setVisibility(View.INVISIBLE);
            //矫正
            mHsvTabsContainer.smoothScrollTo(0, 0);

        }
    }

    private void showMoreRight() {
        // Within 20 px of this end, the right button hides and the strip snaps to it.
        int maxScrollPos = (mTabs.size() - TAB_SIZE_FILLED_SCREEN_WIDTH) * mTabWidth;
        Logger.e(TAG,maxScrollPos+"m");
        Logger.e(TAG,mHsvTabsContainer.getScrollX()+"sc");
        if (mHsvTabsContainer.getScrollX() + 20 < maxScrollPos && rlMore.getVisibility() == View.INVISIBLE) {
            rlMore.setVisibility(View.VISIBLE);
        } else if (maxScrollPos - mHsvTabsContainer.getScrollX() < 20) {
            rlMore.setVisibility(View.INVISIBLE);
            //矫正
            mHsvTabsContainer.smoothScrollTo(maxScrollPos, 0);

        }
    }

    /**
     * Tapping the top bar calls setSelection(0) on the current page. Before the first channel
     * load, mFragments is null and the tap does nothing.
     */
    private void setSelectionToTop() {
        if (mFragments != null) {
            NewsCircleItemFragment f = mFragments.get(mCurrentIndex);
            if (f != null) {
                f.setSelection(0);
            }
        }
    }

    /**
     * The host registers this through setNewsCircleCallback to open its menu from the settings
     * button.
     */
    public interface NewsCircleCallback {
        public void openMenu();

    }

    public static final String TAG = NewsCircleFragment.class.getSimpleName();

    private NewsCircleCallback mListener;

    public void setNewsCircleCallback(NewsCircleCallback listener) {
        mListener = listener;
    }

    /**
     * This only reaches pages that exist now. Before the first channel load it does nothing, and
     * pages built later are not told.
     */
    public void dispatchNightMode(boolean nightMode) {
        if (mFragments != null) {
            for (NewsCircleItemFragment nf : mFragments) {
                nf.setNightMode(nightMode);
            }
        }
    }

    /**
     * Same reach as dispatchNightMode: only the pages built at the time of the call.
     */
    public void dispatchFontSizeChange() {
        if (mFragments != null) {
            for (NewsCircleItemFragment nf : mFragments) {
                nf.changeFontSize();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab views are not handled here; each one carries its own listener.
        switch (v.getId()) {
        case R.id.rl_go_setting:
            goSetting();
            break;

        case R.id.rl_more:
            goNextPageTabs();
            break;

        case R.id.rl_more_left:
            goLastPageTabs();
            break;

        case R.id.rl_top_bar:
            setSelectionToTop();
            break;
        }
    }

    @Override
    public void onScrollChanged(ScrollType scrollType) {
        // The arrows are rechecked only once a scroll has settled, so a strip that is still moving
        // is not snapped.
        if (scrollType == ScrollType.IDLE) {
            showMoreLeft();
            showMoreRight();
        }
    }

    /**
     * Keeps the tab strip in step when the user swipes between pages.
     */
    private class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            // A tab click has already set mCurrentIndex before moving the pager, so this check
            // skips the echo of that change.
            if (index != mCurrentIndex) {
                setCurrentIndex(index);
                showMore();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }
}
