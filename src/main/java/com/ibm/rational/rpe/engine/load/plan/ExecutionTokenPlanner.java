/*
 * Assigns a load driver to every execution token of a session, pairs tokens with data vehicles,
 * and prepares the drivers on a load session. setConfiguration and setExecutionSession must be
 * called before createDataVehicles, which runs the whole path. That path caches runtime input
 * drivers from the template, maps tokens to drivers by data source, splits each token tree into
 * related blocks and unrelated tokens, builds cached or plain vehicles, and groups TYPE_DOORS
 * drivers that can share work. The token lists, driver lists and maps kept as fields are filled in
 * that order and reused later by updateDataVehicles, which swaps in new drivers for one data
 * source.
 */
package com.ibm.rational.rpe.engine.load.plan;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEInputDriver;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.dataset.ModelSchema;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.SystemRunner;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.load.LoadManager;
import com.ibm.rational.rpe.engine.load.LoadSession;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.driver.special.NullDriver;
import com.ibm.rational.rpe.engine.load.ds.configurator.DSConfiguratorManager;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;
import com.ibm.rational.rpe.engine.load.vehicle.DataVehicleManager;
import com.ibm.rational.rpe.engine.load.vehicle.IDataVehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plans execution of tokens. Assigns load drivers to the execution session
 * tokens and creates data vehicles for them.
 * 
 * 
 */
public class ExecutionTokenPlanner {
	/**
	 * Absolute qualified name that canBeAdded looks for in each driver's tokens; the native filter
	 * and sort of that token decide whether two drivers may be merged.
	 */
	private static final String MODULE_OBJECT = "module/object"; //$NON-NLS-1$

	/**
	 * Drivers prepared by createDataVehicles; updateDataVehicles replaces entries in place, and
	 * getDrivers hands out this same list.
	 */
	private List<ILoadDriver> loadDrivers = new ArrayList<ILoadDriver>();

	/**
	 * One vehicle is appended per session token iteration, including plain vehicles that were
	 * never registered under an id; updateDataVehicles rewires drivers through this list.
	 */
	private List<IDataVehicle> dataVehicles = new ArrayList<IDataVehicle>();

	/**
	 * Key set view of the token-to-driver map built in createDataVehicles; it stays null until
	 * then, so updateDataVehicles needs that call first.
	 */
	private Set<ExecutionToken> sessionTokens = null;

	/**
	 * Descendant tokens whose data link context does not point at their parent's handle; filled by
	 * setUnrelatedTokens and read by createDataVehicles to choose cached vehicles.
	 */
	private List<ExecutionToken> unrelatedTokens = new ArrayList<ExecutionToken>();

	/**
	 * Maps an unrelated token to the token in the same tree whose handle is its context handle,
	 * kept only when both use the same data source ID.
	 */
	private Map<ExecutionToken, ExecutionToken> specialUnrelatedTokens = new HashMap<ExecutionToken, ExecutionToken>();

	// Map between Types and RPEInputDriver to run
	private Map<String, RPEInputDriver> runtimeInputDrivers = new HashMap<String, RPEInputDriver>();

	/**
	 * Driver to the tokens passed to it through registerTokenToDriver; updateDataVehicles uses it
	 * to move those tokens onto a replacement driver.
	 */
	private Map<ILoadDriver, List<ExecutionToken>> registeredTokens = new HashMap<ILoadDriver, List<ExecutionToken>>();

	private ExecutionSession executionSession = null;

	private RPEConfiguration configuration = null;

	private RPETemplate template = null;

	private DataVehicleManager dataVehicleManager = null;

	private LoadManager loadMananger = null;

	
	/**
	 * Planner constructor
	 * 
	 */
	public ExecutionTokenPlanner(LoadSession loadSession) {
		// Vehicles are created and looked up through the load session's manager, so other users of
		// that session see the vehicles registered here.
		dataVehicleManager = loadSession.getDataVehicleManager();
		// LoadManager turns an implementation name into an ILoadDriver for every driver lookup in
		// this class.
		loadMananger = LoadManager.getInstance();
	}

	/**
	 * Keeps the local record and the driver's own registration together; there is no duplicate
	 * check, so a token registered twice appears twice in the list.
	 */
	private void registerTokenToDriver(ExecutionToken token, ILoadDriver driver) {
		List<ExecutionToken> etlist = this.registeredTokens.get(driver);
		if (etlist == null) {
			etlist = new ArrayList<ExecutionToken>();
			registeredTokens.put(driver, etlist);
		}
		etlist.add(token);
		driver.register(token);

	}

	/**
	 * Property name looked up deep inside Configuration features; getLoadDriver runs its value as
	 * a system command before choosing a driver.
	 */
	private static final String PROPERTY_COMMAND = "command"; //$NON-NLS-1$

	/**
	 * Get the list of available input drivers
	 * 
	 * @return list of RPEInputDriver elements
	 */
	public List<RPEInputDriver> getRegisteredInputDrivers() {
		// Reads the configuration stored by setConfiguration, so that call must come first.
		return this.configuration.getInputConfig().getInputDrivers();
	}

	/**
	 * Set the current in execution session
	 * 
	 * @param executionSession
	 *            instance of <code>ExecutionSession</code>
	 */
	public void setExecutionSession(ExecutionSession executionSession) {
		this.executionSession = executionSession;
	}

	/**
	 * Set the current in execution RPE configuration
	 * 
	 * @param configuration
	 *            instance of <code>RPEConfiguration</code>
	 */
	public void setConfiguration(RPEConfiguration configuration,
			RPETemplate template) {
		this.configuration = configuration;
		this.template = template;
	}

	/**
	 * Get input drivers with specific type
	 * 
	 * @param type
	 *            type to filter the requested drivers
	 * @return list of input drivers with the requested type
	 */
	public List<RPEInputDriver> getInputDrivers(String type) {
		// Filters by the raw value of each driver's "type" property, keeping configuration order;
		// the property is dereferenced directly, so every registered driver is expected to carry
		// one.
		RPEInputDriver inputDriver = null;
		List<RPEInputDriver> resultList = new ArrayList<RPEInputDriver>();
		for (Iterator<RPEInputDriver> iterator = getRegisteredInputDrivers()
				.iterator(); iterator.hasNext();) {
			inputDriver = iterator.next();
			String driverType = inputDriver.getProperty("type").getValue() //$NON-NLS-1$
					.getRawValue();
			// Case-sensitive exact match; an unknown type yields an empty list.
			if (driverType.equals(type)) {
				resultList.add(inputDriver);
			}
		}
		return resultList;
	}

	/**
	 * Get input driver by name
	 * 
	 * @param name
	 *            name of the required input driver
	 * @return input driver
	 */
	public RPEInputDriver getInputDriver(String name) {
		// Returns the first driver whose "name" property equals the argument, or null when none
		// matches.
		RPEInputDriver inputDriver = null;

		for (Iterator<RPEInputDriver> iterator = getRegisteredInputDrivers()
				.iterator(); iterator.hasNext();) {
			inputDriver = iterator.next();
			String driverName = inputDriver.getProperty("name").getValue() //$NON-NLS-1$
					.getRawValue();
			if (driverName.equals(name))
				return inputDriver;
		}
		return null;
	}

	/**
	 * Resolves every input driver of the target type and keeps the one scoring highest for the
	 * feature; only a strictly higher score replaces the current pick, so ties keep the earlier
	 * driver. Scores 3, 5, 5 select the second driver. No drivers of the type gives null.
	 */
	private ILoadDriver getProperLoadDriver(Feature driverFeature,
			String driverTarget) {
		String driverImplementation = null;
		ILoadDriver result = null, tempResult = null;
		List<RPEInputDriver> inputDrivers = getInputDrivers(driverTarget);

		// Pick the driver with the highest evaluation score for the feature
		for (RPEInputDriver inputDriver : inputDrivers) {
			driverImplementation = inputDriver.getProperty("implementation") //$NON-NLS-1$
					.getValue().getRawValue();
			tempResult = loadMananger.getLoadDriver(driverImplementation);
			if (result == null) {
				result = tempResult;
				continue;
			}
			if (tempResult.getDriverEvaluationScore(driverFeature) > result
					.getDriverEvaluationScore(driverFeature)) {
				result = tempResult;
			}
		}
		return result;
	}

	/**
	 * Needs at least one input driver of the type, since the first one is read without a size
	 * check; that driver derives the Feature from the data source that all candidates are then
	 * scored on.
	 */
	public ILoadDriver getProperLoadDriver(String driverTarget,
			DataSource dataSource) {
		ILoadDriver defaultLoadDriver = null;
		List<RPEInputDriver> inputDrivers = getInputDrivers(driverTarget);
		String defDriverImplementation = null;

		// The first input driver of the type supplies the features to evaluate
		RPEInputDriver defaultInputDriver = inputDrivers.get(0);
		defDriverImplementation = defaultInputDriver
				.getProperty("implementation").getValue().getRawValue(); //$NON-NLS-1$
		defaultLoadDriver = loadMananger
				.getLoadDriver(defDriverImplementation);

		Feature driverFeature = defaultLoadDriver.getDriverFeatures(dataSource);
		// The default instance is not returned directly; the choice is made again among all
		// drivers of the type, where the default competes like the others.
		defaultLoadDriver = null;
		return getProperLoadDriver(driverFeature, driverTarget);
	}

	/**
	 * Validation goes through the configurator registered for the source's schema type and sees
	 * only properties from Configuration-tagged features.
	 */
	private boolean isConfigured(DataSource ds) {
		DSConfiguratorManager dsConfMan = DSConfiguratorManager
				.getInstance(this.configuration);
		IDataSourceConfigurator configurator = dsConfMan
				.getConfigurator(ds.getModelSchema().getType());

		// Every property of every Configuration feature is copied into a fresh RPEDataSource, so
		// the configurator sees them as one flat property set.
		RPEDataSource dataSource = new RPEDataSource();
		for (Feature feat : ds.getFeatures()) {
			if (feat.getTag().equals("Configuration")) { //$NON-NLS-1$
				for (Property prop : feat.getProperties()) {
					dataSource.addProperty(prop);
				}
			}
		}

		Feature validConfiguration = configurator.validate(dataSource,
				this.configuration);
		// Any property in the returned Feature counts as a failed validation; an empty result
		// means configured.
		if (validConfiguration.getProperties().size() > 0)
			return false;

		return true;
	}

	// Load in cache runtime input data drivers
	public void loadRuntimeDrivers() {
		// Builds the type-to-input-driver cache that getLoadDriver consults before scoring; a
		// later template data source of the same type overwrites an earlier one.
		for (RPEDataSource dataSource : this.template.getDataSources()) {

			Property dsTypeProperty = dataSource.getProperty("type"); //$NON-NLS-1$
			Property driverNameProperty = dataSource.getProperty("driver"); //$NON-NLS-1$

			// Sources without both a type and a driver property are skipped.
			if (dsTypeProperty == null || driverNameProperty == null)
				continue;

			// The driver name "eval" never enters the cache, so such sources fall back to scoring
			// in getLoadDriver.
			if (driverNameProperty.getValue().getRawValue().equals("eval")) //$NON-NLS-1$
				continue;

			RPEInputDriver inputDriver = null;
			if (dsTypeProperty.getValue() != null) {
				// An unknown driver name stores null under the type, which getLoadDriver treats as
				// no cached driver.
				inputDriver = getInputDriver(driverNameProperty.getValue()
						.getRawValue());
				runtimeInputDrivers.put(dsTypeProperty.getValue().getRawValue(),
						inputDriver);
			}
		}
	}

	public List<ExecutionToken> getUnrelatedTokens() {
		return this.unrelatedTokens;
	}

	/**
	 * Root tokens are never added themselves; only their descendants are tested.
	 */
	public void setUnrelatedTokens() {
		for (ExecutionToken et : this.executionSession.getExecutionTokens()) {
			this.setUnrelatedTokens(et);
		}
	}

	public void setSpecialUnrelatedTokens() {
		for (ExecutionToken et : this.executionSession.getExecutionTokens()) {
			// Collects the unrelated descendants of one root tree.
			List<ExecutionToken> unrelatedList = this.getUnrelatedTokens(et,
					new ArrayList<ExecutionToken>());

			for (ExecutionToken etUnrelated : unrelatedList) {
				// The parent is searched only inside the current root's tree by handle; an
				// unrelated token with no context gets null and is skipped.
				ExecutionToken parent = this.getFirstRegisteredParent(et,
						etUnrelated);
				if (parent != null) {
					// Only a parent on the same data source counts, so such a token can reuse that
					// parent's vehicle and driver.
					if (parent.getDataLink().getDataSourceID()
							.equals(etUnrelated.getDataLink().getDataSourceID())) {
						this.specialUnrelatedTokens.put(etUnrelated, parent);
					}
				}
			}
		}
	}

	/**
	 * Same test as setSpecialUnrelatedTokens for one subtree, but it returns the tokens instead of
	 * storing pairs.
	 */
	public List<ExecutionToken> getSpecialUnrelatedTokens(ExecutionToken et) {
		List<ExecutionToken> resultList = new ArrayList<ExecutionToken>();
		List<ExecutionToken> unrelatedList = this.getUnrelatedTokens(et,
				new ArrayList<ExecutionToken>());
		for (ExecutionToken etUnrelated : unrelatedList) {
			ExecutionToken parent = this.getFirstRegisteredParent(et,
					etUnrelated);
			if (parent != null) {
				if (parent.getDataLink().getDataSourceID()
						.equals(etUnrelated.getDataLink().getDataSourceID())) {
					resultList.add(etUnrelated);
				}
			}
		}
		return resultList;
	}

	/**
	 * Depth-first over the whole tree; recursion continues through related and unrelated children
	 * alike, so every descendant is classified.
	 */
	private void setUnrelatedTokens(ExecutionToken executionToken) {

		List<ExecutionToken> executionTokenChildren = executionToken
				.getExecutionTokens();
		for (Iterator<ExecutionToken> iterator = executionTokenChildren
				.iterator(); iterator.hasNext();) {
			ExecutionToken executionTokenChild = iterator.next();
			if (areUnrelatedTokens(executionToken, executionTokenChild)) {
				this.unrelatedTokens.add(executionTokenChild);
			}
			this.setUnrelatedTokens(executionTokenChild);
		}
	}

	/**
	 * Appends into the caller's list and returns it, so callers pass a fresh list to avoid mixing
	 * results.
	 */
	public List<ExecutionToken> getUnrelatedTokens(ExecutionToken executionToken, List<ExecutionToken> result) {
		List<ExecutionToken> executionTokenChildren = executionToken.getExecutionTokens();
		for (Iterator<ExecutionToken> iterator = executionTokenChildren.iterator(); iterator.hasNext();) {
			ExecutionToken executionTokenChild = iterator.next();
			if (areUnrelatedTokens(executionToken, executionTokenChild)) {
				result.add(executionTokenChild);
			}
			this.getUnrelatedTokens(executionTokenChild, result);
		}
		return result;
	}

	/**
	 * Descends only through related children and stops at an unrelated one, giving the block that
	 * shares the token's context chain. For A with related child B, B with unrelated child C, and
	 * C with related child D, A yields [B], and D belongs to C's block.
	 */
	public List<ExecutionToken> getRelatedTokens(ExecutionToken executionToken, List<ExecutionToken> result) {
		List<ExecutionToken> executionTokenChildren = executionToken.getExecutionTokens();
		for (Iterator<ExecutionToken> iterator = executionTokenChildren.iterator(); iterator.hasNext();) {
			ExecutionToken executionTokenChild = iterator.next();
			if (!areUnrelatedTokens(executionToken, executionTokenChild)) {
				result.add(executionTokenChild);
				this.getRelatedTokens(executionTokenChild, result);
			}

		}
		return result;
	}

	/**
	 * A child is related only when its context handle equals the parent's handle; a child without
	 * context is always unrelated.
	 */
	private boolean areUnrelatedTokens(ExecutionToken etParent,
			ExecutionToken etChild) {
		if (etChild.getDataLink().getContext() == null) {
			return true;
		}
		if (etParent.getDataLink().getHandle()
				.equals(etChild.getDataLink().getContext().getHandle())) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the child path extends the parent path at a "/" or "(" boundary. Parent
	 * "module" and child "module/object" give true, "modules" gives false, and equal strings give
	 * false.
	 */
	private boolean tokenStartWith(String childToken, String parentToken) {
		if (childToken.startsWith(parentToken)) {
			if (childToken.equals(parentToken)) {
				return false;
			}
			if (String.valueOf(childToken.charAt(parentToken.length())).equals("/") //$NON-NLS-1$
					||String.valueOf(childToken.charAt(parentToken.length())).equals("(")) //$NON-NLS-1$ 
					 {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces, for one data source, each driver currently behind that source's vehicles with a
	 * freshly resolved one, and carries tokens, session map entries, the driver list and vehicles
	 * over to it.
	 */
	public void updateDataVehicles(LoadSession loadSession,DataSource ds) {
		
		Set<ILoadDriver> drivers = new HashSet<ILoadDriver>();
		// Needs sessionTokens, so createDataVehicles must have run on this planner.
		for (ExecutionToken token: this.sessionTokens) {
			String dsid=token.getDataLink().getDataSourceID();
			
			if (ds.getDataSourceID().equals(dsid)) {
				// Tokens without a registered vehicle contribute no driver.
				IDataVehicle dv=this.dataVehicleManager.getDataVehicle(token.getId());
				if (dv!=null) {
					ILoadDriver driver = dv.getDriver();
					drivers.add(driver);
				}
			}
		}
		
			// The set ensures a driver shared by many tokens of the source is replaced only once.
			for(ILoadDriver olddriver : drivers) {		
				// Each old driver gets its own new driver, and each getLoadDriver call also runs
				// the source's Configuration command again if one is set.
				ILoadDriver newdriver = this.getLoadDriver(ds);
				List<ExecutionToken> etlist = this.registeredTokens.get(olddriver);
				if (etlist != null) {
					for (ExecutionToken token : etlist) {
						this.registerTokenToDriver(token, newdriver);
						// The token list was fetched before this loop, so dropping the old map
						// entry does not disturb the iteration.
						this.registeredTokens.remove(olddriver); // clear old drivers
					}
				}
				
				// The new driver takes over the old driver's token list in the session map before
				// it is prepared, so prepareDriver can read it.
				List<ExecutionToken> etfordriver = loadSession.getDriverTokensMap().get(olddriver);
				loadSession.getDriverTokensMap().remove(olddriver);
				loadSession.getDriverTokensMap().put(newdriver, etfordriver);
				
				// The new driver is prepared before the old one is cleaned up.
				newdriver.prepareDriver(loadSession);
				
				olddriver.cleanUp();
				
				this.loadDrivers.remove(olddriver);
				this.loadDrivers.add(newdriver);

				
				// Identity comparison: every vehicle still holding the old driver object moves to
				// the new one.
				for (IDataVehicle dv : this.dataVehicles) {
					if( dv.getDriver() == olddriver) {
						dv.setDriver(newdriver);
					}
				}
				
				olddriver = null;
			}
						
			}
	
		
	

	// Create Execution token - data vehicle - load driver triples
	/**
	 * Creates and register data vehicle instances for all execution tokens from
	 * execution session
	 */
	public void createDataVehicles(LoadSession loadSession) {
		// Must run before the driver map is built, since getLoadDriver reads the runtime driver
		// cache.
		this.loadRuntimeDrivers();

		// Besides the map, this call fills unrelatedTokens and specialUnrelatedTokens, which the
		// loop below reads.
		Map<ExecutionToken, ILoadDriver> etDriverMap = this
				.buildExecutionTokensDrivers(executionSession
						.getExecutionTokens());
		// A live key set of a HashMap, so tokens are visited in hash order rather than tree order.
		this.sessionTokens = etDriverMap.keySet();

		IDataVehicle dataVehicle = null;
		ILoadDriver loadDriver = null;
		Map<DataSource, List<ExecutionToken>> sourceEtsMap = new HashMap<DataSource, List<ExecutionToken>>();
		Map<ILoadDriver, List<ExecutionToken>> driverEtsMap = new HashMap<ILoadDriver, List<ExecutionToken>>();
		for (ExecutionToken executionToken : sessionTokens) {
			dataVehicle = null;
			loadDriver = null;

			loadDriver = etDriverMap.get(executionToken);
			this.registerTokenToDriver(executionToken, loadDriver);

			// Create data vehicle
			if (this.unrelatedTokens.contains(executionToken)) {
				// An unrelated token gets a cached vehicle that is also added under the id of each
				// token in its related block, and those tokens are registered on the same driver.
				dataVehicle = dataVehicleManager.createCachedDataVehicle(
						loadDriver, executionToken);
				dataVehicleManager.addDataVehicle(dataVehicle,
						executionToken.getId());

				List<ExecutionToken> relatedTokens = this.getRelatedTokens(
						executionToken, new ArrayList<ExecutionToken>());
				for (ExecutionToken etRelated : relatedTokens) {
					this.registerTokenToDriver(etRelated, loadDriver);
					dataVehicleManager.addDataVehicle(dataVehicle,
							etRelated.getId());
				}
			} else {
				// A plain vehicle is created every time but registered only when the id has no
				// vehicle yet, for instance one already added for a related block.
				dataVehicle = dataVehicleManager.createDataVehicle(loadDriver);		
				if (dataVehicleManager.getDataVehicle(executionToken.getId())==null) {
					dataVehicleManager.addDataVehicle(dataVehicle,
						executionToken.getId());
				}
			}

			dataVehicles.add(dataVehicle);
			
			// Tokens whose source schema type is ModelSchema.TYPE_DOORS are grouped per driver
			// here for the merging step after the loop.
			if (executionToken.getDataLink().getSource().getModelSchema().getType().equals(ModelSchema.TYPE_DOORS)) {
				List<ExecutionToken> tks =driverEtsMap.get(loadDriver);
				if (tks==null) {
					tks = new ArrayList<ExecutionToken>();
					tks.add(executionToken);
					driverEtsMap.put(loadDriver, tks);
					
				} else {
					tks.add(executionToken);
				}
			}
			
			if (executionToken.getDataLink().getSource().getModelSchema().getType().equals(ModelSchema.TYPE_DOORS)) {
				List<ExecutionToken> tks= sourceEtsMap.get(executionToken);
				if (tks==null) {
					tks= new ArrayList<ExecutionToken>();
					tks.add(executionToken);
					sourceEtsMap.put(executionToken.getDataLink().getSource(),tks);
				} else {
					tks.add(executionToken);
				}
			}
		}
		
		// Links the vehicle of each special unrelated token's registered parent with the token's
		// own vehicle through the manager.
		for (ExecutionToken et : this.sessionTokens) {
			if (this.specialUnrelatedTokens.containsKey(et)) {
				IDataVehicle dataVehicle2 = this.dataVehicleManager
						.getDataVehicle(this.specialUnrelatedTokens.get(et)
								.getId());
				IDataVehicle relatedDataVehicle = this.dataVehicleManager
						.getDataVehicle(et.getId());
				dataVehicleManager.addRelatedDataVehicle(dataVehicle2,
						relatedDataVehicle);
			}
		}
		
		// A set, so a driver shared by many tokens is prepared and listed only once.
		Set<ILoadDriver> drivers= new HashSet<ILoadDriver>();
		for (ExecutionToken et : this.sessionTokens) {
			drivers.add(etDriverMap.get(et));
		}

		boolean doorsDRVFlag=true;
		if (doorsDRVFlag) {
			// Drivers are grouped, every group member gets the group's combined token list, and
			// every group shares one work-directory id.
			Map<ILoadDriver,List<ILoadDriver>> relatedDriversMap=resolveDoorsTokens(driverEtsMap);
			Map<ILoadDriver, List<ExecutionToken>>driverTokensMap= getDriverRelTokens(relatedDriversMap, driverEtsMap);
			Map<ILoadDriver, String>driverWorkDirMap=formWorkDirMap(relatedDriversMap);
			
			// Both maps are placed on the session before any prepareDriver call, so drivers can
			// read them while preparing.
			loadSession.setDriverTokensMap(driverTokensMap);
			loadSession.setWorkDirMap(driverWorkDirMap);
			
			}
		// Preparation happens in set iteration order.
		for (ILoadDriver dr:drivers) {	
			dr.prepareDriver(loadSession);
			this.loadDrivers.add(dr);
		}
	

	}

	/**
	 * Gives a group leader and all its members the same id. The id is the current millisecond
	 * count followed by the group index, so 1000 ms and index 12 give "100012".
	 */
	private Map<ILoadDriver, String> formWorkDirMap(
			Map<ILoadDriver, List<ILoadDriver>> relatedDriversMap) {
		Map<ILoadDriver, String> result = new HashMap<ILoadDriver, String>();
		int index=0;
		for (ILoadDriver driver:relatedDriversMap.keySet()) {
			
			String fileID= System.currentTimeMillis()+""+index;
			index++;
			result.put(driver, fileID);
			
			for (ILoadDriver drv: relatedDriversMap.get(driver)) {
				
				result.put(drv, fileID);
			}
			
			
			
		}
		return result;
	}

	public Map<ExecutionToken, ILoadDriver> buildExecutionTokensDrivers(
			List<ExecutionToken> executionTokenList) {
		Map<ExecutionToken, ILoadDriver> executionTokensDrivers = new HashMap<ExecutionToken, ILoadDriver>();
		// getLoadDriver is called once per root token, from the data source named by that token's
		// data link.
		for (ExecutionToken et : executionTokenList) {
			DataSource dataSource = this.getDataSource(this.executionSession
					.getDataSources(), et.getDataLink().getDataSourceID());
			// The driver is then pushed to the root, its related block and, recursively, its
			// special unrelated tokens.
			ILoadDriver loadDriver = this.getLoadDriver(dataSource);
			this
					.buildExecutionTokensDrivers(executionTokensDrivers, et,
							loadDriver);
		}
		// Runs after all roots, so drivers it assigns to unrelated tokens replace those set above.
		this.setDataVehicleToUnrelatedTokens(executionTokensDrivers);
		return executionTokensDrivers;
	}

	/**
	 * Special unrelated tokens inherit the caller's driver, and their own related blocks and
	 * special tokens are handled by recursion.
	 */
	private void buildExecutionTokensDrivers(
			Map<ExecutionToken, ILoadDriver> executionTokensDrivers,
			ExecutionToken et, ILoadDriver loadDriver) {
		this.putMapValue(executionTokensDrivers, et, loadDriver);
		List<ExecutionToken> etRelatedTokens = this.getRelatedTokens(et,
				new ArrayList<ExecutionToken>());
		for (ExecutionToken etRelated : etRelatedTokens) {
			this.putMapValue(executionTokensDrivers, etRelated, loadDriver);
		}
		// Found by handle inside this token's subtree, so the same token can be reached from more
		// than one root.
		List<ExecutionToken> etSpecialRelatedTokens = this
				.getSpecialUnrelatedTokens(et);
		for (ExecutionToken etSpecialRelated : etSpecialRelatedTokens) {
			this
					.buildExecutionTokensDrivers(executionTokensDrivers,
							etSpecialRelated, loadDriver);
		}
	}

	private void buildExecutionTokensDrivers(
			Map<ExecutionToken, ILoadDriver> executionTokensDrivers,
			List<ExecutionToken> executionTokenList, ExecutionToken et) {
		// Unlike the root path, the token here gets a driver resolved from its own data source.
		DataSource dataSource = this.getDataSource(this.executionSession
				.getDataSources(), et.getDataLink().getDataSourceID());
		ILoadDriver loadDriver = this.getLoadDriver(dataSource);
		// The token, its related block and its special unrelated descendants all get this driver,
		// without recursing further.
		this.putMapValue(executionTokensDrivers, et, loadDriver);
		List<ExecutionToken> etRelatedTokens = this.getRelatedTokens(et,
				new ArrayList<ExecutionToken>());
		for (ExecutionToken etRelated : etRelatedTokens) {
			this.putMapValue(executionTokensDrivers, etRelated, loadDriver);
		}
		List<ExecutionToken> etSpecialRelatedTokens = this
				.getSpecialUnrelatedTokens(et);
		for (ExecutionToken etSpecialRelated : etSpecialRelatedTokens) {
			this
					.putMapValue(executionTokensDrivers, etSpecialRelated,
							loadDriver);
		}
	}

	private void setDataVehicleToUnrelatedTokens(
			Map<ExecutionToken, ILoadDriver> executionTokensDrivers) {
		// Unrelated tokens must be known before the special ones, since the special test runs over
		// that classification.
		this.setUnrelatedTokens();
		this.setSpecialUnrelatedTokens();
		List<ExecutionToken> executionTokenChildren = null;
		for (Iterator<ExecutionToken> iterator = this.unrelatedTokens
				.iterator(); iterator.hasNext();) {
			ExecutionToken executionToken = iterator.next();
			// Special unrelated tokens keep the driver inherited from their parent's chain; every
			// other unrelated token gets one from its own data source.
			if (!this.specialUnrelatedTokens.containsKey(executionToken)) {
				executionTokenChildren = executionToken.getExecutionTokens();
				this.buildExecutionTokensDrivers(executionTokensDrivers,
						executionTokenChildren, executionToken);
			}
		}
	}

	private void putMapValue(
			Map<ExecutionToken, ILoadDriver> executionTokensDrivers,
			ExecutionToken executionToken, ILoadDriver loadDriver) {
		// Later calls replace earlier ones, so the order of calls in buildExecutionTokensDrivers
		// decides each token's final driver.
		if (executionTokensDrivers.get(executionToken) != null) {
			executionTokensDrivers.remove(executionToken);
		}
		executionTokensDrivers.put(executionToken, loadDriver);
	}

	private ILoadDriver getLoadDriver(DataSource dataSource) {
		// The runtime cache is keyed by this schema type.
		String datasourceType = dataSource.getModelSchema().getType();
		// The copy shares definition, features, schema, URI and ID with the source and is the
		// object handed to initDriver.
		DataSource cloneSource = new DataSource();
		cloneSource.setDefinition(dataSource.getDefinition());
		cloneSource.setFeatures(dataSource.getFeatures());
		cloneSource.setModelSchema(dataSource.getModelSchema());
		cloneSource.setURI(dataSource.getURI());
		cloneSource.setDataSourceID(dataSource.getDataSourceID());
		Property ignoreDSProp = null;
		// Looks in every Configuration feature for an "ignored" property; the break leaves only
		// the inner loop, so a later feature's property overwrites an earlier one.
		for (Feature feat : dataSource.getFeatures()) {
			if (feat.getTag().equals("Configuration")) { //$NON-NLS-1$

				for (Property prop : feat.getProperties()) {
					if (prop.getName().equals("ignored")) { //$NON-NLS-1$
						ignoreDSProp = prop;
						break;
					}

				}
			}
		}

		// Boolean.valueOf yields true only for the text "true" in any letter case; a missing
		// property or value leaves the source used.
		boolean ignore_ds= false;
		if (ignoreDSProp != null)
			if (ignoreDSProp.getValue() != null)
				ignore_ds= Boolean.valueOf(ignoreDSProp.getValue().getRawValue());

		

		// An ignored source always gets a NullDriver, before validation or the command run.
		if (ignore_ds) {

			ILoadDriver driver = null;
			try {

				// The driver is assigned before initDriver, so even if that throws an Error the
				// uninitialised NullDriver is returned after logging.
				driver = new NullDriver();

				driver.initDriver(cloneSource);

				RPELog.getInstance().logMessage("3099", //$NON-NLS-1$
						new String[] { dataSource.getDataSourceID() }, null,
						Messages.getInstance());

			} catch (Error e) {
				RPELog.getInstance().logMessage("3100", null, e, //$NON-NLS-1$
						Messages.getInstance());

			}

			return driver;
		}

		// A source that fails validation also gets a NullDriver, and no command is run for it.
		if (!this.isConfigured(dataSource)) {
			ILoadDriver driver = null;
			try {

				driver = new NullDriver();

				driver.initDriver(cloneSource);
				RPELog.getInstance().logMessage("3101", //$NON-NLS-1$
						new String[] { dataSource.getDataSourceID() }, null,
						Messages.getInstance());

			} catch (Error e) {
				RPELog.getInstance().logMessage("3102", null, e, //$NON-NLS-1$
						Messages.getInstance());

			}

			return driver;
		}

		Property cmdprop = null;
		// The first Configuration feature that holds a command anywhere inside it wins.
		for (Feature feat : dataSource.getFeatures()) {
			if (!feat.getTag().equals("Configuration")) //$NON-NLS-1$
				continue;

			cmdprop = PropertyUtils.findPropertyDeep(feat, PROPERTY_COMMAND);
			if (cmdprop != null)
				break;
		}

		if (cmdprop != null)
			if (cmdprop.getValue() != null) {
				String command = cmdprop.getValue().getRawValue();
				// Blank commands are skipped; a failing command is only logged, and driver choice
				// goes on.
				if (command.trim().length() != 0) {
					try {
						SystemRunner.runCommand(command);
					} catch (Exception e) {
						RPELog.getInstance().logMessage(
								"3103", null, e, //$NON-NLS-1$
								Messages.getInstance());
					}
				}
			}

		ILoadDriver driver = null;
		// A driver named for this type in the template takes precedence over score-based
		// selection.
		if (this.runtimeInputDrivers.get(datasourceType) != null) {
			RPEInputDriver inputDriver = this.runtimeInputDrivers
					.get(datasourceType);
			String driverImplementation = inputDriver
					.getProperty("implementation").getValue().getRawValue(); //$NON-NLS-1$

			driver = this.loadMananger.getLoadDriver(driverImplementation);
		} else {
			// Needs at least one input driver registered for the type.
			driver = this.getProperLoadDriver(datasourceType, dataSource);
		}

		// Every non-null path initialises the driver on the copy of the source.
		driver.initDriver(cloneSource);
		return driver;
	}

	/**
	 * Linear search by ID; null when no source matches.
	 */
	private DataSource getDataSource(List<DataSource> dataSources, String id) {
		for (DataSource ds : dataSources) {
			if (ds.getDataSourceID().equals(id)) {
				return ds;
			}
		}
		return null;
	}

	public ExecutionToken getFirstRegisteredParent(ExecutionToken parent,
			ExecutionToken child, ExecutionToken result) {
		// Records the parent as a candidate when its qualified name is a strict path prefix of the
		// child's, tested with tokenStartWith.
		if (!child.getDataLink().getAbsoluteQName().equals(
				parent.getDataLink().getAbsoluteQName())
				&& this.tokenStartWith(
						child.getDataLink().getAbsoluteQName(), parent
								.getDataLink().getAbsoluteQName())) {
			result = parent;
		}
		// The candidate is passed down into each subtree; the first recursive result with a
		// non-null id ends the search, otherwise the candidate from this level is returned.
		for (Iterator<ExecutionToken> iterator = parent.getExecutionTokens()
				.iterator(); iterator.hasNext();) {
			ExecutionToken et = iterator.next();
			ExecutionToken ete = this.getFirstRegisteredParent(et, child,
					result);
			if (ete.getId() != null) {
				return ete;
			}
		}
		return result;
	}

	protected ExecutionToken getFirstRegisteredParent(ExecutionToken etParent,
			ExecutionToken etParam) {
		// Without a context there is no parent to look for, so null comes back.
		DataLink parentContext = etParam.getDataLink().getContext();
		if (parentContext != null) {
			String parentContextHandle = parentContext.getHandle();

			// The search covers etParent and all its descendants in pre-order, and the first
			// handle match is returned.
			List<ExecutionToken> etList = this.getEtList(etParent,
					new ArrayList<ExecutionToken>());
			for (Iterator<ExecutionToken> iterator = etList.iterator(); iterator
					.hasNext();) {
				ExecutionToken et = iterator.next();
				if (et.getDataLink().getHandle().equals(parentContextHandle)) {
					return et;
				}
			}
			return null;
		}
		return null;
	}

	public List<ExecutionToken> getEtList(ExecutionToken et,
			ArrayList<ExecutionToken> result) {
		// Pre-order: the token itself first, then each child's subtree in list order.
		result.add(et);
		List<ExecutionToken> etChilds = et.getExecutionTokens();
		for (ExecutionToken etChild : etChilds) {
			getEtList(etChild, result);
		}
		return result;
	}

	public DataVehicleManager getDataVehicleManager() {
		return this.dataVehicleManager;
	}

	public Map<String, List<ExecutionToken>> testSameQueryToken(
			ExecutionToken et) {
		// Groups every token of the subtree by absolute qualified name; two tokens named
		// "module/object" give one key with both tokens in pre-order.
		Map<String, List<ExecutionToken>> result = new HashMap<String, List<ExecutionToken>>();
		populateWithQueries(et, result);
		return result;
	}

	private void populateWithQueries(ExecutionToken et,
			Map<String, List<ExecutionToken>> result) {
		List<ExecutionToken> etList = null;
		if ((etList = result.get(et.getDataLink().getAbsoluteQName())) == null) {
			etList = new ArrayList<ExecutionToken>();
		}
		etList.add(et);
		// Removing and re-adding keeps one list per name, already holding the new token.
		result.remove(et.getDataLink().getAbsoluteQName());
		result.put(et.getDataLink().getAbsoluteQName(), etList);
		for (ExecutionToken etChild : et.getExecutionTokens()) {
			this.populateWithQueries(etChild, result);
		}
	}

	/**
	 * The live list; updateDataVehicles later changes its contents.
	 */
	public List<ILoadDriver> getDrivers() {
		return this.loadDrivers;
	}

	//desc: add all similar doors objects to one driver and form map driver -related driver 
	private Map<ILoadDriver, List<ILoadDriver>> resolveDoorsTokens(
			Map<ILoadDriver, List<ExecutionToken>> drvTokenMap) {
		// Greedy grouping: each pass takes the first unconsumed driver as leader and adds every
		// unconsumed driver canBeAdded accepts against that leader. Members are checked only
		// against the leader, not against each other. Drivers A, B and C, with B compatible with A
		// and C not, give {A: [B], C: []}.
		ILoadDriver currDriver = null;
		
		Set<ILoadDriver> drvs = drvTokenMap.keySet();
		Map<ILoadDriver, Boolean> consumedDriverMap = new HashMap<ILoadDriver, Boolean>();
		Map<ILoadDriver, List<ILoadDriver>> resultMap = new HashMap<ILoadDriver, List<ILoadDriver>>();
		
		// Leaves currDriver on some driver when the map is non-empty, so the while loop starts; an
		// empty map skips it and returns an empty result.
		for (ILoadDriver dr: drvs) {
			consumedDriverMap.put(dr, false);
			currDriver=dr;
		}
		
	
		
		while(currDriver!=null) {
	
			// currDriver ends null when every driver is consumed, which ends the while loop after
			// this pass.
			for(ILoadDriver dr:drvs) {
				currDriver = null;
				if (consumedDriverMap.get(dr) == false) {
					currDriver = dr;
					resultMap.put(currDriver, new ArrayList<ILoadDriver>());
					consumedDriverMap.put(dr, true);
					break;
				}
			}
			
			for(ILoadDriver dr:drvs) {
				// The consumed check comes first, so canBeAdded is never called with a null leader
				// on the last pass.
				if (consumedDriverMap.get(dr) == false && canBeAdded(currDriver, dr, drvTokenMap)) {
					consumedDriverMap.put(dr, true);
					resultMap.get(currDriver).add(dr);
				}
			}
		}
		return resultMap;
		
		
	}
	//desc: produce the nedeed result for the driver showing results are all tokens belonging for the created by him related drivers
	private Map<ILoadDriver, List<ExecutionToken>> getDriverRelTokens(
			Map<ILoadDriver, List<ILoadDriver>> drvMap,
			Map<ILoadDriver, List<ExecutionToken>> drvTokenMap) {
	
		// For each group the leader's tokens come first, then each member's in member order.
		Map<ILoadDriver, List<ExecutionToken>> result= new HashMap<ILoadDriver, List<ExecutionToken>>();
		for (ILoadDriver drv : drvMap.keySet()) {
			List<ExecutionToken> tokens = new ArrayList<ExecutionToken>();
			List<ILoadDriver> drvs = new ArrayList<ILoadDriver>();
			drvs.add(drv);
			
			for (ExecutionToken et : drvTokenMap.get(drv)) {
				tokens.add(et);
			}
			for (ILoadDriver relDrv : drvMap.get(drv)) {
				drvs.add(relDrv);
				for (ExecutionToken et : drvTokenMap.get(relDrv)) {
					tokens.add(et);
				}
			}
			
			
			// One list object is shared by every driver of the group, so a change made through one
			// driver shows for all.
			for(ILoadDriver relDrv: drvs) {
				result.put(relDrv, tokens);
			}

		}
		
		return result;
	}
	//desc: The conditions for adding 2 drivers to one are: 1. Same source 2. Compatible native filter and sort clauses 
	private boolean canBeAdded(ILoadDriver currDriver, ILoadDriver dr, 
			Map<ILoadDriver, List<ExecutionToken>> drvTokenMap) {
		
		// Lists from createDataVehicles hold at least one token each, and the first token of each
		// list stands for its driver's data source.
		List<ExecutionToken> currDrEts = drvTokenMap.get(currDriver);
		List<ExecutionToken> drEts = drvTokenMap.get(dr);
		
		if (!currDrEts.get(0).getDataLink().getSource().getDataSourceID().equals(drEts.get(0).getDataLink().getSource().getDataSourceID())) {
			return false; // they have different DS.
		}
		
		ExecutionToken currObjectToken=null;
		ExecutionToken objectToken=null;
		// When several tokens carry the object name, the last one is used.
		for (ExecutionToken et : currDrEts) {
			if (et.getDataLink().getAbsoluteQName().equals(MODULE_OBJECT)) {
				currObjectToken=et;
			} 
		}
		
		for (ExecutionToken et : drEts) {
			if (et.getDataLink().getAbsoluteQName().equals(MODULE_OBJECT)) {
				objectToken=et;
			} 
		}
		// Drivers without an object token are compatible; if only one side has an object token,
		// that token must use neither a native filter nor a native sort.
		if (currObjectToken==null && objectToken==null) {
			return true; // Nor the original driver neither dr produce objects - for now they are considered compactable
		} else if (currObjectToken==null && objectToken!=null) {
			if (objectToken.getFilter().isNative() || objectToken.getSort().isNative()) {
				return false;
			} 
			return true;
		} else if (currObjectToken!=null && objectToken==null) {
			if (currObjectToken.getFilter().isNative() || currObjectToken.getSort().isNative()) {
				return false;
			} 
			return true;
		} else {
			String currObjectTokenFilter=null;
			String currObjectTokenSort=null;
			String objectTokenFilter=null;
			String objectTokenSort=null;
			
			// An empty native filter or sort string is treated as absent on either side.
			if (objectToken.getFilter().getNativeFilter()!=null && objectToken.getFilter().getNativeFilter().length()==0) {
				objectTokenFilter=null;
			} else objectTokenFilter = objectToken.getFilter().getNativeFilter();
			
			if (objectToken.getSort().getNativeSort() !=null && objectToken.getSort().getNativeSort().length()==0) {
				objectTokenSort=null;
			} else objectTokenSort = objectToken.getSort().getNativeSort();
			
			if (currObjectToken.getFilter().getNativeFilter() !=null && currObjectToken.getFilter().getNativeFilter().length()==0) {
				currObjectTokenFilter=null;
			} else currObjectTokenFilter = currObjectToken.getFilter().getNativeFilter();
			
			if (currObjectToken.getSort().getNativeSort()!=null && currObjectToken.getSort().getNativeSort().length()==0) {
				currObjectTokenSort=null;
			} else currObjectTokenSort = currObjectToken.getSort().getNativeSort();
			
			
			// No native clause on either side means compatible.
			if (currObjectTokenFilter==null && currObjectTokenSort==null && objectTokenFilter==null && objectTokenSort==null) {
				return true;
			} else if (currObjectTokenFilter==null && objectTokenFilter!=null) {
				// The other driver may not add a native filter the leader lacks.
				return false;
			} else if (currObjectTokenSort==null && objectTokenSort!=null) {
				return false;
			} else if (currObjectTokenFilter==null && objectTokenFilter==null) {
				// With no filters on either side, both sorts must be equal; a leader sort against
				// no sort fails.
				if (currObjectTokenSort.equals(objectTokenSort)) return true;
				else return false;
			} else if (currObjectTokenSort == null && objectTokenSort == null) {
				// With no sorts on either side, both filters must be equal; a leader filter
				// against no filter fails.
				if (currObjectTokenFilter.equals(objectTokenFilter)) return true;
				else return false;
			} else {
				// Here the other filter is the raw string, so an empty other filter does not match
				// a leader filter; both filter and sort must match.
				if (currObjectTokenFilter.equals(objectToken.getFilter().getNativeFilter()) && currObjectTokenSort.equals(objectTokenSort)) return true;
				else return false;
			}

		}		
		
	}
	
}
