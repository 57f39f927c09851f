package com.torrorix.ldap.connection;

/**
 * Thrown when a property needed to connect to an LDAP directory is missing.
 */
public class SnpsLdapDriverPropertyException extends Exception
{
    /**
     * The message is the name of the missing property.
     */
    public SnpsLdapDriverPropertyException(String pMessage)
    {
        super(pMessage);
    }
}
