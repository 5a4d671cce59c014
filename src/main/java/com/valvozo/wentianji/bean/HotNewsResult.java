package com.valvozo.wentianji.bean;

import java.util.List;

/**
 * One page of a hot-news channel; refreshDate is the time the server last refreshed it.
 */
public class HotNewsResult extends BaseResult {
    
    private String refreshDate;
    private List<HotNews> result;

    public String getRefreshDate() {
        return refreshDate;
    }

    public void setRefreshDate(String refreshDate) {
        this.refreshDate = refreshDate;
    }

    public List<HotNews> getResult() {
        return result;
    }

    public void setResult(List<HotNews> result) {
        this.result = result;
    }

    public static class HotNews {
        
        private String id;
        private String title;
        private String summary;
        private String source;
        private String sourceURL;
        private String imageUrls;
        private String date;
        private String shareUrl;
        private String detailUrl;
        private String collected;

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

        public String getCollected() {
            return collected;
        }

        public void setCollected(String collected) {
            this.collected = collected;
        }
    }
}
