/*
 * Pairs a Property with a ContextToken as a mutable holder. Both fields hold what the constructor
 * receives and can be replaced later through the setters.
 */
package com.ibm.rational.rpe.engine.load.model;

import com.ibm.rational.rpe.common.data.Property;

public class StackProperty {

    private ContextToken context = null;
    private Property property = null;

    public StackProperty(ContextToken context, Property property) {
        this.context = context;
        this.property = property;
    }

    public ContextToken getContext() {
        return context;
    }

    public void setContext(ContextToken context) {
        this.context = context;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

}
