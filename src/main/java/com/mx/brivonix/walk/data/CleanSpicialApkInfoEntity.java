/*
 * Entity for an apk record with no fields of its own; jsonToObject parses a JSON string into it,
 * and toMap serializes it to JSON and parses that text back into a map.
 */
package com.mx.brivonix.walk.data;

import com.cp.sdk.common.utils.SimpleJson;

import java.util.HashMap;

public class CleanSpicialApkInfoEntity extends BaseCleanSpicialEntity {

    public static CleanSpicialApkInfoEntity jsonToObject(String val) {
        return new SimpleJson().fromJson(val, CleanSpicialApkInfoEntity.class);
    }

    @Override
    public HashMap<String, Object> toMap() {
        SimpleJson json = new SimpleJson();
        return json.fromJson(json.fromObject(this));
    }
}
