/*
 * Maps the user's feedback list from JSON; each Feedback item is a flat set of strings: content,
 * postTime, back and updateTime.
 */
package com.valvozo.wentianji.bean;

import java.util.List;

/**
 * The user's feedback with the replies. back is the reply, empty while there is none.
 */
public class FeedbackResult extends BaseResult {
    
    /**
     * fastjson takes the key from the setter name, so the list is read only from a key spelled
     * fedback, and it stays null when that key is missing.
     */
    private List<Feedback> fedback;

    public List<Feedback> getFedback() {
        return fedback;
    }

    public void setFedback(List<Feedback> fedback) {
        this.fedback = fedback;
    }

    public static class Feedback {
        
        private String content;
        private String postTime;
        private String back;
        private String updateTime;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPostTime() {
            return postTime;
        }

        public void setPostTime(String postTime) {
            this.postTime = postTime;
        }

        public String getBack() {
            return back;
        }

        public void setBack(String back) {
            this.back = back;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
