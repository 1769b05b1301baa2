/*
 * Picture garbage record with a type, a name and a file path, created from JSON by jsonToObject.
 * Unlike the app entity, its getters return null for unset fields. toMap parses this object's JSON
 * text back into a map, and toString returns that JSON text.
 */
package com.mx.brivonix.walk.data;

import com.cp.sdk.common.utils.SimpleJson;

import java.util.HashMap;

public class CleanSpicialPicEntity extends BaseCleanSpicialEntity{
    private String garbagetype;
    private String garbageName;
    private String filePath;

    public static CleanSpicialPicEntity jsonToObject(String val) {
        return new SimpleJson().fromJson(val, CleanSpicialPicEntity.class);
    }

    /**
     * Overrides the base accessor, so code reading the path through the base type gets this
     * class's own field.
     */
    @Override
    public String getFilePath() {
        return filePath;
    }

    public String getGarbageName() {
        return garbageName;
    }

    public String getGarbagetype() {
        return garbagetype;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGarbageName(String garbageName) {
        this.garbageName = garbageName;
    }

    public void setGarbagetype(String garbagetype) {
        this.garbagetype = garbagetype;
    }

    @Override
    public HashMap<String, Object> toMap() {
        SimpleJson json = new SimpleJson();
        return json.fromJson(json.fromObject(this));
    }

    @Override
    public String toString() {
        SimpleJson json = new SimpleJson();
        return json.fromObject(this);
    }
}
