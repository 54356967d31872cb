/*
 * Loads one native library at a time by path through JNI calls, and tracks in static fields
 * whether a load succeeded and which path is current. The GameLoader native library itself is
 * loaded when the class is first initialised.
 */
package sgt.utils.loader;

import sgt.utils.device.RemoteLogger;

public class GameLoader {
	private static boolean loaded;
	private static String loadedPath;
	
	static {
		System.loadLibrary("GameLoader");
		
		loaded = false;
		loadedPath = null;
	}
	
	public static boolean loadSo(String fullPath) {
		RemoteLogger.debug("GameLoader", "GameLoader.loadSo path: " + fullPath);
		
		// Any library loaded earlier is released before the new load, so at most one path is
		// tracked.
		unloadSo();
		
		if (load(fullPath).contains("Success") == true) {
			loaded = true;
			loadedPath = fullPath;
		} else {
			loaded = false;
			loadedPath = null;
		}
		
		return loaded;
	}
	
	public static void unloadSo() {
		RemoteLogger.debug("GameLoader", "GameLoader.unloadSo path: " + loadedPath);
		
		if (loaded == true && loadedPath != null && loadedPath.length() > 0) {
			loaded = false;
			unload(loadedPath);
			loadedPath = null;
		}
	}
	
    private static native String load(String fullPath);
    private static native String unload(String fullPath);
}
