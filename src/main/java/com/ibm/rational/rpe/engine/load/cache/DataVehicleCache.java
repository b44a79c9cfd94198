package com.ibm.rational.rpe.engine.load.cache;

import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A DataVehicleCache stores a list of data objects that are retrieved from an execution.
 *
 */
public class DataVehicleCache {

    /**
     * The list of cached entities.
     */
    private List<CachedData> cacheObjects = new ArrayList<CachedData>();

    /**
     * Adds an entity object to the cache for the current group ID.
     *
     * @param entity an entity to be cached (iterated over later)
     * @param groupID the group associated with the cached value
     */
    public synchronized void addObjectToCache(Entity entity, String groupID)
    {
        // Entries keep insertion order, which is the order both iterator kinds return them.
        cacheObjects.add(new CachedData(entity, groupID));
    }

    /**
     * Gets the a cached data iterator for the specific group id. The iterator is given
     * the group ID so it knows which is the group id to return during iteration.
     *
     * @param groupID the group id
     * @return a new iterator instance
     */
    public synchronized CachedDataIterator getCachedData(String groupID)
    {
        // Wraps the iterator of the live list rather than a copy. Only the first advance happens
        // inside this synchronized call.
        return new CachedDataIterator(cacheObjects.iterator(), groupID);
    }


    /**
     * Gets a data iterator over all the cached data.
     *
     * @return a new iterator instance
     */
    public synchronized DataIterator getCachedData()
    {
        // Iterates over all groups in insertion order; group filtering is left to
        // DataIterator.hasNext.
        return new DataIterator(cacheObjects.iterator());
    }

    /**
     * Removes the top (the iterator keeps advancing).
     */
    public synchronized void removeTop() {
        // Removes the oldest entry whatever its group. Throws IndexOutOfBoundsException when the
        // cache is empty.
        cacheObjects.remove(0);
    }

    /**
     * Empties the cache.
     */
    public synchronized void empty()
    {
        cacheObjects.clear();
    }
}
