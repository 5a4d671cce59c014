/*
 * Fetches a user profile for an access token. get builds the userinfo URL from the token's access
 * token and openid, then starts the background run. getData downloads the response on a worker
 * thread. handleDataInUIThread deserializes it on the UI thread, logs the raw text and reports to
 * handleGetUserResult.
 */
package com.valvozo.wentianji.task;

import android.content.Context;

import com.valvozo.wentianji.bean.WXAccessToken;
import com.valvozo.wentianji.bean.WXUserinfo;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

public abstract class WXGetUserinfoTask extends BaseTask {

    private String userinfoStr;
    private String url;
    private Context mContext;
    
    public WXGetUserinfoTask(Context context) {
        mContext = context;
    }
        
    /**
     * token must be non-null, because its getters are called straight away to build the URL.
     */
    public void get(WXAccessToken token) {
        
        url = TianjiURLCreator.WX_API_URL + "sns/userinfo?access_token="
                + token.getAccess_token() + "&openid="
                + token.getOpenid();
        
        super.execute();
    }

    @Override
    public void getData() {
        
        userinfoStr = TianjiHttpClient.getNotDecompress(url);
        
        getDataSucceed = true;
    }
    
    @Override
    public void handleDataInUIThread() {
        
        if (userinfoStr == null) {
            
            handleGetUserResult(false, null);
        } else {
            
            WXUserinfo userinfo = JsonManager.getInstance().deserialize(userinfoStr, WXUserinfo.class);
            Logger.i("BaseModel", userinfoStr);
            // A false isOK means either no response or JSON that did not deserialize; userinfo is
            // null in both cases.
            handleGetUserResult(userinfo != null, userinfo);
        }
    }
    
    public abstract void handleGetUserResult(boolean isOK, WXUserinfo userinfo);

}
