/*
 * Builds request URLs for the app's server as plain strings from a base address, the signed-in
 * user's uid and token, and extra path or query parts. Every builder reads the static SERVER_URL
 * at call time, so reassigning it changes all URLs built afterwards. Most token-bearing builders
 * return an empty string when the AccessToken is null or encoding throws, so callers must treat ""
 * as no URL. The ACTION_ integers are separate request-kind codes kept alongside the builders.
 */
package com.valvozo.wentianji.http;

import com.valvozo.wentianji.bean.AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TianjiURLCreator {

    public static final String SERVICE_IP_DOMAIN = "data.newsapp.example";

    public static final String SERVICE_IP = "203.0.113.9";

    public static final String SERVER_URL_DOMAIN = "http://" + SERVICE_IP_DOMAIN + "/";
    public static final String SERVER_URL_IP = "http://" + SERVICE_IP + "/";
    /**
     * Non-final and starting as the IP form, so assigning SERVER_URL_DOMAIN here moves every
     * builder below to the domain form without other changes.
     */
    public static String SERVER_URL = SERVER_URL_IP;

    public static String SERVICE_CURRENT_IP = SERVICE_IP;

    // WeChat's sign-in service (sns/oauth2/access_token, sns/userinfo), used by the WX tasks
    public static String WX_API_URL = "https://api.weixin.qq.com/";

    /**
     * Request-kind codes numbered consecutively from 0x0000 to 0x0017; a new code should take the
     * next free value so that each code stays distinct.
     */
    public static final int ACTION_LOGIN =                  0x0000;
    public static final int ACTION_GET_STRATEGY_LIST =      0x0001;
    public static final int ACTION_DELETE_STRATEGY =        0x0002;
    public static final int ACTION_GET_NEWS_LIST =          0x0003;
    public static final int ACTION_ADD_NEWS_COLLECT =       0x0004;
    public static final int ACTION_GET_NEWS_DETAIL_INFO =   0x0005;
    public static final int ACTION_GET_RECOMMEND_STRATEGY = 0x0006;
    public static final int ACTION_ADD_STRATEGY =           0x0007;
    public static final int ACTION_GET_STOCK_LIST =         0x0008;
    // 注册功能获取验证码
    public static final int ACTION_GET_VCODE =              0x0009;
    // 注册功能
    public static final int ACTION_REGISTER =               0x000A;
    // 找回密码
    public static final int ACTION_FIND_PASSWORD =          0x000B;
    // 获取服务器端意见列表
    public static final int ACTION_GET_FEEDBACK =           0x000C;
    // 发送反馈意见
    public static final int ACTION_SEND_FEEDBACK =          0x000D;
    // 获取用户收藏文章
    public static final int ACTION_GET_COLLECTION =         0x000E;
    // 删除用户所有收藏
    public static final int ACTION_DELETE_COLLECTION =      0x000F;
    // 获取用户文章传播
    public static final int ACTION_GET_SPREAD_PATH =        0x0010;
    // 获取问天机易点首页统计值
    public static final int ACTION_GET_TIANJI_INDEX =       0x0011;
    // 发送PUSH的设置值
    public static final int ACTION_SEND_PUSH_SETTING =      0x0012;
    // 上传用户的device token
    public static final int ACTION_UPLOAD_DEVICE_TOKEN =    0x0013;
    // 发送用户统计信息
    public static final int ACTION_SEND_STATISTICAL_INFO =  0x0014;
    // 获取文章详细内容
    public static final int ACTION_GET_NEWS_DETAIL =        0x0015;

    // 获取热点文章列表
    public static final int ACTION_GET_HOT_NEWS_LIST =      0x0016;
    // 获取热点文章频道类型
    public static final int ACTION_GET_HOT_NEWS_CHANNEL =   0x0017;


    /**
     * Unlike the other uid endpoints, a slash follows the uid before the query: uid 42 and token
     * "a b" give SERVER_URL + "mobile/tianji/getCollectionList/42/?token=a+b".
     */
    public static String getCollectionsURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                // The token goes through URLEncoder because it sits in the query string, so
                // characters such as space, + or = arrive intact; the uid is concatenated as
                // given.
                url = SERVER_URL + "mobile/tianji/getCollectionList/"
                        + aToken.getUid() + "/" + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Same shape as delCollectionsURL, differing only in the addCollection path segment; the uid
     * follows directly with no trailing slash.
     */
    public static String addCollectionURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/addCollection/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    public static String delCollectionsURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/delCollection/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * count becomes a path segment after the uid: uid 42 and count 20 give
     * "mobile/tianji/getStrategyHistoryNews/42/20?token=...".
     */
    public static String getStrategyHistoryNewsURL(AccessToken aToken, int count) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/getStrategyHistoryNews/" + aToken.getUid() + "/" + count
                        + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Although it shares the name of the overload above, this one-argument version targets the
     * searchNews/search endpoint and adds no count.
     */
    public static String getStrategyHistoryNewsURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/searchNews/search/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * addStrategyURL and deleteStrategiesURL differ only in the final newsStrategy action segment
     * (add or delete).
     */
    public static String addStrategyURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/newsStrategy/add/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String deleteStrategiesURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/newsStrategy/delete/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String getStrategyListURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/getStrategyList/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * The fixed segment 0 stands in place of a uid, so the path is the same for every user; aToken
     * is still required, but only for its token.
     */
    public static String getAdvisoryKeywordsURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/tianji/getStrategyList/0" + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * The feedback endpoints live under mobile/support rather than mobile/tianji, but take the
     * same uid path segment and token query.
     */
    public static String sendFeedbackURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/support/feedback/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String getFeedbackURL(AccessToken aToken) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/support/getfeedback/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * No token is added. strategyName goes through URLEncoder while strategyId is concatenated as
     * given, so the id must already be URL-safe. The page values are fixed: id 7 and name "A B"
     * give "...strategyId=7&strategyName=A+B&uid=42&count=10&pageNum=1".
     */
    public static String shareStrategyURL(AccessToken aToken,
            String strategyId, String strategyName){
        String url = "";
        if (aToken != null){
            try {
                url = SERVER_URL + "wap/sharestrategynews.do?strategyId="
                        + strategyId + "&strategyName=" + URLEncoder.encode(strategyName, "utf-8") + "&uid="
                        + aToken.getUid() + "&count=10&pageNum=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * notify, duration and interval become successive path segments and appType follows the token
     * as a second query parameter, none of them encoded: "1", "8", "30", "2" give
     * "subscribe/42/1/8/30?token=...&appType=2".
     */
    public static String sendPushSettingURL(AccessToken aToken, String notify,
            String duration, String interval, String appType) {
        String url = "";
        if (aToken != null) {
            try {
                url = SERVER_URL + "mobile/support/subscribe/" + aToken.getUid() + "/"
                        + notify + "/" + duration + "/" + interval + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8") + "&appType=" + appType;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String sendDeviceTokenURL(AccessToken aToken){
        String url = "";
        if (aToken != null){
            try {
                url = SERVER_URL + "mobile/support/devicetoken/" + aToken.getUid() + "?token="
                        + URLEncoder.encode(aToken.getToken(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * The builders from here to getNewsSourceURL add neither uid nor token; each just appends a
     * fixed path, or for getVersionURL two caller values, to SERVER_URL.
     */
    public static String registerURL(){
        return SERVER_URL + "mobile/register";
    }

    public static String registerV3p1URL(){
        return SERVER_URL + "mobile/register/V3.1";
    }

    public static String loginURL(){
        return SERVER_URL + "mobile/loginnew";
    }

    public static String pLoginURL(){
        return SERVER_URL + "mobile/plogin";
    }

    public static String getVcodeURL(){
        return SERVER_URL + "mobile/getVcode";
    }

    public static String findPasswordURL(){
        return SERVER_URL + "mobile/findPassword";
    }

    public static String getNewsDetailsURL(){
        return SERVER_URL + "mobile/tianji/getDetails";
    }

    /**
     * nowVersion is placed in the path unencoded, so "3.1" with appType "2" gives
     * "mobile/support/latestinfo/3.1?appType=2".
     */
    public static String getVersionURL(String nowVersion, String appType){
        return SERVER_URL + "mobile/support/latestinfo/" + nowVersion + "?" + "appType=" + appType;
    }

    public static String getNewsSourceURL(){
        return SERVER_URL + "mobile/support/newsSourceGenre";
    }

    /**
     * aToken must not be null here, since its uid is read without a check; no token is added to
     * the query.
     */
    public static String getAPPShareURL(AccessToken aToken){
        return SERVER_URL + "wap/sharetj.do?&uid=" + aToken.getUid();
    }


    /**
     * From here to the end, the token builders read aToken without a null check, so a null token
     * throws NullPointerException instead of yielding an empty string.
     */
    public static String getHotNewsChannelsURL(AccessToken aToken){
        String url = "";
        try {
            url = SERVER_URL + "mobile/tianji/hotnewsChanels/"
                    + aToken.getUid() + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The path order is uid/timeCode/chanelCode/pageIndex/pageSize: uid 42, "t1", "c2", page 0 and
     * size 20 give "mobile/tianji/hotnews/42/t1/c2/0/20?token=...". Only the token is encoded.
     */
    public static String getHotNewsURL(AccessToken aToken, String timeCode,
            String chanelCode, int pageIndex, int pageSize){
        String url = "";
        try {
            url = SERVER_URL + "mobile/tianji/hotnews/"
                    + aToken.getUid() + "/" + timeCode + "/" + chanelCode + "/" + pageIndex + "/" + pageSize
                    + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Requests the getNewsSet endpoint, with the same uid-plus-token shape as the builders above.
     */
    public static String getSpreadPathURL(AccessToken aToken){
        String url = "";
        try {
            url = SERVER_URL + "mobile/tianji/getNewsSet/"
                    + aToken.getUid() + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Points at the keyword/analysis endpoint under mobile/tianji.
     */
    public static String getTianjiIndexURL(AccessToken aToken){
        String url = "";
        try {
            url = SERVER_URL + "mobile/tianji/keyword/analysis/"
                    + aToken.getUid() + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

   /**
    * Builds the upload address for time-on-page statistics under mobile/statistics rather than
    * mobile/tianji.
    */
   public static String sendStatisticalInfoUrl(AccessToken aToken){
       String url = "";
       try {
           url = SERVER_URL + "mobile/statistics/timeOnPage/"
                   + aToken.getUid() + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       return url;
   }

   /**
    * Returns a fixed absolute URL on the web host that is independent of SERVER_URL, so switching
    * between the IP and domain forms does not change it.
    */
   public static String getWeiboRedirectUrl(){
       return "http://www.newsapp.example/loginBySinaWeibo.do";
   }
}
