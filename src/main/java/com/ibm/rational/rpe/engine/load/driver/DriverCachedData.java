package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.load.model.ContextToken;

/**
 * A DriverCachedData contains all the necessary information related to an entity
 * fetched from a remote data source and its association with a certain context token.
 *
 */
public class DriverCachedData {

    /**
     * The entity fetched from the load plug-in.
     */
    private Entity entity = null;
    /**
     * The key which identifies the association for the cached value.
     */
    private DriverCacheKey key = null;

    /**
     * The current token index of the cached entity.
     */
    private String currentTokenIndex = null;

    /**
     * Instantiates a new driver cached data.
     *
     * @param parentContext the parent context
     * @param parentContextNumber the parent context number
     * @param etContext the et context
     * @param etIndexString the et index string
     * @param entity the entity
     */
    public DriverCachedData(ContextToken parentContext, String parentContextNumber, ContextToken etContext,
            String etIndexString, Entity entity)
    {
        // The key leaves out the entity's own index. Entries that differ only by index share a
        // key, and getEntity serves them in list order.
        key = new DriverCacheKey(parentContext, parentContextNumber, etContext);
        this.entity = entity;
        // getEntity copies this index into the cache's current index map when the entry is
        // fetched.
        this.currentTokenIndex = etIndexString;
    }

    /**
     * Gets the entity.
     *
     * @return the entity
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * Sets the entity.
     *
     * @param entity the entity to set
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public DriverCacheKey getKey() {
        return key;
    }

    /**
     * Sets the key.
     *
     * @param key the key to set
     */
    public void setKey(DriverCacheKey key) {
        // Replacing the key moves the entry to a different parent and token lookup.
        this.key = key;
    }

    /**
     * Gets the current token index.
     *
     * @return the current token index
     */
    public String getCurrentTokenIndex() {
        return this.currentTokenIndex;
    }

    /**
     * Sets the current token index.
     *
     * @param currentTokenIndex the new current token index
     */
    public void setCurrentTokenIndex(String currentTokenIndex) {
        this.currentTokenIndex = currentTokenIndex;
    }

}
