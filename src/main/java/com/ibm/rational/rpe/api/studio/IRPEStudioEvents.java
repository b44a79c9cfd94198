/*
 * Callbacks for studio template and document specification actions, plus switching the launcher to
 * run mode.
 */
package com.ibm.rational.rpe.api.studio;

public interface IRPEStudioEvents {
	public void openTemplate(String path);
	public void newTemplate();
	public void closeTemplate();
	public void saveTemplate( String path );
	public void openDocSpec( String path );
	public void setLauncherRunMode();
}
