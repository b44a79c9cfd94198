package com.ibm.rational.rpe.engine.data.execution;

import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Filter;
import com.ibm.rational.rpe.common.template.model.Sort;
import com.ibm.rational.rpe.engine.load.model.ElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in the execution token tree. Its children are in executionTokens.
 */
public class ExecutionToken {

	private String id = null;
	/**
	 * Kept apart from attributeElements: adding elements does not change this count, so the two
	 * can differ unless both are set.
	 */
	private int nrElements = 0;

	/**
	 * The DataLink in the template that resulted in this ExecutionToken
	 * Can be null
	 */
	private DataLink dataLink = null;
	private Sort sort = null;

	private Filter filter = null;
	
	/**
	 * The list of child ExecutionTokens
	 */
	private List<ExecutionToken> executionTokens = new ArrayList<>();
	/**
	 * A list of all of references (values in the template) that need to be
	 * calculated for this ExecutionToken
	 */
	private List<DataExpression> references = new ArrayList<>();

	/**
	 * A list of all available elements of an multiple attribute.
	 */
	private List<ElementDescription> attributeElements = new ArrayList<>();

	private boolean complexValue = false;
	private boolean isElementInSequance = false;	
	
	private int recursiveLevel = 0;
	/**
	 * Starts at 1 segment, while recursiveLevel starts at 0, so a new token is not recursive.
	 */
	private int recursiveSegments = 1;
	

	public int getRecursiveSegments() {
		return recursiveSegments;
	}

	public void setRecursiveSegments(int recursiveSegments) {
		this.recursiveSegments = recursiveSegments;
	}
	
	/**
	 * Only a level above zero counts as recursive; zero and negative levels do not.
	 */
	public boolean isRecursive() {
		if (recursiveLevel > 0) {
			return true;
		}
		return false;
	}

	public DataLink getDataLink() {
		return this.dataLink;
	}

	public void setDataLink(DataLink dataLink) {
		this.dataLink = dataLink;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the live child list, so adding to it is the same as calling addExecutionToken.
	 */
	public List<ExecutionToken> getExecutionTokens() {
		return executionTokens;
	}

	/**
	 * Adds a child ExecutionToken to the list of all ExecutionTokens of this ExecutionToken.
	 * @param executionToken
	 */
	public void addExecutionToken(ExecutionToken executionToken) {
		executionTokens.add(executionToken);
	}

	/**
	 * Returns the live list. References keep their insertion order.
	 */
	public List<DataExpression> getReferences() {
		return references;
	}

	/**
	 * Add a new reference to the list of all model references of this ExecutionToken.
	 * @param reference
	 */
	public void addReference(DataExpression reference) {
		references.add(reference);
	}
	
	/**
	 * Adds an element of an multiple attribute to the list of all available
	 * elements.
	 */
	public void addAttributeElement(ElementDescription attrElement) {
		attributeElements.add(attrElement);
	}

	/**
	 * Returns the list of all elements of an multiple attribute.
	 * 
	 * @return All elements of an multiple attribute.
	 */
	public List<ElementDescription> getAttributeElements() {
		// Returns the live list, not a copy.
		return this.attributeElements;
	}

	public boolean isComplexValue() {
		return this.complexValue;
	}

	public void setComplexValue(boolean complexValue) {
		this.complexValue = complexValue;
	}

	/**
	 * Returns zero if no elements are specified, otherwise, returns the number
	 * of available elements of an multiple attribute.
	 * 
	 * @return the number of elements
	 */
	public int getNrElements() {
		return nrElements;
	}

	public void setNrElements(int nrElements) {
		this.nrElements = nrElements;
	}

	public Sort getSort() {
		return sort;
	}

	public void setSort(Sort sort) {
		this.sort = sort;
	}

	public Filter getFilter() {
		return this.filter;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public boolean isElementInSequance() {
		return isElementInSequance;
	}
	
	public void setElementInSequance(boolean isElementInSequance) {
		this.isElementInSequance = isElementInSequance;
	}
	
	public int getRecursiveLevel() {
		return recursiveLevel;
	}

	public void setRecursiveLevel(int recursiveLevel) {
		this.recursiveLevel = recursiveLevel;
	}
}
