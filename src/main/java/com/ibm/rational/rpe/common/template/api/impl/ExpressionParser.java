package com.ibm.rational.rpe.common.template.api.impl;

import com.ibm.rational.rpe.common.data.expression.AbstractExpression;
import com.ibm.rational.rpe.common.data.expression.ConstantExpression;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.DocumentPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.data.expression.ResultType;
import com.ibm.rational.rpe.common.data.expression.ScriptExpression;
import com.ibm.rational.rpe.common.data.expression.ScriptExpressionPart;
import com.ibm.rational.rpe.common.data.expression.StyledTextExpression;
import com.ibm.rational.rpe.common.data.expression.SystemPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.VariableExpression;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Parses the expression texts of a template into expressions, resolving data
 * references against the schemas of the data links declared so far.
 * <ul>
 * <li><code>data:handle/name</code>: attribute or child element
 * <code>name</code> (or <code>_value</code>, the element text) of the record
 * of the data link <code>handle</code>;</li>
 * <li><code>var:name</code>, <code>doc:name</code>, <code>sys:name</code>: a
 * variable, a document property, a system property;</li>
 * <li><code>script:code</code>: JavaScript where <code>${handle/name}</code>,
 * <code>${var:name}</code>, <code>${doc:name}</code> and
 * <code>${sys:name}</code> refer to the same values;</li>
 * <li><code>styled:text</code>: styled text; <code>text:text</code> or any
 * other text: a constant.</li>
 * </ul>
 * Any of them may start with options <code>{type=date;pattern=...;locale=...}</code>
 * (type: auto, text, date, number, currency).
 */
class ExpressionParser
{
	/**
	 * A reference ends at its first '}', so "${a/b}" captures "a/b" and braces cannot nest.
	 */
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$
	/**
	 * The first matching prefix wins. None is a prefix of another, so the order does not change
	 * the result.
	 */
	private static final String[] KINDS = { "text:", "var:", "doc:", "sys:", "data:", "script:", "styled:" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private static final String VALUE = "_value"; //$NON-NLS-1$

	private Map<String, DataLink> links = null;

	/**
	 * @param links the data links declared so far, by handle
	 */
	ExpressionParser(Map<String, DataLink> links)
	{
		this.links = links;
	}

	/**
	 * @param text an expression text, may be null
	 * @return the expression, or null for a null text
	 * @throws TemplateException if the text is not well formed or refers to
	 *             data the schemas do not have
	 */
	IExpression parse(String text) throws TemplateException
	{
		if (text == null)
		{
			return null;
		}
		String body = text;
		String options = null;
		// Options run to the first '}' and count only when the text starts with '{' and a known
		// prefix follows. "{type=date}data:req/due" gives options "type=date" and body
		// "data:req/due", but "{x}" stays the constant "{x}".
		int end = text.indexOf('}');
		if (text.startsWith("{") && end > 0 && kindOf(text.substring(end + 1)) != null) //$NON-NLS-1$
		{
			options = text.substring(1, end);
			body = text.substring(end + 1);
		}
		String kind = kindOf(body);
		// A body with no known prefix is a constant as a whole, e.g. "Hello" or "foo:bar".
		String rest = kind == null ? body : body.substring(kind.length());
		AbstractExpression result = null;
		if (kind == null || kind.equals("text:")) //$NON-NLS-1$
		{
			result = new ConstantExpression(rest);
		}
		else if (kind.equals("var:")) //$NON-NLS-1$
		{
			result = new VariableExpression(rest);
		}
		else if (kind.equals("doc:")) //$NON-NLS-1$
		{
			result = new DocumentPropertyExpression(rest);
		}
		else if (kind.equals("sys:")) //$NON-NLS-1$
		{
			result = new SystemPropertyExpression(rest);
		}
		else if (kind.equals("data:")) //$NON-NLS-1$
		{
			result = parseData(rest, text);
		}
		else if (kind.equals("script:")) //$NON-NLS-1$
		{
			result = parseScript(rest, text);
		}
		else
		{
			// Only styled: can reach here, since kindOf returns one of KINDS.
			result = new StyledTextExpression(rest);
		}
		// Options apply to every kind, constants and scripts included.
		if (options != null)
		{
			setOptions(result, options, text);
		}
		return result;
	}

	/**
	 * @param handle the handle of a declared data link
	 * @param name an attribute or child element name, or "_value"
	 * @param text the expression text, for messages
	 * @return the data expression with its schema declarations
	 * @throws TemplateException if the link is not declared or its schema
	 *             element has no such attribute or child
	 */
	DataExpression makeDataExpression(String handle, String name, String text) throws TemplateException
	{
		// Only handles in the map can be referenced, so a link must be declared before any
		// expression uses it.
		DataLink link = links.get(handle);
		if (link == null)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.handle", //$NON-NLS-1$
					new String[] { text, handle }));
		}
		XSDElementDeclaration decl = link.getDeclaration();
		XSDTypeDefinition type = decl.getTypeDefinition();
		// "_value" is checked first, so an attribute or child named "_value" is never looked up.
		// The type is the element's own.
		if (VALUE.equals(name))
		{
			return new DataExpression(handle, name, null, null, type);
		}
		// Lookup order is attributes, then child elements, then wildcards. A name that is both an
		// attribute and a child resolves to the attribute.
		if (type instanceof XSDComplexTypeDefinition)
		{
			for (XSDAttributeUse use : ((XSDComplexTypeDefinition) type).getAttributeUses())
			{
				// Resolved so that an attribute given by reference yields the referenced
				// declaration, with its name and type.
				XSDAttributeDeclaration attribute = use.getAttributeDeclaration().getResolvedAttributeDeclaration();
				if (name.equals(attribute.getName()))
				{
					return new DataExpression(handle, name, attribute, null, attribute.getTypeDefinition());
				}
			}
		}
		// Child elements are searched only when no attribute matched.
		XSDSchemaAccessImpl access = new XSDSchemaAccessImpl();
		for (XSDElementDeclaration child : access.getElements(decl))
		{
			if (name.equals(child.getName()))
			{
				return new DataExpression(handle, name, null, child, child.getTypeDefinition());
			}
		}
		// An element or attribute wildcard admits any remaining name, with no declaration and a
		// null type.
		if (access.hasWildcard(decl) || (type instanceof XSDComplexTypeDefinition
				&& ((XSDComplexTypeDefinition) type).getAttributeWildcard() != null))
		{
			return new DataExpression(handle, name, null, null, null);
		}
		// The message gets the expression text, the name and the link's absolute qualified name.
		throw new TemplateException(Messages.getInstance().getMessage("template.error.attribute", //$NON-NLS-1$
				new String[] { text, name, link.getAbsoluteQName() }));
	}

	/**
	 * Returns the matching prefix with its colon, or null. Matching is case-sensitive.
	 */
	private static String kindOf(String text)
	{
		for (String kind : KINDS)
		{
			if (text.startsWith(kind))
			{
				return kind;
			}
		}
		return null;
	}

	private DataExpression parseData(String reference, String text) throws TemplateException
	{
		// The handle ends at the first '/', and both sides must be non-empty. "req/title" gives
		// handle "req" and name "title", "a/b/c" gives name "b/c", and "/t", "req/" and "req"
		// fail.
		int slash = reference.indexOf('/');
		if (slash <= 0 || slash == reference.length() - 1)
		{
			throw new TemplateException(Messages.getInstance().getMessage("template.error.expression", //$NON-NLS-1$
					new String[] { text }));
		}
		return makeDataExpression(reference.substring(0, slash).trim(), reference.substring(slash + 1).trim(), text);
	}

	private ScriptExpression parseScript(String code, String text) throws TemplateException
	{
		List<ScriptExpressionPart> parts = new ArrayList<ScriptExpressionPart>();
		List<DataExpression> references = new ArrayList<DataExpression>();
		List<String> aliases = new ArrayList<String>();
		// StringBuffer because Matcher.appendReplacement takes one.
		StringBuffer script = new StringBuffer();
		Matcher matcher = REFERENCE.matcher(code);
		while (matcher.find())
		{
			// References are trimmed, so "${ var:x }" works like "${var:x}".
			String reference = matcher.group(1).trim();
			String kind = kindOf(reference);
			ScriptExpressionPart part = null;
			ScriptExpressionPart.Kind partKind = "var:".equals(kind) ? ScriptExpressionPart.Kind.VARIABLE //$NON-NLS-1$
					: "doc:".equals(kind) ? ScriptExpressionPart.Kind.DOCUMENT_PROPERTY //$NON-NLS-1$
					: "sys:".equals(kind) ? ScriptExpressionPart.Kind.SYSTEM_PROPERTY : null; //$NON-NLS-1$
			if (partKind != null)
			{
				// The name after the prefix is not trimmed again.
				String name = reference.substring(kind.length());
				part = new ScriptExpressionPart(partKind, name, alias(name), null);
			}
			else if (kind == null)
			{
				DataExpression data = parseData(reference, text);
				// The data alias joins handle and name with '_', e.g. "req/due date" gives
				// "req_due_date".
				part = new ScriptExpressionPart(ScriptExpressionPart.Kind.DATA, data.getQName(),
						alias(data.getContext() + "_" + data.getQName()), data.getContext()); //$NON-NLS-1$
				// Checked before the alias is recorded below, so each data reference is kept once,
				// at its first use.
				if (!aliases.contains(part.getAlias()))
				{
					references.add(data);
				}
			}
			else
			{
				throw new TemplateException(Messages.getInstance().getMessage("template.error.expression", //$NON-NLS-1$
						new String[] { text }));
			}
			// A repeated reference adds no part but is still replaced in the code, e.g.
			// "${var:a}+${var:a}" gives "a+a" with one part.
			if (!aliases.contains(part.getAlias()))
			{
				aliases.add(part.getAlias());
				parts.add(part);
			}
			// quoteReplacement stops a '$' in an alias from being read as a group reference.
			matcher.appendReplacement(script, Matcher.quoteReplacement(part.getAlias()));
		}
		// Appends the code after the last reference; code with no references stays as is.
		matcher.appendTail(script);
		return new ScriptExpression(script.toString(), parts, references);
	}

	/**
	 * @return a JavaScript identifier made from a name
	 */
	private static String alias(String name)
	{
		// Every character other than letters, digits, '_' and '$' becomes '_'. "my-var" gives
		// "my_var", "1st" gives "_1st" and "" gives "_". "a-b" and "a.b" both give "a_b", so only
		// the first of them becomes a part.
		String alias = name.replaceAll("[^A-Za-z0-9_$]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		if (alias.length() == 0 || Character.isDigit(alias.charAt(0)))
		{
			alias = "_" + alias; //$NON-NLS-1$
		}
		return alias;
	}

	private static void setOptions(AbstractExpression expression, String options, String text) throws TemplateException
	{
		// Split at ';', so a value cannot hold ';'. The key ends at the first '=', so a value may
		// hold '='.
		for (String option : options.split(";")) //$NON-NLS-1$
		{
			int equal = option.indexOf('=');
			// Empty pieces, such as after a trailing ';', are skipped.
			if (option.trim().length() == 0)
			{
				continue;
			}
			// A piece with no '=' or no key before it is an error.
			if (equal <= 0)
			{
				throw new TemplateException(Messages.getInstance().getMessage("template.error.expression", //$NON-NLS-1$
						new String[] { text }));
			}
			String key = option.substring(0, equal).trim();
			String value = option.substring(equal + 1).trim();
			// Only "type" is checked, and it must be an exact ResultType name, e.g. "date" but not
			// "Date".
			if (key.equals("type")) //$NON-NLS-1$
			{
				try
				{
					expression.setResultType(ResultType.valueOf(value));
				}
				catch (IllegalArgumentException e)
				{
					throw new TemplateException(Messages.getInstance().getMessage("template.error.expression", //$NON-NLS-1$
							new String[] { text }), e);
				}
			}
			else
			{
				// Any other key is stored unchecked, and a later piece with the same key wins.
				expression.setProperty(key, value);
			}
		}
	}
}
