package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.engine.load.model.ContextToken;

/**
 * A ContextIdentifier contains information about a context token identifier ( context id,
 * and the parent token id and parent token current counter index)
 *
 */
class ContextIdentifier {
    /**
     * The current context token.
     */
    private ContextToken context;
    /**
     * The parent context token.
     */
    private ContextToken parentToken;
    /**
     * The parent token context number (index).
     */
    private String parentContextNumber;

    /**
     * Instantiates a new context idenfitier.
     *
     * @param context the context
     * @param parentToken the parent token
     * @param parentContextNumber the parent context number
     */
    public ContextIdentifier(ContextToken context, ContextToken parentToken, String parentContextNumber) {
        this.context = context;
        this.parentToken = parentToken;
        this.parentContextNumber = parentContextNumber;
    }

    public String getParentContextNumber() {
        return parentContextNumber;
    }

    public ContextToken getContext() {
        return context;
    }

    public ContextToken getParentToken() {
        return parentToken;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass is never equal.
        if ((obj == null) || (ContextIdentifier.class != obj.getClass())) {
            return false;
        }
        ContextIdentifier ident = (ContextIdentifier) obj;
        // An identifier with any null field is unequal to every other object, and equal only to
        // itself through the identity check.
        if ((ident.context == null) || (ident.parentToken == null) || (ident.parentContextNumber == null)) {
            return false;
        }
        if ((ident.context.equals(context)) && (ident.parentToken.equals(parentToken))
                && (ident.parentContextNumber.equals(parentContextNumber))) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Requires context and parentToken to be non-null, even though equals tolerates nulls. A
        // null query or number is appended as the text "null".
        return new StringBuilder(String.valueOf(context.getQuery())).append(context.getId()).append(parentToken.getQuery())
                .append(parentToken.getId()).append(parentContextNumber).toString().hashCode();
    }

    /**
     * Key.
     *
     * @return the string
     */
    public String key() {
        // DriverCache uses this string as the counter key. For parent query "P", context query "C"
        // and hash 42, the key is "PC42".
        return new StringBuilder(String.valueOf(parentToken.getQuery())).append(context.getQuery()).append(hashCode()).toString();
    }
}
