/*
 * Callback that receives progress messages as plain strings.
 */
package com.ibm.rational.rpe.api.docspec;

public interface RPEListener {
	void progress(String message);
}
