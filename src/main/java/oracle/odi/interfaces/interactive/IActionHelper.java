package oracle.odi.interfaces.interactive;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.versioning.SnpsMissingRefsManager;

import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.IMappingPersistencePolicy;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.ISourceSetCreator;
import oracle.odi.interfaces.interactive.support.ISourceSetNameProvider;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerLookups;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * <p>This is a facility interface for performing many operations commonly used in
 * interface interactive actions.</p>
 * 
 */
public interface IActionHelper
{
  /**
   * <p>Obtains the mapped data store manager to correctly maintain references to the
   * data store cross references.</p>
   * 
   * @return the mapped data store manager to XRefs.
   */
  public IReferenceManager getReferenceManagerToDataStoreXRefs( );

  /**
   * <p>Obtains the reference manager that keeps references to all data stores attached
   * in the flow.</p>
   * 
   * @return the reference manager that keeps references to all data stores attached in the
   *         flow.
   */
  public IReferenceManager getReferenceManagerToDataStoreAttached( );

  /**
   * <p>Obtains the mapped data store manager to keep references to the full data
   * store set.</p>
   * 
   * @return the data store reference manager.
   */
  public IReferenceManager getReferenceManagerToDataStoreFull( );

  /**
   * Obtains the mapped source column manager to keep references to source columns.
   *
   * @return Source Column Reference Manager
   */
  public IReferenceManager getReferenceManagerToSourceColumn( );

  /**
   * Obtains the mapped lookups manager to keep references to all the Execution area(with Lookup Alias).
   *
   * @return Lookups Manager.
   */
  public ReferenceManagerLookups getLookupsManager( );

  
  /**
   * <p>Returns the current state of the interactive interface.</p>
   * 
   * @return the interactive interface
   */
  public OdiInterface getOdiInterface( );

  /**
   * Returns the entity manager to be used.
   *
   * @return the Entity Manager
   */
  public IOdiEntityManager getEntityManager( );

  /**
   * <p>Returns the policy for providing source set names.</p>
   * 
   * @return the provider for source set names.
   */
  public ISourceSetNameProvider getSourceSetNameProvider( );

  /**
   * <p>Returns the source set creator.</p>
   * 
   * @return the source set creator.
   */
  public ISourceSetCreator getSourceSetCreator( );

  /**
   * <p>Obtains the language for a text holder.</p>
   * 
   * @param pTextHolder
   *        the text holder.
   * @return the language for the given text holder.
   */
  public SnpsLanguage getLanguageForTextHolder( IExecutableTextHolder pTextHolder );

  /**
   * <p>Returns the mapping persistence policy.</p>
   * 
   * @return the mapping persistence policy.
   */
  public IMappingPersistencePolicy getMappingPersistencePolicy( );

  /**
   * <p>Obtains the odi instance used for given interface.</p>
   * 
   * @return the odi instance that is being used of the interface.
   */
  public OdiInstance getOdiInstance( );

  /**
   * <p>Tells the execution area of the given object, or <s>null</s> if some location is
   * missing.</p>
   * 
   * @param pObject
   *        source set IStructure or datastore for which the execution area is required
   * @return the {@link IExecutionArea}
   *         for the given object.
   * @throws InexistentMappingException
   *         if the given mapping is not available for this Interface
   */
  public IExecutionArea getExecutionArea( IInterfaceSubComponent pObject ) throws InexistentMappingException;

  /**
   * <p>Tells the execution areas set of the given sourcedataset.</p>
   * 
   * @param pSourceDataSet
   *        sourcedataset for which the execution areas has to obtain
   * @return A set of {@link IExecutionArea}
   *         objects for the given object.
   * @throws InexistentMappingException
   *         if the given mapping is not available for this Interface
   */
  public Collection<IExecutionArea> getExecutionAreas( DataSet pSourceDataSet ) throws InexistentMappingException;

  /**
   * <p>Removes a target mapping previously added to an interface. If the removed mapping
   * was the last mapping making use of a textual implementation, then the textual
   * implementation will also be removed.</p>
   * 
   * @param pMapping
   *        the mapping to remove.
   */
  public void removeTargetMapping( TargetMapping pMapping );

  /**
   * <p>Creates a correctly set up target mapping and adds it to the interface. This
   * method is guaranteed to support it being invoked for arbitrary target columns, and
   * its behavior is compatible with ODI's built-in auto mapping capabilities.</p>
   * 
   * @param pTarget TargetDataset
   *        the target dataset which will host the newly created target mapping
   * @param pTargetColumn
   *        the target column which will host the new mapping; must belong to the
   *        interface
   * @param pLocation
   *        the location (near source, staging, target) where the mapping is executed
   * @param pSourceAttribute
   *        the source attribute to be mapped; if type is
   *        <code>DatastoreColumn or SourceColumn</code>, then this parameter <b>must</b>
   *        be a datastore component or a source column, and this method is responsible
   *        for building an appropriate implementation text consistently with the target
   *        mapping location; if type is <code>Expression</code>, then this parameter
   *        <b>must</b> be an {@link Expression}
   *        that will be attached without cloning to the new target mapping.
   * @return a fully functional target mapping where eventual references to datastore
   *         components and source columns are properly initialized correctly;
   *          <code>null</code> is never returned
   */
  public TargetMapping createTargetMapping( DataSet pTarget,
                                            TargetColumn pTargetColumn,
                                            OdiInterface.ExecutionLocation pLocation,
                                            Object pSourceAttribute );


  /**
   * Accessor to the Manager which keeps the track of Missing References.
   * @return Manager keeping MissingReference.
   */
  public SnpsMissingRefsManager getMissingRefsManager( );

  /**
   * <p>Tells API function called for every expression creation to build those</p>
   * 
   * @return Created expression.
   */
  public Expression computeExpression( String pText,
                                       IExecutableTextHolder pExecutableTextHolder,
                                       OdiInterface.ExecutionLocation pLocation,
                                       DataSet pDataSet );

}
