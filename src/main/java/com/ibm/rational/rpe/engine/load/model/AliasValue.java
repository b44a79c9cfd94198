package com.ibm.rational.rpe.engine.load.model;

/**
 * One clause of an elevation annotation: the name of an XML attribute and the
 * value it must have.
 */
public class AliasValue {
    private String aliasName = null;
    private String aliasValue = null;

    /**
     * Leaves both values null until the setters fill them.
     */
    public AliasValue() {
    }

    /**
     * @param aliasName the attribute name
     * @param aliasValue the required value
     */
    public AliasValue(String aliasName, String aliasValue) {
        // Neither value is checked, so null is kept as given.
        this.aliasName = aliasName;
        this.aliasValue = aliasValue;
    }

    /**
     * @return the aliasName
     */
    public String getAliasName() {
        return aliasName;
    }

    /**
     * @param aliasName the aliasName to set
     */
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * @return the aliasValue
     */
    public String getAliasValue() {
        return aliasValue;
    }

    /**
     * @param aliasValue the aliasValue to set
     */
    public void setAliasValue(String aliasValue) {
        this.aliasValue = aliasValue;
    }
}
