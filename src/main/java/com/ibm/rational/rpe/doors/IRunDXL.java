package com.ibm.rational.rpe.doors;

import java.util.List;

/**
 * Runs a DXL script in the DOORS client, either in a new client started for
 * the run (batch mode) or in the client already running on this machine.
 */
public interface IRunDXL
{
	/**
	 * starts the DOORS client with the given command line and waits for its end
	 * @param workDir the folder the client runs in
	 * @param dxlFilePath the DXL script the command line names
	 * @param commandLine the DOORS executable followed by its arguments; an
	 *            argument may be quoted as on a Windows command line
	 * @param envVarName the environment variable the script reads
	 * @param envVarValue its value (the path of the DXL argument file)
	 * @throws RunDXLException when the client cannot be started or fails
	 */
	void runDXLWithDoorsNewInstance(String workDir, String dxlFilePath, List<String> commandLine, String envVarName,
			String envVarValue) throws RunDXLException;

	/**
	 * makes the DOORS client already running run a DXL script
	 * @param workDir the folder the run works in
	 * @param dxlDirectory the folder of the script
	 * @param dxlFileName the file name of the script
	 * @return false when no running DOORS client ran the script
	 * @throws RunDXLException when the script run fails
	 */
	boolean runDXLWithDoorsDefInstance(String workDir, String dxlDirectory, String dxlFileName) throws RunDXLException;
}
