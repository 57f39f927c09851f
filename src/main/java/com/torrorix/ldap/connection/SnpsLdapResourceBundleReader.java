package com.torrorix.ldap.connection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Opens an LDAP directory context from the JNDI environment held in a resource bundle.
 */
public class SnpsLdapResourceBundleReader
{
    private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * @param pBundle name of the bundle holding the JNDI properties (java.naming.provider.url,
     *        java.naming.security.principal, ...)
     * @param pBase entry to open, relative to the provider URL; empty for the URL itself
     * @return the context of the base entry
     */
    public static DirContext getContextFromResourceBundle(String pBundle, String pBase)
            throws NamingException, SnpsLdapDriverPropertyException
    {
        ResourceBundle bundle = ResourceBundle.getBundle(pBundle);
        Hashtable<String, String> env = new Hashtable<String, String>();
        // Every key of the bundle goes into the JNDI environment unchanged.
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); )
        {
            String key = keys.nextElement();
            env.put(key, bundle.getString(key));
        }
        // A provider URL is required; its property name is the exception message.
        if (!env.containsKey(Context.PROVIDER_URL))
        {
            throw new SnpsLdapDriverPropertyException(Context.PROVIDER_URL);
        }
        // The LDAP factory is used only when the bundle names none.
        if (!env.containsKey(Context.INITIAL_CONTEXT_FACTORY))
        {
            env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
        }
        DirContext context = new InitialDirContext(env);
        // A null or empty base gives the context of the provider URL itself.
        if (pBase == null || pBase.length() == 0)
        {
            return context;
        }
        // Otherwise the base is looked up relative to that context.
        return (DirContext) context.lookup(pBase);
    }
}
