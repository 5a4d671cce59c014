/*
 * Binds user feedback entries to list rows, each showing the feedback text and its post time and,
 * when a reply exists, a reply block with its own time. Rows are recycled through a ViewHolder
 * stored in the view tag, so each bind sets every text and the reply block's visibility. Both
 * times are cut to at most 16 characters.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.FeedbackResult;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter{
    public static final String TAG = "FeedbackAdapter";
    /**
     * Held by reference and must be non-null; getCount and getView read it without checks.
     */
    private List<FeedbackResult.Feedback> feedbacks;
    private LayoutInflater mInflater;
    public FeedbackAdapter(Activity context, List<FeedbackResult.Feedback> feedbacks){
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.feedbacks = feedbacks;
    }
    @Override
    public int getCount() {
        return feedbacks.size();
    }
    @Override
    public Object getItem(int position) {
        return feedbacks.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.lv_item_feedback, parent, false);
            holder = new ViewHolder();
            holder.rlFeedback = (RelativeLayout)convertView.findViewById(R.id.rl_lv_item_feedback_feedback);
            holder.tvFeedback = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_feedback);
            holder.tvFeedbackTime = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_feedback_time);
            holder.rlBack = (RelativeLayout)convertView.findViewById(R.id.rl_lv_item_feedback_back);
            holder.tvBack = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_back);
            holder.tvBackTime = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_back_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position must lie inside the list, since get throws otherwise.
        FeedbackResult.Feedback feedback = feedbacks.get(position);
        holder.tvFeedback.setText(feedback.getContent());
        // A null post time counts as empty. Only values longer than 16 characters are cut to their
        // first 16 (to the minute); shorter ones are shown as they are.
        String feedbackTime = feedback.getPostTime()==null?"":feedback.getPostTime();
        feedbackTime = feedbackTime.length()>16?feedbackTime.substring(0, 16):feedbackTime;
        holder.tvFeedbackTime.setText(feedbackTime);
        // A null or empty reply hides the whole reply block; the other branch sets it visible
        // explicitly because a recycled row may have been hidden for an earlier item.
        if(feedback.getBack() == null || feedback.getBack().equals("")){
            holder.rlBack.setVisibility(View.GONE);
        } else {
            holder.rlBack.setVisibility(View.VISIBLE);
            holder.tvBack.setText(feedback.getBack());
            // The reply time follows the same null and 16-character rule as the post time.
            String backTime = feedback.getUpdateTime()==null?"":feedback.getUpdateTime();
            backTime = backTime.length()>16?backTime.substring(0, 16):backTime;
            holder.tvBackTime.setText(backTime);
        }
        return convertView;
    }
    static class ViewHolder {
        RelativeLayout rlFeedback;
        TextView tvFeedback;
        TextView tvFeedbackTime;
        RelativeLayout rlBack;
        TextView tvBack;
        TextView tvBackTime;
    }
}
