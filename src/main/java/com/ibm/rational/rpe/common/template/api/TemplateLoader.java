package com.ibm.rational.rpe.common.template.api;

import com.ibm.rational.rpe.common.template.model.Template;

/**
 * Reads a template into a {@link Template} and gives local files for its
 * entries (schemas, images, style files).
 */
public interface TemplateLoader
{
	/**
	 * @param templatePath the path or URL of the template
	 * @param workDir a folder for the files the loader makes (removed by the
	 *            caller after the run)
	 * @throws TemplateException if the template cannot be fetched
	 */
	void init(String templatePath, String workDir) throws TemplateException;

	/**
	 * @return the template model
	 * @throws TemplateException if the template cannot be read or does not
	 *             match the schemas of its data sources
	 */
	Template loadTemplate() throws TemplateException;

	/**
	 * @param entry the path of an entry, relative to the template file
	 * @return the path of a local file holding the entry
	 * @throws TemplateException if the template has no such entry
	 */
	String getEntryPath(String entry) throws TemplateException;

	/**
	 * @return whether the template carries a valid signature
	 */
	boolean isSigned();
}
