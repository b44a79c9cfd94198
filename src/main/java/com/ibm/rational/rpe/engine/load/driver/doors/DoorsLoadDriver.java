/*
 * Loads data from a DOORS module by running a DXL export script inside DOORS and then reading the
 * XML it writes through an XMLBasicLoadDriver. initDriver stores the connection properties, and
 * register collects the execution tokens. prepareDriver builds a per-session work directory,
 * detects the DOORS version to choose the script, orders the tokens and sets up the XML driver
 * over the future output path. The first hasNext call runs startDriver, which writes the XML
 * arguments file and runs DOORS, unless that XML file already exists. If the load fails, an XML
 * driver over a placeholder document can take its place. All later data, context and reset calls
 * go straight to the XML driver.
 */
package com.ibm.rational.rpe.engine.load.driver.doors;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.DOORSUtils;
import com.ibm.rational.rpe.common.utils.DatasourceUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.XMLUtils;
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
import com.ibm.rational.rpe.engine.load.model.AliasValue;
import com.ibm.rational.rpe.engine.load.model.ElementDescription;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * <p>
 * Basic DOORS script using DOORS external interface.
 * </p>
 * 
 */
public class DoorsLoadDriver implements ILoadDriver {
    /** file containing the DOORS version */
    private static final String RPE_DOORS_VERSION_FILE = "rpe_DOORSVersion.txt"; //$NON-NLS-1$
    /** DOORS dxl script to get the version */
    private static final String GET_DOORS_VERSION_DXL = "getDOORSVersion.dxl"; //$NON-NLS-1$
    /**
     * Message key used for every failure while locating or parsing the generated XML in
     * readDOORSVersion.
     */
    private static final String LOAD_DOORS_ERROR_INVALID_XML = "load.doors.error.invalid_XML"; //$NON-NLS-1$

    /**
     * DOORS dxl directory
     */
    private final String DOORS_DIRECTORY = "source" + File.separator + "DOORS" + File.separator + "dxl" + File.separator + "doors driver"
            + File.separator;
    /**
     * Extensions and name prefixes for the per-session output files; prepareDriver joins them with
     * the file ID, so ID "42" gives doorsXML42.xml and doorsLog42.log.
     */
    private static final String LOG_EXT = ".log"; //$NON-NLS-1$
    private static final String XML_EXT = ".xml"; //$NON-NLS-1$
    private static final String LOG_ID = "doorsLog"; //$NON-NLS-1$
    private static final String XML_ID = "doorsXML"; //$NON-NLS-1$

    /**
     * Feature name and property name that carry the data source file size from getDriverFeatures
     * to getDriverEvaluationScore.
     */
    private static final String DRIVER_EVALUATOR_FEATURE = "driver_evaluator"; //$NON-NLS-1$
    private static final String FILE_SIZE_PROPERTY = "fileSize"; //$NON-NLS-1$

    /**
     * Data source property keys read in initDriver; username and password are read with literal
     * keys instead.
     */
    private final String DOORS_PARAM_LIST = "doors_param"; //$NON-NLS-1$
    private final String DOORS_HOME = "doors_home"; //$NON-NLS-1$
    private final String DOORS_VIEW = "view"; //$NON-NLS-1$
    private final String DOORS_BASELINE = "baseline"; //$NON-NLS-1$
    private final String DOORS_MODULE_ID = "module_id"; //$NON-NLS-1$
    /**
     * Read through Boolean.valueOf, so a missing property or any text other than "true" (in any
     * case) selects the running default DOORS instance and overrides the field's initial true.
     */
    private final String DOORS_RUN_TYPE = "new_instance"; //$NON-NLS-1$
    /**
     * Element query values in a token's attribute elements; each one selects the attr_references,
     * dxl_references or col_references section that writeDataConfiguration writes it into.
     */
    private final String DXLCOLUMN = "dxlcol"; //$NON-NLS-1$
    private final String ATTRIBUTE = "attribute"; //$NON-NLS-1$
    private final String DXLATTRIBUTE = "dxl"; //$NON-NLS-1$
    private final String DXL_DOORS_TO_XML_DXL = "doorsToXml.dxl"; //$NON-NLS-1$
    private final String DXL_DOORS_TO_XML_DXL_93 = "doorsToXml93.dxl"; //$NON-NLS-1$
    /**
     * File names inside the work directory; abort() writes these same names, and the paths are
     * also handed to the script as err_file and abort_file.
     */
    private final String ERR_DXL_FILE = "errDXL.txt"; //$NON-NLS-1$
    private final String ABORT_DXL_FILE = "abortDXL.txt"; //$NON-NLS-1$

    /** true if a new instance of doors is to be used */
    private boolean isNewDoorsInstance = true;

    /**
     * Set when the output XML already exists, so startDriver skips running the DXL script.
     */
    private boolean driverIsPrepared = false;

    private String username = null;
    private String password = null;
    private String baseline = null;
    private String view_name = null;
    private String doors_home = null;
    private String doors_param = null;
    private String module_id = null;
    /**
     * Absolute paths fixed in prepareDriver from the chosen script and the work directory;
     * startDriver and writeDataConfiguration read them.
     */
    private String dxlPath = null;
    private String xmlPath = null;
    private String logPath = null;
    private String abortPath = null;
    private String errPath = null;
    private String dxlFileName = null;

    /** the absolute path to working directory */
    private File workDir = null;

    /**
     * Module path taken from the data source URI in initDriver, before prepareDriver replaces that
     * URI with the XML output path; it is written as module/path in the arguments file.
     */
    private String moduleName = null;

    /**
     * XML driver that does the actual reading; it stays null until prepareDriver, so getData,
     * getContext, hasNext, reset and cleanUp need prepareDriver to run first.
     */
    private ILoadDriver xmlDriver = null;
    private DataSource dataSource = null;
    /**
     * Every token given to register; the set decides which tokens count as DOORS elements and
     * which are forwarded to the XML driver.
     */
    private Set<ExecutionToken> doorsExecTokens = new HashSet<ExecutionToken>();
    /**
     * Registered tokens in tree pre-order, filled by setFirstRegisteredParent; used as the element
     * list when the session has no driver token map.
     */
    private List<ExecutionToken> orderDoorsExecTokens = new ArrayList<ExecutionToken>();
    /**
     * Absolute qualified names of registered tokens; attribute elements whose query matches one
     * are left out of the reference sections because they belong to another element.
     */
    private Set<String> doorsExecTokensQuery = new HashSet<String>();

    private LoadSession loadSession = null;

    /**
     * DOORS command line built at the end of prepareDriver and run by startDriver.
     */
    private List<String> runDXLCommand = null;

    /**
     * Becomes true once startDriver has been attempted or the placeholder driver is installed, so
     * hasNext triggers the DXL run at most once.
     */
    private boolean isConfigured = false;

    /** path to the DXL arguments configuration file */
    private String doorsArgsEnv = null;

    /**
     * Static cache of detected DOORS versions keyed by doors_home, shared by all driver instances
     * so the version script runs once per DOORS installation.
     */
    private static Map<String, String> mapDoorsVersion = new HashMap<String, String>();

    /**
     * Scores by the fileSize property: 10000 or more gives 90, and anything smaller gives 100 - 90
     * = 10; for example 12000 scores 90 and 500 scores 10. The property must hold a decimal
     * number, because Long.parseLong throws on anything else.
     */
    @Override
    public int getDriverEvaluationScore(Feature driverFeature) {
        Property p = PropertyUtils.findProperty(driverFeature, FILE_SIZE_PROPERTY);
        long fileSize = Long.parseLong(p.getValue().getContent().toString());
        if (fileSize >= 10000) {
            return 90;
        } else {
            return 100 - 90;
        }
    }

    /**
     * File.length() gives 0 when the URI names no file on disk, so such a source gets size 0 and
     * later scores 10.
     */
    @Override
    public Feature getDriverFeatures(DataSource dataSource) {
        long fileSize = 0;
        File f = new File(dataSource.getURI());

        fileSize = f.length();
        // create the top level feature and add the properties
        Feature feature = new Feature("1", DRIVER_EVALUATOR_FEATURE); //$NON-NLS-1$
        feature.addProperty(PropertyUtils.makeProperty(FILE_SIZE_PROPERTY, "", String.valueOf(fileSize)));

        return feature;
    }

    /**
     * Must run before prepareDriver, which needs doors_home, doors_param and the credentials to
     * build the command, and which then overwrites the data source URI that this method stores as
     * the module name.
     */
    @Override
    public void initDriver(DataSource dataSource) {
        this.dataSource = dataSource;
        moduleName = dataSource.getURI();

        username = DatasourceUtils.getDataSourceProperty(dataSource, "username"); //$NON-NLS-1$
        password = DatasourceUtils.getDataSourceProperty(dataSource, "password"); //$NON-NLS-1$
        baseline = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_BASELINE);
        view_name = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_VIEW);

        doors_home = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_HOME);

        doors_param = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_PARAM_LIST);

        module_id = DatasourceUtils.getDataSourceProperty(dataSource, DOORS_MODULE_ID);

        isNewDoorsInstance = Boolean.valueOf(DatasourceUtils.getDataSourceProperty(dataSource, DOORS_RUN_TYPE));
    }

    /**
     * Get DOORS version by run getDOORSVersion.dxl . Caches the result for the second and following requests with the same <code>doors_home</code>
     * property.
     * 
     * @param dxlDir
     *            a folder with dxl scripts of the doors driver.
     * @return DOORS Version formated to be comparable by String.compareTo() (e.g. "09.02.00.00")<br>
     *         Returns "09.02.00.00" if something goes wrong.
     */
    private String getDOORSVersion(String dxlDir) {
        // A cached non-empty version for the same doors_home returns at once; failures are never
        // cached, so a later call tries the script again.
        String version = mapDoorsVersion.get(doors_home);
        if (version != null && version.length() > 0) {
            return version;
        }
        // getDoorsCall reads workDir, so this method depends on prepareDriver having set it first.
        String outPath = "";
        String dxlFilePath = new File(dxlDir, GET_DOORS_VERSION_DXL).getAbsolutePath();
        List<String> doorsCall = getDoorsCall(doors_home, doors_param, dxlFilePath);
        BufferedReader reader = null;
        try {
            // A new instance gets a fresh temp file; the default instance always uses the fixed
            // name rpe_DOORSVersion.txt under an RPE folder in the TEMP environment directory.
            if (isNewDoorsInstance) {
                outPath = FileUtils.getTempFileName(AppUtils.getProductTemparea(), "rpe", "txt");
            } else {
                outPath = System.getenv("TEMP");
                outPath += File.separator + "RPE" + File.separator + RPE_DOORS_VERSION_FILE;
            }
            // The output path goes in the envargs position, so in new-instance mode it is handed
            // over together with the RPE_DXLARGUMENT name.
            runDXLScript(doorsCall, dxlFilePath, GET_DOORS_VERSION_DXL, outPath);
            reader = new BufferedReader(new FileReader(outPath));
            String line = reader.readLine();
            // Only the first line of the output is read; DOORSUtils turns it into a zero-padded
            // form that compares correctly as a string.
            version = DOORSUtils.prepareDOORSVersion(line);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    //do nothing...
                }
        }
        // The output file is deleted whether or not the run worked; a failed delete is ignored.
        try {
            new File(outPath).delete();
        } catch (Exception e) {
            // do nothing
        }
        if (version == null || version.trim().length() == 0) {
            RPELog.getInstance().logMessage("3506", null, null, Messages.getInstance()); //$NON-NLS-1$
            version = "09.02.00.00";
        } else {
            mapDoorsVersion.put(doors_home, version);
        }
        return version;
    }

    @Override
    public void prepareDriver(LoadSession loadSession) {
        // The session is kept because startDriver, runDXLScript and initEmptyXMLDriver later read
        // its listener, metadata and maps.
        this.loadSession = loadSession;
        xmlDriver = new XMLBasicLoadDriver();
        // The file ID defaults to the current time in milliseconds; an entry in the session work
        // dir map replaces it, and the driver then reuses that work directory and XML file name,
        // which lets startDriver skip the DXL run when the XML is already there.
        String fileID = String.valueOf(System.currentTimeMillis());
        String workDirID = null;
        if (loadSession.getWorkDirMap() != null) {
            workDirID = loadSession.getWorkDirMap().get(this);
        }
        if (workDirID != null) {
            fileID = workDirID;
        }
        String tmpdir = AppUtils.getProductTemparea();
        // For ID "42" the work directory becomes <product temp area>/tmpDOORS/42, created with all
        // missing parents.
        String session = File.separator + "tmp" + "DOORS" + File.separator + fileID;
        workDir = new File(tmpdir, session);
        workDir.mkdirs();
        String doorsDir = null;

        // Obtain the path to the DXL arguments file to be used in the dxl script
        try {
            // A new instance shares one temporary arguments file per work directory through the
            // session registry, and the first driver to ask registers it; the default instance
            // always uses the fixed path from DOORSUtils.
            if (isNewDoorsInstance()) {
                // reuse the arguments file registered for this work directory
                doorsArgsEnv = loadSession.getConfigForWorkdir(workDirID);
                if (doorsArgsEnv == null) {
                    // obtain a new temporary arguments file path and register it
                    doorsArgsEnv = DOORSUtils.getTempDOORSDxlArgsPath();
                    loadSession.registerConfigForWorkdir(workDirID, doorsArgsEnv);
                }
            } else {
                doorsArgsEnv = DOORSUtils.getDOORSDxlArgsPath();
            }
        } catch (RPEException e1) {
            throw new LoadException(e1);
        }

        try {
            // Both RPEException cases are rethrown as LoadException, so a failure here stops
            // preparation.
            String dxlLocation = DOORSUtils.getDXLLocation();
            doorsDir = new File(dxlLocation, DOORS_DIRECTORY).getAbsolutePath();

        } catch (RPEException e) {
            throw new LoadException(e);
        }
        // select the dxl script to use acording to the DOORS version
        String dxlToUse = DXL_DOORS_TO_XML_DXL;
        String doorsVersion = getDOORSVersion(doorsDir);
        if (doorsVersion.compareToIgnoreCase("09.03.00.00") >= 0) { //$NON-NLS-1$
            dxlToUse = DXL_DOORS_TO_XML_DXL_93;
        }
        
        dxlPath = new File(doorsDir, dxlToUse).getAbsolutePath();
        // The XML and log names contain the file ID; the abort and error files have fixed names
        // inside the ID-specific directory.
        xmlPath = workDir.getAbsolutePath() + File.separator + XML_ID + fileID + XML_EXT;
        logPath = workDir.getAbsolutePath() + File.separator + LOG_ID + fileID + LOG_EXT;
        abortPath = workDir.getAbsolutePath() + File.separator + ABORT_DXL_FILE;
        errPath = workDir.getAbsolutePath() + File.separator + ERR_DXL_FILE;
        dxlFileName = dxlToUse;

        // Must come before startDriver, because it fills the ordered token list that becomes the
        // elements section of the arguments file.
        setFirstRegisteredParent();

        // The shared data source is pointed at the XML output, which may not exist yet; the XML
        // driver reads it only after startDriver has run DOORS.
        dataSource.setURI(xmlPath);
        // The XML driver gets the same tokens so it can answer hasNext and getData for them once
        // the output exists.
        for (ExecutionToken et : doorsExecTokens) {
            xmlDriver.register(et);
        }
        // Built now, once workDir is set, because getDoorsCall writes the error log path into the
        // command.
        runDXLCommand = getDoorsCall(doors_home, doors_param, dxlPath);
        xmlDriver.initDriver(dataSource);
        xmlDriver.prepareDriver(loadSession);
    }

    /**
     * Called when startDriver fails. The metadata option "ignore data source configuration errors"
     * counts as true when it is absent. When it is true, the error is logged and reported, and a
     * fresh XML driver is built over a placeholder document so that the report goes on without
     * data; when it is false, the original exception is rethrown.
     */
    private void initEmptyXMLDriver(LoadException e) {
        // By default the config option is activated.
        boolean ignoreErrors = true;
        Property ignoreProp = loadSession.getDocspec().getRuntime().getMetadata().getProperty("ignore data source configuration errors");
        if (ignoreProp != null && ignoreProp.getValue() != null) {
            ignoreErrors = new Boolean(ignoreProp.getValue().getRawValue()).booleanValue();
        }
        String xmlPath = null;
        if (ignoreErrors) {
            RPELog.getInstance().logMessage("3319", new String[] { dataSource.getDataSourceID() }, null, Messages.getInstance()); //$NON-NLS-1$
            if (loadSession != null && loadSession.getListener() != null) {
                loadSession.getListener().progress(e.getMessage());
            }
            // The placeholder is written once per session: the first fallback writes a temp file
            // holding just <nop/> and stores its path in the session, and later fallbacks reuse
            // it.
            if (loadSession.getMockupXMLPath() != null) {
                xmlPath = loadSession.getMockupXMLPath();

            } else {
                xmlPath = FileUtils.getTempFileName("mockup");
                FileWriter writer;

                try {
                    writer = new FileWriter(new File(xmlPath));
                    writer.write("<nop/>");
                    writer.close();
                } catch (FileNotFoundException e1) {
                    throw new LoadException(e1);
                } catch (IOException e2) {
                    throw new LoadException(e2);
                }
                loadSession.setMockupXMLPath(xmlPath);
            }

            // The earlier XML driver, prepared for the DXL output, is replaced; the tokens are
            // registered again so they resolve against the placeholder and find no data.
            xmlDriver = new XMLBasicLoadDriver();
            dataSource.setURI(xmlPath);
            for (ExecutionToken et : doorsExecTokens) {
                xmlDriver.register(et);
            }
            xmlDriver.initDriver(dataSource);
            xmlDriver.prepareDriver(loadSession);
            // Marked configured so later hasNext calls go straight to the placeholder driver and
            // do not run DOORS again.
            isConfigured = true;
        } else {
            throw e;
        }
    }

    /**
     * <b><code>startDriver</code></b> is used to start the driver and is responsible for loading and running the dxl
     * script, and collecting the output information into the file.
     */
    private void startDriver() {
        // Set before anything can throw, so even when the failure is rethrown from
        // initEmptyXMLDriver, later hasNext calls will not retry the script.
        isConfigured = true;
        File xmlFile = new File(xmlPath);
        // An existing XML file, for example from a reused work directory, counts as already
        // produced, and the DOORS run is skipped.
        if (xmlFile.exists()) {
            driverIsPrepared = true;
        }
        // if not prepared yet
        if (!driverIsPrepared) {

            String xmlResultPath = xmlPath;
            String logResultPath = logPath;
            String abortFilePath = abortPath;
            String errFilePath = errPath;

            // view the OLE option settings

            Property propOLE = loadSession.getDocspec().getRuntime().getMetadata().getProperty("OLEs as static images");

            boolean oleAsStaticImage = false;
            if (propOLE != null && propOLE.getValue() != null) {
                oleAsStaticImage = Boolean.valueOf(propOLE.getValue().getRawValue());
            }
            List<ExecutionToken> relatedTokens = null;
            // With a driver token map in the session this driver's element list comes from it;
            // otherwise the pre-order list built in prepareDriver is used.
            if (loadSession.getDriverTokensMap() == null) {
                relatedTokens = orderDoorsExecTokens;
            } else {
                relatedTokens = loadSession.getDriverTokensMap().get(this);
            }
            // write the DXL arguments configuration
            writeDataConfiguration(xmlResultPath, errFilePath, abortFilePath, logResultPath, oleAsStaticImage, relatedTokens);

            // The arguments file has been written at this point; the start time is taken just
            // before DOORS runs so the end message reports the run time in whole seconds.
            long startTime = System.currentTimeMillis();
            loadSession.getListener().progress(Messages.getInstance().getMessage("dxl.run.start", new String[] { dxlPath }));
            // run the dxl script inside of doors and write the results in the
            // xml file.
            runDXLScript(runDXLCommand, dxlPath, dxlFileName, doorsArgsEnv);

            // Verify log file: print content if not empty
            File flog = new File(logPath);
            // Any non-empty log from the script is logged line by line after message 3108; an
            // empty or missing log is taken to mean nothing was reported.
            if (flog.exists() && flog.length() > 0) {
                RPELog.getInstance().logMessage("3108", null, null, Messages.getInstance()); //$NON-NLS-1$
                reportFile(logPath);
            }

            // Integer division drops the fraction, so a 2.9 second run is reported as 2.
            long runTime = (System.currentTimeMillis() - startTime) / 1000;
            loadSession.getListener().progress(Messages.getInstance().getMessage("dxl.run.end", new String[] { String.valueOf(runTime) })); //$NON-NLS-1$
        }
        // The version comes from the generated XML, or the placeholder when the file was already
        // there, and is added to the XML driver's top-level context as the doors_version property.
        String doorsVersionValue = readDOORSVersion(xmlFile.getAbsolutePath());
        Feature context = xmlDriver.getContext(null);
        context.addProperty(PropertyUtils.makeProperty("doors_version", "", doorsVersionValue)); //$NON-NLS-1$
    }

    /**
     * Reports the content of a file.
     * 
     * @param filename
     *            the filename
     */
    private void reportFile(String filename) {
        // Each line of the file is logged as its own 3109 message; an unreadable file is skipped
        // without a message, and open or read failures are logged as 3110 or 3111 and not thrown.
        FileReader fr = null;
        try {
            File logFile = new File(filename);
            if (logFile.canRead()) {
                fr = new FileReader(logFile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null) {
                    RPELog.getInstance().logMessage("3109", new String[] { line }, null, Messages.getInstance()); //$NON-NLS-1$
                    line = br.readLine();
                }
            }
        } catch (FileNotFoundException e) {
            RPELog.getInstance().logMessage("3110", null, e, Messages.getInstance()); //$NON-NLS-1$
        } catch (IOException e) {
            RPELog.getInstance().logMessage("3111", null, e, Messages.getInstance()); //$NON-NLS-1$
        }
    }

    /**
     * <b><code>runDXLScript</code></b>
     * 
     * @param commandList
     * @param filePath
     */
    private void runDXLScript(List<String> commandList, String filePath, String fileName, String envargs) {
        // A new instance runs DOORS with the full command in the work directory, giving envargs
        // under the name RPE_DXLARGUMENT; the default instance gets the script's folder and file
        // name. Failures in either mode become a LoadException.
        IRunDXL exec = new RunDXL();
        if (isNewDoorsInstance()) {
            try {
                // Blank credentials only produce a logged message (3112); the run still goes
                // ahead.
                if (password.length() == 0 && username.length() == 0) {
                    // password and username are blank.
                    RPELog.getInstance().logMessage("3112", null, null, Messages.getInstance()); //$NON-NLS-1$
                }
                if (loadSession.getListener() != null) {
                    String message = Messages.getInstance().getMessage("load.doors.info.runningDXLConfiguration", new String[] { envargs });
                    loadSession.getListener().progress(message);
                }
                exec.runDXLWithDoorsNewInstance(workDir.getAbsolutePath(), filePath, commandList, "RPE_DXLARGUMENT", envargs); //$NON-NLS-1$
            } catch (RunDXLException e) {
                throw new LoadException(Messages.getInstance().getMessage("load.doors.error.execute_DXL", new String[] { e.getMessage() }), e);
            }
        } else {
            // The default instance reports a failed run by returning false, which becomes a
            // LoadException with the dxl.doors.not.run message.
            boolean runState = false;
            try {
                runState = exec.runDXLWithDoorsDefInstance(workDir.getAbsolutePath(), new File(filePath).getParent(), fileName);
            } catch (RunDXLException e) {
                throw new LoadException(Messages.getInstance().getMessage("load.doors.error.execute_DXL", new String[] { e.getMessage() }), e);
            }
            if (!runState) {
                throw new LoadException(Messages.getInstance().getMessage("dxl.doors.not.run")); //$NON-NLS-1$
            }
        }
        exec = null;
    }

    /**
     * This method will write the DXL arguments configuration file.
     * 
     * @param xmlFilePath
     *            the path of the output xml file
     * @param errFilePath
     *            the err file
     * @param abortFilePath
     *            the abort file
     * @param logFilePath
     *            the log file
     * @param oleImage
     *            the OLE information
     * @param relatedTokens
     *            the tokens
     * @exception LoadException
     *                : any problem in writing the configuration file.
     */
    private void writeDataConfiguration(String xmlFilePath, String errFilePath, String abortFilePath, String logFilePath, boolean oleImage,
            List<ExecutionToken> relatedTokens) {
        // Writes the arguments file read by the DXL script at doorsArgsEnv. Its root source
        // element holds the output, error, log and abort paths, the work directory, the instance
        // mode, the OLE option, the query delimiter, a module block with its non-blank path, id,
        // baseline and view, and one element entry per related token.
        String XML_VERSION = "1.0";
        XMLOutputFactory xof = XMLOutputFactory.newInstance();
        XMLStreamWriter xtw = null;
        FileOutputStream fos = null;
        try {
            // The parent folder of the arguments file is created if missing, because a temporary
            // path can name a directory that does not exist yet.
            File f = new File(new File(doorsArgsEnv).getParent());
            if (!f.exists()) {
                f.mkdirs();
            }
            // RPE_DXLARGUMENT -> arguments file
            File argsFile = new File(doorsArgsEnv);
            URI uri = argsFile.toURI();
            fos = new FileOutputStream(new File(uri));
            // These bytes are written and flushed before the stream writer is created so that they
            // come ahead of the XML declaration; the writer then encodes as UTF-8.
            byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            fos.write(BOM);
            fos.flush();
            xtw = xof.createXMLStreamWriter(fos, "UTF-8");
            xtw.writeStartDocument(XML_VERSION);
            xtw.writeStartElement("source"); //$NON-NLS-1$
            xtw.writeAttribute("type", "DOORS"); //$NON-NLS-1$ //$NON-NLS-2$

            xtw.writeStartElement("output_file"); //$NON-NLS-1$
            xtw.writeCharacters(xmlFilePath);
            xtw.writeEndElement();

            xtw.writeStartElement("err_file"); //$NON-NLS-1$
            xtw.writeCharacters(errFilePath);
            xtw.writeEndElement();

            xtw.writeStartElement("log_file"); //$NON-NLS-1$
            xtw.writeCharacters(logFilePath);
            xtw.writeEndElement();

            xtw.writeStartElement("abort_file"); //$NON-NLS-1$
            xtw.writeCharacters(abortFilePath);
            xtw.writeEndElement();

            xtw.writeStartElement("work_dir"); //$NON-NLS-1$

            // The work directory is given as the XML file's parent with a trailing separator, e.g.
            // <temp>/tmpDOORS/42/.
            xtw.writeCharacters(new File(xmlFilePath).getParent() + File.separator);
            xtw.writeEndElement();

            xtw.writeStartElement("new_instance"); //$NON-NLS-1$
            xtw.writeCharacters(new Boolean(isNewDoorsInstance()).toString());
            xtw.writeEndElement();

            xtw.writeStartElement("ole_image"); //$NON-NLS-1$
            xtw.writeCharacters(new Boolean(oleImage).toString());
            xtw.writeEndElement();
            xtw.writeStartElement("query_delimitator"); //$NON-NLS-1$
            xtw.writeCharacters("/");
            xtw.writeEndElement();
            // add the model elements
            xtw.writeStartElement("module"); //$NON-NLS-1$
            // Each module field appears only when non-blank after trimming; the values come from
            // the data source properties stored in initDriver.
            if (moduleName.trim().length() > 0) {
                xtw.writeStartElement("path"); //$NON-NLS-1$
                xtw.writeCharacters(moduleName);
                xtw.writeEndElement();
            }
            if (module_id.trim().length() > 0) {
                xtw.writeStartElement("id"); //$NON-NLS-1$
                xtw.writeCharacters(module_id);
                xtw.writeEndElement();
            }
            if (baseline.trim().length() > 0) {
                xtw.writeStartElement("baseline"); //$NON-NLS-1$
                xtw.writeCharacters(baseline);
                xtw.writeEndElement();
            }
            if (view_name.trim().length() > 0) {
                xtw.writeStartElement("view"); //$NON-NLS-1$
                xtw.writeCharacters(view_name);
                xtw.writeEndElement();
            }
            // end model element
            xtw.writeEndElement();

            // now write the elements
            xtw.writeStartElement("elements"); //$NON-NLS-1$
            // TODO:Walk through the related tokens levels removing doors
            // elements on child levels
            for (ExecutionToken et : relatedTokens) {
                // element
                int index = 0;
                // Sort and filter are written only when the token marks them native and the text
                // is not blank; limit is always written as the token's element count.
                String filter = "";
                String sort = "";
                String limit = String.valueOf(et.getNrElements());
                if (et.getSort().isNative()) {
                    sort = et.getSort().getNativeSort();
                }
                if (et.getFilter().isNative()) {
                    filter = et.getFilter().getNativeFilter();
                }
                xtw.writeStartElement("element"); //$NON-NLS-1$
                // query element
                xtw.writeStartElement("query"); //$NON-NLS-1$
                // The element's query is the token's absolute qualified name, the same string kept
                // in doorsExecTokensQuery.
                xtw.writeCharacters(et.getDataLink().getAbsoluteQName());
                xtw.writeEndElement();
                // sort element
                if (sort.trim().length() > 0) {
                    xtw.writeStartElement("sort"); //$NON-NLS-1$
                    xtw.writeCharacters(sort);
                    xtw.writeEndElement();
                }
                if (filter.trim().length() > 0) {
                    xtw.writeStartElement("filter"); //$NON-NLS-1$
                    xtw.writeCharacters(filter);
                    xtw.writeEndElement();
                }
                xtw.writeStartElement("limit"); //$NON-NLS-1$
                xtw.writeCharacters(limit);
                xtw.writeEndElement();
                xtw.writeStartElement("recursive"); //$NON-NLS-1$
                xtw.writeCharacters(String.valueOf(et.getRecursiveLevel()));
                xtw.writeEndElement();
                // The three sections each make their own pass over the attribute elements with the
                // same two skip rules; a section's wrapper is written whenever the list is
                // non-empty, even if every entry ends up skipped.
                if (et.getAttributeElements().size() > 0) {
                    xtw.writeStartElement("attr_references"); //$NON-NLS-1$

                    // An attribute element is written only when its query is not a registered
                    // token's name and its attribute name matches the qualified name of one of the
                    // token's references.
                    for (ElementDescription elemD : et.getAttributeElements()) {
                        // skip references to other eltokens
                        if (doorsExecTokensQuery.contains(elemD.getElementQuery())) {
                            continue;
                        }
                        // skip attributes not in the token's references
                        if ((!isInReferences(et, elemD.getAttributeName()))) {
                            continue;
                        }

                        // For plain attributes each clause gives one attr_reference holding only
                        // the alias value; the alias name is not written here.
                        if (elemD.getElementQuery().equals(ATTRIBUTE)) {
                            for (AliasValue aVal : elemD.getClauses()) {
                                xtw.writeStartElement("attr_reference");
                                xtw.writeCharacters(aVal.getAliasValue());
                                xtw.writeEndElement();
                            }
                        }
                    }
                    xtw.writeEndElement();
                }

                // then dxl
                if (et.getAttributeElements().size() > 0) {
                    xtw.writeStartElement("dxl_references"); //$NON-NLS-1$

                    for (ElementDescription elemD : et.getAttributeElements()) {
                        // skip references to other eltokens
                        if (doorsExecTokensQuery.contains(elemD.getElementQuery())) {
                            continue;
                        }
                        // skip attributes not in the token's references
                        if ((!isInReferences(et, elemD.getAttributeName()))) {
                            continue;
                        }

                        // write dxl references
                        if (elemD.getElementQuery().equals(DXLATTRIBUTE)) {
                            // write a dxl
                            xtw.writeStartElement("dxl_reference");
                            // A dxl element becomes one dxl_reference holding all of its clauses
                            // as name/value pairs.
                            for (AliasValue aVal : elemD.getClauses()) {
                                xtw.writeStartElement("clause");
                                xtw.writeStartElement("name");
                                xtw.writeCharacters(aVal.getAliasName());
                                xtw.writeEndElement();
                                xtw.writeStartElement("value");
                                xtw.writeCharacters(aVal.getAliasValue());
                                xtw.writeEndElement();
                                xtw.writeEndElement();
                            }
                            xtw.writeEndElement();
                        }
                    }
                    xtw.writeEndElement();
                }
                // then dxlcol
                if (et.getAttributeElements().size() > 0) {
                    xtw.writeStartElement("col_references"); //$NON-NLS-1$

                    for (ElementDescription elemD : et.getAttributeElements()) {
                        // skip references to other eltokens
                        if (doorsExecTokensQuery.contains(elemD.getElementQuery())) {
                            continue;
                        }
                        // skip attributes not in the token's references
                        if ((!isInReferences(et, elemD.getAttributeName()))) {
                            continue;
                        }

                        // write column references
                        if (elemD.getElementQuery().equals(DXLCOLUMN)) {
                            // A dxlcol element becomes one col_reference, with clauses in the same
                            // name/value shape as dxl_reference.
                            xtw.writeStartElement("col_reference");
                            for (AliasValue aVal : elemD.getClauses()) {
                                xtw.writeStartElement("clause");
                                xtw.writeStartElement("name");
                                xtw.writeCharacters(aVal.getAliasName());
                                xtw.writeEndElement();
                                xtw.writeStartElement("value");
                                xtw.writeCharacters(aVal.getAliasValue());
                                xtw.writeEndElement();
                                xtw.writeEndElement();
                            }
                            xtw.writeEndElement();
                            index++;
                        }
                    }
                    xtw.writeEndElement();
                }
                xtw.writeEndElement();
            }

            // end elements
            xtw.writeEndElement();
            // end source
            xtw.writeEndElement();
            // Closing the stream writer does not close the underlying output stream, so the file
            // stream is closed separately after it.
            xtw.writeEndDocument();
            // Free resources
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
     * true if a new DOORS instance is to run the dxl
     * 
     * @return true if a new instance of doors if to be used
     */
    private boolean isNewDoorsInstance() {
        // Fixed by initDriver from the new_instance property and read at every place where the two
        // modes differ.
        return isNewDoorsInstance;
    }

    @Override
    public void register(ExecutionToken executionToken) {
        // Must be called before prepareDriver, which copies the set into the XML driver, orders it
        // and uses it to build the arguments file.
        doorsExecTokens.add(executionToken);
        // The query name is recorded so the attribute reference sections can leave out entries
        // that refer to another registered token.
        doorsExecTokensQuery.add(executionToken.getDataLink().getAbsoluteQName());
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public Entity getData(String etId, int level) {
        // Pure delegation; valid only after prepareDriver has created the XML driver.
        return xmlDriver.getData(etId, level);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public Feature getContext(String etId) {
        return xmlDriver.getContext(etId);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
        // The first call starts the DXL export; a LoadException switches to the placeholder driver
        // when errors are ignored, and this call then returns false without asking that driver.
        if (!isConfigured) {
            try {
                startDriver();
            } catch (LoadException e) {
                initEmptyXMLDriver(e);
                return false;
            }

        }
        // After setup, iteration is answered entirely by whichever XML driver is current.
        return xmlDriver.hasNext(etId, level, parentLevel, evalContext);
    }

    /**
     * Creates the command line call to doors.
     * 
     * @param doorsHome
     *            DOORS executable
     * @param doorsParam
     *            unparsed parameters separated by spaces
     * @param dxlPath
     *            the path to the <code>.dxl</code> file
     * @return the command as separate arguments for a new instance, or as a single string otherwise
     */
    private List<String> getDoorsCall(String doorsHome, String doorsParam, String dxlPath) {
        // Both forms give DOORS the script with -b, batch mode with -W and the error log with -l,
        // and quote the executable and paths. The credential flags differ: -password/-user in the
        // argument list, -P/-u in the single string.
        List<String> resultList = new ArrayList<String>();
        String finalString = null;
        // The error log path is computed here from workDir instead of the errPath field, because
        // getDOORSVersion calls this before that field is set.
        String errPath = workDir.getAbsolutePath() + File.separator + ERR_DXL_FILE;
        if (isNewDoorsInstance()) {// New DOORS instance
            // Extra parameters are split on single spaces, so "-a x -d y" gives "-a", "x", "-d",
            // "y"; an empty parameter string still adds one empty argument.
            String[] doorsDataSegments = doorsParam.split(" ");
            resultList.add("\"" + doorsHome + "\"");
            for (String s : doorsDataSegments) {
                resultList.add(s.trim());
            }
            // Both credentials are escaped and always passed in this mode, even when blank.
            resultList.add("-b");
            resultList.add("\"" + dxlPath + "\"");
            resultList.add("-password");
            resultList.add("\"" + DOORSUtils.escapeCommandLineArgument(password) + "\"");
            resultList.add("-user");
            resultList.add("\"" + DOORSUtils.escapeCommandLineArgument(username) + "\"");
            resultList.add("-W");
            resultList.add("-l");
            resultList.add("\"" + errPath + "\"");
            return resultList;
        }// existing doors instance
        // In the single-string form the credentials are left out only when both are empty; if
        // either is set, both are written.
        if (username.length() == 0 && password.length() == 0) {
            finalString = "\"" + doorsHome + "\" " + doorsParam + " -b " + "\"" + dxlPath + "\"" + " -W -l " + "\"" + errPath + "\"";
        } else {
            // don't forget to escape separate arguments
            finalString = "\"" + doorsHome + "\" " + doorsParam + " -b " + "\"" + dxlPath + "\"" + " -P \"" + DOORSUtils.escapeCommandLineArgument(password) + "\"" + " -u \"" + DOORSUtils.escapeCommandLineArgument(username)
                    + "\"" + " -W -l " + "\"" + errPath + "\"";
        }
        resultList.add(finalString);

        return resultList;
    }

    /**
     * Verifies whether an attribute is in the references of the given <code>ExecutionToken</code>
     * 
     * @param et
     *            an <code>ExecutionToken</code>
     * @param attrName
     *            the attribute name
     * @return true if a reference has the given name
     */
    private boolean isInReferences(ExecutionToken et, String attrName) {
        // Matches by exact qualified name equality against each reference; a token with no
        // references rejects every attribute.
        for (DataExpression de : et.getReferences()) {
            if (de.getQName().equals(attrName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the first registered parent in order
     */
    private void setFirstRegisteredParent() {
        // Tokens with no registered ancestor are roots, and each root's subtree is added in
        // pre-order; roots follow the set's iteration order, which is not defined.
        for (ExecutionToken et : doorsExecTokens) {
            ExecutionToken parent = getFirstRegisteredParent(et);
            if (parent == null)
                populateTokens(et);
        }
    }

    /**
     * Adds the registered tokens of the given token's subtree in order.
     * 
     * @param et
     */
    private void populateTokens(ExecutionToken et) {
        // Unregistered tokens are still walked so that registered descendants below them are
        // reached.
        if (doorsExecTokens.contains(et))
            orderDoorsExecTokens.add(et);
        for (ExecutionToken etChild : et.getExecutionTokens()) {
            populateTokens(etChild);
        }
    }

    /**
     * This method will return the first registered parent of an ExecutionToken.
     * 
     * @param etParam
     *            The ExecutionToken that is analazed
     * @return Returns the first registered parent of an ExecutionToken
     */
    private ExecutionToken getFirstRegisteredParent(ExecutionToken etParam) {
        // A candidate must have a qualified name that is a prefix of the token's own, must hold
        // the token among its descendants by ID, and must not have the same name. The longest such
        // name wins, so for "/a/b/c" with both "/a" and "/a/b" registered the result is "/a/b".
        ExecutionToken result = null;
        for (Iterator<ExecutionToken> iterator = doorsExecTokens.iterator(); iterator.hasNext();) {
            ExecutionToken et = iterator.next();
            if (etParam.getDataLink().getAbsoluteQName().startsWith(et.getDataLink().getAbsoluteQName()) && isChildToken(et, etParam) && !etParam.getDataLink().getAbsoluteQName().equals(et.getDataLink().getAbsoluteQName())) {
                if (result == null) {
                    result = et;
                } else {
                    if (et.getDataLink().getAbsoluteQName().length() > result.getDataLink().getAbsoluteQName().length()) {
                        result = et;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This method will return true if the childToken is one of the ExecutionToken children of the ExecutionToken that contains it.
     * 
     * @param parentToken
     *            The ExecutionToken that will be scanned
     * @param childToken
     *            The ExecutionToken that will be checked if it is a child
     * @return Returns true if the childToken is one of the ExecutionToken children
     */
    private boolean isChildToken(ExecutionToken parentToken, ExecutionToken childToken) {
        // Searches the whole subtree depth-first, comparing IDs, so grandchildren and deeper
        // descendants count as children.
        for (Iterator i = parentToken.getExecutionTokens().iterator(); i.hasNext();) {
            ExecutionToken et = (ExecutionToken) i.next();
            if (et.getId().equals(childToken.getId())) {
                return true;
            }
            if (isChildToken(et, childToken)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cleanUp() {
        // The XML driver is cleaned up first, then the whole work directory is deleted, including
        // the XML, the log, the error file and the abort file.
        xmlDriver.cleanUp();
        if (workDir.exists()) {
            FileUtils.deleteDirectory(workDir);
        }
    }

    @Override
    public void abort() {
        // Creates an empty abort file and overwrites the error file with an abort message, in the
        // work directory and with the same names given to the script in the arguments file.
        writeFile(workDir + File.separator + ABORT_DXL_FILE);
        writeErrFile(workDir + File.separator + ERR_DXL_FILE);
    }

    /**
     * Writes an empty abort file.
     * 
     * @param filename
     *            a file path.
     */
    private void writeFile(String filename) {
        // An existing file is left as it is; only its presence matters here.
        File abortFile = new File(filename);
        if (!abortFile.exists()) {
            try {
                abortFile.createNewFile();
            } catch (IOException e) {
                throw new LoadException(e);
            }
        }
    }

    /**
     * Writes an error message in the error file.
     * 
     * @param filename
     *            a file path.
     */
    private void writeErrFile(String filename) {
        PrintWriter writer = null;
        Writer textWriter = null;
        try {
            // The file is opened as UTF-8 and truncated, so any error text already in it is
            // replaced by the localized abort message.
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
        // Reset only affects the XML driver's reading state; the output file and the configured
        // flag stay, so DOORS is not run again.
        xmlDriver.reset();
    }

    /**
     * 
     * Extract DOORS Version out of the xml file
     * 
     * @param xmlFile
     * @return DOORS version value
     */
    private String readDOORSVersion(String xmlFile) {
        // Reads the doors_version attribute of the first start element only and stops there; the
        // result is null when that element has no such attribute.
        XMLInputFactory factory = null;
        XMLStreamReader reader = null;
        InputStream inputStream = null;
        String result = null;
        factory = XMLInputFactory.newInstance();
        // do not resolve external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // When XMLUtils asks for it, a resolver is installed that keeps the parser from fetching
        // external DTDs.
        if (XMLUtils.ignoreExternalDTD()) {
            // Set the null resolver to prevent downloading DTD
            factory.setXMLResolver(XMLUtils.getNullXMLResolver());
        }

        // Do some changes so the local path can be handle by the parser
        URL url = null;
        try {
            // The path is tried as a URL first; a plain file path such as /tmp/x.xml has no scheme
            // and throws MalformedURLException, so it is converted through a file URI instead.
            url = new URL(xmlFile);
        } catch (MalformedURLException e) {
            try {
                url = new File(xmlFile).toURI().toURL();
            } catch (MalformedURLException e1) {
                throw new LoadException(Messages.getInstance().getMessage(LOAD_DOORS_ERROR_INVALID_XML), e);
            }
        }

        try {
            inputStream = url.openStream();
            reader = factory.createXMLStreamReader(inputStream);
            while (reader.hasNext()) {
                int xmlEvent = reader.next();
                if (xmlEvent == XMLStreamReader.START_ELEMENT) {
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        String attributeName = reader.getAttributeName(i).getLocalPart();
                        String attributeValue = reader.getAttributeValue(i);
                        if (attributeName.equals("doors_version")) { //$NON-NLS-1$
                            result = attributeValue;
                        }
                    }
                    // The loop ends at the first element, so the rest of a possibly large output
                    // file is never parsed.
                    break;
                }
            }
            inputStream.close();
            reader.close();
        } catch (XMLStreamException e) {
            throw new LoadException(Messages.getInstance().getMessage(LOAD_DOORS_ERROR_INVALID_XML), e);
        } catch (IOException e) {
            throw new LoadException(Messages.getInstance().getMessage(LOAD_DOORS_ERROR_INVALID_XML), e);
        }

        return result;
    }
}
