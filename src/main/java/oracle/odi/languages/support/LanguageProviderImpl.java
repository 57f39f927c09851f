/*
 * Resolves SnpsLanguage objects from technology and language records in the master repository,
 * reached through an OdiInstance. Each lookup by name gives a callback to a transactional
 * template, which supplies the security token and the repository connection. The callback loads
 * the technology record by internal name, the language record by name, or both, and hands them to
 * doGetSnpsLanguage, with null for any part not requested. The default language skips the
 * repository and passes null for both.
 */
package oracle.odi.languages.support;

import com.torrorix.dwg.SnpsLanguageFactoryFromDwgObjects;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.languages.ILanguageProvider;

import org.springframework.util.Assert;

/**
 * Implementation to {@link ILanguageProvider} interface
 *
 */
public final class LanguageProviderImpl implements ILanguageProvider
{
  /**
   * Used to build a template for every lookup; the constructor rejects null.
   */
  private OdiInstance mOdiInstance;

  /**
   * Create a language provider
   *
   * @param pOdiInstance the OdiInstance used to access the master repository, must not be null
   */
  public LanguageProviderImpl(OdiInstance pOdiInstance)
  {
    // Spring's Assert throws IllegalArgumentException with this message when the instance is null.
    Assert.notNull(pOdiInstance, "pOdiInstance could not be null");
    mOdiInstance = pOdiInstance;
  }

  @Override
  public SnpsLanguage getDefaultSnpsLanguage()
  {
    // No template or transaction is opened here, so exceptions from doGetSnpsLanguage reach the
    // caller without extra wrapping.
    return doGetSnpsLanguage(null, null);
  }

  @Override
  public SnpsLanguage getSnpsLanguageByLanguageName(final String pLanguageName)
  {
    // Each call builds a new transaction definition and template, so lookups share no transaction.
    DefaultTransactionDefinition transaction = new DefaultTransactionDefinition();
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
        mOdiInstance, transaction);
    return (SnpsLanguage) template
        .execute(new IMasterRepositoryDwgObjectCallback()
        {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository)
          {
            try
            {
              // The technology is null, so only the language record drives the result.
              return doGetSnpsLanguage(
                  null,
                  SnpLang.getSnpLangByLangName(pLanguageName, pMasterRepository,
                                               pMasterRepository,
                                               pSecurityToken));
            }
            catch (Exception e)
            {
              // Every exception is caught, including an OdiRuntimeException thrown by
              // doGetSnpsLanguage, so the caller can get one wrapper nested inside another.
              throw new OdiRuntimeException(e);
            }
          }
        });
  }

  @Override
  public SnpsLanguage getSnpsLanguageByTechnologyName(final String pTechnoName)
  {
    DefaultTransactionDefinition transaction = new DefaultTransactionDefinition();
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
        mOdiInstance, transaction);
    return (SnpsLanguage) template
        .execute(new IMasterRepositoryDwgObjectCallback()
        {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository)
          {
            try
            {
              // The language is null, so only the technology record drives the result.
              return doGetSnpsLanguage(
                  SnpTechno.getSnpTechnoByTechIntName(pTechnoName,
                                                      pMasterRepository,
                                                      pMasterRepository,
                                                      pSecurityToken), null);
            }
            catch (Exception e)
            {
              throw new OdiRuntimeException(e);
            }
          }
        });
  }

  @Override
  public SnpsLanguage getSnpsLanguageByTechnologyNameAndLanguageName(
      final String pTechnoName, final String pLanguageName)
  {
    DefaultTransactionDefinition transaction = new DefaultTransactionDefinition();
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
        mOdiInstance, transaction);
    return (SnpsLanguage) template
        .execute(new IMasterRepositoryDwgObjectCallback()
        {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository)
          {
            try
            {
              // Both records are loaded in one callback over the same repository connection,
              // technology first and then language.
              return doGetSnpsLanguage(
                  SnpTechno.getSnpTechnoByTechIntName(pTechnoName,
                                                      pMasterRepository,
                                                      pMasterRepository,
                                                      pSecurityToken),
                  SnpLang.getSnpLangByLangName(pLanguageName, pMasterRepository,
                                               pMasterRepository,
                                               pSecurityToken));
            }
            catch (Exception e)
            {
              throw new OdiRuntimeException(e);
            }
          }
        });
  }

  protected SnpsLanguage doGetSnpsLanguage(final SnpTechno pSnpTechno,
                                           final SnpLang pSnpLang)
  {
    try
    {
      // The factory takes the language first and the technology second, the reverse of this
      // method's parameter order.
      return SnpsLanguageFactoryFromDwgObjects.getLanguage(pSnpLang,
                                                           pSnpTechno, false);
    }
    catch (RuntimeException e)
    {
      // Runtime exceptions are rethrown unchanged so they are not wrapped here; only checked
      // exceptions get wrapped below.
      throw e;
    }
    catch (Exception e)
    {
      throw new OdiRuntimeException(e);
    }
  }

}
