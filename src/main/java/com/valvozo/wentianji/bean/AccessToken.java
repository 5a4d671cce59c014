/*
 * Holds the saved login session as a plain bean: each field is read and written only through its
 * own getter and setter, with no checks, so null and empty strings are kept exactly as given.
 */
package com.valvozo.wentianji.bean;

/**
 * The stored login session (AccessTokenKeeper). loggedIn is true for a phone/third-party account,
 * imei true for a tourist known only by the device.
 */
public class AccessToken {
    
    private String loginname;
    private String nickname;
    /**
     * Defaults to false, so a new instance counts as not logged in until setLoggedIn(true) is
     * called.
     */
    private boolean loggedIn;
    private String uid;
    private String token;
    private String tjId;
    private String logintype;
    /**
     * Also false by default and set apart from loggedIn; nothing here stops both flags from being
     * true, or both from being false.
     */
    private boolean imei;

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTjId() {
        return tjId;
    }

    public void setTjId(String tjId) {
        this.tjId = tjId;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public boolean isImei() {
        return imei;
    }

    public void setImei(boolean imei) {
        this.imei = imei;
    }
}
