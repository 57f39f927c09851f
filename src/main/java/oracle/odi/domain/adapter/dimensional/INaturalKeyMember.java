package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.IModelObjectBase;

/**
 * Describes an attribute used as a component in a Level natural key.
 * <p>
 * The first member of a natural key is located at position:1. The uniqueness of position property
 * is guaranteed by the underlying unique key of the primary store bound to the level.
 * </p>
 * 
 */
public interface INaturalKeyMember<A extends ILevelAttribute>
                extends
                IModelObjectBase {

    public A getLevelAttribute();

    public ILevel getLevel();

    public int getPosition();

    /**
     * Positions start at 1 and must stay unique within the level, because the unique key of the
     * level's primary bound store enforces that.
     */
    public void setPosition(int position);

}
