/*
 * Downloads a tab-separated stock list through a single shared instance and separately saves or
 * clears stocks in local storage through LocalDataManager. getStockList sends a GET to the
 * caller's address, decodes the body as UTF-8, keeps lines that start with a digit and have at
 * least three tab fields, and passes both the Stock list and the raw text to the callback with
 * action id 8. Parsing does not store anything; callers choose when to call saveStock or
 * clearStock.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.Stock;
import com.valvozo.wentianji.database.LocalDataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockModel extends BaseModel {
	public static final boolean DEBUG =false;
	public static final String TAG = "StockModel";

	private static StockModel mModel = null;

	private StockModel(){
		
	}
	
	public static StockModel getInstance(){
		if(mModel == null){
			mModel = new StockModel();
		}
		return mModel;
	}
	

	/**
	 * 请求股票基本数据列表，返回给调用方。
	 * @param context
	 * @param stockAddress 股票列表数据地址
	 * @param callback 
	 * @return
	 */
	public LoadControler getStockList(final Context context, String stockAddress, final StockCallback callback){
		LoadControler control = null;
		if(!isConnected(context)){
			if(callback!=null){
				callback.onError(context.getResources().getString(R.string.network_disconnect), STATUS_501, 8);
			}
		}else {
			control = RequestManager.getInstance().get(stockAddress, new RequestManager.RequestListener() {
				
				@Override
				public void onSuccess(byte[] response, Map<String, String> headers, String url, int actionId) {
					try {
						// The charset name is given as text, so the checked
						// UnsupportedEncodingException is caught below and reported as STATUS_504;
						// an empty body reaches the "result is null!" error instead.
						String responseText = new String(response, "utf-8");
						if(responseText != null && !"".equals(responseText)){
//							解析response,获取股票列表
							List<Stock> stocks = new ArrayList<Stock>();
							String[] stockDetails = responseText.split("\n");
							for(int i=0; i<stockDetails.length; i++){
								if(!TextUtils.isEmpty(stockDetails[i])){
									// Only the first character is checked, so header or
									// blank-prefixed lines are skipped.
									if(!TextUtils.isDigitsOnly(stockDetails[i].subSequence(0, 1))){
//										不是数字,过滤
										continue;
									}
									String[] aStockDetail = stockDetails[i].split("\t");
									// Lines with fewer than three fields are dropped without any
									// error.
									if(aStockDetail.length>=3){
										Stock aStock = new Stock();
										aStock.setStockCode(aStockDetail[0]);
										aStock.setCodeName(aStockDetail[1]);
										aStock.setStockName(aStockDetail[2]);
										// A fourth field replaces the name from the third:
										// "600000\tA\tB\tC" gives code 600000, codeName A and
										// stockName C.
										if(aStockDetail.length>3){
											aStock.setStockName(aStockDetail[3]);
										}
										stocks.add(aStock);
									}
								}
							}
							if(callback!=null){
								callback.onSuccess(stocks, responseText, actionId);
							}
							// Returning here keeps the empty-response error below from firing
							// after a success.
							return;
						}
						
						if(callback!=null){
							callback.onError("result is null!", STATUS_504, actionId);
						}
					} catch (UnsupportedEncodingException e) {
						if(callback!=null){
							callback.onError(context.getResources().getString(R.string.data_error), STATUS_504, actionId);
						}
					}
				}
				
				@Override
				public void onRequest() {
					
				}
				
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					if(callback != null){
						errorMsg = context.getResources().getString(R.string.get_data_failed);
						callback.onError(errorMsg, STATUS_500, actionId);
					}
				}
			}, false, 8);
		}
		return control;
	}
	
	/**
	 * 批量保存股票数据
	 * @param stocks
	 */
	public void saveStock(List<Stock> stocks){
		// A null or empty list returns early, so LocalDataManager is never called with nothing to
		// save.
		if(stocks == null || stocks.size() == 0){
			return;
		}
		LocalDataManager.getInstance().saveStocks(stocks);
	}
	
	/**
	 * 保存单条股票数据
	 * @param stock
	 */
	public void saveStock(Stock stock){
		// A null stock is ignored instead of being inserted.
		if(stock == null){
			return;
		}
		LocalDataManager.getInstance().insertStock(stock);
	}
	
	/**
	 * 删除所有股票数据
	 */
	public void clearStock(){
		LocalDataManager.getInstance().clearStock();
	}
	
	/**
	 * 获取股票基本数据列表回调
	 */
	public interface StockCallback extends ErrorCallback {
		/**
		 * Success gives the parsed stocks and the decoded response text they came from.
		 */
		void onSuccess(List<Stock> stocks, String text, int actionId);
	}
}
