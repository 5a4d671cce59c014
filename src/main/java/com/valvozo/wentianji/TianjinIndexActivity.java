/*
 * Shows a strategy's index page with three views of one server result: a line chart of report
 * counts over time, a pie chart of media kinds, and a hand-built bar list comparing news sites.
 * onCreate reads the strategy id and name from the intent, finds the views, styles both charts,
 * then starts a single request through TianjiIndexModel. On success setData hands each part of the
 * result to its own filler; on error the message is shown. The pending request sits in a
 * LoadControlerCache that onDestroy clears, and the share button turns the scroll view into a
 * bitmap for a ShareDialog.
 */
package com.valvozo.wentianji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.TianjiIndexResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.TianjiIndexModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.MyMarkerView;
import com.valvozo.wentianji.view.RoundImageView;
import com.valvozo.wentianji.view.ShareDialog;

import java.util.ArrayList;

public class TianjinIndexActivity extends BaseActivity implements 
		View.OnClickListener {

	public static final String TAG = TianjinIndexActivity.class.getSimpleName();
	
	private LineChart mLc;
	private TextView mTvTopBarTitle;
	private ViewGroup mRlBack;
	private ScrollView mSvTianjiIndex;
	
	private PieChart mPc;
	
	private String mStrategyId;
	private String mStrategyName;
	
	/**
	 * Holds the in-flight index request so it can be cleared in onDestroy; each callback removes
	 * its entry, keyed by its action id, once it finishes.
	 */
	private LoadControlerCache mRequestCache;
	
	private int mChartBlue;
	private int mChartGray;
	private ViewGroup mRlShare;
	private int mChartPurple;
	private int mChartPink;
	private int mChartRed;
	private int mChartLightBlue;
	/**
	 * Kept as a field because setLineChartData later sets the axis maximum from the loaded data,
	 * after initLineChart has styled it.
	 */
	private YAxis mLeftAxis;
	private TextView mTvInfo;
	private ViewGroup mLlReportContrast;
	/**
	 * Top margin put above each row that setBarChartData adds to the report-contrast container.
	 */
	private int mMarginReportContrast;
	private TextView mTvBottomInfo;
	private TextView mTvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tianji_index);
		// init must run before the request starts, because the callbacks write into the views and
		// the cache that init creates.
		init();
		getTianjiIndex();
	}

	private void init() {
		mStrategyId = getIntent().getStringExtra("strategyId");
		mStrategyName = getIntent().getStringExtra("StrategyName");
		mRequestCache = new LoadControlerCache();
		initView();
	}

	private void initView() {
		mTvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		mSvTianjiIndex = (ScrollView) findViewById(R.id.sv_tianji_index);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mLc = (LineChart) findViewById(R.id.lc);
		mRlShare = (ViewGroup) findViewById(R.id.rl_share);
		mPc = (PieChart) findViewById(R.id.pc);
		mLlReportContrast = (ViewGroup) findViewById(R.id.ll_report_contrast);
		mTvBottomInfo = (TextView) findViewById(R.id.tv_bottom_info);
		
		mRlBack.setOnClickListener(this);
		mRlShare.setOnClickListener(this);
		
		// Both titles use the same format string with the strategy name from the intent; a missing
		// extra leaves that argument null.
		mTvTopBarTitle.setText(getString(R.string.tianji_index, mStrategyName));
		mTvTitle.setText(getResources().getString(R.string.tianji_index, mStrategyName));
		Resources res = this.getResources();
		// The colors are read before initLineChart and initPieChart run, since both the axis
		// styling and the later data sets use them.
		mChartBlue = res.getColor(R.color.standard_blue);
		mChartGray = res.getColor(R.color.normal_gray);
		mChartPurple = res.getColor(R.color.chart_purple);
		mChartPink = res.getColor(R.color.chart_pink);
		mChartRed = res.getColor(R.color.chart_red);
		mChartLightBlue = res.getColor(R.color.chart_light_blue);
		mMarginReportContrast = (int) res.getDimension(R.dimen.margin_vertical_normal);
		
		initLineChart();
		initPieChart();
	}
	
	private void getTianjiIndex(){
		LoadControler controler = TianjiIndexModel.getInstance().getTianjiIndex(this, mStrategyId,
				new TianjiIndexModel.TianjiIndexCallback() {
				
				@Override
				public void onSuccess(BaseResult res, String actionName, int actionId) {
					
					setData(((TianjiIndexResult)res).getResult());
					
					mRequestCache.removeRequest(actionId + "");
				}
				
				@Override
				public void onError(String msg, String errorCode, int actionId) {
					showMessage(msg);
					
					mRequestCache.removeRequest(actionId + "");
				}
		});
		
		if(controler != null){
			// Only a non-null controller is stored, under the fixed key "16", so a request that
			// never started leaves the cache empty.
			mRequestCache.pushRequest("16", controler);
		}
	}
	
	private void initLineChart(){
		mLc.setDrawGridBackground(false);
		
		mLc.setDescription("");
		
		mLc.setHighlightEnabled(false);
		mLc.setDragEnabled(false);
		mLc.setScaleEnabled(false);
		mLc.setPinchZoom(true);
		
		mLc.getAxisRight().setEnabled(false);
		
		mLc.animateY(1500, Easing.EasingOption.EaseInOutQuart);
		
		Legend l = mLc.getLegend();
		l.setEnabled(false);
		
		// no data text
		mLc.setNoDataTextDescription(getResources().getString(R.string.tianji_index_loading));
		
		mLeftAxis = mLc.getAxisLeft();
		mLeftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
		mLeftAxis.setDrawGridLines(true);
		mLeftAxis.setDrawAxisLine(false);
		// The left axis starts at zero, and its maximum is set later from the data, so the scale
		// never goes below zero.
		mLeftAxis.setAxisMinValue(0f);
		mLeftAxis.setDrawLabels(true);
		mLeftAxis.setStartAtZero(true);
		
		mLeftAxis.setAxisLineWidth(2f);
		mLeftAxis.setTextColor(mChartGray);
		mLeftAxis.setAxisLineColor(mChartBlue);
		mLeftAxis.disableGridDashedLine();
		
		
		mLeftAxis.setDrawLimitLinesBehindData(true);
		
		XAxis xAxis = mLc.getXAxis();
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineWidth(2f);
		xAxis.setTextColor(mChartGray);
		xAxis.setLabelsToSkip(0);
		
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// 设置液泡
		mLc.setMarkerView(mv);
	}
	
	/**
	 * 饼状图
	 */
	private void initPieChart(){
		mPc.setUsePercentValues(true);
		mPc.setDescription("");
		mPc.setDragDecelerationFrictionCoef(0.95f);
		mPc.setDrawHoleEnabled(false);
		mPc.setTransparentCircleRadius(0);
		mPc.setDrawCenterText(false);
		mPc.setRotationAngle(0);
		mPc.setRotationEnabled(false);
		mPc.getLegend().setEnabled(false);//不显示底下的标识
	}
	
	/**
	 * Fills all three views from one result; the line and pie fillers read their part without a
	 * null check, while setBarChartData returns early on a missing or empty list.
	 */
	private void setData(TianjiIndexResult.TianjiIndex tjIndex){
		setLineChartData(tjIndex.getHotRanking());
		setPieChartData(tjIndex.getMediaKind());
		setBarChartData(tjIndex.getNewsWeb());
	}
	
	private void setPieChartData(TianjiIndexResult.TianjiIndex.MediaKind mk){
		
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		
		ArrayList<Integer> colors = new ArrayList<Integer>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same xIndex (even if from different DataSets), since no values can be drawn above each other.
		try{
			for (int i = 0; i < mk.getData().size(); i++){
				
				TianjiIndexResult.TianjiIndex.MediaKind.MediaKindItem mki = mk.getData().get(i);
				yVals1.add(new Entry(Float.parseFloat(mki.getSize()), i));
				xVals.add(mki.getName());
			}
			
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// Colors are added even when a size did not parse, for the kinds before it.
		colors.add(mChartPurple);
		colors.add(mChartPink);
		colors.add(mChartBlue);
		colors.add(mChartRed);
		colors.add(mChartLightBlue);
		
		
		// The five colors are given to the data set in a fixed order, so the first kind gets
		// purple, the second pink, and so on.
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(1f);
		dataSet.setSelectionShift(5f);

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		
		data.setValueFormatter(new PercentFormatter());// 显示文字
		data.setValueTextSize(10f);//饼状图文字大小
		data.setValueTextColor(Color.WHITE);//文字颜色
		mPc.setData(data);

		// undo all highlights
		mPc.highlightValues(null);

		mPc.invalidate();
	}
	
	private void setLineChartData(TianjiIndexResult.TianjiIndex.HotRanking hr) {
		
		// One more x slot than data points: the extra slot gets an empty label and no entry, which
		// leaves room after the last point. With 7 items, count is 8, there are 8 labels and 7
		// entries.
		int count = hr.getData().size() + 1;

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			if(i == count - 1){
				xVals.add("");
			}else{
				xVals.add(timeTrim(hr.getData().get(i).getTime()));
			}
		}
		
		int max = 0;
		String lastDaySizeStr = "";
		int sum = 0;
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// A size that does not parse is plotted as 0 and left out of the sum.
		for (int i = 0; i < count - 1; i++) {
			String sizeStr = hr.getData().get(i).getSize();
			
			// count - 3 is the index of the second-to-last data point: with 7 items it picks index
			// 5. With only one item it never matches and the string stays empty.
			if(i == count - 3){
				lastDaySizeStr = sizeStr;
			}
			
			int size = 0;
			
			try{
				size = Integer.parseInt(sizeStr);
				sum += size;
			}catch(Exception e){
				
			}
				
			yVals.add(new Entry(size, i));
			
			if(size > max){
				max = size;
			}
		}

		// The summary text reports the size picked above and the sum of every parsed size.
		String hotRankingStr = "昨日媒体相关报道数" + lastDaySizeStr + "篇\n最近7天报道总数为" + sum + "篇";
		mTvInfo.setText(hotRankingStr);
		
		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		
		// Leaves 20% headroom above the highest point for the value labels: a max of 50 gives an
		// axis top of 60; a max of 0 stays 0.
		max = (int)(max * 1.2);
		mLeftAxis.setAxisMaxValue(max);
		
		set1.setDrawValues(true);
		set1.setValueTextColor(mChartGray);
		set1.setColor(mChartBlue);
		set1.setCircleColor(mChartBlue);
		set1.setLineWidth(2f);
		set1.setCircleSize(3f);
		set1.setDrawCircleHole(false);
		
		
		set1.setValueTextSize(9f);
		set1.setFillAlpha(65);
		set1.setFillColor(mChartBlue);
		set1.setDrawFilled(true);
		
		set1.setDrawHighlightIndicators(false);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		mLc.setData(data);
	}
	
	private String timeTrim(String time){
		
		// A ten-character yyyy-MM-dd string keeps only its last five characters, the MM-dd part;
		// any other length is shown as is.
		return time.length() == 10 ? time.substring(5, 10) : time;
	}
	
	private void setBarChartData(TianjiIndexResult.TianjiIndex.NewsWeb nw) {
		
		if(nw == null || nw.getData() == null || nw.getData().size() == 0){
			return;
		}
		
		// Bars share two thirds of the screen width; on a 1080-pixel screen that is 720.
		int maxWidth = ScreenUtils.getScreenWidth(this) * 2 / 3;
		
		int maxSize = 0;
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0; i < nw.getData().size(); i++){
			TianjiIndexResult.TianjiIndex.NewsWeb.NewsWebItem nwi = nw.getData().get(i);
			int totalSize = 0;
			int todaySize = 0;
			// A size that does not parse counts as 0.
			try{
				totalSize = Integer.parseInt(nwi.getTotalSize());
				todaySize = Integer.parseInt(nwi.getTodaySize());
			}catch(NumberFormatException e){
				
			}
			
			View vItem = inflater.inflate(R.layout.item_report_contrast, null);
			RoundImageView riv = (RoundImageView) vItem.findViewById(R.id.riv_icon);
			View vOther = vItem.findViewById(R.id.v_report_contrast_total);
			View vToday = vItem.findViewById(R.id.v_report_contrast_today);
			TextView tv = (TextView) vItem.findViewById(R.id.tv_report_contrast);
			
			riv.setImageUrl(nwi.getLogoImage(), null);
			
			// the first item has the largest total and sets the scale
			if(i == 0){
				// maxSize is set from the first item only, and every bar width is scaled against
				// it.
				maxSize = totalSize;
			}

			// The 0.001 keeps the divisor above zero when the first total is 0. With maxWidth 720,
			// maxSize 100, total 50 and today 10, the other bar is 40*720/100.001, about 287, and
			// the today bar about 71.
			int widthOther = (int)((totalSize - todaySize) * maxWidth / ((float)maxSize + 0.001f));
			int widthToday = (int)(maxWidth * todaySize / ((float)maxSize + 0.001f));
			vOther.getLayoutParams().width = widthOther;
			vToday.getLayoutParams().width = widthToday;
			// The label shows the raw total string, so it can differ from the bar when that string
			// did not parse.
			tv.setText(nwi.getShowName() + "    " + nwi.getTotalSize() + "篇");
			
			LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsItem.topMargin = mMarginReportContrast;
			// Rows are appended and never removed, so the container grows by one row per item for
			// each call.
			mLlReportContrast.addView(vItem, paramsItem);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.rl_top_bar_back:
				goBack();
				break;
	
			case R.id.rl_share:
				share();
				break;
		}
	}

	private void share() {
		// The dialog theme follows the stored night-mode setting, day theme by default.
		int theme = R.style.DayDialogTheme;
		if(UserSettingKeeper.getNightMode(this)){
			theme = R.style.NightDialogTheme;
		}
		// The whole scroll view is drawn into a bitmap, so the shared image takes in all three
		// views, not only the visible part.
		Bitmap bitmap = MBitmapUtils.getBitmapByView(mSvTianjiIndex);
		new ShareDialog(this, bitmap, R.string.share_news, theme).show();
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing goes to both analytics agents; onPause ends it with the same page code and
		// tag.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.TIANJIINDEX, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.TIANJIINDEX, TAG);
	}

	@Override
	protected void onDestroy() {
		// Clearing the cache before super.onDestroy drops the pending request while the activity
		// is still valid; nulling the field keeps a second call from clearing again.
		if (mRequestCache != null) {
			mRequestCache.clear();
			mRequestCache = null;
		}
		
		super.onDestroy();
	}
	
}
