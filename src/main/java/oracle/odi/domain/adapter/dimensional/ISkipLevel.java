package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.IModelObjectBase;

/**
 * Describes an hierarchy level is skipped in an hierarchy.
 * <p>
 * When an hierarchy member skips one or more intermediate(hierarchy) levels, this parent reference
 * will be able to navigate from it to previous levels, skipping the so-called missed level.
 * </p>
 * 
 * 
 */
public interface ISkipLevel<P extends IParentRef>
                extends
                IModelObjectBase {

    public IHierarchyMember getHierarchyMember();

    public IParentRef getParentRef();

    /**
     * The parent reference set here lets the member reach a level above a skipped intermediate
     * level.
     */
    public void setParentRef(P parRef);

}
