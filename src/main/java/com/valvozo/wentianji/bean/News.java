/*
 * Carries one news item both as a JSON bean and as an Android Parcelable. writeToParcel and the
 * Parcel constructor must list the twenty fields in the same order, and CREATOR is how Android
 * rebuilds an item from a parcel. The three static converters copy the server beans HotNews,
 * NewsDetail and SpreadPath into a fresh plain News, filling summary with "" and keeping collected
 * as "false" when the source has none.
 */
package com.valvozo.wentianji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item of a keyword, as the server sends it and the news table stores it. strategyId,
 * keyword, uid, mediaType and imageUriStr (local path of the cached picture) are set by the
 * client. collected is "true" or "false".
 */
public class News implements Parcelable {
    
    private String id;
    private String title;
    private String summary;
    private String source;
    private String sourceURL;
    private String imageUrls;
    private String date;
    private String download;
    private String shareUrl;
    private String detailUrl;
    /**
     * Starts as "false", so an item that is never given a value counts as not collected; a parcel
     * can still put null here if null was written.
     */
    private String collected = "false";
    private String strategyId;
    private String keyword;
    private String uid;
    private String mediaType;
    private String imageUriStr;
    private String pro;
    private String con;
    private String genre;
    private String precision;

    /**
     * Leaves every field null except collected.
     */
    public News() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public News(Parcel parcel) {
        // Each readString takes the next string in the parcel, so a field added, removed or moved
        // here must change the same way in writeToParcel; dropping the title read alone would put
        // summary's string into title and shift every later field by one.
        id = parcel.readString();
        title = parcel.readString();
        summary = parcel.readString();
        source = parcel.readString();
        sourceURL = parcel.readString();
        imageUrls = parcel.readString();
        date = parcel.readString();
        download = parcel.readString();
        shareUrl = parcel.readString();
        detailUrl = parcel.readString();
        collected = parcel.readString();
        strategyId = parcel.readString();
        keyword = parcel.readString();
        uid = parcel.readString();
        mediaType = parcel.readString();
        imageUriStr = parcel.readString();
        pro = parcel.readString();
        con = parcel.readString();
        genre = parcel.readString();
        precision = parcel.readString();
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(source);
        dest.writeString(sourceURL);
        dest.writeString(imageUrls);
        dest.writeString(date);
        dest.writeString(download);
        dest.writeString(shareUrl);
        dest.writeString(detailUrl);
        dest.writeString(collected);
        dest.writeString(strategyId);
        dest.writeString(keyword);
        dest.writeString(uid);
        dest.writeString(mediaType);
        dest.writeString(imageUriStr);
        dest.writeString(pro);
        dest.writeString(con);
        dest.writeString(genre);
        dest.writeString(precision);
    }

    /**
     * Android finds this static field by name to rebuild News objects from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            // Gives an array of the requested size with every slot null.
            return new News[size];
        }
    };

    /**
     * Copies the shared server fields of a hot item into a new plain News; download, strategyId,
     * keyword, uid, mediaType, imageUriStr, pro, con, genre and precision stay null. A null
     * summary becomes "" and a null collected leaves "false", so a hot item with summary null and
     * collected null gives summary "" and collected "false".
     */
    public static News hotNewsToNews(HotNewsResult.HotNews hotNews) {
        News news = new News();
        news.setId(hotNews.getId());
        news.setTitle(hotNews.getTitle());
        news.setSummary(hotNews.getSummary() == null ? "" : hotNews.getSummary());
        news.setSource(hotNews.getSource());
        news.setSourceURL(hotNews.getSourceURL());
        news.setImageUrls(hotNews.getImageUrls());
        news.setDate(hotNews.getDate());
        news.setShareUrl(hotNews.getShareUrl());
        news.setDetailUrl(hotNews.getDetailUrl());
        if (hotNews.getCollected() != null) {
            news.setCollected(hotNews.getCollected());
        }
        return news;
    }

    /**
     * Makes the same copy as hotNewsToNews but also carries download over; the fields the client
     * sets stay null.
     */
    public static News detailNewsToNews(NewsDetailResult.NewsDetail detail) {
        News news = new News();
        news.setId(detail.getId());
        news.setTitle(detail.getTitle());
        news.setSummary(detail.getSummary() == null ? "" : detail.getSummary());
        news.setSource(detail.getSource());
        news.setSourceURL(detail.getSourceURL());
        news.setImageUrls(detail.getImageUrls());
        news.setDate(detail.getDate());
        news.setDownload(detail.getDownload());
        news.setShareUrl(detail.getShareUrl());
        news.setDetailUrl(detail.getDetailUrl());
        if (detail.getCollected() != null) {
            news.setCollected(detail.getCollected());
        }
        return news;
    }

    /**
     * The source page of one report on a spread path.
     */
    public static News spreadPathToNews(SpreadPathResult.SpreadPath path) {
        // Builds a News with no id from one report: url fills both sourceURL and detailUrl, from
        // becomes source, logoImage becomes imageUrls, and summary is "". For a path with from "A"
        // and url "u", the result has source "A", sourceURL "u" and detailUrl "u", with collected
        // still "false".
        News news = new News();
        news.setTitle(path.getTitle());
        news.setSummary("");
        news.setSource(path.getFrom());
        news.setSourceURL(path.getUrl());
        news.setDetailUrl(path.getUrl());
        news.setImageUrls(path.getLogoImage());
        news.setDate(path.getTime());
        return news;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * A string, not a boolean; compare it with "true".
     */
    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getImageUriStr() {
        return imageUriStr;
    }

    public void setImageUriStr(String imageUriStr) {
        this.imageUriStr = imageUriStr;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }
}
