package com.ibm.rational.rpe.engine.output.render;

import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.DOORSUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URIUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;

import java.io.IOException;
import java.util.HashMap;

public class RendererUtils {
    /**
     * Works on a copy of source and sets fmtprop to fmtval, adding it at the top level when no
     * property of that name exists anywhere in the copy.
     */
    public static FormatInfo mergeFormatInfo(FormatInfo source, String fmtfeat, String fmtprop, String fmtval) {
        FormatInfo format = source.copyFormatInfo();
        Property prop = PropertyUtils.findPropertyDeep(format, fmtprop);
        if (prop == null) {
            format.addProperty(PropertyUtils.makeProperty(fmtprop, "", fmtval));
        } else {
            // Set a new value instead of modifying the existing one
            Value valTrue = new Value("", fmtval);
            prop.setValue(valTrue);
        }
        return format;
    }

    /**
     * Copies the value of the property named name from anywhere in src and does nothing if src
     * lacks it. The Value object is shared, not copied.
     */
    public static void copyProperty(Feature dst, Feature src, String name) {
        Property propsrc = PropertyUtils.findPropertyDeep(src, name);
        if (propsrc == null)
            return;

        Property propdst = PropertyUtils.findPropertyDeep(dst, name);
        if (propdst == null) {
            propdst = PropertyUtils.makeProperty(name, null, null);
            dst.addProperty(propdst);
        }
        propdst.setValue(propsrc.getValue());
    }

    public static Property getProperty(FormatInfo format, RPEMetadata metadata, String property, String globalValue)
    {
    	String propval = null;
		Property prop = PropertyUtils.findPropertyDeep(format, property);
		if(null != prop)
			propval = prop.getValue().getRawValue();
		// A missing or empty value on the format falls back to globalValue.
		if(null == propval || propval.length()==0)
		{
			// globalValue must not be null here, since it is compared with global just below.
			propval = globalValue;
		}
		// "global" means the value is taken from the metadata
		if(propval.equals("global")) 
		{
    		// With global, the metadata's property replaces the one from the format, and it may be
    		// null.
    		prop = metadata.getProperty(property);
		}
		return prop;
    }
    
	/**
	 * This method takes a URL to an artifact in the token, downloads its embedded content
	 * and then generates a corresponding new url.
	 * 
	 * @param token
	 *            The RenderToken that we are processing.
	 * @param provider
	 *            The provider used to cache the resource
	 * @return The new artifact url
	 */
	public static String downloadArtifact(RenderToken token, URLDataProvider provider)
	{
		// get the feature to gather back
		Feature sourceContext = token.getSourceContext();
		// The credential stays null when the token has no source feature. A missing username,
		// password or cookies value becomes an empty string.
		Credential credential = null;
		if(sourceContext != null)
		{
			String username = "";
			String password = "";
			String cookies = "";
			Property prop = null;
			prop = PropertyUtils.findPropertyDeep(sourceContext, "username");
			if(prop != null && prop.getValue() != null)
				username = prop.getValue().getRawValue();
			prop = PropertyUtils.findPropertyDeep(sourceContext, "password");
			if(prop != null && prop.getValue() != null)
				password = prop.getValue().getRawValue();
			prop = PropertyUtils.findPropertyDeep(sourceContext, "cookies");
			if(prop != null && prop.getValue() != null)
				cookies = prop.getValue().getRawValue();
			credential = new Credential(username, password, cookies);
		}

		// get the repository specific url of the image
		String artifactURL = token.getValue().getRawValue();
		// Existing local files and values that start with resources are returned as they are,
		// without a download.
		if(FileUtils.fileExists(artifactURL))
			return artifactURL;
		if(artifactURL.indexOf("resources") == 0)
			return artifactURL;

		// cache the image
		boolean retry = false;
		String downloadedImage = "";
		try {
			// If the cached path does not exist, the URL is kept unchanged.
			downloadedImage = provider.cacheResource(artifactURL, credential);
			if (FileUtils.fileExists(downloadedImage))
				artifactURL = downloadedImage;
		} catch (IOException e) {
			// retry again with an encoded version of the URI
			retry = true;
		} catch (RPEException e) {
			retry = true;
		}
		// The second attempt uses the encoded URI; a failure is only logged, and the encoded URL
		// is then returned.
		if (retry) {
			// encode the URI
			artifactURL = URIUtils.encodeURI(artifactURL);
			try {
				downloadedImage = provider.cacheResource(artifactURL, credential);
				if (FileUtils.fileExists(downloadedImage))
					artifactURL = downloadedImage;
			} catch (IOException e) {
				RPELog.getInstance().logMessage("3079", new String[] { artifactURL }, e, Messages.getInstance());
			} catch (RPEException e) {
				RPELog.getInstance().logMessage("3080", new String[] { artifactURL }, e, Messages.getInstance());
			}
		}
		return artifactURL;
	}
	
	// cache of prepared DOORS version strings, keyed by the raw version value
	private static HashMap<String, String> mapDRMLVersions = new HashMap<String, String>();

	/**
	 * @param token
	 * @return a boolean indicating if version of drml for token is at least DRML 9.3.
     */
	public static boolean getIsGreaterOrEqualVersion(RenderToken token)
	{
    	// A missing doors_version property or value counts as older than 9.3.
    	Property propVersion = PropertyUtils.findProperty(token.getSourceContext(), "doors_version");
    	if(propVersion!=null && propVersion.getValue()!=null)
    	{
			String rawval = propVersion.getValue().getRawValue();
			// Each distinct raw version is prepared once and then reused by all later tokens.
			String version = mapDRMLVersions.get(rawval);
			if(null == version)
			{
				version = DOORSUtils.prepareDOORSVersion(rawval);
    			mapDRMLVersions.put(rawval, version);
			}
    		// Plain string comparison, so versions are ordered correctly only when they share this
    		// zero-padded dotted layout.
    		if(version.compareTo("09.03.00.00")>=0)
    		{
    			return true;
    		}
    	}
    	return false;
	}
}
