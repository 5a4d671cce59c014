/*
 * Binds hot-news items to list rows showing title, source, an optional thumbnail and a time string
 * that is the same on every row. Font sizes and colors are loaded once in the constructor from
 * user settings and resources, and rows are recycled through a ViewHolder kept in the view tag.
 * setRefresh supplies the shared time text, which takes effect on the next bind.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.WebImageView;

import java.util.List;

public class NewsCircleAdapter extends BaseAdapter{
    public static final String TAG = "CollectionAdapter";
    public static final boolean DEBUG = true;
    private float fontSizeTopic = 0;
    private float fontSizeContent = 0;
    private float fontSizePrompt = 0;
    /**
     * Text shown in every row's time field; null until setRefresh is called.
     */
    private String mRefresh;
    private Context context;
    private LayoutInflater mInflater;
    private List<HotNewsResult.HotNews> mHotNews;
    private boolean isSelectable;
    private boolean isNightMode;
    private int fontColorDarkGray;
    private int fontColorLightGray;
    private int fontColorNormalGray;
    private int fontColorSmallGray;
    public NewsCircleAdapter(Activity context, List<HotNewsResult.HotNews> hotNews, boolean isNightMode){
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHotNews = hotNews;
        this.isNightMode = isNightMode;
        initFontSizeTopic();
        initFontColor();
    }
    public void setRefresh(String mRefresh) {
		this.mRefresh = mRefresh;
	}
    public void setNightMode(boolean isNightMode){
        // Only stores the flag; no redraw is triggered.
        this.isNightMode = isNightMode;
    }
    /**
     * "1" selects the small set, "3" the big set and any other value the normal set; for example
     * "3" gives topic BIG, content NORMAL, prompt SMALL. The stored mark must be non-null since
     * equals is called on it.
     */
    public void initFontSizeTopic(){
        String fontSizeMark = UserSettingKeeper.getFontSetting(context);
        if(fontSizeMark.equals("1")){
            fontSizeTopic = FontSettingModel.FONT_SIZE_SMALL;
            fontSizeContent = FontSettingModel.FONT_SIZE_SMALLER;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLEST;
        } else if (fontSizeMark.equals("3")) {
            fontSizeTopic = FontSettingModel.FONT_SIZE_BIG;
            fontSizeContent = FontSettingModel.FONT_SIZE_NORMAL;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALL;
        } else {
            fontSizeTopic = FontSettingModel.FONT_SIZE_NORMAL;
            fontSizeContent = FontSettingModel.FONT_SIZE_SMALL;
            fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLER;
        }
    }
	/** 初始化字体颜色 */
	public void initFontColor() {
		fontColorDarkGray = context.getResources().getColor(R.color.dark_gray);
		fontColorLightGray = context.getResources().getColor(R.color.light_gray);
		fontColorNormalGray = context.getResources().getColor(R.color.normal_gray);
		fontColorSmallGray = context.getResources().getColor(R.color.small_gray);
	}
    public void setSelectable(boolean selectable){
        // Redraws only when the mode actually changes.
        if(isSelectable != selectable){
            isSelectable = selectable;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return	mHotNews==null?0:mHotNews.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list or an out-of-range index instead of throwing.
        return mHotNews==null||mHotNews.size()==0||position<0||position>=mHotNews.size()?null:mHotNews.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Returns the live list reference, so changes made through it affect this adapter and need
     * notifyDataSetChanged to show.
     */
    public List<HotNewsResult.HotNews> getDataList(){
    	return this.mHotNews;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_news_circle, parent, false);
			holder = new ViewHolder();
			holder.ivThumb = (WebImageView) convertView.findViewById(R.id.iv_thumb);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setTextSize(fontSizeTopic);// 设置字体大小
		holder.tvTime.setTextSize(fontSizePrompt);
		holder.tvSource.setTextSize(fontSizePrompt);

		// Unlike getItem, this reads the list directly, so the list must be non-null and position
		// valid.
		HotNewsResult.HotNews hotNews = mHotNews.get(position);
		holder.tvTitle.setText(hotNews.getTitle());
		// Every row shows the same mRefresh value, or nothing while it is null.
		holder.tvTime.setText(mRefresh);
		holder.tvSource.setText(hotNews.getSource());
		String imgUrl = hotNews.getImageUrls();
		// Thumbnails load without extra headers; an empty or null URL hides the view so a recycled
		// row does not keep the previous image.
		if (!TextUtils.isEmpty(imgUrl)) {
			Logger.i(TAG, imgUrl);
			holder.ivThumb.setDefaultImageResId(R.drawable.default_img_bg);
			holder.ivThumb.setImageUrl(imgUrl, null);
			holder.ivThumb.setVisibility(View.VISIBLE);
		} else {
			holder.ivThumb.setVisibility(View.GONE);
		}
		return convertView;
	}

    static class ViewHolder{
        WebImageView ivThumb;
        TextView tvTime;
        TextView tvSource;
        TextView tvTitle;
    }
}
