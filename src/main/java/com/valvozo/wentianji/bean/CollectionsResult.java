/*
 * Maps one page of collected news from JSON: result holds the items, and each item carries the
 * server fields plus a selected flag that only the app sets.
 */
package com.valvozo.wentianji.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's collected news. url is the detail URL of the news.
 */
public class CollectionsResult extends BaseResult {
    
    /**
     * Stays null when the reply has no result key, so read it with a null check.
     */
    private List<NewsCollection> result;

    public List<NewsCollection> getResult() {
        return result;
    }

    public void setResult(List<NewsCollection> result) {
        this.result = result;
    }

    /**
     * Implements Serializable, so an item can go through Java object serialization; selected is
     * not transient, so that path keeps its value.
     */
    public static class NewsCollection implements Serializable {
        private static final long serialVersionUID = 1L;
        
        private String nid;
        private String title;
        private String url;
        private String shareUrl;
        private String imgUrl;
        private String time;
        // 列表中是否选中，只在本地使用
        private boolean selected = false;

        public String getNid() {
            return nid;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Tells fastjson to leave selected out when it writes JSON, so a list sent back to the
         * server has no selected key.
         */
        @JSONField(serialize = false)
        public boolean isSelected() {
            return selected;
        }

        /**
         * Tells fastjson to ignore any selected key while parsing, so each item from the server
         * starts unselected.
         */
        @JSONField(deserialize = false)
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
