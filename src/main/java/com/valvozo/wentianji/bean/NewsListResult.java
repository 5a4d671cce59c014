/*
 * Maps a reply whose news key holds a list of News items, on top of BaseResult.
 */
package com.valvozo.wentianji.bean;

import java.util.List;

public class NewsListResult extends BaseResult {
    
    private List<News> news;

    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }
}
