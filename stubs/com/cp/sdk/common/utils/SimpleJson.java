// Stand-in for the maker's SDK JSON helper (com.cp.sdk, not served by any registry): only the members the
// clean entities call, handing the work on to Gson.
package com.cp.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SimpleJson {
    private static final Gson GSON = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public HashMap<String, Object> fromJson(String json) {
        return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    public String fromObject(Object object) {
        return GSON.toJson(object);
    }
}
