/*
 * Callbacks for one module's update, each keyed by the module's id string.
 */
package sgt.utils.website.updator;

public interface ModuleUpdateListener {
	void onProgress(String id, int percent);

	void onStart(String id);

	void onFinish(String id);
}
