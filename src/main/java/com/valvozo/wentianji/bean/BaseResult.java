/*
 * Common base for server response beans: it holds the status and message every result carries and
 * renders itself as JSON through the shared JsonManager in toString.
 */
package com.valvozo.wentianji.bean;

import com.valvozo.wentianji.util.json.JsonManager;

public class BaseResult {
	
    // http请求和内部错误的总体判断
    public static final String STATUS_HTTP_SUCCEED  = "true";
    public static final String STATUS_HTTP_AUTH_FAIL   = "false";
    public static final String STATUS_INNER_FALSE  = "5";
    
    /**
     * JSON key names for the two base fields, spelled the same as the fields status and message.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    
    private String status;
    private String message;
    
    public String getMessage() {
        return message;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    @Override
    public String toString() {
        return JsonManager.getInstance().serialize(this);
    }
    
}
