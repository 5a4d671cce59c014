/*
 * Plain response bean for the version check, adding update, about-text, stock-data and MQTT server
 * fields to the base status and message. Every field is a String with its own getter and setter,
 * and the accessor names keep the snake_case field names, such as getAndroid_version.
 */
package com.valvozo.wentianji.bean;

/**
　　* @ClassName VersionResult
　　* @Description 版本更新结果
　　*
 */
public class VersionResult extends BaseResult {
    
    /**
     * The version is kept as text; this class does no comparison against the installed version, so
     * callers must handle that.
     */
    private String android_version;  //更新版本
    private String android_download_path;  //更新下载地址
    private String android_download_fname;  //更新下载文件名
    /**
     * This field is held as text like every other field here, including flags and sizes; nothing
     * in this class converts or validates any of them.
     */
    private String android_download;  //是否从服务器下载
    private String about1;  //关于 第一段
    private String about2;  //关于 第二段
    private String about3;  //关于 第三段
    /**
     * stock_update and stock_address go together as a status for stock data plus the location to
     * fetch it from.
     */
    private String stock_update;  //更新状态
    private String stock_address;  //股票更新地址
    private String android_mqtt_addr;  //mqtt服务器地址
    private String android_description;  //更新描述
    /**
     * The size is not parsed here, so its unit and format are left to whatever code displays it.
     */
    private String android_size;  //更新大小
    
    
    public String getAndroid_mqtt_addr() {
        return android_mqtt_addr;
    }
    public void setAndroid_mqtt_addr(String android_mqtt_addr) {
        this.android_mqtt_addr = android_mqtt_addr;
    }
    public String getStock_update() {
        return stock_update;
    }
    public void setStock_update(String stock_update) {
        this.stock_update = stock_update;
    }
    public String getStock_address() {
        return stock_address;
    }
    public void setStock_address(String stock_address) {
        this.stock_address = stock_address;
    }
    public String getAndroid_description() {
        return android_description;
    }
    public void setAndroid_description(String android_description) {
        this.android_description = android_description;
    }
    public String getAndroid_version() {
        return android_version;
    }
    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }
    public String getAndroid_size() {
        return android_size;
    }
    public void setAndroid_size(String android_size) {
        this.android_size = android_size;
    }
    public String getAndroid_download_fname() {
        return android_download_fname;
    }
    public void setAndroid_download_fname(String android_download_fname) {
        this.android_download_fname = android_download_fname;
    }
    public String getAndroid_download_path() {
        return android_download_path;
    }
    public void setAndroid_download_path(String android_download_path) {
        this.android_download_path = android_download_path;
    }
    public String getAndroid_download() {
        return android_download;
    }
    public void setAndroid_download(String android_download) {
        this.android_download = android_download;
    }
    public String getAbout1() {
        return about1;
    }
    public void setAbout1(String about1) {
        this.about1 = about1;
    }
    public String getAbout2() {
        return about2;
    }
    public void setAbout2(String about2) {
        this.about2 = about2;
    }
    public String getAbout3() {
        return about3;
    }
    public void setAbout3(String about3) {
        this.about3 = about3;
    }
    
    
}
