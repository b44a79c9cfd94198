package com.ibm.rational.rpe.engine.load.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one element through an attribute name, a query, a value and a clause list. The strings
 * start as null and the clause list starts empty.
 */
public class ElementDescription {
    private String attributeName = null;
    private List<AliasValue> clauseList = new ArrayList<AliasValue>();
    private String elementQuery = null;
    private String elementValue = null;

    /**
     * @return the elementValue
     */
    public String getElementValue() {
        return elementValue;
    }

    /**
     * @param elementValue the elementValue to set
     */
    public void setElementValue(String elementValue) {
        this.elementValue = elementValue;
    }

    /**
     * @return the elementQuery
     */
    public String getElementQuery() {
        return elementQuery;
    }

    /**
     * @param elementQuery the elementQuery to set
     */
    public void setElementQuery(String elementQuery) {
        this.elementQuery = elementQuery;
    }

    /**
     * @return the attributeName
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @param attributeName the attributeName to set
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void addClause(String attribute, String value) {
        clauseList.add(new AliasValue(attribute, value));
    }

    /**
     * Both addClause overloads append in call order and keep duplicates.
     */
    public void addClause(AliasValue aVal) {
        clauseList.add(aVal);
    }

    /**
     * @return the clauseList
     */
    public List<AliasValue> getClauses() {
        // Returns the live list, so changes made by the caller change these clauses.
        return clauseList;
    }

}
