package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.load.model.ContextToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A DriverCache object is a general cache for entities fetched from remote data sources.
 *
 */
public class DriverCache {
    /**
     * The cache index map.
     */
    private Map<ContextToken, String> cacheIndexMap = new HashMap();
    /**
     * The map which stores the current index for each context token.
     */
    private Map<ContextToken, String> currentIndexMap = new HashMap();

    /**
     * The map that stores for each context identifier key a number representing how many items
     * with the key are currently in cache.
     */
    private Map<String, Integer> cacheContextNumber = new HashMap();
    /**
     * The map that organizes cached values per execution token id.
     */
    private Map<String, Collection<DriverCachedData>> cacheMap = new HashMap();

    /**
     * Gets an entity without any context tokens; no such entity is cached.
     *
     * @return always null
     */
    public Entity getEntity() {
        // No entity is cached without tokens, so this always returns null.
        return null;
    }

    /**
     * Adds an entity to cache.
     *
     * @param parentToken the parent token
     * @param parentTokenNumber the parent token number
     * @param token the token
     * @param tokenNumber the token number
     * @param entity the entity
     */
    public void addEntity(ContextToken parentToken, String parentTokenNumber,
            ContextToken token, String tokenNumber, Entity entity) {
        // initCache must already have run for token.getId(). Otherwise cacheMap.get returns null
        // and the add throws NullPointerException.
        cacheMap.get(token.getId()).add(new DriverCachedData(parentToken, parentTokenNumber, token, tokenNumber, entity));
        // Stores the parent's number under the parent token, whereas addEntitySorted stores the
        // token's own number under the token.
        addIndexToMap(parentToken, parentTokenNumber);
        ContextIdentifier ctIdent = new ContextIdentifier(token, parentToken, parentTokenNumber);
        // Counts cached, not yet fetched entities per identifier key. For example, two adds and
        // then one getEntity leave a count of 1.
        Integer nr = cacheContextNumber.get(ctIdent.key());
        if (nr == null) {
            nr = new Integer(0);
        }
        nr = Integer.valueOf(nr.intValue() + 1);
        cacheContextNumber.put(ctIdent.key(), nr);
    }

    /**
     * Adds an entity to cache in sorted order (for lazy sorting).
     *
     * @param evaluator the evaluator
     * @param parentToken the parent token
     * @param parentTokenNumber the parent token number
     * @param token the token
     * @param tokenNumber the token number
     * @param entity the entity
     */
    public void addEntitySorted(SortEvaluator evaluator, ContextToken parentToken, String parentTokenNumber,
            ContextToken token, String tokenNumber, Entity entity) {
        ContextIdentifier ctIdent = new ContextIdentifier(token, parentToken, parentTokenNumber);
        Integer nr = cacheContextNumber.get(ctIdent.key());
        if (nr == null) {
            nr = new Integer(0);
        }
        nr = Integer.valueOf(nr.intValue() + 1);
        cacheContextNumber.put(ctIdent.key(), nr);

        // The cast holds because initCache only stores LinkedList values.
        List<DriverCachedData> coll = (List<DriverCachedData>) cacheMap.get(token.getId());
        for (DriverCachedData cachedEntity : coll)
        {
            // Inserts before the first entry with the same parent, parent number and token for
            // which eval(new, cached) is true. If there is no such entry, the new one is appended.
            if ((cachedEntity.getKey().equals(new DriverCacheKey(parentToken, parentTokenNumber, token))) &&
                    (evaluator.eval(entity, cachedEntity.getEntity())))
                {
                // Adding during the for-each is tolerated only because the method returns right
                // away; continuing the loop would throw ConcurrentModificationException. indexOf
                // finds this exact object, since DriverCachedData does not override equals.
                coll.add(coll.indexOf(cachedEntity), new DriverCachedData(parentToken, parentTokenNumber, token, tokenNumber, entity));
                addIndexToMap(token, tokenNumber);
                return;
            }
        }
        coll.add(new DriverCachedData(parentToken, parentTokenNumber, token, tokenNumber, entity));
        addIndexToMap(token, tokenNumber);
    }

    /**
     * Gets the entity for a token/context combination.
     *
     * @param parentToken the parent token
     * @param parentTokenNumber the parent token number
     * @param token the token
     * @return the entity
     */
    public Entity getEntity(ContextToken parentToken, String parentTokenNumber, ContextToken token) {
        ContextIdentifier ctIdent = new ContextIdentifier(token, parentToken, parentTokenNumber);
        String ctIdentKey = ctIdent.key();
        // A missing count means nothing is cached for this combination, so the list scan is
        // skipped.
        Integer nr = cacheContextNumber.get(ctIdentKey);
        if (nr == null) {
            return null;
        }
        DriverCacheKey drKey = new DriverCacheKey(parentToken, parentTokenNumber, token);
        Iterator<DriverCachedData> iterDriver = cacheMap.get(token.getId()).iterator();
        DriverCachedData cachedEntity;
        // Takes the first entry with a matching key, so entries are served in list order:
        // insertion order, or sorted order for addEntitySorted.
        do
        {
            if (!iterDriver.hasNext()) {
                return null;
            }

            cachedEntity = iterDriver.next();
        }while (!cachedEntity.getKey().equals(drKey));

        // Fetching consumes the entry, so each cached entity is returned only once.
        iterDriver.remove();
        if (nr != null) {
            nr = Integer.valueOf(nr.intValue() - 1);
            // The count is removed at zero so the early null check above returns null on the next
            // call.
            if (nr.intValue() > 0) {
                cacheContextNumber.put(ctIdentKey, nr);
            } else {
                cacheContextNumber.remove(ctIdentKey);
            }
        }

        // Records the index of the entity just fetched, which getCurrentTokenIndex later reports
        // for this token.
        setCurrentIndex(token, cachedEntity.getCurrentTokenIndex());

        return cachedEntity.getEntity();
    }

    /**
     * Sets the current token index.
     *
     * @param token the context token
     * @param index the current index
     */
    public void setCurrentIndex(ContextToken token, String index)
    {
        currentIndexMap.put(token, index);
    }

    public synchronized String getCurrentTokenIndex(ContextToken token) {
        return currentIndexMap.get(token);
    }

    /**
     * Returns true if the et is not the last for the specified context.
     *
     * @param parentToken the parent token
     * @param parentTokenNumber the parent token number
     * @param token the token
     * @return true, if there is more
     */
    public boolean hasMore(ContextToken parentToken, String parentTokenNumber, ContextToken token) {
        // Returns false for a token that initCache never registered, instead of throwing.
        Collection<DriverCachedData> coll = cacheMap.get(token.getId());
        if (coll == null) {
            return false;
        }
        for (DriverCachedData cachedEntity : coll)
        {
            if (cachedEntity.getKey().equals(new DriverCacheKey(parentToken, parentTokenNumber, token)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the sub driver index to map.
     *
     * @param token the token
     * @param tokenNumber the token number
     */
    public void addIndexToMap(ContextToken token, String tokenNumber)
    {
        // Keeps only the latest number. getMaxEtContextId returns the value from the most recent
        // add, not a numeric maximum: adding "5" and then "3" returns "3".
        cacheIndexMap.remove(token);
        cacheIndexMap.put(token, tokenNumber);
    }
    /**
     * Gets the max child counter.
     *
     * @param token the token
     * @return the max child counter
     */
    public String getMaxEtContextId(ContextToken token)
    {
        return cacheIndexMap.get(token);
    }

    /**
     * Inits the cache.
     *
     * @param tokensList the tokens list
     */
    public void initCache(Collection<ExecutionToken> tokensList) {
        for (ExecutionToken et : tokensList) {
            // Both branches create an empty LinkedList, so every token gets a list whether or not
            // it has sort clauses. Initialising an id again replaces its list and drops any cached
            // entries.
            if (et.getSort().getClauses().size() > 0) {
                cacheMap.put(et.getId(), new LinkedList<DriverCachedData>());
            }
            else {
                cacheMap.put(et.getId(), new LinkedList<DriverCachedData>());
            }
        }
    }
}
