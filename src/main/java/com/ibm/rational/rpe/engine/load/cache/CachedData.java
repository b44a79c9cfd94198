package com.ibm.rational.rpe.engine.load.cache;

import com.ibm.rational.rpe.engine.data.model.Entity;

/**
 * A CachedData contains data that is cached in memory for a context.
 *
 */
public class CachedData {

    /**
     * The entity that will be cached in memory.
     */
    private Entity data = null;
    /**
     * The group for which the entity is to be used.
     */
    private String groupID = null;

    /**
     * The constructor initializing the data that will be cached and group.
     *
     * @param data the entity to be cached
     * @param groupID the group for which the entity is
     */
    public CachedData(Entity data, String groupID)
    {
        // A null group ID is accepted here. The iterators, however, call equals on the entry's
        // group ID, so iterating over such an entry throws NullPointerException.
        setData(data);
        this.groupID = groupID;
    }

    /**
     * Sets the data for caching.
     *
     * @param data the data to be cached
     */
    public void setData(Entity data) {
        this.data = data;
    }

    /**
     * Gets the data that is cached.
     *
     * @return the cached data
     */
    public Entity getData() {
        return data;
    }

    /**
     * Gets the group ID for which the entity is cached.
     *
     * @return the group ID
     */
    public String getGroupID() {
        return groupID;
    }

    /**
     * Sets the group ID for which the data is associated.
     *
     * @param groupID the groupID
     */
    public void setGroupID(String groupID) {
        // Changing the group after the entry is cached changes which group iterators will return
        // it.
        this.groupID = groupID;
    }
}
