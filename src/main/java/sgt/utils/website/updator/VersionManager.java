/*
 * Tracks which modules are installed locally, which ones the remote versions file lists, and a
 * state for each. The constructor loads the local list from versionDir. applyRemoteVersions
 * compares it with a downloaded list, deletes modules the remote list no longer has and marks the
 * rest newest or needUpdate. An install calls markUpdating, then addLocalModule or refreshState;
 * both act only while the state is updating, and addLocalModule also rewrites the local versions
 * file. For modules with no recorded state, getState falls back to noDownloads or unavailable.
 */
package sgt.utils.website.updator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sgt.utils.device.RemoteLogger;
import sgt.utils.filehelper.FileUtils;

final class VersionManager {
	/**
	 * Roots under which each module's storage path names its executable and resource folders.
	 */
	private File executableDir;
	private File resourceDir;
	/**
	 * Folder holding the local versions file named by versionFileName.
	 */
	private File versionDir;
	private String versionFileName;

	/** locally installed modules */
	private Map<String, ModuleInfo> localModules = new HashMap<String, ModuleInfo>();

	/** modules listed by the remote versions file */
	private Map<String, ModuleInfo> remoteModules = new HashMap<String, ModuleInfo>();

	// state of each known module
	private Map<String, ModuleVersionState> moduleStates = new HashMap<String, ModuleVersionState>();

	public VersionManager(File executableDir, File resourceDir, File versionDir, String versionFileName) {
		this.executableDir = executableDir;
		this.resourceDir = resourceDir;
		this.versionDir = versionDir;
		this.versionFileName = versionFileName;

		loadLocalVersions(new File(this.versionDir, this.versionFileName));
	}

	/**
	 * Merges into localModules without clearing it; reset clears it first. Entries that lack
	 * either executable name are dropped, and the rest start in verifying until
	 * applyRemoteVersions sets newest or needUpdate.
	 */
	private void loadLocalVersions(File localVersionsFile) {
		if (!localVersionsFile.exists()) {
			RemoteLogger.verbose("Updator", "VersionManager no localVersionsFile.");
			return;
		}

		RemoteLogger.verbose("Updator", String.format("VersionManager initLocalModules File size[%d].", localVersionsFile.length()));
		ModuleInfo.parseModules(localVersionsFile, localModules);
		Iterator<Map.Entry<String, ModuleInfo>> iterator = localModules.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ModuleInfo> entry = iterator.next();
			if (entry.getValue().getExecutableFileName() == null || entry.getValue().getExecutableFileNameFor64() == null) {
				iterator.remove();
				continue;
			}
			moduleStates.put(entry.getValue().getName(), ModuleVersionState.verifying);
			RemoteLogger.verbose("Updator", String.format("VersionManager Local ModuleInfo[%s].", entry.getValue().getName()));
		}
	}

	public void applyRemoteVersions(File remoteVersionsFile) {
		if (!remoteVersionsFile.exists()) {
			RemoteLogger.verbose("Updator", "VersionManager no remoteVersionsFile.");
			return;
		}

		// Parsed into a new map, so a missing, unreadable or empty remote file leaves the previous
		// remote list in place.
		Map<String, ModuleInfo> remoteModules = new HashMap<String, ModuleInfo>();
		ModuleInfo.parseModules(remoteVersionsFile, remoteModules);
		if (remoteModules.size() == 0) {
			RemoteLogger.verbose("Updator", "VersionManager no remoteVersions Datas.");
			return;
		}
		this.remoteModules = remoteModules;

		// Local entries whose names the remote list lacks; removeAll matches with
		// ModuleInfo.equals, which compares names only.
		List<ModuleInfo> removedModules = new ArrayList<ModuleInfo>();
		removedModules.addAll(localModules.values());
		removedModules.removeAll(remoteModules.values());
		for (ModuleInfo ri : removedModules) {
			String name = ri.getName();
			// Both folders come from the same storage path, e.g. storage path 01 gives
			// executableDir/01 and resourceDir/01.
			File executableDir = new File(this.executableDir, ri.getStorageRelativePath());
			File resourceDir = new File(this.resourceDir, ri.getStorageRelativePath());
			FileUtils.deleteFile(executableDir);
			FileUtils.deleteFile(resourceDir);

			localModules.remove(name);
			moduleStates.remove(name);
			RemoteLogger.verbose("Updator", String.format("remove module [%s] that is not exists at remoteVersions Datas.", name));
		}

		// The local file is rewritten only when something was removed, which keeps it matching
		// localModules.
		if (removedModules.size() > 0) {
			File localVersionsFile = new File(versionDir, versionFileName);
			ModuleInfo.saveModules(localVersionsFile, localModules);
		}

		for (ModuleInfo moduleInfo : localModules.values()) {
			String name = moduleInfo.getName();
			// A module in the middle of an install keeps its updating state until addLocalModule
			// or refreshState sets a new one.
			if (moduleStates.get(name) == ModuleVersionState.updating) {
				continue;
			}
			if (remoteModules.containsKey(name)) {
				if (remoteModules.get(name).getVersion().equals(moduleInfo.getVersion())) {
					// A matching version lifts an unavailable state.
					moduleStates.put(name, ModuleVersionState.newest);
				} else {
					moduleStates.put(name, ModuleVersionState.needUpdate);
				}
			} else {
				RemoteLogger.verbose("Updator", String.format("remove local module(%s) which remote already removed Fail!!!", name));
			}
		}
	}

	/**
	 * A recorded state wins; otherwise a module the remote list has is noDownloads and any other
	 * is unavailable.
	 */
	public ModuleVersionState getState(String name) {
		ModuleVersionState states = moduleStates.get(name);
		if (states == null) {
			if (remoteModules.get(name) != null) {
				states = ModuleVersionState.noDownloads;
			} else {
				states = ModuleVersionState.unavailable;
			}
		}
		return states;
	}

	public String getLocalVersion(String name) {
		if (localModules.containsKey(name)) {
			return localModules.get(name).getVersion();
		}
		return null;
	}

	public ModuleInfo getLocalModule(String name) {
		return localModules.get(name);
	}

	public ModuleInfo getRemoteModule(String name) {
		return remoteModules.get(name);
	}

	public void markUpdating(String name) {
		moduleStates.put(name, ModuleVersionState.updating);
	}

	/**
	 * Acts only on a module in the updating state: with a local copy it compares versions against
	 * the remote entry, and without one it drops the state so getState falls back to noDownloads
	 * or unavailable.
	 */
	public void refreshState(String name) {
		ModuleInfo modleInfo = localModules.get(name);
		if (modleInfo != null) {
			if (moduleStates.get(name) != ModuleVersionState.updating) {
				return;
			}

			ModuleInfo remoteModle = remoteModules.get(name);
			if (remoteModle != null) {
				if (modleInfo.getVersion().equals(remoteModle.getVersion())) {
					moduleStates.put(name, ModuleVersionState.newest);
				} else {
					moduleStates.put(name, ModuleVersionState.needUpdate);
				}
			} else {
				moduleStates.put(name, ModuleVersionState.unavailable);
			}
		} else {
			moduleStates.remove(name);
		}
	}

	/**
	 * Ignored unless markUpdating was called for the name first. Replaces any previous local
	 * entry, sets the state from the remote version, then saves all local modules and logs the
	 * saved file.
	 */
	public void addLocalModule(ModuleInfo localModuleInfo) {
		String name = localModuleInfo.getName();
		if (moduleStates.get(name) != ModuleVersionState.updating) {
			return;
		}

		localModules.put(name, localModuleInfo);
		ModuleInfo remoteModle = remoteModules.get(name);
		if (remoteModle != null) {
			if (localModuleInfo.getVersion().equals(remoteModle.getVersion())) {
				moduleStates.put(name, ModuleVersionState.newest);
			} else {
				moduleStates.put(name, ModuleVersionState.needUpdate);
			}
		} else {
			moduleStates.put(name, ModuleVersionState.unavailable);
		}

		File localVersionsFile = new File(versionDir, versionFileName);
		ModuleInfo.saveModules(localVersionsFile, localModules);
		RemoteLogger.verbose("Updator", FileUtils.readFileToString(localVersionsFile));
	}

	/**
	 * Clears local entries and states but keeps remoteModules, so getState then reports
	 * noDownloads for remotely listed modules. The reload reads the versions file inside the
	 * just-deleted versionDir and finds nothing if that file was removed.
	 */
	public void reset() {
		FileUtils.deleteFile(executableDir);
		FileUtils.deleteFile(resourceDir);
		FileUtils.deleteFile(versionDir);

		localModules.clear();
		moduleStates.clear();

		executableDir.mkdirs();
		resourceDir.mkdirs();
		versionDir.mkdirs();

		loadLocalVersions(new File(versionDir, versionFileName));
	}
}
