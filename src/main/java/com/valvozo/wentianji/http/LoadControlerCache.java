/*
 * Keeps in-flight request controllers under string keys so they can be cancelled later.
 * pushRequest stores one, removeRequest cancels and drops one key, and clear cancels every stored
 * controller before emptying the map. All three methods lock on the map itself, so threads that
 * push and cancel concurrently do not interleave their map updates.
 */
package com.valvozo.wentianji.http;

import com.android.http.LoadControler;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoadControlerCache {

    /**
     * A LinkedHashMap iterates in insertion order, so clear cancels controllers in the order their
     * keys were first pushed.
     */
    private Map<String, LoadControler> mRequestMap = new LinkedHashMap<String, LoadControler>();

    public void pushRequest(String key, LoadControler value) {
        if (mRequestMap != null) {
            synchronized (mRequestMap) {
                if (mRequestMap != null) {
                    // Putting an existing key replaces its controller without cancelling the old
                    // one, so that earlier request can no longer be reached through this cache.
                    mRequestMap.put(key, value);
                }
            }
        }
    }

    public void removeRequest(String key) {
        if (mRequestMap != null) {
            synchronized (mRequestMap) {
                if (mRequestMap != null) {
                    LoadControler con = mRequestMap.get(key);
                    if (con != null) {
                        // The controller is cancelled before its entry is removed; a key that is
                        // absent or maps to null is simply removed.
                        con.cancel();
                    }
                    mRequestMap.remove(key);
                }
            }
        }
    }

    public void clear() {
        if (mRequestMap != null) {
            synchronized (mRequestMap) {
                if (mRequestMap != null) {
                    for (LoadControler con : mRequestMap.values()) {
                        if (con != null) {
                            con.cancel();
                        }
                    }
                    mRequestMap.clear();
                }
            }
        }
    }
}
