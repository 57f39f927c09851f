package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

/**
 * <p>This interface defines a listener for changes to integration interface objects. The
 * integration interface components are not represented with any specific class or
 * interface, and are rather ad hoc defined in terms of changes that would be done to
 * them as ODI objects. For example some methods use a location filter, which is not
 * semantically part of the mapping without location filters (and hence, represented as
 * objects); but the location filter can be changed per mapping.</p>
 * 
 * <p>Listeners may change those properties, but such changes are not taken into account;
 * in case of change of a property the listener must verify whether there are any
 * corresponding inconsistencies and use an alternate mechanism to notify the system.</p>
 * 
 * <p>An object removed event can be fired by any object and there is no control on
 * encapsulation (for example, a textual implementation can be removed while its parent
 * mapping is organized in a valid state).</p>
 * 
 * <p>Ordering of events is consistent with the ordering of occurring events but there is
 * no guarantee about events structure (i.e., delimiters of complex scenarios such as a
 * sequence of removal of related items).</p>
 * 
 * <br><br>
 * 
 */
public interface IInterfaceActionListener
{
  /**
   * <p>Notifies addition of an object.</p>
   * 
   * @param pObject
   *        the added object.
   */
  public void objectAdded( IInterfaceSubComponent pObject );

  /**
   * <p>Notifies removal of an object.</p>
   * 
   * <p>No matter what cascading removal policies force when removing an object will be
   * modified, an {@code objectRemoved()} event is fired only for the
   * removed object.</p>
   * 
   * @param pObject
   *        the removed object.
   */
  public void objectRemoved( IInterfaceSubComponent pObject );

  /**
   * <p>Notifies any changes of properties involving objects.</p>
   * 
   * @param pObject
   *        the object that changed; this <b>must</b> always be non-null.
   */
  public void objectChanged( IInterfaceSubComponent pObject );

  /**
   * <p>Notifies an alias change.</p>
   * 
   * @param pObject
   *        the object (a source set).
   * @param pOldAlias
   *        the old alias.
   * @param pNewAlias
   *        the new alias.
   */
  public void objectRenamed( final IInterfaceSubComponent pObject,
                             final String pOldAlias,
                             final String pNewAlias  );

  /**
   * <p>If target column is not <s>null</s>, then this event is fired when the new
   * location has been modified for one of the text holder's target.</p>
   * 
   * <p>If target column is <s>null</s>, then this event is fired when the new location
   * has been modified for a whole text holder.</p>
   * 
   * 
   * @param pHolder
   *        the mapping or filter.
   * @param pOldLocation
   *        the old location.
   * @param pNewLocation
   *        the new location.
   */
  public void locationChanged( IExecutableTextHolder pHolder,
                               final OdiInterface.ExecutionLocation pOldLocation,
                               final OdiInterface.ExecutionLocation pNewLocation  );

  /**
   * <p>This event is set when the location of a source datastore has been modified.</p>
   * 
   * @param pSourceDataStore
   *        the source datastore whose location has been modified.
   * @param pOldLocation
   *        the old location of the source datastore.
   * @param pNewLocation
   *        the new location of the source datastore.
   */
  public void locationChanged( SourceDataStore pSourceDataStore,
                               final OdiPhysicalSchema pOldLocation,
                               final OdiPhysicalSchema pNewLocation );

  /**
   * <p>This event is set when the physical schema of the staging area has been
   * modified.</p>
   * 
   * @param pOldLocation
   *        the old location of the staging area.
   * @param pNewLocation
   *        the new location of the staging area.
   */
  public void stagingAreaMoved( final OdiPhysicalSchema pOldLocation,
                                final OdiPhysicalSchema pNewLocation );

  /**
   * <p>This event is set when the physical schema of the target datastore has been
   * modified.</p>
   * 
   * @param pOldPhysicalschema
   *        the old location of the DataSet.
   * @param pNewPhysicalschema
   *        the new location of the DataSet.
   */
  public void targetDataStoreMoved( final OdiPhysicalSchema pOldPhysicalschema,
                                    final OdiPhysicalSchema pNewPhysicalschema );

  /**
   * <p>This event notifies a change of the target datastore. Any properties of the
   * interface can have changed.</p>
   * 
   */
  public void targetDataStoreReplaced( );

  /**
   * <p>This event notifies the change of the text for a text holder.</p>
   * 
   * @param pHolder
   *        the text holder.
   * @param pOldText
   *        its old text.
   * @param pNewText
   *        its new text.
   */
  public void textChanged( IExecutableTextHolder pHolder,
                           final String pOldText,
                           final String pNewText  );

  /**
   * Notifies that the text of a text holder has been enabled.
   *
   * @param pHolder
   *        the text holder.
   */
  public void textEnabled( IExecutableTextHolder pHolder );

  /**
   * Notifies that a lookup has been assembled on a source datastore.
   */
  public void lookupAssembled( SourceDataStore pDataStore,
                               Join pLookup );

  /**
   * Notifies that a lookup has been disassembled from a source datastore.
   */
  public void lookupDisassembled( SourceDataStore pDataStore,
                                  Join pLookup );
}
