package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.as.scheduler.MetadataService;
import oracle.as.scheduler.RuntimeService;
import oracle.odi.core.ess.IMetadataSession;
import oracle.odi.core.ess.IMetadataSessionFactory;
import oracle.odi.core.ess.IRuntimeSession;
import oracle.odi.core.ess.IRuntimeSessionFactory;
import oracle.odi.core.ess.support.DefaultMetadataSession;
import oracle.odi.core.ess.support.DefaultRuntimeSession;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.ObfuscatedString;

/**
 * Class to hold and manage the enterprise scheduler information
 */

public class OdiEnterpriseScheduler extends AbstractOdiEntity implements IMasterOdiEntity, IMetadataSessionFactory,
                                                                         IRuntimeSessionFactory
{

    /**
     * Repository ID, returned by getInternalId; no setter for it exists here.
     */
    private Number enterpriseSchedulerId;
    private String name;
    /**
     * These defaults hold until setters replace them: the context factory class, a principal, a
     * provider URL and the two JNDI names that the connector looks up.
     */
    private String initialContextFactory = "oracle.j2ee.rmi.RMIInitialContextFactory";
    private String securityPrincipal = "fmwadmin";
    private String securityCredentials = null;
    private String providerUrl = "ormi://203.0.113.10:23791/simple";
    private String metadataServiceJndiName = "ess/metadataservice";
    private String runtimeServiceJndiName = "ess/runtimeservice";
    /**
     * When this is null or empty, the runtime context falls back to securityPrincipal and its
     * clear-text credentials.
     */
    private String securityRuntimePrincipal = null;
    private String securityRuntimeCredentials = null;
    private String wsCallbackUrl = null;
    /**
     * When null, getAsyncJndiName returns wsCallbackUrl instead.
     */
    private String asyncJndiName = null;

    /**
     * Clear-text credential arrays that go into the JNDI environment; they are set only through
     * the _cleartext setters and are not derived from the string fields above.
     */
    private char[] securityCredentials_clear;
    private char[] securityRuntimeCredentials_clear;

    @Override
    public Serializable getInternalId()
    {
        return getEnterpriseSchedulerId();
    }

    public String getInitialContextFactory()
    {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String pInitialContextFactory)
    {
        this.initialContextFactory = pInitialContextFactory;
    }

    public String getMetadataServiceJndiName()
    {
        return metadataServiceJndiName;
    }

    public void setMetadataServiceJndiName(String pMetadataServiceJndiName)
    {
        this.metadataServiceJndiName = pMetadataServiceJndiName;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String pName)
    {
        this.name = pName;
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    public void setProviderUrl(String pProviderUrl)
    {
        this.providerUrl = pProviderUrl;
    }

    public String getRuntimeServiceJndiName()
    {
        return runtimeServiceJndiName;
    }

    public void setRuntimeServiceJndiName(String pRuntimeServiceJndiName)
    {
        this.runtimeServiceJndiName = pRuntimeServiceJndiName;
    }

    public ObfuscatedString getSecurityCredentials()
    {
        if(securityCredentials == null)
            return null;

        return ObfuscatedString.valueOf(securityCredentials);
    }

    /**
     * Get clear text credentials
     */
    private char[] getSecurityCredentials_cleartext()
    {
        return securityCredentials_clear;
    }

    /**
     * Set clear text credentials.
     *
     */
    public void setSecurityCredentials_cleartext(char[] pSecCredential_clear)
    {
        this.securityCredentials_clear = pSecCredential_clear;
    }

    public void setSecurityCredentials(ObfuscatedString pCredentials)
    {
        // Stores the value's toString form; null clears the field.
        if(pCredentials != null)
            securityCredentials = pCredentials.toString();
        else
            securityCredentials = null;
    }

    /**
     * Get clear text runtime credentials
     */
    private char[] getSecurityRuntimeCredentials_cleartext()
    {
        return securityRuntimeCredentials_clear;
    }

    /**
     * Set clear text runtime credentials.
     *
     */
    public void setSecurityRuntimeCredentials_cleartext(char[] pSecRuntimeCred_clear)
    {
        this.securityRuntimeCredentials_clear = pSecRuntimeCred_clear;
    }


    public ObfuscatedString getSecurityRuntimeCredentials()
    {
        if(securityRuntimeCredentials == null)
            return null;

        return ObfuscatedString.valueOf(securityRuntimeCredentials);
    }

    public void setSecurityRuntimeCredentials(ObfuscatedString pCredentials)
    {
        if(pCredentials != null)
            securityRuntimeCredentials = pCredentials.toString();
        else
            securityRuntimeCredentials = null;
    }


    /**
     * Return null if securityPrincipal is null or empty
     */
    public String getSecurityPrincipal()
    {
        // An empty principal counts as unset, so it adds neither principal nor credentials to the
        // JNDI environment.
        if(securityPrincipal == null || securityPrincipal.length() == 0)
            return null;

        return securityPrincipal;
    }

    /**
     * Set principal
     * @param pSecurityPrincipal
     */
    public void setSecurityPrincipal(String pSecurityPrincipal)
    {
        this.securityPrincipal = pSecurityPrincipal;
    }


    /**
     * Return null if securityRuntimePrincipal is null or empty
     */
    public String getSecurityRuntimePrincipal()
    {
        if(securityRuntimePrincipal == null || securityRuntimePrincipal.length() == 0)
            return null;

        return securityRuntimePrincipal;
    }

    /**
     * Set runtime principal
     * @param pSecurityRuntimePrincipal
     */
    public void setSecurityRuntimePrincipal(String pSecurityRuntimePrincipal)
    {
        this.securityRuntimePrincipal = pSecurityRuntimePrincipal;
    }

    public String getWsCallbackUrl()
    {
        return wsCallbackUrl;
    }

    /**
     * The call URL used for asynchronous callbacks using soap
     * @param pWsCallbackUrl
     */
    public void setWsCallbackUrl(String pWsCallbackUrl)
    {
        this.wsCallbackUrl = pWsCallbackUrl;
    }

    public String getAsyncJndiName()
    {
        // Example: with asyncJndiName null and a callback URL set, the callback URL is returned as
        // the JNDI name.
        if(asyncJndiName != null)
            return asyncJndiName;
        else
            return wsCallbackUrl;
    }

    /**
     * The java naming lookup jndi for using JMS
     * @param pAsyncJndiName
     */
    public void setAsyncJndiName(String pAsyncJndiName)
    {
        this.asyncJndiName = pAsyncJndiName;
    }

    public Number getEnterpriseSchedulerId()
    {
        return enterpriseSchedulerId;
    }

    @Override
    public IMetadataSession createMetadataSession()
    {
        try
        {
            // The connector builds its context through createEssInitialContext, so the general
            // principal applies here. CommunicationException has to be caught before Exception,
            // which also covers it, so that connection failures get the message naming the
            // provider URL.
            MetadataService ms = OdiEnterpriseSchedulerConnector.lookupMetadataService(this);
            return new DefaultMetadataSession(ms, ms.open());
        }
        catch(CommunicationException e)
        {
            throw new DomainRuntimeException(e, Messages.ERR_TOPOLOGY_ERROR_DURING_CONNECTION, providerUrl);
        }
        catch(Exception e)
        {
            throw new DomainRuntimeException(e);
        }

    }

    @Override
    public IRuntimeSession createRuntimeSession()
    {
        try
        {
            // The runtime lookup goes through createEssRuntimeInitialContext, so the runtime
            // principal is used when it is set; other failures are wrapped without a message.
            RuntimeService rs = OdiEnterpriseSchedulerConnector.lookupRuntimeService(this);
            return new DefaultRuntimeSession(rs, rs.open());
        }
        catch(CommunicationException e)
        {
            throw new DomainRuntimeException(e, Messages.ERR_TOPOLOGY_ERROR_DURING_CONNECTION, providerUrl);
        }
        catch(Exception e)
        {
            throw new DomainRuntimeException(e);
        }
    }

    /**
     * @return null, since no security policy
     * 
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return null;
    }


    /**
     * Builds the JNDI context for the metadata service;
     * OdiEnterpriseSchedulerConnector.lookupMetadataService calls it.
     */
    protected InitialContext createEssInitialContext() throws NamingException
    {
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();

        // Step 1: identify the context factory to use:
        env.put(Context.INITIAL_CONTEXT_FACTORY, getInitialContextFactory());

        // Step 2: specify the credentials to use:
        String principal = getSecurityPrincipal();
        // Principal and credentials are added together or not at all. When a principal is set, the
        // clear-text credentials must also be set, because new String on a null array throws
        // NullPointerException.
        if(principal != null)
        {
            env.put(Context.SECURITY_PRINCIPAL, getSecurityPrincipal());
            env.put(Context.SECURITY_CREDENTIALS, new String(getSecurityCredentials_cleartext()));
        }

        // Step 3: specify the URL that can be used to fetch the
        // initial context:
        env.put(Context.PROVIDER_URL, getProviderUrl());

        // Step 4: request that an InitialContext based on the
        // above be returned:
        InitialContext ctx = new InitialContext(env);
        return ctx;
    }

    /**
     * Builds the JNDI context for the runtime service;
     * OdiEnterpriseSchedulerConnector.lookupRuntimeService calls it.
     */
    protected InitialContext createEssRuntimeInitialContext() throws NamingException
    {
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();

        // Step 1: identify the context factory to use:
        env.put(Context.INITIAL_CONTEXT_FACTORY, getInitialContextFactory());

        // Step 2: specify the credentials to use:
        String principal = getSecurityRuntimePrincipal() != null ? getSecurityRuntimePrincipal() : getSecurityPrincipal();
        // Example: with an empty runtime principal and a general principal set, the general
        // principal goes in with securityCredentials_clear. With a runtime principal set, that
        // principal goes in with securityRuntimeCredentials_clear, whatever the general principal
        // is.
        if(principal != null)
        {
            env.put(Context.SECURITY_PRINCIPAL, principal);
            // The credentials are chosen by the same test as the principal, so each principal
            // always goes in with its own credentials.
            env.put(Context.SECURITY_CREDENTIALS,
                    getSecurityRuntimePrincipal() != null ? new String(getSecurityRuntimeCredentials_cleartext()) :
                    new String(getSecurityCredentials_cleartext()));
        }

        // Step 3: specify the URL that can be used to fetch the
        // initial context:
        env.put(Context.PROVIDER_URL, getProviderUrl());

        // Step 4: request that an InitialContext based on the
        // above be returned:
        InitialContext ctx = new InitialContext(env);
        return ctx;
    }

}
