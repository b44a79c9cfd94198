package com.ibm.rational.rpe.engine.output.driver.html;

/**
 * The HTML form given to a formatted element: the tag it is written with and
 * the CSS classes its style was written under.
 */
public class ElementStyle
{
	private String elemName = null;

	private String classes = null;

	/**
	 * Create the style of an element.
	 * 
	 * @param elemName
	 *            the HTML tag name, may be null
	 * @param classes
	 *            the CSS class names
	 */
	public ElementStyle(String elemName, String classes)
	{
		// Both values are kept as given; a null tag name is allowed and the classes are not
		// checked.
		this.elemName = elemName;
		this.classes = classes;
	}

	/**
	 * @return the HTML tag name, may be null
	 */
	public String getElemName()
	{
		return elemName;
	}

	/**
	 * @return the CSS class names
	 */
	public String getClasses()
	{
		return classes;
	}
}
