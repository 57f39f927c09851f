package com.torrorix.ldap.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Model of an LDAP directory tree: its root and its elements (the kinds of entries found), keyed
 * by element name, lowercased when the model is not case sensitive.
 */
public class SnpsLdapModel
{
    /** Name of the root of the tree. */
    public String Root;

    /** SnpsLdapModelElt by element name. */
    public Map Elements = new HashMap();

    /**
     * The factory sets the root to the name of the root context in its namespace.
     */
    public SnpsLdapModel(String pRoot)
    {
        Root = pRoot;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("Root: ").append(Root);
        // The elements come in HashMap order, which is not fixed.
        for (Iterator it = Elements.values().iterator(); it.hasNext(); )
        {
            b.append('\n').append(it.next());
        }
        return b.toString();
    }
}
