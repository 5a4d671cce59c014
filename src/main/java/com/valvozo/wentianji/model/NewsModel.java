/*
 * Fetches news for the signed-in user from the remote service or from local storage, and keeps a
 * local reading history. Most network methods first check the access token and connectivity.
 * Without a token, the callback gets STATUS_1000. Offline, some methods fall back to local data
 * and others report STATUS_501. Online, each method builds a URL, sends it through RequestManager
 * with a fixed actionId, and checks the parsed result's status. Results go to a typed callback:
 * the success method on status "true", onError otherwise. Hot news and channel results are also
 * written as JSON to NewsCircleKeeper, which is what the getLocal* readers return.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.HotNewsChannelResult;
import com.valvozo.wentianji.bean.HotNewsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.bean.NewsListResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.FileUtils;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻model
 * 
 */
public class NewsModel extends BaseModel {

	/**
	 * When addNewsToHistroy sees more than MAX_HISTROY_NEWS_COUNT entries, it passes
	 * CLEAR_HISTROY_NEWS_COUNT to clearHistroyNews before inserting.
	 */
	public static final int MAX_HISTROY_NEWS_COUNT = 1000;
	public static final int CLEAR_HISTROY_NEWS_COUNT = 900;
	public static final String MEDIA_TYPE_ALL = "";
	public static final String MEDIA_TYPE_INFO = "1";// 新闻
	public static final String MEDIA_TYPE_BLOG = "2";// 博客
	public static final String MEDIA_TYPE_FORUM = "3";// 论坛
	public static final String MEDIA_TYPE_FRIENDS = "4";// 朋友圈
	public static final String MEDIA_TYPE_ANNOUNCEMENT = "5";// 公告
	/**
	 * The index order matters: savePartNews maps its position argument through this array, so
	 * position 0 is MEDIA_TYPE_ALL and position 2 is MEDIA_TYPE_BLOG.
	 */
	public static final String[] MEDIA_TYPE_ARRAY = { MEDIA_TYPE_ALL,
			MEDIA_TYPE_INFO, MEDIA_TYPE_BLOG, MEDIA_TYPE_FORUM,
			MEDIA_TYPE_FRIENDS, MEDIA_TYPE_ANNOUNCEMENT };

	public final static String TAG = "NewsModel";
	public final static boolean DEBUG = true;
	/**
	 * Keys of the params map that callers pass to getNewsList and getLocalNewsList; KEY_PAGE_NUM
	 * must hold a decimal page number starting at 1.
	 */
	public static final String KEY_MEDIA_TYPE = "mediaType";
	public static final String KEY_PAGE_NUM = "pageNum";
	public static final String KEY_STRATEGY_ID = "strategyId";
	public static final String KEY_STRATEGY_NAME = "keyword";
	/**
	 * Created on first getInstance call and reused afterwards.
	 */
	private static NewsModel mModel = null;

	private NewsModel() {
	}

	public static NewsModel getInstance() {
		if (mModel == null) {
			mModel = new NewsModel();
		}
		return mModel;
	}

	/**
	 * Returns null when there is no token; otherwise it reads one page of ten stored news items
	 * for the token's uid, filtered by params.
	 */
	public List<News> getLocalNewsList(final Context context,
			Map<String, String> params) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			return null;
		}
		// Paging example: pageNum "3" gives skip 20 and limit "20,10", i.e. rows 21 to 30. A
		// missing or non-numeric page number makes Integer.valueOf throw NumberFormatException.
		int pageNum = Integer.valueOf(params.get(KEY_PAGE_NUM));
		int skip = (pageNum - 1) * 10;
		String limit = skip + "," + 10;
		List<News> newsList = LocalDataManager.getInstance().getNewsList(
				params, aToken.getUid(), limit);
		return newsList;
	}

	/**
	 * 获取新闻列表
	 * 
	 * @param params
	 * @param strategy
	 *            策略
	 * @param callback
	 * @return
	 */
	public LoadControler getNewsList(final Context context,
			Map<String, String> params, final Strategy strategy,
			final NewsCallback callback) {
		// The token supplies the uid that is stamped on each downloaded item and used for the URL
		// and offline lookup.
		final AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String text = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(text, STATUS_1000, 3);
			}
			return null;
		}
		// Offline, this serves the same ten-item page from the local database and calls onSuccess
		// with a null result string, returning no LoadControler.
		if (!isConnected(context)) {
			int pageNum = Integer.valueOf(params.get(KEY_PAGE_NUM));
			int skip = (pageNum - 1) * 10;
			String limit = skip + "," + 10;
			List<News> newsList = LocalDataManager.getInstance().getNewsList(
					params, aToken.getUid(), limit);
			if (callback != null) {
				callback.onSuccess(newsList, null, 3);
			}
			return null;
		}
		RequestManager.RequestListener listener = new RequestManager.RequestListener() {

			@Override
			public void onSuccess(byte[] data, Map<String, String> headers,
					String url, int actionId) {
				// The listener acts only when parseData yields a non-null result; parseData is
				// also handed the callback and actionId.
				NewsListResult result = parseData(context, data,
						NewsListResult.class, callback, actionId);
				if (result != null) {
					if ("true".equals(result.getStatus())
							&& result.getNews() != null) {
						// 请求成功
						for (News news : result.getNews()) {
							// 添加策略相关信息
							news.setStrategyId(strategy.getStrategyId());
							news.setKeyword(strategy.getStrategyName());
							news.setUid(aToken.getUid());
							news.setMediaType(params.get(KEY_MEDIA_TYPE));
							if (!StringUtils.emptyCheck(news.getImageUrls())) {
								// The image cache file name is the MD5 of the imageUrls string, so
								// the same URL string always maps to the same file in the image
								// cache directory.
								String fullImagePath = FileUtils.getImageCachePath()
										.getAbsolutePath()
										+ "/"
										+ MD5.toMD5(news.getImageUrls());
								news.setImageUriStr(fullImagePath);
							}
							news.setTitle(news.getTitle().trim());
							news.setSummary(news.getSummary().trim());
						}
						if (callback != null) {
							// The callback receives the stamped, trimmed list together with the
							// result's toString form.
							callback.onSuccess(result.getNews(),
									result.toString(), actionId);
						}
					} else {
						// 请求失败
						if (callback != null) {
							callback.onError(result.getMessage(),
									result.getStatus(), actionId);
						}
					}
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				Logger.e(NewsModel.TAG, "[url]:" + url + ">>>>>>[errorMsg:]"
						+ errorMsg);
				// 错误处理
				if (callback != null) {
					// Transport failures are logged and reported with STATUS_500 whatever the
					// underlying error.
					callback.onError(errorMsg, STATUS_500, actionId);
				}
			}

		};

		String url;
		// A followed strategy uses the URL overload that also takes 10; any other strategy uses
		// the single-argument form.
		if (strategy.isFollowed()) {
			url = TianjiURLCreator.getStrategyHistoryNewsURL(aToken, 10);
		} else {
			url = TianjiURLCreator.getStrategyHistoryNewsURL(aToken);
		}
		if (DEBUG) {
			printURL(url, params);
		}
		// The params map is sent as the POST body, and actionId 3 matches the one used in this
		// method's early error paths.
		LoadControler controler = RequestManager.getInstance().post(url,
				params, null, listener, 3);
		return controler;
	}

	/**
	 * 保存前10条新闻到本地
	 * 
	 * @param newsList
	 * @param position
	 * @param strategyId
	 * @param strategyName
	 */
	public void savePartNews(Context context, List<News> newsList,
			int position, String strategyId, String strategyName) {
		// Stores at most the first ten items of the list. Nothing is saved when there is no token.
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			return;
		}
		List<News> list = new ArrayList<News>();
		// The loop stops at ten or at the list's end, so a list of four items saves four.
		for (int i = 0; i < 10 && i < newsList.size(); i++) {
			list.add(newsList.get(i));
		}
		// The stored media type comes from MEDIA_TYPE_ARRAY, so position must be between 0 and 5.
		LocalDataManager.getInstance().saveNewsToLocalDatabase(list,
				MEDIA_TYPE_ARRAY[position], strategyId, strategyName,
				aToken.getUid());
	}

	/**
	 * Downloads the raw detail page for a news URL and passes it to the callback as both a decoded
	 * string and the original bytes.
	 */
	public LoadControler getNewsDetailInfo(final Context context,
			String newsUrl, final NewsDetailSourceCallback callback) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String text = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(text, STATUS_1000, 5);
			}
			return null;
		}

		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(context.getResources().getString(
						R.string.network_disconnect), STATUS_501, 5);
			}
			return null;
		}

		// The uid is concatenated with no separator and later parameters begin with "&", so
		// newsUrl must already end with the query prefix that the uid completes.
		String url = newsUrl + aToken.getUid();
		if (DEBUG) {
			Logger.i(TAG, "detail newsUrl:" + newsUrl);
		}
		if (UserSettingKeeper.getNightMode(context)) {
			url = url + "&night=true";
		}
		// The app type comes from the manifest meta-data entry APP_TYPE and is appended to every
		// detail request.
		url = url + "&" + "appType="
				+ AppUtils.getApplicationMetaData(context, "APP_TYPE");
		if (DEBUG) {
			Logger.i(TAG, "detail url:" + url);
		}

		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url,
							int actionId) {
						// The response charset is taken from the text after the last "=" in
						// Content-Type. For "text/html; charset=GBK" that is "GBK"; with no
						// "charset=" it falls back to utf-8.
						String conttype = headers.get("Content-Type");
						if (DEBUG) {
							Logger.i(TAG, ">>>>>>>>>>" + "contenttype="
									+ conttype + "<<<<<<<<<<<<");
						}
						if (DEBUG) {
							StringBuilder sb = new StringBuilder();
							for (Map.Entry<String, String> entry : headers
									.entrySet()) {
								sb.append(entry.getKey()).append(":")
										.append(entry.getValue()).append("|");
							}
							Logger.i(TAG, "headers:{" + sb.toString() + "}");
						}
						// 从Content-Type的charset取编码，缺省为utf-8
						String rencoding = conttype != null
								&& conttype.contains("charset=") ? conttype
								.substring(conttype.lastIndexOf("=") + 1)
								: "utf-8";
						try {
							// An unknown charset name raises UnsupportedEncodingException, which
							// is reported to the callback as STATUS_500.
							String resultStr = new String(data, rencoding);
							callback.onSuccess(resultStr, data, rencoding,
									actionId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							if (callback != null) {
								callback.onError(e.toString(), STATUS_500, actionId);
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						Logger.e(NewsModel.TAG, "[url]:" + url
								+ ">>>>>>[errorMsg:]" + errorMsg);
						// 错误处理
						if (callback != null) {
							callback.onError(errorMsg, STATUS_500, actionId);
						}
					}

				}, 5);
		return controler;
	}

	/**
	 * Unlike the other network methods, this one needs no token; it only checks connectivity and
	 * posts the news id.
	 */
	public LoadControler getNewsDetail(final Context context, String nid,
			final NewsDetailCallback callback) {
		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(context.getResources().getString(
						R.string.network_disconnect), STATUS_501, 21);
			}
			return null;
		}
		String url = TianjiURLCreator.getNewsDetailsURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsId", nid);
		if (NewsModel.DEBUG) {
			printURL(url, params);
		}
		LoadControler controler = RequestManager.getInstance().post(url,
				params, null, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url,
							int actionId) {
						NewsDetailResult result = parseData(context, data,
								NewsDetailResult.class, callback, actionId);
						if (result != null) {
							// Success requires both status "true" and a non-null news object; any
							// other parsed result goes to onError with the server's message and
							// status.
							if ("true".equals(result.getStatus())
									&& result.getNews() != null) {
								// 请求成功
								if (callback != null) {
									callback.onSuccess(result,
											result.toString(), actionId);
								}
							} else {
								// 请求失败
								if (callback != null) {
									callback.onError(result.getMessage(),
											result.getStatus(), actionId);
								}
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						Logger.e(NewsModel.TAG, "[url]:" + url
								+ ">>>>>>[errorMsg:]" + errorMsg);
						// 错误处理
						if (callback != null) {
							callback.onError(errorMsg, STATUS_500, actionId);
						}
					}

				}, 21);
		return controler;
	}

	/**
	 * 获取离线热点新闻
	 * 
	 * @param context
	 * @param channelCode
	 * @return
	 */
	public HotNewsResult getLocalHotNews(final Context context,
			String channelCode) {
		// Returns the last hot-news JSON that getHotNews saved for this channel code, or null if
		// none is stored.
		String json = NewsCircleKeeper.getHotNews(context, channelCode);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		HotNewsResult result = JsonManager.getInstance().deserialize(json,
				HotNewsResult.class);

		return result;
	}

	public LoadControler getHotNews(final Context context, String timeCode,
			final String channelCode, int pageNum,
			final HotNewsCallback callback) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String text = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(text, STATUS_1000, 22);
			}
			return null;
		}

		if (!isConnected(context)) {
			// Offline with no cached data for the channel, neither callback method is called and
			// the method just returns null.
			HotNewsResult result = getLocalHotNews(context, channelCode);
			if (callback != null && result != null) {
				callback.onSuccess(result, result.toString(), 22);
			}
			return null;
		}

		// 把栏目的id传到后台.
		String url = TianjiURLCreator.getHotNewsURL(aToken, timeCode,
				channelCode, pageNum, 10);
		if (NewsModel.DEBUG) {
			printURL(url, null);
		}
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url,
							int actionId) {
						HotNewsResult result = parseData(context, data,
								HotNewsResult.class, callback, actionId);
						if (result != null) {
							// Success here depends only on status "true". The result string is
							// written to the channel's cache after the callback, so a later
							// offline call returns this response.
							if ("true".equals(result.getStatus())) {
								String resultStr = result.toString();
								if (callback != null) {
									callback.onSuccess(result, resultStr,
											actionId);
								}
								NewsCircleKeeper.writeHotNews(context,
										resultStr, channelCode);
							} else {
								// 请求失败
								if (callback != null) {
									callback.onError(result.getMessage(),
											result.getStatus(), actionId);
								}
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						Logger.e(NewsModel.TAG, "[url]:" + url
								+ ">>>>>>[errorMsg:]" + errorMsg);
						// 错误处理
						if (callback != null) {
							callback.onError(errorMsg, STATUS_500, actionId);
						}
					}

				}, false, 22);
		return controler;
	}

	/**
	 * Reads the channel list that getHotNewsChannel saved, or null if none is stored.
	 */
	public HotNewsChannelResult getLocalHotNewsChannel(final Context context) {
		String json = NewsCircleKeeper.getChannel(context);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		HotNewsChannelResult result = JsonManager.getInstance().deserialize(
				json, HotNewsChannelResult.class);

		return result;
	}

	public LoadControler getHotNewsChannel(final Context context,
			final HotNewsChannelCallback callback) {
		AccessToken aToken = checkToken(context);
		if (aToken == null) {
			String text = context.getResources().getString(R.string.no_token);
			if (callback != null) {
				callback.onError(text, STATUS_1000, 23);
			}
			return null;
		}

		// There is no offline fallback for channels; callers can use getLocalHotNewsChannel
		// themselves.
		if (!isConnected(context)) {
			if (callback != null) {
				callback.onError(context.getResources().getString(
						R.string.network_disconnect), STATUS_501, 23);
			}
			return null;
		}
		String url = TianjiURLCreator.getHotNewsChannelsURL(aToken);
		if (NewsModel.DEBUG) {
			printURL(url, null);
		}
		LoadControler controler = RequestManager.getInstance().get(url,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(byte[] data,
							Map<String, String> headers, String url,
							int actionId) {
						HotNewsChannelResult result = parseData(context, data,
								HotNewsChannelResult.class, callback, actionId);
						if (result != null) {
							if ("true".equals(result.getStatus())) {
								// 请求成功
								if (callback != null) {
									// The channel JSON is written to NewsCircleKeeper only inside
									// this callback check, so a call with a null callback leaves
									// the cache unchanged.
									String resultStr = result.toString();
									callback.onSuccess(result, resultStr,
											actionId);
									NewsCircleKeeper.writeChannel(context,
											resultStr);
								}
							} else {
								// 请求失败
								if (callback != null) {
									callback.onError(result.getMessage(),
											result.getStatus(), actionId);
								}
							}
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						Logger.e(NewsModel.TAG, "[url]:" + url
								+ ">>>>>>[errorMsg:]" + errorMsg);
						// 错误处理
						if (callback != null) {
							callback.onError(errorMsg, STATUS_500, actionId);
						}
					}

				}, false, 23);
		return controler;
	}

	/**
	 * Records a news id once: ids already in history are ignored, so repeated reads do not add
	 * duplicates.
	 */
	public void addNewsToHistroy(String nid) {
		LocalDataManager ldm = LocalDataManager.getInstance();
		if (!ldm.isHistroyNewsExist(nid)) {
			// The size check runs before the insert, so with 1001 stored ids the clear runs first
			// and the new id is added afterwards.
			if (ldm.getHistroyNewsCount() > MAX_HISTROY_NEWS_COUNT) {
				ldm.clearHistroyNews(CLEAR_HISTROY_NEWS_COUNT);
			}
			ldm.insertHistroyNews(nid);
		}
	}

	/**
	 * Used to tell whether a news item has already been read.
	 */
	public boolean isHistroyNewsExist(String nid) {
		LocalDataManager ldm = LocalDataManager.getInstance();
		return ldm.isHistroyNewsExist(nid);
	}

	/**
	 * Every callback interface adds a typed success method to ErrorCallback's onError.
	 */
	public interface NewsCallback extends ErrorCallback {
		public void onSuccess(List<News> news, String resultStr, int actionId);
	}

	public interface NewsDetailCallback extends ErrorCallback {
		public void onSuccess(NewsDetailResult result, String resultStr,
				int actionId);
	}

	public interface HotNewsCallback extends ErrorCallback {
		public void onSuccess(HotNewsResult result, String resultStr,
				int actionId);
	}

	public interface HotNewsChannelCallback extends ErrorCallback {
		public void onSuccess(HotNewsChannelResult result, String resultStr,
				int actionId);
	}

	/**
	 * content is data decoded with encoding; the raw bytes are passed too so callers can decode or
	 * save them again.
	 */
	public interface NewsDetailSourceCallback extends ErrorCallback {
		public void onSuccess(String content, byte[] data, String encoding,
				int actionId);
	}
}
