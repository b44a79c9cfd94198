package com.ibm.rational.rpe.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;

/**
 * Queries on an XSD schema (org.eclipse.xsd). A query is a path of element
 * names separated by '/', starting with a global element of the schema, as
 * the XML data nests them (e.g. <code>catalog/item/note</code>).
 */
public class XSDSchemaAccessImpl
{
	private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml"; //$NON-NLS-1$

	/**
	 * Null after the no-argument constructor. Then getElementDecl and getSeqAfterElemList throw on
	 * their first step, while the methods taking a declaration still work.
	 */
	private XSDSchema schema = null;

	/**
	 * for the queries on element declarations only
	 */
	public XSDSchemaAccessImpl()
	{
	}

	/**
	 * @param schema the schema queried, an XSDSchema
	 */
	public XSDSchemaAccessImpl(Object schema)
	{
		this.schema = (XSDSchema) schema;
	}

	/**
	 * @param query a path of element names
	 * @return the declaration of the last element of the path, or null if the
	 *         schema does not have that path
	 */
	public XSDElementDeclaration getElementDecl(String query)
	{
		XSDElementDeclaration decl = null;
		// Example: "catalog/item" finds the global catalog, then item among catalog's children.
		String[] names = query.split("/"); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++)
		{
			// Only the first name is looked up among global elements; each later name is looked up
			// among the children of the previous match.
			Collection<XSDElementDeclaration> candidates = i == 0 ? schema.getElementDeclarations() : getElements(decl);
			decl = null;
			for (XSDElementDeclaration candidate : candidates)
			{
				if (names[i].equals(candidate.getName()))
				{
					// Resolved so that an element ref leads to the referenced declaration and its
					// type.
					decl = candidate.getResolvedElementDeclaration();
					// The first match wins when a content model names the same child twice.
					break;
				}
			}
			if (decl == null)
			{
				return null;
			}
		}
		return decl;
	}

	/**
	 * @param decl an element declaration
	 * @return the declarations of its child elements, in schema order, with
	 *         references resolved
	 */
	public Collection<XSDElementDeclaration> getElements(XSDElementDeclaration decl)
	{
		List<XSDElementDeclaration> result = new ArrayList<XSDElementDeclaration>();
		XSDParticle particle = getParticle(decl);
		if (particle != null)
		{
			// A simple type or simple content has no particle, so the list stays empty.
			collect(particle.getContent(), result, null);
		}
		return result;
	}

	/**
	 * @param query a path of element names
	 * @return the names of the elements that follow the last element of the
	 *         path in its parent's content model
	 */
	public Collection<String> getSeqAfterElemList(String query)
	{
		List<String> result = new ArrayList<String>();
		int index = query.lastIndexOf('/');
		// A single name has no parent in the path, so nothing follows it.
		if (index == -1)
		{
			return result;
		}
		XSDElementDeclaration parent = getElementDecl(query.substring(0, index));
		if (parent == null)
		{
			return result;
		}
		String name = query.substring(index + 1);
		boolean after = false;
		for (XSDElementDeclaration child : getElements(parent))
		{
			// Choice and all groups are flattened like sequences, so their alternatives count as
			// following too. Example: children a, b, c with query "p/b" gives [c]. A later repeat
			// of the name is added like any other child.
			if (after)
			{
				result.add(child.getName());
			}
			else if (name.equals(child.getName()))
			{
				after = true;
			}
		}
		return result;
	}

	/**
	 * @param decl an element declaration
	 * @return true if its content model allows any element (xs:any)
	 */
	public boolean hasWildcard(XSDElementDeclaration decl)
	{
		XSDParticle particle = getParticle(decl);
		if (particle == null)
		{
			return false;
		}
		List<XSDWildcard> wildcards = new ArrayList<XSDWildcard>();
		// A null element list means only wildcards are gathered.
		collect(particle.getContent(), null, wildcards);
		return !wildcards.isEmpty();
	}

	/**
	 * @param decl an element declaration
	 * @return true if the element holds mixed content (text between child
	 *         elements), which is read as one value
	 */
	public boolean isAttributeElement(XSDElementDeclaration decl)
	{
		XSDTypeDefinition type = decl.getResolvedElementDeclaration().getTypeDefinition();
		// Only a complex type can be mixed; a simple type always gives false.
		return type instanceof XSDComplexTypeDefinition && ((XSDComplexTypeDefinition) type).isMixed();
	}

	/**
	 * @param decl an element declaration
	 * @return true if the element, its type or one of its child elements
	 *         belongs to the XHTML namespace
	 */
	public boolean isXHTML(XSDElementDeclaration decl)
	{
		XSDElementDeclaration resolved = decl.getResolvedElementDeclaration();
		if (XHTML_NAMESPACE.equals(resolved.getTargetNamespace()))
		{
			return true;
		}
		XSDTypeDefinition type = resolved.getTypeDefinition();
		if (type != null && XHTML_NAMESPACE.equals(type.getTargetNamespace()))
		{
			return true;
		}
		// Only direct children are checked, not their descendants.
		for (XSDElementDeclaration child : getElements(resolved))
		{
			if (XHTML_NAMESPACE.equals(child.getTargetNamespace()))
			{
				return true;
			}
		}
		return false;
	}

	private XSDParticle getParticle(XSDElementDeclaration decl)
	{
		XSDTypeDefinition type = decl.getResolvedElementDeclaration().getTypeDefinition();
		// A complex type with simple content has a simple type as its content type, not a
		// particle, so this gives null.
		if (type instanceof XSDComplexTypeDefinition
				&& ((XSDComplexTypeDefinition) type).getContentType() instanceof XSDParticle)
		{
			return (XSDParticle) ((XSDComplexTypeDefinition) type).getContentType();
		}
		return null;
	}

	/**
	 * walks a content model, adding its element declarations and/or its
	 * wildcards to the given lists (either may be null)
	 */
	private void collect(XSDParticleContent content, List<XSDElementDeclaration> elements, List<XSDWildcard> wildcards)
	{
		if (content instanceof XSDElementDeclaration)
		{
			if (elements != null)
			{
				elements.add(((XSDElementDeclaration) content).getResolvedElementDeclaration());
			}
		}
		else if (content instanceof XSDWildcard)
		{
			if (wildcards != null)
			{
				wildcards.add((XSDWildcard) content);
			}
		}
		else if (content instanceof XSDModelGroupDefinition)
		{
			// A group reference is followed to the group it names.
			collect(((XSDModelGroupDefinition) content).getResolvedModelGroupDefinition().getModelGroup(), elements, wildcards);
		}
		else if (content instanceof XSDModelGroup)
		{
			// Nested groups are walked depth first, which keeps the schema order of the elements.
			for (XSDParticle particle : ((XSDModelGroup) content).getContents())
			{
				collect(particle.getContent(), elements, wildcards);
			}
		}
	}
}
