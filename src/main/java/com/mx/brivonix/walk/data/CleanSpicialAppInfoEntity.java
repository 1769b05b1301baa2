/*
 * Holds one app-related garbage record read from JSON, adding a type, a name, a root path and a
 * data-type string to the base entity. Each getter turns a null field into an empty string, so
 * callers can compare results without null checks, while setters store values unchanged. toMap
 * serializes this object to JSON text and parses that text back into a map.
 */
package com.mx.brivonix.walk.data;

import com.cp.sdk.common.utils.SimpleJson;

import java.util.HashMap;

public class CleanSpicialAppInfoEntity extends BaseCleanSpicialEntity {
    private String garbagetype;
    private String garbageName;
    private String rootPath;
    private String jsonDataType;

    public static CleanSpicialAppInfoEntity jsonToObject(String val) {
        return new SimpleJson().fromJson(val, CleanSpicialAppInfoEntity.class);
    }

    public String getGarbageName() {
        return garbageName == null ? "" : garbageName;
    }

    public String getGarbagetype() {
        return garbagetype == null ? "" : garbagetype;
    }

    public String getJsonDataType() {
        return jsonDataType == null ? "" : jsonDataType;
    }

    public String getRootPath() {
        return rootPath == null ? "" : rootPath;
    }

    public void setGarbageName(String garbageName) {
        this.garbageName = garbageName;
    }

    public void setGarbagetype(String garbagetype) {
        this.garbagetype = garbagetype;
    }

    public void setJsonDataType(String jsonDataType) {
        this.jsonDataType = jsonDataType;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public HashMap<String, Object> toMap() {
        SimpleJson json = new SimpleJson();
        return json.fromJson(json.fromObject(this));
    }

}
