// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.component.DiDCTypeEnum).
package com.sap.di.sdic.component;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A type of development component. Custom types are registered in this client by name and
 * vendor.
 */
public final class DiDCTypeEnum {

    private static final Map<String, DiDCTypeEnum> CUSTOM_TYPES = new ConcurrentHashMap<String, DiDCTypeEnum>();

    private final String name;
    private final String vendor;

    private DiDCTypeEnum(String name, String vendor) {
        this.name = name;
        this.vendor = vendor;
    }

    /** Returns the custom type of that name and vendor, or null when none was created. */
    public static DiDCTypeEnum getCustomDCType(String name, String subType, String vendor) {
        return CUSTOM_TYPES.get(vendor + "/" + name);
    }

    /** Creates and registers a custom type; the build settings are not used by this client. */
    public static DiDCTypeEnum createCustomDCType(String name, String subType, String vendor, String buildPlugin,
            String buildPluginVendor, String publicPart, List<String> sourceFolders, List<String> packageFolders) {
        DiDCTypeEnum type = new DiDCTypeEnum(name, vendor);
        DiDCTypeEnum old = CUSTOM_TYPES.putIfAbsent(vendor + "/" + name, type);
        return old == null ? type : old;
    }

    public String toString() {
        return vendor + "/" + name;
    }
}
