// Stand-in for the sign-in SDK's plugin loader (com.gd.sdk.plugin.GDPluginLoader). The plugin is
// the SDK's private code, fetched from its maker's servers, and cannot be had: none is loaded, so
// there is no class loader for it and no texts from it. Callers then take their failure paths.
package com.gd.sdk.plugin;

import android.content.Context;

import com.gd.sdk.util.dto.GDResInfo;

import dalvik.system.DexClassLoader;

public class GDPluginLoader {
    private static GDPluginLoader instance;

    public static synchronized GDPluginLoader getInstance() {
        if (instance == null) {
            instance = new GDPluginLoader();
        }
        return instance;
    }

    /** The loaded plugin's class loader; null, as no plugin is loaded. */
    public DexClassLoader getDexClassLoader() {
        return null;
    }

    /** The loaded plugin's texts; null, as no plugin is loaded. */
    public GDResInfo getResInfo(Context context) {
        return null;
    }
}
