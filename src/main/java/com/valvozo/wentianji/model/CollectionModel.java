/*
 * Works with the server collection of news: fetching the collected list, adding one item, removing
 * one item, and removing several. Every request method keeps the same order: a stored token (else
 * STATUS_1000), a connection (else STATUS_501), then a POST to a URL built from the token. Either
 * early failure returns a null controller. The listener runs the response through parseData and
 * treats a "true" status as success; any other status forwards the server message and status to
 * onError. Transport failures report STATUS_500 with a request-specific message. Adding and the
 * single-item removal also update local collection state through LocalDataManager.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionModel extends BaseModel {
	public static final String TAG = "CollectionModel";
	public static final boolean DEBUG = false;
	
/*	"nid"，新闻id
	"title"，收藏新闻标题
	"url",新闻详情页url*/
    public static final String KEY_NID = "nid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
	
    public static final String KEY_SHARE_URL = "shareUrl";
    public static final String KEY_IMAGE_URL = "imgUrl";
    
    public static final String KEY_NEWS = "news";
    
    public static final String KEY_PAGE_NUM = "pageNum";
	
	private static CollectionModel mModel = null;
	
   /**
    * Receives the collection list on success; the add and remove methods pass null as the list,
    * together with the result's string form.
    */
   public static interface CollectionCallback extends ErrorCallback{
	   public void onSuccess(List<CollectionsResult.NewsCollection> result, String resultStr, int actionId);
    }

	private CollectionModel(){
		
	}
	
	public  static CollectionModel getInstance() {
		if(mModel == null){
			mModel = new CollectionModel();
		}
		
		return mModel;
	}
	
	/**
	 * Posts params unchanged to the collections URL. The early token and network errors and the
	 * request itself all use action id 14.
	 */
	public LoadControler getCollections(final Context context, Map<String, String> params, final CollectionCallback callback){
		LoadControler controler = null;
		AccessToken aToken = checkToken(context);
		// check token first
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 14);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501,
						14);
			}
			return null;
		}

		String url = TianjiURLCreator.getCollectionsURL(aToken);
		controler = RequestManager.getInstance().post(url, params,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionId) {

						CollectionsResult result = parseData(context,
								data, CollectionsResult.class, callback, actionId);
						if(result != null) {
							// Success needs both a "true" status and a non-null list; a "true"
							// status with no list goes to onError with the server message and
							// status.
							if("true".equals(result.getStatus()) && result.getResult() != null) { // ok
								if (callback != null) {
									callback.onSuccess(result.getResult(), result.toString(), actionId);
								}
						
								// Returning here keeps the success case from also reaching onError
								// below.
								return;
							}
							
							if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(), actionId);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						// Transport failures replace the library's message with the
						// get_data_failed text and STATUS_500.
						if (callback != null) {
							callback.onError(
									context.getResources().getString(
											R.string.get_data_failed), STATUS_500, actionId);
						}
					}

				}, 14);
		return controler;		
	}
	
	
	/**
	 * 收藏新闻
	 * @param context
	 * @param n
	 * @param callback
	 */
	public LoadControler collectNews(final Context context, final News n, final CollectionCallback callback) {
		
		// Adds one news item under action id 4; on success it also refreshes the local collection
		// state of n.
		LoadControler controler = null;
		AccessToken aToken = checkToken(context);
		// check token first
		if (aToken == null) {
			if (callback != null) {
				callback.onError(context.getResources().getString(R.string.no_token), STATUS_1000, 4);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501,
						4);
			}
			return null;
		}

		String url = TianjiURLCreator.addCollectionURL(aToken);
                // The item's title, detail URL, id, share URL and image URLs go into one map,
                // which JsonManager serializes into the single form field news.
                Map<String, String> data = new HashMap<String, String>();
                Map<String, String> dataNews = new HashMap<String, String>();              
                dataNews.put(CollectionModel.KEY_TITLE,  n.getTitle());
                dataNews.put(CollectionModel.KEY_URL, n.getDetailUrl());
                dataNews.put(CollectionModel.KEY_NID, n.getId());
                dataNews.put(CollectionModel.KEY_SHARE_URL, n.getShareUrl());
                dataNews.put(CollectionModel.KEY_IMAGE_URL, n.getImageUrls());
                
                data.put(CollectionModel.KEY_NEWS, JsonManager.getInstance().serialize(dataNews));
        controler = RequestManager.getInstance().post(url, data,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionId) {

						BaseResult result = parseData(context,
								data, BaseResult.class, callback, actionId);
						// A null result has already been reported by parseData, so nothing more
						// happens here.
						if(result != null) {
							if("true".equals(result.getStatus())) { // ok
								// update the local collection state of the news
								LocalDataManager.getInstance().updateNewsCollection(n);
								
								// The local update runs before the callback, so a listener reading
								// LocalDataManager there already sees the new state. A failed or
								// unparsed response leaves local data unchanged.
								if (callback != null) {
									callback.onSuccess(null, result.toString(), actionId);
								}
							}else{
								if (callback != null) {
									callback.onError(result.getMessage(), result.getStatus(), actionId);
								}								
							}
						
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						if (callback != null) {
							callback.onError(
									context.getResources().getString(
											R.string.collect_failed), STATUS_500, actionId);
						}
					}

				}, 4);
		
		return controler;
	}
	
	
	/**
	 * 取消收藏
	 * @param context
	 * @param news
	 * @param callback
	 */
	public LoadControler deleteCollection(final Context context, final News news, final CollectionCallback callback){
		// Removes one news item by its id under action id 15 and, on success, refreshes the local
		// collection state of news.
		LoadControler controler = null;
		AccessToken aToken = checkToken(context);
		// check token first
		if (aToken == null) {
			if (callback != null) {
				callback.onError(context.getResources().getString(R.string.no_token), STATUS_1000, 15);
			}
			return null;
		}
		
		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501,
						15);
			}
			return null;
		}
		
		// The ids field carries a list of maps, each holding the key id, serialized by
		// JsonManager, even for a single item; the inner block only scopes the temporary map.
		List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
		{
			Map<String, String> newsIdInfo = new HashMap<String, String>();
			newsIdInfo.put("id", news.getId());
			
			newsIdsList.add(newsIdInfo);
		}
		String ids = JsonManager.getInstance().serialize(newsIdsList);

		Map<String, String> delParams = new HashMap<String,String>();
		delParams.put("ids", ids);
		String url = TianjiURLCreator.delCollectionsURL(aToken);
		controler = RequestManager.getInstance().post(url, delParams,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionId) {
						BaseResult result = parseData(context,
								data, BaseResult.class, callback, actionId);
						if(result != null) {
							if("true".equals(result.getStatus())) { // ok
								LocalDataManager.getInstance().updateNewsCollection(news);
								if (callback != null) {		
									callback.onSuccess(null, result.toString(), actionId);
								}
							}else{
								if (callback != null) {
									callback.onError(result.getMessage(), result.getStatus(), actionId);
								}								
							}
						
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						if (callback != null) {
							callback.onError(
									context.getResources().getString(
											R.string.cancel_collect_failed), STATUS_500, actionId);
						}
					}

				}, 15);
		return controler;		
	}
	
	/**
	 * 多项取消收藏
	 * @param context
	 * @param newsIds
	 * @param callback
	 */
	public LoadControler deleteCollection(final Context context, List<CollectionsResult.NewsCollection> newsIds, final CollectionCallback callback){
		// Removes several collected items in one request, under the same action id 15 as the
		// single-item overload. newsIds must not be null because it is iterated directly, and an
		// empty list still sends a request. Unlike the single-item overload, it leaves local
		// collection state untouched.
		LoadControler controler = null;
		AccessToken aToken = checkToken(context);
		// check token first
		if (aToken == null) {
			if (callback != null) {
				callback.onError(context.getResources().getString(R.string.no_token), STATUS_1000, 15);
			}
			return null;
		}
		
		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(
						context.getResources().getString(
								R.string.network_disconnect), STATUS_501,
						15);
			}
			return null;
		}
		
		List<Map<String, String>> newsIdsList = new ArrayList<Map<String, String>>();
		
		// Each entry contributes its nid as the id, so three selected items give a list of three
		// maps in the ids field.
		for (CollectionsResult.NewsCollection newsId : newsIds) {
			Map<String, String> newsIdInfo = new HashMap<String, String>();
			newsIdInfo.put("id", newsId.getNid());
			newsIdsList.add(newsIdInfo);
		}
		String ids = JsonManager.getInstance().serialize(newsIdsList);
		Map<String, String> delParams = new HashMap<String,String>();
		delParams.put("ids", ids);
		String url = TianjiURLCreator.delCollectionsURL(aToken);
		controler = RequestManager.getInstance().post(url, delParams,
				null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url, int actionId) {
						BaseResult result = parseData(context,
								data, BaseResult.class, callback, actionId);
						if(result != null) {
							if("true".equals(result.getStatus())) { // ok
								if (callback != null) {		
									callback.onSuccess(null, result.toString(), actionId);
								}
							}else{
								if (callback != null) {
									callback.onError(result.getMessage(), result.getStatus(), actionId);
								}								
							}
						
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						// Both delete overloads report the same cancel_collect_failed text on
						// transport failure.
						if (callback != null) {
							callback.onError(
									context.getResources().getString(
											R.string.cancel_collect_failed), STATUS_500, actionId);
						}
					}

				}, 15);
		
		return controler;
	}
}
