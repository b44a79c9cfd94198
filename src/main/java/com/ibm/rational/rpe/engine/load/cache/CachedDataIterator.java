package com.ibm.rational.rpe.engine.load.cache;

import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.Iterator;

/**
 * A CachedDataIterator contains logic for iterating over all cached entity objects.
 * The cached data iterator is used for in memory cached objects which are not backed
 * by an actual data vehicle.
 * The iterator is specific per group id.
 * The CachedDataIterator operates over the internal iterator of the cache list and returns
 * only the ones that match the group id.
 */
public class CachedDataIterator {
    /**
     * The internal iterator over all CachedData objects in the cache list.
     */
    private Iterator<CachedData> iterator = null;
    /**
     * The group ID for which the iterator retrieves cached data.
     */
    private String groupID = null;

    /**
     * Property that is used for signaling a special mode for the iterator. This mode 
     * allows the iterator to completely consume the iterator, removing the top of the iterator
     * once an entity is retrieved from the iterator.
     */
    private boolean consumable = false;

    /**
     * The data that is returned by the iterator.
     */
    private CachedData data = null;
    /**
     * Creates the iterator with a stored iterator and a group ID.
     *
     * @param iterator the internal cache list iterator
     * @param groupID the group id for which to return data
     */
    public CachedDataIterator(Iterator<CachedData> iterator, String groupID)
    {
        this.iterator = iterator;
        this.groupID = groupID;
        // Moves to the first matching entry at construction, so hasNext is correct before any next
        // call. An empty list, or a list with no match, leaves data null.
        advance();
    }

    /**
     * Advances the iterator to the next position in the cache list that contains
     * entity data for the group.
     */
    private void advance() {
        boolean found = false;
        // Skips entries of other groups. For example, with entries A:g1, B:g2, C:g1 and group g1,
        // the iterator returns A and then C. A null groupID argument matches nothing.
        while (iterator.hasNext() && !found) {
            data = iterator.next();
            if (data.getGroupID().equals(groupID)) {
                found = true;
            }
        }
        // Clears the last non-matching entry read, so hasNext reports false once the list is
        // exhausted.
        if (!found) {
            data = null;
        }
    }

    /**
     * Sets the consumable mode for the iterator.
     *
     * @param consumable flag to indicate consumable mode
     */
    public void setConsumable(boolean consumable) {
        // Only stores the flag; this class removes nothing from the cache itself.
        this.consumable = consumable;
    }

    /**
     * Gets the consumable mode for the iterator.
     * @return flag to indicate if the iterator is in consumable mode
     */
    public boolean isConsumable() {
        return consumable;
    }

    /**
     * Checks if the iterator has more objects.
     *
     * @return true if the iterator has more objects, false otherwise.
     */
    public boolean hasNext()
    {
        if (data == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Gets the next entity object from the iterator and advances to the next entity of the group.
     *
     * @return the entity for the current position
     */
    public Entity next()
    {
        // When hasNext is false, data is null and this throws NullPointerException.
        Entity result = data.getData();
        advance();
        return result;
    }
}
