/*
 * Trades an authorization code for an access token. get builds the token URL from manifest
 * meta-data and the code, then starts the background run. getData fetches the raw response on the
 * worker thread. handleDataInUIThread then parses it as JSON on the UI thread and passes the
 * outcome to the subclass's handleGetAccessTokenResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.WXAccessToken;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;

public abstract class WXGetTokenTask extends BaseTask {


    private String tokenStr;
    private String url;

    public void get(String code, Context context) {
        
        url =   TianjiURLCreator.WX_API_URL + "sns/oauth2/access_token?appid="
                + AppUtils.getApplicationMetaData(context, "WX_APP_KEY")
                + "&secret=" 
                + AppUtils.getApplicationMetaData(context, "WX_APP_SECRET")
                + "&code="
                + code
                + "&grant_type=authorization_code";
        
        super.execute();
    }

    @Override
    public void getData() {
        
        tokenStr = TianjiHttpClient.getNotDecompress(url);
        
        // Set even when the fetch returned null; the UI step tests tokenStr instead of this flag.
        getDataSucceed = true;
    }
    
    @Override
    public void handleDataInUIThread() {
        
        if (tokenStr == null) {
            
            handleGetAccessTokenResult(false, null);
        } else {
            
            WXAccessToken token = JsonManager.getInstance().deserialize(tokenStr, WXAccessToken.class);
            // isOK is false and token null both when nothing came back and when the text did not
            // deserialize.
            handleGetAccessTokenResult(token != null, token);
        }
    }
    
    public abstract void handleGetAccessTokenResult(boolean isOK, WXAccessToken token);
}
