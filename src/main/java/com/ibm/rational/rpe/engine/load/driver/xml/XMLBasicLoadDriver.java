/*
 * Streams an XML data source with StAX and answers pull requests for entities of registered
 * ExecutionTokens, one entity per hasNext and getData pair. Each token is keyed by its absolute
 * query path; hasNext advances the reader and keeps a stack of ContextTokens that mirrors the open
 * elements. It builds Entity objects from attributes and text, applies each token's filter, and
 * either hands the requested entity back through currentEntity or parks entities of other tokens
 * in a DriverCache keyed by parent context and occurrence number. Callers are expected to run
 * prepareDriver and initDriver, register every token, then call hasNext and getData; the stream
 * opens on the first hasNext and reset reopens it.
 */
package com.ibm.rational.rpe.engine.load.driver.xml;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.DatasourceUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URIUtils;
import com.ibm.rational.rpe.common.utils.XMLUtils;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.rational.rpe.common.utils.bidi.RpeTextProcessor;
import com.ibm.rational.rpe.engine.core.executor.ext.TraceUtil;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.DriverCache;
import com.ibm.rational.rpe.engine.load.driver.FilterEvaluator;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.driver.SortEvaluator;
import com.ibm.rational.rpe.engine.load.model.AliasValue;
import com.ibm.rational.rpe.engine.load.model.ContextToken;
import com.ibm.rational.rpe.engine.load.model.ElementDescription;
import com.ibm.rational.rpe.engine.load.model.StackProperty;
import com.ibm.rational.rpe.engine.load.model.StackToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * All parse state lives in instance fields: the context stack, counters, pending entities, complex
 * values and the cache. One instance therefore serves one data source and one pass over it at a
 * time.
 */
public class XMLBasicLoadDriver extends XMLLoadDriverHelper implements ILoadDriver {

	// XPathParser parserState
	protected final String SIMPLE_VALUE_STATE = "simpleComplexValue";

	/**
	 * While parserState holds this value, start tags and text are gathered into complexValue and
	 * complexValueStack, and registered start tags are not treated as new tokens.
	 */
	protected final String COMPLEX_VALUE_STATE = "parseComplexValue";

	/**
	 * Used as the name of the root Value of a gathered complex value, and of the wrapper Value
	 * built for attribute elements that read an XML attribute.
	 */
	protected final String COMPLEX_VALUE = "COMPLEX_VALUE";

	/**
	 * Runs the token filters: hasNext first binds the entity under the token's handle with
	 * setContext, then calls evaluate.
	 */
	protected FilterEvaluator evaluator = FilterEvaluator.createEngine("JavaScript");

	/**
	 * Its URI is read each time the stream is opened; initEmptyXMLDriver replaces it with the
	 * placeholder document path.
	 */
	protected DataSource dataSource = null;

	/**
	 * Absolute query paths of the registered tokens, added in register.
	 */
	protected Set<String> registeredExecutionTokensQuery = new HashSet<String>();

	// Element specific structures

	// [et,et]
	protected Map<ExecutionToken, ExecutionToken> firstRegisteredParent = new HashMap<ExecutionToken, ExecutionToken>();

	// Current tokens structures

	// [ContextToken (et,level,query)]
	protected Stack<ContextToken> currentContext = new Stack<ContextToken>();

	// [ContextToken (et,level,query)]
	protected LinkedList<ContextToken> requestedContext = new LinkedList<ContextToken>();

	// [ContextToken (et,level,query),er_index]
	protected Map<ContextToken, String> currentTokenContextMap = new HashMap<ContextToken, String>();

	// [ContextToken (et,level,query),value]
	protected Map<String, String> currentContextValue = new HashMap<String, String>();

	// [query,et_id]
	protected Map<String, String> queryEtIdMap = new HashMap<String, String>();

	// [et_id,query]
	protected Map<String, String> etIdQueryMap = new HashMap<String, String>();

	// [et_id,et]
	protected Map<String, ExecutionToken> idEtMap = new HashMap<String, ExecutionToken>();

	// [query,List<et,et....>]
	protected Map<String, List<ExecutionToken>> queryEtListMap = new HashMap<String, List<ExecutionToken>>();

	// [et_id,sort]
	protected Map<String, SortEvaluator> etSortMap = new HashMap<String, SortEvaluator>();

	// [et_id,has text]
	protected Map<String, Boolean> hasTextMap = new HashMap<String, Boolean>();

	// [ContextToken (et,level,query),List<StackToken (et,level,query),en_ct>]
	protected Map<ContextToken, List<StackToken>> ctEntitiesMap = new HashMap<ContextToken, List<StackToken>>();

	// [ContextToken (et,level,query),List<StackProperty (et,level,query),p>]
	protected List<StackProperty> ctPropertiesList = new ArrayList<StackProperty>();

	// keep the complex value
	protected Value complexValue = null;
	// keep the las complex values on the stack (used when have complex values
	// inside complex values)
	protected Stack<Value> complexValueStack = new Stack<Value>();

	// [ContextToken (et,level,query),true|false]
	protected Map<ContextToken, Boolean> passFilterTokenMap = new HashMap<ContextToken, Boolean>();

	// [et_id,number_of_consumed_elements]
	protected Map<String, Integer> etConsumedNr = new HashMap<String, Integer>();

	// Driver informational structures

	// driver abstraction layer
	protected DriverCache cache = null;

	// xml specific structures
	protected XMLInputFactory factory = null;

	protected XMLStreamReader reader = null;

	protected InputStream inputStream = null;

	/**
	 * The same Feature is returned by getContext for every token; it carries URI and, after
	 * startDriver, workdir, username, password and cookies.
	 */
	protected Feature context = new Feature();

	/**
	 * Built in startDriver from the data source properties and passed to the session's URL data
	 * provider whenever url.openStream fails.
	 */
	private Credential credential = null;

	// XPath parser state
	protected String parserState = SIMPLE_VALUE_STATE;

	/**
	 * Nesting depth inside a complex region: raised on each inner start tag, lowered on each inner
	 * end tag; an end tag seen at depth 0 closes the region.
	 */
	protected int complexValueIndex = 0;

	/**
	 * For each token, the query paths of elements the schema places after that token's element in
	 * a sequence; meeting one of them ends the requested token's run (see hasNext).
	 */
	protected Map<ExecutionToken, Set<String>> etSeqElemMap = new HashMap<ExecutionToken, Set<String>>();

	/**
	 * The stream is opened on the first hasNext; reset does not clear this flag because
	 * resetInternalDriver reopens the stream itself.
	 */
	protected boolean isConfigured = false;

	/**
	 * Set from isTextTrim in initDriver; when true, CHARACTERS text is trimmed before it is
	 * stored.
	 */
	protected boolean trimText = false;

	protected LoadSession loadSession = null;

	private TraceUtil trace = null;

	/**
	 * Trace output is produced only when the session supplied a TraceUtil in prepareDriver.
	 */
	private boolean isDebug() {
		if (trace != null) {
			return true;
		}
		return false;
	}

	/**
	 * The stream is closed before the reader; either failure is rethrown as LoadException.
	 */
	public void cleanUp() {
		try {
			if (inputStream != null) {
				inputStream.close();
				reader.close();
			}
		} catch (XMLStreamException e) {
			throw new LoadException(e);
		} catch (IOException e) {
			throw new LoadException(e);
		}
	}

	/**
	 * Only stores the data source and the trim flag; nothing is opened until hasNext.
	 */
	public void initDriver(DataSource dataSource) {
		this.dataSource = dataSource;
		trimText = isTextTrim(dataSource);
	}

	/**
	 * Tries three readings of path in turn and swallows each failure; it returns null only when
	 * all three fail. A path with no scheme makes new URL throw, so, if the first try also failed,
	 * it falls to the File form, which resolves a relative name against the process working
	 * directory.
	 */
	private URL makeURL(String path) {

		URL url = null;

		// first try: attempt to interpret path as URI
		try {
			url = URIUtils.makeURI(path).toURL();
		} catch (Exception e) {
			// do nothing
		}

		// second try: attempt to interpret path is URL
		if (url == null) {
			try {
				url = new URL(path);
			} catch (Exception e) {
				// do nothing
			}
		}

		// third try: attempt to interpret path is a file name
		if (url == null) {
			try {
				url = new File(path).toURI().toURL();
			} catch (Exception e) {
				// do nothing
			}
		}

		return url;
	}

	/**
	 * Opens the stream like startDriver but without logging, credentials, workdir or username
	 * properties; initEmptyXMLDriver uses it to read the placeholder document.
	 */
	private void startEmptyDriver() {

		cache = new DriverCache();
		factory = null;
		factory = XMLInputFactory.newInstance();
		// Disabling external entities stops the parser from fetching content referenced by the
		// document.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		if (XMLUtils.ignoreExternalDTD())
			factory.setXMLResolver(XMLUtils.getNullXMLResolver());

		try {

			URL url = makeURL(dataSource.getURI());
			if (url == null)
				throw new RPEException(Messages.getInstance().getMessage("load.datasource.path.cannotresolve", new String[] { dataSource.getURI() }));

			inputStream = null;
			try {
				// openStream is tried first; on IOException the session's URL data provider opens
				// the URL with the stored credential.
				inputStream = url.openStream();
			} catch (IOException e) {
				inputStream = loadSession.getUrlDataProvider().openDataStream(url.toString(), credential);
			}

			reader = null;
			reader = factory.createXMLStreamReader(inputStream);

			String uri = dataSource.getURI();

			context.addProperty(PropertyUtils.makeProperty("URI", "", uri));

			// The cache and lookup tables are built from the tokens registered at this point, so
			// every register call has to come before the first hasNext.
			cache.initCache(registeredExecutionTokens);
			setFirstRegisteredParent();
			setQueryEtList();
			setSeqElemList();
			setHasTextValues();
		} catch (FileNotFoundException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (XMLStreamException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (MalformedURLException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (IOException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (RPEException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (Exception e) {
			throw new LoadException(e.getMessage(), e);
		}
	}

	/**
	 * Resolves the data source URI, opens it, creates the reader, fills the context Feature and
	 * builds the per-token tables.
	 */
	protected void startDriver() {

		cache = new DriverCache();
		factory = null;
		factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		if (XMLUtils.ignoreExternalDTD())
			factory.setXMLResolver(XMLUtils.getNullXMLResolver());

		try {

			URL url = makeURL(dataSource.getURI());
			if (url == null)
				throw new RPEException(Messages.getInstance().getMessage("load.datasource.path.cannotresolve", new String[] { dataSource.getURI() }));

			// Logs the resolved URL, passed through the bidi text processor.
			RPELog.getInstance().logMessage("3107", new String[] { RpeTextProcessor.process(url.toString()) }, null, Messages.getInstance());

			// credentials
			String username = DatasourceUtils.getDataSourceProperty(dataSource, "username");
			String password = DatasourceUtils.getDataSourceProperty(dataSource, "password");
			String cookies = DatasourceUtils.getDataSourceProperty(dataSource, "cookies");
			credential = new Credential(username, password, cookies);

			inputStream = null;
			try {
				inputStream = url.openStream();
			} catch (IOException e) {
				inputStream = loadSession.getUrlDataProvider().openDataStream(url.toString(), credential);
			}

			reader = null;
			reader = factory.createXMLStreamReader(inputStream);

			String uri = dataSource.getURI();

			context.addProperty(PropertyUtils.makeProperty("URI", "", uri));

			// workdir is the parent directory of the URI read as a file path.
			File file = new File(uri);
			String workdir = "";
			if (file != null)
				workdir = file.getParent();

			context.addProperty(PropertyUtils.makeProperty("workdir", "", workdir));
			context.addProperty(PropertyUtils.makeProperty("username", "", username));
			context.addProperty(PropertyUtils.makeProperty("password", "", password));
			context.addProperty(PropertyUtils.makeProperty("cookies", "", cookies));

			cache.initCache(registeredExecutionTokens);
			setFirstRegisteredParent();
			setQueryEtList();
			setSeqElemList();
			setHasTextValues();
		} catch (FileNotFoundException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (XMLStreamException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (MalformedURLException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (IOException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (RPEException e) {
			throw new LoadException(e.getMessage(), e);
		} catch (Exception e) {
			throw new LoadException(e.getMessage(), e);
		}

	}

	/**
	 * The base driver never trims; as a protected method it can be overridden to turn trimming on.
	 */
	protected boolean isTextTrim(DataSource dataSource) {
		return false;
	}

	/**
	 * Keeps the session, which is needed for the URL data provider, the listener, the metadata and
	 * the trace.
	 */
	public void prepareDriver(LoadSession loadSession) {
		this.loadSession = loadSession;
		this.trace = loadSession.getTrace();
	}

	/**
	 * hasText depends on idEtMap, which register fills before this runs.
	 */
	protected void setHasTextValues() {
		for (ExecutionToken et : registeredExecutionTokens) {
			hasTextMap.put(et.getId(), hasText(et.getId()));
		}
	}

	/**
	 * Parses the fileSize property written by getDriverFeatures; 10000 bytes or more scores 100,
	 * anything smaller scores 10. For example, 9999 gives 10 and 10000 gives 100.
	 */
	public int getDriverEvaluationScore(Feature driverFeature) {
		Property p = PropertyUtils.findProperty(driverFeature, "fileSize");
		long fileSize = Long.parseLong(p.getValue().getContent().toString());
		if (fileSize >= 10000) {
			return 100;
		} else
			return 10;
	}

	/**
	 * File.length returns 0 when no file exists at that path, so a URI that is not a local file
	 * reports size 0 and therefore scores 10.
	 */
	public Feature getDriverFeatures(DataSource dataSource) {
		long fileSize = 0;

		File f = new File(dataSource.getURI());
		fileSize = f.length();

		Feature feature = new Feature("1", "driver_evaluator");
		feature.addProperty(PropertyUtils.makeProperty("fileSize", "", String.valueOf(fileSize)));

		return feature;
	}

	/**
	 * A token already registered is ignored. Otherwise it seeds every per-token table: the query
	 * and id maps, an occurrence entry (id,"0",null) set to "0", a SortEvaluator, and a delivered
	 * count of 0.
	 */
	public void register(ExecutionToken executionToken) {

		if (registeredExecutionTokens.contains(executionToken)) {
			return;
		}

		registeredExecutionTokens.add(executionToken);

		registeredExecutionTokensQuery.add(executionToken.getDataLink().getAbsoluteQName());

		queryEtIdMap.put(executionToken.getDataLink().getAbsoluteQName(), executionToken.getId());

		etIdQueryMap.put(executionToken.getId(), executionToken.getDataLink().getAbsoluteQName());

		currentTokenContextMap.put(new ContextToken(executionToken.getId(), "0", null), "0");

		etSortMap.put(executionToken.getId(), new SortEvaluator(executionToken));

		idEtMap.put(executionToken.getId(), executionToken);

		etConsumedNr.put(executionToken.getId(), new Integer(0));
	}

	/**
	 * Hands out the entity the preceding hasNext stored in currentEntity, counts it for the
	 * etConsumedNr limit, and clears currentEntity so the next hasNext starts empty. When nothing
	 * was stored, the head request is dropped. etId has to be registered, since increaseEtNr
	 * unboxes its counter.
	 */
	public Entity getData(String etId, int level) {
		if (isDebug()) {
			trace.trace("Get data for: " + etId);
		}

		increaseEtNr(etId);
		Entity tempResult = this.currentEntity;

		if (tempResult == null) {
			removeFromRequestedContext();
		}
		this.currentEntity = null;
		return tempResult;
	}

	/**
	 * Reports the configuration error through the listener, or logs it when there is none. Then it
	 * reads the "ignore data source configuration errors" metadata, which defaults to true. When
	 * errors are ignored, the data source is pointed at a document holding only <nop/>, reused
	 * through the session's mockup path, and that document is opened; otherwise the original
	 * exception is rethrown.
	 */
	private void initEmptyXMLDriver(LoadException e) {
		if (loadSession.getListener() != null) {
			loadSession.getListener().progress(Messages.getInstance().getMessage("engine.core.error.dataconfiguration", new String[] { dataSource.getDataSourceID() }));
		} else {
			RPELog.getInstance().logMessage("3320", new String[] { dataSource.getDataSourceID() }, null, Messages.getInstance());
		}

		boolean ignoreErrors = true;
		com.ibm.rational.rpe.common.data.Property ignoreProp = loadSession.getDocspec().getRuntime().getMetadata().getProperty("ignore data source configuration errors");
		if (ignoreProp != null) {
			if (ignoreProp.getValue() != null)
				ignoreErrors = new Boolean(ignoreProp.getValue().getRawValue());
		}

		String xmlPath = null;

		if (ignoreErrors) {
			if (loadSession != null && loadSession.getListener() != null)
				loadSession.getListener().progress(e.getMessage());
			if (loadSession.getMockupXMLPath() != null) {
				xmlPath = loadSession.getMockupXMLPath();
			} else {
				xmlPath = FileUtils.getTempFileName("mockup");
				try {
					FileWriter writer = new FileWriter(new File(xmlPath));
					writer.write("<nop/>");
					writer.close();
				} catch (FileNotFoundException e1) {
					throw new LoadException(e1);
				} catch (IOException e2) {
					throw new LoadException(e2);
				}
				loadSession.setMockupXMLPath(xmlPath);
			}

			// The data source keeps the placeholder URI from here on, so later reset calls reopen
			// the placeholder.
			dataSource.setURI(xmlPath);

			initDriver(dataSource);
			prepareDriver(loadSession);

			isConfigured = true;
			startEmptyDriver();
		} else {
			throw e;
		}
	}

	/**
	 * Reads forward until the requested token's next entity at this level is found, stores it in
	 * currentEntity and returns true. It returns false when the delivered count is reached, the
	 * parent's region ends, the schema sequence moves past the element, or the stream ends.
	 * Entities of other tokens met on the way are cached, so a later request finds them before
	 * reading on. level is the recursion depth of the request; parentLevel is matched against the
	 * parent context's level.
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		if (isDebug()) {
			trace.trace("Has next element: " + etId);
		}

		// A failing start falls back to the placeholder document, and this call reports no data.
		if (!isConfigured) {
			if (isDebug()) {
				trace.trace("Configure XML Driver");
			}

			try {
				startDriver();
			} catch (LoadException e) {
				initEmptyXMLDriver(e);
				return false;
			}
			isConfigured = true;
		}

		// context of element that was requested
		ExecutionToken etRequested = idEtMap.get(etId);
		// Example: with getNrElements 3, after the third getData the counter is 3, so this returns
		// false and resets it to 0 for the next parent occurrence. With getNrElements 0 this never
		// fires, because the counter is checked to be non-zero.
		if (etConsumedNr.get(etId).intValue() == idEtMap.get(etId).getNrElements() && etConsumedNr.get(etId).intValue() != 0) {
			etConsumedNr.remove(etId);
			etConsumedNr.put(etId, new Integer(0));
			removeFromRequestedContext();
			if (isDebug()) {
				trace.trace("Already have: " + idEtMap.get(etId).getNrElements() + " elements of id: " + etId);
				trace.trace("Exit 1");
			}
			return false;
		}
		// addToRequestedContext skips a context equal to the current head, so repeated calls for
		// the same token keep one entry.
		ContextToken requestedContextElement = new ContextToken(etId, String.valueOf(level), etRequested.getDataLink().getAbsoluteQName());
		ContextToken requestedContextParentElement = null;
		addToRequestedContext(requestedContextElement);
		requestedContextParentElement = getParentRequestedContext(etRequested, level);
		// end context of element that was requested

		// current element
		Entity result = null;

		// current element (from cache)
		Entity cacheResult = null;

		String requestedContextParentElementNumber = "";

		// The dummy context ("","",null) with index "" stands for a top-level parent; the cache is
		// keyed with it the same way when entities are stored.
		if (requestedContextParentElement == null) {
			requestedContextParentElement = new ContextToken("", "", null);
			requestedContextParentElementNumber = "";
		} else
			requestedContextParentElementNumber = cache.getCurrentTokenIndex(requestedContextParentElement);

		// Entities cached while reading for other tokens are served first, without moving the
		// reader.
		cacheResult = cache.getEntity(requestedContextParentElement, requestedContextParentElementNumber, requestedContextElement);

		if (cacheResult != null) {
			if (isDebug()) {
				trace.trace("Get element: " + requestedContextElement.getId() + " from cache");
			}

			this.currentEntity = cacheResult;
			return true;
		}

		// if parent element is not dummy element < "", "", null> check if it is
		// the last one on the stack < parentId, parentLevel >
		if (!requestedContextParentElement.equals(new ContextToken("", "", null))) {

			if (getCurrentContext() == null) {
				etConsumedNr.remove(etId);
				etConsumedNr.put(etId, new Integer(0));
				removeFromRequestedContext();
				if (isDebug()) {
					trace.trace("No more elements : " + requestedContextElement.getId());
					trace.trace("Exit 2");
				}
				return false;
			}

			ContextToken ct = getParentContext(requestedContextParentElement.getId(), requestedContextParentElement.getLevel(), false);

			if (ct != null) {
				if (!ct.equals(requestedContextParentElement)) {
					etConsumedNr.remove(etId);
					etConsumedNr.put(etId, new Integer(0));
					removeFromRequestedContext();
					if (isDebug()) {
						trace.trace("No more elements : " + requestedContextElement.getId());
						trace.trace("Exit 3");
					}
					return false;
				}
			} else {
				if (!requestedContextParentElement.equals(new ContextToken("", "", null))) {
					etConsumedNr.remove(etId);
					etConsumedNr.put(etId, new Integer(0));
					removeFromRequestedContext();
					if (isDebug()) {
						trace.trace("No more elements : " + requestedContextElement.getId());
						trace.trace("Exit 4");
					}
					return false;
				}
			}
		}

		try {
			// Each event updates the context stack and builds or completes entities; only the
			// paths that find the requested entity or detect the end of its region leave the loop.
			while (reader.hasNext()) {
				int xmlEvent = reader.next();

				if (xmlEvent == XMLStreamConstants.START_ELEMENT) {
					// etId is passed so that, when several tokens share the element's path, the
					// requested one is preferred.
					addToContext(reader.getLocalName(), etId);

					ContextToken registeredContextElement = getCurrentContext();
					ContextToken registeredContextParentElement = null;

					// register current context element
					if (isRegisteredContext(registeredContextElement) && !parserState.equals(COMPLEX_VALUE_STATE)) {

						if (isDebug()) {
							trace.trace("REGISTERED ELEMENT: " + registeredContextElement.getId() + "||" + registeredContextElement.getQuery());
						}

						// current registered token
						ExecutionToken registeredToken = idEtMap.get(registeredContextElement.getId());
						ExecutionToken registeredParentToken = null;
						String registeredParentId = null;

						// A complex-value token opens a complex region: depth returns to 0 and a
						// fresh root Value starts collecting its content.
						if (registeredToken.isComplexValue()) {
							if (isDebug()) {
								trace.trace("Token: " + registeredToken.getId() + " is complex value");
							}
							parserState = COMPLEX_VALUE_STATE;
							complexValueIndex = 0;
							complexValue = new Value(COMPLEX_VALUE, null);
						}

						boolean recursiveFlag = false;

						// A recursive token below level 0 has itself one level lower as parent;
						// any other token uses its first registered parent.
						if (isRecursive(registeredContextElement, registeredToken)) {
							if (isDebug()) {
								trace.trace("Token: " + registeredContextElement.getId() + " is recursive");
							}
							recursiveFlag = true;
							registeredParentToken = registeredToken;

							// registered parent token id
							registeredParentId = registeredParentToken.getId();
						} else {
							registeredParentToken = firstRegisteredParent.get(registeredToken);

							if (registeredParentToken != null) {
								// registered parent token id
								registeredParentId = registeredParentToken.getId();
							}
						}

						// Example: a recursive element at level "2" looks for (same id, "1"). For
						// non-recursive parents getParentContext ignores the level and takes the
						// nearest context with that id.
						registeredContextParentElement = getParentContext(registeredParentId, String.valueOf((Integer.valueOf(registeredContextElement.getLevel()).intValue()) - 1), recursiveFlag);

						// build current registered entity based on token
						// reference data and attributes
						result = new Entity();
						// Only attributes the token references become properties, each holding a
						// Value with an empty name.
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							String attributeName = reader.getAttributeName(i).getLocalPart();
							String attributeValue = reader.getAttributeValue(i);

							if (isReferenceAttribute(registeredToken, attributeName)) {
								Property prop = new Property();
								prop.setName(attributeName);
								prop.setValue(new Value("", attributeValue));
								result.addProperty(prop);
								if (isDebug()) {
									trace.trace("Adding attribute: " + attributeName + " with value: " + attributeValue + " for token:" + registeredToken.getId());
								}
							}
						}

						// add current registered element to parent
						ContextToken parentContextToken = getParentContext(registeredContextElement);
						if (parentContextToken != null) {

							if (registeredContextParentElement == null)
								registeredContextParentElement = new ContextToken(registeredParentId, parentContextToken.getLevel(), parentContextToken.getQuery());

							for (ExecutionToken tke : queryEtListMap.get(parentContextToken.getQuery())) {
								if (tke.getAttributeElements().size() > 0) {
									if (containsAttribute(tke, registeredContextElement.getQuery())) {
										ElementDescription desc = null;
										if ((desc = isCorrentAttribute(tke)) != null) {
											if (isDebug()) {
												trace.trace("Adding simple element: " + registeredContextElement.getQuery() + "to related token: " + tke.getId());
											}

											if (!desc.getElementValue().equals("_value")) {
												Property prop = new Property();
												String attrValue = getAttributeValue(desc.getElementValue());
												if (attrValue == null)
													attrValue = "";
												prop.setName(desc.getAttributeName());
												prop.setValue(new Value("", attrValue));
												Entity ent = getEntityFromMap(parentContextToken, new ContextToken(tke.getId(), parentContextToken.getLevel(), parentContextToken.getQuery()));
												ent.addProperty(prop);
												addEntityToMap(parentContextToken, new ContextToken(tke.getId(), parentContextToken.getLevel(), parentContextToken.getQuery()), ent);
											} else {
												Property prop = new Property();
												prop.setName(desc.getAttributeName());
												ctPropertiesList.add(new StackProperty(new ContextToken(tke.getId(), parentContextToken.getLevel(), parentContextToken.getQuery()), prop));
											}
										}
									}
								}
							}
						}

						boolean putEntity = true;

						Entity relatedResult;

						// Other tokens at the same path get their own entity from this element's
						// attributes, placed under their own parent context and filtered and
						// counted separately.
						for (ExecutionToken et : queryEtListMap.get(idEtMap.get(registeredContextElement.getId()).getDataLink().getAbsoluteQName())) {
							// related tokens (same texpath)
							if (!et.getId().equals(registeredContextElement.getId())) {
								if (isDebug()) {
									trace.trace("Found related token: " + et.getDataLink().getHandle());
								}

								// set the data
								relatedResult = new Entity();
								for (int i = 0; i < reader.getAttributeCount(); i++) {
									String attributeName = reader.getAttributeName(i).getLocalPart();
									String attributeValue = reader.getAttributeValue(i);

									if (isReferenceAttribute(et, attributeName)) {
										Property prop = new Property();
										prop.setName(attributeName);
										prop.setValue(new Value("", attributeValue));
										if (isDebug()) {
											trace.trace("Add attribute: " + attributeName + " with value: " + attributeValue + " for related token: " + et.getId());
										}
										relatedResult.addProperty(prop);
									}
								}

								ExecutionToken etParentRelated = firstRegisteredParent.get(et);

								ContextToken relatedContext = new ContextToken(et.getId(), registeredContextElement.getLevel(), et.getDataLink().getAbsoluteQName());

								ContextToken relatedParentContext = null;

								// Parent choice for a related token: recursive above level 0 uses
								// the same token one level lower; at level 0 it uses the nearest
								// open context of its first registered parent. Any remaining case
								// falls back to that parent at level "0".
								if (et.isRecursive() && Integer.valueOf(registeredContextElement.getLevel()).intValue() > 0) {
									relatedParentContext = new ContextToken(et.getId(), String.valueOf(Integer.valueOf(registeredContextElement.getLevel()).intValue() - 1), et.getDataLink().getAbsoluteQName());
								} else if (et.isRecursive()) {
									relatedParentContext = getParentContext(etParentRelated.getId(), null, false);
								} else if (Integer.valueOf(registeredContextElement.getLevel()).intValue() == 0) {
									relatedParentContext = getParentContext(etParentRelated.getId(), null, false);
								}

								if (relatedParentContext == null) {
									relatedParentContext = new ContextToken(etParentRelated.getId(), "0", etParentRelated.getDataLink().getAbsoluteQName());
								}

								if (isDebug()) {
									trace.trace("Related token:" + et.getDataLink().getHandle() + " has parent: " + idEtMap.get(relatedParentContext.getId()).getDataLink().getHandle());
								}

								// The related context is marked as passed and its occurrence
								// number advanced before it is cached, so the first occurrence is
								// stored with index "1".
								setPassFilter(relatedContext, true);
								increaseContextId(relatedContext);

								putEntity = true;

								if (relatedParentContext != null) {
									if (!isFilterPassed(relatedParentContext)) {
										putEntity = false;
									}
								}

								if (relatedParentContext != null && putEntity) {
									// Tokens without text are complete at the start tag and cached
									// now; tokens with text are parked under the registered
									// element's context until its end tag supplies "_value".
									if (!hasTextMap.get(relatedContext.getId())) {
										evaluator.setContext(evalContext, et.getDataLink().getHandle(), result);
										// A failed filter marks the context as failed, which
										// suppresses entities whose parent is this context.
										if (et.getFilter().isAltairFiler()) {
											IExpression filter = et.getFilter().getAltairFilter();
											if (evaluator.evaluate(filter, evalContext)) {

												if (isDebug()) {
													trace.trace("CACHE 1: Add entity for: " + relatedContext.getId() + " with parent: " + relatedParentContext);
												}

												cache.setCurrentIndex(relatedContext, currentTokenContextMap.get(relatedContext));
												if (et.getSort().getClauses().size() > 0) {
													cache.addEntitySorted(etSortMap.get(et.getId()), relatedParentContext, currentTokenContextMap.get(relatedParentContext), relatedContext, currentTokenContextMap
															.get(relatedContext), relatedResult);
												} else
													cache.addEntity(relatedParentContext, currentTokenContextMap.get(relatedParentContext), relatedContext, currentTokenContextMap.get(relatedContext), relatedResult);
											} else
												setPassFilter(relatedContext, false);
										} else {
											if (isDebug()) {
												trace.trace("CACHE 2: Add entity for: " + relatedContext.getId() + " with parent: " + relatedParentContext.getId());
											}

											cache.setCurrentIndex(relatedContext, currentTokenContextMap.get(relatedContext));
											if (et.getSort().getClauses().size() > 0) {
												cache.addEntitySorted(etSortMap.get(et.getId()), relatedParentContext, currentTokenContextMap.get(relatedParentContext), relatedContext, currentTokenContextMap
														.get(relatedContext), relatedResult);
											} else
												// et1.id (registered token),
												// et10 (registered token)

												cache.addEntity(relatedParentContext, currentTokenContextMap.get(relatedParentContext), relatedContext, currentTokenContextMap.get(relatedContext), relatedResult);
										}
									} else {
										// et2 (hasText) consist of 2
										// sub-elements et3 and et4 having text

										// relatedContext : et2
										addRelatedEntity(registeredContextElement, relatedContext, relatedResult);
									}
								} else
									setPassFilter(relatedContext, false);
							}
						}// registered tokens

						// From here the registered token itself is handled, with the same parent
						// and filter rules as its related tokens.
						putEntity = true;

						if (registeredContextParentElement != null) {
							if (!passFilter(registeredContextParentElement)) {
								putEntity = false;
							}
						}

						if (putEntity) {
							// Numbering happens before caching so that the index stored with the
							// entity is its own occurrence number.
							increaseContextId(registeredContextElement);
							setPassFilter(registeredContextElement, true);

							String registeredContextParentNumber = null;
							if (registeredContextParentElement == null) {
								registeredContextParentElement = new ContextToken("", "", null);
								registeredContextParentNumber = "";
							} else {
								registeredContextParentNumber = currentTokenContextMap.get(registeredContextParentElement);
							}

							evaluator.setContext(evalContext, registeredToken.getDataLink().getHandle(), result);

							// An entity that needs text is parked under its own context and
							// finished at the end tag, so no filter runs yet.
							if (hasTextMap.get(registeredContextElement.getId())) {
								addEntityToMap(registeredContextElement, registeredContextElement, result);
							} else if (registeredToken.getFilter().isAltairFiler()) {
								IExpression filter = registeredToken.getFilter().getAltairFilter();

								if (evaluator.evaluate(filter, evalContext)) {
									cache.setCurrentIndex(registeredContextElement, currentTokenContextMap.get(registeredContextElement));
									if (registeredToken.getSort().getClauses().size() > 0) {

										if (isDebug()) {
											trace.trace("CACHE 3: Add entity for: " + registeredContextElement.getId() + " with parent: " + registeredContextParentElement.getId());
										}

										cache.addEntitySorted(etSortMap.get(registeredContextElement.getId()), registeredContextParentElement, registeredContextParentNumber, registeredContextElement,
												currentTokenContextMap.get(registeredContextElement), result);
									} else {
										// A dummy parent has level "", which counts as 0 here.
										int parentIntlevel = 0;
										if (registeredContextParentElement != null) {
											if (!registeredContextParentElement.getLevel().equals("")) {
												parentIntlevel = Integer.parseInt(registeredContextParentElement.getLevel());
											}
										}
										// et1
										if (((registeredContextElement.equals(requestedContextElement)) && (parentIntlevel == parentLevel)) || (registeredToken.isRecursive() && (registeredContextElement.equals(requestedContextElement)))) {

											if (isDebug()) {
												trace.trace("Found element: " + registeredContextElement.getId());
												trace.trace("Exit 5");
											}

											this.currentEntity = result;
											return true;
										}

										if (isDebug()) {
											trace.trace("CACHE 4: Add entity for: " + registeredContextElement.getId() + " with parent: " + registeredContextParentElement.getId());
										}

										// et2 (registered token)
										cache.addEntity(registeredContextParentElement, registeredContextParentNumber, registeredContextElement, currentTokenContextMap.get(registeredContextElement), result);
									}
								} else
									setPassFilter(registeredContextElement, false);
							} else {
								cache.setCurrentIndex(registeredContextElement, currentTokenContextMap.get(registeredContextElement));
								if (registeredToken.getSort().getClauses().size() > 0) {

									if (isDebug()) {
										trace.trace("CACHE 5: Add entity for: " + registeredContextElement.getId() + " with parent: " + registeredContextParentElement.getId());
									}

									cache.addEntitySorted(etSortMap.get(registeredContextElement.getId()), registeredContextParentElement, registeredContextParentNumber, registeredContextElement,
											currentTokenContextMap.get(registeredContextElement), result);
								} else {
									int parentIntlevel = 0;
									if (registeredContextParentElement != null) {
										if (!registeredContextParentElement.getLevel().equals("")) {
											parentIntlevel = Integer.parseInt(registeredContextParentElement.getLevel());
										}
									}
									// et1
									if (((registeredContextElement.equals(requestedContextElement)) && (parentIntlevel == parentLevel)) || (registeredToken.isRecursive() && (registeredContextElement.equals(requestedContextElement)))) {
										if (isDebug()) {
											trace.trace("Found element: " + registeredContextElement.getId());
											trace.trace("Exit 6");
										}
										this.currentEntity = result;
										return true;
									}
									if (isDebug()) {
										trace.trace("CACHE 6: Add entity for: " + registeredContextElement.getId() + " with parent: " + registeredContextParentElement.getId());
									}
									cache.addEntity(registeredContextParentElement, registeredContextParentNumber, registeredContextElement, currentTokenContextMap.get(registeredContextElement), result);
								}
							}
						} else
							setPassFilter(registeredContextElement, false);

						// Example: requesting /a/b where the schema sequence puts c after b,
						// meeting /a/c while the requested token's first registered parent is at
						// /a means no further b can follow under this parent, so the run ends.
						if (etSeqElemMap.get(etRequested).contains(registeredToken.getDataLink().getAbsoluteQName())) {
							ExecutionToken etP = firstRegisteredParent.get(etRequested);
							if (etP != null) {
								if (etP.getDataLink().getAbsoluteQName().equals(getParentQuery(etRequested.getDataLink().getAbsoluteQName()))) {
									etConsumedNr.remove(etId);
									etConsumedNr.put(etId, new Integer(0));
									removeFromRequestedContext();
									if (isDebug()) {
										trace.trace("Not found element: " + etRequested.getId());
										trace.trace("Exit 7");
									}
									return false;
								}
							}
						}
					} else {

						// A start tag with no registered token: its nearest registered ancestor
						// decides which attribute elements it feeds.
						ContextToken attrParentContext = getParentContext();

						if (attrParentContext != null) {
							// Inside a complex region the element becomes a Value carrying its
							// attributes; it is pushed and the depth increases.
							if (parserState.equals(COMPLEX_VALUE_STATE)) {

								Value v = new Value(reader.getLocalName(), null);

								for (int i = 0; i < reader.getAttributeCount(); i++) {
									Property prop = new Property(reader.getAttributeLocalName(i), new Value("", reader.getAttributeValue(i)));
									v.addAttribute(prop);
								}

								if (isDebug()) {
									trace.trace("Add element to complex value: " + reader.getLocalName());
								}

								complexValueStack.push(v);

								complexValueIndex++;
							}

							// registeredContextElement here is the dummy context just pushed,
							// whose query is the element's full path, which containsAttribute
							// compares against each token's path.
							for (ExecutionToken et : queryEtListMap.get(attrParentContext.getQuery())) {
								if (containsAttribute(et, registeredContextElement.getQuery())) {
									ElementDescription desc = null;
									if ((desc = isCorrentAttribute(et)) != null) {
										// A value read from an XML attribute is wrapped in a
										// COMPLEX_VALUE Value with one "text" child; "_value"
										// instead opens a complex region whose content becomes the
										// property value.
										if (!desc.getElementValue().equals("_value")) {
											Property prop = new Property();
											prop.setName(desc.getAttributeName());

											Value v = new Value(COMPLEX_VALUE, null);
											v.addValue(new Value("text", getAttributeValue(desc.getElementValue())));

											prop.setValue(v);
											Entity ent = getEntityFromMap(attrParentContext, new ContextToken(et.getId(), attrParentContext.getLevel(), attrParentContext.getQuery()));
											ent.addProperty(prop);

											addEntityToMap(attrParentContext, new ContextToken(et.getId(), attrParentContext.getLevel(), attrParentContext.getQuery()), ent);
										} else {
											Property prop = new Property();
											prop.setName(desc.getAttributeName());

											parserState = COMPLEX_VALUE_STATE;
											complexValueIndex = 0;
											complexValue = new Value(COMPLEX_VALUE, null);

											ContextToken etContext = new ContextToken(et.getId(), attrParentContext.getLevel(), attrParentContext.getQuery());
											ctPropertiesList.add(new StackProperty(etContext, prop));
										}
									}

								}
							}
						}
					}
				}

				// In a complex region text goes into the innermost open Value or the root;
				// otherwise it is appended to the current context's buffer.
				if (xmlEvent == XMLStreamConstants.CHARACTERS) {
					if (trimText) {
						if (parserState.equals(COMPLEX_VALUE_STATE)) {
							if (!complexValueStack.isEmpty()) {
								Value v = complexValueStack.pop();
								v.addValue(new Value("text", reader.getText().trim()));
								complexValueStack.push(v);
							} else {
								Value v = new Value("text", reader.getText().trim());
								complexValue.addValue(v);
							}
						} else {
							ContextToken currentContext = getCurrentContext();

							// Text of elements with no registered token is dropped;
							// addCurrentContextValue also drops text for tokens without text.
							if (!currentContext.getId().equals("")) {
								addCurrentContextValue(currentContext, reader.getText().trim(), hasTextMap.get(currentContext.getId()));
							}
						}
					} else {
						if (parserState.equals(COMPLEX_VALUE_STATE)) {
							if (isDebug()) {
								trace.trace("Add text to complex value: " + reader.getText());
							}
							if (!complexValueStack.isEmpty()) {
								Value v = complexValueStack.pop();
								v.addValue(new Value("text", reader.getText()));
								complexValueStack.push(v);
							} else {
								Value v = new Value("text", reader.getText());
								complexValue.addValue(v);
							}
						} else {

							ContextToken currentContext = getCurrentContext();

							if (!currentContext.getId().equals("")) {

								if (isDebug()) {
									trace.trace("Add text value:" + reader.getText() + " to token: " + currentContext.getId());
								}

								addCurrentContextValue(currentContext, reader.getText(), hasTextMap.get(currentContext.getId()));
							}
						}
					}
				}

				if (xmlEvent == XMLStreamConstants.END_ELEMENT) {
					// element that is closed
					ContextToken endContextElement = getCurrentContext();
					// element that is the parent of the closed one
					ContextToken endContextParentElement = null;
					String endContextParentNumber = "";

					// An end tag at depth 0 closes the complex region: the gathered value is given
					// to every pending property, which is attached to the entity parked under the
					// nearest registered context other than the closing one.
					if (parserState.equals(COMPLEX_VALUE_STATE)) {
						if (complexValueIndex == 0) {

							parserState = SIMPLE_VALUE_STATE;
							if (isDebug()) {
								trace.trace("End complex value element");
							}

							if (ctPropertiesList.size() > 0) {
								for (StackProperty stkP : ctPropertiesList) {
									Property p = stkP.getProperty();
									ContextToken ct = stkP.getContext();
									p.setValue(complexValue);
									ContextToken ctP = getParentContext(getCurrentContext());
									if (ctP == null)
										ctP = new ContextToken("", "", null);
									else
										endContextParentNumber = currentTokenContextMap.get(ctP);
									setProperty(ctP, ct, p);
								}
								ctPropertiesList.clear();
							}

						} else
							complexValueIndex--;
					}

					// Related tokens that need text are finished at the end tag: the parked entity
					// receives "_value", either the complex value or the buffered text, and is
					// then filtered and cached.
					if (!endContextElement.getId().equals("")) {
						List<ExecutionToken> relatedEtList = queryEtListMap.get(idEtMap.get(endContextElement.getId()).getDataLink().getAbsoluteQName());

						if (relatedEtList != null) {
							for (ExecutionToken et : relatedEtList) {
								// related token at the same texpath with the
								// closed one

								ContextToken endRelatedContext = new ContextToken(et.getId(), endContextElement.getLevel(), et.getDataLink().getAbsoluteQName());

								if (isDebug()) {
									trace.trace("End related context: " + et.getDataLink().getHandle());
								}

								if (!(endRelatedContext.getId().equals(endContextElement.getId()))) {
									if (hasTextMap.get(endRelatedContext.getId()).booleanValue()) {

										String endRegisteredParentId = null;

										boolean recursiveFlag = false;

										if (isRecursive(endRelatedContext, et)) {
											recursiveFlag = true;
											endRegisteredParentId = et.getId();
										} else {
											ExecutionToken registeredParentToken = firstRegisteredParent.get(et);

											if (registeredParentToken != null) {
												// registered parent token id
												endRegisteredParentId = registeredParentToken.getId();
											}
										}

										endContextParentElement = getParentContext(endRegisteredParentId, String.valueOf((Integer.valueOf(endContextElement.getLevel()).intValue()) - 1), recursiveFlag);

										ExecutionToken etParentRelated = firstRegisteredParent.get(et);

										ContextToken relatedParentContext = null;

										if (et.isRecursive() && Integer.valueOf(endRelatedContext.getLevel()).intValue() > 0) {
											relatedParentContext = new ContextToken(et.getId(), String.valueOf(Integer.valueOf(endRelatedContext.getLevel()).intValue() - 1), et.getDataLink().getAbsoluteQName());
										} else if (et.isRecursive()) {
											relatedParentContext = getParentContext(etParentRelated.getId(), null, false);
										} else if (Integer.valueOf(endRelatedContext.getLevel()).intValue() == 0) {
											relatedParentContext = getParentContext(etParentRelated.getId(), null, false);
										}

										if (relatedParentContext == null) {
											relatedParentContext = new ContextToken(etParentRelated.getId(), "0", etParentRelated.getDataLink().getAbsoluteQName());
										}

										endContextParentElement = relatedParentContext;

										if (endContextParentElement == null) {
											endContextParentElement = new ContextToken("", "", null);
										} else
											endContextParentNumber = currentTokenContextMap.get(endContextParentElement);

										if (isFilterPassed(endRelatedContext)) {
											Entity stackEntity = getEntityFromMap(endContextElement, endRelatedContext);
											if (et.isComplexValue()) {
												stackEntity.addProperty(new Property("_value", complexValue));
											} else {
												stackEntity.addProperty(new Property("_value", new Value("", getCurrentContextValue(endContextElement))));
											}
											evaluator.setContext(evalContext, et.getDataLink().getHandle(), stackEntity);
											if (et.getFilter().isAltairFiler()) {
												IExpression filter = et.getFilter().getAltairFilter();

												if (evaluator.evaluate(filter, evalContext)) {
													if (isDebug()) {
														trace.trace("CACHE 7: Add entity for related token: " + endRelatedContext.getId() + " with parent: " + endContextParentElement.getId());
													}
													cache.setCurrentIndex(endRelatedContext, currentTokenContextMap.get(endRelatedContext));
													if (et.getSort().getClauses().size() > 0) {
														cache.addEntitySorted(etSortMap.get(et.getId()), endContextParentElement, endContextParentNumber, endRelatedContext, currentTokenContextMap.get(endRelatedContext),
																stackEntity);
													} else
														cache.addEntity(endContextParentElement, endContextParentNumber, endRelatedContext, currentTokenContextMap.get(endRelatedContext), stackEntity);
												} else {
													setPassFilter(endRelatedContext, false);
												}
											} else {
												// et1
												// registered token

												cache.setCurrentIndex(endRelatedContext, currentTokenContextMap.get(endRelatedContext));
												if (et.getSort().getClauses().size() > 0) {

													if (isDebug()) {
														trace.trace("CACHE 8: Add entity for related token: " + endRelatedContext.getId() + " with parent: " + endContextParentElement.getId());
													}

													cache.addEntitySorted(etSortMap.get(et.getId()), endContextParentElement, endContextParentNumber, endRelatedContext, currentTokenContextMap.get(endRelatedContext),
															stackEntity);
												} else {
													// For the requested token this stores the entity
													// without returning; the check on currentEntity
													// after the registered-token handling below returns
													// it.
													if (endRelatedContext.getId().equals(requestedContextElement.getId())) {
														if (isDebug()) {
															trace.trace("Found element:" + endRelatedContext.getId());
														}
														this.currentEntity = stackEntity;
													} else {
														if (isDebug()) {
															trace.trace("CACHE 9: Add entity for related token: " + endRelatedContext.getId() + " with parent: " + endContextParentElement.getId());
														}
														cache.addEntity(endContextParentElement, endContextParentNumber, endRelatedContext, currentTokenContextMap.get(endRelatedContext), stackEntity);
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// remove current element from the stack
					removeFromContext();

					// if the closed element is an registered token then
					// remove it from stack and search for new data
					if (isRegisteredContext(endContextElement)) {

						if (isDebug()) {
							trace.trace("End registered token: " + endContextElement.getId());
						}

						// et1 (registered token)
						ExecutionToken endRegisteredToken = idEtMap.get(endContextElement.getId());
						// [et1|MET2||{_value:aaa}]

						Value endElementValue = complexValue;

						if (endRegisteredToken.isComplexValue()) {
							complexValue = null;
						}

						String endRegisteredParentId = null;

						boolean recursiveFlag = false;

						// check if current token is recursive
						if (isRecursive(endContextElement, endRegisteredToken)) {
							recursiveFlag = true;
							endRegisteredParentId = endRegisteredToken.getId();
						} else {
							ExecutionToken registeredParentToken = firstRegisteredParent.get(endRegisteredToken);

							if (registeredParentToken != null) {
								// registered parent token id
								endRegisteredParentId = registeredParentToken.getId();
							}
						}

						endContextParentElement = getParentContext(endRegisteredParentId, String.valueOf((Integer.valueOf(endContextElement.getLevel()).intValue()) - 1), recursiveFlag);

						if (endContextParentElement == null) {
							endContextParentElement = new ContextToken("", "", null);
						} else
							endContextParentNumber = currentTokenContextMap.get(endContextParentElement);

						// if the current element has text and is the same with
						// the requested element from the requested context
						// add to cache right away
						if (hasTextMap.get(requestedContextElement.getId()) && endContextElement.equals(requestedContextElement)) {
							if (passFilter(endContextParentElement)) {
								Entity stackEntity = getEntityFromMap(requestedContextElement, requestedContextElement);
								if (endRegisteredToken.isComplexValue()) {
									stackEntity.addProperty(new Property("_value", endElementValue));
								} else {
									stackEntity.addProperty(new Property("_value", new Value("", getCurrentContextValue(requestedContextElement))));
								}
								ctEntitiesMap.remove(requestedContextElement);
								resetCurrentContextValue(requestedContextElement);
								evaluator.setContext(evalContext, endRegisteredToken.getDataLink().getHandle(), stackEntity);
								if (endRegisteredToken.getFilter().isAltairFiler()) {
									IExpression filter = endRegisteredToken.getFilter().getAltairFilter();
									if (evaluator.evaluate(filter, evalContext)) {

										String currentContextNumber = currentTokenContextMap.get(requestedContextElement);

										cache.setCurrentIndex(requestedContextElement, currentContextNumber);
										if (endRegisteredToken.getSort().getClauses().size() > 0) {

											if (isDebug()) {
												trace.trace("CACHE 10: Add entity for related token: " + requestedContextElement.getId() + " with parent: " + endContextParentElement.getId());
											}

											cache.addEntitySorted(etSortMap.get(etId), endContextParentElement, endContextParentNumber, requestedContextElement, currentContextNumber, stackEntity);
										} else {
											if ((endContextParentElement.getId().length() == 0 || (endContextParentElement.getLevel().equals(String.valueOf(parentLevel))))) {

												if (isDebug()) {
													trace.trace("Found element for token " + requestedContextElement.getId());
													trace.trace("Exit 8");
												}
												this.currentEntity = stackEntity;
												return true;
											}
											if (isDebug()) {
												trace.trace("CACHE 11: Add entity for related token: " + requestedContextElement.getId() + " with parent: " + endContextParentElement.getId());
											}
											cache.addEntity(endContextParentElement, endContextParentNumber, requestedContextElement, currentContextNumber, stackEntity);
										}
									} else
										setPassFilter(requestedContextElement, false);
								} else {
									// et1 (registered token)
									String currentContextNumber = currentTokenContextMap.get(requestedContextElement);

									cache.setCurrentIndex(requestedContextElement, currentContextNumber);
									if (endRegisteredToken.getSort().getClauses().size() > 0) {

										if (isDebug()) {
											trace.trace("CACHE 12: Add entity for related token: " + requestedContextElement.getId() + " with parent: " + endContextParentElement.getId());
										}

										cache.addEntitySorted(etSortMap.get(etId), endContextParentElement, endContextParentNumber, requestedContextElement, currentContextNumber, stackEntity);
									} else {
										if ((endContextParentElement.getId().length() == 0 || (endContextParentElement.getLevel().equals(String.valueOf(parentLevel))))) {

											if (isDebug()) {
												trace.trace("Found element for token " + requestedContextElement.getId());
												trace.trace("Exit 9");
											}
											this.currentEntity = stackEntity;
											return true;
										}
										if (isDebug()) {
											trace.trace("CACHE 12: Add entity for related token: " + requestedContextElement.getId() + " with parent: " + endContextParentElement.getId());
										}

										cache.addEntity(endContextParentElement, endContextParentNumber, requestedContextElement, currentContextNumber, stackEntity);
									}
								}
							} else
								setPassFilter(endContextElement, false);
						} else {

							// if not the same with the requested element
							// check if the requested element is the parent of
							// the current element
							if (requestedContextParentElement.equals(endContextElement)) {
								// if the requested element is the parent of the
								// closed element then the sort must be
								// performed to obtain all data needed
								// (if no sort then return nothing)
								if (etRequested.getSort().getClauses().size() > 0) {
									cacheResult = null;
									cacheResult = cache.getEntity(requestedContextParentElement, cache.getCurrentTokenIndex(requestedContextParentElement), requestedContextElement);

									if (cacheResult == null) {

										if (isDebug()) {
											trace.trace("Not found element for token " + requestedContextElement.getId());
											trace.trace("Exit 11");
										}
										etConsumedNr.remove(etId);
										etConsumedNr.put(etId, new Integer(0));
										removeFromRequestedContext();
										return false;
									}
									if (isDebug()) {
										trace.trace("Found element for token " + requestedContextElement.getId());
										trace.trace("Exit 10");
									}
									this.currentEntity = cacheResult;
									return true;
								}

								etConsumedNr.remove(etId);
								etConsumedNr.put(etId, new Integer(0));
								removeFromRequestedContext();

								if (isDebug()) {
									trace.trace("Not found element for token " + requestedContextElement.getId());
									trace.trace("Exit 12");
								}
								return false;

							}
							// if not the parent of the closed element
							// and the element has text add to cache
							// (no related element to the current element exist)
							else if (hasTextMap.get(endContextElement.getId())) {
								// et1 (registered token)

								if (passFilter(endContextParentElement)) {
									Entity stackEntity = getEntityFromMap(endContextElement, endContextElement);
									if (endRegisteredToken.isComplexValue()) {
										stackEntity.addProperty(new Property("_value", endElementValue));
									} else {
										stackEntity.addProperty(new Property("_value", new Value("", getCurrentContextValue(endContextElement))));
									}
									ctEntitiesMap.remove(endContextElement);
									resetCurrentContextValue(endContextElement);
									evaluator.setContext(evalContext, endRegisteredToken.getDataLink().getHandle(), stackEntity);
									if (endRegisteredToken.getFilter().isAltairFiler()) {
										IExpression filter = endRegisteredToken.getFilter().getAltairFilter();
										if (evaluator.evaluate(filter, evalContext)) {
											if (isDebug()) {
												trace.trace("CACHE 13: Add entity for related token: " + endContextElement.getId() + " with parent: " + endContextParentElement.getId());
											}

											cache.setCurrentIndex(endContextElement, currentTokenContextMap.get(endContextElement));
											if (endRegisteredToken.getSort().getClauses().size() > 0) {

												cache.addEntitySorted(etSortMap.get(endRegisteredToken.getId()), endContextParentElement, currentTokenContextMap.get(endContextParentElement), endContextElement,
														currentTokenContextMap.get(endContextElement), stackEntity);
											} else {

												cache.addEntity(endContextParentElement, currentTokenContextMap.get(endContextParentElement), endContextElement, currentTokenContextMap.get(endContextElement), stackEntity);
											}
										} else
											setPassFilter(endContextElement, false);
									} else {
										if (isDebug()) {
											trace.trace("CACHE 14: Add entity for related token: " + endContextElement.getId() + " with parent: " + endContextParentElement.getId());
										}

										cache.setCurrentIndex(endContextElement, currentTokenContextMap.get(endContextElement));
										if (endRegisteredToken.getSort().getClauses().size() > 0) {
											cache.addEntitySorted(etSortMap.get(endRegisteredToken.getId()), endContextParentElement, currentTokenContextMap.get(endContextParentElement), endContextElement,
													currentTokenContextMap.get(endContextElement), stackEntity);
										} else {
											cache.addEntity(endContextParentElement, currentTokenContextMap.get(endContextParentElement), endContextElement, currentTokenContextMap.get(endContextElement), stackEntity);
										}
									}
								}
							}
						}

						// Set at the related-token end handling when the requested token shares
						// the closing element's path.
						if (currentEntity != null) {
							if (isDebug()) {
								trace.trace("Found element: " + requestedContextElement.getId());
								trace.trace("Exit 13");
							}
							return true;
						}
					} else if (parserState.equals(COMPLEX_VALUE_STATE)) {
						Value v = complexValueStack.pop();
						if (complexValueStack.size() > 0) {
							Value parentVal = complexValueStack.pop();
							parentVal.addValue(v);
							complexValueStack.push(parentVal);
						} else {
							complexValue.addValue(v);
						}
					}
					// Contexts are keyed by id, level and query, so the next sibling reuses the
					// same keys; clearing here keeps its entities and text from mixing with this
					// one.
					ctEntitiesMap.remove(endContextElement);
					resetCurrentContextValue(endContextElement);
				}
			}
		} catch (XMLStreamException e) {
			throw new LoadException(e);
		} catch (RPEException e) {
			throw new LoadException(e);
		}

		// At the end of the stream, sorted tokens at top level are served from the cache under the
		// dummy parent.
		if (etRequested.getSort().getClauses().size() > 0) {
			Entity cacheResult1 = cache.getEntity(new ContextToken("", "", null), "", requestedContextElement);
			if (cacheResult1 != null) {
				this.currentEntity = cacheResult1;
				return true;
			}
		}
		etConsumedNr.remove(etId);
		etConsumedNr.put(etId, new Integer(0));
		removeFromRequestedContext();
		return false;
	}



	/**
	 * Returns null for a context whose outcome was never recorded.
	 */
	private Boolean isFilterPassed(ContextToken endRelatedContext) {
		return passFilterTokenMap.get(endRelatedContext);
	}

	/**
	 * A missing entry counts as passed; the dummy parent ("","",null) is never recorded, so
	 * top-level entities always pass here.
	 */
	protected boolean passFilter(ContextToken endContextParentElement) {
		Boolean passed = isFilterPassed(endContextParentElement);
		return passed == null || passed.booleanValue();
	}

	/**
	 * An entry whose related context equals contextToken has its entity replaced; otherwise an
	 * entry is appended, creating the list on first use.
	 */
	protected void addEntityToMap(ContextToken ct, ContextToken contextToken, Entity ent) {
		boolean flag = false;

		List<StackToken> stList = ctEntitiesMap.get(ct);

		if (stList != null) {
			for (StackToken st : stList) {
				if (st.getContextToken().equals(contextToken)) {
					flag = true;
					st.setEntity(ent);
				}
			}

			if (!flag) {
				stList.add(new StackToken(contextToken, ent));
			}

		} else {
			stList = new ArrayList<StackToken>();
			ctEntitiesMap.put(ct, stList);
			stList.add(new StackToken(contextToken, ent));
		}
	}

	/**
	 * The entity may be parked under the context of another token at the same element, so the
	 * lookup repeats with the id replaced by each token from getRelatedTokens. It returns the
	 * first entry whose related context matches, or null.
	 */
	protected Entity getEntityFromMap(ContextToken ct, ContextToken contextToken) {

		// [ContextToken(generalId,level,query),[StackToken(relatedId,level,query),entity]]

		ContextToken ctCurr = new ContextToken(ct.getId(), ct.getLevel(), ct.getQuery());

		List<StackToken> stList;

		for (ExecutionToken et : getRelatedTokens(idEtMap.get(ct.getId()))) {
			ctCurr.setId(et.getId());
			stList = ctEntitiesMap.get(ctCurr);

			if (stList != null) {
				for (StackToken st : stList) {
					if (st.getContextToken().equals(contextToken)) {
						Entity ent = st.getEntity();
						return ent;
					}
				}
			}
		}

		return null;

	}

	/**
	 * Unlike addEntityToMap this always appends, even when an entry for relatedContext already
	 * exists.
	 */
	protected void addRelatedEntity(ContextToken registeredContext, ContextToken relatedContext, Entity relatedResult) {
		List<StackToken> stList = ctEntitiesMap.get(registeredContext);
		if (stList == null) {
			stList = new ArrayList<StackToken>();
			ctEntitiesMap.put(registeredContext, stList);
		}
		stList.add(new StackToken(relatedContext, relatedResult));
	}

	/**
	 * Adds prop to every entry whose related context matches; nothing happens when no list exists
	 * for currentContext.
	 */
	protected void setProperty(ContextToken currentContext, ContextToken context, Property prop) {
		List<StackToken> entitiesList = ctEntitiesMap.get(currentContext);
		if (entitiesList != null) {
			for (StackToken st : entitiesList) {
				if (st.getContextToken().equals(context)) {
					st.getEntity().addProperty(prop);
				}
			}
		}
	}

	/**
	 * query must extend the token's path by "/" plus the rest; the rest is compared with each
	 * attribute element's query. Example: token path "a/b" and query "a/b/c" give "c".
	 */
	protected boolean containsAttribute(ExecutionToken et, String query) {

		String attrQuery = null;

		if (query.startsWith(et.getDataLink().getAbsoluteQName()) && !query.equals(et.getDataLink().getAbsoluteQName())) {
			attrQuery = query.substring(et.getDataLink().getAbsoluteQName().length() + 1);
			for (ElementDescription elemDesc : et.getAttributeElements()) {
				if (elemDesc.getElementQuery().equals(attrQuery)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Level 0 is the outermost occurrence even for recursive tokens, so it is not treated as
	 * recursive.
	 */
	protected boolean isRecursive(ContextToken contextElement, ExecutionToken et) {
		if (et.isRecursive() && Integer.valueOf(contextElement.getLevel()).intValue() > 0)
			return true;
		return false;
	}

	protected void setFirstRegisteredParent() {
		ExecutionToken parent;

		for (ExecutionToken et : registeredExecutionTokens) {
			parent = getFirstRegisteredParent(et);
			firstRegisteredParent.put(et, parent);
		}
	}

	/**
	 * Tokens keep their registration order within each path's list.
	 */
	protected void setQueryEtList() {
		String query;
		List<ExecutionToken> etList;
		for (ExecutionToken et : registeredExecutionTokens) {
			query = et.getDataLink().getAbsoluteQName();
			if (queryEtListMap.containsKey(query)) {
				etList = queryEtListMap.get(query);
				etList.add(et);
				queryEtListMap.remove(query);
				queryEtListMap.put(query, etList);
			} else {
				etList = new ArrayList<ExecutionToken>();
				etList.add(et);
				queryEtListMap.put(query, etList);
			}
		}
	}

	protected void removeFromContext() {
		currentContext.pop();
	}

	/**
	 * Builds the child path as the top context's query plus "/" plus the element name, or the name
	 * alone at the root. Example: a recursive token at "doc/sec" with one recursive segment has
	 * tail "sec"; inside (sec,"0","doc/sec") a child <sec> matches that tail and pushes
	 * (sec,"1","doc/sec"), keeping the token's own path. Other elements resolve to a token by
	 * path, or to a dummy context with id and level "".
	 */
	protected void addToContext(String elementName, String requestedEtId) {
		if (!currentContext.isEmpty()) {

			// top of the context stack
			ContextToken currentContextElement = currentContext.peek();

			String etId = currentContextElement.getId();
			String level = currentContextElement.getLevel();
			String etQuery = currentContextElement.getQuery();

			String lastQueryToken = getLastTokenFromQuery(etQuery);

			ContextToken parentContext = currentContextElement;

			// parent is dummy
			if (etId.length() == 0) {
				// When the top is a dummy, the nearest registered context decides recursion and
				// the relative path.
				parentContext = getParentContext(currentContextElement);
			}

			String recursiveToken = "";
			String parentID = "";

			if (parentContext != null) {// parentID parentLevel parentQuery
				parentID = parentContext.getId();
				recursiveToken = getRecTokenPart(idEtMap.get(parentContext.getId()));

				// lastQueryToken becomes the part of the new path below the ancestor token's path,
				// to compare with its recursive tail.
				lastQueryToken = (etQuery + "/" + elementName).substring(idEtMap.get(parentContext.getId()).getDataLink().getAbsoluteQName().length() + 1);

			}

			if (!(parentID.length() == 0) && (recursiveToken.equals(lastQueryToken))) {

				if (idEtMap.get(parentID).isRecursive()) {
					level = String.valueOf(Integer.parseInt(parentContext.getLevel()) + 1);
					currentContext.push(new ContextToken(parentID, level, parentContext.getQuery()));
				} else {
					List<ExecutionToken> resList = queryEtListMap.get(etQuery + "/" + elementName);
					ContextToken ct = null;
					if (resList != null) {

						// nearest registered (non-dummy) context on the stack
						int index = currentContext.size() - 1;
						ContextToken res;
						while (index >= 0) {
							res = currentContext.get(index--);
							ct = res;
							if (!ct.getId().equals("")) {
								index = -1;
							}
						}
					}
					// Among several tokens at this path, the one whose first registered parent is
					// the nearest registered context wins, and the requested id is preferred when
					// it qualifies.
					String etNewId = queryEtIdMap.get(etQuery + "/" + elementName);

					if (!((queryEtListMap.get(etQuery + "/" + elementName)) == null)) {
						if (queryEtListMap.get(etQuery + "/" + elementName).size() > 1) {
							for (ExecutionToken et : queryEtListMap.get(etQuery + "/" + elementName)) {
								ExecutionToken etparent = firstRegisteredParent.get(et);
								if (etparent != null) {
									if (etparent.getId().equals(ct.getId())) {
										etNewId = et.getId();
										if (etNewId.equals(requestedEtId)) {
											break;
										}
									}
								}
							}
						}
					}
					if (etNewId == null) {

						currentContext.push(new ContextToken("", "", etQuery + "/" + elementName));
					} else
						currentContext.push(new ContextToken(etNewId, "0", etQuery + "/" + elementName));
				}
			} else {

				List<ExecutionToken> resList = queryEtListMap.get(etQuery + "/" + elementName);
				ContextToken ct = null;
				if (resList != null) {

					// nearest registered (non-dummy) context on the stack
					int index = currentContext.size() - 1;
					ContextToken res;
					while (index >= 0) {
						res = currentContext.get(index--);
						ct = res;
						if (!ct.getId().equals("")) {
							index = -1;
						}
					}
				}
				String etNewId = queryEtIdMap.get(etQuery + "/" + elementName);

				if (!((queryEtListMap.get(etQuery + "/" + elementName)) == null)) {
					if (queryEtListMap.get(etQuery + "/" + elementName).size() > 1) {
						for (ExecutionToken et : queryEtListMap.get(etQuery + "/" + elementName)) {
							ExecutionToken etparent = firstRegisteredParent.get(et);
							if (etparent != null) {
								if (etparent.getId().equals(ct.getId())) {
									etNewId = et.getId();
									if (etNewId.equals(requestedEtId)) {
										break;
									}
								}
							}
						}

					}
				}
				if (etNewId == null) {

					currentContext.push(new ContextToken("", "", etQuery + "/" + elementName));
				} else
					currentContext.push(new ContextToken(etNewId, "0", etQuery + "/" + elementName));
			}
		} else {
			// The root element's path is its local name alone.
			String etNewId = queryEtIdMap.get(elementName);
			if (etNewId == null)
				currentContext.push(new ContextToken("", "", elementName));
			else
				currentContext.push(new ContextToken(etNewId, "0", elementName));
		}
	}

	/**
	 * Joins the last getRecursiveSegments steps of the token's path. Example: "a/b/c" with 2
	 * segments gives "b/c"; a path without "/" is returned whole; 0 segments give "".
	 */
	private String getRecTokenPart(ExecutionToken executionToken) {
		String etQuery = executionToken.getDataLink().getAbsoluteQName();
		if (etQuery.indexOf("/") == -1)
			return etQuery;

		String result = "";
		for (int i = 1; i <= executionToken.getRecursiveSegments(); i++) {
			int lastIndex = etQuery.lastIndexOf("/");

			if (lastIndex != -1) {
				if (result.length() == 0)
					result = etQuery.substring(lastIndex + 1);
				else
					result = etQuery.substring(lastIndex + 1) + "/" + result;
				etQuery = etQuery.substring(0, lastIndex);
			} else
				result = etQuery + "/" + result;
		}
		return result;
	}

	/**
	 * Only the head is compared, so the same context can appear again deeper in the list.
	 */
	protected void addToRequestedContext(ContextToken reqContext) {
		ContextToken ct = null;
		if (!requestedContext.isEmpty()) {
			ct = requestedContext.peek();

			if (!ct.equals(reqContext)) {
				requestedContext.addFirst(reqContext);
			}
		} else
			requestedContext.addFirst(reqContext);
	}

	protected void removeFromRequestedContext() {
		if (!requestedContext.isEmpty()) {

			requestedContext.removeFirst();
		}
	}

	/**
	 * The parent id is taken from the registered token whose handle equals this token's data link
	 * context handle, the last match winning; a recursive token above level 0 is its own parent.
	 * The head is skipped because it is the request just added; any exception is printed and null
	 * returned.
	 */
	protected ContextToken getParentRequestedContext(ExecutionToken et, int elLevel) {
		try {
			String contextEt = "";
			String parentId = "";

			DataLink contextLink = et.getDataLink().getContext();
			if (contextLink != null) {
				contextEt = contextLink.getHandle();
			}

			for (ExecutionToken etTok : registeredExecutionTokens) {
				if (etTok.getDataLink().getHandle().equals(contextEt)) {
					parentId = etTok.getId();
				}
			}

			if (et.isRecursive() && elLevel > 0) {
				parentId = et.getId();
			}

			Iterator<ContextToken> iterator = requestedContext.iterator();
			ContextToken ct;
			boolean firstEl = true;
			while (iterator.hasNext()) {
				ct = iterator.next();

				if (ct.getId().equals(parentId) && !firstEl) {

					return ct;
				}
				firstEl = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected ContextToken getCurrentContext() {
		if (!currentContext.isEmpty())
			return currentContext.peek();
		return null;

	}

	/**
	 * Nearest context with a non-empty id, searching from the top, including the top itself.
	 */
	protected ContextToken getParentContext() {

		ContextToken res;
		int index = currentContext.size() - 1;

		while (index >= 0) {
			res = currentContext.get(index--);
			if (!res.getId().equals(""))
				return res;
		}
		return null;
	}

	/**
	 * Like the method above but skips contexts equal to context, so a registered element finds its
	 * ancestor.
	 */
	protected ContextToken getParentContext(ContextToken context) {

		ContextToken res;
		int index = currentContext.size() - 1;

		while (index >= 0) {
			res = currentContext.get(index--);
			if (!res.getId().equals("")) {
				if (!res.equals(context)) {
					return res;
				}
			}
		}

		return null;

	}

	/**
	 * Searches from the top for etParentId, also matching the level when the parent is recursive.
	 * Failing that, it searches for tokens sharing the parent's path and relabels a hit with
	 * etParentId, keeping its level and query. A null id matches nothing and yields null.
	 */
	protected ContextToken getParentContext(String etParentId, String etParentLevel, boolean etParentRecursive) {

		if (etParentRecursive) {
			int index = currentContext.size() - 1;

			ContextToken pair;

			while (index >= 0) {
				pair = currentContext.get(index--);
				if (pair.getId().equals(etParentId) && pair.getLevel().equals(etParentLevel))
					return pair;
			}
		} else {
			int index = currentContext.size() - 1;

			ContextToken pair;

			while (index >= 0) {
				pair = currentContext.get(index--);
				if (pair.getId().equals(etParentId))
					return pair;
			}
		}

		if (etParentId != null) {
			for (ExecutionToken et : queryEtListMap.get(idEtMap.get(etParentId).getDataLink().getAbsoluteQName())) {
				if (!et.getId().equals(etParentId)) {
					ContextToken resultPair;
					if (et.isRecursive()) {
						int index = currentContext.size() - 1;

						ContextToken pair;

						while (index >= 0) {
							pair = currentContext.get(index--);
							if (pair.getId().equals(et.getId()) && pair.getLevel().equals(etParentLevel)) {
								resultPair = new ContextToken(etParentId, pair.getLevel(), pair.getQuery());
								return resultPair;
							}
						}
					} else {
						int index = currentContext.size() - 1;

						ContextToken pair;

						while (index >= 0) {
							pair = currentContext.get(index--);
							if (pair.getId().equals(et.getId())) {
								resultPair = new ContextToken(etParentId, pair.getLevel(), pair.getQuery());
								return resultPair;
							}
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Replaces any earlier outcome for the same context.
	 */
	protected void setPassFilter(ContextToken context, boolean boolPass) {
		passFilterTokenMap.remove(context);
		passFilterTokenMap.put(context, new Boolean(boolPass));
	}

	/**
	 * A missing entry starts at "1"; an existing "4" becomes "5".
	 */
	protected void increaseContextId(ContextToken context) {
		String contextNumber = currentTokenContextMap.get(context);
		if (contextNumber == null) {
			contextNumber = "1";
		} else
			contextNumber = String.valueOf(Integer.parseInt(contextNumber) + 1);

		currentTokenContextMap.put(context, contextNumber);
	}

	/**
	 * True when one of the token's references names an attribute element, or when the token
	 * references "_value"; either way the entity needs its element's content, which is only known
	 * at the end tag.
	 */
	protected boolean hasText(String etId) {
		for (DataExpression dataExpression : idEtMap.get(etId).getReferences()) {
			for (ElementDescription elemD : idEtMap.get(etId).getAttributeElements()) {
				if (elemD.getAttributeName().equals(dataExpression.getQName())) {
					return true;
				}
			}
		}
		if (isReferenceAttribute(idEtMap.get(etId), "_value")) {
			return true;
		}
		return false;
	}

	/**
	 * Dummy contexts have empty id and level, so this separates elements that carry a registered
	 * token.
	 */
	protected boolean isRegisteredContext(ContextToken context) {
		if ((!context.getId().equals("")) && (!context.getLevel().equals(""))) {
			return true;
		} else
			return false;
	}

	/**
	 * Text is stored only for registered ids whose token needs text; later pieces are appended to
	 * earlier ones.
	 */
	protected void addCurrentContextValue(ContextToken context, String textValue, boolean hasText) {
		if (idEtMap.get(context.getId()) != null) {
			if (hasText) {
				String key = context.getId() + context.getLevel() + context.getQuery();

				String contextValue = currentContextValue.get(key);

				if (contextValue == null) {
					currentContextValue.put(key, textValue);
				} else {
					contextValue += textValue;
					currentContextValue.put(key, contextValue);
				}
			}
		}
	}

	protected void resetCurrentContextValue(ContextToken context) {

		String key = context.getId() + context.getLevel() + context.getQuery();
		currentContextValue.remove(key);
	}

	/**
	 * A context with no buffered text gives "".
	 */
	protected String getCurrentContextValue(ContextToken context) {

		String result = null;
		String key = context.getId() + context.getLevel() + context.getQuery();

		result = currentContextValue.get(key);

		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * Returns the first attribute element whose query equals the current local name and whose
	 * clauses accept the current attributes. An attribute with a same-named clause must match its
	 * value; attributes without a clause, and clauses whose attribute is absent, do not reject.
	 * Example: clause type="x" rejects <e type="y"> but accepts <e>.
	 */
	protected ElementDescription isCorrentAttribute(ExecutionToken et) {

		for (ElementDescription elemDesc : et.getAttributeElements()) {
			if (reader.getLocalName().equals(elemDesc.getElementQuery())) {

				boolean isElemDescOk = true;

				for (int i = 0; i < reader.getAttributeCount(); i++) {
					boolean isAttrOk = true;
					String attrName = reader.getAttributeLocalName(i);
					String attrValue = reader.getAttributeValue(i);

					for (AliasValue aVal : elemDesc.getClauses()) {

						if (isAttrOk) {
							if (aVal.getAliasName().equals(attrName)) {
								if (!aVal.getAliasValue().equals(attrValue)) {
									isAttrOk = false;
								}
							}
						}
					}
					if (!isAttrOk) {
						isElemDescOk = false;
					}
				}
				if (isElemDescOk) {
					return elemDesc;
				}
			}
		}
		return null;
	}

	/**
	 * Reads from the reader's current start tag; a missing attribute gives "".
	 */
	protected String getAttributeValue(String attributeName) {

		for (int i = 0; i < reader.getAttributeCount(); i++) {
			if (reader.getAttributeLocalName(i).equals(attributeName)) {
				return reader.getAttributeValue(i);
			}
		}
		return "";
	}

	protected void increaseEtNr(String etId) {

		Integer nr = etConsumedNr.get(etId);
		nr = nr.intValue() + 1;
		etConsumedNr.put(etId, nr);
	}

	public Feature getContext(String etId) {

		return context;
	}

	/**
	 * The element names returned by the schema for a token's path are turned into sibling paths.
	 * Example: token "a/b" with names ["c","d"] gives {"a/c","a/d"}.
	 */
	protected void setSeqElemList() {
		for (ExecutionToken et : registeredExecutionTokens) {
			String seqElem;
			Set<String> resList = new HashSet<String>();
			Collection<String> list = null;
			XSDSchemaAccessImpl xsdAccessPoint = new XSDSchemaAccessImpl(et.getDataLink().getSource().getModelSchema().getSchema());
			list = xsdAccessPoint.getSeqAfterElemList(et.getDataLink().getAbsoluteQName());
			for (String ss : list) {
				seqElem = getParentQuery(et.getDataLink().getAbsoluteQName()) + '/' + ss;
				resList.add(seqElem);
			}
			etSeqElemMap.put(et, resList);
		}
	}

	/**
	 * Example: "a/b/c" gives "a/b"; a path without "/" gives "".
	 */
	protected String getParentQuery(String query) {

		int lastIndex = query.lastIndexOf("/");

		if (lastIndex != -1) {
			return query.substring(0, lastIndex);
		}
		return "";
	}

	public void abort() {

	}

	public void reset() {
		resetInternalDriver();
	}

	/**
	 * Closes the stream, clears the per-pass state and reseeds the counters, then reopens the
	 * stream with a fresh cache. Registration tables, firstRegisteredParent, queryEtListMap,
	 * etSeqElemMap and hasTextMap are kept, since they depend only on the registered tokens. URI
	 * and workdir in the context Feature are updated in place.
	 */
	protected void resetInternalDriver() {
		cleanUp();

		etConsumedNr.clear();
		currentTokenContextMap.clear();
		currentContext.clear();
		requestedContext.clear();
		currentContextValue.clear();
		ctEntitiesMap.clear();
		ctPropertiesList.clear();
		complexValueStack.clear();
		passFilterTokenMap.clear();

		for (ExecutionToken et : registeredExecutionTokens) {
			currentTokenContextMap.put(new ContextToken(et.getId(), "0", null), "0");
			etConsumedNr.put(et.getId(), new Integer(0));
		}

		cache = new DriverCache();
		factory = null;
		factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		if (XMLUtils.ignoreExternalDTD())
			factory.setXMLResolver(XMLUtils.getNullXMLResolver());

		try {

			URL url = makeURL(dataSource.getURI());
			if (url == null)
				throw new RPEException(Messages.getInstance().getMessage("load.datasource.path.cannotresolve", new String[] { dataSource.getURI() }));

			inputStream = null;
			try {
				inputStream = url.openStream();
			} catch (IOException e) {
				inputStream = loadSession.getUrlDataProvider().openDataStream(url.toString(), credential);
			}

			reader = null;
			reader = factory.createXMLStreamReader(inputStream);

			String uri = dataSource.getURI();

			Property prop = null;

			prop = PropertyUtils.findPropertyDeep(context, "URI");
			if (prop != null) {
				prop.setValue(new Value("", uri));
			} else
				context.addProperty(PropertyUtils.makeProperty("URI", "", uri));

			File file = new File(uri);
			String workdir = "";
			if (file != null)
				workdir = file.getParent();

			prop = PropertyUtils.findPropertyDeep(context, "workdir");
			if (prop != null) {
				prop.setValue(new Value("", workdir));
			} else
				context.addProperty(PropertyUtils.makeProperty("workdir", "", workdir));

			cache.initCache(registeredExecutionTokens);

		} catch (FileNotFoundException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (XMLStreamException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (MalformedURLException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (IOException e) {
			throw new LoadException(Messages.getInstance().getMessage("load.datasource.path.invalid", new String[] { dataSource.getDataSourceID(), dataSource.getURI() }), e);
		} catch (RPEException e) {
			throw new LoadException(e.getMessage(), e);
		}
	}

	/**
	 * Without a registered parent the token stands alone. Otherwise the result holds every token
	 * at the same path whose data link context handle equals the parent's handle, including et
	 * itself.
	 */
	private List<ExecutionToken> getRelatedTokens(ExecutionToken et) {
		List<ExecutionToken> result = new ArrayList<ExecutionToken>();

		ExecutionToken etParent = firstRegisteredParent.get(et);

		if (etParent == null) {
			result.add(et);
			return result;
		}

		for (ExecutionToken etCurr : registeredExecutionTokens) {
			if (etCurr.getDataLink().getAbsoluteQName().equals(et.getDataLink().getAbsoluteQName())) {
				if (etCurr.getDataLink().getContext().getHandle().equals(etParent.getDataLink().getHandle())) {
					result.add(etCurr);
				}
			}
		}
		return result;
	}

}
