package com.ibm.rational.rpe.common.template.model;

import com.ibm.rational.rpe.common.dataset.DataSource;

import java.util.ArrayList;

import org.eclipse.xsd.XSDElementDeclaration;

/**
 * Binding of a template element to the records of a data source: the element
 * is repeated for every record the query gives.
 * <p>
 * Queries are paths of element names separated by '/', as in the XML data:
 * the absolute query starts with the name of the root element of the
 * data source's schema (e.g. <code>catalog/item</code>); the relative query
 * is the part below the context link (e.g. <code>note</code> under a context
 * link on <code>catalog/item</code>), or the whole query if there is no
 * context link. The handle names the link in expressions.
 */
public class DataLink
{
	private String handle = null;
	private String dataSourceID = null;
	private String relativeQName = null;
	private String absoluteQName = null;
	private DataLink context = null;
	private DataSource source = null;
	private XSDElementDeclaration declaration = null;
	/**
	 * A link always has a filter and a sort, both empty by default. TemplateVisitor relies on this
	 * and calls getFilter and getSort without null checks.
	 */
	private Filter filter = new Filter(null, null);
	private Sort sort = new Sort(new ArrayList<SortClause>(), null);
	/**
	 * 0 means every record.
	 */
	private int limit = 0;

	/**
	 * @param handle the name of the link in expressions
	 * @param source the data source queried
	 * @param relativeQName the query relative to the context link
	 * @param context the context link, or null
	 */
	public DataLink(String handle, DataSource source, String relativeQName, DataLink context)
	{
		this.handle = handle;
		this.source = source;
		// source must not be null, since its ID is read here.
		this.dataSourceID = source.getDataSourceID();
		this.relativeQName = relativeQName;
		this.context = context;
		// The absolute query is fixed from the context as it stands now. If the context's query or
		// relativeQName changes later, prepare must be called again.
		prepare();
	}

	/**
	 * computes the absolute query from the context link and the relative query
	 */
	public void prepare()
	{
		if (context == null)
		{
			absoluteQName = relativeQName;
		}
		else
		{
			// Example: context "catalog/item" with relative "note" gives "catalog/item/note". The
			// context must be prepared first, or its null absolute query gives "null/note".
			absoluteQName = context.getAbsoluteQName() + "/" + relativeQName; //$NON-NLS-1$
		}
	}

	public String getHandle()
	{
		return handle;
	}

	public String getDataSourceID()
	{
		return dataSourceID;
	}

	public DataSource getSource()
	{
		return source;
	}

	public String getRelativeQName()
	{
		return relativeQName;
	}

	public String getAbsoluteQName()
	{
		return absoluteQName;
	}

	/**
	 * @return the context link, or null for a top level query
	 */
	public DataLink getContext()
	{
		return context;
	}

	/**
	 * @return the schema element the query gives
	 */
	public XSDElementDeclaration getDeclaration()
	{
		return declaration;
	}

	public void setDeclaration(XSDElementDeclaration declaration)
	{
		this.declaration = declaration;
	}

	public Filter getFilter()
	{
		return filter;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	public Sort getSort()
	{
		return sort;
	}

	public void setSort(Sort sort)
	{
		this.sort = sort;
	}

	/**
	 * @return the maximum number of records, 0 for all
	 */
	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}
}
