package com.torrorix.ldap.ldapmanager;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * Walks the entries of an LDAP directory under a root context.
 */
public abstract class SnpsLdapContextIterator
{
    private boolean mCaseSensitive;

    protected SnpsLdapContextIterator(boolean pCaseSensitive)
    {
        mCaseSensitive = pCaseSensitive;
    }

    /**
     * @return the entries under pRoot, the root included, with names relative to it
     */
    public abstract NamingEnumeration<SearchResult> getEntries(DirContext pRoot) throws NamingException, SnpsLdapNavigationException;

    /**
     * The key of a name: the name itself, or lowercased when names are not case sensitive.
     */
    public String normalize(String pName)
    {
        // Keys built with this method must be compared only with keys built the same way. A null
        // name throws NullPointerException when not case sensitive.
        return mCaseSensitive ? pName : pName.toLowerCase();
    }
}
