/*
 * Declares what a hierarchy member exposes: its level, owning hierarchy, parent reference, skip
 * levels and position.
 */
package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.IModelObjectBase;

public interface IHierarchyMember<P extends IParentRef, S extends ISkipLevel>
                extends
                IModelObjectBase {

    public ILevel getLevel();

    public IParentRef getParentRef();

    /**
     * Takes the typed P, but getParentRef returns the raw IParentRef, so callers must cast to get
     * P back.
     */
    public void setParentRef(P parRef);

    public IHierarchy getHierarchy();

    public List<S> getSkipLevels();

    public void removeSkipLevel(S skipLevel);

    public int getPosition();

}
