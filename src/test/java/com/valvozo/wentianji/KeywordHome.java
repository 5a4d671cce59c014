package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.service.SaveStockService;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the keyword and stock tests share: a tourist logged in on a phone of its own (so each test
 * starts with the server's keywords of a new account), the keyword home (StrategyFragment with its
 * keyword and stock tabs, added and called back as MainFragment does), and the stock table filled as
 * SaveStockService fills it.
 */
final class KeywordHome {
	/** The server's stock list date and address (its version info's stock_update, stock_address). */
	static final String STOCK_UPDATE = "2015-09-08 09:00:00";

	private KeywordHome() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A tourist login through LoginModel, as StartActivity makes it, from a new phone. */
	static AccessToken tourist() {
		TestApp.server();
		final Application app = app();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone" + System.nanoTime());
		final String[] error = new String[1];
		LoginModel.getInstance().touristLogin(app, new LoginModel.LoginCallback() {
			@Override
			public void onSuccess(LoginResult result, int actionId) {
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				error[0] = msg;
			}
		});
		assertTrue(TestApp.waitFor(() -> error[0] != null || AccessTokenKeeper.getAccessToken(app) != null, 5000));
		assertTrue(error[0], error[0] == null);
		return AccessTokenKeeper.getAccessToken(app);
	}

	/** Keywords (or stock codes) followed through StrategyModel.addStrategy, as the track screens add them. */
	static void follow(boolean isStock, String... names) {
		for (String name : names) {
			Strategy s = Strategy.obtainEmptyStrategy();
			s.setStrategyName(name);
			s.setStock(isStock);
			final String[] answer = new String[1];
			StrategyModel.getInstance().addStrategy(app(), s, new StrategyModel.StrategyCallback() {
				@Override
				public void onSuccess(List<Strategy> strategyList, String json, int actionTag) {
					answer[0] = "";
				}

				@Override
				public void onError(String msg, String status, int actionTag) {
					answer[0] = msg;
				}
			});
			assertTrue(TestApp.waitFor(() -> answer[0] != null, 5000));
			assertEquals("", answer[0]);
		}
	}

	/** The keyword home as a user sees it, its lists fetched from the server. */
	static StrategyFragment home() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		final StrategyFragment home = new StrategyFragment();
		// what MainFragment, its host in the app, does on these calls for the keyword home
		home.setStrategyCallbackListener(new StrategyFragment.StrategyCallbackListener() {
			@Override
			public void openSelectableMode() {
				home.setEditMode(true);
			}

			@Override
			public void closeSelectableMode() {
				home.setEditMode(false);
			}

			@Override
			public void showGuideToAddKeyStock() {
			}

			@Override
			public void openMenu() {
			}
		});
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		controller.start().resume().visible();
		TestApp.run(1000);
		return home;
	}

	/** The list of a tab of the home: StrategyFragment.TAB_THEME or TAB_STOCK. */
	static ListView list(StrategyFragment home, int tab) {
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.strategy_vp);
		return (ListView) pager.getChildAt(tab).findViewById(R.id.tab_lv);
	}

	/** The keywords a list shows, in order. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Strategy) {
				names.add(((Strategy) item).getStrategyName());
			}
		}
		return names;
	}

	/** The shown row of a keyword (the list's header row comes first). */
	static View row(ListView list, String name) {
		return list.getChildAt(names(list).indexOf(name) + 1 - list.getFirstVisiblePosition());
	}

	/** A tap on the row of a keyword (the list's header row comes first). */
	static void tap(ListView list, String name) {
		int position = names(list).indexOf(name);
		assertTrue(name + " in " + names(list), position >= 0);
		list.performItemClick(null, position + 1, position + 1);
	}

	/** The stock table refreshed from the server's list, as MainActivity has SaveStockService do. */
	static void fillStocks() {
		final Application app = app();
		Intent intent = new Intent(app, SaveStockService.class);
		intent.putExtra("stockUpdate", STOCK_UPDATE);
		intent.putExtra("stockAddress", TestApp.server().getUrl() + "stock/stocklist.txt");
		Robolectric.buildService(SaveStockService.class, intent).create().startCommand(0, 1);
		assertTrue(TestApp.waitFor(() -> STOCK_UPDATE.equals(StockUpdateInfoKeeper.getStockUpdate(app)), 5000));
	}

	/** Network state as NetworkStateReceiver records it; tests that go offline come back online. */
	static void online(boolean connected) {
		NetworkState.getInstance(app()).stateChanged(connected);
	}
}
