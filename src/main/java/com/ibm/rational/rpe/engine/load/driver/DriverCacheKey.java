package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.engine.load.model.ContextToken;

/**
 *  A DriverCacheKey is the key used when caching entity information.
 *
 */
public class DriverCacheKey {
    /**
     * The parent context token.
     */
    private ContextToken parentContext = null;
    /**
     * The parent context number.
     */
    private String parentContextNumber = null;
    /**
     * The context token for which the entity is cached.
     */
    private ContextToken etContext = null;

    /**
     * Constructor.
     *
     * @param parentContext the parent context
     * @param parentContextNumber the parent context number
     * @param etContext the et context
     */
    public DriverCacheKey(ContextToken parentContext, String parentContextNumber, ContextToken etContext) {
        this.parentContext = parentContext;
        this.parentContextNumber = parentContextNumber;
        this.etContext = etContext;
    }

    /**
     * Gets the parent context.
     *
     * @return the parentContext
     */
    public ContextToken getParentContext() {
        return parentContext;
    }

    /**
     * Sets the parent context.
     *
     * @param parentContext the parentContext to set
     */
    public void setParentContext(ContextToken parentContext) {
        // Changing any field after the key is cached changes which lookups match that entry.
        this.parentContext = parentContext;
    }

    /**
     * Gets the parent context number.
     *
     * @return the parentContextNumber
     */
    public String getParentContextNumber() {
        return parentContextNumber;
    }

    /**
     * Sets the parent context number.
     *
     * @param parentContextNumber the parentContextNumber to set
     */
    public void setParentContextNumber(String parentContextNumber) {
        this.parentContextNumber = parentContextNumber;
    }

    /**
     * Gets the et context.
     *
     * @return the etContext
     */
    public ContextToken getEtContext() {
        return etContext;
    }

    /**
     * Sets the et context.
     *
     * @param etContext the etContext to set
     */
    public void setEtContext(ContextToken etContext) {
        this.etContext = etContext;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass is never equal.
        if ((obj == null) || (DriverCacheKey.class != obj.getClass()))
        {
            return false;
        }
        DriverCacheKey key = (DriverCacheKey)obj;
        // A key with any null field equals only itself. Entries cached with a null parent token
        // number therefore can never be found by getEntity or hasMore.
        if ((key.parentContextNumber == null) || (key.etContext == null) || (key.parentContext == null))
        {
            return false;
        }
        // hashCode is not overridden, so equal keys do not hash alike. DriverCache compares keys
        // only with equals while scanning lists.
        if ((key.parentContextNumber.equals(parentContextNumber)) && (key.etContext.equals(etContext)) &&
                (key.parentContext.equals(parentContext)))
        {
            return true;
        }
        return false;
    }

}
