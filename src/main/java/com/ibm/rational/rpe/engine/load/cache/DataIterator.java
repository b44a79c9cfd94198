package com.ibm.rational.rpe.engine.load.cache;

import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.Iterator;

/**
 * Iterates over cached data, reporting more items only while they match a certain group ID.
 */
public class DataIterator {
    /**
     * The iterator for iterating over cached data.
     */
    public Iterator<CachedData> iterator = null;
    /**
     * The top of the iterator.
     */
    private CachedData data = null;
    /**
     * Creates an instance of an iterator over the cached data.
     *
     * @param iterator the iterator for cached data
     */
    public DataIterator(Iterator<CachedData> iterator)
    {
        this.iterator = iterator;
        advance();
    }

    /**
     * Advances the iterator to the next position.
     */
    private void advance() {
        // Takes every entry in list order; unlike CachedDataIterator, nothing is skipped here.
        if (iterator.hasNext()) {
            data = iterator.next();
        } else {
            data = null;
        }
    }

    /**
     * Checks if the iterator has more items for the provided group id.
     *
     * @param groupId the group ID
     * @return true if the iterator has more items
     */
    public boolean hasNext(String groupId) {
        if (data == null) {
            return false;
        }

        // Stops at the first entry of another group instead of skipping it. With g1, g1, g2, g1
        // and groupId g1, it yields two items and then false while the g2 entry is on top.
        if (!data.getGroupID().equals(groupId)) {
            return false;
        }

        return true;
    }

    /**
     * Gets the next entity from the iterator.
     *
     * @return the top entity in the iterator
     */
    public Entity next()
    {
        // Has no group check and returns the top entry regardless. It throws NullPointerException
        // once the list is exhausted.
        Entity result = data.getData();
        advance();
        return result;
    }

}
