package com.ibm.rational.rpe.common.utils;

import java.io.IOException;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;

/**
 * Runs a command line of the operating system and waits for its end.
 */
public final class SystemRunner
{
	private SystemRunner()
	{
	}

	/**
	 * runs a command line through the system shell (cmd /c on Windows, /bin/sh -c
	 * elsewhere) in the current folder, with the output of this process, and waits
	 * for it to end
	 * @param command the command line
	 * @throws RPEException when the command cannot be started, is interrupted or
	 *             ends with a non-zero exit code
	 */
	public static void runCommand(String command) throws RPEException
	{
		// Running through the shell lets the command line use the platform's pipes, redirection
		// and quoting.
		ProcessBuilder builder = SystemUtils.isOSWin()
				? new ProcessBuilder("cmd", "/c", command) //$NON-NLS-1$ //$NON-NLS-2$
				: new ProcessBuilder("/bin/sh", "-c", command); //$NON-NLS-1$ //$NON-NLS-2$
		// The child shares this process's input and output. No pipe is left undrained, so the
		// child cannot block on a full buffer.
		builder.inheritIO();
		RPELog.getInstance().logMessage("3700", new String[] { command }, null, Messages.getInstance()); //$NON-NLS-1$
		Process process;
		try
		{
			process = builder.start();
		}
		catch (IOException e)
		{
			throw new RPEException(e);
		}
		int exitCode;
		try
		{
			exitCode = process.waitFor();
		}
		catch (InterruptedException e)
		{
			// The child is stopped and the interrupt flag restored, so callers still see the
			// interruption.
			process.destroy();
			Thread.currentThread().interrupt();
			throw new RPEException(e);
		}
		// Any non-zero exit code is a failure.
		if (exitCode != 0)
		{
			throw new RPEException(Messages.getInstance().getMessage("common.command.error.exit", //$NON-NLS-1$
					new String[] { command, Integer.toString(exitCode) }));
		}
	}
}
