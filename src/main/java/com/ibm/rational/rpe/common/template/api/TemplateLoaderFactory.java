package com.ibm.rational.rpe.common.template.api;

import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.impl.XMLTemplateLoader;
import com.ibm.rational.rpe.common.utils.Credential;

/**
 * Gives the loader of a template.
 */
public class TemplateLoaderFactory
{
	/**
	 * @param templatePath the path or URL of the template
	 * @param credential the credential for a template given by URL, may be null
	 * @return a loader for the template
	 * @throws TemplateException if no template path is given
	 */
	public static TemplateLoader getLoader(String templatePath, Credential credential) throws TemplateException
	{
		// Null and empty paths are rejected before any loader exists. Every other path, file or
		// URL, gets the same XML loader.
		if (templatePath == null || templatePath.length() == 0)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.nopath")); //$NON-NLS-1$
		}
		// The path is not passed on here; callers give it to init.
		return new XMLTemplateLoader(credential);
	}
}
