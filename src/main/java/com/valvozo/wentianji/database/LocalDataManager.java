/*
 * Keeps a process-wide local SQLite cache of strategies, news items, stocks and viewed-news ids
 * behind one shared database helper. A caller first gets the singleton, calls init with a Context,
 * and can then read, save, update and delete rows in the strategy, news, stock and histroy_news
 * tables. Every public operation first checks the static helper and quietly does nothing, or
 * returns an empty or zero result, until init has run or after release. The save methods replace
 * one user's slice of a table by deleting the matching rows and then inserting the new list.
 * Strategy reads attach Stock rows looked up by strategy name, and stock searches are returned
 * wrapped in Strategy objects.
 */
package com.valvozo.wentianji.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Stock;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @describe 本地数据库操作类
 * 
 */
public class LocalDataManager {

    /**
     * Log tag used by every Logger call below.
     */
    public final static String TAG = "LocalDataManager";

    /**
     * When true, each insert, delete and update writes its row id or affected-row outcome to the
     * log; the failure branches also dump the where clause and arguments.
     */
    public static final boolean DEBUG = true;

    /**
     * The single shared instance; release sets it back to null so that the next getInstance call
     * builds a fresh one.
     */
    private static LocalDataManager mldm = null;

    /** 数据库Helper类 */
    private static TJDatabaseHelper mDBHelper = null;

    /**
     * Lazily creates the singleton, checking for null again inside the class lock so that two
     * threads racing past the first check still build only one instance.
     */
    public static LocalDataManager getInstance() {
        if (null == mldm) {
            synchronized (LocalDataManager.class) {
                if (null == mldm) {
                    mldm = new LocalDataManager();
                }
            }
        }
        return mldm;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private LocalDataManager() {
    }

    /**
     * Any existing helper is closed and dropped first, so calling init again swaps in a new helper
     * for the new Context instead of holding two open. The helper is then built,
     * initializeDataBase is called, and the database is opened and closed once before the other
     * methods use it.
     */
    public void init(Context context) {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        mDBHelper = new TJDatabaseHelper(context);
        mDBHelper.initializeDataBase();
        mDBHelper.openDatabase();
        mDBHelper.closeDatabase();
    }

    /**
     * True only between init and release, because every other method keys off this same static
     * helper.
     */
    public boolean isEnable() {
        return mDBHelper != null;
    }

    /**
     * Booleans are stored as the strings "true" and "false", so the isStock filter is matched as
     * text. The limit string is passed straight to the query, and a null limit returns every
     * matching row.
     */
    public List<Strategy> getStrategy(boolean isStock, String uid, String limit) {
        List<Strategy> list = new ArrayList<Strategy>();
        if (null == mDBHelper) {
            return list;
        }
        Cursor cur =
            mDBHelper.select("strategy", null,
                    "isStock=? and uid=?",
                    new String[] {
                        String.valueOf(isStock), uid
                    }, null, limit);
        parseStrategyCursor(cur, list);
        cur.close();

        // For stock strategies the strategy name is used as the stock code, matching how
        // parseStockCursor builds them; getStock returns null when no stock row exists, so the
        // attached Stock can be null.
        if (isStock) {
            for (Strategy s : list) {
                Stock stock = getStock(s.getStrategyName());
                s.setStock(stock);
            }
        }
        return list;
    }

    /**
     * Replaces the user's cached strategies of one kind: delete must run before insert, otherwise
     * the fresh rows would match isStock and uid and be wiped as well. Inserted rows take isStock
     * and uid from each Strategy, not from these arguments.
     */
    public void saveStrategyToLocalDatabase(List<Strategy> list, boolean isStock, String uid) {
        deleteStrategy(isStock, uid);
        insertStrategy(list);
    }

    public void insertStrategy(List<Strategy> list) {
        for (Strategy s : list) {
            insertStrategy(s);
        }
    }

    /**
     * Booleans are written with String.valueOf, so they read back as "true" or "false" and
     * parseStrategyCursor turns them back with Boolean.valueOf. An insert result of -1 is logged
     * as a failed insert.
     */
    public void insertStrategy(Strategy s) {
        if (null == mDBHelper) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("strategyId", s.getStrategyId());
        values.put("stggreId", s.getStggreId());
        values.put("strategyName", s.getStrategyName());
        values.put("strategyCount", s.getStrategyCount());
        values.put("lastNewsTime", s.getLastNewsTime());
        values.put("shareUrl", s.getShareUrl());
        values.put("uid", s.getUid());
        values.put("isStock", String.valueOf(s.isStock()));
        values.put("isFollowed", String.valueOf(s.isFollowed()));

        long id = mDBHelper.insert("strategy", null, values);
        if (DEBUG) {
            if (id == -1) {
                Logger.e(TAG, ">>>>>>>>>>>>>table(strategy): insert nothing!{" + s.toString() + "}");
            } else {
                Logger.e(TAG, ">>>>>>>>>>>>>table(strategy): insert id!{" + id + "}");
            }
        }
    }

    /**
     * Deletes every strategy row of one kind for one user; used by saveStrategyToLocalDatabase to
     * clear the old set.
     */
    public void deleteStrategy(boolean isStock, String uid) {
        String whereClause = "isStock=? and uid=?";
        String[] whereArgs = new String[] {
            String.valueOf(isStock), uid
        };
        deleteStrategy(whereClause, whereArgs);
    }

    /**
     * Builds one placeholder per item, so a list of three strategies gives "strategyId in (?,?,?)"
     * with the three ids bound in list order.
     */
    public void deleteStrategy(List<Strategy> list) {
        StringBuilder whereClause = new StringBuilder();
        String[] whereArgs = new String[list.size()];
        whereClause.append("strategyId in (");
        for (int i = 0; i < list.size(); i++) {
            Strategy s = list.get(i);
            if (i != 0) {
                whereClause.append(",");
            }
            whereClause.append("?");
            whereArgs[i] = s.getStrategyId();
        }
        whereClause.append(")");
        deleteStrategy(whereClause.toString(), whereArgs);
    }

    public void deleteStrategy(Strategy s) {
        String id = s.getStrategyId();
        String whereClause = "strategyId=?";
        String[] whereArgs = new String[] {
            id
        };
        deleteStrategy(whereClause, whereArgs);
    }

    /**
     * Shared delete path for all strategy deletes; when no row matched, the arguments are joined
     * as "[a,b]" for the debug log.
     */
    public void deleteStrategy(String whereClause, String[] whereArgs) {
        if (null == mDBHelper) {
            return;
        }
        int n = mDBHelper.delete("strategy", whereClause, whereArgs);
        if (DEBUG) {
            if (n == 0) {
                String args = "[";
                for (int i = 0; i < whereArgs.length; i++) {
                    if (i != 0) {
                        args = args + ",";
                    }
                    args = args + whereArgs[i];
                }
                args = args + "]";
                Logger.e(TAG, ">>>>>>>>>>>>>table(strategy): delete nothing!{whereClause=" + whereClause + ";whereArgs=" + args + "}");
            }
        }
    }

    /**
     * Only strategyCount is written. When the strategy has no id (null or empty string) the row is
     * located by strategyName instead, so a strategy without an id updates every row that has that
     * name.
     */
    public void updateStrategyCount(Strategy s) {
        ContentValues values = null;
        String whereClause;
        String[] whereArgs;
        if (null == s.getStrategyId() || "".equals(s.getStrategyId())) {
            whereClause = "strategyName=?";
            whereArgs = new String[] {
                s.getStrategyName()
            };
            values = new ContentValues();
            values.put("strategyCount", s.getStrategyCount());
        } else {
            whereClause = "strategyId=?";
            whereArgs = new String[] {
                s.getStrategyId()
            };
            values = new ContentValues();
            values.put("strategyCount", s.getStrategyCount());
        }
        updateStrategy(values, whereClause, whereArgs);
    }

    /**
     * 
     * @param values 时间，数量
     * @param whereClause
     * @param whereArgs
     * @describe 更新策略信息
     * 
     */
    public void updateStrategy(ContentValues values, String whereClause, String[] whereArgs) {
        if (null == mDBHelper) {
            return;
        }
        int n = mDBHelper.update("strategy", values, whereClause, whereArgs);
        if (DEBUG) {
            if (n <= 0) {
                String args = "[";
                for (int i = 0; i < whereArgs.length; i++) {
                    if (i != 0) {
                        args = args + ",";
                    }
                    args = args + whereArgs[i];
                }
                args = args + "]";
                Logger.e(TAG, ">>>>>table(strategy): update nothing!{whereClause=" + whereClause + ";whereArgs=" + args + ";values=" + values.toString());
            }
        }
    }

    /**
     * @describe: 数据中关注的策略
     */
    public int getUserStrategyCount(boolean isStock, String uid) {
        if (uid == null || "".equals(uid)) {
            return 0;
        }
        int count = 0;
        if (null == mDBHelper) {
            return count;
        }
        Cursor cursor =
            mDBHelper.select("strategy", new String[] {
                "_id"
            },
                    "isStock=? and uid=?",
                    new String[] {
                        String.valueOf(isStock), uid
                    }, null, null);
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * 解析并存储查询后的结果对象
     * 
     * @param cursor
     * @param list
     */
    private void parseStrategyCursor(Cursor cursor, List<Strategy> list) {
        if (null == list) {
            list = new ArrayList<Strategy>();
        }
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }
        cursor.moveToFirst();
        do {
            Strategy s = new Strategy();

            // Boolean.valueOf yields true only for the text "true" ignoring case, so a null or any
            // other stored value reads as false.
            boolean isStock =
                Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isStock")));
            s.setStock(isStock);

            String strategyid = cursor.getString(cursor.getColumnIndex("strategyId"));
            s.setStrategyId(strategyid);

            String strategyName =
                cursor.getString(cursor.getColumnIndex("strategyName"));
            s.setStrategyName(strategyName);

            String strategyCount =
                cursor.getString(cursor.getColumnIndex("strategyCount"));
            s.setStrategyCount(strategyCount);

            String lastNewsTime =
                cursor.getString(cursor.getColumnIndex("lastNewsTime"));
            s.setLastNewsTime(lastNewsTime);

            String stggreId = cursor.getString(cursor.getColumnIndex("stggreId"));
            s.setStggreId(stggreId);

            s.setFollowed(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFollowed"))));
            s.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
            s.setUid(cursor.getString(cursor.getColumnIndex("uid")));

            list.add(s);
        } while (cursor.moveToNext());
    }

    /**
     * The where clause always filters on uid and mediaType, then on strategyId when params has a
     * non-empty one, otherwise on keyword. For example, params with mediaType "1" and no
     * strategyId give "uid=? and mediaType=? and keyword=?" bound to uid, "1" and params' keyword.
     */
    public List<News> getNewsList(Map<String, String> params, String uid, String limit) {
        List<News> list = new ArrayList<News>();
        if (null == mDBHelper) {
            return list;
        }
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();

        whereClause.append("uid=?");
        whereArgs.add(uid);

        whereClause.append(" and mediaType=?");
        whereArgs.add(params.get("mediaType"));

        String strategyId = params.get("strategyId");
        if (null == strategyId || "".equals(strategyId)) {
            whereClause.append(" and keyword=?");
            whereArgs.add(params.get("keyword"));
        } else {
            whereClause.append(" and strategyId=?");
            whereArgs.add(params.get("strategyId"));
        }

        Cursor cur = mDBHelper.select("news", null, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, limit);
        parseNewsCursor(cur, list);
        cur.close();
        return list;
    }

    /**
     * Deletes the cached news for this user, media type and strategy (or keyword) before inserting
     * the new list, so one call leaves just the given items in that slice.
     */
    public void saveNewsToLocalDatabase(List<News> list, String mediaType, String strategyId, String strategyName, String uid) {
        deleteNews(mediaType, strategyId, strategyName, uid);
        insertNewsList(list);
    }

    /**
     * @param mediaType
     * @param strategyId
     * @param strategyName
     * @param uid
     * @describe 删除news数据
     */
    public void deleteNews(String mediaType, String strategyId, String strategyName, String uid) {
        String whereClause = "mediaType=? and uid=?";
        String[] whereArgs = new String[3];
        whereArgs[0] = mediaType;
        whereArgs[1] = uid;

        if (null == strategyId || "".equals(strategyId)) {
            whereClause += " and keyword=?";
            whereArgs[2] = strategyName;
        } else {
            whereClause += " and strategyId=?";
            whereArgs[2] = strategyId;
        }
        deleteNews(whereClause, whereArgs);
    }

    /**
     * Deletes a single news row by its id column.
     */
    public void deleteNews(News n) {
        String id = n.getId();
        String whereClause = "id=?";
        String[] whereArgs = new String[] {
            id
        };
        deleteNews(whereClause, whereArgs);
    }

    /**
     * @param whereClause
     * @param whereArgs
     * @describe 删除操作
     */
    public void deleteNews(String whereClause, String[] whereArgs) {
        if (null == mDBHelper) {
            return;
        }
        int n = mDBHelper.delete("news", whereClause, whereArgs);
        if (DEBUG) {
            if (n == 0) {
                String args = "[";
                for (int i = 0; i < whereArgs.length; i++) {
                    if (i != 0) {
                        args = args + ",";
                    }
                    args = args + whereArgs[i];
                }
                args = args + "]";
                Logger.e(TAG, ">>>>>>>>>>>>>table(News): delete nothing!" + "{whereClause=" + whereClause + ";whereArgs=" + args + "}");
            }
        }
    }

    /* insert */

    public void insertNewsList(List<News> list) {
        for (News n : list) {
            insertNews(n);
        }
    }

    /**
     * Copies each News field into the column of the same name; the local image path goes into the
     * ImageUriStr column, which parseNewsCursor reads back into the same field.
     */
    public void insertNews(News n) {
        if (null == mDBHelper) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", n.getId());
        values.put("title", n.getTitle());
        values.put("pro", n.getPro());
        values.put("con", n.getCon());
        values.put("genre", n.getGenre());
        values.put("source", n.getSource());
        values.put("sourceURL", n.getSourceURL());
        values.put("imageUrls", n.getImageUrls());
        values.put("summary", n.getSummary());
        values.put("date", n.getDate());
        values.put("precision", n.getPrecision());
        values.put("download", n.getDownload());
        values.put("shareUrl", n.getShareUrl());
        values.put("detailUrl", n.getDetailUrl());
        values.put("collected", n.getCollected());
        values.put("strategyId", n.getStrategyId());
        values.put("uid", n.getUid());
        values.put("mediaType", n.getMediaType());
        values.put("ImageUriStr", n.getImageUriStr());
        values.put("keyword", n.getKeyword());
        long id = mDBHelper.insert("news", null, values);
        if (DEBUG) {
            if (id == -1) {
                Logger.e(TAG, ">>>>>>>>>>>>>table(News): insert nothing!{" + n.toString() + "}");
            } else {
                Logger.e(TAG, ">>>>>>>>>>>>>table(News): insert id={" + id + "}");
            }
        }
    }

    /**
     * @param n
     * @describe 修改收藏状态
     */
    public void updateNewsCollection(News n) {
        if (null == mDBHelper) {
            return;
        }
        String whereClause = "id=?";
        String[] whereArgs = new String[] {
            n.getId()
        };
        ContentValues values = new ContentValues();
        values.put("collected", n.getCollected());

        int c = mDBHelper.update("news", values, whereClause, whereArgs);
        if (DEBUG) {
            if (c < 1) {
                Logger.e(TAG, ">>>>>>>>>table(News): update nothing!{" + n.toString() + "}");
            } else {
                Logger.e(TAG, ">>>>>>>>>>>>>table(News): effected rows={" + c + "}");
            }
        }
    }

    /**
     * 解析并存储查询后的结果对象
     * 
     * @param cursor
     * @param list
     */

    private void parseNewsCursor(Cursor cursor, List<News> list) {
        if (null == list) {
            list = new ArrayList<News>();
        }

        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }
        cursor.moveToFirst();
        do {
            News n = new News();

            String id = cursor.getString(cursor.getColumnIndex("id"));
            n.setId(id);

            String title = cursor.getString(cursor.getColumnIndex("title"));
            n.setTitle(title);

            String pro = cursor.getString(cursor.getColumnIndex("pro"));
            n.setPro(pro);

            String con = cursor.getString(cursor.getColumnIndex("con"));
            n.setCon(con);

            String genre = cursor.getString(cursor.getColumnIndex("genre"));
            n.setGenre(genre);

            String source = cursor.getString(cursor.getColumnIndex("source"));
            n.setSource(source);

            String sourceURL = cursor.getString(cursor.getColumnIndex("sourceURL"));
            n.setSourceURL(sourceURL);

            String imageUrls = cursor.getString(cursor.getColumnIndex("imageUrls"));
            n.setImageUrls(imageUrls);

            String summary = cursor.getString(cursor.getColumnIndex("summary"));
            n.setSummary(summary);

            String date = cursor.getString(cursor.getColumnIndex("date"));
            n.setDate(date);

            String precision = cursor.getString(cursor.getColumnIndex("precision"));
            n.setPrecision(precision);

            String download = cursor.getString(cursor.getColumnIndex("download"));
            n.setDownload(download);

            String shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
            n.setShareUrl(shareUrl);

            String detailUrl = cursor.getString(cursor.getColumnIndex("detailUrl"));
            n.setDetailUrl(detailUrl);

            String collected = cursor.getString(cursor.getColumnIndex("collected"));
            n.setCollected(collected);

            String strategyId = cursor.getString(cursor.getColumnIndex("strategyId"));
            n.setStrategyId(strategyId);

            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            n.setUid(uid);

            String mediaType = cursor.getString(cursor.getColumnIndex("mediaType"));
            n.setMediaType(mediaType);

            String localImagePath = cursor.getString(cursor.getColumnIndex("ImageUriStr"));
            n.setImageUriStr(localImagePath);

            n.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));

            list.add(n);
        } while (cursor.moveToNext());
    }

    /*============stock start =============*/
    public void saveStocks(List<Stock> stocks) {
        for (Stock s : stocks) {
            insertStock(s);
        }
    }

    /**
     * Unlike the other inserts, a result of zero or less counts as failure here, and success is
     * logged at info level rather than error level.
     */
    public void insertStock(Stock stock) {
        if (null == mDBHelper) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("stockCode", stock.getStockCode());
        values.put("codeName", stock.getCodeName());
        values.put("stockName", stock.getStockName());

        long id = mDBHelper.insert("stock", null, values);
        if (DEBUG) {
            if (id <= 0) {
                Logger.e(TAG, ">>>>>>>>>>>>>table(Stock): insert nothing!{" + stock.toString() + "}");
            } else {
                Logger.i(TAG, ">>>>>>>>>>>>>table(Stock): insert id!{" + id + "}");
            }
        }
    }

    /**
     * 
     * @param stockCode
     * @return
     * @describe 获取一个股票
     * 
     */
    public Stock getStock(String stockCode) {
        Stock stock = null;
        if (null == mDBHelper) {
            return stock;
        }
        String selection = "stockCode=?";
        String[] selectionArgs = new String[] {
            stockCode
        };
        Cursor cursor = mDBHelper.select("stock", null, selection, selectionArgs, null, null);

        if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
            cursor.moveToFirst();
            stock = new Stock();
            stock.setStockCode(stockCode);

            String codeName = cursor.getString(cursor.getColumnIndex("codeName"));
            stock.setCodeName(codeName);

            String stockName = cursor.getString(cursor.getColumnIndex("stockName"));
            stock.setStockName(stockName);

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return stock;
    }

    /**
     * Removes all rows from the stock table through the helper's clear method.
     */
    public void clearStock() {
        if (null == mDBHelper) {
            return;
        }
        mDBHelper.clear("stock");
    }

    /**
     * The code is matched anywhere in stockCode but only as a prefix of codeName. For keyword "60"
     * the arguments are "%60%" and "60%", so code "600001" and a codeName starting with "60" both
     * match.
     */
    public List<Strategy> getStock(String keyword, String limit) {
        List<Strategy> list = new ArrayList<Strategy>();
        if (null == mDBHelper) {
            return list;
        }
        String selection = "stockCode like ?";
        selection += " or codeName like ?";
        String codeKey = "%" + keyword + "%";
        String nameKey = keyword + "%";
        String[] selectionArgs = new String[] {
            codeKey, nameKey
        };
        Cursor cursor = mDBHelper.select("stock", null, selection, selectionArgs, null, limit);
        parseStockCursor(cursor, list);
        cursor.close();
        return list;
    }

    /**
     * Each stock row becomes a placeholder Strategy from obtainEmptyStrategy whose name is the
     * stock code and whose attached Stock holds code, codeName and stockName, so search results
     * share the list type used for strategies.
     */
    private void parseStockCursor(Cursor cursor, List<Strategy> list) {
        if (null == list) {
            list = new ArrayList<Strategy>();
        }
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }
        cursor.moveToFirst();
        do {
            Strategy s = Strategy.obtainEmptyStrategy();

            Stock stock = new Stock();
            s.setStock(stock);

            String code = cursor.getString(cursor.getColumnIndex("stockCode"));
            stock.setStockCode(code);
            s.setStrategyName(code);

            String codeName = cursor.getString(cursor.getColumnIndex("codeName"));
            stock.setCodeName(codeName);

            String stockName = cursor.getString(cursor.getColumnIndex("stockName"));
            stock.setStockName(stockName);

            list.add(s);
        } while (cursor.moveToNext());
    }

    /**
     * Returns true when at least one histroy_news row has this nid.
     */
    public boolean isHistroyNewsExist(String nid) {
        if (null == mDBHelper) {
            return false;
        }
        Cursor cursor = mDBHelper.select("histroy_news", null, "nid=?", new String[] {
            nid
        }, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Counts every row in histroy_news by loading the whole table into a cursor.
     */
    public int getHistroyNewsCount() {
        if (null == mDBHelper) {
            return 0;
        }
        Cursor cursor = mDBHelper.select("histroy_news", null, null, null, null, null);
        int count = 0;
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * With no helper this does nothing. The count is bound as a SQL parameter, not concatenated
     * into the statement.
     */
    public void clearHistroyNews(int num) {
        if (null == mDBHelper) {
            return;
        }
        String columnNid = "nid";
        String table = "histroy_news";
        String _id = "_id";
        // Removes the oldest num history entries
        String sql = "delete from " + table + " where " + columnNid + " in (select " + columnNid + " from " + table + " order by " + _id + " asc limit 0,?)";
        // In "limit 0,?" the first number is the offset and the bound value is the row count, so
        // num = 5 picks the five smallest _id values, and every row whose nid is among them is
        // deleted.
        String[] args = new String[] {
            String.valueOf(num)
        };
        mDBHelper.execSql(sql, args);
    }

    /**
     * Appends one nid to histroy_news; together with getHistroyNewsCount and clearHistroyNews this
     * lets a caller cap the table size.
     */
    public void insertHistroyNews(String nid) {
        if (null == mDBHelper) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("nid", nid);
        long id = mDBHelper.insert("histroy_news", null, values);
        if (DEBUG) {
            if (id == -1) {
                Logger.e(TAG, ">>>>>>>>>>>>>table(histroyNews): insert nothing!{" + nid + "}");
            } else {
                Logger.e(TAG, ">>>>>>>>>>>>>table(histroyNews): insert id={" + id + "}");
            }
        }
    }
    
    /**
     * Closes the helper and clears both statics, so afterwards isEnable is false and a new init is
     * needed on the next instance before any data is read or written.
     */
    public void release(){
        if(mDBHelper!=null){
            mDBHelper.close();
            mDBHelper = null;
        }
        mldm = null;
    }
}
