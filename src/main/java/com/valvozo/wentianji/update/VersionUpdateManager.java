/*
 * Decides whether a newer app build exists and starts its download. checkLatestVersion compares
 * the installed version code with one fetched from the server and stores the outcome. A successful
 * fetch also saves the server's VersionResult and a flag telling whether the local stock database
 * is current. update later reads that saved VersionResult and hands it to a VersionUpdateTask, so
 * a successful check must come first for update to have data. A failed fetch can switch the shared
 * server URL from the IP form to a host name.
 */
package com.valvozo.wentianji.update;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.VersionResult;
import com.valvozo.wentianji.http.TianjiHttpClient;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.BaseModel;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VersionUpdateManager {
	private static VersionUpdateManager mManager = null;
	/**
	 * With -1, nowVersion < newVersion is false for any nowVersion of -1 or more, so a failed
	 * fetch reports the app as latest.
	 */
	private static final int DEFAULT_NEW_VERSION = -1;
	private static final int DEFAULT_NOW_VERSION = 0;
	
	protected static final boolean DEBUG = false;
	public final static String TAG = "VersionUpdateManager";
	
	private VersionUpdateManager() {
	}
	
	public static VersionUpdateManager getInstance() {
		if (mManager == null) {
			mManager = new VersionUpdateManager();
		}
		
        return mManager;
	}
	
	/**
	 * Blocks the caller until the version request ends, because getNewVersion waits on the fetch
	 * thread. It returns true when context is null or when the server version is not greater. For
	 * example, installed 12 and server 15 gives false. The flag is stored only when context is
	 * non-null.
	 */
	public boolean checkLatestVersion(Context context) {
		boolean isLatestVersion = true;
		
		if (null != context) {
			int nowVersion = getNowVersion(context);
			int newVersion = getNewVersion(context);
			
			if (nowVersion < newVersion) {
				isLatestVersion = false;
			}
			
			VersionUpdateInfoKeeper.setLatestVersion(context, isLatestVersion);
		}
		
		return isLatestVersion;
	}
	
	public void update(Context context, UpdateListener listener) {
		// Reads the VersionResult saved by the last successful fetch in getVersionInfoByHttp.
		VersionResult version = VersionUpdateInfoKeeper.getVersionResult(context);
		downloadFile(context, version, listener);
	}
	
	private void downloadFile(Context context, VersionResult version, UpdateListener listener) {
		VersionUpdateTask task = new VersionUpdateTask(context, version, listener);
		task.update();
	}
	
	private static int getNowVersion(Context context) {
		return AppUtils.getVersionCode(context);
	}
	
	/**
	 * Returns -1 when offline, when the fetch fails, or when the version string is empty or
	 * contains non-digits. For example, "15" yields 15 and "1.5" yields -1.
	 */
	private static int getNewVersion(final Context context) {
		int newVersion = DEFAULT_NEW_VERSION;
		
		if ((null != context) && (BaseModel.getInstance().isConnected(context))) {
			VersionResult result = getVersionInfoByHttp(context);
			
			if (null == result) {
				// A null result comes from a network, parse or status failure, and triggers the
				// server switch.
				changeServer();
			} else {
				String versionStr = result.getAndroid_version();
				
				if (null != versionStr) {
                    if (!TextUtils.isEmpty(versionStr) && TextUtils.isDigitsOnly(versionStr)) {
                        newVersion = Integer.parseInt(result.getAndroid_version().trim());
                    }
                }
			}
		}
		
		return newVersion;
	}
	
	/**
	 * Runs the request on a new thread but waits for it with get, so the calling thread blocks
	 * until it ends. Any exception, including one thrown inside call, is printed and yields null.
	 */
	private static VersionResult getVersionInfoByHttp(final Context context) {
	    VersionResult versionResult = null;
	    
	    try {
	        Callable<VersionResult> callable = new Callable<VersionResult>() {
	            
	            @Override
                public VersionResult call() throws Exception {
	                
	                String url = TianjiURLCreator.getVersionURL(AppUtils.getVersionName(context), AppUtils.getApplicationMetaData(context, "APP_TYPE"));
	                
	                String strVersion = TianjiHttpClient.get(url);
	                
	                VersionResult version = null;
	                if (null == strVersion) {
	                    Logger.e(TAG, "===== 服务器返回错误！ =====");
	                    version = null;
	                } else {
	                    version = JsonManager.getInstance()
	                            .deserialize(strVersion, VersionResult.class);
	                    if (null == version) {
	                        Logger.e(TAG, "===== JSON解析错误！ =====");
	                        version = null;
	                    } else if (!version.getStatus().equals("true")) {
	                        Logger.e(TAG, "===== 版本获取失败！ =====");
	                        version = null;
	                    } else {
	                        // On success, the stock database flag and the VersionResult are both
	                        // stored before the result is returned.
	                        checkDBVersion(context, version);
	                        VersionUpdateInfoKeeper.writeVersionResult(context, version);
	                    }
	                }
	                
	                return version;
	            }
	        };
	        
	        FutureTask<VersionResult> futureTask = new FutureTask<VersionResult>(callable);
	        new Thread(futureTask).start();
	        versionResult = futureTask.get();
	    } catch (Exception e) {
	        
	        e.printStackTrace();
	    }
	    
	    return versionResult;
	}
	
	private static void changeServer() {
		// Switches only when the URL is still the IP form, so once the host form is set, later
		// calls do nothing.
		if (TianjiURLCreator.SERVER_URL.equals(TianjiURLCreator.SERVER_URL_IP)) {
			TianjiURLCreator.SERVER_URL = "http://data.server.example/";
			TianjiURLCreator.SERVICE_CURRENT_IP = "data.server.example";
			Logger.e(TAG, "已更换访问方式 ======>>" + TianjiURLCreator.SERVER_URL);
		}
    }
	
	/**
	 * Stores whether the local stock database is current. It is marked current only when both
	 * timestamps parse and the server's stock_update is not after the local one. A missing local
	 * time, a parse failure or a null argument marks it stale.
	 */
	protected static void checkDBVersion(Context context, VersionResult versionResult) {
	    boolean isUpdate = true;
	    
	    if ((null != context) && (null != versionResult)) {
	        String localDate = StockUpdateInfoKeeper.getStockUpdate(context);
            if (TextUtils.isEmpty(localDate)) {
                isUpdate = true;
                StockUpdateInfoKeeper.setLatestStockDB(context, !isUpdate);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date dateLastUpdate = dateFormat.parse(localDate);
                    Date dateLatestUpdate = dateFormat.parse(versionResult.getStock_update());
                    
                    // after is false for equal times, so identical timestamps count as current and
                    // a later server time counts as stale.
                    isUpdate = dateLatestUpdate.after(dateLastUpdate);
                    StockUpdateInfoKeeper.setLatestStockDB(context, !isUpdate);
                    
                    Logger.d(TAG, "dateLastUpdate = " + dateLastUpdate);
                    Logger.d(TAG, "dateLastUpdate = " + dateLatestUpdate);
                    Logger.d(TAG, "shouldUpdate = " + isUpdate);
                    
                } catch (ParseException e) {
                    
                    e.printStackTrace();
                    isUpdate = true;
                    StockUpdateInfoKeeper.setLatestStockDB(context, !isUpdate);
                }
            }
        } else {
            isUpdate = true;
            StockUpdateInfoKeeper.setLatestStockDB(context, !isUpdate);
        }
	    
	}
	
	
	
	
}
