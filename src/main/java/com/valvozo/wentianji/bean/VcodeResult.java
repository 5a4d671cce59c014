/*
 * Response bean that adds a vToken string to the base status and message.
 */
package com.valvozo.wentianji.bean;

public class VcodeResult extends BaseResult {
    
    private String vToken;

    public String getVtoken() {
        return vToken;
    }

    public void setVtoken(String vToken) {
        this.vToken = vToken;
    }
    
    
}
