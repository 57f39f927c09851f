package oracle.odi.domain.mapping;

import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.root.IRoot;

/**
 * Represents an owner of map expressions.
 */
public interface IMapExpressionOwner extends IRoot
{
    /**
     * Returns the top level container of the mapping that holds this expression owner.
     */
    IMapRootContainer getMapRootContainer() throws MapComponentException;
    /**
     * Get the name of this owner.
     */
    @Override
    String getName();

    /**
     * Returns the name of this owner qualified by its enclosing owners, so that it stays distinct
     * where plain names repeat.
     */
    String getQualifiedName();
}
