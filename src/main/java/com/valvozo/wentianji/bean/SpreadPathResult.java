/*
 * Maps the reports of one news item; each SpreadPath is a flat set of strings that
 * News.spreadPathToNews turns into a News.
 */
package com.valvozo.wentianji.bean;

import java.util.List;

/**
 * The reports of a news item in time order, the first report first. url is the page of the
 * report; rank is set by the client.
 */
public class SpreadPathResult extends BaseResult {
    
    /**
     * Null when the reply has no result key; otherwise it keeps the order of the JSON array.
     */
    private List<SpreadPath> result;

    public List<SpreadPath> getResult() {
        return result;
    }

    public void setResult(List<SpreadPath> result) {
        this.result = result;
    }

    public static class SpreadPath {
        
        private String title;
        /**
         * spreadPathToNews puts this one value into both sourceURL and detailUrl.
         */
        private String url;
        private String logoImage;
        /**
         * Becomes the source of the built News, and logoImage becomes its imageUrls.
         */
        private String from;
        private String time;
        /**
         * A string, not a number, and spreadPathToNews leaves it out of the News.
         */
        private String rank;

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

        public String getLogoImage() {
            return logoImage;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }
}
