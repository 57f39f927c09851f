/*
 * Names one schema inside a mapping, optionally bound to a model and a logical schema, with flags
 * for exclusion and for being a source. It owns its table names and keeps two separate lists of
 * schema mappings: those that use it as source and those that use it as target. Every add method
 * moves the child away from its previous owner and sets the child's back reference. Every remove
 * method requires that this object is the current owner and clears the back reference. Both
 * collections are exposed only as read-only views.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OggSchemaName extends AbstractRepositoryEntity
{
    private Number               schemaNameId;
    private String               schemaName;
    private boolean              exclude;
    /**
     * Set only through setSource. None of the add methods here check it, so a name of either kind
     * can be linked as a source or as a target.
     */
    private boolean              isSource;

    private ValueHolderInterface mapping       = new ValueHolder();

    /**
     * The model and the logical schema are held independently; setting one never changes the
     * other.
     */
    private ValueHolderInterface model         = new ValueHolder();
    private ValueHolderInterface logicalSchema = new ValueHolder();
    private Collection<OggTableName> tableNames = new ArrayList<OggTableName>();
    private Collection<OggSchemaMapping> sourceSchemaMappings = new ArrayList<OggSchemaMapping>();
    private Collection<OggSchemaMapping> targetSchemaMappings = new ArrayList<OggSchemaMapping>();

    /**
     * Persistence frameworks only.
     */
    private OggSchemaName()
    {
        super();
    }
    
    /**
     * 
     * @param mapping must not be null. This object is added to the mapping.
     * 
     */
    public OggSchemaName(OggMapping mapping)
    {
        super();
        
        Assert.notNull(mapping, "mapping");
        
        // The constructor does not set the mapping holder itself; only setMapping writes it.
        mapping.addSchemaName(this);
    }

    public String getSchemaName()
    {
        return schemaName;
    }
    
    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }
    
    public boolean isExclude()
    {
        return exclude;
    }
    
    public void setExclude(boolean exclude)
    {
        this.exclude = exclude;
    }
    
    public boolean isSource()
    {
        return isSource;
    }
    
    public void setSource(boolean isSource)
    {
        this.isSource = isSource;
    }
    
    public OggMapping getMapping()
    {
        return (OggMapping) ValueHolderHelper.getValue(mapping);
    }

    
    protected void setMapping(OggMapping mapping)
    {
        this.mapping.setValue(mapping);
    }

    public OdiModel getModel()
    {
        return (OdiModel) ValueHolderHelper.getValue(model);
    }

    public void setModel(OdiModel model)
    {
        this.model.setValue(model);
        // A non-null model overwrites schemaName with the model's name. A null model clears the
        // model but keeps the last name. A later setSchemaName can still replace the copied name.
        if (model != null)
            setSchemaName(model.getName());
        
    }

    public OdiLogicalSchema getLogicalSchema()
    {
        return (OdiLogicalSchema) ValueHolderHelper.getValue(logicalSchema);
    }

    public void setLogicalSchema(OdiLogicalSchema logicalSchema)
    {
        this.logicalSchema.setValue(logicalSchema);
    }

    public Collection<OggTableName> getTableNames()
    {
        // Read-only view; changes go through addTableName and removeTableName.
        return Collections.unmodifiableCollection(tableNames);
    }


    public void addTableName(OggTableName tableName)
    {
        Assert.notNull(tableName, "tableName");

        // Move semantics: a table name owned by another schema name is first taken out of that
        // one's list. Adding it again to its current owner returns early with no duplicate.
        if (tableName.getSchemaName() != null)
        {
            if (tableName.getSchemaName().equals(this))
            {
                return;
            }

            tableName.getSchemaName().tableNames.remove(tableName);
        }

        tableName.setSchemaName(this);
        tableNames.add(tableName);
    }


    public void removeTableName(OggTableName tableName)
    {
        Assert.notNull(tableName, "tableName");
        // The table name must currently belong to this object; otherwise the assertion fails
        // before any change is made.
        Assert.isTrue(tableName.getSchemaName() != null && tableName.getSchemaName().equals(this), 
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, tableName, "OggSchemaName");

        tableName.setSchemaName(null);
        tableNames.remove(tableName);
    }
    
    public Collection<OggSchemaMapping> getSourceSchemaMappings()
    {
        return Collections.unmodifiableCollection(sourceSchemaMappings);
    }


    public void addSourceSchemaMapping(OggSchemaMapping schemaMapping)
    {
        Assert.notNull(schemaMapping, "schemaMapping");

        // A schema mapping has a single source. For example, if mapping M has source A, then
        // B.addSourceSchemaMapping(M) removes M from A's source list, sets M's source to B and
        // adds M to B's list. A second call on B returns at the early exit.
        if (schemaMapping.getSourceSchemaName() != null)
        {
            if (schemaMapping.getSourceSchemaName().equals(this))
            {
                return;
            }

            schemaMapping.getSourceSchemaName().sourceSchemaMappings.remove(schemaMapping);
        }

        schemaMapping.setSourceSchemaName(this);
        sourceSchemaMappings.add(schemaMapping);
    }


    public void removeSourceSchemaMapping(OggSchemaMapping schemaMapping)
    {
        Assert.notNull(schemaMapping, "schemaMapping");
        // Only the current source may detach a mapping. After this call the mapping has a null
        // source and appears in no source list.
        Assert.isTrue(schemaMapping.getSourceSchemaName() != null && schemaMapping.getSourceSchemaName().equals(this), 
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, schemaMapping, "OggSchemaName");

        schemaMapping.setSourceSchemaName(null);
        sourceSchemaMappings.remove(schemaMapping);
    }


    public Collection<OggSchemaMapping> getTargetSchemaMappings()
    {
        return Collections.unmodifiableCollection(targetSchemaMappings);
    }


    public void addTargetSchemaMapping(OggSchemaMapping schemaMapping)
    {
        Assert.notNull(schemaMapping, "schemaMapping");

        // The same move-then-attach rule as for sources, applied to the separate target side.
        // Nothing here stops one schema name from being both the source and the target of the same
        // mapping.
        if (schemaMapping.getTargetSchemaName() != null)
        {
            if (schemaMapping.getTargetSchemaName().equals(this))
            {
                return;
            }

            schemaMapping.getTargetSchemaName().targetSchemaMappings.remove(schemaMapping);
        }

        schemaMapping.setTargetSchemaName(this);
        targetSchemaMappings.add(schemaMapping);
    }


    public void removeTargetSchemaMapping(OggSchemaMapping schemaMapping)
    {
        Assert.notNull(schemaMapping, "schemaMapping");
        // Only the current target may detach a mapping, and afterwards its target is null.
        Assert.isTrue(schemaMapping.getTargetSchemaName() != null && schemaMapping.getTargetSchemaName().equals(this), 
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, schemaMapping, "OggSchemaName");

        schemaMapping.setTargetSchemaName(null);
        targetSchemaMappings.remove(schemaMapping);
    }

    public Number getSchemaNameId()
    {
        return schemaNameId;
    }

    
    @Override
    public Serializable getInternalId()
    {
        return getSchemaNameId();
    }

    
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getMapping();
    }
}
