/*
 * Builds entities from a data source describing a database structure: it runs an external DXL
 * script that writes an XML file, then hands every read to an XMLBasicLoadDriver over that file.
 * initDriver reads the credentials and run mode, and register collects execution tokens.
 * prepareDriver creates the per-run work directory, writes the argument XML the script reads, and
 * points the inner XML driver at the output path. The script runs on the first hasNext call,
 * through startDriver; on failure initEmptyXMLDriver may substitute a driver over a "<nop/>"
 * document. cleanUp, abort and reset use the work directory and inner driver that prepareDriver
 * creates, so prepareDriver must run first.
 */
package com.ibm.rational.rpe.engine.load.driver.doorsdb;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.DOORSUtils;
import com.ibm.rational.rpe.common.utils.DatasourceUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.doors.IRunDXL;
import com.ibm.rational.rpe.doors.RunDXL;
import com.ibm.rational.rpe.doors.RunDXLException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.driver.xml.XMLBasicLoadDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Implementation of ILoadDriver interface for accessing the DOORS database structure.
 * 
 */
public class DoorsDBStructureLoadDriver implements ILoadDriver {

	// DXL file and directories path
	private final String DBSTRUCT_DIRECTORY = "source" +File.separator+ "DB Structure" +File.separator+ "dxl" +File.separator+ "dbstructure driver" +File.separator;
	/**
	 * Subfolder of the work directory whose presence tells prepareDriver that the argument file
	 * was already written for this file ID, so generation is skipped.
	 */
	private static final String DXL_DIRECTORY = "dxl"; 
		
	// File name - log, XML file
	private static final String LOG_EXT = ".log";
	private static final String XML_EXT = ".xml";
	/**
	 * Prefixes joined with the file ID and extension; for file ID 12345 the output is
	 * "doorsXML12345.xml" and the log is "doorsLog12345.log".
	 */
	private static final String LOG_ID = "doorsLog";
	private static final String XML_ID = "doorsXML";
	
	private static final String DRIVER_EVALUATOR_FEATURE = "driver_evaluator";
	private static final String FILE_SIZE_PROPERTY = "fileSize";

	// DataSource parameters
	private final String DOORS_PARAM_LIST = "doors_param";
	private final String DOORS_HOME = "doors_home"; 
	private final String DOORS_RUN_TYPE = "new_instance";
	
	//DXL file
	private final String DXL_WRITE_DS_STRUCTURE_DXL = "writeDatasourceStructure.dxl";
	
	/** Log file for execution errors */
	private final String ERR_DXL_FILE = "errDXL.txt";
	
	/** Marker file created when the driver is aborted. */
	private final String ABORT_DXL_FILE = "abortDXL.txt";
	
	/**
	 * Set from the new_instance property; true launches a separate process with the command from
	 * getDoorsCall, false runs the script in the default running instance.
	 */
	private boolean isNewDoorsInstance = true;
	/**
	 * Becomes true when the output XML already exists, so the script is not run again for a work
	 * directory that already holds its result.
	 */
	private boolean driverIsPrepared = false;
	
	private String username = null;
	private String password = null;
	private String doors_home = null;
	private String doors_param = null;
	private String dxlPath = null;
	private String xmlPath = null;
	private String logPath = null;
	private String abortPath = null;
	private String errPath = null;
	private String dxlFileName = null;
	private File workDir = null;
	
	private ILoadDriver xmlDriver = null;
	private DataSource dataSource = null;
	/**
	 * Registered tokens; since this is a set, registering the same token twice keeps one entry.
	 */
	private Set<ExecutionToken> doorsExecTokens = new HashSet<ExecutionToken>();
	/**
	 * Filled by populateTokens with registered tokens in tree order, starting from each token that
	 * has no registered ancestor.
	 */
	private List<ExecutionToken> orderDoorsExecTokens = new ArrayList<ExecutionToken>();
	/**
	 * Absolute qualified names of the registered tokens' data links, added by register.
	 */
	private Set<String> doorsExecTokensQuery = new HashSet<String>();
	/**
	 * Built by getDoorsCall: one element per argument for a new instance, otherwise a single
	 * command string.
	 */
	private List<String> runDXLCommand = null;

	/**
	 * Set by startDriver or initEmptyXMLDriver so that hasNext tries to start the script only
	 * once.
	 */
	private boolean isConfigured = false;
	// Context for the driver
	private LoadSession loadSession = null;
	/**
	 * Path of the argument XML file the script reads, written by writeDataConfiguration.
	 */
	private String doorsArgsEnv = null;
	
	@Override
	public int getDriverEvaluationScore(Feature driverFeature) {
		// parseLong expects the fileSize content to be a decimal whole number and throws
		// NumberFormatException otherwise.
		Property p = PropertyUtils.findProperty(driverFeature, FILE_SIZE_PROPERTY);
		long fileSize = Long.parseLong(p.getValue().getContent().toString());
		// Evaluating the size of filepath
		if (fileSize >= 10000L)
			return 90;
		else 
			return 10;
	}

	/**
	 * Sizes of 10000 or more score 90 and smaller sizes score 10; with the 1000 set here the score
	 * is 10.
	 */
	@Override
	public Feature getDriverFeatures(DataSource dataSource) {
		// @todo calculate the file size
		long fileSize = 1000L;
		
		// The feature carries only the fileSize property that getDriverEvaluationScore reads back.
		Feature feature = new Feature("1", DRIVER_EVALUATOR_FEATURE);
		feature.addProperty(PropertyUtils.makeProperty(FILE_SIZE_PROPERTY, "", String.valueOf(fileSize)));
		
		return feature;
	}

	@Override
	public void initDriver(DataSource dataSource) {
		this.dataSource = dataSource;
		username = DatasourceUtils.getDataSourceProperty(dataSource, "username");
		password = DatasourceUtils.getDataSourceProperty(dataSource, "password");
		doors_home = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_HOME);		
		doors_param = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_PARAM_LIST);
		// Boolean.valueOf returns true only for "true" in any letter case, so a missing or other
		// value selects the default-instance mode.
		isNewDoorsInstance = Boolean.valueOf(DatasourceUtils.getDataSourceProperty(dataSource, DOORS_RUN_TYPE));
	}

	@Override
	public void prepareDriver(LoadSession context) {
		this.loadSession = context;
		xmlDriver = new XMLBasicLoadDriver();
		
		// Creating file for each running
		String fileID = String.valueOf(System.currentTimeMillis());
		// fileID defaults to the current time in milliseconds, but an entry for this driver in the
		// session's work directory map replaces it, so the same directory, argument file and
		// output XML are used again.
		String workDirID = null;
		if(context.getWorkDirMap() != null){
			workDirID = context.getWorkDirMap().get(this);
		}
		if(workDirID != null){
			fileID = workDirID;
		}
		String dbstructDir = null;
		
		try {
			// The argument file path must be chosen here, before generateDXLFile, because
			// writeDataConfiguration writes to doorsArgsEnv.
			if(isNewDoorsInstance()){
				doorsArgsEnv = DOORSUtils.getTempDOORSDxlArgsPath();
			} else {
				doorsArgsEnv = DOORSUtils.getDOORSDxlArgsPath();
			}	
		} catch (RPEException e1) {
			throw new LoadException(e1);
		}
		
		try {
			dbstructDir = DOORSUtils.getDXLLocation();
			// The script lives under the DXL location in the fixed DBSTRUCT_DIRECTORY path.
			dbstructDir = new File(dbstructDir, DBSTRUCT_DIRECTORY).getAbsolutePath();
		} catch (RPEException e) {
			throw new LoadException(e);
		}
	
		String tmpdir = AppUtils.getProductTemparea();
		// The work directory is tmpDOORS/<fileID> under the product temp area; mkdirs creates any
		// missing parent folders.
		String session = File.separator+ "tmpDOORS" +File.separator+ fileID;
		workDir = new File(tmpdir, session);
		workDir.mkdirs();
		
		dxlPath = new File(dbstructDir, DXL_WRITE_DS_STRUCTURE_DXL).getAbsolutePath();
		// Output XML and log are named after the file ID, while the abort and error files use
		// fixed names inside the work directory.
		xmlPath = workDir.getAbsolutePath() + File.separator + XML_ID + fileID + XML_EXT;
		logPath = workDir.getAbsolutePath() + File.separator + LOG_ID + fileID + LOG_EXT;
		abortPath =  workDir.getAbsolutePath() + File.separator + ABORT_DXL_FILE;
		errPath = workDir.getAbsolutePath() + File.separator + ERR_DXL_FILE;
		dxlFileName = DXL_WRITE_DS_STRUCTURE_DXL;
		
		File dxlFile = new File(workDir.getAbsolutePath()+ File.separator + DXL_DIRECTORY); 
		// Only when the dxl folder is missing are the tokens ordered and the argument file
		// written.
		if(!dxlFile.exists()) {
			dxlFile.mkdirs();
			
			// Generating dxl 
			String xmlResultName = xmlPath;
			String logResultName = logPath;
			String abortFileName = abortPath;
			String errFileName = errPath;
			// Fills orderDoorsExecTokens before the argument file is written.
			setFirstRegisteredParent();
			generateDXLFile(workDir.getAbsolutePath(), dxlFileName, xmlResultName, logResultName, abortFileName, errFileName);
		}
		
		// The inner driver is pointed at the script's output path, which startDriver fills only
		// later, when hasNext is first called.
		dataSource.setURI(xmlPath);
		
		for (ExecutionToken et :doorsExecTokens) {
			xmlDriver.register(et);
		}
		
		// The URI and the tokens must be set before initDriver and prepareDriver on the inner
		// driver.
		runDXLCommand = getDoorsCall(doors_home, doors_param, dxlPath);
		xmlDriver.initDriver(dataSource);
		xmlDriver.prepareDriver(context);
	}
	
	/**
	 * Start driver. Runs the dxl.
	 */
	private void startDriver() {
		// Set before the script runs so that a failure below is not retried on the next hasNext
		// call.
		isConfigured = true;
		File xmlFile = new File(xmlPath);
		// An existing output file, from an earlier run with the same file ID, skips the script
		// entirely.
		if(xmlFile.exists() == true) {
			driverIsPrepared = true;
		}
		
		if(!driverIsPrepared){
			long startTime = System.currentTimeMillis();
			loadSession.getListener().progress(Messages.getInstance().getMessage("dxl.run.start", new String[] { dxlPath }));
			runDXLScript(runDXLCommand);
			
			// Checking the log file exists and not empty
			File flog = new File(logPath);
			// A non-empty log is reported line by line as warnings, but the load still goes on.
			if (flog.exists() &&  flog.length()> 0) {
				RPELog.getInstance().logMessage("3113", null, null, Messages.getInstance());
				reportFile(logPath, RPELog.Level.WARNING);
			}
			
			// Whole seconds by integer division; 2500 ms reports 2.
			long runTime = (System.currentTimeMillis() - startTime)/1000;
			loadSession.getListener().progress(Messages.getInstance().getMessage("dxl.run.end", new String[] { String.valueOf(runTime) }));
		}
	}
	
	/**
	 * Initialize an empty XML driver, if the error is acceptable
	 */
	private void initEmptyXMLDriver(LoadException exception) {
		// if the property is not set, default value is 'true'
		boolean ignoreErrors = true;
		// Determine if this error is acceptable. Here we take account of the
		// property which is set in docspec.
		Property ignoreProp = loadSession.getDocspec().getRuntime().getMetadata()
				.getProperty("ignore data source configuration errors");
		// new Boolean yields true only for "true" in any case, so a property with any other value
		// turns the error into a thrown exception.
		if (ignoreProp != null && ignoreProp.getValue() != null) {
			ignoreErrors = new Boolean(ignoreProp.getValue().getRawValue());
		}

		String xmlPath = null;
		if (ignoreErrors) {
			// Log the error.
			RPELog.getInstance().logMessage("3318", new String[] { dataSource.getDataSourceID() }, exception,
					Messages.getInstance());

			// report errors to the progress in load session.
			if (loadSession != null && loadSession.getListener() != null) {
				loadSession.getListener().progress(exception.getMessage());
			}

			// Use XMLBasicLoadDriver to handle empty result. To do this, we need
			// to get a permanent mock-up xml
			// file path and set it as URI of datasource.
			if (loadSession.getMockupXMLPath() != null) {
				// One mock-up file is shared across the load session, created by the first driver
				// that needs it and reused by later ones.
				xmlPath = loadSession.getMockupXMLPath();
			} else {
				xmlPath = FileUtils.getTempFileName("mockup");
				try {
					FileWriter writer = new FileWriter(new File(xmlPath));
					// A root element with no content, so the inner XML driver finds no data.
					writer.write("<nop/>");
					writer.close();
				} catch (FileNotFoundException e) {
					throw new LoadException(e);
				} catch (IOException e) {
					throw new LoadException(e);
				}
				loadSession.setMockupXMLPath(xmlPath);
			}

			// Default processing to convert XML to entities is enabled.
			xmlDriver = new XMLBasicLoadDriver();
			dataSource.setURI(xmlPath);
			for (ExecutionToken et : doorsExecTokens) {
				xmlDriver.register(et);
			}
			xmlDriver.initDriver(dataSource);
			xmlDriver.prepareDriver(loadSession);
			isConfigured = true;
		} else {
			// When errors are not ignored, the original failure reaches the caller of hasNext.
			throw exception;
		}
	}
	
	/**
	 * Read log file and write log to the flow
	 */
	private void reportFile(String filename, RPELog.Level priority) {
		FileReader fr = null;
		try {
			File logFile = new File(filename);
			// An unreadable or missing file is passed over without logging.
			if (logFile.canRead()) {
				fr = new FileReader(logFile);
				BufferedReader br = new BufferedReader(fr);
				String line = br.readLine();
				while (line != null){
					// Each log line is wrapped in an RPEException so it can go through logMessage
					// as message 3114.
					RPEException e = new RPEException(line);
					RPELog.getInstance().logMessage("3114", null, e, Messages.getInstance());
					line = br.readLine();
				}
			}
		} catch (FileNotFoundException e) {
			RPELog.getInstance().logMessage("3115", null, e, Messages.getInstance());
		} catch (IOException e) {
			RPELog.getInstance().logMessage("3116", null, e, Messages.getInstance());
		}

		return;
	}
	
	/**
	 * Runs the DXL script which writes the database structure, either in a new
	 * DOORS instance or in the default one.
	 */
	@SuppressWarnings("deprecation")
	private void runDXLScript(List<String> command) {
		IRunDXL exec = new RunDXL();
		if (isNewDoorsInstance()){
			try {
				// Empty credentials only log message 3117; the script still runs.
				if (password.length() == 0 && username.length() == 0) {
					RPELog.getInstance().logMessage("3117", null, null, Messages.getInstance());
				}
				// Runs the prepared command in the work directory, with the argument file path
				// passed through the RPE_DXLARGUMENT variable.
				exec.runDXLWithDoorsNewInstance(workDir.getAbsolutePath(), dxlPath, command,
						"RPE_DXLARGUMENT", doorsArgsEnv);
			} catch (RunDXLException e) {
				throw new LoadException(
						Messages.getInstance().getMessage("load.doors.error.execute_DXL", new String[] { e.getMessage() }), e);
			}
		} else {	
			boolean runState = false;
			try {
				// The default instance runs the script by its folder and file name; a false result
				// becomes a LoadException.
				runState = exec.runDXLWithDoorsDefInstance(workDir.getAbsolutePath(), new File(dxlPath).getParent(),
						dxlFileName);
			} catch (RunDXLException e) {
				throw new LoadException(e);
	
			}
			if (!runState) {
				throw new LoadException(Messages.getInstance().getMessage("dxl.doors.not.run"));
			}
		}

		exec = null;
	}
	
	/**
	 * Writes the argument file used by the DXL script.
	 */
	private void generateDXLFile(String workDirPath, String runDXLFile, String xmlResultPath, String logResultPath,
			String abortFilePath, String errFilePath) {
		// Only the four result paths are passed on, in the order writeDataConfiguration expects.
		writeDataConfiguration(xmlResultPath, errFilePath, abortFilePath, logResultPath);	
	}
	
	/**
	 * Writes the arguments to a XML file.
	 * 
	 * @param xmlFilePath
	 *            : Generated Xml file.
	 * @param errFilePath
	 *            : Error file.
	 * @param abortFilePath
	 *            : Abort file.
	 * @param logFilePath
	 *            : Log file.
	 */
	private void writeDataConfiguration(String xmlFilePath, String errFilePath,
			String abortFilePath, String logFilePath) {
		String XML_VERSION = "1.0";
		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		XMLStreamWriter xtw = null;
		FileOutputStream fos = null;

		try {
			// Creates the folder of the argument file if it is missing, since FileOutputStream
			// does not create folders.
			File f = new File(new File(doorsArgsEnv).getParent());
			if (!f.exists()) {
				f.mkdirs();
			}

			File argsFile = new File(doorsArgsEnv);
			URI uri = argsFile.toURI(); 
			fos = new FileOutputStream(new File(uri));
			// These three bytes are flushed straight to the stream so they come before the XML
			// declaration the UTF-8 writer emits next.
			fos.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
			fos.flush();
			xtw = xof.createXMLStreamWriter(fos, "UTF-8");
			xtw.writeStartDocument(XML_VERSION);
			// The document is a source element with type DOORSStructure and one child each for the
			// output, error, log and abort paths and the work directory.
			xtw.writeStartElement("source"); 
			xtw.writeAttribute("type", "DOORSStructure");

			xtw.writeStartElement("output_file");
			xtw.writeCharacters(xmlFilePath);
			xtw.writeEndElement();

			xtw.writeStartElement("err_file");
			xtw.writeCharacters(errFilePath);
			xtw.writeEndElement(); // err_file

			xtw.writeStartElement("log_file");
			xtw.writeCharacters(logFilePath);
			xtw.writeEndElement(); // log_file

			xtw.writeStartElement("abort_file");
			xtw.writeCharacters(abortFilePath);
			xtw.writeEndElement(); // abort_file

			xtw.writeStartElement("work_dir");
			// work_dir is the output XML's folder with a trailing separator, which is the work
			// directory itself.
			xtw.writeCharacters(new File(xmlFilePath).getParent() + File.separator);
			xtw.writeEndElement();

			xtw.writeEndElement(); // source
			xtw.writeEndDocument();

			// The writer is flushed and closed before the stream so all XML reaches the file.
			xtw.flush();
			xtw.close();

			fos.close();

		} catch (XMLStreamException e) {
			throw new LoadException(e);
		} catch (IOException e) {
			throw new LoadException(e);
		}
	}
	
	/**
	 * Checks if new instance of DOORS
	 * 
	 * @return {@code true} if yes, otherwise - {@code false}
	 */
	private boolean isNewDoorsInstance() {
		return isNewDoorsInstance;
	}
	
	@Override
	public void register(ExecutionToken executionToken) {
		// Each token needs a data link, since its absolute qualified name is stored as well.
		doorsExecTokens.add(executionToken);
		doorsExecTokensQuery.add(executionToken.getDataLink().getAbsoluteQName());
	}

	@Override
	public Entity getData(String etId, int level) {
		// getData and getContext hand off to the inner driver, which prepareDriver or
		// initEmptyXMLDriver creates.
		return xmlDriver.getData(etId, level);
	}

	@Override
	public Feature getContext(String etId) {
		return xmlDriver.getContext(etId);
	}

	@Override
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		// The first call runs the script; a LoadException either leaves an empty driver and
		// returns false, or is rethrown by initEmptyXMLDriver.
		if (!isConfigured)
			try {
				startDriver();
			} catch (LoadException e) {
				initEmptyXMLDriver(e);
				return false;
			}
		return xmlDriver.hasNext(etId, level, parentLevel, evalContext);
	}

	/**
	 * Prepares the DXL command to run static DXL process.
	 * 
	 * @param doorsHome
	 *            : DOORS home path.
	 * @param doorsParam
	 *            : DOORS parameters.
	 * @param dxlPath
	 *            : DXL file path which is used to run the DXL.
	 * @return : dxl process command.
	 */
	private List<String> getDoorsCall(String doorsHome, String doorsParam, String dxlPath) {
		List<String> resultList = new ArrayList<String>();
		if (isNewDoorsInstance()) {
			// Splitting on single spaces turns runs of spaces into empty strings, which are still
			// added as empty arguments; for "-a  -b" the list gets "-a", "", "-b".
			String[] doorsDataSegments = doorsParam.split(" ");
			// The home path and the quoted values below keep their quotes inside the argument
			// strings.
			resultList.add(new StringBuilder("\"").append(doorsHome).append("\"").toString());
			
			for (String s : doorsDataSegments) {
				resultList.add(s.trim());
			}

			resultList.add("-b");
			resultList.add(new StringBuilder("\"").append(dxlPath).append("\"").toString());
			resultList.add("-password");
			resultList.add(new StringBuilder("\"").append(password).append("\"").toString());
			resultList.add("-user");
			resultList.add(new StringBuilder("\"").append(username).append("\"").toString());
			resultList.add("-W");
			resultList.add("-l");
			// Uses the field errPath, set in prepareDriver; the else branch computes the same path
			// again.
			resultList.add(new StringBuilder("\"").append(this.errPath).append("\"").toString());

			return resultList;

		} else {
			String errPath = workDir.getAbsolutePath() + File.separator + ERR_DXL_FILE;
			String finalString = null;
			// Credential flags are left out only when both are empty; then the result is "\"home\"
			// params -b \"script\" -W -l \"err\"".
			if (username.length() == 0 && password.length() == 0) {
				finalString = new StringBuilder("\"").append(doorsHome).append("\" ").append(doorsParam)
						.append(" -b ").append("\"").append(dxlPath).append("\" -W -l ").append("\"").append(errPath)
						.append("\"").toString();
			} else {
				finalString = new StringBuilder("\"").append(doorsHome).append("\" ").append(doorsParam)
						.append(" -b ").append("\"").append(dxlPath).append("\" -P \"").append(password)
						.append("\" -u \"").append(username).append("\" -W -l ").append("\"").append(errPath)
						.append("\"").toString();
			}

			resultList.add(finalString);
			return resultList;
		}
	}
	
	/**
	 * Sets the first registered parent for every {@link ExecutionToken}.
	 */
	private void setFirstRegisteredParent(){
		// A token with no registered ancestor is treated as a root, and its subtree is walked into
		// orderDoorsExecTokens.
		for (ExecutionToken et : doorsExecTokens){
			ExecutionToken parent = getFirstRegisteredParent(et);
			if(parent == null){
				populateTokens(et);
			}
		}
	}
	
	/**
	 * Sort the ExecutionTokens in an order according to their hierarchy in the
	 * execution tree.
	 * 
	 * @param et the root ExecutionToken
	 */
	private void populateTokens(ExecutionToken et){
		// Unregistered tokens are not added, but the walk still goes through them so registered
		// descendants below them are found.
		if(doorsExecTokens.contains(et)){
			orderDoorsExecTokens.add(et);
		}
		for(ExecutionToken etChild : et.getExecutionTokens()){
			populateTokens(etChild);
		}
	}
	
	/**
	 * Returns the first registered parent for the {@link ExecutionToken}
	 * 
	 * @param etParam
	 * @return an {@link ExecutionToken} who is the first registered parent.
	 */
	private ExecutionToken getFirstRegisteredParent(ExecutionToken etParam){
		ExecutionToken result = null;
		
		// A candidate must have a qualified name that is a prefix of the token's name, different
		// from it, and must hold the token in its subtree; the longest such name wins.
		for(Iterator<ExecutionToken>iterator = doorsExecTokens.iterator(); iterator.hasNext();){
			ExecutionToken et = iterator.next();
			if(etParam.getDataLink().getAbsoluteQName().startsWith(et.getDataLink().getAbsoluteQName())
					&& isChildToken(et, etParam) && !etParam.getDataLink().getAbsoluteQName().equals(et.getDataLink().getAbsoluteQName())){
				if(result == null){
					result = et;
				} else {
					// On equal lengths the first candidate in set iteration order is kept, and
					// HashSet order is not fixed.
					if(et.getDataLink().getAbsoluteQName().length() > result.getDataLink().getAbsoluteQName().length()){
						result = et;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Check if the parentToken is parent for the child.
	 * 
	 * @param parentToken
	 * @param childToken
	 * @return {@code true} if is parent, otherwise - {@code false}
	 */
	private boolean isChildToken(ExecutionToken parentToken, ExecutionToken childToken) {
    	// Depth-first search of the whole subtree, matching by token id rather than by object.
    	for(Object o : parentToken.getExecutionTokens()){
    		ExecutionToken et = (ExecutionToken) o;
    		if(et.getId().equals(childToken.getId())){
    			return true;
    		}
    		if(isChildToken(et, childToken)){
    			return true;
    		}
    	}
    	return false;
    }

	@Override
	public void cleanUp() {
		// Delete the temporary files generated on the physical system
		xmlDriver.cleanUp();
		// Removes the whole work directory, including the output XML, so a later run with the same
		// file ID runs the script again.
		if(workDir.exists()){
			FileUtils.deleteDirectory(workDir);
		}
	}

	@Override
	public void abort() {
		// Leaves the abort marker for the running script and puts the abort message in the error
		// file, both in the work directory.
		writeFile(workDir + File.separator +"abortDXL.txt");
		writeErrFile(workDir + File.separator + "errDXL.txt");
	}

	private void writeFile(String filename) {
		File abortFile = new File(filename);
		// An existing marker is left untouched; a failure to create it becomes a LoadException.
		if (!abortFile.exists()) {
			try {
				abortFile.createNewFile();
			} catch (IOException e) {
				throw new LoadException(e);
			}
		}
	}
	
	//Create a file with UTF-8 coding
	private void writeErrFile(String filename) {
		PrintWriter writer = null;
		Writer textWriter = null;
		try {
			// Overwrites any existing error file with the localized abort message, encoded as
			// UTF-8.
			textWriter = new OutputStreamWriter(new FileOutputStream(filename), Charset.forName("UTF-8"));
			writer = new PrintWriter(textWriter);
		} catch (IOException e) {
			throw new LoadException(e);
		}
		writer.print(Messages.getInstance().getMessage("dxl.run.abort"));
		
		try {
			textWriter.close();
			writer.close();
		} catch (IOException e) {
			throw new LoadException(e);
		}
	}

	@Override
	public void reset() {
		// Only the inner driver is reset; the script is not run again, because isConfigured stays
		// set.
		xmlDriver.reset();
	}

}
