/*
 * Video garbage record with no fields beyond the base entity; it is created from JSON, and toMap
 * and toString both use its JSON serialization.
 */
package com.mx.brivonix.walk.data;

import com.cp.sdk.common.utils.SimpleJson;

import java.util.HashMap;

public class CleanSpicialVideoEntity extends BaseCleanSpicialEntity {

    public static CleanSpicialVideoEntity jsonToObject(String val) {
        return new SimpleJson().fromJson(val, CleanSpicialVideoEntity.class);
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
