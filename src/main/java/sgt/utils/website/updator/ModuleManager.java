/*
 * Adapts Updator to the ModuleUpdator interface. The constructor chooses storage: executables and
 * version lists always go in the app's private modules folder, resources go to external storage
 * when it is available, and each gets a language subfolder when a resource language is cached. The
 * other methods pass calls to the single Updator, relay its callbacks to the caller's listener and
 * turn its exceptions into a false return.
 */
package sgt.utils.website.updator;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.filehelper.FileUtils;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class ModuleManager implements ModuleUpdator {
	private Updator updator;

	public ModuleManager(Context context) {
		// Private app folder, also used for resources when external storage is not available.
		File internalRootDir = context.getDir("modules", Context.MODE_PRIVATE);
		File localRootDir = internalRootDir;
		File cacheRootDir;
		if (FileUtils.isExternalStorageAvailable()) {
			localRootDir = new File(context.getExternalFilesDir(null), "modules");
			cacheRootDir = context.getExternalCacheDir();
			// getExternalCacheDir can return null even when storage reports as available, so the
			// internal cache is used instead.
			if (cacheRootDir == null) {
				cacheRootDir = context.getCacheDir();
			}
		} else {
			RemoteLogger.warn("External Storage not available!!!");
			cacheRootDir = context.getCacheDir();
		}

		/* to make music player or others player ignore this folder */
		File mediaScannerIgnoreFile = new File(localRootDir, ".nomedia");
		// A failure here is only logged, and construction goes on.
		try {
			mediaScannerIgnoreFile.createNewFile();
		} catch (IOException e) {
			RemoteLogger.warn(".nomedia can not create!!!\n" + e.getMessage());
		}

		final String executableName = "executable";
		final String resourceName = "resource";
		final String versionsName = "version";

		// A null language is treated as empty, which means no language subfolder: with en the
		// executable folder is executable/en, with none it is executable.
		String language = ModelHelper.getString(GlobalModel.CacheSettings.resourceLanguage);
		if (language == null) {
			language = "";
		}

		// internal executable save path
		File initialExecutableDir = new File(internalRootDir, language.isEmpty() ? executableName : String.format("%s/%s", executableName, language));

		// resource save path, external when available
		File initialResourceDir = new File(localRootDir, language.isEmpty() ? resourceName : String.format("%s/%s", resourceName, language));

		// internal versions save path
		File initialVersionDir = new File(internalRootDir, language.isEmpty() ? versionsName : String.format("%s/%s", versionsName, language));

		// local versions file name
		String initialVersionsFileName = (FileUtils.isExternalStorageAvailable()) ? "local_versions_external" : "local_versions_internal";

		// Matches by case-insensitive suffix without requiring a dot, so Lib.SO and core.dex count
		// as module files and readme.txt does not.
		Updator.ModuleFileFilter initialfilter = new Updator.ModuleFileFilter() {
			@Override
			public boolean isModuleFile(String fileName) {
				String[] moduleExts = { "so", "jar", "apk", "dex" };
				for (String ext : moduleExts) {
					if (fileName.toLowerCase().endsWith(ext)) {
						return true;
					}
				}
				return false;
			}
		};

		// Passed to Updator unchanged.
		final int DEFAULT_MAX_REQUEST_COUNT = 3;
		final int DEFAULT_REQUEST_TIMEOUT = 3;
		final int DEFAULT_DEBASE_TIME = 93;
		final int DEFAULT_RETRY_COUNT = 1;
		updator = new Updator(initialExecutableDir, initialResourceDir, initialVersionDir, cacheRootDir, initialVersionsFileName, initialfilter, DEFAULT_MAX_REQUEST_COUNT, DEFAULT_REQUEST_TIMEOUT,
				DEFAULT_DEBASE_TIME, DEFAULT_RETRY_COUNT);
	}

	/**
	 * Returns true once the check has been handed to Updator, and the result arrives later on the
	 * listener; returns false without calling the listener when Updator is busy.
	 */
	@Override
	public boolean checkAllVersions(final ModuleCheckListener listener) {
		try {
			updator.checkNewestVersions(new Updator.VerifyListener() {
				@Override
				public void onVerifyError(Exception e) {
					e.printStackTrace();
					listener.onFailure();
				}

				@Override
				public void onVerified() {
					listener.onSuccess();
				}
			});
			return true;
		} catch (Updator.UpdatorBusyException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public ModuleVersionState getModuleState(String name) {
		return updator.getModuleState(name);
	}

	/**
	 * Returns false without any listener call if Updator is busy, reports that no update is
	 * needed, or hits an I/O error; otherwise its callbacks are relayed with the module name
	 * attached.
	 */
	@Override
	public boolean updateModule(final String name, final ModuleUpdateListener listener) {
		try {
			updator.updateModule(name, new Updator.UpdateProgressListener() {
				@Override
				public void onProgress(int percent) {
					listener.onProgress(name, percent);
				}

				@Override
				public void onGiveUp() {
					listener.onStart(name);
				}

				@Override
				public void onComplete() {
					listener.onFinish(name);
				}
			});
			return true;
		} catch (Updator.UpdatorBusyException e) {
			e.printStackTrace();
		} catch (Updator.DoNotNeedUpdateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String get32BitPath(String name) {
		return updator.get32BitPath(name);
	}

	@Override
	public String get64BitPath(String name) {
		return updator.get64BitPath(name);
	}

	@Override
	public String getModuleDirectory(String name) {
		// Null when Updator has no staging folder for the name.
		File dir = updator.getStagingDir(name);
		if (dir != null) {
			return dir.getAbsolutePath();
		}
		return null;
	}

	@Override
	public String getModuleVersion(String name) {
		return updator.getModuleVersion(name);
	}

	/**
	 * Makes no remote check; it only calls resetModules on Updator.
	 */
	@Override
	public void checkAllVersions() {
		updator.resetModules();
	}
}
