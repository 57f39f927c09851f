package com.torrorix.ldap.model;

/**
 * An attribute of an LDAP model element; ListOf is set when an entry holds several values of it.
 */
public class SnpsLdapModelAttr
{
    public String AttrName;

    public boolean ListOf;

    /**
     * The factory only ever turns ListOf from false to true.
     */
    public SnpsLdapModelAttr(String pAttrName, boolean pListOf)
    {
        AttrName = pAttrName;
        ListOf = pListOf;
    }
}
