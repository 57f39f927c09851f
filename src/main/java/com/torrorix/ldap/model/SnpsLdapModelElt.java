package com.torrorix.ldap.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An element of an LDAP model: a kind of entry, with its attributes, the attribute that names
 * its entries, and links to the elements of the entries found under it.
 */
public class SnpsLdapModelElt
{
    /**
     * The element key: an objectClass value, lowercased by the factory when names are not case
     * sensitive.
     */
    public String EltName;

    /** Attribute of the relative distinguished name of the entries. */
    public String NameAttribute;

    /** SnpsLdapModelAttr by attribute name. */
    public Map EltAttrs = new HashMap();

    /** Child SnpsLdapModelElt by element name. */
    public Map Links = new HashMap();

    public SnpsLdapModelElt(String pEltName)
    {
        EltName = pEltName;
    }

    @Override
    public String toString()
    {
        // NameAttribute stays null for an element whose only entries have empty names, such as the
        // root.
        return EltName + " (" + NameAttribute + ") attributes " + EltAttrs.keySet() + " links " + Links.keySet();
    }
}
