/*
 * Downloads a stock list and replaces the local stock store with it, one request at a time. A
 * start intent carries the list's address and a stockUpdate string, and further start intents are
 * ignored while isBusy is set. On success the store is cleared and each stock saved; only if the
 * whole list was written is the store marked current and stockUpdate recorded. onDestroy cancels
 * the request and clears isBusy, which also ends a save loop in progress.
 */
package com.valvozo.wentianji.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.http.LoadControler;
import com.valvozo.wentianji.bean.Stock;
import com.valvozo.wentianji.model.StockModel;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.util.log.Logger;

import java.util.List;

import org.simple.eventbus.EventBus;

public class SaveStockService extends Service {
	private static final boolean DEBUG = false;
	private static final String TAG = "SaveStockService";

	/**
	 * True from accepting an intent until the callback finishes or the service is destroyed.
	 */
	private boolean isBusy = false;

	/**
	 * Handle to the pending request so onDestroy can cancel it.
	 */
	private LoadControler con = null;

	@Override
	public void onCreate() {
		// Registered with EventBus for the service's lifetime and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && !isBusy) {
			String stockUpdate = intent.getStringExtra("stockUpdate");
			String stockAddress = intent.getStringExtra("stockAddress");
			isBusy = true;
			getStock(stockAddress, stockUpdate);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void getStock(String stockAddress, final String stockUpdate) {
		con = StockModel.getInstance().getStockList(this, stockAddress, new StockModel.StockCallback() {
			@Override
			public void onSuccess(List<Stock> stocks, String eTag, int rescode) {
				clearStock(); // 覆盖式的保存 而不是增加
				// If saving stops partway the store stays partly filled, and neither the latest
				// flag nor stockUpdate is written.
				boolean saveSuccess = saveStock(stocks);
				//保存成功，设置标志为TRUE，并且写入最后更新时间
				if (saveSuccess) {
					StockUpdateInfoKeeper.setLatestStockDB(SaveStockService.this, true);
					StockUpdateInfoKeeper.writeStockUpdate(SaveStockService.this, stockUpdate);
				}
				isBusy = false;
			}

			@Override
			public void onError(String errorMsg, String reqOrResp, int isSucc) {
				Logger.e(TAG, errorMsg);

				isBusy = false;
			}
		});
	}

	private boolean saveStock(List<Stock> stocks) {
		for (Stock stock : stocks) {
			// isBusy is cleared by onDestroy, so this check stops the loop and reports failure.
			if (!isBusy) { // 已取消,跳出循环
				return false;
			}
			StockModel.getInstance().saveStock(stock);
		}

		return true;
	}

	private void clearStock() {
		StockModel.getInstance().clearStock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (con != null) {
			con.cancel();
			con = null;
		}
		isBusy = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
