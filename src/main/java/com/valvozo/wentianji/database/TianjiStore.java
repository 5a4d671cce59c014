/*
 * Names the app's four tables and their columns as string constants and builds the SQL to create
 * or drop those tables. Each table's column names live as public static fields of a nested columns
 * class. getCreateTableStr reads them by reflection, so adding such a field adds a column with no
 * other change. TJDatabaseHelper runs the create statements when it has to build the database
 * without the bundled asset.
 */
package com.valvozo.wentianji.database;

import java.lang.reflect.Field;

public class TianjiStore {
	/**
	 * Each columns class implements this interface, and Class.getFields also returns public fields
	 * of superinterfaces, so every generated table gets the _id key column.
	 */
	public interface BaseColumns {
		public static final String ID = "_id";
	}

	public static final class News {
		public static final String TABLE_NAME = "news";

		public static final class NewsColumns implements BaseColumns {
			public static final String NEW_ID = "id";
			public static final String SOURCE = "source";
			public static final String DATE = "date";
			public static final String TITLE = "title";
			public static final String SUMMARY = "summary";
			public static final String CON = "con";
			public static final String SOURCE_URL = "sourceURL";
			public static final String UID = "uid";
			public static final String MEDIA_TYPE = "mediaType";
			/**
			 * 图片下载完毕后，图片保存的本地路径
			 */
			public static final String LOCAL_IMAGE_PATH = "ImageUriStr";
			public static final String SHARE_URL = "shareUrl";
			public static final String DETAIL_URL = "detailUrl";
			public static final String GENRE = "genre";
			/** 精准度 */
			public static final String PRECISION = "precision";
			public static final String REPORT_COUNT = "reportCount";
			public static final String PRO = "pro";
			public static final String DOWNLOAD = "download";
			public static final String COLLECTED = "collected";
			public static final String STRATEGY_ID = "strategyId";
			public static final String IMAGE_URL = "imageUrls";
			public static final String KEYWORD = "keyword";
		}
	}

	public static final class Strategy {
		public static final String TABLE_NAME = "strategy";

		public static final class StrategyColumns implements BaseColumns {
			public static final String STRATEGY_ID = "strategyId";
			public static final String TODAY_COUNT = "todayCount";
			public static final String STGGREID = "stggreId";
			public static final String TITLE = "title";
			public static final String LAST_NEWS_TIME = "lastNewsTime";
			public static final String IS_FOLLOW = "isFollowed";
			public static final String UID = "uid";
			public static final String NID = "nid";
			public static final String STRATEGY_COUNT = "strategyCount";
			public static final String TOTAL_COUNT = "totalCount";
			public static final String TOTAL_HOURS = "totalHours";
			public static final String SHARE_URL = "shareUrl";
			public static final String STRATEGY_NAME= "strategyName";
			public static final String IS_STOCK = "isStock";
		}
	}

	public static final class Stock {
		public static final String TABLE_NAME = "stock";

		public static final class StockColumns implements BaseColumns {
			public static final String STOCK_NAME = "stockName";
			public static final String STOCK_CODE = "stockCode";
			public static final String CODE_NAME = "codeName";
		}
	}

	/** 用于存储查看过的新闻；该表里只存id和nid */
	public static final class HistroyNews {
		public static final String TABLE_NAME = "histroy_news";

		public static final class HistroyNewsColumns implements BaseColumns {
			public static final String NID = "nid";
		}

	}

	/**
	 * The order of the result follows News, Strategy, Stock and HistroyNews; any entry may be null
	 * if building its statement failed.
	 */
	public static final String[] getAllCreateTablesStr() {
		String t1 = getCreateTableStr(News.TABLE_NAME, News.NewsColumns.class);
		String t2 = getCreateTableStr(Strategy.TABLE_NAME,
				Strategy.StrategyColumns.class);
		String t3 = getCreateTableStr(Stock.TABLE_NAME,
				Stock.StockColumns.class);
		String t4 = getCreateTableStr(HistroyNews.TABLE_NAME,
				HistroyNews.HistroyNewsColumns.class);
		return new String[] { t1, t2, t3, t4 };
	}

	/**
	 * Each statement uses IF EXISTS, so running them on a database that lacks a table does not
	 * fail.
	 */
	public static final String[] getAllDropTablesStr() {
		String t1 = getDropTableStr(News.TABLE_NAME);
		String t2 = getDropTableStr(Strategy.TABLE_NAME);
		String t3 = getDropTableStr(Stock.TABLE_NAME);
		String t4 = getDropTableStr(HistroyNews.TABLE_NAME);
		return new String[] { t1, t2, t3, t4 };
	}

	public static final <T> String getCreateTableStr(String tableName,
			Class<T> cls) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append("(");

		Object instance = null;
		// Class.getFields returns fields in no guaranteed order, so the column order in the
		// statement, including where _id appears, follows whatever order the runtime gives.
		Field[] fields = cls.getFields();
		Field f = null;
		String fname = null;
		try {
			// The fields are static, so f.get returns the same value for any instance. A class
			// without an accessible no-arg constructor makes this method return null.
			instance = cls.newInstance();
			for (int i = 0; i < fields.length; i++) {
				f = fields[i];
				fname = f.getName();
				// the field named ID holds the primary key column name
				if ("ID".equals(fname)) {
					sb.append(f.get(instance).toString());
					sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					// Every column other than the key is declared TEXT, including counts such as
					// reportCount and todayCount.
					String fvalue = f.get(instance).toString();
					sb.append(fvalue);
					sb.append(" TEXT");
				}

				// A comma goes after every field except the last, so the list has no trailing
				// separator before the closing parenthesis.
				if (i < fields.length - 1) {
					sb.append(",");
				}
			}
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		sb.append(");");

		return sb.toString();
	}

	public static final String getDropTableStr(String tableName) {
		StringBuilder sb = new StringBuilder();
		// Produces, for example, "DROP TABLE IF EXISTS stock" with no trailing semicolon, unlike
		// the create statements.
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(tableName);
		return sb.toString();
	}
}
