/*
 * Pairs a source schema name with a target schema name inside a parent mapping, with an int order,
 * and owns the table mappings for that schema pair. The source and target ends are written only
 * through protected setters, which OggSchemaName's add and remove methods call so that both sides
 * stay in step. addTableMapping and removeTableMapping do the same for the table mappings by
 * updating this list and the table mapping's back reference together.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OggSchemaMapping extends AbstractRepositoryEntity
{
    private Number               schemaMappingId;
    private ValueHolderInterface sourceSchemaName = new ValueHolder();
    private ValueHolderInterface targetSchemaName = new ValueHolder();
    private int                  order;
    private ValueHolderInterface parentMapping    = new ValueHolder();
    private Collection<OggTableMapping> tableMappings = new ArrayList<OggTableMapping>();

    /**
     * Persistence frameworks only.
     */
    private OggSchemaMapping()
    {
        super();
    }
    
    public OggSchemaMapping(OggMapping parentMapping)
    {
        super();
        
        Assert.notNull(parentMapping, "parentMapping");
        
        // The constructor does not set parentMapping itself; only setMapping writes it.
        parentMapping.addSchemaMapping(this);
    }

    public OggSchemaName getSourceSchemaName()
    {
        return (OggSchemaName) sourceSchemaName.getValue();
    }

    
    protected void setSourceSchemaName(OggSchemaName sourceSchemaName)
    {
        this.sourceSchemaName.setValue(sourceSchemaName);
    }

    public OggSchemaName getTargetSchemaName()
    {
        return (OggSchemaName) targetSchemaName.getValue();
    }

    
    protected void setTargetSchemaName(OggSchemaName targetSchemaName)
    {
        this.targetSchemaName.setValue(targetSchemaName);
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public OggMapping getMapping()
    {
        return (OggMapping) ValueHolderHelper.getValue(parentMapping);
    }

    
    protected void setMapping(OggMapping parentMapping)
    {
        this.parentMapping.setValue(parentMapping);
    }

    public Collection<OggTableMapping> getTableMappings()
    {
        // The view is read-only, so callers must go through addTableMapping and
        // removeTableMapping, which also keep the back reference right.
        return Collections.unmodifiableCollection(tableMappings);
    }


    public void addTableMapping(OggTableMapping tableMapping)
    {
        Assert.notNull(tableMapping, "tableMapping");

        // A table mapping belongs to one schema mapping at a time. If it already belongs to
        // another one, it is first taken out of that one's list. If it already belongs to this
        // one, the method returns early so the list gets no duplicate.
        if (tableMapping.getSchemaMapping() != null)
        {
            if (tableMapping.getSchemaMapping().equals(this))
            {
                return;
            }

            tableMapping.getSchemaMapping().tableMappings.remove(tableMapping);
        }

        tableMapping.setSchemaMapping(this);
        tableMappings.add(tableMapping);
    }


    public void removeTableMapping(OggTableMapping tableMapping)
    {
        Assert.notNull(tableMapping, "tableMapping");
        // Removing a table mapping owned elsewhere, or by nothing, fails the assertion before
        // anything changes.
        Assert.isTrue(tableMapping.getSchemaMapping() != null && tableMapping.getSchemaMapping().equals(this),
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, tableMapping, "OggSchemaMapping");

        // Clearing the back reference as well as the list entry leaves the table mapping unowned,
        // so a later addTableMapping elsewhere skips the move step.
        tableMapping.setSchemaMapping(null);
        tableMappings.remove(tableMapping);
    }
    
    public Number getSchemaMappingId()
    {
        return schemaMappingId;
    }

    
    @Override
    public Serializable getInternalId()
    {
        return getSchemaMappingId();
    }

    
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getMapping();
    }
}
