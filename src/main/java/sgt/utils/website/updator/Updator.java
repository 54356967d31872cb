package sgt.utils.website.updator;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sgt.utils.device.RemoteLogger;
import sgt.utils.filehelper.FileDownloadTask;
import sgt.utils.filehelper.FileUtils;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ResourcePathApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Downloads the remote versions list and module files, and keeps VersionManager up to date. Only
 * one check or update runs at a time. Downloads run on FileDownloadTask's threads, and every
 * listener is called on the main thread.
 *
 * URLs: the base is the CDN domain (WebsiteFacade value 2) and the site is the date code. The
 * versions list is base + ResourcePathApi.resourceListPath(site). A module's detail file and each
 * of its files are base + ResourcePathApi.buildPath(site, StorageRelativePath + "/" + file name).
 *
 * The detail file names the module's files, one &lt;file&gt; element each, in the XML style of the
 * versions list. A name may hold subfolders, e.g.:<br>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;<br>
 * &lt;files&gt;<br>
 * &lt;file&gt;libgame.so&lt;/file&gt;<br>
 * &lt;file&gt;images/bg.png&lt;/file&gt;<br>
 * &lt;/files&gt;
 */
final class Updator {
	interface ModuleFileFilter {
		boolean isModuleFile(String fileName);
	}

	interface VerifyListener {
		void onVerifyError(Exception e);

		void onVerified();
	}

	interface UpdateProgressListener {
		void onProgress(int percent);

		void onGiveUp();

		void onComplete();
	}

	/** a check or an update is already running */
	static class UpdatorBusyException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** the module is already newest, or the remote list does not offer it */
	static class DoNotNeedUpdateException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final File execDir;
	private final File resDir;
	private final File cacheDir;
	private final ModuleFileFilter filter;
	private final VersionManager versionManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** true while a check or an update runs; guarded by this */
	private boolean busy = false;

	/**
	 * The request count, timeout, debase time and retry count are not used: FileDownloadTask takes
	 * its thread counts from its static configure (called in MyApp) and has its own retry limit.
	 */
	Updator(File execDir, File resDir, File versionDir, File cacheDir, String versionsFileName, ModuleFileFilter filter, int maxRequestCount, int requestTimeout, int debaseTime,
			int retryCount) {
		this.execDir = execDir;
		this.resDir = resDir;
		this.cacheDir = cacheDir;
		this.filter = filter;
		// VersionManager saves its versions file without creating the folder, so all are made here.
		execDir.mkdirs();
		resDir.mkdirs();
		versionDir.mkdirs();
		cacheDir.mkdirs();
		versionManager = new VersionManager(execDir, resDir, versionDir, versionsFileName);
	}

	private static String resourceUrl(String pathName) {
		return WebsiteFacade.getInstance().getValue(2) + ResourcePathApi.buildPath(ModelHelper.getString(GlobalModel.Website.dateCode), pathName);
	}

	public synchronized void checkNewestVersions(final VerifyListener listener) throws UpdatorBusyException {
		if (busy) {
			throw new UpdatorBusyException();
		}
		String url = WebsiteFacade.getInstance().getValue(2) + ResourcePathApi.resourceListPath(ModelHelper.getString(GlobalModel.Website.dateCode));
		final File remoteVersionsFile = new File(cacheDir, "remote_versions.xml");
		RemoteLogger.verbose("Updator", "checkNewestVersions " + url);
		busy = true;

		FileDownloadTask task = new FileDownloadTask();
		task.addDownload(url, remoteVersionsFile);
		task.startDownload(new FileDownloadTask.DownloadCallback() {
			@Override
			public void onProgress(int taskCount, int successCount, long totalSize, long downloadSize) {
				// The one call where every item has finished means the list is here.
				if (successCount != taskCount) {
					return;
				}
				synchronized (Updator.this) {
					versionManager.applyRemoteVersions(remoteVersionsFile);
					busy = false;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onVerified();
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				synchronized (Updator.this) {
					busy = false;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onVerifyError(e);
					}
				});
			}
		});
	}

	public synchronized ModuleVersionState getModuleState(String name) {
		return versionManager.getState(name);
	}

	/**
	 * Downloads the detail file, then the files it names into a folder in the cache. When all
	 * have arrived they replace the module's executable and resource folders: files the filter
	 * accepts go to execDir/StorageRelativePath, the rest to resDir/StorageRelativePath.
	 */
	public synchronized void updateModule(final String name, final UpdateProgressListener listener) throws UpdatorBusyException, DoNotNeedUpdateException, IOException {
		if (busy) {
			throw new UpdatorBusyException();
		}
		ModuleVersionState state = versionManager.getState(name);
		final ModuleInfo remote = versionManager.getRemoteModule(name);
		// With no remote entry (unavailable, or verifying before a check) there is nothing to fetch.
		if (state == ModuleVersionState.newest || state == ModuleVersionState.unavailable || remote == null) {
			throw new DoNotNeedUpdateException();
		}

		final File downloadDir = new File(cacheDir, "module_download");
		FileUtils.deleteFile(downloadDir);
		if (!downloadDir.mkdirs()) {
			throw new IOException("can not create " + downloadDir);
		}
		final File detailFile = new File(downloadDir, remote.getDetailFileName());
		final String path = remote.getStorageRelativePath();

		busy = true;
		versionManager.markUpdating(name);

		FileDownloadTask detailTask = new FileDownloadTask();
		detailTask.addDownload(resourceUrl(path + "/" + remote.getDetailFileName()), detailFile);
		detailTask.startDownload(new FileDownloadTask.DownloadCallback() {
			@Override
			public void onProgress(int taskCount, int successCount, long totalSize, long downloadSize) {
				if (successCount != taskCount) {
					return;
				}
				List<String> fileNames;
				try {
					fileNames = parseFileNames(detailFile);
				} catch (Exception e) {
					onError(e);
					return;
				}
				downloadFiles(name, remote, fileNames, new File(downloadDir, "files"), listener);
			}

			@Override
			public void onError(Exception e) {
				giveUp(name, e, listener);
			}
		});
	}

	private void downloadFiles(final String name, final ModuleInfo remote, final List<String> fileNames, final File filesDir, final UpdateProgressListener listener) {
		final String path = remote.getStorageRelativePath();
		FileDownloadTask task = new FileDownloadTask();
		for (String fileName : fileNames) {
			task.addDownload(resourceUrl(path + "/" + fileName), new File(filesDir, fileName));
		}
		task.startDownload(new FileDownloadTask.DownloadCallback() {
			// FileDownloadTask calls back under its own lock, so this needs no other guard.
			private int lastPercent = -1;

			@Override
			public void onProgress(int taskCount, int successCount, long totalSize, long downloadSize) {
				// The total grows as each file's length becomes known, so the percent may step back
				// while downloads start.
				if (totalSize > 0) {
					final int percent = (int) (downloadSize * 100 / totalSize);
					if (percent != lastPercent) {
						lastPercent = percent;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onProgress(percent);
							}
						});
					}
				}
				if (successCount != taskCount) {
					return;
				}

				File moduleExecDir = new File(execDir, path);
				File moduleResDir = new File(resDir, path);
				FileUtils.deleteFile(moduleExecDir);
				FileUtils.deleteFile(moduleResDir);
				for (String fileName : fileNames) {
					File target = new File(filter.isModuleFile(fileName) ? moduleExecDir : moduleResDir, fileName);
					target.getParentFile().mkdirs();
					if (!FileUtils.copyToDirectory(new File(filesDir, fileName), target.getParentFile())) {
						onError(new IOException("can not move " + fileName));
						return;
					}
				}

				synchronized (Updator.this) {
					versionManager.addLocalModule(remote);
					busy = false;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
			}

			@Override
			public void onError(Exception e) {
				giveUp(name, e, listener);
			}
		});
	}

	private void giveUp(String name, Exception e, final UpdateProgressListener listener) {
		RemoteLogger.warn("Updator", "update " + name + " given up: " + e);
		synchronized (this) {
			versionManager.refreshState(name);
			busy = false;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGiveUp();
			}
		});
	}

	/**
	 * Reads the text of every &lt;file&gt; element of a detail file, in order.
	 */
	private static List<String> parseFileNames(File detailFile) throws XmlPullParserException, IOException {
		List<String> fileNames = new ArrayList<String>();
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		FileInputStream input = new FileInputStream(detailFile);
		try {
			xpp.setInput(input, "UTF-8");
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("file")) {
					fileNames.add(xpp.nextText().trim());
				}
			}
		} finally {
			input.close();
		}
		return fileNames;
	}

	/**
	 * Null when the module is not installed.
	 */
	public synchronized String get32BitPath(String name) {
		ModuleInfo local = versionManager.getLocalModule(name);
		if (local == null) {
			return null;
		}
		return new File(new File(execDir, local.getStorageRelativePath()), local.getExecutableFileName()).getAbsolutePath();
	}

	/**
	 * Null when the module is not installed.
	 */
	public synchronized String get64BitPath(String name) {
		ModuleInfo local = versionManager.getLocalModule(name);
		if (local == null) {
			return null;
		}
		return new File(new File(execDir, local.getStorageRelativePath()), local.getExecutableFileNameFor64()).getAbsolutePath();
	}

	/**
	 * The module's resource folder, or null when the module is not installed.
	 */
	public synchronized File getStagingDir(String name) {
		ModuleInfo local = versionManager.getLocalModule(name);
		if (local == null) {
			return null;
		}
		return new File(resDir, local.getStorageRelativePath());
	}

	public synchronized String getModuleVersion(String name) {
		return versionManager.getLocalVersion(name);
	}

	public synchronized void resetModules() {
		versionManager.reset();
	}
}
