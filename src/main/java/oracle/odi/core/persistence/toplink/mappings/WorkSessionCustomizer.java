/*
 * Configures the EclipseLink session for the work repository by filling in the hooks of
 * SessionCustomizerSupport. doCustomizeSequencing registers one WorkRepositorySequence per entity
 * table and binds each mapped descriptor's primary key to it, so new rows get their ids from those
 * sequences. doCustomizeMapping applies JPA cascading and then, on HSQL, quotes one column name.
 * isOptimisticLockingSupported, createPreCondition and shouldCascade answer per-class and
 * per-mapping questions from the base class. The two static methods switch named-query caching on
 * and off for the knowledge-module classes on a given session.
 */
package oracle.odi.core.persistence.toplink.mappings;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.sequence.WorkRepositorySequence;
import oracle.odi.core.persistence.toplink.support.ICascadeNotifyParentPreCondition;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiHierarchyMember;
import oracle.odi.domain.dimension.OdiKeyPartUse;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiRefMember;
import oracle.odi.domain.dimension.OdiSkipLevel;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapAttributeInfo;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingDataType;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.mapping.xreference.ReferencePathPoint;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiJKMLine;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiRKMLine;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOptionGroup;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.finder.toplink.AbstractOdiProcedureFinderImpl;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.ObjTrace;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.runtime.loadplan.OdiCecLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.scenario.OdiCecScenario;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.sequence.OdiStandardSequenceValue;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.OdiSessionParameter;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;
import oracle.odi.domain.runtime.variable.OdiVariableValue;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.logging.OdiLevels;
import oracle.ogg.domain.OggDeploymentHistory;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.OggExpressionParameter;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggParameter;
import oracle.ogg.domain.OggPhysicalElement;
import oracle.ogg.domain.OggPhysicalLink;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.OggReplicationPath;
import oracle.ogg.domain.OggReplicationPathSettings;
import oracle.ogg.domain.OggSchemaMapping;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggSchemaRenamePair;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggSolutionElement;
import oracle.ogg.domain.OggTableMapping;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;
import org.springframework.util.Assert;

/**
 *  @see SessionCustomizerSupport
 *
 */
public class WorkSessionCustomizer extends SessionCustomizerSupport
{
  /**
   * Used only to trace each sequence registration at FINER level.
   */
  private static final Logger mLogger =
    Logger.getLogger(WorkSessionCustomizer.class.getName());

  /**
   * Construct a new instance of WorkSessionCustomizer configured with
   * the given OdiInstance.
   *
   * @param pInst the odi instance to be used to configure the session
   */
  public WorkSessionCustomizer(OdiInstance pInst)
  {
    // The base class gets the session name and the instance; addWorkSequence later reads the
    // inherited mInstance to reach the master repository.
    super("work-session", pInst);
  }

  /**
   * Adds a new WorkRepositorySequence to the given session for the
   * given class, using the mapped table name and its single primary
   * key column. Classes that are not mapped or are mapped as interfaces
   * are skipped.
   *
   * @param pSession session to set sequencing on.
   * @param pClass 
   */
  private void addWorkSequence(Session pSession, Class<?> pClass)
  {
    // The cast assumes every work descriptor is relational; a descriptor of any other kind would
    // fail here with a ClassCastException.
    RelationalDescriptor descriptor =
      (RelationalDescriptor)pSession.getClassDescriptor(pClass);
    
    if (descriptor == null) 
      return; // not mapped at all, skip subsequent access to descriptor
    
    // The sub-model class uses the fixed key column I_SMOD instead of the descriptor's primary
    // key, so the interface check and the single-key assertion below are skipped for it.
    if (pClass.equals(AbstractOdiSubModel.class))
      addWorkSequence(pSession, pClass, descriptor.getTableName(), "I_SMOD");
    else
    {
      // An interface descriptor has no single table, so there is nothing to attach a sequence to.
      if (descriptor.isDescriptorForInterface())
        return; // can't find a table & unique key to sequence for
      // Spring's Assert throws IllegalArgumentException when the key has zero or several columns,
      // which stops customization of the whole session.
      Assert.isTrue(descriptor.getPrimaryKeyFieldNames().size() == 1,
                    "Can't add Sequence for class " + pClass +
                    " primary key is not a unique field");
      
      // For a class with one key column, the table name also serves as the sequence name, so each
      // table gets its own sequence.
      addWorkSequence(pSession, pClass, descriptor.getTableName(),
                    descriptor.getPrimaryKeyFieldNames().get(0));
    }
  }

  /**
   * Adds a new WorkRepositorySequence to the given session and class
   *
   *
   * @param pSession session to set sequencing on.
   * @param pClass 
   */
  private void addWorkSequence(Session pSession, Class<?> pClass,
                               String pTableName, String pPkCol)
  {
    // The level check avoids building the message string when FINER tracing is off.
    if (mLogger.isLoggable(OdiLevels.FINER))
      mLogger.finer("Registering OdiWorkSequence for " + pClass.getName() + " " +
                  pTableName + " " + pPkCol);
    // The sequence goes on the login used by the sequencing control, which allocates ids; the cast
    // requires pSession to be a DatabaseSession.
    DatabaseLogin sequenceLogin = (DatabaseLogin)((DatabaseSession)pSession).getSequencingControl().getLogin();
    // One sequence object is created per call, named after the table; setSequenceNumberName below
    // uses the same name so the descriptor finds it.
    WorkRepositorySequence wseq = new WorkRepositorySequence(pTableName);
    sequenceLogin.addSequence(wseq);

    // The sequence is registered as a listener so it is told when the master repository's mode
    // changes.
    mInstance.getMasterRepository().addRepositoryModeListener(wseq);

    // The descriptor is looked up again because this overload is also called directly with
    // explicit table and column names; for an unmapped class the sequence is still added to the
    // login and the listener list, but no descriptor is bound to it.
    ClassDescriptor descriptor = pSession.getClassDescriptor(pClass);
    if (descriptor == null) return;
    // Naming the key field and the sequence is what makes EclipseLink fill the id from
    // WorkRepositorySequence when an object is inserted.
    descriptor.setSequenceNumberFieldName(pPkCol);
    descriptor.setSequenceNumberName(pTableName);
  }

  /**
   * Registers a sequence for every sequenced work-repository class. Unmapped and interface classes
   * fall through silently inside addWorkSequence, while a mapped class with a composite key aborts
   * the call. The OGG classes are added only when useOGGView is on.
   */
  private void addWorkDevSequences(Session pSession)
  {
    addWorkSequence(pSession, WorkText.class);
    addWorkSequence(pSession, OdiInterface.class);
    addWorkSequence(pSession, OdiFolder.class);
    addWorkSequence(pSession, OdiProject.class);
    addWorkSequence(pSession, OdiVariable.class);
    addWorkSequence(pSession, OdiProcedure.class);
    addWorkSequence(pSession, OdiPackage.class);
    addWorkSequence(pSession, Step.class);
    addWorkSequence(pSession, ProcedureOption.class);
    addWorkSequence(pSession, OdiColumn.class);
    addWorkSequence(pSession, OdiCondition.class);
    addWorkSequence(pSession, OdiFilter.class);
    addWorkSequence(pSession, OdiDataStore.class);
    addWorkSequence(pSession, OdiDataStoreFormatType.class);
    addWorkSequence(pSession, OdiKey.class);
    addWorkSequence(pSession, OdiModel.class);
    addWorkSequence(pSession, OdiModelFolder.class);
    addWorkSequence(pSession, OdiReference.class);
    addWorkSequence(pSession, AbstractOdiSubModel.class);
    addWorkSequence(pSession, OdiPartition.class);
    addWorkSequence(pSession, OdiSequence.class);
    addWorkSequence(pSession, OdiLoadPlan.class);
    // These load-plan classes pass their table and key column explicitly instead of reading them
    // from the descriptor. The two step classes share the column I_LP_STEP but sit in different
    // tables, so each gets its own sequence.
    addWorkSequence(pSession, OdiLoadPlanInstance.class,
                    "SNP_LP_INST", "I_LP_INST");
    addWorkSequence(pSession, OdiLoadPlanElement.class, "SNP_LP_STEP",
                    "I_LP_STEP");
    addWorkSequence(pSession, OdiLoadPlanInstanceElement.class,
                    "SNP_LPI_STEP", "I_LP_STEP");
    addWorkSequence(pSession, ExpText.class);
    addWorkSequence(pSession, OdiSessionFolder.class);
    addWorkSequence(pSession, OdiScenarioFolder.class);
    addWorkSequence(pSession, OdiSchedule.class);
    addWorkSequence(pSession, OdiUserFunction.class);
    addWorkSequence(pSession, OdiUserFunctionImpl.class);
    addWorkSequence(pSession, OdiSession.class);
    addWorkSequence(pSession, OdiSessionBlueprint.class);
    addWorkSequence(pSession, OdiSessionParameter.class);
    addWorkSequence(pSession, OdiScenario.class);
    addWorkSequence(pSession, OdiDesigntimeBreakpoint.class);
    addWorkSequence(pSession, OdiSessionBlueprintBreakpoint.class);
    addWorkSequence(pSession, ComponentKMLine.class);
    addWorkSequence(pSession, OdiIKMLine.class);
    addWorkSequence(pSession, OdiCKMLine.class);
    addWorkSequence(pSession, OdiLKMLine.class);
    addWorkSequence(pSession, OdiRKMLine.class);
    addWorkSequence(pSession, OdiJKMLine.class);
    addWorkSequence(pSession, OdiUserProcedureLine.class);
        
    addWorkSequence(pSession, OdiKMTemplate.class);
        
    addWorkSequence(pSession, Mapping.class);
        
    addWorkSequence(pSession, ReusableMapping.class);
    addWorkSequence(pSession, PropertyDefinition.class);
    addWorkSequence(pSession, MapComponentType.class);
    addWorkSequence(pSession, MapConnectorPointRole.class);
    addWorkSequence(pSession, MapConnector.class);
        
    addWorkSequence(pSession, MapAttributeInfo.class);
    addWorkSequence(pSession, MapComponent.class);
    addWorkSequence(pSession, MapConnectorPoint.class);
    addWorkSequence(pSession, MapAttribute.class);
    addWorkSequence(pSession, Property.class);
    addWorkSequence(pSession, MapReference.class);
    addWorkSequence(pSession, MappingDataType.class);
    addWorkSequence(pSession, MapExpression.class);
        
    addWorkSequence(pSession, MapExpressionXRef.class);
    addWorkSequence(pSession, ReferencePathPoint.class);
        
    addWorkSequence(pSession, MapPhysicalDesign.class);
    addWorkSequence(pSession, ExecutionUnit.class);
    addWorkSequence(pSession, ExecutionUnitGroup.class);
    addWorkSequence(pSession, MapPhysicalExpression.class);
    addWorkSequence(pSession, MapPhysicalNode.class);
    addWorkSequence(pSession, OdiDimensionalModel.class);
    addWorkSequence(pSession, OdiDimension.class);
    addWorkSequence(pSession, OdiLevel.class);
    addWorkSequence(pSession, OdiLevelAttribute.class);
    addWorkSequence(pSession, OdiHierarchy.class);
    addWorkSequence(pSession, OdiHierarchyMember.class);
    addWorkSequence(pSession, OdiNaturalKeyMember.class);
    addWorkSequence(pSession, OdiParentRef.class);
    addWorkSequence(pSession, OdiRefMember.class);
    addWorkSequence(pSession, OdiSkipLevel.class);
        
    addWorkSequence(pSession, OdiCube.class);
    addWorkSequence(pSession, OdiCubeUsesDimension.class);
    addWorkSequence(pSession, OdiMeasure.class);
        
    addWorkSequence(pSession, OdiKeyPartUse.class);

    // The nested command class is loaded by its binary name through reflection; a missing class is
    // rethrown as the unchecked DomainRuntimeException, which ends sequencing setup.
    try {
      addWorkSequence(pSession,
                      Class.forName("oracle.odi.domain.project.OdiSKM$OdiSKMCommand"));
    } catch (ClassNotFoundException cnfe) {
      throw new DomainRuntimeException(cnfe);
    }
    addWorkSequence(pSession, DataSet.class);
    addWorkSequence(pSession, TargetColumn.class);
    addWorkSequence(pSession, Join.class);
    addWorkSequence(pSession, SourceDataStore.class);
    addWorkSequence(pSession, Filter.class);
    addWorkSequence(pSession, SourceSet.class);
    addWorkSequence(pSession, ObjTrace.class);
    addWorkSequence(pSession, OdiSKM.class);
    addWorkSequence(pSession, ProcedureOptionGroup.class);
        
    // OGG entities get sequences only when the OGG view is enabled for the instance.
    if (OdiInstance.useOGGView()) {
      addWorkSequence( pSession, OggProject.class);
      addWorkSequence( pSession, OggSolution.class);
      addWorkSequence( pSession, OggFolder.class);
      addWorkSequence( pSession, OggSolutionElement.class);
      addWorkSequence( pSession, OggReplicationPath.class);
      addWorkSequence( pSession, OggExpressionParameter.class);
      addWorkSequence( pSession, OggMappingDetail.class  );
      addWorkSequence( pSession, OggSchemaMapping.class);
      addWorkSequence( pSession, OggSchemaName.class);
      addWorkSequence( pSession, OggTableName.class);
      addWorkSequence( pSession, OggDeploymentProfile.class);
      addWorkSequence( pSession, OggPhysicalElement.class);
      addWorkSequence( pSession, OggPhysicalLink.class);
      addWorkSequence( pSession, OggReplicationPathSettings.class);
      addWorkSequence( pSession, OggSchemaRenamePair.class);
      addWorkSequence( pSession, OggDeploymentHistory.class);
      addWorkSequence( pSession, OggParameter.class);
      addWorkSequence( pSession, OggMapping.class);
      addWorkSequence( pSession, OggTableMapping.class);
    }
  }

  /**
   * Sets up cascading first, then applies the HSQL-only fix. If ProcedureOption has no descriptor,
   * the method returns early; since that is the last step, cascading is already in place.
   */
  @Override
  protected void doCustomizeMapping(Session pSession)
  {
    setJPACascade(pSession);
        
    // work specific ...
    if (pSession.getPlatform().isHSQL()) {
      // The cast below assumes the position attribute is a direct-to-field mapping. Its column
      // name is replaced with the double-quoted form, which SQL treats as a delimited identifier
      // rather than the POSITION keyword.
      ClassDescriptor procedureOptionDescriptor =
        pSession.getDescriptor(ProcedureOption.class);
      if (procedureOptionDescriptor == null)
        return;
      ((DirectToFieldMapping)procedureOptionDescriptor.getMappingForAttributeName("position")).setFieldName("\"POSITION\"");
    }
  }

  /**
   * All sequencing work happens in addWorkDevSequences.
   */
  @Override
  protected void doCustomizeSequencing(Session pSession)
  {
    addWorkDevSequences(pSession);
  }

  /**
   * Built lazily on the first call to isOptimisticLockingSupported. It holds the exact classes
   * whose rows are written without optimistic version checks.
   */
  private static Set<Class<? extends IOdiEntity>> disableOptimisticLockingFor = null;

  @Override
  protected boolean isOptimisticLockingSupported(Class<? extends IOdiEntity> pJavaClass)
  {
    // The set is filled once and reused by every later call.
    if (disableOptimisticLockingFor == null) {
      disableOptimisticLockingFor = new HashSet<Class<? extends IOdiEntity>>();
      disableOptimisticLockingFor.add(OdiDiagramInfo.class);
      disableOptimisticLockingFor.add(OdiLoadPlanInstance.class);
      disableOptimisticLockingFor.add(OdiLoadPlanInstanceRun.class);
      disableOptimisticLockingFor.add(OdiSchedule.class);
      disableOptimisticLockingFor.add(OdiSession.class);
      disableOptimisticLockingFor.add(OdiSessionBlueprint.class);
      disableOptimisticLockingFor.add(OdiStandardSequenceValue.class);
      disableOptimisticLockingFor.add(OdiVariableValue.class);
      disableOptimisticLockingFor.add(OdiCecScenario.class);
      disableOptimisticLockingFor.add(OdiCecLoadPlan.class);
    }
    // The lookup matches exact classes only: OdiSession.class returns false, OdiProject.class
    // returns true, and a subclass of OdiSession that is not listed returns true.
    return !disableOptimisticLockingFor.contains(pJavaClass);
  }


  
  /**
   * For a one-to-one mapping that points at WorkText or one of its subclasses, builds a
   * precondition from the owning table and the mapping's foreign key column. All other mappings
   * are handled by the base class.
   */
  @Override
  protected ICascadeNotifyParentPreCondition<?> createPreCondition(ClassDescriptor classDescriptor, DatabaseMapping databaseMapping)
  {
      if (databaseMapping instanceof OneToOneMapping)
      {
          final OneToOneMapping oneToOneMapping = (OneToOneMapping) databaseMapping;
          // Only the first foreign key field is used, so the precondition identifies a text slot
          // by one table and one column.
          if (WorkText.class.isAssignableFrom(oneToOneMapping.getReferenceClass()))
            return new WorkTextOrigPreCondition(classDescriptor.getTableName(), oneToOneMapping.getForeignKeyFields().get(0).getName());
      }

      return super.createPreCondition(classDescriptor, databaseMapping);
  }

  /**
   * Decides whether a mapping takes part in cascading. A mapping that is not private-owned never
   * cascades. A private-owned mapping of any kind other than one-to-many always cascades. For
   * example, a private-owned one-to-many from OdiProject to an IOdiEntity child returns false,
   * while the same mapping owned by OdiDataStore returns true.
   */
  @Override
  protected boolean shouldCascade(DatabaseMapping pDatabaseMapping)
  {
    if (pDatabaseMapping.isPrivateOwned()) {
      // one-to-many: cascade only from data stores and load plan classes,
      // or when the referenced class is not an ODI entity
      if (pDatabaseMapping instanceof OneToManyMapping)
        {
            final OneToManyMapping oneToMany = (OneToManyMapping) pDatabaseMapping;
            // getDescriptor() is the owning side of the mapping, and isAssignableFrom also admits
            // subclasses of the listed owners. The last test lets any private-owned child
            // collection of non-entity objects cascade whatever its owner.
            return OdiDataStore.class.isAssignableFrom(oneToMany.getDescriptor().getJavaClass()) ||
              OdiLoadPlan.class.isAssignableFrom(oneToMany.getDescriptor().getJavaClass()) ||
              OdiLoadPlanInstance.class.isAssignableFrom(oneToMany.getDescriptor().getJavaClass()) ||
              OdiLoadPlanInstanceRun.class.isAssignableFrom(oneToMany.getDescriptor().getJavaClass()) ||  !IOdiEntity.class.isAssignableFrom(oneToMany.getReferenceClass());
         }
      // Private-owned mappings other than one-to-many, such as one-to-one, always cascade.
      return true;
    }
    // Mappings that are not private-owned never cascade.
    return false;
  }

  /**
   * This method needs to be called to trigger caching for the below reference domain entities
   */
  public static void enableReferenceTableCaching(Session session)
  {
    // The same nine classes are passed to unCacheNamedQueries in disableReferenceTableCaching; the
    // two lists must stay identical so that disabling undoes exactly what enabling did.
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiCKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, ExecutionUnitKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiIKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiJKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiLKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiRKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, OdiXKM.class);
    AbstractOdiProcedureFinderImpl.cacheNamedQueries(session, ComponentKM.class);
  }

  /**
   * This method needs to be called to disable caching for the below reference domain entities
   */
  public static void disableReferenceTableCaching(Session session)
  {
    // Mirrors enableReferenceTableCaching class for class, on the given session.
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiCKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, ExecutionUnitKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiIKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiJKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiLKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiRKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, OdiXKM.class);
    AbstractOdiProcedureFinderImpl.unCacheNamedQueries(session, ComponentKM.class);
  }

}
