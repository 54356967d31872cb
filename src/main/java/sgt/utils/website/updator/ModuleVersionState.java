package sgt.utils.website.updator;

/**
 * The state of one module, as VersionManager derives it.
 */
public enum ModuleVersionState {
	/** installed, but no remote list applied yet */
	verifying,
	/** installed with the remote version */
	newest,
	/** installed with another version than the remote one */
	needUpdate,
	/** named by the remote list, not installed */
	noDownloads,
	/** not named by the remote list */
	unavailable,
	/** being downloaded */
	updating
}
