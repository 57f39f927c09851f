/*
 * Makes one knowledge module the default for its technology pair and clears that flag on the other
 * modules in the same scope that share the same default technologies. The scope is the global
 * modules, or those of the module's project. The overloads without an entity manager build a
 * transaction template with mandatory propagation, so callers are expected to have a transaction
 * open. Inside it they take the transactional entity manager, and the set variant hands off to the
 * overload that takes one.
 */
package oracle.odi.domain.project.support;

import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.IDefaultKMService;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.finder.toplink.AbstractOdiProcedureFinderImpl;
import oracle.odi.domain.util.Assert;

public class DefaultKMServiceImpl implements IDefaultKMService
{
  private OdiInstance odiInstance;

  public DefaultKMServiceImpl(OdiInstance pOdiInstance)
  {
    this.odiInstance = pOdiInstance;
  }

  public void setDefaultKM(final OdiKM<?> pKM)
  {
    Assert.notNull(pKM, "pKM");
    new TransactionTemplate(
      odiInstance.getTransactionManager(),
      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY)).execute(new TransactionCallbackWithoutResult()
    {
      protected void doInTransactionWithoutResult(ITransactionStatus pStatus)
      {
        IOdiEntityManager em = odiInstance.getTransactionalEntityManager();
        setDefaultKM(em, pKM);
      }
    });
  }

  public void setDefaultKM(IOdiEntityManager em, OdiKM<?> pKM)
  {
    Assert.notNull(pKM, "pKM");

    // The finder is looked up by the module's concrete class and must be an
    // AbstractOdiProcedureFinderImpl, or the cast throws.
    AbstractOdiProcedureFinderImpl finder = (AbstractOdiProcedureFinderImpl) em
      .getFinder(pKM.getClass());

    // A source technology counts only when the module supports multiple connections; otherwise it
    // stays null.
    String sourceTechnoInternalName = null;
    if (pKM.isMultiConnectionSupported()
      && pKM.getDefaultSourceTechnology() != null)
    {
      sourceTechnoInternalName = pKM.getDefaultSourceTechnology()
        .getInternalName();
    }

    String targetTechnoInternalName = null;
    if (pKM.getDefaultTargetTechnology() != null)
      targetTechnoInternalName = pKM.getDefaultTargetTechnology()
        .getInternalName();

    // Only integration modules narrow the query by multi-connection support and integration type;
    // for other kinds both are passed as null.
    Boolean multiTechno = pKM instanceof OdiIKM ? pKM
      .isMultiConnectionSupported() : null;
    String integrationType = pKM instanceof OdiIKM ? pKM
      .getIntegrationType() : null;

    Collection<? extends OdiKM<?>> kms;
    if (pKM.isGlobal())
    {
      kms = finder.findByDefaultTechnologiesPairGlobalOnly(
        sourceTechnoInternalName,
        targetTechnoInternalName,
        multiTechno,
        integrationType);
    } else
    {
      kms = finder.findByDefaultTechnologiesPairProjectOnly(
        pKM.getProject().getCode(),
        sourceTechnoInternalName,
        targetTechnoInternalName,
        multiTechno,
        integrationType);
    }

    for (OdiKM<?> km : kms)
    {
      // The module itself is skipped here and flagged at the end.
      if (!pKM.equals(km))
      {
        String srcTechnoName = km.isMultiConnectionSupported()
          && km.getDefaultSourceTechnology() != null ? km
          .getDefaultSourceTechnology().getInternalName() : null;
        String tgtTechnoName = km.getDefaultTargetTechnology() != null ? km
          .getDefaultTargetTechnology().getInternalName() : null;
        // This is a null-safe match on both technologies. For example, if pKM has source null and
        // target ORACLE, a module with source FILE and target ORACLE stays default, but one with
        // null and ORACLE is cleared.
        if (((srcTechnoName == null && sourceTechnoInternalName == null) || (srcTechnoName != null && srcTechnoName
          .equals(sourceTechnoInternalName)))
          && ((tgtTechnoName == null && targetTechnoInternalName == null) || (tgtTechnoName != null && tgtTechnoName
            .equals(targetTechnoInternalName))))
        {
          km.setDefaultKM(false);
          // Detached modules are merged so the cleared flag is persisted with the transaction.
          if (!em.contains(km))
          {
            // If the KM not in the em, manage it
            em.merge(km);
          }
        }
      }
    }

    pKM.setDefaultKM(true);
  }

  public void unsetDefaultKM(final OdiKM<?> pKM)
  {
    new TransactionTemplate(
      odiInstance.getTransactionManager(),
      new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY)).execute(new TransactionCallbackWithoutResult()
    {
      protected void doInTransactionWithoutResult(ITransactionStatus pStatus)
      {
        pKM.setDefaultKM(false);
        // The merge persists the cleared flag even when pKM was detached.
        odiInstance.getTransactionalEntityManager().merge(pKM);
      }
    });
  }

  public void unsetDefaultKM(IOdiEntityManager em, OdiKM<?> pKM)
  {
    // Unlike setDefaultKM, this overload neither checks for null nor merges, so pKM must already
    // be managed by em.
    Assert.isTrue(em.contains(pKM)); // If the KM not in the em, manage it before

    pKM.setDefaultKM(false);
  }
}
