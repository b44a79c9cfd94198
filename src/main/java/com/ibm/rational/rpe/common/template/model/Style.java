package com.ibm.rational.rpe.common.template.model;

/**
 * Named style of a template. Its format information holds either format
 * properties ("style type", "bold" ...) or "style" features naming style files
 * ("style location", a template entry).
 */
public class Style
{
	private String id = null;
	/**
	 * The given FormatInfo is held itself. Call copyFormatInfo before changing it when it is
	 * shared.
	 */
	private FormatInfo formatInfo = null;

	/**
	 * @param id the style name
	 * @param formatInfo the style format
	 */
	public Style(String id, FormatInfo formatInfo)
	{
		this.id = id;
		this.formatInfo = formatInfo;
	}

	public String getId()
	{
		return id;
	}

	public FormatInfo getFormatInfo()
	{
		return formatInfo;
	}
}
