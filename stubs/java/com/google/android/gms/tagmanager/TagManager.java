// Stand-in for Google Tag Manager (play-services-tagmanager's TagManager), which is not served:
// the app only switches its verbose logging.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /** This stand-in logs nothing, so there is nothing to make verbose. */
    public void setVerboseLoggingEnabled(boolean enabled) {
    }
}
