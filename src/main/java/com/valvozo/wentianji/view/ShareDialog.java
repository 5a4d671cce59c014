/*
 * Shows a full-width share sheet at the bottom of the screen and turns one piece of content into
 * payloads for WeChat friends or moments, Weibo, QQ, SMS or the clipboard. Each constructor stores
 * one kind of source (nothing, a News, a strategy parameter map, a collection or a Bitmap) and
 * sets fromMark to match. onCreate wires the buttons and reads the stored access token. A click
 * runs one channel method, which picks its texts, URL and image by fromMark, and then the dialog
 * is dismissed. Every channel method does nothing when no token is stored. onNewIntent passes
 * intents to the Weibo tool made by the latest Weibo share.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.share.CopyLinkTool;
import com.valvozo.wentianji.share.MessageShareTool;
import com.valvozo.wentianji.share.QQShareTool;
import com.valvozo.wentianji.share.WXShareTool;
import com.valvozo.wentianji.share.WeiboShareTool;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class ShareDialog extends AlertDialog implements View.OnClickListener{
    
    public static final boolean DEBUG = false;
    public static final String TAG = "ShareDialog";
    
    /**
     * Used for strings, resources and the token; shareToQQ and copyLink cast it to Activity, so
     * those buttons need a dialog created with an Activity.
     */
    private Context context;
    /**
     * Null until the first Weibo share; each Weibo share replaces it so that onNewIntent reaches
     * the tool that started the share.
     */
    private WeiboShareTool weiboShareTool;
    private TextView tvTitle;
    private int titleResId;
    /**
     * Loaded in initial(); while it is null every share button only dismisses the dialog.
     */
    private AccessToken aToken;
    /**
     * Bitmap from the Bitmap constructor; WeChat and Weibo get it directly, while QQ gets it saved
     * to a file first.
     */
    private Bitmap mSpreadPath;
    
    /**
     * Each share method branches on these marks and reads only the field its constructor filled;
     * the other content fields stay null.
     */
    public static final int FROM_STRATEGY = 0;
    public static final int FROM_NEWS = 1;
    public static final int FROM_NEWS_DETAIL = 2;
    public static final int FROM_COLLECTION = 3;
    public static final int FROM_SPREAD_PATH_OR_TIANJI_INDEX = 4;
    public static final int FROM_NEWS_DETAIL_UMENG = 5;
    public static final int FROM_NEWS_CIRCLE = 6;
    /**
     * Set once by a constructor and never changed, so one dialog always shares the same kind of
     * content.
     */
    private int fromMark ;
    private News news;
    private CollectionsResult.NewsCollection collection;
    /**
     * Keys read by the share methods: strategyId, strategyName, time, firstTitle and imgUrl.
     */
    private Map<String, String> shareStrategyParams;
    
    /**
     * No content is stored; every channel shares the app link built from the token.
     */
    public ShareDialog(Context context, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.fromMark = FROM_STRATEGY;
        this.titleResId = vTitleResId;
    }
    
    /**
     * The caller picks the mark, and this is the only constructor that can reach the
     * FROM_NEWS_DETAIL branches, which read news.
     */
    public ShareDialog(Context context,News news, int vTitleResId, int styleResId,int fromMark){
        super(context,styleResId);
        this.context  = context ;
        this.news = news;
        this.fromMark = fromMark;
        this.titleResId = vTitleResId;
    }
    
    /**
     * The hot news item is converted to a News, so the news-based branches can read it through the
     * same getters.
     */
    public ShareDialog(Context context, HotNewsResult.HotNews news, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.news = News.hotNewsToNews(news);
        this.fromMark = FROM_NEWS_CIRCLE;
        this.titleResId = vTitleResId;
    }
    
    /**
     * The detail is converted to a News and handled by the FROM_NEWS_DETAIL_UMENG branches.
     */
    public ShareDialog(Context context, NewsDetailResult.NewsDetail news, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.news = News.detailNewsToNews(news);
        this.fromMark = FROM_NEWS_DETAIL_UMENG;
        this.titleResId = vTitleResId;
    }
    
    /**
     * A parameter map is marked FROM_NEWS; those branches build the strategy share URL and texts
     * from its keys.
     */
    public ShareDialog(Context context, Map<String, String> shareStrategyParams, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.shareStrategyParams = shareStrategyParams;
        this.fromMark = FROM_NEWS;
        this.titleResId = vTitleResId;
    }
    
    public ShareDialog(Context context, CollectionsResult.NewsCollection collection, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.collection = collection;
        this.fromMark = FROM_COLLECTION;
        this.titleResId = vTitleResId;
    }
    
    /**
     * With a bitmap source the SMS and link rows are hidden in initialView.
     */
    public ShareDialog(Context context, Bitmap aBitmap, int vTitleResId, int styleResId){
        super(context,styleResId);
        this.context  = context ;
        this.mSpreadPath = aBitmap;
        this.fromMark = FROM_SPREAD_PATH_OR_TIANJI_INDEX;
        this.titleResId = vTitleResId;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initial();
    }
    
    /**
     * Views are set up before the token is read; the token is read again on each onCreate, not on
     * each click.
     */
    private void initial(){
        initialView();
        aToken = AccessTokenKeeper.getAccessToken(context);
    }
    
    private void initialView(){
        //set width
        Window window = getWindow();
        // Bottom gravity plus a width equal to the screen width makes the dialog span the screen's
        // full width like a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ScreenUtils.getScreenWidth(context); 
        window.setAttributes(p);
        window.setWindowAnimations(R.style.popupWindowAnimation); // 添加动画
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(titleResId);
        findViewById(R.id.ll_share_mm).setOnClickListener(this);
        findViewById(R.id.ll_share_momengt).setOnClickListener(this);
        findViewById(R.id.ll_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_share_weibo).setOnClickListener(this);
        findViewById(R.id.rl_cancel).setOnClickListener(this);
        
        // Neither shareToMessage nor copyLink has a branch for a bitmap source, so for it their
        // rows are hidden and never get a listener.
        if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX ) {
            findViewById(R.id.ll_share_sm).setVisibility(View.GONE);
            findViewById(R.id.ll_share_link).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_share_sm).setOnClickListener(this);
            findViewById(R.id.ll_share_link).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including cancel, falls through to dismiss() after the chosen share call
        // returns.
        switch (v.getId()) {
        case R.id.ll_share_mm:
            shareToWX(WXShareTool.SHARE_TO_FRIENDS);
            break;
        case R.id.ll_share_momengt:
            shareToWX(WXShareTool.SHARE_TO_MOMENTS);
            break;
        case R.id.ll_share_weibo:
            shareToWeibo();
            break;
        case R.id.ll_share_qq:
            shareToQQ();
            break;
        case R.id.ll_share_sm:
            shareToMessage();
            break;
        case R.id.ll_share_link:
            copyLink();
            break;

        case R.id.rl_cancel:
            break;
        }
        dismiss();
    }
    
    /**
     * wxShareMark is SHARE_TO_FRIENDS from ll_share_mm and SHARE_TO_MOMENTS from ll_share_momengt,
     * and is passed unchanged to WXShareTool.
     */
    private void shareToWX(int wxShareMark){
        if (aToken != null) {
            String url = null;
            String title = null;
            String description = null;
            Bitmap bitmap = null;
            if (fromMark == FROM_STRATEGY) {
                url = TianjiURLCreator.getAPPShareURL(aToken);
                title = context.getString(R.string.share_app_title);
                description = context.getString(R.string.share_description_info);
            }else if (fromMark == FROM_NEWS) {
                url = TianjiURLCreator.shareStrategyURL(aToken, shareStrategyParams.get("strategyId"), shareStrategyParams.get("strategyName"));
                String trackStr = context.getString(R.string.share_track);
                title = trackStr +  context.getString(R.string.share_title,shareStrategyParams.get("strategyName")) + context.getString(R.string.share_tip) ;
                description = context.getString(R.string.share_description,shareStrategyParams.get("time"),shareStrategyParams.get("firstTitle"),shareStrategyParams.get("strategyName"));
            } else if (fromMark == FROM_COLLECTION) {
                // The user id is appended directly to the stored share URL with nothing in
                // between, so any separator has to come from getShareUrl().
                url = collection.getShareUrl() + aToken.getUid();
                title = context.getString(R.string.share_app_title);
                description = collection.getTitle();
            } else if (fromMark == FROM_NEWS_DETAIL) {
                url = news.getShareUrl() + aToken.getUid();
                title = news.getTitle();
                description = news.getSummary();
				// Only the FROM_NEWS_DETAIL branch loads a local image file; a null path or a read
				// failure leaves bitmap null and the share goes on with no image.
				try {
					bitmap = news.getImageUriStr() == null ? null : MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(news.getImageUriStr())));
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
            } else if (fromMark == FROM_NEWS_CIRCLE) {
                url = news.getShareUrl() + aToken.getUid();
                title = context.getString(R.string.share_app_title);
                description = news.getTitle();
            } else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
                url = news.getShareUrl() + aToken.getUid();
                title = news.getTitle();
                description = news.getSummary();
            } else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
                // No URL is set here; the bitmap is the payload.
                url = null;
                title = context.getString(R.string.share_app_title);
                description = context.getString(R.string.share_description_info);
                bitmap = mSpreadPath;
            }
            
            // A new tool is built for each click, using the friends or moments mark passed in.
            WXShareTool wxShare = new WXShareTool(context,wxShareMark);
            wxShare.share(url, title, description, bitmap);
        } 
    }
    
    private void shareToWeibo(){
        if (aToken != null) {
            // The launcher icon is decoded on every Weibo share and passed as the first bitmap;
            // aShot stays null except for a bitmap source.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
            String title = null;
            String description = null;
            String url = null;
            String content = null;
            Bitmap aShot = null;
            if (fromMark == FROM_STRATEGY) {
                title = context.getString(R.string.share_app_title);
                description = context.getString(R.string.share_description_info);
                content = description + " " + context.getString(R.string.share_official_info);
                url = TianjiURLCreator.getAPPShareURL(aToken);
            } else if (fromMark == FROM_NEWS) {
                url = TianjiURLCreator.shareStrategyURL(aToken, shareStrategyParams.get("strategyId"), shareStrategyParams.get("strategyName"));
                String trackStr = context.getString(R.string.share_track);
                description = context.getString(R.string.share_description_info);
                // The post text is tip, then track text, then the formatted strategy title, then
                // the official info string, joined with no spaces.
                content = context.getString(R.string.share_tip)  + trackStr + context.getString(R.string.share_title,shareStrategyParams.get("strategyName")) + context.getString(R.string.share_official_info);
                title = trackStr + context.getString(R.string.share_title,shareStrategyParams.get("strategyName"));
            } else if (fromMark == FROM_COLLECTION) {
                url = collection.getShareUrl() + aToken.getUid();
                title = context.getString(R.string.share_app_title);
                content = title + " " + context.getString(R.string.share_official_info);
                description = collection.getTitle();
                
            } else if (fromMark == FROM_NEWS_DETAIL) {
                title = news.getTitle();
                String summary = news.getSummary();
                // The description keeps at most the first 140 characters; a 200-character summary
                // becomes characters 0 to 139. The summary must be non-null, since length() is
                // called on it.
                if (summary.length() > 140) {
                    description = summary.substring(0, 140);
                } else {
                    description = summary;
                }
                url = news.getShareUrl() + aToken.getUid();
                content = title + " " + context.getString(R.string.share_official_info);
            } else if (fromMark == FROM_NEWS_CIRCLE) {
                title = context.getString(R.string.share_app_title);
                content = title + " " + context.getString(R.string.share_official_info);
                description = news.getTitle();
                url = news.getShareUrl() + aToken.getUid();
            }  else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
                title = news.getTitle();
                String summary = news.getSummary();
                if (summary.length() > 140) {
                    description = summary.substring(0, 140);
                } else {
                    description = summary;
                }
                url = news.getShareUrl() + aToken.getUid();
                content = title + " " + context.getString(R.string.share_official_info);
            } else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
                title = context.getString(R.string.share_app_title);
                description = context.getString(R.string.share_description_info);
                content = description + " " + context.getString(R.string.share_official_info);
                url = TianjiURLCreator.getAPPShareURL(aToken);
                aShot = mSpreadPath;
            }
            // Kept in the field so that a later onNewIntent can pass the Weibo response to this
            // tool.
            weiboShareTool = new WeiboShareTool(context);
            weiboShareTool.share(bitmap, aShot, title, description, url, content);
        } 
    }
    
    private void shareToQQ(){
        
        if (aToken != null) {
            String title = null;
            String content = null;
            String url = null;
            String imageUrl = null;
            String imageLocalUrl = null;
            if (fromMark == FROM_STRATEGY) {
                url = TianjiURLCreator.getAPPShareURL(aToken);
                title = context.getString(R.string.share_app_title);
                content = context.getString(R.string.share_description_info);
            } else if (fromMark == FROM_NEWS) {
                url = TianjiURLCreator.shareStrategyURL(aToken, shareStrategyParams.get("strategyId"), shareStrategyParams.get("strategyName"));
                String trackStr = context.getString(R.string.share_track);
                title = trackStr + context.getString(R.string.share_title,shareStrategyParams.get("strategyName"));
                content = trackStr + context.getString(R.string.share_title,shareStrategyParams.get("strategyName")) + context.getString(R.string.share_description, shareStrategyParams.get("time"),shareStrategyParams.get("firstTitle"),shareStrategyParams.get("strategyName"));
                // The map must hold imgUrl, because equals is called on it; an empty value becomes
                // null so that QQ gets no image URL.
                imageUrl = shareStrategyParams.get("imgUrl");
                if(imageUrl.equals(""))
                	imageUrl = null;
            } else if (fromMark == FROM_COLLECTION) {
                url = collection.getShareUrl() + aToken.getUid();
                title = context.getString(R.string.share_app_title);
                content = collection.getTitle();
                imageUrl = collection.getImgUrl();
            } else if (fromMark == FROM_NEWS_DETAIL) {
                url = news.getShareUrl() + aToken.getUid();
                title = news.getTitle();
                content = news.getSummary();
                imageUrl = news.getImageUrls();
            } else if (fromMark == FROM_NEWS_CIRCLE) {
                url = news.getShareUrl() + aToken.getUid();
                title = context.getString(R.string.share_app_title);
                content = news.getTitle();
                imageUrl = news.getImageUrls();
            } else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
                url = news.getShareUrl() + aToken.getUid();
                title = news.getTitle();
                content = news.getSummary();
                imageUrl = news.getImageUrls();
            }   else if (fromMark == FROM_SPREAD_PATH_OR_TIANJI_INDEX) {
                url = TianjiURLCreator.getAPPShareURL(aToken);
                title = context.getString(R.string.share_app_title);
                content = context.getString(R.string.share_description_info);
                // The bitmap is written to a file named spread_path and its path is sent as the
                // local image, while imageUrl stays null.
                imageLocalUrl = MBitmapUtils.saveBitmap("spread_path", mSpreadPath);
            }
            
            // Throws ClassCastException unless the dialog was created with an Activity.
            QQShareTool qqShare = new QQShareTool((Activity) context);
            qqShare.share(title, content, url, imageUrl,imageLocalUrl);
        }
    }
    
    private void shareToMessage(){
        if (aToken != null) {
            String message = null;
            // A bitmap source matches no branch and would leave message null, but its SMS row is
            // hidden.
            if (fromMark == FROM_STRATEGY) {
                message = TianjiURLCreator.getAPPShareURL(aToken);
            } else if (fromMark == FROM_NEWS) {
                String trackStr = context.getString(R.string.share_track);
                message = context.getString(R.string.share_tip) + trackStr + context.getString(R.string.share_title,shareStrategyParams.get("strategyName"));
                // The strategy URL is appended straight after the title text, e.g. tip + track +
                // title + URL in one string.
                message += TianjiURLCreator.shareStrategyURL(aToken, shareStrategyParams.get("strategyId"), shareStrategyParams.get("strategyName"));
            } else if (fromMark == FROM_COLLECTION) {
                message = collection.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_DETAIL) {
                message = news.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_CIRCLE) {
                message = news.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
                message = news.getShareUrl() + aToken.getUid();
            }
            MessageShareTool.send(context, message);
        }
    }
    
    private void copyLink(){
        if (aToken != null) {
            // Final with an else branch, so each path assigns it exactly once; a bitmap source
            // gets null.
            final String shareUrl;
            if (fromMark == FROM_STRATEGY) {
                shareUrl = TianjiURLCreator.getAPPShareURL(aToken);
            } else if (fromMark == FROM_NEWS) {
                shareUrl = TianjiURLCreator.shareStrategyURL(aToken, shareStrategyParams.get("strategyId"), shareStrategyParams.get("strategyName"));
            } else if (fromMark == FROM_COLLECTION) {
                shareUrl = collection.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_DETAIL) {
                shareUrl = news.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_CIRCLE) {
                shareUrl = news.getShareUrl() + aToken.getUid();
            } else if (fromMark == FROM_NEWS_DETAIL_UMENG) {
                shareUrl = news.getShareUrl() + aToken.getUid();
            } else {
                shareUrl = null;
            }
            CopyLinkTool.copyToClipboard((Activity) context, shareUrl);
        }
    }
    
    /**
     * The hosting Activity has to forward its own onNewIntent here for the Weibo share result to
     * reach the tool; it does nothing before any Weibo share.
     */
    public void onNewIntent(Intent intent){
        if (weiboShareTool != null) {
            weiboShareTool.onNewIntent(intent);
        }
    }
}
