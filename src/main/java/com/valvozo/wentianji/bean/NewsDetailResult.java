package com.valvozo.wentianji.bean;

/**
 * One news item fetched by its id (a push click).
 */
public class NewsDetailResult extends BaseResult {
    
    private NewsDetail news;

    public NewsDetail getNews() {
        return news;
    }

    public void setNews(NewsDetail news) {
        this.news = news;
    }

    /** The news item: the fields of News that the server sends for it. */
    public static class NewsDetail extends News {
    }
}
