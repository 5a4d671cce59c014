/*
 * Checks the stock table refresh. When the home screen is created, its version check starts
 * SaveStockService with the server's stock date and list address, but only if that date differs
 * from the stored one. The service then downloads the list, fills the stock table and stores the
 * new date. A second case stores the server's date first and shows no such service starts. A third
 * runs the service against a missing file and then offline, and shows the table and its date are
 * kept. Helpers create the home, poll Robolectric's started-service queue, count stocks and run
 * the service directly.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valvozo.wentianji.bean.Stock;
import com.valvozo.wentianji.database.LocalDataManager;
import com.valvozo.wentianji.database.TJDatabaseHelper;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the stock table refreshed from the server's stock list when its date changes. */
@RunWith(RobolectricTestRunner.class)
public class SaveStockServiceTest {

	/**
	 * The home as it is created: MainActivity.onCreate queues the version check on its own thread,
	 * which asks for SaveStockService; the service the home asked for within the time, or null.
	 */
	static Intent homeCreatedAsksForService(long millis) throws InterruptedException {
		// Only onCreate runs; the version check it queues carries on on its own thread.
		Robolectric.buildActivity(MainActivity.class).create();
		Intent service = null;
		// Checks the queue after each 50 ms sleep and stops at the first service; with millis
		// 15000 that is at most 300 checks.
		for (long t = 0; t < millis && service == null; t += 50) {
			Thread.sleep(50);
			service = shadowOf(KeywordHome.app()).getNextStartedService();
		}
		return service;
	}

	static int stockCount() {
		// Serves as the table's row count: the tests expect 0 before a refresh and 7 after.
		return LocalDataManager.getInstance().getStock("", null).size();
	}

	static void runService(Intent intent) {
		// Creates the service and delivers one start command (flags 0, start id 1), so it handles
		// this intent right here.
		Robolectric.buildService(SaveStockService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void newerStockListIsFetchedAndStoredWhenTheHomeStarts() throws Exception {
		final Application app = KeywordHome.app();
		TestApp.server();
		// the bundled table: empty, and dated as the app ships it
		assertTrue(TestApp.waitFor(() -> TJDatabaseHelper.STOCK_UPDATE_TIME.equals(StockUpdateInfoKeeper.getStockUpdate(app)), 5000));
		assertEquals(0, stockCount());

		Intent service = homeCreatedAsksForService(15000);
		assertEquals(SaveStockService.class.getName(), service.getComponent().getClassName());
		assertEquals(KeywordHome.STOCK_UPDATE, service.getStringExtra("stockUpdate"));
		// The address is the stub server's base URL plus the list's path, so the service fetches
		// from the stub.
		assertEquals(TestApp.server().getUrl() + "stock/stocklist.txt", service.getStringExtra("stockAddress"));

		runService(service);
		// The download finishes in the background, so the stored date is polled for.
		assertTrue(TestApp.waitFor(() -> KeywordHome.STOCK_UPDATE.equals(StockUpdateInfoKeeper.getStockUpdate(app)), 5000));
		assertTrue(StockUpdateInfoKeeper.isLatestStockDB(app));
		// The stub's list yields seven rows.
		assertEquals(7, stockCount());
		Stock stock = LocalDataManager.getInstance().getStock("600606");
		assertEquals("LSGF", stock.getCodeName());
		assertEquals("绿石", stock.getStockName()); // a fourth field names it
	}

	@Test
	public void stockListOfTheStoredDateIsNotFetchedAgain() throws Exception {
		final Application app = KeywordHome.app();
		TestApp.server();
		StockUpdateInfoKeeper.writeStockUpdate(app, KeywordHome.STOCK_UPDATE);
		assertTrue(TestApp.waitFor(() -> KeywordHome.STOCK_UPDATE.equals(StockUpdateInfoKeeper.getStockUpdate(app)), 5000));

		Robolectric.buildActivity(MainActivity.class).create();
		// Waits until the version check has stored the server's answer, shown by a non-empty stock
		// address; the extra second lets any service start it would make reach the queue.
		for (int t = 0; t < 15000 && VersionUpdateInfoKeeper.getVersionResult(app).getStock_address().isEmpty(); t += 50) {
			Thread.sleep(50);
		}
		Thread.sleep(1000);
		Intent started;
		// Drains every started service; none of them may be SaveStockService.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			assertNotEquals(SaveStockService.class.getName(), started.getComponent().getClassName());
		}
		assertTrue(StockUpdateInfoKeeper.isLatestStockDB(app));
	}

	@Test
	public void failedOrOfflineFetchKeepsTheTableAndItsDate() {
		final Application app = KeywordHome.app();
		// The table starts filled, so a failed run has something to lose.
		KeywordHome.fillStocks();
		Intent intent = new Intent(app, SaveStockService.class);
		// The date differs from the stored one, so the service would act on it, and the address is
		// one the stub server does not serve.
		intent.putExtra("stockUpdate", "2015-10-01 09:00:00");
		intent.putExtra("stockAddress", TestApp.server().getUrl() + "stock/missing.txt");
		runService(intent);
		TestApp.run(1000);
		// The second run is offline; the finally puts the network back even if the run throws, so
		// later tests are not left offline.
		KeywordHome.online(false);
		try {
			runService(intent);
			TestApp.run(500);
		} finally {
			KeywordHome.online(true);
		}
		assertEquals(KeywordHome.STOCK_UPDATE, StockUpdateInfoKeeper.getStockUpdate(app));
		assertEquals(7, stockCount());
	}
}
