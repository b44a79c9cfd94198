package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.data.expression.IExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the element tree of a template: a tag ("paragraph", "table",
 * "row", "cell", "text" ...), an id, format information, an optional
 * condition and content, an optional data link repeating the element for
 * every record, variable assignments and child elements.
 */
public class Element
{
	private String id = null;
	private String tag = null;
	private Element parent = null;
	private List<Element> elements = new ArrayList<Element>();
	/**
	 * Never null, so TemplateVisitor walks the format info of every element without a check.
	 */
	private FormatInfo formatInfo = new FormatInfo();
	private IExpression condition = null;
	private IExpression content = null;
	private DataLink data = null;
	/**
	 * Both recursion fields are kept as number strings, not ints. "0" means no recursion.
	 */
	private String recursiveLevel = "0"; //$NON-NLS-1$
	private String recursiveSegments = "0"; //$NON-NLS-1$
	/**
	 * Never null. It is empty when the element assigns nothing.
	 */
	private Assignments assignments = new Assignments();

	/**
	 * @param id the element id
	 * @param tag the element tag
	 * @param parent the parent element, or null for a root; the new element is
	 *            added to the parent's children
	 */
	public Element(String id, String tag, Element parent)
	{
		this.id = id;
		this.tag = tag;
		this.parent = parent;
		// Joining the parent's list here is how an element enters the tree. Siblings are kept in
		// creation order.
		if (parent != null)
		{
			parent.elements.add(this);
		}
	}

	public String getId()
	{
		return id;
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * @return the parent element, or null
	 */
	public Element getParent()
	{
		return parent;
	}

	/**
	 * @return the child elements, in template order
	 */
	public List<Element> getElements()
	{
		// The list itself is returned. Adding to it directly does not change the child's parent,
		// which stays as given to the constructor.
		return elements;
	}

	public FormatInfo getFormatInfo()
	{
		return formatInfo;
	}

	/**
	 * @return the condition that must not evaluate to "false", or null
	 */
	public IExpression getCondition()
	{
		return condition;
	}

	public void setCondition(IExpression condition)
	{
		this.condition = condition;
	}

	/**
	 * @return the content expression, or null
	 */
	public IExpression getContent()
	{
		return content;
	}

	public void setContent(IExpression content)
	{
		this.content = content;
	}

	/**
	 * @return the data link, or null
	 */
	public DataLink getData()
	{
		return data;
	}

	public void setData(DataLink data)
	{
		this.data = data;
	}

	/**
	 * @return the recursion depth as a number string, "0" if not recursive
	 */
	public String getRecursiveLevel()
	{
		return recursiveLevel;
	}

	public void setRecursiveLevel(String recursiveLevel)
	{
		this.recursiveLevel = recursiveLevel;
	}

	/**
	 * @return the number of query segments repeated by the recursion, as a
	 *         number string
	 */
	public String getRecursiveSegments()
	{
		return recursiveSegments;
	}

	public void setRecursiveSegments(String recursiveSegments)
	{
		this.recursiveSegments = recursiveSegments;
	}

	/**
	 * @return the variable assignments, never null
	 */
	public Assignments getAssignments()
	{
		return assignments;
	}
}
