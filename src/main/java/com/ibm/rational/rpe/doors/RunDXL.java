package com.ibm.rational.rpe.doors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.SystemUtils;

/**
 * Runs DXL scripts in the DOORS client: a new client is started in batch mode
 * with the script and waited for; a client already running is reached through
 * its automation interface (Windows only).
 */
public class RunDXL implements IRunDXL
{
	/** automation name of the running DOORS client */
	private static final String DOORS_APPLICATION = "DOORS.Application"; //$NON-NLS-1$

	/** exit code of the automation script when no DOORS client runs */
	private static final int NO_CLIENT = 2;

	/** output (standard and error) of the last process run */
	private String lastOutput = ""; //$NON-NLS-1$

	@Override
	public void runDXLWithDoorsNewInstance(String workDir, String dxlFilePath, List<String> commandLine,
			String envVarName, String envVarValue) throws RunDXLException
	{
		List<String> command = new ArrayList<String>();
		for (String arg : commandLine)
		{
			// Arguments that unquote to empty, such as "", are dropped.
			String plain = unquote(arg);
			if (plain.length() > 0)
			{
				command.add(plain);
			}
		}
		// commandLine must hold at least one non-empty argument, and the first one is taken as the
		// executable.
		RPELog.getInstance().logMessage("3800", new String[] { command.get(0), dxlFilePath }, null, //$NON-NLS-1$
				Messages.getInstance());
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(new File(workDir));
		// The script finds its argument file through this variable, not through the command line.
		builder.environment().put(envVarName, envVarValue);
		int exitCode = run(builder, command.get(0));
		if (exitCode != 0)
		{
			throw new RunDXLException(Messages.getInstance().getMessage("dxl.run.error.exit", //$NON-NLS-1$
					new String[] { command.get(0), String.valueOf(exitCode), lastOutput }));
		}
	}

	@Override
	public boolean runDXLWithDoorsDefInstance(String workDir, String dxlDirectory, String dxlFileName)
			throws RunDXLException
	{
		if (!SystemUtils.isOSWin())
		{
			return false;
		}
		String dxlFile = new File(dxlDirectory, dxlFileName).getAbsolutePath();
		File script = new File(workDir, "runDXL.vbs"); //$NON-NLS-1$
		// Errors are ignored only around GetObject, so a missing client exits with NO_CLIENT.
		// After On Error GoTo 0, a failing runFile is reported instead of skipped.
		String text = "On Error Resume Next\r\n" //$NON-NLS-1$
				+ "Set doors = GetObject(, \"" + DOORS_APPLICATION + "\")\r\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "If Err.Number <> 0 Then WScript.Quit " + NO_CLIENT + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "On Error GoTo 0\r\n" //$NON-NLS-1$
				+ "doors.runFile \"" + dxlFile.replace("\"", "\"\"") + "\"\r\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try
		{
			// Each call rewrites runDXL.vbs in workDir, replacing any earlier copy.
			Files.write(script.toPath(), text.getBytes(Charset.defaultCharset()));
		}
		catch (IOException e)
		{
			throw new RunDXLException(e.getMessage(), e);
		}
		RPELog.getInstance().logMessage("3801", new String[] { dxlFile }, null, Messages.getInstance()); //$NON-NLS-1$
		// //nologo keeps the cscript banner out of lastOutput.
		ProcessBuilder builder = new ProcessBuilder("cscript", "//nologo", script.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		builder.directory(new File(workDir));
		int exitCode = run(builder, "cscript"); //$NON-NLS-1$
		// NO_CLIENT is tested before the generic failure, so the caller gets false, not an
		// exception.
		if (exitCode == NO_CLIENT)
		{
			return false;
		}
		if (exitCode != 0)
		{
			throw new RunDXLException(Messages.getInstance().getMessage("dxl.run.error.exit", //$NON-NLS-1$
					new String[] { DOORS_APPLICATION, String.valueOf(exitCode), lastOutput }));
		}
		return true;
	}

	/**
	 * starts the process, keeps its output and waits for its end
	 * @return the exit code
	 */
	private int run(ProcessBuilder builder, String program) throws RunDXLException
	{
		// Merging the error stream lets one read drain both streams; otherwise a full stderr pipe
		// could stall the child.
		builder.redirectErrorStream(true);
		Process process;
		try
		{
			process = builder.start();
		}
		catch (IOException e)
		{
			throw new RunDXLException(Messages.getInstance().getMessage("dxl.run.error.start", //$NON-NLS-1$
					new String[] { program, e.getMessage() }), e);
		}
		try
		{
			InputStream in = process.getInputStream();
			// Output is read to its end before waitFor, so a child writing a lot never waits on a
			// full pipe.
			lastOutput = new String(in.readAllBytes(), Charset.defaultCharset()).trim();
			in.close();
			return process.waitFor();
		}
		catch (IOException e)
		{
			process.destroy();
			throw new RunDXLException(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			process.destroy();
			// The interrupt flag is restored for the callers further up.
			Thread.currentThread().interrupt();
			throw new RunDXLException(e.getMessage(), e);
		}
	}

	/**
	 * turns an argument quoted as on a Windows command line into its plain
	 * value; an argument without quotes stays as it is
	 */
	private static String unquote(String arg)
	{
		String s = arg.trim();
		// Only an argument quoted at both ends is unquoted; a quote in the middle stays as typed.
		if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return s;
		}
		StringBuilder result = new StringBuilder();
		// Backslashes before a quote are halved, rounded down, and the quote is kept; other
		// backslashes stay. Example: inner a\\\"b gives a\"b.
		int backslashes = 0;
		for (char c : s.substring(1, s.length() - 1).toCharArray())
		{
			if (c == '\\')
			{
				backslashes++;
				continue;
			}
			result.append("\\".repeat(c == '"' ? backslashes / 2 : backslashes)).append(c); //$NON-NLS-1$
			backslashes = 0;
		}
		// Trailing backslashes are halved too: "C:\dir\\" gives C:\dir\.
		return result.append("\\".repeat(backslashes / 2)).toString(); //$NON-NLS-1$
	}
}
