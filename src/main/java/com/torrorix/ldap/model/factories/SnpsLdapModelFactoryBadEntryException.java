package com.torrorix.ldap.model.factories;

/**
 * Thrown when an LDAP entry cannot be put in a model.
 */
public class SnpsLdapModelFactoryBadEntryException extends Exception
{
    /**
     * The message is the name of the entry that has no objectClass value.
     */
    public SnpsLdapModelFactoryBadEntryException(String pMessage)
    {
        super(pMessage);
    }
}
