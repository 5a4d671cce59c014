/*
 * Maps the reply of a login into five strings, next to whatever BaseResult holds.
 */
package com.valvozo.wentianji.bean;

/**
 * Reply of a login. isIMEI is "true" for a tourist login, "false" for an account.
 */
public class LoginResult extends BaseResult {
    
    private String token;
    private String uid;
    private String tjId;
    private String userName;
    /**
     * A string, not a boolean: test it with "true".equals(isIMEI), which also gives false when the
     * key is missing and the field is null.
     */
    private String isIMEI;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTjId() {
        return tjId;
    }

    public void setTjId(String tjId) {
        this.tjId = tjId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsIMEI() {
        return isIMEI;
    }

    public void setIsIMEI(String isIMEI) {
        this.isIMEI = isIMEI;
    }
}
