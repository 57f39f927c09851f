/*
 * Lists the entries under a root context with one subtree search whose presence filter on
 * objectClass matches every entry; the root itself comes back with an empty relative name, and
 * name normalization stays with the base class.
 */
package com.torrorix.ldap.ldapmanager;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Walks the entries of a directory with one subtree search from the root.
 */
public class SnpsLdapContextIteratorSearching extends SnpsLdapContextIterator
{
    public SnpsLdapContextIteratorSearching(boolean pCaseSensitive)
    {
        super(pCaseSensitive);
    }

    @Override
    public NamingEnumeration<SearchResult> getEntries(DirContext pRoot) throws NamingException, SnpsLdapNavigationException
    {
        if (pRoot == null)
        {
            throw new SnpsLdapNavigationException("No root context");
        }
        SearchControls controls = new SearchControls();
        // Subtree scope returns the root entry and all its descendants, where one-level scope
        // would miss both the root and any deeper entries.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return pRoot.search("", "(objectClass=*)", controls);
    }
}
