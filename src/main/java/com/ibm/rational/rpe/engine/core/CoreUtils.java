package com.ibm.rational.rpe.engine.core;

import com.ibm.rational.rpe.common.config.RPEConfigConstants;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.api.TemplateLoader;
import com.ibm.rational.rpe.common.template.api.TemplateLoaderFactory;
import com.ibm.rational.rpe.common.template.api.impl.ReportParser;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides methods to do many apparently unrelated things to set up for generating the content
 * 
 *
 */
public class CoreUtils {
	
	/**
	 * Contains list of directories created for processing purpose.
	 */
	private List<String> dirlist = new ArrayList<String>();
	
	/**
	 * Loads a template into memory
	 * 
	 * @param String templateFilePath -the filesystem path of the template to load
	 *  
	 * @return template - a representation of the accessible data in memory in a convenient structure
	 * @throws RPEException
	 */
	public Template loadTemplate(String templateFilePath , Credential credential) throws RPEException{
		Template template = null;
		try {
			// Each load gets its own work directory under the product temp area, named by the
			// current time in milliseconds.
			String sessionWorkDir = AppUtils.getProductTemparea() + File.separator + System.currentTimeMillis();
			
			TemplateLoader loader = TemplateLoaderFactory.getLoader(templateFilePath, credential);

			loader.init(templateFilePath, sessionWorkDir);
			
			// cleanup deletes every directory recorded in this list.
			dirlist.add(sessionWorkDir); 
			
			template = loader.loadTemplate();
			
		} catch (TemplateException e) {	
			
			RPELog.getInstance().logMessage("3005", null, e, Messages.getInstance());
			
			throw new RPEException(e);
			
		}
		return template;
	}
	
	/**
	 * Parses a feature file into a feature structure
	 * 
	 * @param uri -the URI of the feature file
	 * @param type -the schema type of the feature file
	 * @return the parsed feature structure
	 * @throws RPEException
	 */
	private Feature loadFeatureFile(URI uri,RPEConfigConstants.schemaType type) throws RPEException {
		
		ReportParser configParser = new ReportParser();
		// initialize the driver to configure and then parse the document into the model
		configParser.initDriver(uri, type);
		Feature config = configParser.parseFeatureFile();
		return config;
	}
	
	/**
	 * The argument is parsed as a URI, not as a plain file path, so it must be in URI syntax; a
	 * syntax error is logged and rethrown as RPEException.
	 */
	public Feature loadConfiguration(String configFilePath) throws RPEException {
		Feature config = null;
		try{	
		URI configUri = new URI(configFilePath);
		config = loadFeatureFile(configUri,RPEConfigConstants.schemaType.CONFIG);
		}catch(URISyntaxException e ){
			RPELog.getInstance().logMessage("3004", null, e, Messages.getInstance());
			throw new RPEException(Messages.getInstance().getMessage("engine.core.invalid_configuration_URI"), e);
		}
		return(config);
	}
	
	/**
	 * Forms the feature structure from the document specification
	 * 
	 * @param configFilePath -the file system path of the report specification
	 * @return an RPERuntime feature structure
	 * @throws RPEException
	 */
	public Feature loadRuntime(String configFilePath) throws RPEException {		
		Feature runtime = null;
		try {	
			URI configUri = new URI(configFilePath);
			runtime = loadFeatureFile(configUri , RPEConfigConstants.schemaType.REPORT);
		}catch(URISyntaxException e ){
			throw new RPEException(Messages.getInstance().getMessage("engine.core.invalid_docspec_URI"), e);
		}
		// A specification without a version property gets a read-only, visible "1.0" version. It
		// is placed after the build property under Report->Runtime->Metadata, but only when that
		// feature exists.
		Property propver = PropertyUtils.findPropertyDeep(runtime,"version");
		if( propver == null){
			propver = PropertyUtils.makeProperty("version","","1.0"); 
			propver.setEditable(false);
			propver.setVisible(true);
			
			String searchPath = "Report->Runtime->Metadata";
			List<Feature> result = FeatureUtils.findFeatures(runtime,searchPath); 
			if(result.size() > 0){
				Property propbuild = PropertyUtils.findPropertyDeep(runtime,"build");
				result.get(0).addPropertyAfter(propver, propbuild);
			}
		}
		if( propver.getValue() != null ){
			String version = propver.getValue().getRawValue();
			
			// An empty version or "1.1" is accepted silently. Any other version is compared
			// numerically, and only one newer than 1.1 is logged. Text that does not parse becomes
			// 0.0 and is never logged. Example: "1.2" is logged and "1.0" is not.
			if(version.length() != 0 && !(version.equals("1.1")) ){
				String rpjVersion = "1.1"; // Engine currently supports this version of the RPJ
				
				double current_ver = NumberUtils.parseDouble(rpjVersion,0.0);
				double loaded_ver = NumberUtils.parseDouble(version,0.0);
				if(current_ver < loaded_ver){				
					RPELog.getInstance().logMessage("3006",new String[]{ version }, null, Messages.getInstance());	
				}
			}
		}
		return(runtime);
	}
	
	/**
	 * Deletes the files & directories created due to the report job.
	 */
	public void cleanup(){
		
		// Entries stay in the list after deletion, so a second call tries the same directories
		// again.
		Iterator<String> itr = dirlist.iterator();
		while(itr.hasNext()){		
			FileUtils.deleteDirectory(new File(itr.next()));
		}
	}
}
