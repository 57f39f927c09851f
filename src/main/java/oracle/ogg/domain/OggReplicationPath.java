/*
 * Models one replication path inside a solution: a source and a target solution element, plus an
 * ordered set of mappings used along the path. Each mapping use is stored as an
 * OggMappingUsedInReplicationPath link that carries the mapping, this path and an order number.
 * Callers work only through the inner OggReplicationPathMapping wrapper: they build one from a
 * mapping and an order, then pass it to addOggReplicationPathMapping, which stores the link here
 * and also hands it to the mapping. References to other entities sit in EclipseLink value holders
 * and are read with getValue.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OggReplicationPath extends AbstractRepositoryEntity
{
    /**
     * Only setSolution writes this holder; the public constructor never sets it directly and
     * leaves that to solution.addReplicationPath.
     */
    private ValueHolderInterface solution = new ValueHolder();
    private Number               replicationPathId;
    private ValueHolderInterface sourceElement = new ValueHolder();
    private ValueHolderInterface targetElement = new ValueHolder();

    /**
     * Holds link objects, not mappings, so the order number travels with each entry and is not the
     * position in this list.
     */
    private Collection<OggMappingUsedInReplicationPath> mappingsInRepPath = new ArrayList<OggMappingUsedInReplicationPath>();
    
    /**
     * Persistence frameworks only.
     */
    private OggReplicationPath()
    {
        super();
    }

    /**
     * Creates a replication path and adds it to the given solution.
     * 
     * @param solution The owning solution. Must not be <code>null</code>.
     */
    public OggReplicationPath(OggSolution solution)
    {
        super();
        
        Assert.notNull(solution,"solution");
        
        solution.addReplicationPath(this);
    }


    @Override
    public Serializable getInternalId()
    {
        // Nothing in this class assigns replicationPathId, so a path built with the public
        // constructor reports a null id until the persistence layer fills it.
        return getReplicationPathId();
    }

    public Number getReplicationPathId()
    {
        return replicationPathId;
    }

    public OggSolution getSolution()
    {
        return (OggSolution)solution.getValue();
    }
    
    protected void setSolution(OggSolution solution)
    {
        this.solution.setValue(solution);
    }    
    
    public OggSolutionElement getSourceSolutionElement()
    {
        return (OggSolutionElement)sourceElement.getValue();
    }

    public OggSolutionElement getTargetSolutionElement()
    {
        return (OggSolutionElement)targetElement.getValue();
    }

    protected void setSourceSolutionElement(OggSolutionElement sourceElement)
    {
        // A null end is allowed and clears it. A non-null end must belong to this path's own
        // solution, and the comparison calls getSolution(), so the solution has to be set before
        // either end is.
        if( sourceElement != null )
        {
            Assert.isTrue(getSolution().equals(sourceElement.getSolution()),
                      Messages.ERR_REPLICATION_PATH_ENDS);
        }
        this.sourceElement.setValue(sourceElement);
    }    
    
    protected void setTargetSolutionElement(OggSolutionElement targetElement)
    {
        if( targetElement != null )
        {
            Assert.isTrue(getSolution().equals(targetElement.getSolution()),
                      Messages.ERR_REPLICATION_PATH_ENDS);
        }
        this.targetElement.setValue(targetElement);
    }


    public List<OggReplicationPathMapping> getReplicationPathMappings() {
        // Builds a new list on each call, so adding to or removing from the result does not touch
        // the path. Each wrapper shares the stored link, so setOrder on a returned wrapper changes
        // the stored order.
        List<OggReplicationPathMapping> repPathMappings = new ArrayList<OggReplicationPathMapping>();
        
        for (OggMappingUsedInReplicationPath mappingInRepPath : mappingsInRepPath) {
            repPathMappings.add(new OggReplicationPathMapping(mappingInRepPath));
        }
        
        return repPathMappings;
    }
    
    
    public void addOggReplicationPathMapping(OggReplicationPathMapping repPathMapping) {        
        Assert.notNull(repPathMapping, "repPathMapping");
        Assert.notNull(repPathMapping.getMapping(), "repPathMapping.getMapping()");
        Assert.notNull(repPathMapping.getOrder(), "repPathMapping.getOrder()");
        // A mapping not yet attached to any solution is accepted; otherwise it must share this
        // path's solution.
        Assert.isTrue(repPathMapping.getMapping().getSolution() == null || repPathMapping.getMapping().getSolution().equals(this.getSolution()), 
                      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, repPathMapping, "repPathMapping");
                
        // A mapping may appear only once per path, compared by internal id. Unsaved mappings have
        // null ids, so a listed mapping with no id yet is compared by identity instead.
        for (OggMappingUsedInReplicationPath mapInRepPath : mappingsInRepPath) {
            // For example, two distinct unsaved mappings with null ids are both accepted, while a
            // second instance of a mapping whose id is 5 is rejected when a mapping with id 5 is
            // already listed.
            Assert.isFalse(mapInRepPath.getMapping() == repPathMapping.getMapping()
                           || (mapInRepPath.getMapping().getInternalId() != null
                               && mapInRepPath.getMapping().getInternalId().equals(repPathMapping.getMapping().getInternalId())), 
                           Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, repPathMapping, "repPathMapping");
        }

        
        // The same link object goes into this path and into the mapping, so both sides refer to
        // one shared entry.
        mappingsInRepPath.add(repPathMapping.getMappingUsedInRepPath());
        repPathMapping.getMapping().addMappingUsedInReplicationPath(repPathMapping.getMappingUsedInRepPath());
    }

    
    public void removeOggReplicationPathMapping(OggReplicationPathMapping repPathMapping) {        
        Assert.notNull(repPathMapping, "repPathMapping");
        Assert.notNull(repPathMapping.getMapping(), "repPathMapping.getMapping()");
        Assert.notNull(repPathMapping.getOrder(), "repPathMapping.getOrder()");
                        
        // Removal looks up the wrapper's link. A wrapper from getReplicationPathMappings holds the
        // stored link itself. A wrapper newly built with the public constructor holds a new link,
        // so it matches only if that class's equals treats the two as equal. An absent link is
        // simply not found here.
        mappingsInRepPath.remove(repPathMapping.getMappingUsedInRepPath());
        repPathMapping.getMapping().removeMappingUsedInReplicationPath(repPathMapping.getMappingUsedInRepPath());
    }
    
    
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getSolution();
    }
    
    
    /**
     * The class is not static, and its public constructor binds the new link to the enclosing
     * path, so it should be created from the path it will be added to, as path.new
     * OggReplicationPathMapping(mapping, order).
     */
    public class OggReplicationPathMapping {
        private OggMappingUsedInReplicationPath mapUsedInRepPath;
        
        public OggReplicationPathMapping (OggMapping pMapping, Number pOrder) {
            Assert.notNull(pMapping, "pMapping");    
            Assert.notNull(pOrder, "pOrder");
            
            mapUsedInRepPath = new OggMappingUsedInReplicationPath(pMapping, OggReplicationPath.this, pOrder);
        }
        
        /**
         * Used by getReplicationPathMappings to wrap a link that is already stored, without
         * creating a new one.
         */
        private OggReplicationPathMapping(OggMappingUsedInReplicationPath pMapUsedInRepPath) {
            mapUsedInRepPath = pMapUsedInRepPath;
        }
        
        public OggMapping getMapping() {
            return mapUsedInRepPath.getMapping();
        }
        
        public Number getOrder() {
            return mapUsedInRepPath.getOrder();
        }
        
        public void setOrder(Number pOrder) {
            mapUsedInRepPath.setOrder(pOrder);
        }
        
        private OggMappingUsedInReplicationPath getMappingUsedInRepPath() {
            return mapUsedInRepPath;
        }
    }
}
