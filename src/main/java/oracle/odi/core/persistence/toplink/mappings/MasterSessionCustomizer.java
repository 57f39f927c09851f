/*
 * Customizes the master repository persistence session through hooks inherited from
 * SessionCustomizerSupport. It applies cascade settings to the mappings, registers a
 * MasterRepositorySequence for each sequenced entity table, and decides which entity classes use
 * optimistic locking. Registering a sequence for a class needs that class's descriptor to be
 * present in the session already and to have a single-column primary key. Each sequence is added
 * to the session's sequencing login and is also registered as a mode listener on the master
 * repository of the OdiInstance. The set of classes excluded from optimistic locking is static,
 * built on first use, and shared by every instance.
 */
package oracle.odi.core.persistence.toplink.mappings;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.sequence.MasterRepositorySequence;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.project.OdiOpenTool;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiMasterRepositoryInfo;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiRestOperation;
import oracle.odi.domain.topology.OdiRestParameter;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.OdiWebServicePolicy;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;
import org.springframework.util.Assert;

/**
 * {@link org.eclipse.persistence.sessions.SessionCustomizer} implementation for the Master session.
 */
public class MasterSessionCustomizer extends SessionCustomizerSupport {
  private final static Logger                mLogger                  = Logger.getLogger(MasterSessionCustomizer.class
                                                                          .getName());

  /**
   * Stays null until the first isOptimisticLockingSupported call, then holds the excluded classes
   * for the life of the class, across all instances.
   */
  private static Set<Class<? extends IOdiEntity>> disableOptimisticLockingFor;

  public MasterSessionCustomizer(OdiInstance inst) {
    // The session name and the instance are passed to the support class. addMasterSequence later
    // reads mInstance from it to reach the master repository.
    super("master-session", inst);

  }

  /**
   * Names the new sequence after the table, then sets the descriptor's sequence name to that same
   * table name. This match is what lets the descriptor find the sequence just added to the login.
   * For example, a table X with key column ID gets a sequence named X, and the descriptor fills ID
   * from it.
   */
  private void addMasterSequence(Session pSession, Class pClass, String pTableName, String pPkCol) {
    final boolean dbg = mLogger.isLoggable(OdiLevels.FINER);

    if (dbg) {
      mLogger.finer("Registering OdiMasterSequence for " + pClass.getName() + " " + pTableName + " " + pPkCol);
    }

    // The session must be a DatabaseSession, otherwise the cast fails. The sequence is added to
    // the login used for sequencing, which is obtained from the sequencing control.
    final DatabaseLogin seqLogin = (DatabaseLogin)((DatabaseSession)pSession).getSequencingControl().getLogin();
    
    final MasterRepositorySequence mseq = new MasterRepositorySequence(pTableName);
    seqLogin.addSequence(mseq);

    // The sequence also listens to repository mode changes of the master repository
    mInstance.getMasterRepository().addRepositoryModeListener(mseq);

    final ClassDescriptor descriptor = pSession.getClassDescriptor(pClass);
    descriptor.setSequenceNumberFieldName(pPkCol);
    descriptor.setSequenceNumberName(pTableName);
  }

  /**
   * Takes the table name and the key column from the class's own descriptor. Spring's Assert
   * throws IllegalArgumentException if the key has more than one column or no column, because a
   * single sequence can fill only one field.
   */
  private void addMasterSequence(Session pSession, Class pClass) {
    final RelationalDescriptor descriptor = (RelationalDescriptor)pSession.getClassDescriptor(pClass);
    Assert.isTrue(descriptor.getPrimaryKeyFieldNames().size() == 1, "Can't add Sequence for class " + pClass
        + " primary key is not a unique field");
    addMasterSequence(pSession, pClass, descriptor.getTableName(), descriptor.getPrimaryKeyFieldNames().get(0));
  }

  /**
   * Classes are processed in the order listed. An exception for one class stops the loop, so the
   * classes after it get no sequence.
   */
  private void addMasterSequences(Session pSession) {

    addMasterSequence(pSession, MasterText.class);
    addMasterSequence(pSession, OdiContext.class);
    addMasterSequence(pSession, OdiTechnology.class);
    addMasterSequence(pSession, AbstractOdiDataServer.class);
    addMasterSequence(pSession, OdiPrincipal.class);
    addMasterSequence(pSession, OdiPhysicalSchema.class);
    addMasterSequence(pSession, OdiLogicalSchema.class);
    addMasterSequence(pSession, OdiFlexField.class);
    addMasterSequence(pSession, OdiPhysicalAgent.class);
    addMasterSequence(pSession, OdiLogicalAgent.class);

    addMasterSequence(pSession, OdiIndexType.class);
    addMasterSequence(pSession, OdiTechnology.class);
    addMasterSequence(pSession, OdiDataType.class);
    addMasterSequence(pSession, OdiOpenTool.class);
    addMasterSequence(pSession, OdiEnterpriseScheduler.class);
    addMasterSequence(pSession, OdiWebServicePolicy.class);
    addMasterSequence(pSession, OdiRestOperation.class);
    addMasterSequence(pSession, OdiRestParameter.class);
  }

  @Override
  protected void doCustomizeMapping(Session pSession) {
    // Mapping customization here consists only of applying the cascade settings from the support
    // class.
    setJPACascade(pSession);
  }
  
  @Override
  protected void doCustomizeSequencing(Session pSession) {
    // Sequencing is set up here, so every listed class needs its descriptor registered in the
    // session before this hook runs.
    addMasterSequences(pSession);
  }

  @Override
  protected boolean isOptimisticLockingSupported(Class<? extends IOdiEntity> pJavaClass) {

    // Filled once on the first call; every later call reuses the same set.
    if (disableOptimisticLockingFor == null) {
      disableOptimisticLockingFor = new HashSet<Class<? extends IOdiEntity>>();
      disableOptimisticLockingFor.add(OdiEnterprisePrincipal.class);
      disableOptimisticLockingFor.add(OdiIndexType.class);
      disableOptimisticLockingFor.add(OdiLanguage.class);
      disableOptimisticLockingFor.add(OdiMasterRepositoryInfo.class);
      disableOptimisticLockingFor.add(OdiOpenTool.class);
      disableOptimisticLockingFor.add(OdiPrincipal.class);
      disableOptimisticLockingFor.add(OdiProfile.class);
      disableOptimisticLockingFor.add(OdiWorkRepositoryInfo.class);
    }

    // Optimistic locking is enabled by default, except for the classes listed above.
    return !disableOptimisticLockingFor.contains(pJavaClass);
  }
  
  public static void enableReferenceTableCaching(Session session) {
    
  }
  
  public static void disableReferenceTableCaching(Session session) {
    
  }
}
