package com.ibm.rational.rpe.common.template.model;

/**
 * Page layout of a template with its header and footer element trees.
 */
public class MasterPage
{
	private String id = null;
	private boolean isDefault = false;
	/**
	 * Layout, header and footer are stored as given and may be null. TemplateVisitor.accept skips
	 * a null header or footer.
	 */
	private FormatInfo layout = null;
	private Element header = null;
	private Element footer = null;

	/**
	 * @param id the master page name
	 * @param isDefault whether it is the default master page
	 * @param layout the page setup
	 * @param header the header element (tag "header")
	 * @param footer the footer element (tag "footer")
	 */
	public MasterPage(String id, boolean isDefault, FormatInfo layout, Element header, Element footer)
	{
		this.id = id;
		this.isDefault = isDefault;
		this.layout = layout;
		this.header = header;
		this.footer = footer;
	}

	public String getId()
	{
		return id;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public FormatInfo getLayout()
	{
		return layout;
	}

	public Element getHeader()
	{
		return header;
	}

	public Element getFooter()
	{
		return footer;
	}
}
