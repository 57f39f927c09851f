/*
 * Looks up a DataSource by name in a JNDI directory whose factory, provider URL and security
 * settings come from the definition's settings. While the lookup runs, the thread context class
 * loader is swapped for the class-wide runtime loader given to setRuntimeClassLoader, and the
 * finally block puts the old loader back. If the plain name fails and a context was built, a
 * second lookup with "cn=" prefixed is tried before the error propagates.
 */
package oracle.odi.core.datasource.provider;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.logging.CoreDataSourceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Be aware that this DataSourceProvider switches the Thread
 * contextClassLoader to the runtime class loader, when one is set,
 * while looking up the datasource.
 */

public class ExternalDataSourceProvider extends AbstractDataSourceProvider
{
  /**
   * Static, so one loader is shared by every instance; null leaves the context class loader
   * untouched during lookups.
   */
  static ClassLoader sRuntimeClassLoader;
  /**
   * The URL is the "JNDI name" of the datasource.
   */
  public ExternalDataSourceProvider()
  {
    super();
  }

  @Override
  protected DataSource doCreateDataSource(DataSourceDefinition pDefinition)
    throws NamingException
  {
    Context          jndiContext   = null;
    DataSource       ds            = null;
    ClassLoader      prevCl        = null;
    String           url           = pDefinition.getUrl();
    
    try
    {

      if (getRuntimeClassLoader() != null)
      {
        // The current loader is saved only when a switch happens, so the finally block restores it
        // only in that case.
        prevCl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getRuntimeClassLoader());
      }
      jndiContext = new javax.naming.InitialContext(createJndiEnvironment(pDefinition));
      //first try the non-decorated url
      ds = (javax.sql.DataSource) jndiContext.lookup(url);   
      return ds;
    }
    catch (NamingException e)
    {
      CoreDataSourceLogger.LOGGER.log(OdiLevels.FINER,
        "Unexpected error creating JNDI Datasource "+ "" +
        url + "]", e);
      try
      {
        // A null context means building the InitialContext failed, so there is nothing to retry
        // on. The rethrown exception is caught by the catch below, logged again and propagated.
        // Otherwise a name such as "odiDS" is retried as "cn=odiDS".
        if (jndiContext == null)
          throw e;
        //try to lookup using "cn="
        ds = (javax.sql.DataSource) jndiContext.lookup("cn=" + url);
      }
      catch (NamingException e2)
      {
        CoreDataSourceLogger.LOGGER.log(
          OdiLevels.FINER,
          "Unexpected error creating JNDI Datasource "+ "" +
          url + "]", e2);

        throw e2;
      }
    }
    finally
    {
      if (prevCl != null)
        Thread.currentThread().setContextClassLoader(prevCl);
    }
    // Reached only when the "cn=" lookup succeeds, because a successful first lookup returns from
    // inside the try.
    return ds;
  }

  private Hashtable<String, String> createJndiEnvironment(
    DataSourceDefinition pDefinition)
  {

    Hashtable<String, String> environment = new Hashtable<String, String>();
    // Each JNDI setting falls back to an empty string when its key is absent from the definition's
    // settings.
    environment.put(
      javax.naming.Context.INITIAL_CONTEXT_FACTORY,
      DataSourceDefinitionUtils.getSettingAsString(
        pDefinition.getSettings(),
        "odi.datasource.jndi.factory",
        ""));
    environment.put(
      javax.naming.Context.PROVIDER_URL,
      DataSourceDefinitionUtils.getSettingAsString(
        pDefinition.getSettings(),
        "odi.datasource.jndi.url",
        ""));
    environment.put(
      javax.naming.Context.SECURITY_AUTHENTICATION,
      DataSourceDefinitionUtils.getSettingAsString(
        pDefinition.getSettings(),
        "odi.datasource.jndi.authentication",
        ""));
    environment.put(
      javax.naming.Context.SECURITY_PRINCIPAL,
      DataSourceDefinitionUtils.getSettingAsString(
        pDefinition.getSettings(),
        "odi.datasource.jndi.principal",
        ""));
    environment.put(
      javax.naming.Context.SECURITY_CREDENTIALS,
      DataSourceDefinitionUtils.getSettingAsString(
        pDefinition.getSettings(),
        "odi.datasource.jndi.credentials",
        ""));
    // Referrals met during a lookup raise a ReferralException instead of being followed or
    // ignored.
    environment.put(
      javax.naming.Context.REFERRAL,"throw");
    return environment;
  }
  public static void setRuntimeClassLoader(ClassLoader cl)
  {
    sRuntimeClassLoader = cl;
  }
  private ClassLoader getRuntimeClassLoader()
  {
    return sRuntimeClassLoader;
  }
}
