/*
 * Turns the Weibo SDK's three authorization callbacks into one abstract handleAuthResult call that
 * carries a result code. A cancel maps to AUTH_CANCEL and an SDK exception maps to AUTH_FAIL. On
 * completion, the method builds an access token from the returned Bundle and passes it with
 * AUTH_OK only when the token's session is valid. Every other path passes a null token.
 */
package com.valvozo.wentianji.auth.sina;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class MWeiboAuthListener implements WeiboAuthListener {
    
    /**
     * These are the values handed to handleAuthResult as its type argument; only AUTH_OK arrives
     * together with a non-null token.
     */
    public static final int AUTH_OK = 0;
    public static final int AUTH_CANCEL = 1;
    public static final int AUTH_FAIL = 2;
    
    private Context context;
    
    public MWeiboAuthListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel() {
        handleAuthResult(AUTH_CANCEL, null);
    }

    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String idstr = values.getString("uid");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
        accessToken.setUid(idstr);
        // Token 无效时按授权失败处理
        if(accessToken.isSessionValid()){
            handleAuthResult(AUTH_OK, accessToken);
        }else{
            handleAuthResult(AUTH_FAIL, null);
        }
    }

    @Override
    public void onWeiboException(WeiboException we) {
        handleAuthResult(AUTH_FAIL, null);
    }
    
    
    /**
     * 
    　　* @Title: handleAuthResult 
    　　* @Description: 处理授权回调结果 
    　　* @param type
    　　* @param token 
     */
    public abstract void handleAuthResult(int type, Oauth2AccessToken token);
}
