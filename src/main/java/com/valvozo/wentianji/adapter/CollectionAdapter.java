/*
 * Binds a list of saved news collections to list rows, each showing the title, the date part of
 * the save time with a fixed label, an optional thumbnail and, in selection mode, a check icon.
 * Text sizes are chosen once in the constructor from the user's font setting and applied on every
 * bind. Row views are recycled through a ViewHolder kept in the view's tag, so every bind resets
 * visibility and text instead of relying on inflated defaults. setSelectable switches the check
 * icons on or off and redraws only when the mode actually changes.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter{
    public static final String TAG = "CollectionAdapter";
    private Context context;
    /**
     * Held by reference, not copied, and must be non-null because getCount and getView read it
     * directly; changes made by the caller show up after notifyDataSetChanged.
     */
    private List<CollectionsResult.NewsCollection> collections;
    private LayoutInflater mInflater;
    private float fontSizeTopic = 0;
    private float fontSizeContent = 0;
    private float fontSizePrompt = 0;
    private boolean isSelectable;
    private boolean isNightMode;
    public CollectionAdapter(Activity context, List<CollectionsResult.NewsCollection> collections, boolean isNightMode){
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.collections = collections;
        this.isNightMode = isNightMode;
        // Font sizes are read only here, so a later change to the setting is not picked up by this
        // adapter instance.
        initFontSizeTopic();
    }
    /**
     * Maps the stored font mark to three sizes: "1" gives the small set, "3" the big set, and any
     * other value the normal set; for example "3" yields topic BIG, content NORMAL, prompt SMALL.
     * The mark must be non-null since equals is called on it.
     */
    private void initFontSizeTopic(){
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
    public void setSelectable(boolean selectable){
        // Redraws only on a real change, so repeated calls with the same value do nothing.
        if(isSelectable != selectable){
            isSelectable = selectable;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return collections.size();
    }
    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.lv_item_collection, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.ivSelect = (ImageView)convertView.findViewById(R.id.iv_select);
            holder.ivNews =  (WebImageView)convertView.findViewById(R.id.iv_news);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setTextSize(fontSizeTopic);//设置字体大小
        holder.tvTime.setTextSize(fontSizePrompt);
        holder.tvTitle.setTextSize(fontSizeTopic);
    
        CollectionsResult.NewsCollection collection = collections.get(position);
        // Visibility and level are set on every bind because a recycled row may still show the
        // previous item's state; level 1 marks a selected item, level 0 an unselected one.
        if(isSelectable){
            holder.ivSelect.setVisibility(View.VISIBLE);
            if(collection.isSelected()){
                holder.ivSelect.setImageLevel(1);
            } else {
                holder.ivSelect.setImageLevel(0);
            }
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(collection.getTitle());
        // The save time is cut by trimTime to at most 10 characters and a fixed label is appended.
        holder.tvTime.setText(trimTime(collection.getTime())+" 收藏");
        String imgUrl = collection.getImgUrl();
        // A thumbnail is shown only for a non-empty URL that gifCheck rejects, and it is requested
        // with a Referer header set to the collection's page URL; otherwise the image view is
        // hidden.
        if(!TextUtils.isEmpty(imgUrl) && !MBitmapUtils.gifCheck(imgUrl)){
            holder.ivNews.setDefaultImageResId(R.drawable.default_img_bg);
            holder.ivNews.setVisibility(View.VISIBLE);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", collection.getUrl());
            holder.ivNews.setImageUrl(imgUrl, headers);
        } else {
            holder.ivNews.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Returns the first 10 characters when the string has at least 10, so a 19-character timestamp
     * becomes 10 characters; shorter strings come back unchanged. A null time throws.
     */
    private String trimTime(String time){
        if(time.length()>=10){
            return time.substring(0, 10);
        }
        return time;
    }
    
    static class ViewHolder{
        TextView tvTime;
        TextView tvTitle;
        ImageView ivSelect;
        WebImageView ivNews;
    }
}
