/*
 * Manages a user's followed strategies: it fetches the followed list, adds and deletes follows on
 * the server, searches stock strategies and loads recommendations, and mirrors results in
 * LocalDataManager. Each public request method first resolves the access token via checkToken and,
 * for network calls, connectivity via isConnected. On failure it calls back at once with a status
 * code and the actionTag fixed for that operation. Replies reach RequestManager listeners and are
 * parsed by parseData, or by hand in addStrategy. Only a status of "true" updates the local
 * database before the callback's onSuccess runs. The single instance keeps no per-request state;
 * each request's data travels in the listener closures.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.bean.StrategyListResult;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyModel extends BaseModel {
	public static final boolean DEBUG = true;
	public static final String TAG = "StrategyModel";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_STRATEGY_NAME = "strategyName";
	public static final String KEY_HAS_MASTER_KEY = "hasMasterKey";
	public static final String KEY_HAS_SLAVE_KEY = "hasSlaveKey";
	public static final String KEY_INTERVAL = "interval";
	public static final String KEY_SEARCH_POSITION = "searchPosition";
	public static final String KEY_HAS_PICTURE = "hasPicture";
	public static final String KEY_ORDER = "order";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_STRATEGY_IDS = "strategyIds";
	public static final String GENRE_STOCK = "gupiao";
	public static final String GENRE_STOCK_CN = "股票";
	public static final String GENRE_NEWS = "";
	
	private static StrategyModel mModel = null;

	private StrategyModel() {
	}

	/**
	 * Lazily creates the one shared instance on the first call; later calls return the same
	 * object.
	 */
	public static StrategyModel getInstance() {
		if (mModel == null) {
			mModel = new StrategyModel();
		}
		return mModel;
	}

	/**
	 * Reads only the local database; with no token it returns a new empty list rather than null,
	 * so callers can iterate without a null check.
	 */
	public List<Strategy> getLocalStrategyList(Context context, boolean isStock) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			return new ArrayList<>();
		}
		return LocalDataManager.getInstance().getStrategy(isStock, aToken.getUid(), null);
	}

	/**
	 * Offline, it answers synchronously from the local database with a null json and returns null,
	 * so a null return does not by itself mean failure. Online, the server list replaces the local
	 * copy and reaches the callback with actionTag 1.
	 */
	public LoadControler getStrategyList(final Context context, final boolean isStock, final StrategyCallback callback) {
		final AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 1);
			}
			return null;
		}

		LoadControler controller = null;
		if (!isConnected(context)) {
			List<Strategy> list = LocalDataManager.getInstance().getStrategy(isStock, aToken.getUid(), null);
			if (callback != null) {
				callback.onSuccess(list, null, 1);
			}
			return null;
		} else {
			String url = TianjiURLCreator.getStrategyListURL(aToken);
			// The genre query parameter chooses which list the server returns; stock requests send
			// GENRE_STOCK.
			url = url + "&" + KEY_GENRE + "=" + (isStock ? GENRE_STOCK : GENRE_NEWS);

			printURL(url, null);

			controller = RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
				@Override
				public void onRequest() {
				}

				@Override
				public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionTag) {
					// A null result from parseData ends handling here; this method sends nothing
					// further to the callback.
					StrategyListResult result = parseData(context, data, StrategyListResult.class, callback, actionTag);
					if (result != null) {
						if ("true".equals(result.getStatus()) && result.getStrategyList() != null) {
							// Every returned entry is stamped with the current uid and marked
							// followed, since this list holds the user's own follows. Stock
							// entries are also given whatever the local store returns for their
							// strategy name.
							for (Strategy s : result.getStrategyList()) {
								s.setStock(isStock);
								s.setUid(aToken.getUid());
								s.setFollowed(true);// 已经关注
								if (isStock) {
									s.setStock(LocalDataManager.getInstance().getStock(s.getStrategyName()));
								}
							}

							// 保存到本地
							LocalDataManager.getInstance().saveStrategyToLocalDatabase(result.getStrategyList(), isStock, aToken.getUid());
							// Saving runs before the callback, so a callback that reads the local
							// database sees the fresh list.
							if (callback != null) {
								callback.onSuccess(result.getStrategyList(), result.toString(), actionTag);
							}
						} else {
							if (callback != null) {
								callback.onError(result.getMessage(), result.getStatus(), actionTag);
							}
						}
					}
				}

				@Override
				public void onError(String errorMsg, String url, int actionTag) {
					Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
					if (callback != null) {
						callback.onError(errorMsg, STATUS_500, actionTag);
					}
				}
			}, false, 1);
		}
		return controller;
	}

	/**
	 * Wraps a single strategy in a list so both overloads share one request path.
	 */
	public LoadControler deleteStrategy(final Context context, final Strategy s, final StrategyCallback callback) {
		final List<Strategy> list = new ArrayList<>();
		list.add(s);
		return deleteStrategy(context, list, callback);
	}

	/**
	 * A null or empty list returns null without calling the callback. Connectivity is checked
	 * before the token, so when both are missing the callback gets STATUS_501.
	 */
	public LoadControler deleteStrategy(final Context context, final List<Strategy> list, final StrategyCallback callback) {
		if (list == null || list.size() == 0) {
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				String msg = context.getResources().getString(R.string.network_disconnect);
				callback.onError(msg, STATUS_501, 2);
			}
			return null;
		}

		final AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 2);
			}
			return null;
		}

		String url = TianjiURLCreator.deleteStrategiesURL(aToken);
		Map<String, String> params = new HashMap<>();
		params.put(KEY_USER_ID, aToken.getUid());
		params.put(KEY_TOKEN, aToken.getToken());
		
		// Joins the ids with commas and no trailing separator: ids 12, 7 and 30 become "12,7,30".
		StringBuilder ids = new StringBuilder();
		for(int i=0; i < list.size(); i++) {
        	Strategy s = list.get(i);
        	if(i != 0) {
        		ids.append(",");
        	}
        	ids.append(s.getStrategyId());
        }
		
		params.put(KEY_STRATEGY_IDS, ids.toString());
		printURL(url, params);
		return RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionTag) {
				BaseResult result = parseData(context, data, BaseResult.class, callback, actionTag);
				if (result != null) {
					if ("true".equals(result.getStatus())) {
					    // Local rows are removed only after the server confirms, so a refused
					    // delete leaves the cache matching the server.
					    LocalDataManager.getInstance().deleteStrategy(list);
						if (callback != null) {
							callback.onSuccess(null, result.toString(), actionTag);
						}
					} else {
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionTag);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionTag) {
				Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, STATUS_500, actionTag);
				}
			}
		}, 2);
	}

	/**
	 * A null strategy returns null with no callback. On success the passed Strategy object is
	 * updated in place with the server id, uid and share URL and inserted locally, so callers
	 * holding it see those values.
	 */
	public LoadControler addStrategy(final Context context, final Strategy s, final StrategyCallback callback) {
		if (s == null) {
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				String msg = context.getResources().getString(R.string.network_disconnect);
				callback.onError(msg, STATUS_501, 7);
			}
			return null;
		}

		final AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 7);
			}
			return null;
		}

		String url = TianjiURLCreator.addStrategyURL(aToken);
		Map<String, String> params = new HashMap<>();
		params.put(KEY_USER_ID, aToken.getUid());
		params.put(KEY_TOKEN, aToken.getToken());
		params.put(KEY_STRATEGY_NAME, s.getStrategyName());
		params.put(KEY_HAS_MASTER_KEY, s.getStrategyName());

		params.put(KEY_HAS_SLAVE_KEY, "");
		params.put(KEY_INTERVAL, "");
		params.put(KEY_GENRE, s.isStock() ? GENRE_STOCK : GENRE_NEWS);
		params.put(KEY_SOURCE, s.isStock() ? GENRE_STOCK_CN : "");
		params.put(KEY_SEARCH_POSITION, "");
		params.put(KEY_HAS_PICTURE, "");
		params.put(KEY_ORDER, "");

		printURL(url, params);
		return RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionTag) {
			    // The reply is decoded by hand rather than through parseData so that the
			    // strategyId field can be read from a generic JSONObject.
			    JSONObject result = null;
			    UnsupportedEncodingException e = null;
		        // Decoding runs in three steps: decompress, URL-decode as UTF-8, then parse. The
		        // encoding exception is kept in e so that the error branch below runs after the
		        // try block.
		        String tempStr = CompressUtils.strByteUnCompress(data);
                if (tempStr != null) {
                    try {
                        tempStr = URLDecoder.decode(tempStr, "UTF-8");
                        Logger.i(TAG, tempStr);
                        result = JsonManager.getInstance().deserializeJSONObject(tempStr);
                        if (result != null && "true".equals(result.getString("status"))) {
                            s.setFollowed(true);// 已经关注
                            s.setUid(aToken.getUid());
                            s.setStrategyId(result.getString("strategyId"));
                            // 共享链接
                            s.setShareUrl(TianjiURLCreator.SERVER_URL + "/wap/sharestrategynews.do?");
                            LocalDataManager.getInstance().insertStrategy(s);
                            if (callback != null) {
                                callback.onSuccess(null, tempStr, actionTag);
                            }
                            // Each handled reply returns early; falling through means
                            // decompression or JSON parsing produced null.
                            return;
                        } else if (result != null) {
                            Logger.e(TAG, tempStr);
                            if (callback != null) {
                                callback.onError(result.getString("message"), result.getString("status"), actionTag);
                            }
                            return;
                        }
                    } catch (UnsupportedEncodingException ue) {
                        e = ue;
                    }
                }
		        // An unsupported encoding reports STATUS_504 with the exception text.
		        if (e != null) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.toString(), STATUS_504, actionTag);
                    }
                    return;
                }
				
                // Any other failure that reaches this point reports STATUS_505 with the generic
                // data-error message.
                if (callback != null) {
                    callback.onError(context.getResources().getString(R.string.data_error), STATUS_505, actionTag);
                }
			}

			@Override
			public void onError(String errorMsg, String url, int actionTag) {
				Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, STATUS_500, actionTag);
				}
			}
		}, 7);

	}

	/**
	 * Delegates to the local store; no network call or token check is made.
	 */
	public void updateStrategyCount(final Strategy s) {
		LocalDataManager.getInstance().updateStrategyCount(s);
	}

	/**
	 * Works entirely from the local stock table and always returns null; results arrive
	 * synchronously through the callback with actionTag 1.
	 */
	public LoadControler catchStockStrategy(final Context context, final List<Strategy> followList, String keyword, int pageNum, final StrategyCallback callback) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 1);
			}
			return null;
		}

		// Builds a page window of 20: page 1 gives "0,20" and page 3 gives "40,20", so the first
		// number moves by 20 per page.
		String limit = (pageNum - 1) * 20 + "," + 20;
		List<Strategy> list = LocalDataManager.getInstance().getStock(keyword, limit);
		filterStrategy(followList, true, aToken, list);
		callback.onSuccess(list, null, 1);
		return null;
	}

	/**
	 * The URL always asks for the stock genre; isStock only sets the flag that filterStrategy
	 * writes onto each returned strategy.
	 */
	public LoadControler catchRecommendStrategy(final Context context, final List<Strategy> followList, final boolean isStock, final StrategyCallback callback) {
		if (!isConnected(context)) {
			if (callback != null) {
				String msg = context.getResources().getString(R.string.network_disconnect);
				callback.onError(msg, STATUS_501, 6);
			}
			return null;
		}

		final AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String msg = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(msg, STATUS_1000, 6);
			}
			return null;
		}

		String url = TianjiURLCreator.getAdvisoryKeywordsURL(aToken);
		url = url + "&" + KEY_GENRE + "=" + GENRE_STOCK;

		printURL(url, null);

		return RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionTag) {
				StrategyListResult result = parseData(context, data, StrategyListResult.class, callback, actionTag);
				if (result != null) {
					if ("true".equals(result.getStatus()) && result.getStrategyList() != null) {
						filterStrategy(followList, isStock, aToken, result.getStrategyList());

						if (callback != null) {
							callback.onSuccess(result.getStrategyList(), null, actionTag);
						}
					} else {
						Logger.e(TAG, result.toString());
						if (callback != null) {
							callback.onError(result.getMessage(), result.getStatus(), actionTag);
						}
					}
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionTag) {
				Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
				if (callback != null) {
					callback.onError(errorMsg, STATUS_500, actionTag);
				}
			}
		}, false, 6);
	}

	/**
	 * Mutates the given list in place. Each entry is reset to uid "0" and marked unfollowed unless
	 * a followed strategy has the same name. A match takes the user's uid and the followed entry's
	 * strategyId, so a later delete can use the server id. Matching is by exact name and stops at
	 * the first hit, so n results against m follows cost up to n times m comparisons.
	 */
	private void filterStrategy(final List<Strategy> followList, final boolean isStock, final AccessToken aToken, List<Strategy> result) {
		for (Strategy s : result) {
			s.setStock(isStock);
			s.setUid("0");
			if (followList == null || followList.size() == 0) {
				s.setFollowed(false);
				continue;
			} else {
				boolean isFollowed = false;
				for (int i = 0; i < followList.size(); i++) {
					Strategy followStrategy = followList.get(i);
					if (followStrategy.getStrategyName().equals(s.getStrategyName())) {
						isFollowed = true;
						s.setUid(aToken.getUid());
						s.setStrategyId(followStrategy.getStrategyId());
						break;
					}
				}
				s.setFollowed(isFollowed);
			}
		}
	}

	/**
	 * json may be null for local or offline answers, and strategyList is null for add and delete.
	 */
	public interface StrategyCallback extends ErrorCallback {
		void onSuccess(List<Strategy> strategyList, String json, int actionTag);
	}

	/**
	 * Returns 0 when no token is available, which callers cannot tell apart from a user with no
	 * strategies.
	 */
	public int getUserStrategyCount(Context context, boolean isStock) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			return 0;
		}

		return LocalDataManager.getInstance().getUserStrategyCount(isStock, aToken.getUid());
	}
}
