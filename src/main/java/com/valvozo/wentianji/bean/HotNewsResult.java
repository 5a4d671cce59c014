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

    /** One hot news item: the fields of News that the channel page sends. */
    public static class HotNews extends News {
    }
}
