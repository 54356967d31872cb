/*
 * Callback pair for a module versions check: one method reports success and the other failure.
 */
package sgt.utils.website.updator;

public interface ModuleCheckListener {
	void onSuccess();

	void onFailure();
}
