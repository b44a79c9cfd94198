package com.ibm.rational.rpe.engine.load.driver.tau;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.load.LoadException;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.FilterEvaluator;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.driver.SortEvaluator;
import com.telelogic.tau.APIError;
import com.telelogic.tau.ITtdEntity;
import com.telelogic.tau.ITtdModel;
import com.telelogic.tau.ITtdPresentationElement;
import com.telelogic.tau.ImageKind;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *Implementation of <code>ILoadDriver</code> to get access
 * to data form a Telelogic Tau MDD Project/Model.
 * <p>
 * The access to the Tau Models is implemented using the TauAPI.
 * <p>
 * Using the Tau AP it is also possible to access diagrams which stored in
 * Tau models. 
 *
 */
public class TAULoadDriver implements ILoadDriver {

	/**
	 * Builder class to parse an XSD annotation element and to
	 * extract the Tau query element.
	 *
	 */
	private class TauAnnotation {
		// a Tau query expression found in annotation XSD schema node
		private String query = null;

		public String getQuery() {
			return query;
		}

		public void setQuery(String query) {
			this.query = query;
		}
	}

	private static final String MODEL = "model"; //$NON-NLS-1$
	private static final String STEREOTYPE_INSTANCE = "stereotypeInstance"; //$NON-NLS-1$
	private static final String NAME = "Name"; //$NON-NLS-1$
	private static final String STEREOTYPE = "Stereotype"; //$NON-NLS-1$
	private LoadSession loadSession = null;

	/**
	 * Map key for an execution token id at a nesting level. Two keys are equal only when both the
	 * id and the level match.
	 */
	private class TokenData {
		public String id = ""; //$NON-NLS-1$
		public int level = 0;

		public TokenData() {
		}

		@Override
		public int hashCode() {
			// Example: id "a" (hash 97) at level 2 hashes to 97 + 2000 = 2097.
			return id.hashCode() + level * 1000;
		}

		public TokenData(String id, int level) {
			this.id = id;
			this.level = level;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof TokenData)) {
				return false;
			}
			TokenData other = (TokenData) obj;

			if (this.id.equals(other.id) && this.level == other.level) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Pairs a Tau element with the stereotyped context its tagged values are read from.
	 * stereotypedParent may be null.
	 */
	private class TauEntityData {
		// element stored in the MDD
		public ITtdEntity entity = null;
		// known context stereotyped entity e.g. stereotyped package
		public ITtdEntity stereotypedParent = null;

		public TauEntityData(ITtdEntity entity, ITtdEntity stereotypedParent) {
			this.entity = entity;
			this.stereotypedParent = stereotypedParent;
		}

	}

	// 
	// stors tau elements according to etId[level]
	// optimized for store all content found for an etId while parsing [it speeds up the
	// performance because the system needs to iterate throu the whole tau model only
	// 1 time]
	// 
	private Map<TokenData, List<TauEntityData>> etIDEntityMap = new HashMap<TokenData, List<TauEntityData>>();

	// stores the current element for a certain etId[level]
	private Map<TokenData, TauEntityData> curEntityForID = new HashMap<TokenData, TauEntityData>();

	// stores all registered execution tokens
	private Set<ExecutionToken> registeredExecutionTokens = new HashSet<ExecutionToken>();

	// stores the mapping between the execution token id and execution token
	private Map<String, ExecutionToken> idEtMap = new HashMap<String, ExecutionToken>();

	// sort predicate for et
	private Map<String, SortEvaluator> etSortMap = new HashMap<String, SortEvaluator>();

	/**
	 * pointer to the Tau agent used to execute queries
	 */
	private ITtdEntity agent = null;

	/**
	 * The loaded MDD
	 */
	private ITtdModel model = null;

	/**
	 * currently accessed MDD element
	 */
	private TauEntityData currentTAUEntity = null;

	/**
	 * storage reference
	 */
	private DataSource dataSource = null;
	/**
	 * Entity to return as result
	 */
	private Entity currentEntity = null;

	private boolean isConfigured = false;

	private XSDSchemaAccessImpl schemaAccess = null;

	// reuse that instance for performance reasons
	private TokenData tmptd = new TokenData();

	private FilterEvaluator evaluator = null;

	/**
	 * returns all tau elements mapped to the given et[level]
	 * 
	 * @param etID the execution token id
	 * @param level the execution token level
	 * @return the list with tau elements mapped to the given et[level] or <code>null</code>
	 *         if none
	 */
	private List<TauEntityData> getEtEntityList(String etID, int level) {

		// Lookups reuse tmptd, so it must never be stored as a map key, because its fields change
		// on the next lookup.
		tmptd.id = etID;
		tmptd.level = level;
		return etIDEntityMap.get(tmptd);
	}

	/**
	 * stores a list of elements for the given execution token
	 * 
	 * @param etID the <code>et</code> id
	 * @param level the <code>et</code> level
	 * @param elements the list of elements
	 * @see TAULoadDriver#getEtEntityList(String, int)
	 */
	private void putEtEntitylist(String etID, int level, List<TauEntityData> elements) {
		// A fresh key is stored so that later reuse of tmptd cannot alter entries already in the
		// map.
		etIDEntityMap.put(new TokenData(etID, level), elements);
	}

	/**
	 * returns the current element for the given execution token and level
	 * 
	 * @param id the unique id of the <code>et</code>
	 * @param level the level of the currently evaluated <code>et</code>
	 * @return the tau element that is referenced by the given execution token and
	 *         level or <code>null</code> if none
	 */
	private TauEntityData getContext(String id, int level) {
		tmptd.id = id;
		tmptd.level = level;
		return curEntityForID.get(tmptd);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#cleanUp()
	 */
	public void cleanUp() {
		// TauDriverManager.releaseModel does nothing, so the model stays loaded after this call.
		if (model != null) {
			TauDriverManager.getInstance().releaseModel(model);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rational.rpe.engine.load.driver.ILoadDriver#getContext(java.lang.String)
	 */
	public Feature getContext(String etId) {
		// no context
		return null;
	}

	/**
	 * Returns the entity cached by the last call to hasNext
	 */
	public Entity getData(String etId, int level) {
		// The arguments are ignored. The result only means something after hasNext returned true.
		return currentEntity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#
	 * getDriverEvaluationScore(com.ibm.rational.rpe.common.data.Feature)
	 */
	public int getDriverEvaluationScore(Feature driverFeature) {
		return 100;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rational.rpe.engine.load.driver.ILoadDriver#getDriverFeatures(com.ibm.rational
	 * .rpe.common.dataset.DataSource)
	 */
	public Feature getDriverFeatures(DataSource dataSource) {
		Feature feature = new Feature("1", "driver_evaluator"); //$NON-NLS-1$ //$NON-NLS-2$
		feature.addProperty(PropertyUtils.makeProperty("fileSize", "",
				String.valueOf(100)));

		return feature;
	}

	private void initEmptyXMLDriver(LoadException e) {
		// Errors are ignored unless the property is present and not "true" (case ignored). Any
		// other text, including an empty one, makes the error rethrow.
		boolean ignoreErrors = true;
		Property ignoreProp = this.loadSession.getDocspec().getRuntime()
				.getMetadata().getProperty("ignore data source configuration errors");
		if (ignoreProp != null && ignoreProp.getValue() != null) {
			ignoreErrors = new Boolean(ignoreProp.getValue().getRawValue());
		}
		if (ignoreErrors) {
			// create empty driver
			RPELog.getInstance().logMessage(
					"3321", new String[]{dataSource.getDataSourceID()}, //$NON-NLS-1$
					null, Messages.getInstance());
			// TODO: it would be nice to place a warning in the model
			if (this.loadSession != null && this.loadSession.getListener() != null) {
				this.loadSession.getListener().progress(e.getMessage());
			}
			// Marking the driver configured keeps startDriver from being retried on later hasNext
			// calls.
			isConfigured = true;
		} else {
			throw e;
		}

	}

	/**
	 * Does the main work: Pick elements from the schema, process query, return
	 * the next item to process
	 * 
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#hasNext(java.lang.String,
	 *      int, int, com.ibm.rational.rpe.engine.evaluator.EvaluationContext)
	 */
	public boolean hasNext(String etId, int level, int parentLevel, EvaluationContext evalContext) {
		// initialize on first access to hasNext
		if (!isConfigured) {
			try {
			startDriver();
			} catch (LoadException e) {
				initEmptyXMLDriver(e);
				return false;
			}

			isConfigured = true;
		}
		ExecutionToken requestedEt = idEtMap.get(etId);

		// A null list means this token and level has not been queried yet, or its last list was
		// used up. Either way a new query runs against the current context.
		List<TauEntityData> tauElements = getEtEntityList(etId, level);

		if (tauElements == null) {
			// get parent tau element and request the tau element according to the
			// current token

			TauEntityData context = null;

			// A child token at level 0 starts from its nearest registered parent's current element
			// at parentLevel, falling back to level 0. A nested level starts from this token's own
			// current element one level up. A top-level token at level 0 starts from the model
			// itself.
			ExecutionToken parenttoken = this.getFirstRegisteredParent(requestedEt);

			if (parenttoken != null) {
				if (level == 0) {
					// retrieve correct context level for parenzt
					context = getContext(parenttoken.getId(), parentLevel);
					if (context == null) {
						context = getContext(parenttoken.getId(), level);
					}
				}
				else {
					context = getContext(etId, level - 1);
				}
			}
			else {
				if (level == 0) {
					// tmp solution to support multiple levels
					context = new TauEntityData((ITtdEntity) model, null);
				}
				else {
					context = getContext(etId, level - 1);
				}
			}
			// Without a current parent element there is no data for this token.
			if (context == null) {
				return false;
			}
			tauElements = getTauElements(context, requestedEt, level, requestedEt.getFilter().getNativeFilter());

			// apply constraints on elements

			// number of elements
			if (requestedEt.getNrElements() > 0) {
				while (tauElements.size() > requestedEt.getNrElements()) {
					tauElements.remove(tauElements.size() - 1);
				}
			}

			// filter
			if (requestedEt.getFilter().getAltairFilter() != null) {
				tauElements = filterElements(tauElements, requestedEt, evalContext);
			}

			// Sort
			if (requestedEt.getSort().getClauses().size() > 0) {
				tauElements = sortElements(tauElements, requestedEt);
			}

			if (tauElements != null) {
				putEtEntitylist(etId, level, tauElements);
			}
		}

		// The current element is recorded even when null, so nested tokens find no context once
		// this list is exhausted.
		TauEntityData nextTAUElement = getNextElement(etId, level);
		curEntityForID.put(new TokenData(etId, level), nextTAUElement);
		if (nextTAUElement == null) {
			this.currentTAUEntity = null;
			return false;
		}
		this.currentTAUEntity = nextTAUElement;
		// getData returns this entity until the next call.
		this.currentEntity = getEntity(this.currentTAUEntity, requestedEt);
		return true;

	}

	/**
	 * Returns null when the attribute is not owned by a stereotype or a name cannot be read, which
	 * makes the caller fall back to unparse. Returns "" when the stereotype is not applied or no
	 * tagged value exists.
	 */
	private String getTaggedValue(ITtdEntity entity, ITtdEntity attribute) {
		if (entity == null || attribute == null) {
			return null;
		}
		ITtdEntity parent = attribute.getOwner();
		if (!parent.isKindOf(STEREOTYPE)) {
			return null;
		}

		String stereotypeName = null;

		try {
			stereotypeName = (String) parent.getValue(NAME, 0);
		} catch (APIError e) {
			return null;
		}

		if (!entity.hasAppliedStereotype(stereotypeName, false)) {
			// evaluated element is not restriced by this stereotype
			return ""; //$NON-NLS-1$
		}

		String taggedValueName = null;

		try {
			taggedValueName = (String) attribute.getValue(NAME, 0);
		} catch (APIError e) {
			return null;
		}

		if (taggedValueName == null) {
			return ""; //$NON-NLS-1$
		}
		// ('Prefix' (. 'E' .))

		String taggedValueSelector = "'" + stereotypeName + "' (. '" + taggedValueName //$NON-NLS-1$ //$NON-NLS-2$
				+ "' .)"; //$NON-NLS-1$

		try {
			ITtdEntity taggedValue = entity.getTaggedValue(taggedValueSelector,
					false);
			if (taggedValue == null) {
				return ""; //$NON-NLS-1$
			}
			String value = taggedValue.unparse();
			// TODO: this is a workarund for Tau
			value = value.replace("\\r", "\r"); //$NON-NLS-1$ //$NON-NLS-2$
			value = value.replace("\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			value = value.replace("\\t", "\t"); //$NON-NLS-1$ //$NON-NLS-2$
			value = value.replace("\\\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			return value;
		} catch (APIError e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Builds one property per data reference of the token. References without an attribute
	 * declaration are skipped, and a failed read stores a null value.
	 */
	private Entity getEntity(TauEntityData tauent, ExecutionToken requestedEt) {
		// create the entity according to the data references
		Entity result = new Entity();

		for (DataExpression dataexpr : requestedEt.getReferences()) {
			String attrname = dataexpr.getQName();
			XSDAttributeDeclaration attr = dataexpr.getAttribute();

			if (attr == null) {
				continue;
			}

			String value = null;
			// "_image" yields the path of a JPEG rendered from the element, or null when it is not
			// a presentation element.
			if (attrname.equals("_image")) { //$NON-NLS-1$
				value = extractDiagram(tauent.entity);
			}
			else if (attrname.equals("stringRepresentation")) { //$NON-NLS-1$
				// handle stereotype converson: use the tagged value of the
				// stereotyped parent if there is one, otherwise the unparsed entity
				value = getTaggedValue(tauent.stereotypedParent, tauent.entity);
				if (value == null) {
					try {
						value = tauent.entity.unparse();
					} catch (APIError e) {
						RPELog.getInstance()
								.logMessage("3311", null, e, Messages.getInstance()); //$NON-NLS-1$
					}
				}
			}
			else {
				value = this.getAttributeValue(tauent.entity, attrname);
				value = translateValue(tauent.entity, attr, value);
			}
			result.addProperty(new Property(attrname, new Value("", value))); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * returns the next element from the cached elements for an et and level
	 * 
	 * @param etId
	 * @param level
	 * @return the <code>TauEntityData</code> or <code>null</code> if no more elements
	 *         left
	 */
	private TauEntityData getNextElement(String etId, int level) {
		// Consumes the head of the cached list. Example: the list [a, b] yields a, then b, then
		// null.
		TauEntityData result = null;
		List<TauEntityData> tauElements = null;
		tauElements = getEtEntityList(etId, level);
		if (tauElements != null && tauElements.size() > 0) {
			// get element at position 0 and delete it from the list
			result = tauElements.get(0);
			tauElements.remove(0);

		}
		// Dropping the empty list makes the next hasNext query again for the parent's next
		// element.
		if (result == null) {
			tmptd.id = etId;
			tmptd.level = level;
			etIDEntityMap.remove(tmptd);
		}
		return result;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#initDriver(com.ibm.rational
	 * .rpe.common.dataset.DataSource)
	 */
	public void initDriver(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rational.rpe.engine.load.driver.ILoadDriver#prepareDriver(com.ibm.rational.rpe
	 * .engine.load.LoadSession)
	 */
	public void prepareDriver(LoadSession loadSession) {
		this.loadSession = loadSession;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.rational.rpe.engine.load.driver.ILoadDriver#register(com.ibm.rational.rpe.engine
	 * .data.execution.ExecutionToken)
	 */
	public void register(ExecutionToken executionToken) {
		// Tokens are keyed by id, so registering another token with the same id replaces the
		// earlier lookup and sort entries.
		this.registeredExecutionTokens.add(executionToken);
		this.idEtMap.put(executionToken.getId(), executionToken);
		this.etSortMap.put(executionToken.getId(), new SortEvaluator(executionToken));
	}

	private void startDriver() {
		// load the model
		String projectPath = dataSource.getURI();

		try {
			// Only APIError is wrapped here. A LoadException from TauDriverManager.getInstance
			// passes through unchanged, and both reach initEmptyXMLDriver.
			evaluator = FilterEvaluator.createEngine("JavaScript"); //$NON-NLS-1$
		model = TauDriverManager.getInstance().loadModel(projectPath);
		// The query agent is found by a fixed GUID. getElements looks it up again before each
		// query.
		agent = model.findByGuid("@TTDQuery@ExecuteQueryExpression"); //$NON-NLS-1$
		this.schemaAccess = new XSDSchemaAccessImpl(dataSource.getModelSchema()
				.getSchema());
		this.currentTAUEntity = null;
		} catch (APIError e) {
			throw new LoadException(
					Messages.getInstance().getMessage(
							"engine.tau.failed_to_load_project"), e); //$NON-NLS-1$
						}
	}

	/**
	 * sort the elements
	 * 
	 * @param elements list of <code>TAUElement</code>
	 * @return the sorted elements
	 */
	private List<TauEntityData> sortElements(List<TauEntityData> elements, ExecutionToken et) {
		// Insertion sort: each element goes before the first already placed entity for which
		// eval(new, placed) is true, otherwise to the end. Both lists take the same index so they
		// stay aligned. Comparisons grow quadratically with the element count.
		SortEvaluator evaluator = etSortMap.get(et.getId());

		List<TauEntityData> result = new ArrayList<TauEntityData>();

		List<Entity> sortList = new ArrayList<Entity>();
		for (TauEntityData ent : elements) {
			Entity entity = getEntity(ent, et);
			Entity peer = null;
			for (Entity sortEnt : sortList) {
				if (evaluator.eval(entity, sortEnt)) {
					peer = sortEnt;
					break;
				}
			}
			if (peer != null) {
				int pos = sortList.indexOf(peer);
				sortList.add(pos, entity);
				result.add(pos, ent);
			}
			else {
				sortList.add(sortList.size(), entity);
				result.add(result.size(), ent);
			}
		}
		return result;
	}

	/**
	 * filter a list of TAUElements
	 * 
	 * @param elements
	 * @param et
	 * @return all <code>TAUElements</code> that are not filtered
	 */
	private List<TauEntityData> filterElements(List<TauEntityData> elements, ExecutionToken et, EvaluationContext evalContext) {
		IExpression filter = et.getFilter().getAltairFilter();

		List<TauEntityData> result = new ArrayList<TauEntityData>();

		// An element is kept only when the filter evaluates to true. An evaluation error is logged
		// and drops that element.
		for (TauEntityData tauEntity : elements) {
			// create entity
			Entity entity = getEntity(tauEntity, et);
			evaluator.setContext(evalContext, et.getDataLink().getHandle(), entity);
			try {
				if (evaluator.evaluate(filter, evalContext)) {
					// keep in the resultset in case it evaluates tp true
					result.add(tauEntity);
				}
			} catch (RPEException e) {
				RPELog.getInstance()
						.logMessage("3312", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * Get the query from annotation if one is present
	 * 
	 * @param decl the schema declaration
	 * @return the annotation object containing the query if any
	 */
	private TauAnnotation getAnnotation(XSDElementDeclaration decl) {
		// Get annotatiion
		XSDAnnotation xsdannotation = decl.getAnnotation();
		if (xsdannotation == null) {
			return null;
		}
		// Every query child is parsed and the last one wins. With none, the returned object holds
		// a null query.
		TauAnnotation taua = new TauAnnotation();
		// there should be only 1 application information child
		for (Element elem : xsdannotation.getApplicationInformation()) {
			// inside this we should have 1 Tau element
			for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
				Node node = elem.getChildNodes().item(i);
				// try to extract query elements out of that node
				parseAnnotation(node, taua);
			}
		}
		return taua;
	}

	/**
	 * parse a single node for anaotation query entry
	 * 
	 * @param node the node to parse
	 */
	private void parseAnnotation(Node node, TauAnnotation taua) {
		// only the query element itself is taken, child nodes are not interpreted
		if (node.getLocalName() != null && node.getLocalName().equals("query")) { //$NON-NLS-1$
			taua.setQuery(node.getTextContent().trim());
			return;
		}
	}

	/**
	 * returns the element type defined in a token contained in an xpath expression
	 * 
	 * @param token the token to parse
	 * @return the element type or <code>null</code> if none
	 */
	private String getElementType(String token) {
		// Example: "classdiagram(networkview)" gives "networkview" and "package()" gives an empty
		// string. A '(' at index 0, or no '(' at all, gives null. A ')' must follow the '('.
		int indexStart = token.indexOf('(');
		if (indexStart > 0) {
			return token.substring(indexStart + 1, token.indexOf(')'));
		}
		return null;
	}

	/**
	 * returns all tau elements matching the given partial xpath expression.
	 * note:
	 * <pre><code>
	 * The partialQuery may contain elements of the following format:
	 *    package()
	 *    classdiagram(networkview);
	 * the '()' are evaluated for building tau queries, a match is found if a package or
	 * class diagram and with name=networkview is found, nested elements may also be separated by '/' 
	 * The Tau Agent always find one level deeper entity, and makes sure tha all tau entities are returned
	 * </code></pre>
	 * @param curentity the current context to start searching.
	 * This may be a empty model if given.
	 * @param token the requested et
	 * @param filter the native filter applied to the last segment
	 * @return the list of elements matching the given partial xpath expression and the passed et
	 */
	private List<TauEntityData> getTauElements(TauEntityData curentity, ExecutionToken token, int level, String filter) {

		// Segments are resolved one at a time. The results of each segment become the contexts for
		// the next, so one query runs per context per segment.
		List<TauEntityData> result = new ArrayList<TauEntityData>();
		List<TauEntityData> contextlist = new ArrayList<TauEntityData>();
		contextlist.add(curentity);
		// remove etId segment and evaluatte any element from the given et segment up to
		// the element given in partial query
		StringTokenizer tokenizer = new StringTokenizer(token
				.getDataLink().getRelativeQName(), "/"); //$NON-NLS-1$
		// The partial query starts at the context token's absolute name and grows by one segment
		// per step, e.g. "model", then "model/package()", then "model/package()/classdiagram(x)".
		// A bare "model" is only context and is not queried.
		String partialQuery = ""; //$NON-NLS-1$
		if (token.getDataLink().getContext() != null) {
			partialQuery = token.getDataLink().getContext().getAbsoluteQName();
		}

		int count = 0;

		int size = tokenizer.countTokens();
		// skip until first token after context _id
		while (tokenizer.hasMoreElements()) {
			count++;
			String querypart = tokenizer.nextToken();
			// reconstruct the partial query for each segment found in et
			if (partialQuery.length() != 0) {
				partialQuery += "/"; //$NON-NLS-1$
			}
			partialQuery += querypart;

			if (partialQuery.equals(MODEL)) {
				// don't handle the model
				// treat it as context element and build query based on it
				continue;
			}

			// process through as many levels as required by the given et
			if (level > 0) {
				// if we're at last level we need to retrieve all elements until that level
				// only execute if level expect an element from MDD
				if (count != size) {
					// At a nested level the context is already the element one level up, so only
					// the last segment is queried.
					continue;
				}
			}
			// retrieve elements for each of the parents
			for (TauEntityData context : contextlist) {
				ITtdEntity stereotypedEntity = null;
				/**
				 * Special case,if the requested element is a stereoypeInstance, no converson is necessary
				 **/
				if (querypart.equals(STEREOTYPE_INSTANCE)) {
					// For a stereotypeInstance segment, the context itself becomes the stereotyped
					// parent of every result. Otherwise the context's own stereotyped parent is
					// passed on.
					stereotypedEntity = context.entity;
				}
				else {
					stereotypedEntity = context.stereotypedParent;
				}
				// get all elements matching the partial query
				List<ITtdEntity> raw_results = getElements(context.entity, partialQuery, getElementType(querypart), count == size ? filter : null);
				for (ITtdEntity res : raw_results) {
					result.add(new TauEntityData(res, stereotypedEntity));
				}
			}
			// move the built collection according the found elements to the context list, that will
			// be evaluated for the next segment
			contextlist.clear();
			contextlist.addAll(result);
			result.clear();
		}
		// Holds the results of the last queried segment. It is empty when any segment matched
		// nothing.
		return contextlist;
	}

	/**
	 * Get tau elements according to the given xpath query <code>partialQuery</code>
	 * 
	 * @param context the context to start the search
	 * @param partialQuery the xpath query
	 * @param type the element type to select, or <code>null</code>
	 * @return the <code>TAUElement</code> matching the partial query based on context
	 * @throws LoadException
	 */
	private List<ITtdEntity> getElements(ITtdEntity context, String partialQuery, String type, String filter) throws LoadException {

		XSDElementDeclaration decl = this.schemaAccess.getElementDecl(partialQuery);

		TauAnnotation annotation = this.getAnnotation(decl);

		List<Object> queryres = new ArrayList<Object>();
		List<Object> args = new ArrayList<Object>();
		// The agent fills the list at index 0 with its results. The query string follows at index
		// 1.
		args.add(queryres);

		String query;
		query = ""; //$NON-NLS-1$
		if (annotation != null && annotation.getQuery() != null) {
			query = annotation.getQuery();
		}

		// Example with annotation query Q, type T and filter F: Q.select( IsKindOf("T"))/F.
		// Without an annotation query the filter comes first: F.select( IsKindOf("T")). With
		// neither, only .select( IsKindOf("T")) is sent.
		boolean applyCast = false;
		if (type != null) {
			applyCast = true;
			// no query to reduce result set into necessary result
			if (query.trim().length() != 0) {
				// use select method to match expect type
				query += ".select( IsKindOf(\"" + type + "\"))"; //$NON-NLS-1$ //$NON-NLS-2$
				applyCast = false;
			}
		}
		if (filter != null && filter.trim().length() != 0) {
			if (query.length() != 0) {
				query += "/"; //$NON-NLS-1$
			}
			query += filter;
		}

		if (type != null && applyCast) {
			// no query to reduce result set into necessary result
			// use select method to match expect type
			query += ".select( IsKindOf(\"" + type + "\"))"; //$NON-NLS-1$ //$NON-NLS-2$
			applyCast = false;
		}

		args.add(query);

		List<ITtdEntity> result = null;
		// A failed query is only logged, and whatever the agent put into the result list before
		// failing is still used.
		try {
			// re-retrieve agent
			agent = model.findByGuid("@TTDQuery@ExecuteQueryExpression"); //$NON-NLS-1$
			model.invokeAgent(agent, context, args);
		} catch (APIError e) {
			RPELog.getInstance().logMessage(
					"3313", new String[]{query, //$NON-NLS-1$
							context.getDescriptiveName(), e.getMessage()},
					e, Messages.getInstance());
		}

		// note:
		// an exception will occure if the expected return value is not filled with
		// the expected value, this may mean that the schema does not reflect correctly
		// the given elements in the queryexpression

		List<Object> tauresult = getTauResult(args);

		result = new ArrayList<ITtdEntity>();

		for (Object entity : tauresult) {
			// spare out wrong element types

			if (entity instanceof ITtdEntity) {
				result.add((ITtdEntity) entity);
			}
			else {
				RPELog.getInstance().logMessage(
						"3314", new String[]{entity.toString()}, //$NON-NLS-1$
						null, Messages.getInstance());
			}
		}
		return result;
	}

	/**
	 * Returns null after logging when the attribute cannot be read.
	 */
	private String getAttributeValue(ITtdEntity entity, String name) {
		// get attribute value from Entity
		String result = null;
		try {
			result = (String) entity.getValue(name, 0);
		} catch (APIError e) {
			RPELog.getInstance()
					.logMessage("3315", null, e, Messages.getInstance()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * get the result of the Tau agent call
	 * 
	 * @param args the arguments containing the result of a call to a Tau agent
	 * @return the query result (eg. expected list)
	 * @throws LoadException
	 */
	@SuppressWarnings("unchecked")
	private List<Object> getTauResult(List<Object> args) throws LoadException {
		// getElements always adds the result list first, so this exception is not reached from
		// there.
		if (args.size() < 1) {
			throw new LoadException(""); //$NON-NLS-1$
		}
		return (List<Object>) args.get(0);
	}

	/**
	 * Locate the first parent ET within the given executionToken
	 * 
	 * @param etParam the execution token to evaluate
	 * @return the first parent of the given execution token, <code>null</code> if the
	 *         none of the parents has been executed
	 */
	protected ExecutionToken getFirstRegisteredParent(ExecutionToken etParam) {

		// find all et that have been registerd and are a parent et of the given et
		ExecutionToken result = null;
		// A candidate's name must prefix the token's absolute name without equaling it, and the
		// candidate must contain the token among its nested tokens at any depth. The longest such
		// name wins, e.g. "model/package()/class()" over "model/package()".
		for (Iterator<ExecutionToken> iterator = this.registeredExecutionTokens
				.iterator(); iterator.hasNext();) {
			ExecutionToken et = iterator.next();
			// check if start of et.relquname and id of et.relqname are equal
			if (etParam.getDataLink().getAbsoluteQName().startsWith(et
					.getDataLink().getAbsoluteQName())) {
				if (isChildToken(et, etParam)) {
					// we now that the et is a parent, but we may have more
					// than 1 parent, so evaluate which parent path is available
					// is equal
					// if this is the case memorize the best match
					if (!etParam.getDataLink().getAbsoluteQName().equals(et
							.getDataLink().getAbsoluteQName())) {
						if (result == null) {
							result = et;
						}
						else {
							// check for the longest string
							if (et.getDataLink().getAbsoluteQName().length() > result
									.getDataLink().getAbsoluteQName().length()) {
								result = et;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Depth-first search of the nested tokens by id. Returns true for a match at any depth.
	 */
	private boolean isChildToken(ExecutionToken parentToken,
			ExecutionToken childToken) {
		// evaluate if the address of the given et is a direct child/
		// parent of any other address
		for (Iterator iterator = parentToken.getExecutionTokens().iterator(); iterator
				.hasNext();) {
			ExecutionToken et = (ExecutionToken) iterator.next();
			if (et.getId().equals(childToken.getId())) {

				return true;
			}
			if (isChildToken(et, childToken)) {
				return true;
			}
		}
		return false;
	}

	private String extractDiagram(ITtdEntity entity) {
		// Only presentation elements can be rendered. Others are logged and yield null.
		if (!(entity instanceof ITtdPresentationElement)) {
			RPELog.getInstance().logMessage(
					"3316", new String[]{entity.getDescriptiveName()}, null, //$NON-NLS-1$
					Messages.getInstance());
			return null;
		}

		// Generate a temporary pathname.
		String tmpfolder = AppUtils.getProductTemparea();
		String path_jpg = FileUtils
				.getTempFileName(tmpfolder + "/tau", "td_", "jpg"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Only the last folder level is created, so the product temp area must already exist.
		File f = new File(tmpfolder, "/tau"); //$NON-NLS-1$

		f.mkdir();
		ITtdPresentationElement presentation = (ITtdPresentationElement) entity;
		// A failed image generation is logged, but the path is still returned and may name a
		// missing file.
		try {
			presentation.generateImage(ImageKind.IK_JPEG, path_jpg);
		} catch (APIError e) {
			RPELog.getInstance()
					.logMessage("3317", null, e, Messages.getInstance()); //$NON-NLS-1$
		}

		return path_jpg;
	}

	/**
	 * perform special tau translations
	 * @param entity
	 * @param attr
	 * @param value
	 * @return the translated value, or the given value if there is no translation
	 */
	private String translateValue(ITtdEntity entity, XSDAttributeDeclaration attr,
			String value) {
		// The entity is not consulted. The result depends only on the attribute name and the
		// value.
		return TauTranslations.translate(attr.getName(), value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#abort()
	 */
	public void abort() {
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.rpe.engine.load.driver.ILoadDriver#reset()
	 */
	public void reset() {
		// Only makes startDriver run again on the next hasNext. Cached lists, current elements and
		// registered tokens are kept.
		isConfigured = false;
		
	}

}
