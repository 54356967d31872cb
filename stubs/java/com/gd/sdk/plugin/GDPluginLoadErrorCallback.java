// Stand-in for the sign-in SDK's plugin load error callback (com.gd.sdk.plugin); the SDK is private.
package com.gd.sdk.plugin;

public interface GDPluginLoadErrorCallback {
    void onPluginLoadError(int pluginCode);
}
