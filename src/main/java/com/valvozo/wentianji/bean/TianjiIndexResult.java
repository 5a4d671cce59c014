/*
 * Maps three groups of figures for a keyword, nested as result, then hotRanking, mediaKind and
 * newsWeb, each holding a data list of small string-only items. Every level is a separate bean, so
 * a missing key leaves that level null and everything below it unreachable; read down with a null
 * check at each step. Numbers stay strings, so a chart or a total needs them parsed first:
 * Integer.parseInt("12") gives 12, while a blank or null size throws NumberFormatException.
 */
package com.valvozo.wentianji.bean;

import java.util.List;

/**
 * Figures of a keyword: news count per day (hotRanking), share per media kind (mediaKind) and
 * count per news site (newsWeb). All values are strings.
 */
public class TianjiIndexResult extends BaseResult {
    
    /**
     * Null when the reply has no result object.
     */
    private TianjiIndex result;

    public TianjiIndex getResult() {
        return result;
    }

    public void setResult(TianjiIndex result) {
        this.result = result;
    }

    /**
     * Holds the three groups; any of them is null when its key is missing.
     */
    public static class TianjiIndex {
        
        private HotRanking hotRanking;
        private MediaKind mediaKind;
        private NewsWeb newsWeb;

        public HotRanking getHotRanking() {
            return hotRanking;
        }

        public void setHotRanking(HotRanking hotRanking) {
            this.hotRanking = hotRanking;
        }

        public MediaKind getMediaKind() {
            return mediaKind;
        }

        public void setMediaKind(MediaKind mediaKind) {
            this.mediaKind = mediaKind;
        }

        public NewsWeb getNewsWeb() {
            return newsWeb;
        }

        public void setNewsWeb(NewsWeb newsWeb) {
            this.newsWeb = newsWeb;
        }

        public static class HotRanking {
            
            /**
             * One item per day, in the order of the JSON array.
             */
            private List<HotRankingItem> data;

            public List<HotRankingItem> getData() {
                return data;
            }

            public void setData(List<HotRankingItem> data) {
                this.data = data;
            }

            /**
             * Pairs a time string with a size string; nothing here checks that the times are
             * unique or sorted.
             */
            public static class HotRankingItem {
                
                private String time;
                /**
                 * The day's count as text, for example "35"; parse it before use.
                 */
                private String size;

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getSize() {
                    return size;
                }

                public void setSize(String size) {
                    this.size = size;
                }
            }
        }

        public static class MediaKind {
            
            /**
             * One item per media kind, each made of a name and a size string.
             */
            private List<MediaKindItem> data;

            public List<MediaKindItem> getData() {
                return data;
            }

            public void setData(List<MediaKindItem> data) {
                this.data = data;
            }

            public static class MediaKindItem {
                
                private String name;
                /**
                 * Kept as a string, like every figure in this file.
                 */
                private String size;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getSize() {
                    return size;
                }

                public void setSize(String size) {
                    this.size = size;
                }
            }
        }

        public static class NewsWeb {
            
            /**
             * One item per news site.
             */
            private List<NewsWebItem> data;

            public List<NewsWebItem> getData() {
                return data;
            }

            public void setData(List<NewsWebItem> data) {
                this.data = data;
            }

            public static class NewsWebItem {
                
                private String showName;
                private String logoImage;
                /**
                 * Both counts are strings and are set separately, so neither is derived from the
                 * other here.
                 */
                private String totalSize;
                private String todaySize;

                public String getShowName() {
                    return showName;
                }

                public void setShowName(String showName) {
                    this.showName = showName;
                }

                public String getLogoImage() {
                    return logoImage;
                }

                public void setLogoImage(String logoImage) {
                    this.logoImage = logoImage;
                }

                public String getTotalSize() {
                    return totalSize;
                }

                public void setTotalSize(String totalSize) {
                    this.totalSize = totalSize;
                }

                public String getTodaySize() {
                    return todaySize;
                }

                public void setTodaySize(String todaySize) {
                    this.todaySize = todaySize;
                }
            }
        }
    }
}
