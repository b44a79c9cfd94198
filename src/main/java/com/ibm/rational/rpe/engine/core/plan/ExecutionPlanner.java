/*
 * Turns a template into an ExecutionSession by building a tree of ExecutionTokens, one per element
 * that carries a data link, nested to follow the element hierarchy. planSession runs the steps in
 * order: buildExecutionTokens fills tokens, elements, dataLinkMap and
 * elementExecutionTokenHierarchyMap; preprocessToken marks complex values and attribute elevations
 * from the XSD schema; then each gathered data expression is matched to tokens whose data link
 * handle equals the expression's context. These fields accumulate and are never reset, so a second
 * planSession on the same instance would reuse earlier tokens, ids and counts.
 */
package com.ibm.rational.rpe.engine.core.plan;

import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.data.expression.ScriptExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.visitor.EmptyTemplateConsumer;
import com.ibm.rational.rpe.common.template.visitor.TemplateVisitor;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.load.model.AliasValue;
import com.ibm.rational.rpe.engine.load.model.ElementDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The execution planner builds an "execution plan" from the given template.
 * The execution plan details how the engine will retrieve data from the data links
 * inside the template and how it will populate template instances.
 */
public class ExecutionPlanner {

	/**
	 * Template consumer that collects every data expression a TemplateVisitor reaches, flattening
	 * script expressions into the data references they hold.
	 */
	private class DataExpressionGatherer extends EmptyTemplateConsumer {
		
		private List<DataExpression> expressions;
		
		/**
		 * Make a new data expression gatherer.
		 */
		public DataExpressionGatherer()
		{
			expressions = new ArrayList<DataExpression>();
		}
		
		/**
		 * Get the data expressions found.
		 * @return the data expressions.
		 */
		public List<DataExpression> getDataExpressions()
		{
			// Returns the live list, not a copy; planSession reads it only after the visit has
			// finished.
			return expressions;
		}
		
		// collects data expressions and the data references of script expressions
		@Override
		public void consumeExpression(IExpression expression) throws RPEException {
			// A data expression is kept as is, while a script adds each of its data references, so
			// one script can add several entries and repeated references are all kept.
			if (expression instanceof DataExpression) {
				expressions.add((DataExpression) expression);
			} else if (expression instanceof ScriptExpression) {
				ScriptExpression script = (ScriptExpression) expression;
				expressions.addAll(script.getDataReferences());
			}
		}
		
		// same as consumeExpression, but failures are logged instead of thrown
		@Override
		public void consumeUnknownEntity(Object obj) {
			if (obj instanceof DataExpression) {
				expressions.add((DataExpression) obj);
			} else if (obj instanceof ScriptExpression) {
				ScriptExpression script = (ScriptExpression) obj;
				try {
					expressions.addAll(script.getDataReferences());
				} catch (RPEException e) {
					// A script whose references cannot be read is logged as message 3021 and
					// skipped, so none of its references reach the list.
					RPELog log = RPELog.getInstance();
					log.logMessage("3021", null, e, Messages.getInstance());
				}
			}
		}
	}

	/**
	 * Maps each data link to the decimal id given to its token.
	 */
	private HashMap<DataLink, String> dataLinkMap = new HashMap<DataLink, String>();
	/**
	 * Next token id, raised once per element with data, so ids run 0, 1, 2 and so on in
	 * depth-first document order.
	 */
	private int dataLinkIndex = 0;
	/**
	 * Counts expression-to-token matches; planSession compares it with the number of gathered
	 * expressions.
	 */
	private int matchedReferences = 0;
	/**
	 * Data-carrying ancestors of the element being visited, innermost on top.
	 */
	private Stack<Element> elements = new Stack<Element>();
	/**
	 * Root tokens only; nested tokens hang off their parent token.
	 */
	private List<ExecutionToken> tokens = new ArrayList<ExecutionToken>();
	/**
	 * Lets a child find the token of its nearest data-carrying ancestor through the elements
	 * stack.
	 */
	private HashMap<Element, ExecutionToken> elementExecutionTokenHierarchyMap =
			new HashMap<Element, ExecutionToken>();

	/**
	 * Construct an execution plan for our data stream
	 * 
	 * @param template
	 *            The template.
	 * 
	 * @param templSpec
	 *            The template spec.
	 */
	public ExecutionSession planSession(Template template, RPETemplate templSpec) throws RPEException {
		ExecutionSession session = new ExecutionSession();
		session.setTemplate(template);
		session.setTemplateSpec(templSpec);

		List<DataSource> dataSources = template.getDataset();
		for (DataSource dataSource : dataSources) {
			session.addDataSource(dataSource);
		}

		// Builds the token tree from each top-level content element.
		for (Element element : template.getContent().getElements()) {
			buildExecutionTokens(element);
		}
		
		// build other information for each token...
		for (ExecutionToken token : tokens) {
			// preprocessToken recurses into child tokens itself, so it is called only for roots.
			preprocessToken(token);
		}

		// tokens without a data link context hang directly off the session
		for (ExecutionToken token : tokens) {

			// Only roots whose data link has no context become session entries; other roots are
			// still preprocessed and still receive references below.
			if (token.getDataLink().getContext() == null)
				session.addExecutionToken(token);
		}

		DataExpressionGatherer gatherer = new DataExpressionGatherer();
		
		// Walks the whole template and feeds each expression or unknown entity to the gatherer.
		TemplateVisitor visitor = new TemplateVisitor(template);
		visitor.accept(gatherer);

		// now we have a list of data expressions.  we have to match them up
		// against the elements we created above and match up the appropriate
		// attributes.
		List<DataExpression> references = gatherer.getDataExpressions();

		// Each reference is tried against every root and its descendants; with 3 references that
		// each match exactly one token, matchedReferences ends at 3 and the check passes.
		for (DataExpression reference : references) {
			for (ExecutionToken token : tokens) {
				buildTokensReference(token, reference);
			}
		}
		
		// check if there is a dangling data reference
		if (matchedReferences != references.size())
		{
			// A reference whose context names no token's data link handle leaves the count short
			// and aborts planning.
			throw new RPEException(new Exception(Messages.getInstance()
					.getMessage("engine.core.error.danglingDataReference")));
		}

		return session;
	}

	/**
	 * Reads an elevation annotation node into an ElementDescription from its elem_query and
	 * elem_value attributes plus one AliasValue per child clause element; returns null for a node
	 * without a local name, with another name, or without attributes.
	 */
	private ElementDescription parseAnnotatedElevation(Node node) {
		if (node.getLocalName() == null)
			return null;
		
		if (!node.getLocalName().equals("elevation"))
			return null;
		
		NamedNodeMap elevation_attrs = node.getAttributes();
		if (elevation_attrs == null)
			return null;
		
		ElementDescription elevation = new ElementDescription(); 
		
		for (int i = 0; i < elevation_attrs.getLength(); i++) {
			Node attrib = elevation_attrs.item(i);
			// Other attributes are ignored, and a missing one leaves that field unset.
			if (attrib.getLocalName().equals("elem_query")) {
				elevation.setElementQuery(attrib.getTextContent());
			} else if (attrib.getLocalName().equals("elem_value")) {
				elevation.setElementValue(attrib.getTextContent());
			} 
		}
		
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node clause_node = node.getChildNodes().item(i);
			// Text nodes and other nodes without a local name are skipped, as are children not
			// named clause.
			if (clause_node.getLocalName() == null)
				continue;
			
			if (!clause_node.getLocalName().equals("clause"))
				continue;
			
			NamedNodeMap clause_attrs = clause_node.getAttributes();
			if (clause_attrs == null)
				continue;
			
			AliasValue clause = new AliasValue();
			
			for (int j = 0; j < clause_attrs.getLength(); j++) {
				Node attrib = clause_attrs.item(j);
				if (attrib.getLocalName().equals("attribute")) {
					clause.setAliasName(attrib.getTextContent());
				} else if (attrib.getLocalName().equals("value")) {
					clause.setAliasValue(attrib.getTextContent());
				} 
			}
			
			// Without a value attribute the clause's text becomes the alias value, so a clause
			// with attribute a and text x gives alias a with value x.
			if (clause.getAliasValue() == null)
				clause.setAliasValue(clause_node.getTextContent());
			elevation.addClause(clause);
		}
		return elevation;
	}
	
	/**
	 * True only for a node whose local name is trs_composite; its content is not examined.
	 */
	private boolean parseAnnotatedCompositeValue(Node node) {
		if (node.getLocalName() == null)
			return false;
		
		if (!node.getLocalName().equals("trs_composite"))
			return false;
		
		return true;
	}

	/**
	 * Scans the direct children of each appinfo element of the annotation; a null annotation means
	 * not composite.
	 */
	private boolean isCompositeValue(XSDAnnotation annotation) { 
		if (annotation == null)
			return false;
		
		EList<org.w3c.dom.Element> applications = annotation.getApplicationInformation();
		for (org.w3c.dom.Element elem : applications) {
			for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
				Node node = elem.getChildNodes().item(i);
				if (parseAnnotatedCompositeValue(node)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Post-order: children are handled before this token's own flags and attribute elements are
	 * set.
	 */
	private void preprocessToken(ExecutionToken token) {
		// process the children first...
		for (ExecutionToken etChild : token.getExecutionTokens()) 
			preprocessToken(etChild);

		DataLink dl = token.getDataLink();
		// Tokens without a data link, declaration or type gain no flags.
		if (dl == null)
			return;
		
		XSDElementDeclaration decl = token.getDataLink().getDeclaration();
		if (decl == null)
			return;
		
		XSDTypeDefinition type = decl.getType();
		if (type == null)
			return;
		
		// attribute elements, composite values, XHTML and wildcard-only elements
		// are all flagged as "complex values".
		XSDSchemaAccessImpl schemaAccess = new XSDSchemaAccessImpl();
		// Each check can only set the flag, never clear it, so any one match makes the token a
		// complex value.
		if (schemaAccess.isAttributeElement(decl))
			token.setComplexValue(true);
		
		if (isCompositeValue(type.getAnnotation()) || isCompositeValue(decl.getAnnotation()))
			token.setComplexValue(true);
		
		if (schemaAccess.isXHTML(decl))
			token.setComplexValue(true);
		
		// an element with no child elements but a schema wildcard is a "complex value".
		if (schemaAccess.getElements(decl).isEmpty() && schemaAccess.hasWildcard(decl)) {
			token.setComplexValue(true);
		}
		
		// if not a complex type skip any attribute data requirements...
		if (!(type instanceof XSDComplexTypeDefinition))
			return;
		
		XSDComplexTypeDefinition complex = (XSDComplexTypeDefinition) type;
		if (complex.getAttributeContents().size() == 0)
			return;
		
		for (XSDAttributeGroupContent attrGrp : complex.getAttributeContents()) {
			// Only direct attribute uses are read; other attribute contents, such as group
			// references, are skipped.
			if (!(attrGrp instanceof XSDAttributeUse))
				continue;

			XSDAttributeUse attrUse = (XSDAttributeUse) attrGrp;
			XSDAttributeDeclaration attrDecl = attrUse.getAttributeDeclaration();
			
			XSDAnnotation annotation = attrDecl.getAnnotation();
			if (annotation == null)
				continue;

			EList<org.w3c.dom.Element> applications = annotation.getApplicationInformation();
			for (org.w3c.dom.Element elem : applications) {

				for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
					Node node = elem.getChildNodes().item(i);
					ElementDescription attrElement = parseAnnotatedElevation(node);
					if (attrElement != null)
					{
						// Each elevation is tagged with the attribute's name, so one attribute
						// yields several elements when its appinfo holds several elevation nodes.
						attrElement.setAttributeName(attrDecl.getName());
						token.addAttributeElement(attrElement);
					}
				}
			}
		}
	}
	
	/**
	 * Depth-first search for tokens whose data link handle equals the expression's context; after
	 * a match the search does not descend below that token.
	 */
	private void buildTokensReference(ExecutionToken token, DataExpression expression) {

		String context = expression.getContext();
		
		// The handle is the receiver of equals, so a null context never matches.
		if (token.getDataLink().getHandle().equals(context)) {
			// to this individual data token retrieve/get the
			// attribute that matches this expression
			token.addReference(expression);
			
			// add on the "aliased" attribute names without a context
			// so that we can pick up the "aliased" elements as well.
			if (expression.getAttribute() == null && !expression.getQName().equals("_value")) {
				// A reference naming element x with no attribute adds an elevation that queries x
				// and reads its _value under the alias x; a reference to _value itself adds none.
				ElementDescription elementAttribute = new ElementDescription();
				elementAttribute.setAttributeName(expression.getQName());
				elementAttribute.setElementQuery(expression.getQName());
				elementAttribute.setElementValue("_value");
				token.addAttributeElement(elementAttribute);
			}
			// Counted once per matching token, so one reference matching two roots adds 2.
			matchedReferences++;
			return;
		}

		for (ExecutionToken token1 : token.getExecutionTokens()) {
			buildTokensReference(token1, expression);
		}
	}

	/**
	 * Depth-first walk creating a token for each element with data; elements without data create
	 * none, and their descendants attach to the nearest data-carrying ancestor.
	 */
	private void buildExecutionTokens(Element element) {
		ExecutionToken currentToken = null;
		boolean pop = false;

		if (element.getData() != null) {
			currentToken = new ExecutionToken();
			String dataLinkId = Integer.toString(dataLinkIndex);
			currentToken.setSort(element.getData().getSort());
			currentToken.setFilter(element.getData().getFilter());
			element.getData().prepare();
			currentToken.setDataLink(element.getData());
			currentToken.setId(dataLinkId);
			currentToken.setNrElements(element.getData().getLimit());
			// A level of "0" means no recursion; getRecursiveLevel() is dereferenced here, so it
			// must not be null.
			if (element.getRecursiveLevel().equals("0") == false) {
				int recursiveLevel = 0;
				int recursiveSegments = 1;
				// Parsing stops at the first bad number: a valid level with bad segments keeps the
				// level and leaves segments unset.
				try{
					recursiveLevel = Integer.valueOf(element.getRecursiveLevel());
					currentToken.setRecursiveLevel(recursiveLevel);
					recursiveSegments = Integer.valueOf(element.getRecursiveSegments());
					currentToken.setRecursiveSegments(recursiveSegments);
				} catch(NumberFormatException e) {
					// invalid recursion settings are ignored
				}
			}
			// Registered before the push so descendants can find this token through the stack.
			elementExecutionTokenHierarchyMap.put(element, currentToken);
			elements.push(element);
			pop = true;

			dataLinkMap.put(element.getData(), dataLinkId);
			dataLinkIndex++;
			// The entry just below the top is the nearest data-carrying ancestor, because only
			// elements with data are pushed; with a table and a row that both have data, the row's
			// token goes under the table's and only the table's token enters tokens.
			if (elements.size() > 1) {
				ExecutionToken parent = elementExecutionTokenHierarchyMap
						.get(elements.get(elements.size() - 2));
				if (parent != null) {
					parent.addExecutionToken(currentToken);
				} else {
					tokens.add(currentToken);
				}
			} else {
				tokens.add(currentToken);
			}
		}

		for (Element childelement : element.getElements()) {
			buildExecutionTokens(childelement);
		}

		// Only an element that pushed itself pops, keeping the stack equal to the current ancestor
		// path.
		if (pop) {
			elements.pop();
		}
	}

	/**
	 * Returns the live map, which is filled by planSession.
	 */
	public HashMap<DataLink, String> getDataLinkMap() {
		return dataLinkMap;
	}
}
