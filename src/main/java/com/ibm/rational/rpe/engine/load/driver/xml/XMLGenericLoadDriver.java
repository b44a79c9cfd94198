/*
 * Builds the request URL for a data source (or uses a local file), caches the resulting XML and
 * hands it to an XMLPagedLoadDriver that does the actual entity loading. After each file is
 * cached, configureNextURL scans it for a next-page link: either attributes on the root element,
 * or a link under an Atom-style feed root. hasNext moves to the following page once the inner
 * driver runs out of data. The data source URI is overwritten with each cached path, so the
 * original URI is kept separately for reset and for getContext. initDriver and register must run
 * before prepareDriver, and prepareDriver before any loading call.
 */
package com.ibm.rational.rpe.engine.load.driver.xml;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.DatasourceUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URIUtils;
import com.ibm.rational.rpe.common.utils.XMLUtils;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLGenericLoadDriver implements ILoadDriver {
	private static final String ATOM_FEED = "feed";
	/**
	 * Compared against the slash-joined path of open elements, so it matches only link elements
	 * that are direct children of the root feed.
	 */
	private static final String ATOM_FEED_LINK = "feed/link";
	private static final String ATOM_FEED_NEXT = "next";
	private static final String ATOM_LINK_REL = "rel";
	private static final String ATOM_LINK_HREF = "href";
	// data services
	private static final String DATA_SERVICES_REL = "rel";
	private static final String DATA_SERVICES_HREF = "href";
	private static final String DATA_SERVICES_NEXT = "next";
	
	/**
	 * Name of a root attribute whose value, if it parses as a URL, is taken as the next page.
	 */
	private static final String OSLC_NEXT = "next";
	
	private boolean isConfigured = false;
	protected DataSource dataSource = null;
	protected LoadSession loadSession = null;
	/**
	 * Created in prepareDriver; every delegating method assumes prepareDriver has already run.
	 */
	private XMLPagedLoadDriver xmlDriver = null;
	/**
	 * Original data source URI, needed because dataSource's URI is replaced with each cached page
	 * path.
	 */
	private String baseDSURI = null;
	private Value baseDSURIVal = null;
	
	private String xmlPath = null;
	/**
	 * Incremented by configureNextURL for each next link found, set to 0 when a page has none, and
	 * set to 1 by reset.
	 */
	private int pageNumber = 0;
	private String nextPageURL = null;
	
	private Credential credential = null;
	
	protected Set<ExecutionToken> registeredTokens = new HashSet<ExecutionToken>();
	
	public void abort() {
		// not supported for now
		
	}

	public void cleanUp() {
		// clear any load resources (cache, tmp folders...)
		xmlDriver.cleanUp();
	}

	/**
	 * Points the context's URI property at the configured URI instead of the cached local file the
	 * inner driver was given; the Value is built once and reused.
	 */
	public Feature getContext(String etId) {
		Feature context = xmlDriver.getContext(etId);
		// need to update the URI feature with the original URI before the XMLDuderDriver
		Property prop = PropertyUtils.findPropertyDeep(context, "URI");
		if (prop != null) {
			if (baseDSURIVal == null) {
				baseDSURIVal = new Value("", baseDSURI);
			}
			
			prop.setValue(baseDSURIVal);
		}
		return context;
	}

	public Entity getData(String etId, int level) {
		return xmlDriver.getData(etId, level);
	}

	/**
	 * Fixed top score: this driver accepts any feature.
	 */
	public int getDriverEvaluationScore(Feature driverFeature) {
		// driver can load anything
		return 100;
	}

	public Feature getDriverFeatures(DataSource dataSource) {
		// no native API for now
		return null;
	}

	/**
	 * When the inner driver has no more data, fetches following pages until one yields data or no
	 * next link remains.
	 */
	public boolean hasNext(String etId, int level, int parentLevel, 
			EvaluationContext evalContext) {
		// not configured yet
		boolean result = false;
		if (!isConfigured) {
			startDriver();
		}
		
		result = xmlDriver.hasNext(etId, level, parentLevel, evalContext);
		
		// over the last page, go to the next
		if (result == false)  {
			boolean jumpPage = true;
			// the next page could be empty due to the type of elements it 
			// contains apart from the given elements
			while (jumpPage) {
				// Cleared before each attempt so the loop ends when the file is not finished or
				// there is no next page.
				jumpPage = false;
				// check to goto to a next page
				if (xmlDriver.endFile() && nextPageURL != null) {
					RPELog.getInstance().logMessage("3118", new String[] {Integer.toString(pageNumber)}, null, Messages.getInstance());
					RPELog.getInstance().logMessage("3119", new String[] {nextPageURL}, null, Messages.getInstance());
					// Order matters: cache the page and repoint the data source, scan it for its
					// own next link (updating nextPageURL and pageNumber), then reinitialise the
					// inner driver on the new file.
					configDatasoure();
					configureNextURL(xmlPath);
					xmlDriver.setPageNumber(pageNumber);
					xmlDriver.initDriver(dataSource);
					xmlDriver.reinitDriver();
					result = xmlDriver.hasNext(etId, level, parentLevel, evalContext);
					// A page may contain none of the requested elements, so the next page is tried
					// as well.
					if (result == false) {
						jumpPage = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Downloads nextPageURL into the session cache and points the data source at the local copy;
	 * both failure types are rethrown as LoadException.
	 */
	private void configDatasoure() {
		try {
			xmlPath = loadSession.getUrlDataProvider().cacheResource(nextPageURL, credential);
		} catch (IOException e) {
			throw new LoadException(e.getLocalizedMessage(), e);
		} catch (RPEException e) {
			throw new LoadException(e.getLocalizedMessage(), e);
		}
		dataSource.setURI(xmlPath);
	}

	/**
	 * Records the data source and its original URI and builds the credential from its username,
	 * password and cookies properties for later downloads.
	 */
	public void initDriver(DataSource dataSource) {
		this.dataSource = dataSource;
		baseDSURI = dataSource.getURI();
		
		// setup credential used for accessing data
		String username = DatasourceUtils.getDataSourceProperty(dataSource, "username");
		String password = DatasourceUtils.getDataSourceProperty(dataSource, "password");
		String cookies = DatasourceUtils.getDataSourceProperty(dataSource, "cookies");
		credential = new Credential(username, password, cookies);
	}

	/**
	 * Returns an empty argument string here, so the request URL equals the encoded base URI; being
	 * protected, a subclass can supply real arguments.
	 */
	protected String computeRequestArgs(ExecutionToken et, String currentContext) {
		String result = "";
		
		
		return result;
	}
	
	public void prepareDriver(LoadSession loadSession) {
		// init driver with the parent token
		this.loadSession = loadSession;
		// create XML driver and setup next pages
		xmlDriver = new XMLPagedLoadDriver();
		// Only tokens registered before this call reach the inner driver.
		for (ExecutionToken et : registeredTokens) {
			xmlDriver.register(et);
		}
		
		// create request from the parent token
		ExecutionToken parent = getParent();
		
		String result = "";
		
		// An existing local file is read directly; otherwise the URI is treated as a URL and
		// fetched.
		File localFile = new File(dataSource.getURI());
		if (!localFile.exists()) {
			String base = URIUtils.encodeURI(dataSource.getURI());
			
			// Works on a copy because reArrangeParent clears and refills child lists, which must
			// not change the registered tree.
			ExecutionToken newParent = cloneExecutionToken(parent);
			
			// create a new parent tree where parent's branch is made from our direct shildren tokens only
			reArrangeParent(newParent);
			
			// now get the parameters string
			String args = URIUtils.encodeURI(computeRequestArgs(newParent, ""));
		
			// get final url to hit
			result = base + args;
		
			loadSession.getListener().progress(Messages.getInstance().getMessage("load.rest.info.url", new String[] {result}));
		}

		// send the URL to the XML Deduder driver
		try {
			if (localFile.exists()) {
				xmlPath = localFile.getAbsolutePath();
			} else {
				xmlPath = loadSession.getUrlDataProvider().cacheResource(result, credential);
			}
		} catch (IOException e) {
			// handleError either sets xmlPath to a mockup file or throws.
			handleError(e);
		} catch (RPEException e) {
			handleError(e);
		}
	
		// parse XML to find the next URL
		configureNextURL(xmlPath);
		
		nextPageURL = getNextPageURL();
		RPELog.getInstance().logMessage("3120", new String[] {xmlPath}, null, Messages.getInstance());
		
		// From here on the data source holds the cached path; baseDSURI keeps the original.
		dataSource.setURI(xmlPath);
		xmlDriver.setPageNumber(pageNumber);
		xmlDriver.initDriver(dataSource);
		xmlDriver.prepareDriver(loadSession);
		
	}

	/**
	 * Reports the access error, then by default substitutes an empty mockup document so loading
	 * continues with no data; a runtime property can switch this to throwing.
	 */
	private void handleError(Exception e) {
		// report error to the listener
		if (loadSession.getListener() != null) {
			loadSession.getListener().progress(Messages.getInstance().getMessage("load.error.ds_access_error", new String[] {dataSource.getURI(), e.getLocalizedMessage()}));
			loadSession.getListener().progress(Messages.getInstance().getMessage("engine.core.error.dataconfiguration", new String[] { dataSource.getDataSourceID() }));		
		} else {
			// report error just content to log file
			RPELog.getInstance().logMessage("3320", new String[] { dataSource.getDataSourceID() }, null, Messages.getInstance());
		}

		// check if we want to have a no-op in case of error !
		boolean ignoreErrors = true;
		Property ignoreProp = loadSession.getDocspec().getRuntime().getMetadata().getProperty("ignore data source configuration errors");
		if (ignoreProp != null && ignoreProp.getValue() != null) {
			// take it from runtime
			ignoreErrors = new Boolean(ignoreProp.getValue().getRawValue()).booleanValue();
		}
		if (ignoreErrors) {
			String path = null;
			// The mockup path is stored on the session, so one mockup file is created and then
			// reused by later failures.
			if (loadSession.getMockupXMLPath() != null) {
				path = loadSession.getMockupXMLPath();
				xmlPath = path;
			} else {
				// create XML that contains only a nop (no operation) tag
				path = FileUtils.getTempFileName("mockup");
				try {
					FileWriter writer = new FileWriter(new File(path));
					// A single empty root element gives the inner driver valid XML with no data.
					writer.write("<nop/>");
					writer.close();
					xmlPath = path;
				} catch (FileNotFoundException e1) {
					throw new LoadException(e1.getLocalizedMessage(), e1);
				} catch (IOException e2) {
					throw new LoadException(e2.getLocalizedMessage(), e2);
				}
				loadSession.setMockupXMLPath(path);
			}
			
			return;
		}
		// throw an exception because this is not allowed
		throw new LoadException(e.getLocalizedMessage(), e);				
	}

	/**
	 * Replaces each token's children with every descendant whose context is that token, then
	 * repeats for the new children. Example: A has child B, B has child C; if both B and C have A
	 * as context, A's children become [B, C] and B's become empty.
	 */
	private void reArrangeParent(ExecutionToken parent) {
		List<ExecutionToken> tkList = new ArrayList<ExecutionToken>();
		getSameContextTokens(parent.getDataLink().getHandle(), parent, tkList);
		
		// remove old tokens
		parent.getExecutionTokens().clear();
		// add same context tokens
		parent.getExecutionTokens().addAll(tkList);
		
		// get tokens deep into the tree
		for (ExecutionToken tk : parent.getExecutionTokens()) {
			reArrangeParent(tk);
		}
		
	}

	/**
	 * Depth-first; descends below matches too, so nested tokens with the same context are
	 * collected; tokens with no context are skipped.
	 */
	private void getSameContextTokens(String context, ExecutionToken token, List<ExecutionToken> tkList) {
		for (ExecutionToken et : token.getExecutionTokens()) {
			if (et.getDataLink().getContext() != null && context.equals(et.getDataLink().getContext().getHandle())) {
				tkList.add(et);
			}
			getSameContextTokens(context, et, tkList);
		}
		
	}

	public void register(ExecutionToken executionToken) {
		registeredTokens.add(executionToken);
		
		
	}

	/**
	 * Restores the original URI first, since the previous run left the cached path in the data
	 * source, then repeats the fetch and next-link scan of prepareDriver.
	 */
	public void reset() {
		// get root token
		dataSource.setURI(baseDSURI);
		ExecutionToken parent = getParent();
		
		File localFile = new File(dataSource.getURI());
		
		String result = "";
		
			if (!localFile.exists()) {
			String base = URIUtils.encodeURI(dataSource.getURI());
			
			ExecutionToken newParent = cloneExecutionToken(parent);
			
			// create a new parent tree where parent's branch is made from our direct shildren tokens only
			reArrangeParent(newParent);
			
			// now get the parameters string
			String args = URIUtils.encodeURI(computeRequestArgs(newParent, ""));
			
			// get final url to hit
			result = base + args;
			
			
			loadSession.getListener().progress(Messages.getInstance().getMessage("load.rest.info.url", new String[] {result}));
		}
		
		// send the URL to the XML Deduder driver
		try {
			if (localFile.exists()) {
				xmlPath = localFile.getAbsolutePath();
			} else {
				xmlPath = loadSession.getUrlDataProvider().cacheResource(result, credential);
			}
		} catch (IOException e) {
			handleError(e);
		} catch (RPEException e) {
			handleError(e);
		}


		configureNextURL(xmlPath);
	
		nextPageURL = getNextPageURL();
		loadSession.getListener().progress(Messages.getInstance().getMessage("load.rest.info.cache", new String[] {xmlPath}));
		
		dataSource.setURI(xmlPath);
		// Overrides whatever configureNextURL counted, so the restarted run begins at page 1.
		pageNumber = 1;
		xmlDriver.setPageNumber(pageNumber);
		// The inner driver is reset before it is re-initialised with the new path.
		xmlDriver.reset();
		xmlDriver.initDriver(dataSource);
		xmlDriver.reinitDriver();
	}
	
	private void startDriver() {
	}
	
	
	// return the first registered token in tree with the shortest branch
	private ExecutionToken getParent() {
		ExecutionToken result = null;
		
		for (ExecutionToken et : registeredTokens) {
			if (result == null) {
				result = et;
			} else {
				if (et.getDataLink().getAbsoluteQName().length() < result.getDataLink().getAbsoluteQName().length()) {
					result = et;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Qualified names of all references except the special "_value" expression.
	 */
	protected Set<String> getReferencesSet(List<DataExpression> refList) {
		Set<String> references = new HashSet<String>();
		
		for (DataExpression expr : refList) {
			if (!expr.getQName().equals("_value")) {
				references.add(expr.getQName());
			}
		}
		
		return references;
	}
	
	/**
	 * Only references to elements themselves, not to their attributes.
	 */
	protected Set<String> getSimpleElemReferenceSet(List<DataExpression> refList) {
		Set<String> references = new HashSet<String>();
		
		for (DataExpression expr : refList) {
			if (expr.getElement() != null && expr.getAttribute() == null) {
				references.add(expr.getQName());
			}
		}
		
		return references;
	}
	
	public String getNextPageURL() {
		return nextPageURL;
	}

	public void setNextPageURL(String nextPageURL) {
		this.nextPageURL = nextPageURL;
	}
	
	/**
	 * Stack iterates from bottom to top, so ["feed", "link"] gives "feed/link".
	 */
	private String getFullPath(Stack<String> segments) {
		String path = "";
		for (String s : segments) {
			if (path.length() > 0) {
				path = path + "/";
			}
			path = path + s;
		}
		return path;
	}

	/**
	 * Streams the file: if the first element is not "feed", only its attributes are read
	 * (rel="next" with a non-blank href, or a valid URL in "next", which wins if both) and
	 * scanning stops; otherwise the first feed/link with rel="next" supplies the href.
	 */
	private void configureNextURL(String xmlFile) {
		if (xmlFile == null) {
			return;
		}

		// init XML
		XMLInputFactory factory = null;
		XMLStreamReader reader = null;
		InputStream inputStream = null;

		String result = null;
		factory = XMLInputFactory.newInstance();
		// External entities are never resolved; the DTD resolver is replaced only when XMLUtils
		// says so.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		if (XMLUtils.ignoreExternalDTD()) {
			factory.setXMLResolver(XMLUtils.getNullXMLResolver());
		}
		
		int eventType;
		URL url = null;
		try {
			// Accepts either a URL string or a plain file path, falling back to a file URL.
			url = new URL(xmlFile);
		} catch (MalformedURLException e2) {
			try {
				url = new File(xmlFile).toURI().toURL();
			} catch (MalformedURLException e) {
				throw new LoadException(e.getLocalizedMessage(), e);
			}
		}
		
		try {
			inputStream = url.openStream();
			reader = factory.createXMLStreamReader(inputStream);

			boolean atom = false;
			Stack<String> segments = new Stack<String>();
			while (reader.hasNext()) {
				eventType = reader.next();
				if (eventType == XMLStreamReader.START_ELEMENT) {
					// Once atom is set every later element goes to the Atom branch; without a feed
					// root only the root element is examined.
					if (!atom && !reader.getLocalName().equals(ATOM_FEED)) {	
						// data web services
						String rel = "";
						String href = "";
						String oslcNext = "";
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							String attributeName = reader.getAttributeName(i).getLocalPart();
							String attributeValue = reader.getAttributeValue(i);
							
							if (attributeName.equals(DATA_SERVICES_HREF)) {
								href = attributeValue;
							}
							
							if (attributeName.equals(DATA_SERVICES_REL)) {
								rel = attributeValue;
							}
							
							if (attributeName.equals(OSLC_NEXT)) {
								oslcNext = attributeValue;
							}
							
						}
						if ( (rel.equals(DATA_SERVICES_NEXT)) && (href.trim().length() >0) ) {
							result = href;
							pageNumber++;
						}
						if (oslcNext.trim().length() > 0) {
							try{
							URL testURL = new URL(oslcNext);
							if (testURL != null) {
								result = oslcNext;
								pageNumber++;
							}
							} catch(Exception err) {
								// ignore malformed URL 
							}
						}
						// Non-Atom documents carry paging data only on the root, so the rest is
						// not read.
						break;
					} else {
						atom = true;
						segments.push(reader.getLocalName());
						if (getFullPath(segments).equals(ATOM_FEED_LINK)) {
							String rel = "";
							String href = "";
							for (int i = 0; i < reader.getAttributeCount(); i++) {
								String attributeName = reader.getAttributeName(i).getLocalPart();
								String attributeValue = reader.getAttributeValue(i);
								
								if (attributeName.equals(ATOM_LINK_REL)) {
									rel = attributeValue;
								} else if (attributeName.equals(ATOM_LINK_HREF)) {
									href = attributeValue;
								}
							}
							if (rel.equals(ATOM_FEED_NEXT)) {
								result = href;
								pageNumber++;
								// The first matching next link is used.
								break;
							}
						}
					}
				} else {
					if (eventType == XMLStreamReader.END_ELEMENT) {
						// Keeps the path stack in step with element depth; other event types are
						// ignored.
						segments.pop();
					}
				}
			}

			// finish with the input stream
			inputStream.close();
			reader.close();
		} catch (XMLStreamException e) {
			throw new LoadException(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new LoadException(e.getLocalizedMessage(), e);
		}
		nextPageURL = result;
		if (nextPageURL == null) {
			// No next link means no further pages, so the counter restarts.
			pageNumber = 0;
		} else {
			// if URI has space, then replace with %20
			nextPageURL = nextPageURL.replace(" ", "%20");
		}
	}
	
	/**
	 * Recreates the child tree beneath newParent; data links, filters and sorts are the same
	 * objects, but each clone has its own child list for reArrangeParent to change.
	 */
	private void cloneToken(ExecutionToken newParent, ExecutionToken oldParent) {
		for (ExecutionToken childToken : oldParent.getExecutionTokens()) {
			ExecutionToken cloneChildToken = new ExecutionToken(); 
			cloneChildToken.setComplexValue(childToken.isComplexValue());
			cloneChildToken.setDataLink(childToken.getDataLink());
			cloneChildToken.setElementInSequance(childToken.isElementInSequance());
			cloneChildToken.setFilter(childToken.getFilter());
			cloneChildToken.setId(childToken.getId());
			cloneChildToken.setNrElements(childToken.getNrElements());
			cloneChildToken.setRecursiveLevel(childToken.getRecursiveLevel());
			cloneChildToken.setRecursiveSegments(childToken.getRecursiveSegments());
			cloneChildToken.setSort(childToken.getSort());
			cloneChildToken.getAttributeElements().addAll(childToken.getAttributeElements());
			cloneChildToken.getReferences().addAll(childToken.getReferences());
			newParent.addExecutionToken(cloneChildToken);
			// clone deep
			cloneToken(cloneChildToken, childToken);
		}
	}

	
	/**
	 * Copies the root token's settings and, through cloneToken, its whole subtree.
	 */
	private ExecutionToken cloneExecutionToken(ExecutionToken oldToken) {
		ExecutionToken cloneToken = new ExecutionToken();
		cloneToken.setComplexValue(oldToken.isComplexValue());
		cloneToken.setDataLink(oldToken.getDataLink());
		cloneToken.setElementInSequance(oldToken.isElementInSequance());
		cloneToken.setFilter(oldToken.getFilter());
		cloneToken.setId(oldToken.getId());
		cloneToken.setNrElements(oldToken.getNrElements());
		cloneToken.setRecursiveLevel(oldToken.getRecursiveLevel());
		cloneToken.setRecursiveSegments(oldToken.getRecursiveSegments());
		cloneToken.setSort(oldToken.getSort());
		cloneToken.getAttributeElements().addAll(oldToken.getAttributeElements());
		cloneToken.getReferences().addAll(oldToken.getReferences());
		
		// clone children of the old Token in the new token
		cloneToken(cloneToken, oldToken);
		return cloneToken;
	}

}
