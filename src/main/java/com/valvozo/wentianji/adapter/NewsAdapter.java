/*
 * Feeds the main news list: each row shows title, summary, relative time, source, an optional
 * cropped image and collect and spread-path buttons, with a day header above the first row and
 * wherever the download day changes from the previous item. Font sizes and colors are loaded in
 * the constructor from user settings and resources. Both buttons share this adapter as click
 * listener and carry the bound News in their tag, so onClick acts on whatever item the recycled
 * row currently shows. Collecting and uncollecting flip the item's flag before the request, revert
 * it on error, and keep the pending request in a cache until its callback runs.
 */
package com.valvozo.wentianji.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.SpreadPathActivity;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.ImageParser;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "NewsAdapter";
    private static final boolean DEBUG = false;
    
    private List<News> mNewsList;
    
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds in-flight collect and delete requests under a string key; entries are pushed when a
     * request starts and removed in its callbacks.
     */
    private LoadControlerCache mRequestCache;
    
    public NewsAdapter(Context context, List<News> newsList) {
        mContext = context;
        mNewsList = newsList;
        mInflater = LayoutInflater.from(mContext);
        mRequestCache = new LoadControlerCache();
        // Field initializers, including isNightMode = false further down, run before this body, so
        // the value read here is the one kept.
        isNightMode = UserSettingKeeper.getNightMode(context);
        initFontSizeTopic();
        initFontColor();
    }
    
    /**
     * Swaps the backing list reference without redrawing, so the caller must call
     * notifyDataSetChanged afterwards; a null list is tolerated by getCount and getItem.
     */
    public void setNewsList(List<News> newsList) {
        this.mNewsList = newsList;
    }
    
    private float fontSizeTopic = 0;
    private float fontSizeContent = 0;
    private float fontSizePrompt = 0;
    private int fontColorDarkGray;
    private int fontColorLightGray;
    private int fontColorNormalGray;
    private int fontColorSmallGray;
    private boolean isNightMode = false;
    
    /**
     * "1" selects the small set, "3" the big set and anything else the normal set; for example "1"
     * gives topic SMALL, content SMALLER, prompt SMALLEST. Being public, it can be re-run after
     * the setting changes, followed by notifyDataSetChanged to apply it. The stored mark must be
     * non-null.
     */
    public void initFontSizeTopic() {
        String fontSizeMark = UserSettingKeeper.getFontSetting(mContext);
        if (fontSizeMark.equals("1")) {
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
        // Colors are resolved once into ints here rather than on each bind.
        fontColorDarkGray = mContext.getResources().getColor(R.color.dark_gray);
        fontColorLightGray = mContext.getResources().getColor(R.color.light_gray);
        fontColorNormalGray = mContext.getResources().getColor(R.color.normal_gray);
        fontColorSmallGray = mContext.getResources().getColor(R.color.small_gray);
    }
    
    public List<News> getNewsList() {
        return this.mNewsList;
    }
    
    @Override
    public int getCount() {
        return mNewsList != null ? mNewsList.size() : 0;
    }
    
    @Override
    public News getItem(int position) {
        // Returns null for a null list or an index outside 0 to size-1 instead of throwing.
        return mNewsList != null && position >= 0 && position < mNewsList.size() ? mNewsList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The result is used without a null check, so position must be valid.
        News news = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_news, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_news_title_tv);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.item_news_summry_tv);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_news_time);
            viewHolder.tvSource = (TextView) convertView.findViewById(R.id.item_news_source);
            viewHolder.ivImage = (WebImageView) convertView.findViewById(R.id.item_news_iv);
            
            viewHolder.llCollect = (ViewGroup) convertView.findViewById(R.id.ll_collect);
            viewHolder.llSpread = (ViewGroup) convertView.findViewById(R.id.ll_spread_path);
            viewHolder.ivCollect = (ImageView) viewHolder.llCollect.findViewById(R.id.iv_collect);
    
            // 日期
            viewHolder.llTimeBar = (ViewGroup) convertView.findViewById(R.id.ll_time_bar);
            viewHolder.tvTimeDay = (TextView) convertView.findViewById(R.id.tv_time_day);
            //测试新闻
            viewHolder.llTest = (ViewGroup) convertView.findViewById(R.id.item_news_ll_test);
            viewHolder.tvTest = (TextView) convertView.findViewById(R.id.item_news_test_tv);
            
            // Listeners and the crop setting are attached once at inflation; they stay on the view
            // when it is recycled.
            viewHolder.llCollect.setOnClickListener(this);
            viewHolder.llSpread.setOnClickListener(this);
            
            viewHolder.ivImage.setNeedCrop(true);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Re-tagged on every bind so a click on a recycled row reaches the item now shown, not the
        // one the row was created for.
        viewHolder.llCollect.setTag(news);
        viewHolder.llSpread.setTag(news);
        // 根据是否收藏设置收藏全图
        if ("true".equals(news.getCollected())) {
            viewHolder.ivCollect.setImageLevel(1);
        } else {
            viewHolder.ivCollect.setImageLevel(0);
        }
        
        viewHolder.tvTitle.setTextSize(fontSizeTopic);// 设置字体大小
        viewHolder.tvSummary.setTextSize(fontSizeContent);
        viewHolder.tvTimeDay.setTextSize(fontSizePrompt);
        viewHolder.tvSource.setTextSize(fontSizePrompt);
        viewHolder.tvTest.setTextSize(fontSizePrompt);
        viewHolder.tvTime.setTextSize(fontSizePrompt);
    
        // time2Interval turns the item's date into the displayed time text.
        viewHolder.tvTime.setText(TimeUtils.time2Interval(news.getDate()));
        
        viewHolder.tvSource.setText(news.getSource());
        
        viewHolder.tvTitle.setText(news.getTitle());
        
        // A null or blank summary clears the text, which also wipes a summary left on a recycled
        // row; otherwise a fixed prefix is prepended and ImageParser.strToImage builds the text
        // for this TextView.
        if(null != news.getSummary() && !"".equals(news.getSummary().trim())){
            viewHolder.tvSummary.setText(ImageParser.getInstance().strToImage("#00 " + news.getSummary(), viewHolder.tvSummary));
        }else{
            viewHolder.tvSummary.setText("");
        }
        // Images load with a Referer header set to the item's source URL; an empty URL hides the
        // image view.
        if (!TextUtils.isEmpty(news.getImageUrls())) {
            viewHolder.ivImage.setDefaultImageResId(R.drawable.default_img_bg);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", news.getSourceURL());
            viewHolder.ivImage.setImageUrl(news.getImageUrls(), headers);
            viewHolder.ivImage.setVisibility(View.VISIBLE);
    
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
        
        // 处理日期显示
        if (position == 0) {
            viewHolder.llTimeBar.setVisibility(View.VISIBLE);
            viewHolder.tvTimeDay.setText("最新追踪");
        } else {
            News pre = getItem(position - 1);
            if (TimeUtils.isOtherDay(pre.getDownload(), news.getDownload())) {
                viewHolder.llTimeBar.setVisibility(View.VISIBLE);
                viewHolder.tvTimeDay.setText(news.getDownload().subSequence(0, 10));
            } else {
                viewHolder.llTimeBar.setVisibility(View.GONE);
            }
        }
    
        // 测试
        Logger.isDebugMode();
        // The test block is hidden on every bind.
        viewHolder.llTest.setVisibility(View.GONE);
        
        return convertView;
    }
    
    @Override
    public void onClick(View v) {
        // The tag is the News set during the last bind; both handled ids are the button
        // containers.
        News news = (News) v.getTag();
        switch (v.getId()) {
            case R.id.ll_collect:
                if ("true".equals(news.getCollected())) {
                    delCollection(news, v);
                } else {
                    collectNews(news, v);
                }
                break;
            case R.id.ll_spread_path:
                goSpreadPath(news);
                break;
            default:
                break;
        }
    }
    
    /**
     * Sends both the id and the whole item; putExtra with an object requires News to be
     * Serializable or Parcelable.
     */
    private void goSpreadPath(News news) {
        Intent intent = new Intent(mContext, SpreadPathActivity.class);
        intent.putExtra("newsId", news.getId());
        intent.putExtra("news", news);
        mContext.startActivity(intent);
    }
    
    /**
     * The flag is set before the request is sent and set back to "false" on error. The request is
     * stored under its action id and removed on either outcome.
     */
    private void collectNews(final News news, View view) {
        // The row is not redrawn here; the icon changes when onSuccess calls notifyDataSetChanged.
        news.setCollected("true");
        LoadControler control = CollectionModel.getInstance().collectNews(mContext, news, new CollectionModel.CollectionCallback() {
            @Override
            public void onSuccess(List<CollectionsResult.NewsCollection> datas, String urls, int actionId) {
                // 收藏成功,更新UI
                NewsAdapter.this.notifyDataSetChanged();
                mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");
            }
            
            @Override
            public void onError(String result, String errorcode, int actionId) {
                // The error text is shown and the flag restored; the icon reflects it on the next
                // bind.
                MessageUtils.showSimpleMessage(mContext, result);
                // 收藏失败
                news.setCollected("false");
                mRequestCache.removeRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "");
            }
        });
        
        mRequestCache.pushRequest(TianjiURLCreator.ACTION_ADD_NEWS_COLLECT + "", control);
    }
    
    /**
     * Mirrors collectNews for uncollecting: the flag becomes "false" first and returns to "true"
     * on error. The request is cached only when deleteCollection returns a control, and the
     * callbacks remove it by the actionId they receive rather than by ACTION_DELETE_COLLECTION.
     */
    private void delCollection(final News news, View view) {
        news.setCollected("false");
        LoadControler control = CollectionModel.getInstance().deleteCollection(mContext, news,
                new CollectionModel.CollectionCallback() {
                    @Override
                    public void onError(String result, String errorcode, int actionId) {
                        // 取消收藏连,恢复收藏状态
                        news.setCollected("true");
                        mRequestCache.removeRequest(actionId + "");
                    }
                    
                    @Override
                    public void onSuccess(List<CollectionsResult.NewsCollection> datas, String urls, int actionId) {
                        // 取消收藏成功
                        NewsAdapter.this.notifyDataSetChanged();
                        mRequestCache.removeRequest(actionId + "");
                    }
                });
        if (control != null) {
            mRequestCache.pushRequest(TianjiURLCreator.ACTION_DELETE_COLLECTION + "", control);
        }
    }
    
    /**
     * Built once per inflated row and kept in that row's tag.
     */
    private static class ViewHolder {
        TextView tvTitle;
        WebImageView ivImage;
        TextView tvSummary;
        TextView tvTime;
        TextView tvSource;
    
        ViewGroup llCollect;
        ViewGroup llSpread;
        ImageView ivCollect;
    
        ViewGroup llTimeBar;
        
        TextView tvTimeDay;
        
        // 测试
        ViewGroup llTest;
        TextView tvTest;
    }
    
}
