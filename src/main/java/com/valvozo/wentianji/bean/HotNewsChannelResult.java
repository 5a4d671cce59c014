/*
 * Maps the list of hot-news channels; each HotNewsChannel is a pair of strings, name and code.
 */
package com.valvozo.wentianji.bean;

import java.util.List;

/**
 * The hot-news channels: name is the tab label, code the channel id.
 */
public class HotNewsChannelResult extends BaseResult {
    
    /**
     * Null when the reply has no result key; otherwise it keeps the order of the JSON array.
     */
    private List<HotNewsChannel> result;

    public List<HotNewsChannel> getResult() {
        return result;
    }

    public void setResult(List<HotNewsChannel> result) {
        this.result = result;
    }

    public static class HotNewsChannel {
        
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
