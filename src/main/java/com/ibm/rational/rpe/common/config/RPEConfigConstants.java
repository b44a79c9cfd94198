package com.ibm.rational.rpe.common.config;

/**
 * Constants of the configuration and document specification files.
 */
public class RPEConfigConstants
{
	/**
	 * kind of feature file read by the ReportParser: the configuration (root
	 * tag "Config") or a document specification (root tag "Report")
	 */
	public enum schemaType
	{
		/**
		 * CONFIG stands for the root tag "Config", REPORT for the root tag "Report".
		 */
		CONFIG, REPORT
	}
}
