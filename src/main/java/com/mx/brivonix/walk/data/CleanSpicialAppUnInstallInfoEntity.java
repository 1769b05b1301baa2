/*
 * Parses an uninstall-leftover record from JSON and drops it when PackageFilter reports its
 * package as filtered. toMap and toString both go through this object's JSON serialization.
 */
package com.mx.brivonix.walk.data;

import com.cp.sdk.common.utils.SimpleJson;
import com.mx.brivonix.walk.utils.clean.PackageFilter;

import java.util.HashMap;

public class CleanSpicialAppUnInstallInfoEntity extends BaseCleanSpicialEntity {

    public static CleanSpicialAppUnInstallInfoEntity jsonToObject(String val) {
        CleanSpicialAppUnInstallInfoEntity info = new SimpleJson().fromJson(val, CleanSpicialAppUnInstallInfoEntity.class);
        // A filtered package yields null instead of an entity, so every caller of jsonToObject
        // must handle a null result.
        if (!PackageFilter.isFiltered(info.getPackageName())) {
            return info;
        }
        return null;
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
