package com.ibm.rational.rpe.engine.load.model;

/**
 * The position of the XML parser relative to the template: the execution token
 * id, its recursion level and the element query (path). Two context tokens are
 * equal when all three values are equal; any of them may be null.
 */
public class ContextToken {
    private String id = null;
    private String level = null;
    private String query = null;

    /**
     * @param id the execution token id ("" for an element no token is bound to)
     * @param level the recursion level
     * @param query the element path, may be null
     */
    public ContextToken(String id, String level, String query) {
        this.id = id;
        this.level = level;
        this.query = query;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class check means a subclass instance never equals a ContextToken.
        if ((obj == null) || (ContextToken.class != obj.getClass())) {
            return false;
        }
        ContextToken ct = (ContextToken) obj;
        // Null-safe comparison of the same three fields hashCode uses, so equal tokens hash alike.
        return same(id, ct.id) && same(level, ct.level) && same(query, ct.query);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The setters change the hash, so a token stored as a map key must not go through setId or
        // setQuery.
        int hash = (id == null) ? 0 : id.hashCode();
        hash = 31 * hash + ((level == null) ? 0 : level.hashCode());
        return 31 * hash + ((query == null) ? 0 : query.hashCode());
    }

    private static boolean same(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
