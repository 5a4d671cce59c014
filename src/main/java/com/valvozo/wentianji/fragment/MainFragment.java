/*
 * Hosts a two-page pager, with a strategy page and a news page, under a two-tab bar, plus a track
 * button and a delete button. Tab clicks and the launching intent's "currenttab" extra go through
 * setChecked and changePage, and mCurrentTab is updated only after both, because setChecked uses
 * it as the previously selected tab. The track button checks the network and the access token
 * before asking the strategy page to open its add screens. The fragment also relays night mode,
 * font size and edit-mode changes downward to both pages, and relays menu and guide requests
 * upward to a MainCallbackListener.
 */
package com.valvozo.wentianji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.AddKeyDialog;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, StrategyFragment.StrategyCallbackListener,
        NewsCircleFragment.NewsCircleCallback {
    /**
     * These indices match the order of pages in mFragments and of entries in mTvCheck and
     * mIvCheck, strategy first.
     */
    private static final int TAB_STRATEGY = 0;
    private static final int TAB_NEWS_BIZ = 1;
    private FragmentActivity mContext;
    private MainCallbackListener mListener;
    private DisscrollableViewPager mMainVp;
    private ViewGroup mllTabHost;
    private ViewGroup mRoot;
    private ViewGroup mRlStrategy;
    private ViewGroup mRlNewsBiz;
    private ImageView mIvStrategy;
    private ImageView mIvNewsBiz;
    private TextView mTvStrategy;
    private TextView mTvNewsBiz;
    private TextView[] mTvCheck;
    private ImageView[] mIvCheck;
    NewsCircleFragment mNewsCircleFragment;
    StrategyFragment mStrategyFragment;
    private ImageButton mIbTrack;
    private Button mBtDelete;
    private TJViewPageAdapter mAdapter;
    List<Fragment> mFragments;
    /**
     * Must stay 0 or 1, since it indexes the tab arrays and the pager.
     */
    private int mCurrentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        mRoot = (ViewGroup) inflater.inflate(R.layout.main_fragment_layout,
                container, false);
        mMainVp = (DisscrollableViewPager) mRoot.findViewById(R.id.main_vp);
        mllTabHost = (ViewGroup) mRoot.findViewById(R.id.main_ll_tab_host);
        mRlStrategy = (ViewGroup) mRoot.findViewById(R.id.rl_strategy);
        mRlNewsBiz = (ViewGroup) mRoot.findViewById(R.id.rl_newsbiz);
        mIbTrack = (ImageButton) mRoot.findViewById(R.id.ib_track_key);
        mBtDelete = (Button) mRoot.findViewById(R.id.btn_delete);
        mIvStrategy = (ImageView) mRlStrategy.findViewById(R.id.iv_strategy);
        mIvNewsBiz = (ImageView) mRlNewsBiz.findViewById(R.id.iv_news_circle);
        mIvCheck = new ImageView[] { mIvStrategy, mIvNewsBiz };
        mTvStrategy = (TextView) mRlStrategy.findViewById(R.id.tv_strategy);
        mTvNewsBiz = (TextView) mRlNewsBiz.findViewById(R.id.tv_news_circle);
        mTvCheck = new TextView[] { mTvStrategy, mTvNewsBiz };

        mRlStrategy.setOnClickListener(this);
        mRlNewsBiz.setOnClickListener(this);
        mIbTrack.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);

        // Both pages are added to the list before setAdapter, so the pager sees two items from the
        // start; the adapter uses the activity's support fragment manager.
        mFragments = new ArrayList<Fragment>();
        mAdapter = new TJViewPageAdapter(
                mContext.getSupportFragmentManager(), mFragments);
        mStrategyFragment = new StrategyFragment();
        mStrategyFragment.setStrategyCallbackListener(this);
        mNewsCircleFragment = new NewsCircleFragment();
        mNewsCircleFragment.setNewsCircleCallback(this);
        mFragments.add(mStrategyFragment);
        mFragments.add(mNewsCircleFragment);
        mMainVp.setAdapter(mAdapter);
        mMainVp.setOnPageChangeListener(this);
        // Runs after the adapter is set, so changePage can move the pager.
        handleIntent();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void handleIntent() {
        // For example, with extra 1, setChecked clears tab 0 (mCurrentTab is still 0), highlights
        // tab 1, and the pager jumps without animation; a value other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException in setChecked.
        Intent intent = mContext.getIntent();
        if (intent != null) {
            int tab = intent.getIntExtra("currenttab", TAB_STRATEGY);
            setChecked(tab);
            changePage(tab, false);
            mCurrentTab = tab;
        }
    }

    /**
     * Does nothing when the tab is already current, which keeps repeated clicks from restyling or
     * moving the pager.
     */
    private void goTab(int tab, boolean smooth) {
        if (mCurrentTab != tab) {
            setChecked(tab);
            changePage(tab, smooth);
            mCurrentTab = tab;
        }
    }

    /**
     * Skips setCurrentItem when the pager already shows the page.
     */
    private void changePage(int tab, boolean smooth) {
        if (mMainVp.getCurrentItem() != tab) {
            mMainVp.setCurrentItem(tab, smooth);
        }
    }

    /**
     * Resets both labels to the mode's plain colour, then setChecked re-highlights the given tab;
     * with tab equal to mCurrentTab, it clears and then sets the same tab, so the tab ends up blue
     * at level 1.
     */
    private void initTabTheme(int tab, boolean isNightMode) {
        if (isNightMode) {
            mTvCheck[0].setTextColor(mContext.getResources().getColor(
                    R.color.tiny_gray));
            mTvCheck[1].setTextColor(mContext.getResources().getColor(
                    R.color.tiny_gray));
        } else {
            mTvCheck[0].setTextColor(mContext.getResources().getColor(
                    R.color.normal_gray));
            mTvCheck[1].setTextColor(mContext.getResources().getColor(
                    R.color.normal_gray));

        }
        setChecked(tab);
    }

    /**
     * Unselects mCurrentTab (image level 0, plain colour) and then selects tab (level 1, blue), so
     * the caller must update mCurrentTab afterwards; the night-mode setting only changes the plain
     * colour.
     */
    private void setChecked(int tab) {
        boolean isNightMode = UserSettingKeeper.getNightMode(mContext);
        mIvCheck[mCurrentTab].setImageLevel(0);
        if (isNightMode) {
            mTvCheck[mCurrentTab].setTextColor(mContext.getResources()
                    .getColor(R.color.tiny_gray));
            mTvCheck[tab].setTextColor(mContext.getResources().getColor(
                    R.color.standard_blue));
        } else {
            mTvCheck[mCurrentTab].setTextColor(mContext.getResources()
                    .getColor(R.color.normal_gray));
            mTvCheck[tab].setTextColor(mContext.getResources().getColor(
                    R.color.standard_blue));
        }
        mIvCheck[tab].setImageLevel(1);
    }

    /**
     * Checks are ordered: no network wins over a missing token, and only with both present does
     * the current tab decide what opens.
     */
    private void goTrack() {
        if (!BaseModel.getInstance().isConnected(mContext)) {
            MessageUtils.showSimpleMessage(mContext, R.string.no_network);
        } else if (AccessTokenKeeper.getAccessToken(mContext) == null) {
            MessageUtils.showSimpleMessage(mContext, R.string.no_token);
        } else if (mCurrentTab == TAB_STRATEGY) {
            mStrategyFragment.goTrackKey(MainActivity.REQUEST_CODE_GO_TRACK);
        } else if (mCurrentTab == TAB_NEWS_BIZ) {
            // On the news tab the user picks stock or news in a dialog, but both choices are
            // handled by the strategy page with the same request code.
            AddKeyDialog dialog = new AddKeyDialog(mContext);
            dialog.setOnItemClickListener(new AddKeyDialog.OnItemClickListener() {

                @Override
                public void onAddStockClick() {
                    mStrategyFragment.goTrackKeyStock(MainActivity.REQUEST_CODE_GO_TRACK);
                }

                @Override
                public void onAddNewsClick() {
                    mStrategyFragment.goTrackKeyNews(MainActivity.REQUEST_CODE_GO_TRACK);
                }

            });
            dialog.show();
        }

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

    /**
     * Sets this fragment's background and tab colours, then forwards the mode to both pages; those
     * pages are created in onCreateView, so this must not run before it.
     */
    public void dispatchNightMode(boolean isNightMode) {
        if (isNightMode) {
            mRoot.setBackgroundColor(getResources().getColor(R.color.night_gray));
        } else {
            mRoot.setBackgroundColor(getResources().getColor(R.color.tiny_gray));
        }
        initTabTheme(mCurrentTab, isNightMode);
        mStrategyFragment.dispatchNightMode(isNightMode);
        mNewsCircleFragment.dispatchNightMode(isNightMode);
    }

    public void dispatchFontSizeChange() {
        mStrategyFragment.dispatchFontSizeChange();
        mNewsCircleFragment.dispatchFontSizeChange();
    }

    public interface MainCallbackListener {
        void openMenu();

        void showGuideToAddKeyStock();
    }

    public void setMainCallbackListener(MainCallbackListener listener) {
        mListener = listener;
    }

    /**
     * Tab clicks switch without animation.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.rl_strategy:
            goTab(TAB_STRATEGY, false);
            break;
        case R.id.rl_newsbiz:
            goTab(TAB_NEWS_BIZ, false);
            break;
        case R.id.ib_track_key:
            goTrack();
            break;
        case R.id.btn_delete:
            handleDelete();
            break;
        default:
            break;
        }
    }

    /**
     * Deletion applies only while the strategy tab is current; on the news tab the button does
     * nothing.
     */
    private void handleDelete() {
        if (mCurrentTab == TAB_STRATEGY) {
            mStrategyFragment.handleDelete();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Empty, so swiping the pager would not update mCurrentTab or the tab highlight; tab state
     * follows only goTab and handleIntent.
     */
    @Override
    public void onPageSelected(int index) {

    }

    @Override
    public void openMenu() {
        if (null != mListener) {
            mListener.openMenu();
        }
    }

    /**
     * INVISIBLE keeps the tab bar's space in the layout, while GONE frees the track button's space
     * for the delete button; edit mode is turned on only in the strategy page.
     */
    @Override
    public void openSelectableMode() {
        mllTabHost.setVisibility(View.INVISIBLE);
        mIbTrack.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
        mStrategyFragment.setEditMode(true);
    }

    @Override
    public void closeSelectableMode() {
        mllTabHost.setVisibility(View.VISIBLE);
        mIbTrack.setVisibility(View.VISIBLE);
        mBtDelete.setVisibility(View.GONE);
        mStrategyFragment.setEditMode(false);
    }

    @Override
    public void showGuideToAddKeyStock() {
        if (null != mListener) {
            mListener.showGuideToAddKeyStock();
        }
    }

    /**
     * Passes the tab straight to the strategy page, whichever tab is current here.
     */
    public void refreshStrategy(int tab) {
        mStrategyFragment.refreshStrategy(tab);
    }

}
