/*
 * Keeps one SQLite database whose contents come from a copy of the database bundled in the app's
 * assets, and shares a single open handle among callers. The onCreate and onUpgrade callbacks only
 * set flags; initializeDataBase reads them after opening and then copies the asset over the file,
 * or builds the tables from the DDL in TianjiStore when the copy fails. After that, the insert,
 * delete, clear, update, select and execSql helpers each take the handle through openDatabase and
 * give it back through closeDatabase. A reference count ensures the handle closes only when the
 * last user lets go. Cursors from select hold their count until they are closed.
 */
package com.valvozo.wentianji.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TJDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "TJDatabaseHelper";
	private static final boolean DEBUG = true;

	// db name
	public static final String DATABASE_NAME = "tianji_db";
	// db version
	public static final int DATABASE_VERSION = 2;

	// stock update time stored along with the bundled database
	public static final String STOCK_UPDATE_TIME = "2015-08-24 16:45:32";
	
	// path of database files
	public static String DB_PATH = "data/data/com.valvozo.wentianji/databases/";

	private Context mContext;
	private SQLiteDatabase mDatabase;
	/**
	 * Number of callers holding mDatabase; only the change from 0 to 1 opens it and only the
	 * change from 1 to 0 closes it.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * Both flags are set by the open-helper callbacks while getWritableDatabase runs and are
	 * cleared by initializeDataBase once it has acted on them, so they carry the decision from the
	 * callback to the copy step.
	 */
	private boolean createDatabase = false;
	private boolean upgradeDatabase = false;

	public TJDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		// DB_PATH is static, so each new instance overwrites it with the folder where its context
		// keeps the database, and every reader sees the last value.
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	/**
	 * Only records that the file is new; no tables are made here, since initializeDataBase
	 * replaces the file with the asset copy afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		upgradeDatabase = true;
	}
	
	/**
	 * Opening the database here is what fires onCreate or onUpgrade, so the flags are only valid
	 * after this call. If neither callback ran, for example on a normal start at the current
	 * version, the method does nothing further.
	 */
	public void initializeDataBase(){
		SQLiteDatabase db = this.getWritableDatabase();
		if(createDatabase) {
			createDBFromAsset(db);
			createDatabase = false;
		}else if(upgradeDatabase){
			// On upgrade the old file is removed so that none of the old data survives; a failed
			// delete is only logged, and createDBFromAsset then overwrites the file anyway.
			File dbFile = new File(DB_PATH, DATABASE_NAME);
			if(dbFile.exists()){
				if(dbFile.delete()){
					if(DEBUG){
						Logger.d(TAG,">>>>>>>delete database successfully!<<<<<<<");
					}
				}else {
					if(DEBUG){
						Logger.d(TAG,">>>>>>>delete database failed!<<<<<<<");
					}
				}
			}
			createDBFromAsset(db);
			upgradeDatabase = false;
		}
	}
	
	private void createDBWithDDL(SQLiteDatabase db) {
		if(DEBUG){
			Logger.i(TAG,">>>>>>>begin create database whit DDL!<<<<<<<");
		}
		String[] sql = TianjiStore.getAllCreateTablesStr();
		for(String s:sql){
			Logger.i(TAG,">>>>>>>>>>" + s + "<<<<<<<<<");
		}
		// Either all tables are created or none: without setTransactionSuccessful, endTransaction
		// rolls back any table already made when a later statement throws.
		db.beginTransaction();
		try {
			execMultipleSQL(db, sql);
			db.setTransactionSuccessful();
			if(DEBUG){
				Logger.d(TAG,">>>>>>>create database successfully!<<<<<<<");
			}
		} catch (SQLException e) {
			Logger.e(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Copies the bundled database from assets over the database file;
	 * falls back to creating the tables with DDL in a new file when the asset can't be read or
	 * copied.
	 */
	private void createDBFromAsset(SQLiteDatabase db) {
		InputStream dbStream = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try{
			if(DEBUG){
				Logger.i(TAG,">>>>>>>begin create database from asset!<<<<<<<");
			}
			AssetManager am = mContext.getAssets();
			dbStream = am.open(DATABASE_NAME);

			if (dbStream != null) {
				// The open handle is closed before its file is deleted and rewritten, so the
				// connection does not keep using the replaced file.
				db.close();
				bis = new BufferedInputStream(dbStream);
				File dbFile = new File(DB_PATH, DATABASE_NAME);
				if (dbFile.exists()) {
					dbFile.delete();
				}
				dbFile.createNewFile();
				fos = new FileOutputStream(dbFile);
				bos = new BufferedOutputStream(fos);

				// Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset
				// takes reads of 1024, 1024 and 452 bytes.
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				// The stock flags in shared preferences are written only after every byte has been
				// written and flushed, so a failed copy leaves them unchanged.
				StockUpdateInfoKeeper.setLatestStockDB(mContext, true);

				StockUpdateInfoKeeper.writeStockUpdate(mContext,
						STOCK_UPDATE_TIME);
				
				if(DEBUG){
					Logger.i(TAG,">>>>>>>create database successfully!<<<<<<<");
				}
			}else{
				if(DEBUG){
					Logger.e(TAG,">>>>no database file;create database failed!<<<<<");
				}
				// no database in the assets dir, so go DDL
				createDBWithDDL(db);
			}
		} catch (IOException e) {
			if(DEBUG){
				Logger.e(TAG,">>>>create database failed!<<<<<");
			}
			if(DEBUG){
				e.printStackTrace();
			}
			// When the asset is missing or the copy fails partway, the possibly half-written file
			// is deleted, and the tables are then created empty through a fresh writable handle.
			db.close();
			mContext.deleteDatabase(DATABASE_NAME);
			createDBWithDDL(getWritableDatabase());
		}finally {
			try {
				if (dbStream != null)
					dbStream.close();
				if (bis != null)
					bis.close();
				if (fos != null)
					fos.close();
				if (bos != null)
					bos.close();
				// Whichever path was taken, the handle passed in is left closed, so later callers
				// reopen it on the new file.
				if (db.isOpen()) {
					db.close();
				}
			} catch (Exception e2) {
			}
		}

	}

	/**
	 * Executes each non-blank statement of the array.
	 * 
	 * @param db
	 * @param sql
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
		for (String str : sql) {
			// Null and whitespace-only entries are skipped, which includes the null that
			// getCreateTableStr returns when reflection fails.
			if (null != str && str.trim().length() > 0) {
				db.execSQL(str);
			}
		}

	}

	public synchronized SQLiteDatabase openDatabase() {
		// Example: three threads open the database, and the count rises 1, 2, 3, so only the first
		// open calls getWritableDatabase. Their closes bring it down 2, 1, 0, and only the last
		// one closes the database.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
		}
	}

	public synchronized long insert(String table, String nullColumnHack,
			ContentValues values) {
		try {
			SQLiteDatabase db = openDatabase();
			long id = db.insert(table, nullColumnHack, values);
			return id;
		} finally {
			closeDatabase();
		}
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		try {
			SQLiteDatabase db = openDatabase();
			int n = db.delete(table, whereClause, whereArgs);
			return n;
		} finally {
			closeDatabase();
		}
	}

	public synchronized void clear(String table) {
		try {
			SQLiteDatabase db = openDatabase();
			db.delete(table, null, null);
		} finally {
			closeDatabase();
		}
	}

	public synchronized int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		try {
			SQLiteDatabase db = openDatabase();
			int n = db.update(table, values, whereClause, whereArgs);
			return n;
		} finally {
			closeDatabase();
		}
	}

	/**
	 * The cursor is returned open and counts as one open of the shared handle until the caller
	 * closes it, so a write meanwhile does not close the database under it.
	 */
	public synchronized Cursor select(String table, String[] columns,
			String selection, String[] selectionArgs, String orderBy,
			String limit) {
		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				null, null, orderBy, limit);
		return new OpenCursor(cursor);
	}

	/**
	 * openDatabase and closeDatabase are synchronized themselves, so the count stays consistent
	 * even though this overload is not.
	 */
	public Cursor select(String sql, String[] selectionArgs) {
		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return new OpenCursor(cursor);
	}

	/** A cursor that gives back its open of the shared handle when it is closed. */
	private class OpenCursor extends CursorWrapper {

		OpenCursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		public void close() {
			// The isClosed check makes repeated close calls give back the count only once; a
			// second release would drop the counter below the number of real users.
			if (!isClosed()) {
				super.close();
				closeDatabase();
			}
		}
	}

	public void execSql(String sql, String[] args) {
		try {
			SQLiteDatabase db = openDatabase();
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}

	}

}
