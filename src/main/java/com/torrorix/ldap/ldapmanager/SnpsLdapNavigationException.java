package com.torrorix.ldap.ldapmanager;

/**
 * Thrown when the entries of an LDAP directory cannot be walked.
 */
public class SnpsLdapNavigationException extends Exception
{
    /**
     * Thrown by the searching iterator when it has no root context.
     */
    public SnpsLdapNavigationException(String pMessage)
    {
        super(pMessage);
    }
}
