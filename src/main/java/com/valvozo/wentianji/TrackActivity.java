/*
 * Shows a screen where the user adds a keyword, or picks one of a list of recommended strategies,
 * and is then sent to NewsActivity for it. On creation it reads the stock flag and the followed
 * strategies from the intent, requests recommendations through StrategyModel, and lists them in a
 * SwipeMenuListView through TrackAdapter. Each network request is stored in a LoadControlerCache
 * under its action id while it runs, so onDestroy can clear it. List refreshes and the delayed
 * jump to NewsActivity are posted as TrackHandler messages, and onDestroy removes those messages
 * too.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.AddSucceedDialog;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrackActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    
    private static final String TAG = "TrackActivity";
    private static final boolean DEBUG = false;
    /**
     * Message codes for TrackHandler: HANDLE_UPDATE_VIEW refreshes the list, and HANDLE_TRACK
     * carries a Strategy in obj and opens NewsActivity for it.
     */
    public static final int HANDLE_UPDATE_VIEW = 0;
    public static final int HANDLE_TRACK = 1;
    
    /**
     * Read from the "isStock" extra (default false); it is set on every keyword strategy built
     * here and passed to the recommendation request.
     */
    private boolean mIsStock;
    /**
     * Taken from the "strategies" extra, so it is null when that extra is absent; it is only
     * handed to the recommendation request.
     */
    private List<Strategy> mFollowStrategys;
    
    private TextView tvTitle;
    private ViewGroup mRlBack;
    private ImageButton mIbVoice;
    private ImageButton mIbDelete;
    private ImageButton mIbTrack;
    private EditText mEtInput;
    private SwipeMenuListView mListView;
    private TrackAdapter mAdapter;
    private Handler mHandler;
    private LoadControlerCache mRequestCache;
    private AddSucceedDialog mAddSucceedDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_layout);
        // init must run before handleIntent, because the request that handleIntent starts uses the
        // handler and the cache in its callbacks.
        init();
        initView();
        handleIntent();
    }

    private void init() {
        mHandler = new TrackHandler();
        mRequestCache = new LoadControlerCache();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if(null != intent) {
            mIsStock = intent.getBooleanExtra("isStock", false);
            mFollowStrategys = intent.getParcelableArrayListExtra("strategies");
            // The recommendation request is started only when an intent is present.
            catchRecommendStrategy();
        }
    }

    private void initView() {
        mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mIbVoice = (ImageButton) findViewById(R.id.track_voice_ib);
        mIbDelete = (ImageButton) findViewById(R.id.track_delete_ib);
        mIbTrack = (ImageButton) findViewById(R.id.track_track_ib);
        mEtInput = (EditText) findViewById(R.id.track_input_et);
        
        tvTitle.setText(R.string.track_title);
        mListView = (SwipeMenuListView) findViewById(R.id.track_list_view);
        
        mRlBack.setOnClickListener(this);
        mIbVoice.setOnClickListener(this);
        mIbDelete.setOnClickListener(this);
        mIbTrack.setOnClickListener(this);
        mEtInput.addTextChangedListener(this);
        
        mListView.setOnItemClickListener(this);
    }
    
    private void initTheme() {
        boolean isNightMode = UserSettingKeeper.getNightMode(this);
        
        if(isNightMode) {
            this.setTheme(R.style.NightTheme);
        } else {
            this.setTheme(R.style.DayTheme);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        
        switch(viewId) {
            case R.id.rl_top_bar_back:
                this.finish();
                break;
            // The voice button is wired to a listener but has no action.
            case R.id.track_voice_ib:
                break;
            case R.id.track_delete_ib:
                mEtInput.setText("");
                break;
            case R.id.track_track_ib:
                trackKeyword();
                break;
        }
    }

    private void trackKeyword() {
        trackKeyword(mEtInput.getText().toString());
    }

    /**
     * A null or empty keyword only shows a message. Otherwise an empty Strategy named after the
     * keyword is sent to be added, and NewsActivity opens only after that add succeeds.
     */
    private void trackKeyword(String keyword) {
        if(null != keyword && !"".equals(keyword)) {
            Strategy s = Strategy.obtainEmptyStrategy();
            s.setStrategyName(keyword);
            s.setStock(mIsStock);
            addStrategyAndTrackKeyword(s);
        } else {
            MessageUtils.showSimpleMessage(this, R.string.track_keyword_empty);
        }
    }

    /**
     * On success this screen is closed after the start. If no activity matches, the exception is
     * swallowed and the screen stays open.
     */
    private void trackKeyword(Strategy s) {
        if(null != s.getStrategyName() && !"".equals(s.getStrategyName())) {
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("strategy", s);
            
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e){}

        } else {
            MessageUtils.showSimpleMessage(this, R.string.track_keyword_empty);
        }
    }

    /**
     * The first successful response creates the adapter, and later ones swap its list. Success and
     * error both post a list update, so any running pull-refresh or load-more indicator is stopped
     * even when the request fails.
     */
    private void catchRecommendStrategy() {
        LoadControler controler = StrategyModel.getInstance().catchRecommendStrategy(this, mFollowStrategys, mIsStock, new StrategyModel.StrategyCallback() {

            @Override
            public void onSuccess(List<Strategy> result, String data, int actionId) {
                if(mAdapter == null) {
                    mAdapter = new TrackAdapter(TrackActivity.this, result);
                } else {
                    mAdapter.setNewStrategyList(result);
                }
                
                updateView();
                // The request is registered under its action id so onDestroy can clear it. Both
                // callbacks drop the key once the request ends.
                mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_RECOMMEND_STRATEGY + "");
            }

            @Override
            public void onError(String msg, String status, int actionId) {
                updateView();
                mRequestCache.removeRequest(TianjiURLCreator.ACTION_GET_RECOMMEND_STRATEGY + "");
            }
        });
        
        // A null controller is not cached, so onDestroy has nothing to clear for that request.
        if(null != controler) {
            mRequestCache.pushRequest(TianjiURLCreator.ACTION_GET_RECOMMEND_STRATEGY + "", controler);
        }
        
    }
    
    /**
     * A null strategy does nothing. On success a result is set, the success dialog is shown, and
     * the news screen opens 3000 ms later through HANDLE_TRACK. On error the server message is
     * shown and the user stays here.
     */
    private void addStrategyAndTrackKeyword(final Strategy s) {
        if(null != s) {
            LoadControler controler = StrategyModel.getInstance().addStrategy(this, s, new StrategyModel.StrategyCallback() {
            
                @Override
                public void onSuccess(List<Strategy> result, String data, int actionId) {
                    Intent intent = new Intent();
                    intent.putExtra("tab", StrategyFragment.TAB_THEME);
                    // The caller receives RESULT_CODE_REFRESH_STRATEGY with the theme tab when a
                    // strategy is added.
                    setResult(MainActivity.RESULT_CODE_REFRESH_STRATEGY, intent);
                    
                    if(mAddSucceedDialog == null) {
                        mAddSucceedDialog = new AddSucceedDialog(TrackActivity.this);
                    }
                    mAddSucceedDialog.show();
                    
                    // The message carries the strategy passed in, not the result list, so the news
                    // screen gets the same name and stock flag that were submitted.
                    Message msg = mHandler.obtainMessage(HANDLE_TRACK, s);
                    mHandler.sendMessageDelayed(msg, 3000L);
                    
                    mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "");
                }
                
                @Override
                public void onError(String msg, String status, int actionId) {
                    MessageUtils.showSimpleMessage(TrackActivity.this, msg);
                    mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "");
                }
            });
            
            if(null != controler) {
                mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "", controler);
            }
        }
    }

    /**
     * Pending update messages are removed first, so several calls before the handler runs lead to
     * a single list refresh.
     */
    private void updateView() {
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);
    }

    /**
     * The full-screen guide image is shown only once. The "addNews" flag is read here and then
     * written as shown. Tapping the overlay hides it and hands focus back to the input, which
     * showKeyboard made unfocusable on that first visit.
     */
    private void showAddNewsTip() {
        if(!AppTipStatusKeeper.getShowed(this, "addNews")) {
            final ImageView ivGuide1 = new ImageView(this);
            ivGuide1.setImageBitmap(MBitmapUtils.readBitMap(this, R.drawable.cover_guide_add_key));
            ivGuide1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivGuide1.setClickable(true);
            ivGuide1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivGuide1.setVisibility(View.GONE);
                    mEtInput.setFocusable(true);  
                    mEtInput.setFocusableInTouchMode(true);  
                    mEtInput.requestFocus(); 
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(ivGuide1, params);
            
            AppTipStatusKeeper.writeShowed(this, "addNews", true);
        }
    }


    /**
     * Called in onResume before showAddNewsTip. On the first visit the "addNews" flag is still
     * unset, so the input is made unfocusable and the keyboard stays hidden under the guide. On
     * later resumes the input is focused and the soft keyboard is requested 400 ms later on a
     * Timer thread.
     */
    private void showKeyboard() {
        if(!AppTipStatusKeeper.getShowed(this, "addNews")) {
            mEtInput.setFocusable(false);  
            mEtInput.setFocusableInTouchMode(false);  
        } else {
            mEtInput.setFocusable(true);  
            mEtInput.setFocusableInTouchMode(true);  
            mEtInput.requestFocus(); 
            
            Timer timer = new Timer();
    		timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mEtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEtInput, 0);
                    // The timer cancels itself after its single run, which ends its background
                    // thread.
                    timer.cancel();
                }
            }, 400);
    		
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatisticalAgent.getInstance().onResume(PageCode.ADD_KEY_NEWS, TAG);
        showKeyboard();
        showAddNewsTip();
       
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause(PageCode.ADD_KEY_NEWS, TAG);
    }
    
    /**
     * A pending HANDLE_TRACK message is removed here so NewsActivity is not started after this
     * screen is gone. The dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if(mRequestCache != null) {
            mRequestCache.clear();
        }
        if(mAddSucceedDialog != null && mAddSucceedDialog.isShowing()) {
            mAddSucceedDialog.dismiss();
        }
        mHandler.removeMessages(HANDLE_TRACK);
        mHandler.removeMessages(HANDLE_UPDATE_VIEW);
        super.onDestroy();
    }
    

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is copied to a char array so that each UTF-16 unit can be weighed.
        char[] dest = new char[s.length()];
        s.getChars(0, s.length(), dest, 0);
        
        // Non-ASCII characters count double toward the 24-unit limit
        int number = 0;
        for(char c : dest) {
            // Only units above 0x80 count double; 0x80 itself counts as one. For example, twelve
            // Chinese characters weigh 24 and are allowed, while a thirteenth brings the total to
            // 26, so a character is removed.
            if(c > 0x80) {
                number += 2;
            } else {
                number += 1;
            }
        }
        if(number > 24) {
            // Only the last character is removed, whatever the cursor position. The delete changes
            // the Editable, which calls this watcher again, so over-long pasted text is trimmed
            // one character per pass until it fits.
            s.delete(s.length() - 1, s.length());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is offset by one for the list's leading row. getItem returns null when the
        // index is out of range (position 0 gives -1), so such clicks are ignored, and so are
        // clicks before the adapter exists.
        Strategy s = mAdapter.getItem(position - 1);
        if(null != s) {
            // A row click opens news only for a strategy that is already followed. Unfollowed ones
            // must be added with the row's follow button.
            if(!s.isFollowed()) {
                MessageUtils.showSimpleMessage(this, R.string.cannot_track);
            } else {
                trackKeyword(s);
            }
        }
    }

    /**
     * Binds recommended strategies to rows. It also handles the row's follow button: an unfollowed
     * strategy is added before tracking, and a followed one is opened directly.
     */
    private class TrackAdapter extends BaseAdapter implements View.OnClickListener {

        private List<Strategy> strategies;
        private LayoutInflater mInflater;
        
        public TrackAdapter(Context context, List<Strategy> result) {
            strategies = result;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return strategies != null ? strategies.size() : 0;
        }

        @Override
        public Strategy getItem(int position) {
            // Returns null instead of throwing for a missing list or an out-of-range index.
            // onItemClick relies on this.
            return strategies != null && position >= 0 && position < strategies.size() ? strategies.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Unlike getItem, this indexes the list directly; getCount bounds the positions the
            // list asks for.
            Strategy strategy = strategies.get(position);
            if(null == convertView) {
                convertView = mInflater.inflate(R.layout.lv_item_recommend_strategy, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.item_track_title_tv);
                holder.tvFollow = (TextView) convertView.findViewById(R.id.item_track_follow_tv);
                holder.rlTrack = (ViewGroup) convertView.findViewById(R.id.item_rl_follow);
                // The listener is attached once per inflated row. The row's current strategy is
                // attached as a tag on each bind below, because rows are recycled.
                holder.rlTrack.setOnClickListener(TrackAdapter.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.rlTrack.setTag(strategy);
            holder.tvTitle.setText(strategy.getStrategyName());
            // A followed strategy shows the follow label and hides the follow button, and an
            // unfollowed one shows the reverse.
            if(strategy.isFollowed()) {
                holder.tvFollow.setVisibility(View.VISIBLE);
                holder.rlTrack.setVisibility(View.GONE);
            } else {
                holder.tvFollow.setVisibility(View.GONE);
                holder.rlTrack.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Swaps the list without notifying; the caller posts HANDLE_UPDATE_VIEW afterwards.
         */
        public void setNewStrategyList(List<Strategy> list) {
            strategies = list;
        }
        
        public List<Strategy> getStrategyList() {
            return strategies;
        }
        
        @Override
        public void onClick(View v) {
            // The strategy comes from the tag set in getView, so it always matches the row
            // currently shown.
            Strategy s = (Strategy) v.getTag();
            if(null != s) {
                if(!s.isFollowed()) {
                    addStrategyAndTrackKeyword(s);
                } else {
                    trackKeyword(s);
                }
            }
        }
        
    }
    
    private static class ViewHolder {
        public TextView tvTitle;
        public ViewGroup rlTrack;
        public TextView tvFollow;
    }
    
    /**
     * Created in onCreate, so it is bound to the main thread's looper and its messages touch views
     * there.
     */
    private class TrackHandler extends Handler {

        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HANDLE_UPDATE_VIEW:
                    if(mAdapter != null) {
                        // The first update attaches the adapter to the list, and later updates
                        // only notify it of changed data.
                        if(mListView.getAdapter() == null) {
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        
                        // Any pull-refresh or load-more in progress is stopped after the data
                        // lands, and the refresh time is stamped with the current time.
                        if (mListView.isPullRefreshEnable() && mListView.isPullRefreshing()) {
                            mListView.stopRefresh();
                            mListView.setRefreshTime(new Date());
                        }
                        if (mListView.isPullLoadEnable() && mListView.isPullLoading()) {
                            mListView.stopLoadMore();
                        }
                    }
                    break;
                case HANDLE_TRACK:
                    trackKeyword((Strategy) msg.obj);
                    break;
            }
        }
        
    }
    
}
