/*
 * Parcelable bean for a stock expert or featured user, also reused to carry answer-update push
 * notifications, with an optional linked Stock. Every string field starts non-null after plain
 * construction: "0" for the follower count and empty for the rest, so a new object can be shown
 * without null checks. Parcelling writes twelve strings, then two booleans encoded as text, then
 * the nested Stock. Equality looks only at strategyId.
 */
package com.valvozo.wentianji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvozo.wentianji.util.TimeUtils;

import java.util.Date;

public class Strategy implements Parcelable {
    
    // 股票专家 / 问天达人ID
    private String strategyId = "";
    // 股票专家 / 问天达人名称
    private String strategyName = "";
    // 关注当前专家或达人的人数
    private String strategyCount = "0";
    // 专家或达人最新资讯的时间
    private String lastNewsTime = "";
    // 股票问答 达人更新问答推送消息 通知id shareId
    private String stggreId = "";
    // 分享URL
    private String shareUrl = "";
    // 股票问答 达人更新问答推送消息 内容日期
    private String title = "";
    // 股票问答 达人更新问答推送消息 问答内容ID
    private String nid = "";
    // 股票问答 达人更新问答推送消息 本次回复 总时长
    private String totalHours = "";
    // 股票问答 达人更新问答推送消息 本次回复 总条数
    private String totalCount = "";
    // 股票问答 达人更新问答推送消息 本次回复 当日条数
    private String todayCount = "";
    
    private String uid = "";
    
    /**
     * isSelected is in-memory selection state only; writeToParcel skips it, so a copy rebuilt from
     * a Parcel always starts unselected.
     */
    private boolean isStock = false;
    private boolean isFollowed = false;
    private boolean isSelected = false;
    
    //关联的股票信息
    private Stock stock;
    
    public Strategy() {
        super();
    }
    
    /**
     * Mirrors writeToParcel field for field; adding a field on one side without the other shifts
     * every later read by one slot.
     */
    public Strategy(Parcel parcel) {
        strategyId = parcel.readString();
        strategyName = parcel.readString();
        strategyCount = parcel.readString();
        lastNewsTime = parcel.readString();
        stggreId = parcel.readString();
        shareUrl = parcel.readString();
        title = parcel.readString();
        nid = parcel.readString();
        totalHours = parcel.readString();
        totalCount = parcel.readString();
        todayCount = parcel.readString();
        uid = parcel.readString();
        // Booleans travel as "true"/"false" strings; Boolean.valueOf gives false for any other
        // text, including null.
        isStock = Boolean.valueOf(parcel.readString());
        isFollowed = Boolean.valueOf(parcel.readString());
        // Passing Stock's class loader lets the nested Parcelable class be resolved on read; a
        // stock written as null reads back as null.
        stock = parcel.readParcelable(Stock.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strategyId);
        dest.writeString(strategyName);
        dest.writeString(strategyCount);
        dest.writeString(lastNewsTime);
        dest.writeString(stggreId);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeString(nid);
        dest.writeString(totalHours);
        dest.writeString(totalCount);
        dest.writeString(todayCount);
        dest.writeString(uid);
        dest.writeString(Boolean.valueOf(isStock).toString());
        dest.writeString(Boolean.valueOf(isFollowed).toString());
        // The same flags are forwarded so the nested Stock is written under the same context as
        // this object.
        dest.writeParcelable(stock, flags);
    }
    
    /**
     * Builds a placeholder that is marked unfollowed and stamped with the current time, formatted
     * by TimeUtils.dateToString, as its last news time; every other field keeps its default.
     */
    public static Strategy obtainEmptyStrategy() {
        Strategy strategy = new Strategy();
        strategy.setFollowed(false);
        strategy.setLastNewsTime(TimeUtils.dateToString(new Date()));
        return strategy;
    }
    
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isStock() {
        return isStock;
    }

    /**
     * This overload sets the isStock flag, while setStock(Stock) sets the linked stock object;
     * only the argument type decides which one runs.
     */
    public void setStock(boolean isStock) {
        this.isStock = isStock;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Unlike the other getters, this one maps a null id to an empty string; a null can arrive when
     * a null string is read back from a Parcel.
     */
    public String getStggreId() {
        return stggreId == null ? "" : stggreId;
    }

    public void setStggreId(String stggreId) {
        this.stggreId = stggreId;
    }

    public String getStrategyId() {
        return strategyId;
    }
    
    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }
    
    public String getStrategyName() {
        return strategyName;
    }
    
    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }
    
    public String getStrategyCount() {
        return strategyCount;
    }
    
    public void setStrategyCount(String strategyCount) {
        this.strategyCount = strategyCount;
    }
    
    public String getLastNewsTime() {
        return lastNewsTime;
    }
    
    public void setLastNewsTime(String lastNewsTime) {
        this.lastNewsTime = lastNewsTime;
    }
    
    public boolean isFollowed() {
        return isFollowed;
    }
    
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }
    
    public Stock getStock() {
        return stock;
    }
    
    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(String todayCount) {
        this.todayCount = todayCount;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {

        @Override
        public Strategy createFromParcel(Parcel source) {
            return new Strategy(source);
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };

    @Override
    public String toString() {
        return "Strategy [strategyId=" + strategyId + ", strategyName="
                + strategyName + ", strategyCount=" + strategyCount
                + ", lastNewsTime=" + lastNewsTime + ", stggreId=" + stggreId
                + ", shareUrl=" + shareUrl
                + ", title=" + title + ", nid=" + nid + ", totalHours=" + totalHours + ", totalCount="
                + totalCount + ", todayCount=" + todayCount + ", uid=" + uid
                + ", isStock=" + isStock + ", isFollowed=" + isFollowed + ", isSelected="
                + isSelected + ", stock=" + stock + "]";
    }

    /**
     * Strategies are equal when their strategyIds match, and a null id equals nothing, not even
     * itself. For a non-Strategy argument the Object identity check runs, which always gives false
     * here.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (o instanceof Strategy) {
            Strategy des = (Strategy) o;
            ret = strategyId == null ? false : strategyId.equals(des.getStrategyId());
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    
}
