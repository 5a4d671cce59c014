/*
 * Binds a list of Strategy items to rows showing the name (plus the stock name for stock
 * strategies), time since the last news, an unread badge and a tracking prompt. Colors follow day
 * or night mode and text sizes follow the saved font setting. Selection flags are written into the
 * Strategy objects of the caller's list and read back by getSelectedStrategy. Tapping a row's eye
 * icon opens the index screen for that row's strategy.
 */
package com.valvozo.wentianji.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.NewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.TianjinIndexActivity;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 策略（专题）的ListView adapter
 * 
 */
public class StrategyAdapter extends BaseAdapter implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	public static final String TAG = "StrategyAdapter";

	// 上下文
	private Context mContext;
	// Inflater
	private LayoutInflater mInflater;
	// 数据集
	private List<Strategy> strategies;
	// 回调
	private StrategyCallback mCallback = null;
	// 是否为夜间模式
	private boolean mIsNightMode = false;
	// 是否可多选
	private boolean isSelectable = false;

	/**
	 * 设置回调
	 * 
	 * @param callback
	 */
	public void setStrategyCallback(StrategyCallback callback) {
		// Called from onClick after a strategy's unread count is reset to "0"; while null, the
		// reset is not reported.
		mCallback = callback;
	}

	public void setSelectable(boolean selectable) {
		// Only a real change refreshes the list, so repeating the same value does not redraw;
		// getView shows or hides each row's select icon from this flag.
		if (isSelectable != selectable) {
			isSelectable = selectable;
			this.notifyDataSetChanged();
		}
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setItemSelected(int position, boolean isSelected) {
		// A null list or a position outside 0..size-1 is ignored; the flag lives on the Strategy
		// itself, so it stays with the item.
		if (strategies != null && position >= 0 && position < strategies.size()) {
			strategies.get(position).setSelected(isSelected);
			this.notifyDataSetChanged();
		}
	}

	public void toggleItemSelected(int position) {
		if (strategies != null && position >= 0 && position < strategies.size()) {
			setItemSelected(position, !strategies.get(position).isSelected());
		}
	}

	public boolean getItemSelected(int position) {
		if (strategies != null && position >= 0 && position < strategies.size()) {
			return strategies.get(position).isSelected();
		}
		return false;
	}

	public List<Strategy> getSelectedStrategy() {
		// Always a new list, empty when nothing is selected or the data set is null or empty, in
		// data-set order.
		List<Strategy> result = new ArrayList<Strategy>();
		if (strategies != null && strategies.size() != 0) {
			for (Strategy s : strategies) {
				if (s.isSelected()) {
					result.add(s);
				}
			}
		}
		return result;
	}

	/**
	 * Read by getView on every bind; they start at 0 and are filled by initFontSizeTopic from the
	 * constructor.
	 */
	private float fontSizeTopic = 0;
	private float fontSizeContent = 0;
	private float fontSizePrompt = 0;

	public void initFontSizeTopic() {
		// Mark "1" picks the smallest set, "3" the largest, any other value the middle one, e.g.
		// "2" gives topic FONT_SIZE_SMALL and content FONT_SIZE_SMALLER. Nothing is redrawn here,
		// so call notifyDataSetChanged afterwards for rows to take new sizes.
		String fontSizeMark = UserSettingKeeper.getFontSetting(mContext);
		if (fontSizeMark.equals("1")) {
			fontSizeTopic = FontSettingModel.FONT_SIZE_SMALLER;
			fontSizeContent = FontSettingModel.FONT_SIZE_SMALLEST;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLEST;
		} else if (fontSizeMark.equals("3")) {
			fontSizeTopic = FontSettingModel.FONT_SIZE_NORMAL;
			fontSizeContent = FontSettingModel.FONT_SIZE_SMALL;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLER;
		} else {
			fontSizeTopic = FontSettingModel.FONT_SIZE_SMALL;
			fontSizeContent = FontSettingModel.FONT_SIZE_SMALLER;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLEST;
		}
	}

	/**
	 * 构造函数，传入参数
	 * 
	 * @param context
	 * @param strategies
	 * @param isNightModel
	 */
	public StrategyAdapter(Context context, List<Strategy> strategies, boolean isNightModel) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is kept, not copied.
		this.strategies = strategies;
		this.mIsNightMode = isNightModel;
		initFontSizeTopic();
	}

	@Override
	public int getCount() {
		return (strategies != null ? strategies.size() : 0);
	}

	@Override
	public Strategy getItem(int position) {
		return (strategies != null && position >= 0 && position < strategies.size() ? strategies.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Strategy strategy = strategies.get(position);
		ViewHolder viewHolder;
		// A row is inflated and its child views cached in a ViewHolder only when no recycled row
		// is given; the eye click listener is attached once, here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_strategy, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.llStrategy = (ViewGroup) convertView.findViewById(R.id.ll_strategy);
			viewHolder.tvStrategy = (TextView) convertView.findViewById(R.id.tv_strategy);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_strategy_time);
			viewHolder.tvNewSize = (TextView) convertView.findViewById(R.id.tv_news_size);
			viewHolder.flKeyword = (ViewGroup) convertView.findViewById(R.id.fl_keyword_bg);
			viewHolder.tvPrompt = (TextView) convertView.findViewById(R.id.tv_prompt);
			viewHolder.ivEye = (ImageView) convertView.findViewById(R.id.iv_eye);
			viewHolder.ivEye.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each bind sets every visible state in both branches, because a recycled row still shows
		// what the previous item left on it.
		if (isSelectable) {
			// 只有当程序处于可选择模式时，才显示checkbox
			viewHolder.ivSelect.setVisibility(View.VISIBLE);
			if (strategy.isSelected()) {
				// Level 1 marks a selected item and 0 an unselected one; the icon's drawable picks
				// its image by level.
				viewHolder.ivSelect.setImageLevel(1);
			} else {
				viewHolder.ivSelect.setImageLevel(0);
			}
		} else {
			viewHolder.ivSelect.setVisibility(View.GONE);
		}
		// Refreshed on every bind so a recycled row's eye icon gives onClick the strategy now
		// shown, not the one the row was created for.
		viewHolder.ivEye.setTag(strategy);

		String strategyName = strategy.getStrategyName();
		if (strategy.isStock() && strategy.getStock() != null) {
			// For example name "A" with stock name "B" shows as A, two tabs, then B.
			strategyName += "\t\t" + strategy.getStock().getStockName();
		}

		viewHolder.tvStrategy.setTextSize(fontSizeTopic);
		viewHolder.tvPrompt.setTextSize(fontSizeContent);
		viewHolder.tvNewSize.setTextSize(fontSizeContent);
		viewHolder.tvTime.setTextSize(fontSizeContent);
		viewHolder.tvStrategy.setText(strategyName);
		viewHolder.tvTime.setText(TimeUtils.time2Interval(strategy.getLastNewsTime()));
		if (mIsNightMode) {
			viewHolder.tvStrategy.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			viewHolder.tvNewSize.setTextColor(mContext.getResources().getColor(android.R.color.white));
			viewHolder.tvPrompt.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			viewHolder.llStrategy.setBackgroundResource(R.drawable.lv_strategy_item_night);
		} else {
			viewHolder.tvStrategy.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.tvNewSize.setTextColor(mContext.getResources().getColor(android.R.color.white));
			viewHolder.tvPrompt.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.llStrategy.setBackgroundResource(R.drawable.lv_strategy_item);
		}

		// 如果未读结果为0个，则隐藏
		int countLength = strategy.getStrategyCount().length();
		if ("0".equals(strategy.getStrategyCount()) || countLength == 0) {
			viewHolder.flKeyword.setVisibility(View.GONE);
		} else {
			viewHolder.flKeyword.setVisibility(View.VISIBLE);
		}

		// Badge text goes by string length: one or two characters show as is, e.g. "7" or "42";
		// three or more, e.g. "120", show 99+; an empty count hides the badge.
		if (countLength < 3 && countLength > 0) {
			viewHolder.tvNewSize.setText(strategy.getStrategyCount());
		} else if (countLength >= 3) {
			viewHolder.tvNewSize.setText("99+");
		} else {
			viewHolder.flKeyword.setVisibility(View.GONE);
		}

		// The strategy_track_count resource filled with total hours, then total count.
		String prompt = mContext.getResources().getString(R.string.strategy_track_count, strategy.getTotalHours(),
				strategy.getTotalCount());
		viewHolder.tvPrompt.setText(prompt);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_strategy:
			// The count is set to "0" before the callback, so the callback sees the reset value;
			// the news screen then gets the strategy as the "strategy" extra, and a missing
			// activity is ignored.
			Strategy s = (Strategy) v.getTag();
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.putExtra("strategy", s);
			s.setStrategyCount("0");
			if (mCallback != null) {
				mCallback.updateStrategyCount(s);
			}
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}

			break;
		case R.id.iv_eye:
			Strategy strategy = (Strategy) v.getTag();
			goTianjiIndex(strategy);
			break;
		}
	}

	private void goTianjiIndex(Strategy strategy) {
		// Id and name go under "strategyId" and "StrategyName" besides the whole strategy;
		// startActivity is not wrapped here, so ActivityNotFoundException reaches the caller.
		Intent intent = new Intent(mContext, TianjinIndexActivity.class);
		intent.putExtra("strategyId", strategy.getStrategyId());
		intent.putExtra("StrategyName", strategy.getStrategyName());
		intent.putExtra("strategy", strategy);
		mContext.startActivity(intent);
	}

	/**
	 * setNewStrategyList:设置 list .
	 * 
	 * @param list
	 */
	public void setNewStrategyList(List<Strategy> list) {
		// Only swaps the reference; nothing is redrawn until notifyDataSetChanged.
		this.strategies = list;
	}

	public List<Strategy> getStrategyList() {
		// Returns the adapter's own list, so changes through it alter what the adapter shows.
		return strategies;
	}

	public void setNightMode(boolean nightMode) {
		// Rebinds every row, since colors and backgrounds are applied in getView.
		this.mIsNightMode = nightMode;
		this.notifyDataSetChanged();
	}

	/**
	 * @描述 ListView item的Holder
	 * 
	 */
	static class ViewHolder {
		public ImageView ivSelect;
		public ViewGroup llStrategy;
		public TextView tvStrategy;
		public TextView tvTime;
		public TextView tvNewSize;
		public ViewGroup flKeyword;
		public TextView tvPrompt;
		public ImageView ivEye;
	}

	/**
	 * @描述 点击更新监听器的回调接口
	 * 
	 */
	public interface StrategyCallback {
		void updateStrategyCount(Strategy strategy);
	}

}
