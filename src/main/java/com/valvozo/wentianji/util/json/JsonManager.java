/*
 * Wraps Fastjson's static JSON calls behind a lazily created singleton obtained through
 * getInstance. The serialize and Class-based deserialize methods catch any exception and return a
 * fallback: an empty string for serialize and null for the parsing methods. Callers must therefore
 * check the result rather than catch. deserializeAny and deserializeJSONObject return null only
 * for null or empty input and let parse errors reach the caller.
 */
package com.valvozo.wentianji.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Fastjson封装工具类
 */

public class JsonManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "FastJsonTools";
    private static JsonManager mJsonManager = null;
    private JsonManager() {
    }

    /**
     * The first check runs without the lock, so calls after creation skip synchronization. The
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static JsonManager getInstance() {
        if (mJsonManager == null) {
            synchronized (JsonManager.class) {
                if (mJsonManager == null) {
                    mJsonManager = new JsonManager();
                }
            }
        }
        return mJsonManager;
    }

    /**
     * 将对象转换为json串
     *
     * @param obj &lt;T&gt;
     * @return json string
     */
    public String serialize(Object obj) {
        // Stays empty when toJSONString throws, so a failure yields an empty string instead of an
        // exception.
        String result = "";
        try {
            result = JSON.toJSONString(obj);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将json转为对象
     *
     * @param jsonString &lt;T&gt;
     * @param cls        Class
     * @return &lt;T&gt;
     */
    public <T> T deserialize(String jsonString, Class<T> cls) {
        // Null comes back both when parsing throws and when Fastjson itself yields null, so
        // callers cannot tell the two cases apart.
        T t = null;
        try {
            t = JSON.parseObject(jsonString, cls);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * 将json转为jsonArray
     *
     * @param json jsonString
     * @return jsonArray
     */
    public JSONArray deserializeArray(String json) {
        JSONArray array = null;
        try {
            array = JSON.parseArray(json);
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * 将json数组转换为对象的List集合
     *
     * @param json jsonString
     * @param cls  Class
     * @return list
     */
    public <T> List<T> deserializeList(String json, Class<T> cls) {
        List<T> list = null;
        try {
            list = JSON.parseArray(json, cls);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 将json串转换为泛型对象
     *
     * @param jsonString jsonString
     * @return &lt;T&gt; T
     */
    public <T> T deserializeAny(String jsonString) {
        // Null or empty input short-circuits to null. Any other text goes to Fastjson unguarded,
        // so malformed JSON throws to the caller, unlike the try-based methods above.
        return (jsonString == null || jsonString.equals("")) ? null : JSON.parseObject(jsonString, new TypeReference<T>() {
        });
    }

    /**
     * 将json转为 JSONObject对象
     *
     * @param jsonString json
     * @return JSONObject
     */
    public JSONObject deserializeJSONObject(String jsonString) {
        // Uses the same null-or-empty guard as deserializeAny. A whitespace-only string passes
        // this check and reaches the parser.
        return (jsonString == null || jsonString.equals("")) ? null : JSON.parseObject(jsonString);
    }

}
