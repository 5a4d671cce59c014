/*
 * Lets the user search stock strategies by keyword and open one in NewsActivity. Each edit to the
 * input and each list load-more posts a HANDLE_CATCH_STOCK message to a handler. The handler calls
 * StrategyModel with the followed strategies from the intent, the current text and a page counter.
 * The callback fills or extends the adapter and posts a coalesced view update. A followed row
 * opens directly, while the row's follow button first adds an unfollowed strategy, shows a success
 * dialog and opens it three seconds later.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.valvozo.wentianji.view.KeyboardUtil;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

/**
 * 跟踪关键字
 */
public class TrackStockActivity extends Activity implements View.OnClickListener, 
	TextWatcher, SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

	private static final String TAG = "TrackActivity";
	
	/**
	 * Message code for a search; arg1 of 0 starts again at page 1, any other value loads the next
	 * page.
	 */
	private static final int HANDLE_CATCH_STOCK = 1;
	
	public static final int HANDLE_UPDATE_VIEW = 0;
	/**
	 * Delayed message whose obj is the Strategy to open once adding it has succeeded.
	 */
	public static final int HANDLE_TRACK = 2;
	
	private final static boolean DEBUG = false;
	
	private ViewGroup mRlBack;
	private TextView tvTitle;
	private ImageButton mIbVoice;
	private ImageButton mIbDelete;
	private ImageButton mIbTrack;
	private EditText mEtInput;
	
	private KeyboardUtil mKeyBoard;
	
	private TrackStockAdapter mAdapter;
	private List<Strategy> mFollowStrategys;
	/**
	 * Last page requested; catchStockStrategy sets it, and steps it back when a load-more comes
	 * back empty or any request fails.
	 */
	private int pageNum = 0;
	private Handler mHandler;
	private SwipeMenuListView mListView;
	/**
	 * Read from the isStock extra (default true) and copied onto strategies built from typed text.
	 */
	private boolean mIsStock;
	
	private AddSucceedDialog mAddSucceedDialog;
	private LoadControlerCache mRequestCache;
	
	private ViewGroup mLlAnyoneTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_layout);
		// Order matters: init creates the handler that handleIntent posts to, and initView wires
		// listeners that later use it.
		init();
		initView();
		handleIntent();
		
	}
	
	private void init(){
		mHandler = new TrackHandler();
		mRequestCache = new LoadControlerCache();
	}
	
	private void handleIntent(){
		Intent intent = this.getIntent();
		if(intent != null){
			mIsStock = intent.getBooleanExtra("isStock", true);
			// Followed strategies passed on to every search; null if the extra is absent.
			mFollowStrategys = intent.getParcelableArrayListExtra("strategies");
			// Initial search for page 1 with the still-empty input, run when the handler processes
			// the message.
			Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 0, 0);
			mHandler.sendMessage(msg);
		}
	}
	
	private void initView(){
		mRlBack = (ViewGroup)findViewById(R.id.rl_top_bar_back);
		tvTitle = (TextView)findViewById(R.id.tv_top_bar_title);
		mIbVoice = (ImageButton)findViewById(R.id.track_voice_ib);
		mIbDelete = (ImageButton)findViewById(R.id.track_delete_ib);
		mIbTrack = (ImageButton)findViewById(R.id.track_track_ib);
		mEtInput = (EditText)findViewById(R.id.track_input_et);
		tvTitle.setText(R.string.track_stock_title);
		mEtInput.setHint(R.string.track_hint_stock);
		
		mListView = (SwipeMenuListView)findViewById(R.id.track_list_view);
		mLlAnyoneTip = (ViewGroup)findViewById(R.id.ll_anyone_tip);
		mLlAnyoneTip.setVisibility(View.GONE);
		KeyboardView keyView = (KeyboardView)findViewById(R.id.keyboard_view);
		mKeyBoard = new KeyboardUtil(keyView, this, mEtInput);
		mKeyBoard.hideSoftInputMethod(this);
		
		mRlBack.setOnClickListener(this);
		mIbVoice.setOnClickListener(this);
		mIbDelete.setOnClickListener(this);
		mIbTrack.setOnClickListener(this);
		mIbTrack.setVisibility(View.GONE);
		mIbVoice.setVisibility(View.GONE);
		mEtInput.addTextChangedListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		mEtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the custom keyboard opens only once the add-key guide has been shown;
				// before that, focus alone leaves it closed.
				if(hasFocus
						&& !mKeyBoard.isShowing()){
					if(AppTipStatusKeeper.getShowed(TrackStockActivity.this, "addNews")){
						mKeyBoard.showKeyboard();
					}
				}
			}
		});
		mEtInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mKeyBoard.isShowing()){
					mKeyBoard.showKeyboard();
				}
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and taking focus.
				return false;
			}
		});
	}
	
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightTheme);
		} else {
			setTheme(R.style.DayTheme);
		}
	}

	private void trackKeyword(){
		String contentText = mEtInput.getText().toString();
		trackKeyword(contentText);
	}
	
	private void trackKeyword(String keyword) {
		// Blank text shows an empty-keyword message instead of opening anything.
		if(keyword != null && !"".equals(keyword)){
			Strategy s = Strategy.obtainEmptyStrategy();
			s.setStrategyName(keyword);
			s.setStock(mIsStock);
			trackKeyword(s);
			
		}else{
			MessageUtils.showSimpleMessage(TrackStockActivity.this, R.string.track_keyword_empty);
		}
	}

	private void trackKeyword(Strategy s) {
		if(s.getStrategyName() != null && !"".equals(s.getStrategyName())){
			// Opens the news screen for this strategy and closes this one; if no activity handles
			// the intent, the exception is swallowed and this screen stays open.
			final Intent intent = new Intent(TrackStockActivity.this, NewsActivity.class);
			intent.putExtra("strategy", s);
			try {
				startActivity(intent);
				finish();
			} catch (ActivityNotFoundException e) {

			}
		}else{
			MessageUtils.showSimpleMessage(TrackStockActivity.this, R.string.track_keyword_empty);
		}
	}
	
	//这里传一个标志位，记录是否为加载更多的请求，如果不是的话，就不累计页码数
	private void catchStockStrategy(boolean isLoadMore){
		
		// Example: after page 1, a load-more asks for page 2; if that returns nothing, onSuccess
		// drops pageNum back to 1 so the next load-more retries page 2.
		if(isLoadMore){
			pageNum++;
		}else{
			pageNum = 1;
		}
		
		String keyword = mEtInput.getText().toString();

		LoadControler controler = StrategyModel.getInstance().catchStockStrategy(TrackStockActivity.this, mFollowStrategys, keyword,
				pageNum, new StrategyModel.StrategyCallback() {
					@Override
					public void onSuccess(List<Strategy> result, String data, int actionId) {
						if(isLoadMore 
								&& (result == null || result.size() == 0)){
							pageNum--;
						}
						// The first response creates the adapter; later fresh searches replace its
						// list and load-mores append to it.
						if(mAdapter == null){
							mAdapter = new TrackStockAdapter(TrackStockActivity.this, result);
						}else{
							if(!isLoadMore){
								mAdapter.setNewStrategyList(result);
							}else{
								mAdapter.getStrategyList().addAll(result);
							}
						}
						updateView();
						mRequestCache.removeRequest("6");
					}

					@Override
					public void onError(String msg, String status, int actionId) {
						MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
						updateView();
						// Failure undoes the increment; on a fresh search this leaves pageNum at
						// 0, so the next load-more asks for page 1.
						pageNum--;
						mRequestCache.removeRequest("6");
					}
				});
		
		if(controler != null){
			// The search request is held in the cache under key "6" while in flight and removed on
			// either outcome.
			mRequestCache.pushRequest("6", controler);
		}
		
	}
	
	private void addStrategyAndTrackKeyword(final Strategy s){
		
		if(s != null){
			
			// The add request is cached under the ACTION_ADD_STRATEGY key until its callback runs.
			LoadControler controler = StrategyModel.getInstance().addStrategy(TrackStockActivity.this, s, new StrategyModel.StrategyCallback() {
				@Override
				public void onSuccess(List<Strategy> result, String data, int actionId) {
					Intent intent = new Intent();
					intent.putExtra("tab", StrategyFragment.TAB_STOCK);
					// The caller receives RESULT_CODE_REFRESH_STRATEGY with the stock tab once this
					// screen finishes.
					setResult(MainActivity.RESULT_CODE_REFRESH_STRATEGY, intent);
					if(mAddSucceedDialog == null){
						mAddSucceedDialog = new AddSucceedDialog(TrackStockActivity.this);
					}
					mAddSucceedDialog.show();
					// Opening the strategy waits 3000 ms so the success dialog can be seen;
					// onDestroy removes this message if the screen closes first.
					Message msg = mHandler.obtainMessage(HANDLE_TRACK, s);
					mHandler.sendMessageDelayed(msg, 3000);
					mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "");
				}
				
				@Override
				public void onError(String msg, String status, int actionId) {
					MessageUtils.showSimpleMessage(TrackStockActivity.this, msg);
					mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "");
				}
					
			});
			
			if(controler != null){
				mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_STRATEGY + "", controler);
			}
			
		}
		
	}
	
	private void updateView() {
		// Dropping any queued update first means several quick results cause one refresh rather
		// than one per result.
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		mHandler.sendEmptyMessage(HANDLE_UPDATE_VIEW);		
	}
	
	/**
	 * Created in init on the UI thread, so every case runs there; searches, view updates and the
	 * delayed open all pass through it.
	 */
	private class TrackHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_UPDATE_VIEW:		
				if(mAdapter != null){
					if(mListView.getAdapter() == null){
						// The adapter is attached on the first update only; later updates just
						// notify it.
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
					// Ends any pull-refresh or load-more spinner once a response, success or
					// error, has arrived.
					if(mListView.isPullRefreshEnable()){
						if(mListView.isPullRefreshing()){
							mListView.stopRefresh();
							mListView.setRefreshTime(new Date());
						}
					}
					if(mListView.isPullLoadEnable()){
						if(mListView.isPullLoading()){
							mListView.stopLoadMore();
						}
					}
				}
				break;
			case HANDLE_CATCH_STOCK:
				if(msg.arg1 == 0){
					catchStockStrategy(false);
				}else{
					catchStockStrategy(true);
				}
				break;
			case HANDLE_TRACK:
				// Opens the strategy carried in obj; the case then falls through to default, which
				// only breaks.
				trackKeyword((Strategy)msg.obj);
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Each row shows a strategy name and either a followed label or a follow button; the button's
	 * tag holds the row's Strategy and the adapter handles its clicks.
	 */
	private class TrackStockAdapter extends BaseAdapter implements View.OnClickListener{

		/**
		 * Holds the same list object the search callback passed in; load-mores append to it
		 * directly through getStrategyList.
		 */
		private List<Strategy> strategies;

		private LayoutInflater mInflater;
		
		public TrackStockAdapter(Context context, List<Strategy> result) {
			strategies = result;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return strategies != null ? strategies.size() : 0;
		}

		@Override
		public Strategy getItem(int position) {
			// Out-of-range positions give null rather than throwing, which onItemClick relies on.
			return (strategies != null && position >= 0 && position < strategies.size())
					? strategies.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Strategy strategy = strategies.get(position);
			ViewHolder holder;
			// New rows are inflated once and keep their views in a ViewHolder; recycled rows reuse
			// it, so the click listener is set only on inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lv_item_recommend_strategy, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.item_track_title_tv);
				holder.tvFollow = (TextView)convertView.findViewById(R.id.item_track_follow_tv);
				holder.rlTrack = (ViewGroup)convertView.findViewById(R.id.item_rl_follow);
				holder.rlTrack.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reset on every bind because a recycled row shows a different strategy.
			holder.rlTrack.setTag(strategy);
			String strategyTitle = strategy.getStrategyName();
			// A stock strategy whose stock is set shows as its name, four tab characters, then the
			// stock name.
			if(strategy.isStock() && strategy.getStock() != null){
				strategyTitle = new StringBuilder(String.valueOf(strategyTitle))
					.append("\t\t\t\t").append(strategy.getStock().getStockName()).toString();
			}
			holder.tvTitle.setText(strategyTitle);

			// Followed strategies show the followed label and hide the follow button; others show
			// the reverse.
			if(!strategy.isFollowed()){
				holder.tvFollow.setVisibility(View.GONE);
				holder.rlTrack.setVisibility(View.VISIBLE);
			}else{
				holder.tvFollow.setVisibility(View.VISIBLE);
				holder.rlTrack.setVisibility(View.GONE);
				
			}

			return convertView;
		}
		
		public void setNewStrategyList(List<Strategy> list) {
			strategies = list;
		}
		
		public List<Strategy> getStrategyList(){
			return strategies;
		}

		@Override
		public void onClick(View v) {
			Strategy s = (Strategy)v.getTag();
			if(s != null){
				// Unfollowed strategies are added first and opened after the success delay;
				// followed ones open at once.
				if(!s.isFollowed()){
					addStrategyAndTrackKeyword(s);
				}else{
					trackKeyword(s);
				}
			}
		}
		
	}
	
	private static class ViewHolder {
		public TextView tvTitle;
		public TextView tvFollow;
		public ViewGroup rlTrack;
	}
	
	private void showAddStockTip(){
		// The guide appears only until the addNews flag is written, which happens the first time
		// this runs.
		if(!AppTipStatusKeeper.getShowed(TrackStockActivity.this, "addNews")){
			final ImageView ivGuide1 = new ImageView(TrackStockActivity.this);
			ivGuide1.setImageBitmap(MBitmapUtils.readBitMap(TrackStockActivity.this, 
					R.drawable.cover_guide_add_key));
			ivGuide1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivGuide1.setClickable(true);
			// Tapping the overlay hides it and focuses the input; since the flag is already
			// written, the focus listener then opens the custom keyboard.
			ivGuide1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivGuide1.setVisibility(View.GONE);
					mEtInput.setFocusable(true);
					mEtInput.setFocusableInTouchMode(true);
					mEtInput.requestFocus();
				}
			});
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addContentView(ivGuide1, params);
			AppTipStatusKeeper.writeShowed(TrackStockActivity.this, "addNews", true);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.ADD_KEY_STOCK, TAG);
		// Runs on every resume but adds the guide only the first time.
		showAddStockTip();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.ADD_KEY_STOCK, TAG);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the request cache and removes queued track and update messages so the delayed
		// open cannot fire after the screen is gone.
		if(mRequestCache != null){
			mRequestCache.clear();
		}
		if(mAddSucceedDialog != null
				&& mAddSucceedDialog.isShowing()){
			mAddSucceedDialog.dismiss();
		}
		mHandler.removeMessages(HANDLE_TRACK);
		mHandler.removeMessages(HANDLE_UPDATE_VIEW);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rl_top_bar_back:
			finish();
			break;
		case R.id.track_voice_ib:
			
			break;
		case R.id.track_delete_ib:
			// Clearing the text fires afterTextChanged, which starts a fresh search with empty
			// text.
			mEtInput.setText("");
			break;
		case R.id.track_track_ib:
			trackKeyword();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Measures the text with characters above 128 counting 2 and others 1; e.g. 12 Chinese
		// characters count 24 and pass, while a 13th makes 26.
		char[] chars = new char[s.length()];
		s.getChars(0, s.length(), chars, 0);
		int number = 0;
        for (char c : chars) {
            if (c > 128) {
                number+= 2;
            } else {
            	number+=1;
            }
        }
        // Over the limit, the last character is deleted; that edit re-enters afterTextChanged,
        // which recounts and posts the search once the text is within 24.
        if(number > 24){
        	s.delete(s.length() - 1, s.length());
        }else{
    		// A pending search is replaced, so only the latest text is searched when the handler
    		// runs.
    		mHandler.removeMessages(HANDLE_CATCH_STOCK);
    		Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 0, 0);
    		mHandler.sendMessage(msg);
        }
        
        
	}

	@Override
	public void onRefresh() {

	}
	
	@Override
	public void onLoadMore() {
		// arg1 of 1 makes the handler request the next page.
		Message msg = mHandler.obtainMessage(HANDLE_CATCH_STOCK, 1, 0);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted down by one before lookup; position 0 becomes -1, getItem
		// returns null and nothing happens.
		Strategy s = mAdapter.getItem(position - 1);
		if(s != null){
			// Unfollowed rows can't be opened by tapping the row; they must be followed through
			// the row's button.
			if(!s.isFollowed()){
				MessageUtils.showSimpleMessage(TrackStockActivity.this, R.string.cannot_track);
			}else{
				trackKeyword(s);
			}
		}
	}

}
