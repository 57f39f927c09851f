/*
 * Models one table entry under a schema specification: its name, an exclude flag, an optional link
 * to a data store, and the table mappings that use it as source or target. The public constructor
 * hands the new entry to its schema through addTableName, so an entry built that way is attached
 * from the start. The schema and data store links are EclipsePersistence value holders, read
 * through ValueHolderHelper. The add and remove methods change a mapping's back-reference and this
 * entry's list together, so the two sides of each link stay in step.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A table-name specification
 */
public class OggTableName  extends AbstractRepositoryEntity
{
  // ====================================================================
  // Constructors
  // ====================================================================

  private OggTableName () { }

  /**
   * Rejects a null schema, then registers with it; the private no-argument constructor skips this
   * registration.
   */
  public OggTableName (OggSchemaName pSchemaName)
  {
    Assert.notNull( pSchemaName, "schemaName" ); //$NON-NLS-1$
    pSchemaName.addTableName( this );
  }



  // ====================================================================
  // Methods
  // ====================================================================
  public String getTableName ()
  {
    return this.tableName;
  }

  public void setTableName (String pTableName)
  {
    this.tableName = pTableName;
  }

  public boolean isExclude ()
  {
    return this.exclude;
  }

  public void setExclude (boolean pExclude)
  {
    this.exclude = pExclude;
  }

  public OggSchemaName getSchemaName ()
  {
    return (OggSchemaName) ValueHolderHelper.getValue( this.schemaName );
  }

  protected void setSchemaName (OggSchemaName pSchemaName)
  {
    this.schemaName.setValue( pSchemaName );
  }

  public OdiDataStore getDataStore ()
  {
    return (OdiDataStore) ValueHolderHelper.getValue( this.tableDefinition );
  }

  public void setDataStore (
      OdiDataStore pTableDefinition)
  {
    this.tableDefinition.setValue( pTableDefinition );
    // A null data store clears the link but keeps the current table name; a non-null one also
    // copies its name, so the name follows the store.
    if ( pTableDefinition != null )
    {
        setTableName( pTableDefinition.getName() );
    }
  }


  public Collection<OggTableMapping> getSourceTableMappings()
  {
  	// Read-only view over the live list, so it reflects later adds and removes but cannot be
  	// changed through it.
  	return Collections.unmodifiableCollection(this.sourceTableMappings);
  }

  public void addSourceTableMapping (OggTableMapping pTableMapping)
  {
  	Assert.notNull( pTableMapping, "tableMapping" ); //$NON-NLS-1$
  	// A mapping already owned by this entry returns early, which keeps duplicates out of the list;
  	// one owned by another entry is first dropped from that entry's list, so a mapping moved this
  	// way leaves nothing behind in its old owner.
  	if (pTableMapping.getSourceTableName()!= null) {
          if (pTableMapping.getSourceTableName().equals(this)) {
  	    return;
  	  }
  	  pTableMapping.getSourceTableName().sourceTableMappings.remove(pTableMapping);
  	}
  	pTableMapping.setSourceTableName( this );
  	this.sourceTableMappings.add( pTableMapping );
  }

  public void removeSourceTableMapping (OggTableMapping pTableMapping)
  {
  	Assert.notNull( pTableMapping, "tableMapping" ); //$NON-NLS-1$
  	// Fails with the does-not-belong message unless this entry is the mapping's current source;
  	// only then are the back-reference cleared and the list entry removed.
  	Assert.isTrue( pTableMapping.getSourceTableName() != null
  			&& pTableMapping.getSourceTableName().equals(this),
  		Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
  		new Object[] { pTableMapping, OggTableName.class.getSimpleName() } );
  	pTableMapping.setSourceTableName( null );
  	this.sourceTableMappings.remove( pTableMapping );
  }

  public Collection<OggTableMapping> getTargetTableMappings()
  {
  	return Collections.unmodifiableCollection(this.targetTableMappings);
  }

  public void addTargetTableMapping (OggTableMapping pTableMapping)
  {
  	Assert.notNull( pTableMapping, "tableMapping" ); //$NON-NLS-1$
  	// Same ownership rules as addSourceTableMapping, applied to the target side.
  	if (pTableMapping.getTargetTableName()!= null) {
  		if (pTableMapping.getTargetTableName().equals(this)) {
  			return;
  		  }
  		  pTableMapping.getTargetTableName().targetTableMappings.remove(pTableMapping);
  	}
  	pTableMapping.setTargetTableName( this );
  	this.targetTableMappings.add( pTableMapping );
  }

  public void removeTargetTableMapping (OggTableMapping pTableMapping)
  {
  	Assert.notNull( pTableMapping, "tableMapping" ); //$NON-NLS-1$
  	// Fails unless this entry is the mapping's current target.
  	Assert.isTrue( pTableMapping.getTargetTableName() != null
  			&& pTableMapping.getTargetTableName().equals(this),
  		Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
  		new Object[] { pTableMapping, OggTableName.class.getSimpleName() } );
  	pTableMapping.setTargetTableName( null );
  	this.targetTableMappings.remove( pTableMapping );
  }

  // ====================================================================
  // Accessors
  // ====================================================================
  /**
   * Returns the technical identifier.
   * @return technical identifier
   */
  public Number getTableNameId ()
  {
    return this.tableNameId;
  }


  // ====================================================================
  // Interface IRepositoryEntity
  // ====================================================================
  @Override
  public Serializable getInternalId ()
  {
    return getTableNameId();
  }

  @Override
  public IRepositoryEntity getSecurityContainer ()
  {
    // Security is inherited from the owning schema's container.
    return getSchemaName().getSecurityContainer();
  }



  // ====================================================================
  // Attributes
  // ====================================================================
  private Number tableNameId;
  private String tableName;
  private boolean exclude;

  /**
   * Indirection holder for the owning schema, read through ValueHolderHelper and written by
   * setSchemaName.
   */
  private ValueHolderInterface schemaName = new ValueHolder();

  private ValueHolderInterface tableDefinition = new ValueHolder();

  /**
   * Mappings using this entry as source and as target; changed only by the add and remove methods
   * above, which also set each mapping's back-reference.
   */
  private Collection<OggTableMapping> sourceTableMappings = new ArrayList<OggTableMapping>();
  private Collection<OggTableMapping> targetTableMappings = new ArrayList<OggTableMapping>();
}
