package sgt.utils.website.updator;

/**
 * Checks, downloads and locates game modules. Listeners are called on the main thread.
 */
public interface ModuleUpdator {
	/**
	 * Fetches the remote versions list. Returns false when the updater is busy.
	 */
	boolean checkAllVersions(ModuleCheckListener listener);

	ModuleVersionState getModuleState(String name);

	/**
	 * Downloads and installs a module. Returns false when it cannot start.
	 */
	boolean updateModule(String name, ModuleUpdateListener listener);

	String get32BitPath(String name);

	String get64BitPath(String name);

	String getModuleDirectory(String name);

	String getModuleVersion(String name);

	void checkAllVersions();
}
