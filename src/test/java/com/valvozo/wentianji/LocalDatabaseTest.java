/*
 * Checks the local database behind the offline lists. One test compares a followed keyword as the
 * server lists it with the copy read back offline. One forces table creation from DDL by hiding
 * the bundled copy. One makes sure a cursor stays open across a later write. The network flag
 * comes from a shared NetworkState instance and is reset after each test.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.database.TJDatabaseHelper;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.network.NetworkState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local database the offline lists come from: its tables, its shared handle, its rows. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	@After
	public void online() {
		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(true);
	}

	@Test
	public void offlineKeywordsAreTheFollowedOnesSaved() {
		AccessToken token = NewsActivityTest.login();
		NewsActivityTest.track("新");
		// Read while online, the keyword comes from the server; once the state is set offline, the
		// same call reads the saved row.
		Strategy online = listed("新");
		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(false);
		Strategy saved = listed("新");
		assertTrue(saved.isFollowed());
		assertEquals(token.getUid(), saved.getUid());
		assertEquals(online.getShareUrl(), saved.getShareUrl());
	}

	/** The keyword of that name in the list StrategyModel gives, from the server or the database. */
	private static Strategy listed(final String name) {
		final List<Strategy> found = new ArrayList<Strategy>();
		// The success callback collects only the keywords whose name matches, and found.get(0)
		// takes the first of them.
		StrategyModel.getInstance().getStrategyList(RuntimeEnvironment.getApplication(), false,
				new StrategyModel.StrategyCallback() {
					public void onSuccess(List<Strategy> strategyList, String json, int actionTag) {
						for (Strategy s : strategyList) {
							if (name.equals(s.getStrategyName())) {
								found.add(s);
							}
						}
					}

					public void onError(String errorMsg, String status, int actionId) {
					}
				});
		assertTrue(TestApp.waitFor(() -> !found.isEmpty(), 10000));
		return found.get(0);
	}

	@Test
	public void withoutTheBundledCopyTheTablesAreMadeWithDdl() {
		// Deleting the database file makes the helper act as on a first start.
		RuntimeEnvironment.getApplication().deleteDatabase(TJDatabaseHelper.DATABASE_NAME); // a first start
		// AssetManager.getSystem holds none of the app's assets, so the bundled database cannot be
		// copied and initializeDataBase has to make the tables itself.
		TJDatabaseHelper helper = new TJDatabaseHelper(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return AssetManager.getSystem();
			}
		});
		helper.initializeDataBase();
		// An insert returns -1 when it fails, so any other value shows the table exists.
		assertNotEquals(-1, helper.insert("histroy_news", null, history("n01")));
	}

	@Test
	public void anOpenCursorOutlivesAWrite() {
		TJDatabaseHelper helper = new TJDatabaseHelper(RuntimeEnvironment.getApplication());
		helper.initializeDataBase();
		helper.insert("histroy_news", null, history("n01"));
		// The cursor is opened before the second insert; the test passes only if that write leaves
		// the cursor open, and the count of 2 includes the row written afterwards.
		Cursor cursor = helper.select("histroy_news", null, null, null, null, null);
		helper.insert("histroy_news", null, history("n02"));
		assertEquals(2, cursor.getCount());
		cursor.close();
	}

	/**
	 * Fills only the nid column.
	 */
	private static ContentValues history(String nid) {
		ContentValues values = new ContentValues();
		values.put("nid", nid);
		return values;
	}
}
